// Stand-in for Brigadier's Suggestions (Brigadier is not served by any registry these machines reach); only what TARDIS Reimagined calls.
package com.mojang.brigadier.suggestion;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Suggestions {
    private final List<Suggestion> list;

    /** Sorted by text, duplicates dropped, as Brigadier's merge does. */
    public Suggestions(List<Suggestion> suggestions) {
        Map<String, Suggestion> byText = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        suggestions.forEach(s -> byText.putIfAbsent(s.getText(), s));
        this.list = List.copyOf(byText.values());
    }

    public List<Suggestion> getList() {
        return list;
    }
}

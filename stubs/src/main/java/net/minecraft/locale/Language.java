// Stand-in for Minecraft's Language (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** The en_us translations of every mod on the class path (read once, when first asked). */
public final class Language {
    private static Language instance;

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language(load());
        return instance;
    }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }

    // Each fabric.mod.json names a mod id; its texts are in assets/<id>/lang/en_us.json.
    private static Map<String, String> load() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Language.class.getClassLoader();
        Map<String, String> entries = new HashMap<>();
        try {
            for (URL modJson : Collections.list(loader.getResources("fabric.mod.json"))) {
                JsonElement id = readJson(modJson).get("id");
                if (id == null) continue;
                for (URL lang : Collections.list(loader.getResources("assets/" + id.getAsString() + "/lang/en_us.json"))) {
                    for (Map.Entry<String, JsonElement> e : readJson(lang).entrySet()) entries.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return entries;
    }

    private static JsonObject readJson(URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }
}

// Stand-in for Brigadier's ParseResults (Brigadier is not served by any registry these machines reach); only what TARDIS Reimagined calls.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

/** How far a line was parsed: the last matched node, the cursor after it, the parsed arguments, and the argument error that stopped it (or null). */
public record ParseResults<S>(String input, S source, CommandNode<S> node, int cursor, Map<String, Object> arguments,
                              CommandSyntaxException error) {
}

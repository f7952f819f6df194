// Stand-in for Brigadier's ArgumentType (Brigadier is not served by any registry these machines reach); only what TARDIS Reimagined calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses one space-separated word (the real type reads from a StringReader; every type here reads one word). */
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}

// Stand-in for Brigadier's StringArgumentType (Brigadier is not served by any registry these machines reach); only what TARDIS Reimagined calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Only the unquoted single-word kind: letters, digits and _ - . + as in Brigadier's unquoted strings. */
public final class StringArgumentType implements ArgumentType<String> {
    private StringArgumentType() {
    }

    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        // One disallowed character fails it; Brigadier stops reading there.
        if (!word.matches("[0-9A-Za-z_.+-]+")) throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
        return word;
    }
}

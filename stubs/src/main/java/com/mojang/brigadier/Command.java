// Stand-in for Brigadier's Command (Brigadier is not served by any registry these machines reach); only what TARDIS Reimagined calls.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {
    /**
     * Brigadier's Command also declares SINGLE_SUCCESS = 1, but this stub does not.
     */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}

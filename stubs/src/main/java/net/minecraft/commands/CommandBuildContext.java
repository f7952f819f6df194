// Stand-in for Minecraft's CommandBuildContext (the real game is not served by any registry these machines reach); only what TARDIS Reimagined calls.
package net.minecraft.commands;

/** The registry access handed to command registration; the mod's arguments need none of it. */
public final class CommandBuildContext {
}

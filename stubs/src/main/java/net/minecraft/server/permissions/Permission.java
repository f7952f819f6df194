// Stand-in for Minecraft's Permission (the real game is not served by any registry these machines reach); only what TARDIS Reimagined calls.
package net.minecraft.server.permissions;

/** A permission granted from an operator level (0..4) upward. */
public record Permission(int level) {
}

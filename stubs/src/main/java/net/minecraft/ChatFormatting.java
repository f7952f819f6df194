// Stand-in for Minecraft's ChatFormatting (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft;

/** Chat colours and styles. */
public enum ChatFormatting {
    GOLD, GRAY, DARK_GRAY, BLUE, AQUA, RED
}

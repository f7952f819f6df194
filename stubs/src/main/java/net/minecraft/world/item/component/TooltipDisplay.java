// Stand-in for Minecraft's TooltipDisplay (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.item.component;

/** Which tooltip parts are hidden; only the default (nothing hidden) is used. */
public final class TooltipDisplay {
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();

    private TooltipDisplay() {
    }
}

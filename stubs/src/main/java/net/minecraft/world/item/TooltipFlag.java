// Stand-in for Minecraft's TooltipFlag (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.item;

/** Whether tooltips are advanced; only the normal flag is used. */
public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}

// Stand-in for Minecraft's InteractionHand (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}

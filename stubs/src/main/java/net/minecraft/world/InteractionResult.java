// Stand-in for Minecraft's InteractionResult (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world;

/** The outcome of a use / interact action (an enum here; the real type is a sealed interface). */
public enum InteractionResult {
    SUCCESS,
    SUCCESS_SERVER,
    CONSUME,
    FAIL,
    PASS;

    public boolean consumesAction() {
        return this == SUCCESS || this == SUCCESS_SERVER || this == CONSUME;
    }
}

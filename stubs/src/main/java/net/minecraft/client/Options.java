// Stand-in for Minecraft's Options (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.client;

/** Client options: the key bindings the mod reads. */
public class Options {
    public final KeyMapping keyUp = new KeyMapping();
    public final KeyMapping keyDown = new KeyMapping();
    public final KeyMapping keyLeft = new KeyMapping();
    public final KeyMapping keyRight = new KeyMapping();
    public final KeyMapping keyJump = new KeyMapping();
    public final KeyMapping keyShift = new KeyMapping();
    public final KeyMapping keySprint = new KeyMapping();
    public final KeyMapping keyPlayerList = new KeyMapping();
}

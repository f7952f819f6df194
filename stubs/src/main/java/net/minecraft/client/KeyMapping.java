// Stand-in for Minecraft's KeyMapping (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.client;

/** A key binding; the stand-in has no keyboard, so tests press keys with setDown. */
public class KeyMapping {
    private boolean down;

    public boolean isDown() {
        return down;
    }

    /** S: presses (true) or releases (false) the key. */
    public void setDown(boolean down) {
        this.down = down;
    }
}

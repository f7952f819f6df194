// Stand-in for Minecraft's Hud (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

/** The in-game overlay; the stand-in keeps the action-bar message. */
public class Hud {
    private Component overlayMessage;

    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
    }

    /** S: the last action-bar message, or null. */
    public Component getOverlayMessage() {
        return overlayMessage;
    }
}

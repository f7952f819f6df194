// Stand-in for Minecraft's Gui (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/** The client's GUI: the HUD and the open screen. */
public class Gui {
    /** Gui-scaled size of a 1920x1080 window at GUI scale 2. */
    private static final int WIDTH = 960;
    private static final int HEIGHT = 540;

    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    /**
     * Minecraft itself, not its Gui, holds the open screen.
     */
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    /** Closes the open screen (removed()) and shows the new one (init), or none. */
    public void setScreen(Screen newScreen) {
        if (screen != null) screen.removed();
        screen = newScreen;
        if (newScreen != null) newScreen.init(minecraft, WIDTH, HEIGHT);
    }
}

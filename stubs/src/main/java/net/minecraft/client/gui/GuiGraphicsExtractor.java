// Stand-in for Minecraft's GuiGraphicsExtractor (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/** Collects what a screen draws. S: the stand-in records each call, in order, in {@link #drawn()}. */
public class GuiGraphicsExtractor {
    private final List<Drawn> drawn = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Fill(x1, y1, x2, y2, color));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        drawn.add(new Gradient(x1, y1, x2, y2, colorFrom, colorTo));
    }

    public void outline(int x, int y, int width, int height, int color) {
        drawn.add(new Outline(x, y, width, height, color));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        drawn.add(new Blit(pipeline, texture, x, y, u, v, width, height, uWidth, vHeight, textureWidth, textureHeight));
    }

    /**
     * The font is ignored and only the string is kept, whereas the game uses it to lay out and
     * draw glyphs.
     */
    public void text(Font font, String text, int x, int y, int color) {
        drawn.add(new Text(text, x, y, color, true));
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        drawn.add(new Text(text.text(), x, y, color, shadow));
    }

    public void centeredText(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color);
    }

    /** S: every draw call, in order. */
    public List<Drawn> drawn() {
        return drawn;
    }

    /** S: the drawn texts, in order. */
    public List<String> texts() {
        return drawn.stream().filter(d -> d instanceof Text).map(d -> ((Text) d).text()).toList();
    }

    /** S: one recorded draw call. */
    public interface Drawn {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) implements Drawn {
    }

    public record Gradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) implements Drawn {
    }

    public record Outline(int x, int y, int width, int height, int color) implements Drawn {
    }

    public record Blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                       int uWidth, int vHeight, int textureWidth, int textureHeight) implements Drawn {
    }

    public record Text(String text, int x, int y, int color, boolean shadow) implements Drawn {
    }
}

// Stand-in for Minecraft's FormattedCharSequence (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.util;

/** A line of text ready to draw. S: holds its plain text. */
public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}

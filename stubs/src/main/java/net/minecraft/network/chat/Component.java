// Stand-in for Minecraft's Component (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.network.chat;

/** A chat text: literal or translatable contents followed by appended siblings. */
public interface Component {
    /** The plain text, translated through the current Language. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}

// Stand-in for Minecraft's StreamCodec (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.network.codec;

/** Writes a value into a buffer and reads it back. */
public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);
}

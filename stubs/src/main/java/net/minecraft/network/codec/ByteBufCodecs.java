// Stand-in for Minecraft's ByteBufCodecs (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

/** Stream codecs for plain values. */
public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override public String decode(FriendlyByteBuf buffer) { return buffer.readUtf(); }

        @Override public void encode(FriendlyByteBuf buffer, String value) { buffer.writeUtf(value); }
    };

    private ByteBufCodecs() {
    }
}

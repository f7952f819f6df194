// Stand-in for Fabric API's PayloadTypeRegistry (Fabric is not served by any registry these machines reach); only what TARDIS Reimagined calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The payload codecs of one direction; {@link #transmit} plays the network: encode into a buffer, decode a fresh copy. */
public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND_PLAY = new PayloadTypeRegistry<>(RegistryFriendlyByteBuf::new);
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND_PLAY = new PayloadTypeRegistry<>(RegistryFriendlyByteBuf::new);

    private final Supplier<B> newBuffer;
    private final Map<Identifier, StreamCodec<? super B, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry(Supplier<B> newBuffer) {
        this.newBuffer = newBuffer;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND_PLAY;
    }

    /**
     * Fabric's register returns the registered type and codec, while this stub returns nothing; a
     * second codec for the same id throws, as in Fabric.
     */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(type.id(), codec) != null) throw new IllegalArgumentException("Packet type " + type.id() + " is already registered!");
    }

    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> T transmit(T payload) {
        StreamCodec<B, T> codec = (StreamCodec<B, T>) codecs.get(payload.type().id());
        if (codec == null) throw new IllegalStateException("Payload type " + payload.type().id() + " is not registered for this direction");
        // Fabric has no such method; here one encode into a fresh buffer and one decode stand in
        // for the network.
        B buffer = newBuffer.get();
        codec.encode(buffer, payload);
        return codec.decode(buffer);
    }
}

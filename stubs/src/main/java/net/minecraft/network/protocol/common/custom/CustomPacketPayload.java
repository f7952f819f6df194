// Stand-in for Minecraft's CustomPacketPayload (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** A mod packet; its Type names it on the wire. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}

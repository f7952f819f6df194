// Stand-in for Minecraft's RegistryFriendlyByteBuf (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.network;

/** The play-phase buffer (the game's also carries registry access; not needed here). */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf() {
    }
}

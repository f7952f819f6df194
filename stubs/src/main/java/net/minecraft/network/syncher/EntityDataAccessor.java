// Stand-in for Minecraft's EntityDataAccessor (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.network.syncher;

/** The slot of one synched value in an entity class hierarchy. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}

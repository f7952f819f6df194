// Stand-in for Minecraft's EntityDataSerializer (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.network.syncher;

/** The kind of a synched value; it names the value type the data item holds. */
public interface EntityDataSerializer<T> {
}

// Stand-in for Minecraft's ValueOutput (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.level.storage;

/** Where an entity writes its saved values. */
public interface ValueOutput {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putString(String key, String value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);
}

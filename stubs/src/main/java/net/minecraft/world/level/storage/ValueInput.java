// Stand-in for Minecraft's ValueInput (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.level.storage;

import java.util.Optional;

/** Where an entity reads its saved values back. */
public interface ValueInput {
    boolean getBooleanOr(String key, boolean fallback);

    Optional<Integer> getInt(String key);

    Optional<String> getString(String key);

    String getStringOr(String key, String fallback);

    float getFloatOr(String key, float fallback);

    double getDoubleOr(String key, double fallback);
}

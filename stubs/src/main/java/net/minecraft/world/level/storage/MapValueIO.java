// Stand-in storage for Minecraft's ValueOutput / ValueInput (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** S: saved values in a map, written and read back as the real tag-backed input/output do. */
public class MapValueIO implements ValueOutput, ValueInput {
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override public void putBoolean(String key, boolean value) { values.put(key, value); }

    @Override public void putInt(String key, int value) { values.put(key, value); }

    @Override public void putString(String key, String value) { values.put(key, value); }

    @Override public void putFloat(String key, float value) { values.put(key, value); }

    @Override public void putDouble(String key, double value) { values.put(key, value); }

    @Override public boolean getBooleanOr(String key, boolean fallback) {
        return values.get(key) instanceof Boolean b ? b : fallback;
    }

    @Override public Optional<Integer> getInt(String key) {
        return values.get(key) instanceof Number n ? Optional.of(n.intValue()) : Optional.empty();
    }

    @Override public Optional<String> getString(String key) {
        return values.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    @Override public String getStringOr(String key, String fallback) { return getString(key).orElse(fallback); }

    @Override public float getFloatOr(String key, float fallback) {
        return values.get(key) instanceof Number n ? n.floatValue() : fallback;
    }

    @Override public double getDoubleOr(String key, double fallback) {
        return values.get(key) instanceof Number n ? n.doubleValue() : fallback;
    }
}

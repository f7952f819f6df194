// Stand-in for Minecraft's Registry (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** An ordered id → value store; each id and each value can be registered once. */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, T> byKey = new LinkedHashMap<>();
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceKey<T>> keyOf = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key, id), value);
    }

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.add(key, value);
        return value;
    }

    /**
     * This stub accepts registration at any time. Minecraft's registries are frozen after loading,
     * and adding to a frozen one throws an IllegalStateException.
     */
    private synchronized void add(ResourceKey<T> entryKey, T value) {
        if (byKey.containsKey(entryKey)) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key.identifier());
        if (keyOf.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.identifier());
        byKey.put(entryKey, value);
        byId.put(entryKey.identifier(), value);
        keyOf.put(value, entryKey);
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public Identifier getKey(T value) {
        ResourceKey<T> k = keyOf.get(value);
        return k == null ? null : k.identifier();
    }

    public boolean containsKey(Identifier id) { return byId.containsKey(id); }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() { return Collections.unmodifiableSet(byKey.entrySet()); }

    public Set<Identifier> keySet() { return Collections.unmodifiableSet(byId.keySet()); }

    public int size() { return byKey.size(); }

    @Override public Iterator<T> iterator() { return Collections.unmodifiableCollection(byKey.values()).iterator(); }
}

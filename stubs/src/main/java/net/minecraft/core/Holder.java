// Stand-in for Minecraft's Holder (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** A value together with its registry key. */
public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    static <T> Holder<T> direct(ResourceKey<T> key, T value) {
        return new Holder<>() {
            @Override public T value() { return value; }

            @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.ofNullable(key); }
        };
    }
}

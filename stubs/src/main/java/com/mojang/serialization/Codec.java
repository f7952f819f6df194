// Stand-in for DataFixerUpper's Codec (DFU is not on Maven Central); only what TARDIS Reimagined calls.
package com.mojang.serialization;

/** A persistent-data codec. Only its identity is used here (saved data is not encoded). */
public interface Codec<A> {
    Codec<String> STRING = new Codec<>() {
    };
}

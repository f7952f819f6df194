// Stand-in for Minecraft's SoundEvent (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** A sound, named by its id in sounds.json. */
public final class SoundEvent {
    private final Identifier location;

    private SoundEvent(Identifier location) {
        this.location = location;
    }

    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location);
    }

    public Identifier location() { return location; }

    @Override public String toString() { return "SoundEvent[" + location + "]"; }
}

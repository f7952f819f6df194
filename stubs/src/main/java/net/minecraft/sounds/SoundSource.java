// Stand-in for Minecraft's SoundSource (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.sounds;

/** The volume category of a sound. */
public enum SoundSource {
    BLOCKS, PLAYERS
}

/*
 * Creates the mod's sound events and registers each in the game's sound-event registry during
 * class initialization, which the no-op register() call triggers.
 */
package fr.lorrelin.tardis.sound;

import fr.lorrelin.tardis.TardisMod;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * All TARDIS sound events, registered when this class is loaded.
 */
public final class ModSounds {

    /**
     * Initializers run in textual order on first class use, so all events are registered before
     * any field is read.
     */
    public static final SoundEvent DOOR_OPEN        = register("door_open");
    public static final SoundEvent DOOR_CLOSE       = register("door_close");
    public static final SoundEvent DEMATERIALIZE    = register("dematerialize");
    public static final SoundEvent MATERIALIZE      = register("materialize");
    public static final SoundEvent LOCK             = register("lock");
    public static final SoundEvent UNLOCK           = register("unlock");
    public static final SoundEvent LOCKED_RATTLE    = register("locked_rattle");
    public static final SoundEvent REMOTE_ACTIVATE  = register("remote_activate");
    public static final SoundEvent FLIGHT_LOOP      = register("flight_loop");
    public static final SoundEvent INTERIOR_AMBIENCE = register("interior_ambience");

    private ModSounds() {
    }

    /**
     * One identifier serves as both registry key and event location, so the two always match.
     */
    private static SoundEvent register(String path) {
        Identifier id = TardisMod.id(path);
        // Variable-range events have no fixed hearing distance; it scales with the volume they are
        // played at.
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    /** Calling this loads the class, which runs the static registrations above. */
    public static void register() {
        // Registration already ran while this call initialized the class; only the log line
        // remains.
        TardisMod.LOGGER.info("Registering TARDIS sound events");
    }
}

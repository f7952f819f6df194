// Stand-in for Minecraft's LivingEntity (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob or player; the stand-in keeps no health or equipment here. */
public abstract class LivingEntity extends Entity {
    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }
}

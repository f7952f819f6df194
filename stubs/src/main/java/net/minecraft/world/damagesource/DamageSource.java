// Stand-in for Minecraft's DamageSource (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** A hit; here only who caused it. */
public class DamageSource {
    private final Entity attacker;

    public DamageSource(Entity attacker) {
        this.attacker = attacker;
    }

    public Entity getEntity() { return attacker; }
}

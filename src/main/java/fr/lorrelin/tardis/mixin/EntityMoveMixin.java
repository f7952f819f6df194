/*
 * Mixin on Entity.move that hands each move's displacement to TardisCollisionResolver before it is
 * applied, and lets the resolver act again once the move is done.
 */
package fr.lorrelin.tardis.mixin;

import fr.lorrelin.tardis.collision.TardisCollisionResolver;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Living entities collide with the walls, doors, roof and floor of landed TARDIS exteriors. */
@Mixin(Entity.class)
public abstract class EntityMoveMixin {
    /**
     * Replaces the movement argument at the start of move, so the rest of move only sees the
     * clipped vector.
     */
    @ModifyVariable(method = "move", at = @At("HEAD"), argsOnly = true)
    private Vec3 tardis$clipMovement(Vec3 movement) {
        return TardisCollisionResolver.clipMovement((Entity) (Object) this, movement);
    }

    /**
     * Runs at the end of move, after the position has been updated.
     */
    @Inject(method = "move", at = @At("TAIL"))
    private void tardis$afterMove(MoverType type, Vec3 movement, CallbackInfo ci) {
        TardisCollisionResolver.afterMove((Entity) (Object) this);
    }
}

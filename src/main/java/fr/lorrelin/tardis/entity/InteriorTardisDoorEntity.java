/*
 * Models a two-leaf door as an entity: the open state of each leaf and a key-inserted flag are
 * synced to clients, and every tick each leaf's progress value eases toward its flag for
 * rendering. On the server, living entities standing inside a closed leaf are pushed out through
 * the doorway, using offsets rotated into the door's frame by its yaw. Main-hand clicks go to
 * TardisInteriorManager, either as a key use or as a toggle of the half that was clicked. Hits
 * from players remove the door, and a loaded door restores only its open flags.
 */
package fr.lorrelin.tardis.entity;

import fr.lorrelin.tardis.item.ModItems;
import fr.lorrelin.tardis.world.TardisInteriorManager;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class InteriorTardisDoorEntity extends Entity {
    /**
     * Each leaf opens on its own; KEY_INSERTED is written to saves but reset to false on every
     * load.
     */
    private static final EntityDataAccessor<Boolean> LEFT_OPEN = SynchedEntityData.defineId(InteriorTardisDoorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> RIGHT_OPEN = SynchedEntityData.defineId(InteriorTardisDoorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> KEY_INSERTED = SynchedEntityData.defineId(InteriorTardisDoorEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Progress runs from 0 (shut) to 1 (open); the previous values keep last tick's progress so
     * rendering can interpolate between ticks.
     */
    private float leftDoorProgress;
    private float previousLeftDoorProgress;
    private float rightDoorProgress;
    private float previousRightDoorProgress;

    public InteriorTardisDoorEntity(EntityType<? extends InteriorTardisDoorEntity> type, Level level) {
        super(type, level);
        // Allows blocks to be placed where they overlap this entity instead of being refused.
        this.blocksBuilding = false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(LEFT_OPEN, false);
        builder.define(RIGHT_OPEN, false);
        builder.define(KEY_INSERTED, false);
    }

    @Override
    public void tick() {
        super.tick();
        // Cancels any velocity the entity picked up, keeping the door where it was placed.
        setDeltaMovement(Vec3.ZERO);
        previousLeftDoorProgress = leftDoorProgress;
        previousRightDoorProgress = rightDoorProgress;
        // Each leaf moves 0.085 per tick, so a full swing from 0 to 1 takes 12 ticks (11 steps
        // reach 0.935 and the 12th clamps at 1); clients and the server both run this.
        leftDoorProgress = approach(leftDoorProgress, isLeftOpen() ? 1F : 0F, 0.085F);
        rightDoorProgress = approach(rightDoorProgress, isRightOpen() ? 1F : 0F, 0.085F);

        // Pushing happens only on the server; clients only animate.
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // With both leaves open isPassageOpen is true for every position, so nobody needs pushing.
        if (isLeftOpen() && isRightOpen()) {
            return;
        }

        // Offsets are rotated into the door frame: localX runs across the doorway and localZ runs
        // through it.
        double radians = Math.toRadians(getYRot());
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        // The search box is 2.5 blocks square around the door and reaches from just below its base
        // to 3.15 above it.
        AABB scan = new AABB(getX() - 1.25, getY() - 0.2, getZ() - 1.25, getX() + 1.25, getY() + 3.15, getZ() + 1.25);
        for (LivingEntity living : serverLevel.getEntitiesOfClass(LivingEntity.class, scan)) {
            if (living instanceof Player player && player.isSpectator()) {
                continue;
            }
            double dx = living.getX() - getX();
            double dz = living.getZ() - getZ();
            double localX = dx * cos + dz * sin;
            double localZ = -dx * sin + dz * cos;
            double dy = living.getY() - getY();
            // A body is blocked only when it is in a closed half, within 0.82 across and 0.28
            // through the door, and between 0.05 below and 2.95 above the base.
            boolean closedHalf = !isPassageOpen(localX);
            if (!closedHalf || Math.abs(localX) > 0.82 || Math.abs(localZ) > 0.28 || dy < -0.05 || dy > 2.95) {
                continue;
            }
            // Push entities standing inside a closed door half back out to the nearest side
            double correctedLocalZ = localZ < 0 ? -0.34 : 0.34;
            // This inverts the rotation to get world offsets, keeping localX. At yaw 0 with both
            // leaves shut, a mob at offset (0.3, 0.1) has localX 0.3 and localZ 0.1, so it is
            // moved to (0.3, 0.34), just outside the 0.28 slab.
            double correctedDx = localX * cos - correctedLocalZ * sin;
            double correctedDz = localX * sin + correctedLocalZ * cos;
            living.setPos(getX() + correctedDx, living.getY(), getZ() + correctedDz);
            Vec3 velocity = living.getDeltaMovement();
            // Horizontal speed is cleared so the entity does not walk straight back in; vertical
            // speed is kept so falling and jumping still work.
            living.setDeltaMovement(new Vec3(0, velocity.y, 0));
        }
    }

    /**
     * Only main-hand use does anything, and only on the server, while the client still gets
     * SUCCESS. A held TARDIS key inside the door's width and height limits goes to the key handler
     * instead of toggling a leaf.
     */
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 hitLocation) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (!level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            double[] local = interactionLocalXZ(hitLocation, player);
            double localX = local[0];
            if (player.getItemInHand(hand).getItem() == ModItems.TARDIS_KEY && Math.abs(localX) <= 0.82 && hitLocation.y >= 0.05 && hitLocation.y <= 2.85) {
                TardisInteriorManager.handleInteriorDoorKey(serverPlayer, this, player.getItemInHand(hand));
                return InteractionResult.SUCCESS;
            }
            // A hit on or left of the centre line (localX <= 0) toggles the left leaf; any other
            // hit toggles the right leaf.
            boolean left = localX <= 0;
            TardisInteriorManager.toggleInteriorPoliceBoxDoor(serverPlayer, this, left);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Accepts hitLocation either as a world position or as an offset from the door. A point within
     * 4 blocks of the door is taken as a world position and made relative. A raw value beyond 4 on
     * either axis is replaced by the player's offset. Anything else is used as an offset as it is.
     * Returns {localX, localZ} in the door frame.
     */
    private double[] interactionLocalXZ(Vec3 hitLocation, Player player) {
        double dx = hitLocation.x;
        double dz = hitLocation.z;
        if (Math.abs(hitLocation.x - getX()) < 4 && Math.abs(hitLocation.z - getZ()) < 4) {
            dx = hitLocation.x - getX();
            dz = hitLocation.z - getZ();
        } else if (Math.abs(dx) > 4 || Math.abs(dz) > 4) {
            dx = player.getX() - getX();
            dz = player.getZ() - getZ();
        }
        double radians = Math.toRadians(getYRot());
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new double[]{dx * cos + dz * sin, -dx * sin + dz * cos};
    }

    private boolean isInteriorLockHit(Player player) {
        LocalRay ray = playerRayInEntitySpace(player);
        double hingeX = 0.596424;
        double hingeZ = 0.214955;
        double doorAngle = Math.toRadians(88.0 * getRightDoorProgress(1F));
        ray = rotateRayAroundY(ray, hingeX, hingeZ, -doorAngle);
        double pad = 0.032;
        return rayHitsRectOnZ(ray, 0.27423, 0.040055 - pad, 0.079945 + pad, 1.321004376 - pad, 1.3621956240000002 + pad, 6.25);
    }

    private LocalRay playerRayInEntitySpace(Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 direction = player.getViewVector(1.0F).normalize();
        double worldX = eye.x - getX();
        double worldZ = eye.z - getZ();
        double radians = Math.toRadians(getYRot());
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new LocalRay(
                worldX * cos + worldZ * sin,
                eye.y - getY(),
                -worldX * sin + worldZ * cos,
                direction.x * cos + direction.z * sin,
                direction.y,
                -direction.x * sin + direction.z * cos
        );
    }

    private static LocalRay rotateRayAroundY(LocalRay ray, double pivotX, double pivotZ, double angle) {
        double[] origin = rotateAround(ray.x, ray.z, pivotX, pivotZ, angle);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double dx = ray.dx * cos - ray.dz * sin;
        double dz = ray.dx * sin + ray.dz * cos;
        return new LocalRay(origin[0], ray.y, origin[1], dx, ray.dy, dz);
    }

    /**
     * Intersects the ray with the plane z = planeZ; t is the distance along the direction, which
     * playerRayInEntitySpace normalises to unit length. Near-parallel rays miss, and so do hits
     * behind the origin or beyond maxDistance; otherwise the hit's x and y must lie inside the
     * rectangle.
     */
    private static boolean rayHitsRectOnZ(LocalRay ray, double planeZ, double minX, double maxX, double minY, double maxY, double maxDistance) {
        if (Math.abs(ray.dz) < 1.0E-7) {
            return false;
        }
        double t = (planeZ - ray.z) / ray.dz;
        if (t < 0 || t > maxDistance) {
            return false;
        }
        double x = ray.x + ray.dx * t;
        double y = ray.y + ray.dy * t;
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    /**
     * Rotates (x, z) by angle radians about the pivot; rotateRayAroundY turns the direction by the
     * same angle without the pivot.
     */
    private static double[] rotateAround(double x, double z, double pivotX, double pivotZ, double angle) {
        double dx = x - pivotX;
        double dz = z - pivotZ;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new double[]{pivotX + dx * cos - dz * sin, pivotZ + dx * sin + dz * cos};
    }

    private record LocalRay(double x, double y, double z, double dx, double dy, double dz) {
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean hurtServer(ServerLevel serverLevel, DamageSource damageSource, float amount) {
        if (damageSource.getEntity() instanceof Player player) {
            if (!player.isCreative()) {
                spawnAtLocation(serverLevel, new ItemStack(ModItems.INTERIOR_TARDIS_DOOR), 0.15F);
            }
            discard();
            return true;
        }
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putBoolean("LeftOpen", isLeftOpen());
        output.putBoolean("RightOpen", isRightOpen());
        output.putBoolean("KeyInserted", isKeyInserted());
        // Open is stored as "either leaf open"; readAdditionalSaveData uses it only as the default
        // for a missing per-leaf key.
        output.putBoolean("Open", isOpen());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Saves that lack LeftOpen or RightOpen fall back to Open for that leaf.
        boolean legacyOpen = input.getBooleanOr("Open", false);
        setLeftOpen(input.getBooleanOr("LeftOpen", legacyOpen));
        setRightOpen(input.getBooleanOr("RightOpen", legacyOpen));
        setKeyInserted(false);
        // Progress jumps straight to its end state, so a loaded door does not play its opening
        // animation.
        leftDoorProgress = isLeftOpen() ? 1F : 0F;
        rightDoorProgress = isRightOpen() ? 1F : 0F;
        previousLeftDoorProgress = leftDoorProgress;
        previousRightDoorProgress = rightDoorProgress;
    }

    public boolean isOpen() {
        return isLeftOpen() || isRightOpen();
    }

    public void setOpen(boolean open) {
        setLeftOpen(open);
        setRightOpen(open);
    }

    public boolean isLeftOpen() {
        return entityData.get(LEFT_OPEN);
    }

    public boolean isRightOpen() {
        return entityData.get(RIGHT_OPEN);
    }

    public void setLeftOpen(boolean open) {
        entityData.set(LEFT_OPEN, open);
    }

    public void setRightOpen(boolean open) {
        entityData.set(RIGHT_OPEN, open);
    }

    public boolean isKeyInserted() {
        return entityData.get(KEY_INSERTED);
    }

    public void setKeyInserted(boolean inserted) {
        entityData.set(KEY_INSERTED, inserted);
    }

    /**
     * Takes a localX in the door frame. With one leaf open, the passage reaches 0.18 past the
     * centre into the closed side; with only the left leaf open, localX 0.1 passes but 0.5 is
     * blocked.
     */
    public boolean isPassageOpen(double localX) {
        boolean left = isLeftOpen();
        boolean right = isRightOpen();
        if (left && right) {
            return true;
        }
        if (left) {
            return localX <= 0.18;
        }
        if (right) {
            return localX >= -0.18;
        }
        return false;
    }

    /**
     * Linear blend between last tick and this tick: partialTick 0 gives the previous value and 1
     * gives the current one.
     */
    public float getLeftDoorProgress(float partialTick) {
        return previousLeftDoorProgress + (leftDoorProgress - previousLeftDoorProgress) * partialTick;
    }

    public float getRightDoorProgress(float partialTick) {
        return previousRightDoorProgress + (rightDoorProgress - previousRightDoorProgress) * partialTick;
    }

    /**
     * Steps current toward target by at most speed and never overshoots it.
     */
    private static float approach(float current, float target, float speed) {
        if (current < target) {
            return Math.min(target, current + speed);
        }
        if (current > target) {
            return Math.max(target, current - speed);
        }
        return current;
    }
}

/*
 * Models the exterior box as an entity that takes no damage. Its door, lamp, hatch, lock, key,
 * variant and flight flags live in synched entity data, so clients mirror what the server sets.
 * Each tick applies simple gravity and eases per-part animation values toward their flags. On the
 * server it also advances the transition cycle (materialized, dematerializing, dematerialized,
 * materializing, then materialized again, with 140 ticks for each moving phase) and asks
 * TardisInteriorManager to keep collision, entrance and lighting in step. interact turns the hit
 * point or the player's eye ray into the box's own rotated frame to decide which part was used.
 * Transitions are started by startDematerializationCycle and startMaterialization, or set directly
 * by forceTransitionState and on load.
 */
package fr.lorrelin.tardis.entity;

import fr.lorrelin.tardis.item.ItemTardisLink;
import fr.lorrelin.tardis.item.ModItems;
import fr.lorrelin.tardis.sound.ModSounds;
import fr.lorrelin.tardis.world.TardisInteriorManager;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * TARDIS exterior with server-authoritative transitions and smooth client-side animation.
 */
public final class TardisExteriorEntity extends Entity {
    /**
     * Values stored in TRANSITION_STATE. The server counts states 1 and 3 up to
     * TRANSITION_DURATION_TICKS; state 2 holds until startMaterialization is called.
     */
    public static final int STATE_MATERIALIZED = 0;
    public static final int STATE_DEMATERIALIZING = 1;
    public static final int STATE_DEMATERIALIZED = 2;
    public static final int STATE_MATERIALIZING = 3;

    /**
     * Length in ticks of both the dematerializing and the materializing phase, seven seconds at
     * the usual 20 ticks per second.
     */
    public static final int TRANSITION_DURATION_TICKS = 140;
    public static final int DEMATERIALIZED_HOLD_TICKS = 40;

    /**
     * The synched flags below are written on the server and read on both sides. The door, lid and
     * hatch flags are the targets the tick loop eases the progress fields toward.
     */
    private static final EntityDataAccessor<Boolean> LEFT_DOOR_OPEN =
            SynchedEntityData.defineId(TardisExteriorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> RIGHT_DOOR_OPEN =
            SynchedEntityData.defineId(TardisExteriorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> LAMP_ON =
            SynchedEntityData.defineId(TardisExteriorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> LAMP_LID_OPEN =
            SynchedEntityData.defineId(TardisExteriorEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> PHONE_HATCH_OPEN =
            SynchedEntityData.defineId(TardisExteriorEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Defaults to true, so a new box starts with a bulb fitted. setLampOn refuses to light the
     * lamp without one.
     */
    private static final EntityDataAccessor<Boolean> LAMP_BULB_INSTALLED =
            SynchedEntityData.defineId(TardisExteriorEntity.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Boolean> LOCKED =
            SynchedEntityData.defineId(TardisExteriorEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * 0 means no key, 1 exterior and 2 interior, as read by isExteriorKeyInserted and
     * isInteriorKeyInserted. setKeyInsertedSide clamps the value into that range.
     */
    private static final EntityDataAccessor<Integer> KEY_INSERTED_SIDE =
            SynchedEntityData.defineId(TardisExteriorEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TRANSITION_STATE =
            SynchedEntityData.defineId(TardisExteriorEntity.class, EntityDataSerializers.INT);
    /**
     * The server's count of ticks spent in the current timed phase. It is reset to 0 at each phase
     * change.
     */
    private static final EntityDataAccessor<Integer> TRANSITION_TICKS =
            SynchedEntityData.defineId(TardisExteriorEntity.class, EntityDataSerializers.INT);
    /**
     * Holds TardisExteriorVariant.id(); getExteriorVariant maps it back with byId.
     */
    private static final EntityDataAccessor<Integer> EXTERIOR_VARIANT =
            SynchedEntityData.defineId(TardisExteriorEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> CHAMELEON_AUTO =
            SynchedEntityData.defineId(TardisExteriorEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * When true, the box skips gravity and every per-tick TardisInteriorManager call.
     */
    private static final EntityDataAccessor<Boolean> MANUAL_FLIGHT =
            SynchedEntityData.defineId(TardisExteriorEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Random for each new entity until a saved id or setTardisId replaces it. It also seeds
     * assignFreshInteriorSlot.
     */
    private UUID tardisId = UUID.randomUUID();
    /**
     * Interior slot coordinates, filled by assignFreshInteriorSlot, setInteriorSlot or loading,
     * and written to the save data.
     */
    private int interiorSlotX = 0;
    private int interiorSlotZ = 0;
    /**
     * Each animated part keeps its current and previous-tick progress in 0..1, so renderers can
     * interpolate with partialTick.
     */
    private float leftDoorProgress;
    private float previousLeftDoorProgress;
    private float rightDoorProgress;
    private float previousRightDoorProgress;
    private float lampLidProgress;
    private float previousLampLidProgress;
    private float phoneHatchProgress;
    private float previousPhoneHatchProgress;

    /**
     * A local animation counter that follows TRANSITION_TICKS but also advances on its own between
     * syncs. lastVisualTransitionState is used to detect phase changes.
     */
    private float visualTransitionTicks;
    private float previousVisualTransitionTicks;
    private int lastVisualTransitionState = STATE_MATERIALIZED;

    public TardisExteriorEntity(EntityType<? extends TardisExteriorEntity> type, Level level) {
        super(type, level);
        // Makes the box block block placement inside its bounding box.
        this.blocksBuilding = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // A new box is closed, unlocked, lamp off, bulb fitted, materialized, police-box variant,
        // with no key inserted.
        builder.define(LEFT_DOOR_OPEN, false);
        builder.define(RIGHT_DOOR_OPEN, false);
        builder.define(LAMP_ON, false);
        builder.define(LAMP_LID_OPEN, false);
        builder.define(PHONE_HATCH_OPEN, false);
        builder.define(LAMP_BULB_INSTALLED, true);
        builder.define(LOCKED, false);
        builder.define(KEY_INSERTED_SIDE, 0);
        builder.define(TRANSITION_STATE, STATE_MATERIALIZED);
        builder.define(TRANSITION_TICKS, 0);
        builder.define(EXTERIOR_VARIANT, TardisExteriorVariant.POLICE_BOX.id());
        builder.define(CHAMELEON_AUTO, false);
        builder.define(MANUAL_FLIGHT, false);
    }

    @Override
    public void tick() {
        super.tick();
        tickExteriorGravity();
        // The previous values are saved before approach runs, so the getXProgress(partialTick)
        // methods blend from the last tick to this one.
        previousLeftDoorProgress = leftDoorProgress;
        previousRightDoorProgress = rightDoorProgress;
        previousLampLidProgress = lampLidProgress;
        previousPhoneHatchProgress = phoneHatchProgress;
        // Doors move 0.085 per tick, so a full swing takes 12 ticks: 11 steps reach 0.935 and the
        // 12th clamps at 1.
        leftDoorProgress = approach(leftDoorProgress, isLeftDoorOpen() ? 1.0F : 0.0F, 0.085F);
        rightDoorProgress = approach(rightDoorProgress, isRightDoorOpen() ? 1.0F : 0.0F, 0.085F);
        lampLidProgress = approach(lampLidProgress, isLampLidOpen() ? 1.0F : 0.0F, 0.100F);
        phoneHatchProgress = approach(phoneHatchProgress, isPhoneHatchOpen() ? 1.0F : 0.0F, 0.110F);

        // Transition timing and world syncing run only on the server. Clients just animate from
        // the synched data.
        if (level() instanceof ServerLevel serverLevel) {
            tickTransitionServer();
            if (!isManualFlight()) {
                TardisInteriorManager.tickExteriorPhysicalEnvelope(serverLevel, this);
                // If the envelope step has removed the entity, stop before touching the world
                // again.
                if (this.isRemoved()) {
                    return;
                }
                TardisInteriorManager.tickExteriorEntrance(serverLevel, this);
                // tickCount & 3 is zero on every fourth tick (0, 4, 8 and so on). This limits how
                // often the collision and lighting syncs run.
                if ((this.tickCount & 3) == 0) {
                    TardisInteriorManager.syncExteriorCollisionShell(serverLevel, this);
                    TardisInteriorManager.syncExteriorLampLighting(serverLevel, this);
                    TardisInteriorManager.syncExteriorWindowLighting(serverLevel, this);
                }
            }
        }
        // Runs on both sides after the server step, so the visual counter sees any phase change
        // made this tick.
        tickTransitionVisual();
    }

    /**
     * Hand-rolled falling. Manual flight and the vanishing phases freeze the box; the
     * materializing phase falls like the materialized state.
     */
    private void tickExteriorGravity() {
        if (isManualFlight()) {
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }
        
        int state = this.getTransitionState();
        if (state == STATE_DEMATERIALIZED || state == STATE_DEMATERIALIZING) {
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }

        Vec3 motion = this.getDeltaMovement();
        // Adds 0.08 of downward speed per tick, capped at 1.5. From rest: -0.08, then -0.0784
        // after the airborne 0.98 drag, then -0.1584 before drag on the next tick.
        double nextY = Math.max(-1.5D, motion.y - 0.08D);
        this.setDeltaMovement(new Vec3(0.0D, nextY, 0.0D));
        this.move(MoverType.SELF, this.getDeltaMovement());

        // Landing clears the velocity, so downward speed does not build up while the box rests.
        if (this.onGround()) {
            this.setDeltaMovement(Vec3.ZERO);
        } else {
            this.setDeltaMovement(new Vec3(0.0D, this.getDeltaMovement().y * 0.98D, 0.0D));
        }
    }

    public boolean isManualFlight() {
        return this.entityData.get(MANUAL_FLIGHT);
    }

    /**
     * Writes only when the value actually changes.
     */
    public void setManualFlight(boolean value) {
        if (this.isManualFlight() != value) {
            this.entityData.set(MANUAL_FLIGHT, value);
        }
    }

    /**
     * Advances the timed phases. For example, DEMATERIALIZING at 139 ticks becomes 140, which
     * reaches the limit, so the state turns DEMATERIALIZED with ticks 0; at 50 ticks it just
     * stores 51. MATERIALIZED is left untouched.
     */
    private void tickTransitionServer() {
        int state = getTransitionState();
        int ticks = getTransitionTicks();
        if (state == STATE_DEMATERIALIZING) {
            ticks++;
            if (ticks >= TRANSITION_DURATION_TICKS) {
                setTransitionState(STATE_DEMATERIALIZED);
                setTransitionTicks(0);
            } else {
                setTransitionTicks(ticks);
            }
        } else if (state == STATE_DEMATERIALIZED) {
            // Keeps the counter pinned at zero while the box is dematerialized, writing only when
            // the value differs.
            if (ticks != 0) {
                setTransitionTicks(0);
            }
        } else if (state == STATE_MATERIALIZING) {
            ticks++;
            if (ticks >= TRANSITION_DURATION_TICKS) {
                setTransitionState(STATE_MATERIALIZED);
                setTransitionTicks(0);
            } else {
                setTransitionTicks(ticks);
            }
        }
    }

    private void tickTransitionVisual() {
        previousVisualTransitionTicks = visualTransitionTicks;
        int state = getTransitionState();
        // On a phase change, jump straight to the synced count and clear the previous value, so
        // interpolation does not blend across two phases.
        if (state != lastVisualTransitionState) {
            visualTransitionTicks = getTransitionTicks();
            previousVisualTransitionTicks = visualTransitionTicks;
            lastVisualTransitionState = state;
            return;
        }
        if (state == STATE_DEMATERIALIZING || state == STATE_MATERIALIZING) {
            float synced = getTransitionTicks();
            // Tolerates up to 4 ticks of drift. Local 10 against synced 16 differ by 6, so it
            // snaps to 16; against synced 12 it just steps to 11.
            if (Math.abs(visualTransitionTicks - synced) > 4.0F) {
                visualTransitionTicks = synced;
            } else {
                // Capped at the phase length, so getTransitionProgress never exceeds 1.
                visualTransitionTicks = Math.min(TRANSITION_DURATION_TICKS, visualTransitionTicks + 1.0F);
            }
        } else {
            // Outside the moving phases it simply mirrors the synced count.
            visualTransitionTicks = getTransitionTicks();
        }
    }

    /**
     * Off-hand clicks pass. On the client it returns SUCCESS without changing anything. The server
     * resolves the click in a fixed order: remote binding, key on the door face, entry permission,
     * transition and lock gates, roof lamp, phone hatch, sneak-clear, then the doors.
     */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 hitLocation) {
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        if (!level().isClientSide()) {
            ItemStack heldStack = player.getItemInHand(hand);
            ServerPlayer serverPlayer = player instanceof ServerPlayer sp ? sp : null;

            // Treats hitLocation as an offset from the entity and rotates it by yaw into box-local
            // axes. At yaw 90, a hit at (0.5, y, 0) gives localX 0 and localZ -0.5, so the door
            // branch below is skipped.
            double hitYaw = Math.toRadians(this.getYRot());
            double hitCos = Math.cos(hitYaw);
            double hitSin = Math.sin(hitYaw);
            double localX = hitLocation.x * hitCos + hitLocation.z * hitSin;
            double localZ = -hitLocation.x * hitSin + hitLocation.z * hitCos;

            // Binding a remote needs only access rights and runs before any lock or entry gate. It
            // also records this box as the player's.
            if (heldStack.getItem() == ModItems.STATTENHEIM_REMOTE) {
                if (serverPlayer != null) {
                    if (!TardisInteriorManager.canAccessTardis(serverPlayer, this)) {
                        serverPlayer.sendOverlayMessage(Component.translatable("message.tardis.remote_bind_denied"));
                        return InteractionResult.SUCCESS;
                    }
                    ItemTardisLink.bind(heldStack, this.getTardisId(), serverPlayer.getName().getString(), serverPlayer.getUUID());
                    TardisInteriorManager.rememberPlayerTardis(serverPlayer, this);
                    serverPlayer.sendOverlayMessage(Component.translatable("message.tardis.remote_bound", this.getTardisId().toString()));
                    playTardisSound(ModSounds.REMOTE_ACTIVATE, 0.75F, 1.05F);
                }
                return InteractionResult.SUCCESS;
            }

            // A key counts only when the hit lands on the door face tested by
            // isExteriorDoorKeyHit. Other key clicks fall through to normal handling.
            if (heldStack.getItem() == ModItems.TARDIS_KEY && isExteriorDoorKeyHit(hitLocation)) {
                if (serverPlayer != null && !TardisInteriorManager.canAccessTardis(serverPlayer, this)) {
                    serverPlayer.sendOverlayMessage(Component.translatable("message.tardis.lock_access_denied"));
                    playTardisSound(ModSounds.LOCKED_RATTLE, 0.90F, 0.96F);
                    return InteractionResult.SUCCESS;
                }
                if (serverPlayer != null) {
                    UUID bound = ItemTardisLink.getBoundTardis(heldStack);
                    // An unbound key is bound to this box here, so its first click both binds it
                    // and toggles the lock.
                    if (bound == null) {
                        ItemTardisLink.bind(heldStack, this.getTardisId(), serverPlayer.getName().getString(), serverPlayer.getUUID());
                        bound = this.getTardisId();
                    }
                    if (!bound.equals(this.getTardisId())) {
                        serverPlayer.sendOverlayMessage(Component.translatable("message.tardis.key_wrong_tardis"));
                        playTardisSound(ModSounds.LOCKED_RATTLE, 0.90F, 0.96F);
                        return InteractionResult.SUCCESS;
                    }
                }
                // Clears any inserted-key marker before the lock is flipped.
                setKeyInsertedSide(0);
                applyPhysicalLockState(serverPlayer, !this.isLocked());
                return InteractionResult.SUCCESS;
            }

            // Entry permission is checked before the player is remembered, so refused players are
            // never recorded.
            if (serverPlayer != null && !TardisInteriorManager.canEnterTardis(serverPlayer, this)) {
                serverPlayer.sendOverlayMessage(Component.translatable("message.tardis.isomorphic_entry_denied"));
                playTardisSound(ModSounds.LOCKED_RATTLE, 0.90F, 0.96F);
                return InteractionResult.SUCCESS;
            }
            if (serverPlayer != null) {
                TardisInteriorManager.rememberPlayerTardis(serverPlayer, this);
            }
            // No door, lamp or hatch changes happen while the box is transitioning or gone, but
            // the click is still consumed.
            if (isTransitioning() || isDematerialized()) {
                return InteractionResult.SUCCESS;
            }
            if (isLocked()) {
                playTardisSound(ModSounds.LOCKED_RATTLE, 0.90F, 0.96F);
                if (serverPlayer != null) {
                    serverPlayer.sendOverlayMessage(Component.translatable("message.tardis.door_locked_use_key"));
                }
                return InteractionResult.SUCCESS;
            }
            // On variants with a service lamp, clicks higher than 3.05 blocks go to the lamp and
            // never reach the hatch or door tests.
            if (getExteriorVariant().supportsServiceLamp() && hitLocation.y > 3.05D) {
                handleRoofLampInteraction(player, serverPlayer, heldStack);
                return InteractionResult.SUCCESS;
            }

            // Uses the player's eye ray, which isPhoneHatchHit rotates into the swung left door's
            // frame.
            if (isPhoneHatchHit(player)) {
                boolean open = !isPhoneHatchOpen();
                setPhoneHatchOpen(open);
                playTardisSound(open ? ModSounds.DOOR_OPEN : ModSounds.DOOR_CLOSE, 0.38F, open ? 1.20F : 1.30F);
                if (serverPlayer != null) {
                    serverPlayer.sendOverlayMessage(Component.translatable(open ? "message.tardis.phone_hatch_open" : "message.tardis.phone_hatch_closed"));
                }
                return InteractionResult.SUCCESS;
            }

            // Sneak-clicks never toggle doors; they ask the manager to clear obstructions instead.
            if (player.isShiftKeyDown()) {
                if (serverPlayer != null) {
                    TardisInteriorManager.clearExteriorObstructions(serverPlayer, this);
                }
            } else if (localZ >= -0.05D) {
                // Other variants treat the doors as one pair: if either is open both close,
                // otherwise both open.
                if (getExteriorVariant() != TardisExteriorVariant.POLICE_BOX) {
                    boolean open = !(isLeftDoorOpen() || isRightDoorOpen());
                    setLeftDoorOpen(open);
                    setRightDoorOpen(open);
                    // The ServerLevel casts rely on this block running only when the level is not
                    // client side. The interior leaves and collision shell are updated at once
                    // rather than waiting for the four-tick sync.
                    TardisInteriorManager.syncExteriorDoorLeafToInterior((ServerLevel) level(), this, true, open);
                    TardisInteriorManager.syncExteriorDoorLeafToInterior((ServerLevel) level(), this, false, open);
                    TardisInteriorManager.syncExteriorCollisionShell((ServerLevel) level(), this);
                    playTardisSound(open ? ModSounds.DOOR_OPEN : ModSounds.DOOR_CLOSE, 0.95F, 1.0F);
                } else if (localX < 0.0D) {
                    boolean open = !isLeftDoorOpen();
                    setLeftDoorOpen(open);
                    TardisInteriorManager.syncExteriorDoorLeafToInterior((ServerLevel) level(), this, true, open);
                    TardisInteriorManager.syncExteriorCollisionShell((ServerLevel) level(), this);
                    playTardisSound(open ? ModSounds.DOOR_OPEN : ModSounds.DOOR_CLOSE, 0.95F, 1.0F);
                } else {
                    boolean open = !isRightDoorOpen();
                    setRightDoorOpen(open);
                    TardisInteriorManager.syncExteriorDoorLeafToInterior((ServerLevel) level(), this, false, open);
                    TardisInteriorManager.syncExteriorCollisionShell((ServerLevel) level(), this);
                    playTardisSound(open ? ModSounds.DOOR_OPEN : ModSounds.DOOR_CLOSE, 0.95F, 1.0F);
                }
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Door face for the key: within 0.78 of the centre line, at localZ 0.35 or more, and from 0.05
     * to 2.85 blocks high, all in box-local coordinates.
     */
    private boolean isExteriorDoorKeyHit(Vec3 hitLocation) {
        double yaw = Math.toRadians(this.getYRot());
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        double localX = hitLocation.x * cos + hitLocation.z * sin;
        double localZ = -hitLocation.x * sin + hitLocation.z * cos;
        return Math.abs(localX) <= 0.78D && localZ >= 0.35D && hitLocation.y >= 0.05D && hitLocation.y <= 2.85D;
    }

    /**
     * Ray test against the police-box door lock, following the right door as it opens.
     */
    private boolean isExteriorLockHit(Player player) {
        if (getExteriorVariant() != TardisExteriorVariant.POLICE_BOX) {
            return false;
        }
        LocalRay ray = playerRayInEntitySpace(player);

        // Model pixels to entity blocks.
        final double s = 0.053125D;

        // Pick in the right door's rotated space.
        double pivotX = 11.37D * s;
        double pivotZ = 13.38D * s;
        double doorAngle = Math.toRadians(-85.0D * getRightDoorProgress(1.0F));
        // Rotating the ray by minus the door angle undoes the swing, so one fixed rectangle fits
        // every door position.
        ray = rotateRayAroundY(ray, pivotX, pivotZ, -doorAngle);

        // pad widens the rectangle on each side in X and Y. 6.25 is the reach limit in blocks,
        // because the ray direction has unit length.
        double pad = 0.026D;
        return rayHitsRectOnZ(
                ray,
                13.4533D * s,
                0.749572D * s - pad,
                1.500453D * s + pad,
                24.50943D * s * 1.028D - pad,
                25.26074D * s * 1.028D + pad,
                6.25D);
    }

    /**
     * Ray test against the telephone hatch on the left door of the police box. When the hatch is
     * open the telephone area behind it is tested first, then the rotated hatch panel itself.
     */
    private boolean isPhoneHatchHit(Player player) {
        if (getExteriorVariant() != TardisExteriorVariant.POLICE_BOX) {
            return false;
        }
        LocalRay ray = playerRayInEntitySpace(player);

        final double s = 0.053125D;
        double pad = 0.006D;

        // The phone hatch moves with the left door.
        double leftPivotX = -11.37D * s;
        double leftPivotZ = 13.38D * s;
        // The left door swings the opposite way to the right one: +85 degrees at full open against
        // -85.
        double leftDoorAngle = Math.toRadians(85.0D * getLeftDoorProgress(1.0F));
        ray = rotateRayAroundY(ray, leftPivotX, leftPivotZ, -leftDoorAngle);

        // With the hatch open, the opening behind it is tested first in the door frame, before the
        // hatch rotation is applied.
        if (isPhoneHatchOpen()) {
            // Open hatch: the telephone area behind it.
            if (rayHitsRectOnZ(ray, 13.62D * s, -8.62D * s - pad, -2.79D * s + pad, 26.69D * s * 1.028D - pad, 33.78D * s * 1.028D + pad, 6.25D)) {
                return true;
            }
        }

        // The hatch panel rotates around its own hinge.
        double hatchPivotX = -8.86D * s;
        double hatchPivotZ = 13.30D * s;
        // The hatch opens up to 104 degrees. Undoing the door swing and then the hatch swing puts
        // the ray in the closed-hatch frame.
        double hatchAngle = Math.toRadians(-104.0D * getPhoneHatchProgress(1.0F));
        ray = rotateRayAroundY(ray, hatchPivotX, hatchPivotZ, -hatchAngle);

        if (rayHitsRectOnZ(ray, 13.31D * s, -8.52D * s - pad, -2.89D * s + pad, 26.79D * s * 1.028D - pad, 33.68D * s * 1.028D + pad, 6.25D)) {
            return true;
        }

        return false;
    }

    /**
     * Subtracts the entity position, then rotates X and Z by yaw with the same formula interact
     * uses; Y is only offset. The view vector is normalized and the rotation keeps length, so ray
     * parameters later read as distances in blocks.
     */
    private LocalRay playerRayInEntitySpace(Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 direction = player.getViewVector(1.0F).normalize();
        double worldX = eye.x - this.getX();
        double worldZ = eye.z - this.getZ();
        double yaw = Math.toRadians(this.getYRot());
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        return new LocalRay(
                worldX * cos + worldZ * sin,
                eye.y - this.getY(),
                -worldX * sin + worldZ * cos,
                direction.x * cos + direction.z * sin,
                direction.y,
                -direction.x * sin + direction.z * cos);
    }

    /**
     * Rotates the origin about the pivot and the direction about the vertical axis by the same
     * angle. Y and dy stay unchanged.
     */
    private static LocalRay rotateRayAroundY(LocalRay ray, double pivotX, double pivotZ, double angle) {
        double[] origin = rotateAround(ray.x(), ray.z(), pivotX, pivotZ, angle);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        double dx = ray.dx() * cos - ray.dz() * sin;
        double dz = ray.dx() * sin + ray.dz() * cos;
        return new LocalRay(origin[0], ray.y(), origin[1], dx, ray.dy(), dz);
    }

    /**
     * Intersects the ray with the plane z = planeZ and checks that the crossing point lies inside
     * the X/Y rectangle.
     */
    private static boolean rayHitsRectOnZ(LocalRay ray, double planeZ, double minX, double maxX, double minY, double maxY, double maxDistance) {
        // A ray nearly parallel to the plane never counts as a hit.
        if (Math.abs(ray.dz()) < 1.0e-7D) {
            return false;
        }
        // t is the distance along the unit ray. Origin z 2, dz -0.5 and planeZ 0.7 give t 2.6,
        // which is accepted because it lies between 0 and maxDistance.
        double t = (planeZ - ray.z()) / ray.dz();
        // Rejects crossings behind the eye or beyond reach.
        if (t < 0.0D || t > maxDistance) {
            return false;
        }
        double x = ray.x() + ray.dx() * t;
        double y = ray.y() + ray.dy() * t;
        return x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    /**
     * Ray origin (x, y, z) and direction (dx, dy, dz) in box-local coordinates.
     */
    private record LocalRay(double x, double y, double z, double dx, double dy, double dz) {}

    /**
     * Standard 2D rotation of (x, z) around a pivot, returned as {x, z}. Rotating (1, 0) about (0,
     * 0) by 90 degrees gives (0, 1).
     */
    private static double[] rotateAround(double x, double z, double pivotX, double pivotZ, double angle) {
        double dx = x - pivotX;
        double dz = z - pivotZ;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new double[] {
            pivotX + dx * cos - dz * sin,
            pivotZ + dx * sin + dz * cos
        };
    }

    /**
     * Locking forces both doors shut; the close sound plays only if one was open. Unlocking leaves
     * the doors as they are.
     */
    public void applyPhysicalLockState(ServerPlayer serverPlayer, boolean newLocked) {
        setLocked(newLocked);
        if (newLocked) {
            boolean hadOpenDoor = isLeftDoorOpen() || isRightDoorOpen();
            setLeftDoorOpen(false);
            setRightDoorOpen(false);
            if (hadOpenDoor) {
                playTardisSound(ModSounds.DOOR_CLOSE, 0.95F, 1.0F);
            }
        }
        // The lock or unlock sound plays on every call, even when the state did not change.
        playTardisSound(newLocked ? ModSounds.LOCK : ModSounds.UNLOCK, 0.85F, 1.0F);
        // The manager hears about both the lock change and the key state after the synched flags
        // are written.
        if (level() instanceof ServerLevel serverLevel) {
            TardisInteriorManager.onExteriorLockChanged(serverLevel, this);
            TardisInteriorManager.onPhysicalKeyStateChanged(serverLevel, this);
        }
        if (serverPlayer != null) {
            TardisInteriorManager.rememberPlayerTardis(serverPlayer, this);
            serverPlayer.sendOverlayMessage(Component.literal(newLocked ? "§b[TARDIS] Porte verrouillée." : "§a[TARDIS] Porte déverrouillée."));
        }
    }

    /**
     * Makes a key bound to this box and player. If the inventory refuses it, the key is dropped at
     * the player instead; a null player gets nothing.
     */
    private void giveLinkedKey(ServerPlayer player) {
        if (player == null) {
            return;
        }
        ItemStack key = new ItemStack(ModItems.TARDIS_KEY);
        ItemTardisLink.bind(key, this.getTardisId(), player.getName().getString(), player.getUUID());
        if (!player.getInventory().add(key)) {
            player.drop(key, false);
        }
    }

    /**
     * A bulb in hand fits a bulb, provided the lid is open and the socket empty. Any other held
     * item only gets a message. An empty hand either removes the bulb (sneaking, lid open, bulb
     * fitted) or toggles the lid.
     */
    private void handleRoofLampInteraction(Player player, ServerPlayer serverPlayer, ItemStack heldStack) {
        if (heldStack.getItem() == ModItems.TARDIS_LAMP_BULB) {
            if (!isLampLidOpen()) {
                if (serverPlayer != null) {
                    serverPlayer.sendOverlayMessage(Component.translatable("message.tardis.lamp_need_open"));
                }
                return;
            }
            if (hasLampBulb()) {
                if (serverPlayer != null) {
                    serverPlayer.sendOverlayMessage(Component.literal("§7[TARDIS] Une ampoule est déjà installée."));
                }
                return;
            }
            setLampBulbInstalled(true);
            // Players with instabuild keep the bulb in hand; others use one up.
            if (!player.getAbilities().instabuild) {
                heldStack.shrink(1);
            }
            if (serverPlayer != null) {
                serverPlayer.sendOverlayMessage(Component.translatable("message.tardis.lamp_bulb_inserted"));
            }
            playTardisSound(ModSounds.REMOTE_ACTIVATE, 0.30F, 1.35F);

            if (level() instanceof ServerLevel serverLevel) {
                TardisInteriorManager.onExteriorLampChanged(serverLevel, this);
            }
            return;
        }

        if (!heldStack.isEmpty()) {
            if (serverPlayer != null) {
                serverPlayer.sendOverlayMessage(Component.literal("§7[TARDIS] Utilise une main vide pour manipuler le couvercle."));
            }
            return;
        }

        if (player.isShiftKeyDown() && isLampLidOpen() && hasLampBulb()) {
            setLampBulbInstalled(false);
            setLampOn(false);
            // Players with instabuild get no bulb back. Others receive one, dropped at their feet
            // if the inventory refuses it.
            if (!player.getAbilities().instabuild) {
                ItemStack bulb = new ItemStack(ModItems.TARDIS_LAMP_BULB);
                if (!player.addItem(bulb)) {
                    player.drop(bulb, false);
                }
            }
            if (serverPlayer != null) {
                serverPlayer.sendOverlayMessage(Component.translatable("message.tardis.lamp_bulb_removed"));
            }
            playTardisSound(ModSounds.REMOTE_ACTIVATE, 0.28F, 0.85F);

            if (level() instanceof ServerLevel serverLevel) {
                TardisInteriorManager.onExteriorLampChanged(serverLevel, this);
            }
            return;
        }

        boolean open = !isLampLidOpen();
        // Read before setLampOpen changes anything, because opening the lid turns the lamp off.
        // The manager is then told only when a lit lamp was just switched off.
        boolean lampWasOn = isLampOn();
        setLampLidOpen(open);
        if (open && lampWasOn && level() instanceof ServerLevel serverLevel) {
            TardisInteriorManager.onExteriorLampChanged(serverLevel, this);
        }
        if (serverPlayer != null) {
            serverPlayer.sendOverlayMessage(Component.translatable(open ? "message.tardis.lamp_lid_open" : "message.tardis.lamp_lid_closed"));
        }
        playTardisSound(open ? ModSounds.DOOR_OPEN : ModSounds.DOOR_CLOSE, 0.35F, open ? 1.25F : 1.35F);
    }

    /**
     * Returns false without any change unless the box is materialized and the handbrake is off.
     * Otherwise it closes the hatch and doors, removes the collision shell, closes the interior
     * leaves, and starts the dematerializing phase.
     */
    public boolean startDematerializationCycle() {
        if (getTransitionState() != STATE_MATERIALIZED) {
            return false;
        }
        if (level() instanceof ServerLevel serverLevel && TardisInteriorManager.isHandbrakeEngaged(serverLevel.getServer(), this)) {
            return false;
        }
        boolean hadOpenDoor = isLeftDoorOpen() || isRightDoorOpen();
        setPhoneHatchOpen(false);
        setLeftDoorOpen(false);
        setRightDoorOpen(false);
        if (level() instanceof ServerLevel serverLevel) {
            TardisInteriorManager.removeExteriorCollisionShell(serverLevel, this);
            // Close both door leaves on the interior side as well.
            TardisInteriorManager.syncExteriorDoorLeafToInterior(serverLevel, this, true, false);
            TardisInteriorManager.syncExteriorDoorLeafToInterior(serverLevel, this, false, false);
        }
        if (hadOpenDoor) {
            playTardisSound(ModSounds.DOOR_CLOSE, 1.0F, 0.98F);
        }
        // Ticks are reset before the state flips, so tickTransitionVisual picks up 0 when it sees
        // the new phase.
        setTransitionTicks(0);
        setTransitionState(STATE_DEMATERIALIZING);
        if (level() instanceof ServerLevel serverLevel) {
            // Resync exterior lamp and window lighting as the dematerialization begins.
            TardisInteriorManager.syncExteriorLampLighting(serverLevel, this);
            TardisInteriorManager.syncExteriorWindowLighting(serverLevel, this);
        }
        playTardisSound(ModSounds.DEMATERIALIZE, 1.75F, 1.0F);
        return true;
    }

    /**
     * Starts only from DEMATERIALIZED with the handbrake off, and returns whether it started. The
     * server tick then counts the phase up to MATERIALIZED.
     */
    public boolean startMaterialization() {
        if (getTransitionState() != STATE_DEMATERIALIZED) {
            return false;
        }
        if (level() instanceof ServerLevel serverLevel && TardisInteriorManager.isHandbrakeEngaged(serverLevel.getServer(), this)) {
            return false;
        }
        setTransitionTicks(0);
        setTransitionState(STATE_MATERIALIZING);
        playTardisSound(ModSounds.MATERIALIZE, 1.75F, 1.0F);
        return true;
    }


    /**
     * Plays only on the server. The null player means no listener is left out.
     */
    private void playTardisSound(SoundEvent sound, float volume, float pitch) {
        if (!level().isClientSide()) {
            level().playSound(null, blockPosition(), sound, SoundSource.BLOCKS, volume, pitch);
        }
    }

    /**
     * Pickable so clicks reach interact; hurtServer returning false means damage is ignored.
     */
    @Override public boolean isPickable() { return true; }
    @Override public boolean hurtServer(ServerLevel serverLevel, DamageSource damageSource, float amount) { return false; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // The key-insertion side is not stored; loading resets it to none.
        output.putBoolean("LeftDoorOpen", isLeftDoorOpen());
        output.putBoolean("RightDoorOpen", isRightDoorOpen());
        output.putBoolean("LampOn", isLampOn());
        output.putBoolean("LampLidOpen", isLampLidOpen());
        output.putBoolean("PhoneHatchOpen", isPhoneHatchOpen());
        output.putBoolean("LampBulbInstalled", hasLampBulb());
        output.putBoolean("Locked", isLocked());
        output.putInt("TransitionState", getTransitionState());
        output.putInt("TransitionTicks", getTransitionTicks());
        output.putString("TardisId", tardisId.toString());
        output.putInt("InteriorSlotX", interiorSlotX);
        output.putInt("InteriorSlotZ", interiorSlotZ);
        output.putInt("ExteriorVariant", getExteriorVariant().id());
        output.putBoolean("ChameleonAuto", isChameleonAuto());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // When present, "DoorsOpen" is the default for both per-door keys, and each per-door key
        // still wins when present.
        boolean legacyDoorsOpen = input.getBooleanOr("DoorsOpen", false);
        setLeftDoorOpen(input.getBooleanOr("LeftDoorOpen", legacyDoorsOpen));
        setRightDoorOpen(input.getBooleanOr("RightDoorOpen", legacyDoorsOpen));
        // Bulb and lid are restored before the lamp, because setLampOn only accepts true when a
        // bulb is fitted and the lid is shut.
        setLampBulbInstalled(input.getBooleanOr("LampBulbInstalled", true));
        setLampLidOpen(input.getBooleanOr("LampLidOpen", false));
        setPhoneHatchOpen(input.getBooleanOr("PhoneHatchOpen", false));
        setLampOn(input.getBooleanOr("LampOn", false));
        setLocked(input.getBooleanOr("Locked", false));
        setKeyInsertedSide(0);
        setTransitionState(input.getInt("TransitionState").orElse(STATE_MATERIALIZED));
        setTransitionTicks(input.getInt("TransitionTicks").orElse(0));
        // A blank or absent id keeps the random id made at construction; a malformed id is
        // replaced by a new random one.
        String savedTardisId = input.getStringOr("TardisId", "");
        if (!savedTardisId.isBlank()) {
            try {
                tardisId = UUID.fromString(savedTardisId);
            } catch (IllegalArgumentException ignored) {
                tardisId = UUID.randomUUID();
            }
        }
        interiorSlotX = input.getInt("InteriorSlotX").orElse(0);
        interiorSlotZ = input.getInt("InteriorSlotZ").orElse(0);
        // byId maps the stored id back to a variant. Setting a non-police variant also closes the
        // phone hatch.
        setExteriorVariant(TardisExteriorVariant.byId(input.getInt("ExteriorVariant").orElse(TardisExteriorVariant.POLICE_BOX.id())));
        setChameleonAuto(input.getBooleanOr("ChameleonAuto", false));
        // Progress values jump straight to their end positions, so a loaded box appears settled
        // instead of animating open.
        leftDoorProgress = isLeftDoorOpen() ? 1.0F : 0.0F;
        previousLeftDoorProgress = leftDoorProgress;
        rightDoorProgress = isRightDoorOpen() ? 1.0F : 0.0F;
        previousRightDoorProgress = rightDoorProgress;
        lampLidProgress = isLampLidOpen() ? 1.0F : 0.0F;
        previousLampLidProgress = lampLidProgress;
        phoneHatchProgress = isPhoneHatchOpen() ? 1.0F : 0.0F;
        previousPhoneHatchProgress = phoneHatchProgress;
        visualTransitionTicks = getTransitionTicks();
        previousVisualTransitionTicks = visualTransitionTicks;
        lastVisualTransitionState = getTransitionState();
    }

    public boolean isLeftDoorOpen() { return this.entityData.get(LEFT_DOOR_OPEN); }
    public void setLeftDoorOpen(boolean open) { this.entityData.set(LEFT_DOOR_OPEN, open); }
    public boolean isRightDoorOpen() { return this.entityData.get(RIGHT_DOOR_OPEN); }
    public void setRightDoorOpen(boolean open) { this.entityData.set(RIGHT_DOOR_OPEN, open); }
    public boolean isLampOn() { return this.entityData.get(LAMP_ON); }
    /**
     * Stores true only when asked on, a bulb is fitted and the lid is shut; setLampOn(true) with
     * the lid open stores false.
     */
    public void setLampOn(boolean on) { this.entityData.set(LAMP_ON, on && hasLampBulb() && !isLampLidOpen()); }
    public boolean isLampLidOpen() { return this.entityData.get(LAMP_LID_OPEN); }
    /**
     * Opening the lid also switches a lit lamp off; closing it does not relight the lamp.
     */
    public void setLampLidOpen(boolean open) {
        this.entityData.set(LAMP_LID_OPEN, open);
        if (open && isLampOn()) {
            this.entityData.set(LAMP_ON, false);
        }
    }
    public boolean hasLampBulb() { return this.entityData.get(LAMP_BULB_INSTALLED); }
    /**
     * Removing the bulb also switches the lamp off.
     */
    public void setLampBulbInstalled(boolean installed) {
        this.entityData.set(LAMP_BULB_INSTALLED, installed);
        if (!installed && isLampOn()) {
            this.entityData.set(LAMP_ON, false);
        }
    }
    public boolean canLampOperate() { return hasLampBulb() && !isLampLidOpen(); }
    public boolean isLocked() { return this.entityData.get(LOCKED); }
    public void setLocked(boolean locked) { this.entityData.set(LOCKED, locked); }
    public int getKeyInsertedSide() { return this.entityData.get(KEY_INSERTED_SIDE); }
    public boolean hasInsertedKey() { return getKeyInsertedSide() != 0; }
    public boolean isExteriorKeyInserted() { return getKeyInsertedSide() == 1; }
    public boolean isInteriorKeyInserted() { return getKeyInsertedSide() == 2; }
    /**
     * Clamps into 0..2: -3 becomes 0 and 7 becomes 2.
     */
    public void setKeyInsertedSide(int side) { this.entityData.set(KEY_INSERTED_SIDE, Math.max(0, Math.min(2, side))); }
    public int getTransitionState() { return this.entityData.get(TRANSITION_STATE); }
    private void setTransitionState(int state) { this.entityData.set(TRANSITION_STATE, state); }
    public int getTransitionTicks() { return this.entityData.get(TRANSITION_TICKS); }
    private void setTransitionTicks(int ticks) { this.entityData.set(TRANSITION_TICKS, ticks); }
    public boolean isTransitioning() { int state = getTransitionState(); return state == STATE_DEMATERIALIZING || state == STATE_MATERIALIZING; }
    public boolean isDematerialized() { return getTransitionState() == STATE_DEMATERIALIZED; }
    /**
     * Linear blend between last tick and this one: partialTick 0 gives the previous value, 1 the
     * current one.
     */
    public float getLeftDoorProgress(float partialTick) { return previousLeftDoorProgress + (leftDoorProgress - previousLeftDoorProgress) * partialTick; }
    public float getRightDoorProgress(float partialTick) { return previousRightDoorProgress + (rightDoorProgress - previousRightDoorProgress) * partialTick; }
    public float getLampLidProgress(float partialTick) { return previousLampLidProgress + (lampLidProgress - previousLampLidProgress) * partialTick; }
    public boolean isPhoneHatchOpen() { return this.entityData.get(PHONE_HATCH_OPEN); }
    public void setPhoneHatchOpen(boolean open) { this.entityData.set(PHONE_HATCH_OPEN, open); }
    public float getPhoneHatchProgress(float partialTick) { return previousPhoneHatchProgress + (phoneHatchProgress - previousPhoneHatchProgress) * partialTick; }
    /**
     * Fraction of the current moving phase, for example 70 interpolated visual ticks gives 0.5. It
     * is 0 when the box is materialized or dematerialized, and is clamped to 0..1.
     */
    public float getTransitionProgress(float partialTick) {
        int state = getTransitionState();
        if (state != STATE_DEMATERIALIZING && state != STATE_MATERIALIZING) {
            return 0.0F;
        }
        float ticks = previousVisualTransitionTicks + (visualTransitionTicks - previousVisualTransitionTicks) * partialTick;
        return Math.max(0.0F, Math.min(1.0F, ticks / TRANSITION_DURATION_TICKS));
    }
    public TardisExteriorVariant getExteriorVariant() { return TardisExteriorVariant.byId(this.entityData.get(EXTERIOR_VARIANT)); }
    public void setExteriorVariant(TardisExteriorVariant variant) {
        // A null variant falls back to the police box. Only the police box keeps the phone hatch
        // open.
        TardisExteriorVariant value = variant == null ? TardisExteriorVariant.POLICE_BOX : variant;
        this.entityData.set(EXTERIOR_VARIANT, value.id());
        if (value != TardisExteriorVariant.POLICE_BOX && isPhoneHatchOpen()) {
            setPhoneHatchOpen(false);
        }
    }
    public boolean isChameleonAuto() { return this.entityData.get(CHAMELEON_AUTO); }
    public void setChameleonAuto(boolean automatic) { this.entityData.set(CHAMELEON_AUTO, automatic); }
    public UUID getTardisId() { return tardisId; }
    /**
     * Null ids are ignored.
     */
    public void setTardisId(UUID tardisId) { if (tardisId != null) this.tardisId = tardisId; }

    /**
     * Each 64-bit half of the id is folded by XOR with its upper 32 bits, masked to 14 bits
     * (0..16383) and shifted by -8192, giving -8192..8191 on each axis. Folded low bits of 0x2000
     * give 8192 - 8192 = 0. The slot (0, 0) is never produced because z is moved to 1.
     */
    public void assignFreshInteriorSlot() {
        long a = tardisId.getMostSignificantBits();
        long b = tardisId.getLeastSignificantBits();
        int sx = (int) ((a ^ (a >>> 32)) & 0x3FFF) - 8192;
        int sz = (int) ((b ^ (b >>> 32)) & 0x3FFF) - 8192;
        if (sx == 0 && sz == 0) sz = 1;
        this.interiorSlotX = sx;
        this.interiorSlotZ = sz;
    }
    public int getInteriorSlotX() { return interiorSlotX; }
    public int getInteriorSlotZ() { return interiorSlotZ; }
    public void setInteriorSlot(int x, int z) { this.interiorSlotX = x; this.interiorSlotZ = z; }

    /**
     * Sets the phase and counter directly and aligns the visual counter and last state, so
     * tickTransitionVisual neither snaps nor treats the change as a new phase.
     */
    public void forceTransitionState(int state, int ticks) {
        setTransitionState(state);
        setTransitionTicks(ticks);
        visualTransitionTicks = ticks;
        previousVisualTransitionTicks = ticks;
        lastVisualTransitionState = state;
    }

    /**
     * Moves current toward target by at most speed without overshooting; a value already at target
     * is returned unchanged.
     */
    private static float approach(float current, float target, float speed) {
        if (current < target) return Math.min(target, current + speed);
        if (current > target) return Math.max(target, current - speed);
        return current;
    }
}

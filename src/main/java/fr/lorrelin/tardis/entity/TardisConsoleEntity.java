/*
 * Backs the console block with an entity that owns its controls: a 13-bit lever mask and three
 * press counters live in synced entity data, so the server writes them and every client reads
 * them. On a click, the player's eye ray is turned into the console's model space and tested
 * against two sloped panel faces. Each hit is then mapped to a control id, and the server runs the
 * matching TardisInteriorManager action and updates the mask or counters. Each client tick, those
 * synced values are eased into visual fractions, kept as previous/current pairs, which the public
 * getters blend by partial tick for rendering. The entity removes itself once the console block at
 * its position is gone.
 */
package fr.lorrelin.tardis.entity;

import fr.lorrelin.tardis.block.CoordinatePanelBlock;
import fr.lorrelin.tardis.block.ModBlocks;
import fr.lorrelin.tardis.network.TardisNetworking;
import fr.lorrelin.tardis.world.TardisInteriorManager;

import net.minecraft.network.chat.Component;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class TardisConsoleEntity extends Entity {
    public static final int LEVER_COUNT = 13;
    public static final int LEVER_FRAMES = 7;
    public static final int MOMENTARY_FRAMES = 5;

    /**
     * Panel face angles in radians around the vertical axis, 120° and 60°, measured from +X toward
     * +Z in model space. The two faces are 60° apart.
     */
    private static final double PANEL_SCREEN = Math.PI * 2.0D / 3.0D;
    private static final double PANEL_LEVERS = Math.PI / 3.0D;
    /**
     * Tangential offsets in pixels for the screen-face levers (controls 0 to 4) at radius 10.55
     * and for the small lever-face levers (controls 7 to 12) at radius 16.15.
     */
    private static final double[] SCREEN_LEVER_T = {-4.2D, -2.1D, 0.0D, 2.1D, 4.2D};
    private static final double[] SECOND_SMALL_T = {-0.25D, 0.95D, 2.15D, 3.35D, 4.55D, 5.75D};

    /**
     * Bit i holds lever i; for example, 0b100001 means levers 0 and 5 are on. The three sequence
     * values are counters, so each press changes them even when pressed twice, and clients start
     * an animation when a counter differs from the value they last saw.
     */
    private static final EntityDataAccessor<Integer> LEVER_MASK = SynchedEntityData.defineId(TardisConsoleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> RED_BUTTON_SEQUENCE = SynchedEntityData.defineId(TardisConsoleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> BLUE_BUTTON_SEQUENCE = SynchedEntityData.defineId(TardisConsoleEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SCREEN_SEQUENCE = SynchedEntityData.defineId(TardisConsoleEntity.class, EntityDataSerializers.INT);

    /**
     * Ids for the non-lever controls, set above the lever range 0..12 so they never clash with
     * lever bit indices.
     */
    private static final int CONTROL_SCREEN = 100;
    private static final int CONTROL_RED_BUTTON = 101;
    private static final int CONTROL_BLUE_BUTTON = 102;

    /**
     * Client-only animation state: each value has a previous copy so the renderer can blend
     * between two ticks. Button index 0 is red and 1 is blue. A direction of 1 means rising, -1
     * falling and 0 at rest.
     */
    private final float[] leverVisual = new float[LEVER_COUNT];
    private final float[] previousLeverVisual = new float[LEVER_COUNT];
    private final float[] buttonVisual = new float[2];
    private final float[] previousButtonVisual = new float[2];
    private final int[] buttonDirection = new int[2];
    private float screenVisual;
    private float previousScreenVisual;
    private int screenDirection;
    private float flightBlend;
    private float previousFlightBlend;
    private float rotorPhase;
    private float previousRotorPhase;
    private boolean rotorWasActive;
    private int seenRedButtonSequence;
    private int seenBlueButtonSequence;
    private int seenScreenSequence;
    private boolean visualStateInitialized;

    public TardisConsoleEntity(EntityType<? extends TardisConsoleEntity> type, Level level) {
        super(type, level);
        // Entity's blocksBuilding flag; when false, this entity does not prevent blocks from being
        // placed in its space.
        this.blocksBuilding = false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(LEVER_MASK, 0);
        builder.define(RED_BUTTON_SEQUENCE, 0);
        builder.define(BLUE_BUTTON_SEQUENCE, 0);
        builder.define(SCREEN_SEQUENCE, 0);
    }

    @Override
    public void tick() {
        super.tick();
        // Zeroing motion each tick keeps the console fixed in place.
        setDeltaMovement(Vec3.ZERO);
        // Server side only checks that the console block still exists, then returns, so the
        // animation code below runs only on clients.
        if (!level().isClientSide()) {
            if (!level().getBlockState(blockPosition()).is(ModBlocks.TARDIS_CONSOLE)) {
                discard();
            }
            return;
        }
        tickClientAnimations();
    }

    private void tickClientAnimations() {
        int redSeq = entityData.get(RED_BUTTON_SEQUENCE);
        int blueSeq = entityData.get(BLUE_BUTTON_SEQUENCE);
        int screenSeq = entityData.get(SCREEN_SEQUENCE);

        // On the first client tick, the visuals snap to the current mask and the counters are
        // taken as already seen. Without this, a console loaded with levers on would swing up from
        // 0, and old presses would replay.
        if (!visualStateInitialized) {
            int mask = getLeverMask();
            for (int i = 0; i < LEVER_COUNT; i++) {
                float target = (mask & (1 << i)) != 0 ? 1.0F : 0.0F;
                leverVisual[i] = target;
                previousLeverVisual[i] = target;
            }
            seenRedButtonSequence = redSeq;
            seenBlueButtonSequence = blueSeq;
            seenScreenSequence = screenSeq;
            // Bit 5, the flight lever, drives the flight blend and the rotor.
            float targetFlight = (mask & (1 << 5)) != 0 ? 1.0F : 0.0F;
            flightBlend = targetFlight;
            previousFlightBlend = targetFlight;
            rotorPhase = 0.0F;
            previousRotorPhase = 0.0F;
            rotorWasActive = targetFlight > 0.5F;
            visualStateInitialized = true;
        }

        // Only inequality is tested, so several increments arriving before one tick still start a
        // single press animation.
        if (redSeq != seenRedButtonSequence) {
            seenRedButtonSequence = redSeq;
            buttonDirection[0] = 1;
        }
        if (blueSeq != seenBlueButtonSequence) {
            seenBlueButtonSequence = blueSeq;
            buttonDirection[1] = 1;
        }
        if (screenSeq != seenScreenSequence) {
            seenScreenSequence = screenSeq;
            screenDirection = 1;
        }

        int mask = getLeverMask();
        for (int i = 0; i < LEVER_COUNT; i++) {
            previousLeverVisual[i] = leverVisual[i];
            float target = (mask & (1 << i)) != 0 ? 1.0F : 0.0F;
            // At 0.22 per tick a lever travels 0 → 0.22 → 0.44 → 0.66 → 0.88 → 1.0, reaching its
            // end in 5 ticks.
            leverVisual[i] = approach(leverVisual[i], target, 0.22F);
        }

        for (int i = 0; i < buttonVisual.length; i++) {
            previousButtonVisual[i] = buttonVisual[i];
            // A pulse rises by 0.38 (0.38, 0.76, 1.0: 3 ticks), then falls by 0.28 (0.72, 0.44,
            // 0.16, 0.0: 4 ticks) and rests. A new press during the fall sets the direction back
            // to rising from the current value.
            if (buttonDirection[i] > 0) {
                buttonVisual[i] += 0.38F;
                if (buttonVisual[i] >= 1.0F) {
                    buttonVisual[i] = 1.0F;
                    buttonDirection[i] = -1;
                }
            } else if (buttonDirection[i] < 0) {
                buttonVisual[i] -= 0.28F;
                if (buttonVisual[i] <= 0.0F) {
                    buttonVisual[i] = 0.0F;
                    buttonDirection[i] = 0;
                }
            }
        }

        previousScreenVisual = screenVisual;
        // The screen rises by 0.42 (0.42, 0.84, 1.0) and falls by 0.24, taking 5 ticks (0.76,
        // 0.52, 0.28, 0.04, 0.0) to come back to rest.
        if (screenDirection > 0) {
            screenVisual += 0.42F;
            if (screenVisual >= 1.0F) {
                screenVisual = 1.0F;
                screenDirection = -1;
            }
        } else if (screenDirection < 0) {
            screenVisual -= 0.24F;
            if (screenVisual <= 0.0F) {
                screenVisual = 0.0F;
                screenDirection = 0;
            }
        }

        previousFlightBlend = flightBlend;
        float targetFlight = (mask & (1 << 5)) != 0 ? 1.0F : 0.0F;
        // Spin-up uses 0.10 per tick (10 ticks to full) and spin-down uses 0.14 (8 ticks to zero),
        // so the rotor settles faster than it starts.
        flightBlend = approach(flightBlend, targetFlight, targetFlight > flightBlend ? 0.10F : 0.14F);

        previousRotorPhase = rotorPhase;
        boolean rotorActive = targetFlight > 0.5F;
        // When flight starts, the phase restarts at 0. While active it gains 0.11 rad per tick,
        // about 57 ticks per turn. After flight ends, the phase holds until the blend has faded to
        // near zero, so the rotor does not jump while still visible.
        if (rotorActive && !rotorWasActive) {
            rotorPhase = 0.0F;
            previousRotorPhase = 0.0F;
        } else if (rotorActive) {
            rotorPhase += 0.11F;
            if (rotorPhase >= (float) (Math.PI * 2.0D)) {
                rotorPhase -= (float) (Math.PI * 2.0D);
                // After wrapping past 2π, previous is set equal to current so the blend does not
                // sweep backwards through almost a whole turn within one frame.
                previousRotorPhase = rotorPhase;
            }
        } else if (flightBlend <= 0.001F) {
            rotorPhase = 0.0F;
            previousRotorPhase = 0.0F;
        }
        rotorWasActive = rotorActive;
    }

    /**
     * Moves value toward target by at most amount without overshooting; for example, approach(0.9,
     * 1, 0.22) gives 1.0, not 1.12.
     */
    private static float approach(float value, float target, float amount) {
        if (value < target) return Math.min(target, value + amount);
        if (value > target) return Math.max(target, value - amount);
        return target;
    }

    /**
     * partialTick is clamped to 0..1, so the result always lies between a and b.
     */
    private static float lerp(float a, float b, float partialTick) {
        return a + (b - a) * Math.max(0.0F, Math.min(1.0F, partialTick));
    }

    /**
     * Out-of-range indices read as 0 (at rest) instead of throwing.
     */
    public float getLeverVisual(int index, float partialTick) {
        if (index < 0 || index >= LEVER_COUNT) return 0.0F;
        return lerp(previousLeverVisual[index], leverVisual[index], partialTick);
    }

    public float getButtonVisual(int index, float partialTick) {
        if (index < 0 || index >= buttonVisual.length) return 0.0F;
        return lerp(previousButtonVisual[index], buttonVisual[index], partialTick);
    }

    public float getScreenVisual(float partialTick) {
        return lerp(previousScreenVisual, screenVisual, partialTick);
    }

    public float getFlightBlend(float partialTick) {
        return lerp(previousFlightBlend, flightBlend, partialTick);
    }

    public float getRotorPhase(float partialTick) {
        return lerp(previousRotorPhase, rotorPhase, partialTick);
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean hurtServer(ServerLevel serverLevel, DamageSource damageSource, float amount) {
        if (damageSource.getEntity() instanceof Player player
            && serverLevel.getBlockState(blockPosition()).is(ModBlocks.TARDIS_CONSOLE)) {
            // Players in creative mode break the console without a drop. The entity is discarded
            // only when destroyBlock reports that the block was destroyed.
            boolean drop = !player.isCreative();
            if (serverLevel.destroyBlock(blockPosition(), drop, player)) {
                discard();
                return true;
            }
        }
        return false;
    }

    public int getLeverMask() {
        return entityData.get(LEVER_MASK);
    }

    public boolean isLeverOn(int index) {
        if (index < 0 || index >= LEVER_COUNT) return false;
        return (getLeverMask() & (1 << index)) != 0;
    }

    public void setLeverOn(int index, boolean on) {
        if (index < 0 || index >= LEVER_COUNT) return;
        int mask = getLeverMask();
        // Sets or clears one bit; for example, mask 5 (0b101) with index 1 on gives 7, and with
        // index 0 off gives 4. Data is only written when the value changes.
        int next = on ? (mask | (1 << index)) : (mask & ~(1 << index));
        if (next != mask) {
            entityData.set(LEVER_MASK, next);
        }
    }

    private void toggleLeverVisual(int index) {
        if (index < 0 || index >= LEVER_COUNT) return;
        setLeverOn(index, !isLeverOn(index));
    }

    /**
     * Indices other than 0 and 1 are ignored.
     */
    private void pulseButton(int index) {
        if (index == 0) {
            entityData.set(RED_BUTTON_SEQUENCE, entityData.get(RED_BUTTON_SEQUENCE) + 1);
        } else if (index == 1) {
            entityData.set(BLUE_BUTTON_SEQUENCE, entityData.get(BLUE_BUTTON_SEQUENCE) + 1);
        }
    }

    private void pulseScreen() {
        entityData.set(SCREEN_SEQUENCE, entityData.get(SCREEN_SEQUENCE) + 1);
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 hitLocation) {
        // Only the main hand is handled, so one click acts at most once.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        int control = findControl(player, hitLocation);
        // Once a control is found, SUCCESS is returned on both sides, but actions and synced-data
        // writes happen only on the server.
        if (control < 0) return InteractionResult.PASS;

        if (!level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // Controls 0 to 12 normally flip their lever bit after the action. Controls that
            // report a result (4, 5, 6, 0 and the blue button) flip or pulse only when it is
            // accepted. Controls 1 to 3 and 7 to 12 keep actionAccepted true, so they always flip.
            boolean animateLever = control >= 0 && control < LEVER_COUNT;
            boolean actionAccepted = true;
            switch (control) {
                case 0 -> {
                    Boolean locked = TardisInteriorManager.toggleIsomorphicControl(serverPlayer);
                    // For lever 0 a null result means refused. Otherwise the returned state is
                    // written to bit 0 directly instead of toggled, so the lever matches that
                    // state.
                    actionAccepted = locked != null;
                    if (locked != null) {
                        setLeverOn(0, locked);
                        animateLever = false;
                    }
                }
                case 1 -> TardisInteriorManager.loadDestinationPreset(serverPlayer);
                case 2 -> TardisInteriorManager.cycleDimension(serverPlayer, true);
                case 3 -> TardisInteriorManager.cycleDimension(serverPlayer, false);
                case 4 -> actionAccepted = TardisInteriorManager.loadFastReturnDestination(serverPlayer);
                case 5 -> actionAccepted = TardisInteriorManager.activateFlightConsole(serverPlayer);
                case 6 -> actionAccepted = TardisInteriorManager.toggleConsoleHandbrake(serverPlayer);
                case 7 -> TardisInteriorManager.adjustCoordinate(serverPlayer, CoordinatePanelBlock.AxisId.X, -10);
                case 8 -> TardisInteriorManager.adjustCoordinate(serverPlayer, CoordinatePanelBlock.AxisId.X, 10);
                case 9 -> TardisInteriorManager.adjustCoordinate(serverPlayer, CoordinatePanelBlock.AxisId.Y, -1);
                case 10 -> TardisInteriorManager.adjustCoordinate(serverPlayer, CoordinatePanelBlock.AxisId.Y, 1);
                case 11 -> TardisInteriorManager.adjustCoordinate(serverPlayer, CoordinatePanelBlock.AxisId.Z, -10);
                case 12 -> TardisInteriorManager.adjustCoordinate(serverPlayer, CoordinatePanelBlock.AxisId.Z, 10);
                case CONTROL_SCREEN -> {
                    // The screen pulses on every click. Shift-click uses the value returned by
                    // startManualFlight, and a plain click calls
                    // TardisNetworking.sendNavigationState for the player.
                    pulseScreen();
                    if (serverPlayer.isShiftKeyDown()) {
                        actionAccepted = TardisInteriorManager.startManualFlight(serverPlayer);
                    } else {
                        TardisNetworking.sendNavigationState(serverPlayer);
                    }
                }
                case CONTROL_RED_BUTTON -> {
                    TardisInteriorManager.resetDestination(serverPlayer);
                    pulseButton(0);
                }
                case CONTROL_BLUE_BUTTON -> {
                    actionAccepted = TardisInteriorManager.toggleLampFromInterior(serverPlayer);
                    if (actionAccepted) pulseButton(1);
                }
                default -> actionAccepted = false;
            }

            if (animateLever && actionAccepted) {
                toggleLeverVisual(control);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Same ray test as findControl but without the hit-position fallback, returning -1 when the
     * player is not looking at a control. Of two face hits, the nearer one wins.
     */
    public int getLookedAtControl(Player player) {
        Vec3 eye = toLocalModel(player.getEyePosition());
        Vec3 look = rotateDirectionToLocal(player.getLookAngle()).scale(16.0D);

        ControlHit screenFace = intersectPanel(eye, look, PANEL_SCREEN);
        ControlHit leverFace = intersectPanel(eye, look, PANEL_LEVERS);

        int bestControl = -1;
        double bestDistance = Double.POSITIVE_INFINITY;

        if (screenFace != null) {
            int control = classifyScreenFace(screenFace.radius(), screenFace.tangent());
            if (control >= 0 && screenFace.distance() < bestDistance) {
                bestControl = control;
                bestDistance = screenFace.distance();
            }
        }
        if (leverFace != null) {
            int control = classifyLeverFace(leverFace.radius(), leverFace.tangent());
            if (control >= 0 && leverFace.distance() < bestDistance) {
                bestControl = control;
            }
        }
        return bestControl;
    }

    public Component getControlHint(int control) {
        Component name = switch (control) {
            // Lever names use the index as the key suffix, e.g. control 7 maps to
            // "control.tardis.console.7". Unknown ids get an empty name.
            case 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 -> Component.translatable("control.tardis.console." + control);
            case CONTROL_SCREEN -> Component.translatable("control.tardis.console.screen");
            case CONTROL_RED_BUTTON -> Component.translatable("control.tardis.console.red");
            case CONTROL_BLUE_BUTTON -> Component.translatable("control.tardis.console.blue");
            default -> Component.empty();
        };
        // Levers 0, 5 and 6 add a second key chosen by their current bit. All hints start with the
        // Minecraft colour codes §6 (gold) and §f (white).
        if (control == 0) {
            return Component.literal("§6[TARDIS] §f").append(name).append(Component.translatable(
                    isLeverOn(0) ? "control.tardis.console.isomorphic.restricted" : "control.tardis.console.isomorphic.open"));
        }
        if (control == 5) {
            return Component.literal("§6[TARDIS] §f").append(name).append(Component.translatable(
                    isLeverOn(5) ? "control.tardis.console.flight.active" : "control.tardis.console.flight.idle"));
        }
        if (control == 6) {
            return Component.literal("§6[TARDIS] §f").append(name).append(Component.translatable(
                    isLeverOn(6) ? "control.tardis.console.handbrake.engaged" : "control.tardis.console.handbrake.free"));
        }
        return Component.literal("§6[TARDIS] §f").append(name);
    }

    private int findControl(Player player, Vec3 packetHit) {
        // The look vector is a unit direction scaled by 16, so a ray distance of 1 equals 16
        // pixels, one block, in model space.
        Vec3 eye = toLocalModel(player.getEyePosition());
        Vec3 look = rotateDirectionToLocal(player.getLookAngle()).scale(16.0D);

        ControlHit screenFace = intersectPanel(eye, look, PANEL_SCREEN);
        ControlHit leverFace = intersectPanel(eye, look, PANEL_LEVERS);
        int bestControl = -1;
        double bestDistance = Double.POSITIVE_INFINITY;

        // Each face is classified separately, and the closer valid hit is kept, so a ray crossing
        // both faces picks the one nearer the eye.
        if (screenFace != null) {
            int control = classifyScreenFace(screenFace.radius(), screenFace.tangent());
            if (control >= 0 && screenFace.distance() < bestDistance) {
                bestControl = control;
                bestDistance = screenFace.distance();
            }
        }
        if (leverFace != null) {
            int control = classifyLeverFace(leverFace.radius(), leverFace.tangent());
            if (control >= 0 && leverFace.distance() < bestDistance) {
                bestControl = control;
                bestDistance = leverFace.distance();
            }
        }
        if (bestControl >= 0) return bestControl;

        // No ray hit on a panel: fall back to the hit position reported with the interaction.
        Vec3 fallback = normalizePacketHit(packetHit, player);
        // The hit's angle around the console picks a face. The ±0.62 rad windows around the two
        // faces (60° apart) overlap slightly, and the screen is tested first.
        double angle = Math.atan2(fallback.z, fallback.x);
        if (angleDistance(angle, PANEL_SCREEN) <= 0.62D) {
            int control = classifyScreenFace(radial(fallback.x, fallback.z, PANEL_SCREEN), tangent(fallback.x, fallback.z, PANEL_SCREEN));
            if (control >= 0) return control;
        }
        if (angleDistance(angle, PANEL_LEVERS) <= 0.62D) {
            return classifyLeverFace(radial(fallback.x, fallback.z, PANEL_LEVERS), tangent(fallback.x, fallback.z, PANEL_LEVERS));
        }
        return -1;
    }

    // World position to the console's unrotated model space, in pixels (1/16 block).
    private Vec3 toLocalModel(Vec3 world) {
        double dx = world.x - getX();
        double dy = world.y - getY();
        double dz = world.z - getZ();
        double yaw = Math.toRadians(getYRot());
        double cos = Math.cos(yaw); double sin = Math.sin(yaw);
        double lx = dx * cos + dz * sin;
        double lz = -dx * sin + dz * cos;
        return new Vec3(lx * 16.0D, dy * 16.0D, lz * 16.0D);
    }

    /**
     * Uses the same yaw rotation as toLocalModel without translation or scaling, because
     * directions have no position.
     */
    private Vec3 rotateDirectionToLocal(Vec3 direction) {
        double yaw = Math.toRadians(getYRot());
        double cos = Math.cos(yaw); double sin = Math.sin(yaw);
        return new Vec3(direction.x * cos + direction.z * sin, direction.y, -direction.x * sin + direction.z * cos);
    }

    // The hit may come as an absolute or an entity-relative position; a value far off either way falls back to the eye.
    private Vec3 normalizePacketHit(Vec3 hit, Player player) {
        double dx = hit.x; double dy = hit.y; double dz = hit.z;
        // If x and z are within 4 blocks of the entity, the hit is treated as absolute and made
        // relative. For example, with the entity at x=100, a hit at 100.3 becomes 0.3, while a hit
        // at 0.3 is kept as already relative.
        if (Math.abs(hit.x - getX()) < 4.0D && Math.abs(hit.z - getZ()) < 4.0D) {
            dx -= getX(); dy -= getY(); dz -= getZ();
        } else if (Math.abs(dx) > 4.0D || Math.abs(dz) > 4.0D) {
            Vec3 eye = player.getEyePosition();
            dx = eye.x - getX(); dy = eye.y - getY(); dz = eye.z - getZ();
        }
        double yaw = Math.toRadians(getYRot());
        double cos = Math.cos(yaw); double sin = Math.sin(yaw);
        return new Vec3((dx * cos + dz * sin) * 16.0D, dy * 16.0D, (-dx * sin + dz * cos) * 16.0D);
    }

    // Ray against the sloped panel plane at angle theta; returns panel-local radius/tangent of the hit.
    private static ControlHit intersectPanel(Vec3 eye, Vec3 direction, double theta) {
        double slope = -0.3663003663003663D;
        Vec3 radial = new Vec3(Math.cos(theta), 0.0D, Math.sin(theta));
        Vec3 tangent = new Vec3(-Math.sin(theta), 0.0D, Math.cos(theta));
        Vec3 slopeAxis = new Vec3(radial.x, slope, radial.z).normalize();
        Vec3 normal = tangent.cross(slopeAxis).normalize();
        double radius = 13.5D;
        double y = 18.7D + (radius - 8.6D) * slope;
        Vec3 planePoint = radial.scale(radius).add(0.0D, y, 0.0D);
        double denom = normal.dot(direction);
        // A ray almost parallel to the plane has no usable hit.
        if (Math.abs(denom) < 0.000001D) return null;
        double distance = normal.dot(planePoint.subtract(eye)) / denom;
        // Hits behind the eye or more than 6 blocks away are rejected.
        if (distance < 0.0D || distance > 6.0D) return null;
        Vec3 hit = eye.add(direction.scale(distance));
        double r = hit.x * Math.cos(theta) + hit.z * Math.sin(theta);
        double t = -hit.x * Math.sin(theta) + hit.z * Math.cos(theta);
        // The face spans radii 8.6 to 22.4 pixels. Its half-width r/√3 is r·tan 30°, the edge of a
        // 60° wedge; at r=13.5 that is about 7.79, minus 0.25 plus 0.6 of slack.
        if (r < 8.6D || r > 22.4D) return null;
        double halfWidth = r / Math.sqrt(3.0D) - 0.25D;
        if (Math.abs(t) > halfWidth + 0.6D) return null;
        return new ControlHit(r, t, distance);
    }

    /**
     * Order matters where zones overlap: lever circles (radius 1.05 at r=10.55) reach into the
     * screen band from 11.05, and the button circles reach into the |t| ≤ 4.25 band. So levers,
     * then buttons, win over the screen. The five lever circles are spaced 2.1 apart, so
     * neighbours just touch.
     */
    private static int classifyScreenFace(double r, double t) {
        for (int i = 0; i < SCREEN_LEVER_T.length; i++) {
            if (distance2(r, t, 10.55D, SCREEN_LEVER_T[i]) <= 1.05D * 1.05D) return i;
        }
        if (distance2(r, t, 17.15D, -5.25D) <= 1.35D * 1.35D) return CONTROL_RED_BUTTON;
        if (distance2(r, t, 17.15D, 5.25D) <= 1.35D * 1.35D) return CONTROL_BLUE_BUTTON;
        if (r >= 11.05D && r <= 16.15D && Math.abs(t) <= 4.25D) return CONTROL_SCREEN;
        return -1;
    }

    /**
     * Levers 5 and 6 use a 1.55 radius and are tested first. The small levers have radius 1
     * (squared 1.0) and are spaced 1.2 apart, so neighbouring circles overlap and the lower index
     * wins; i runs 0 to 5, giving controls 7 to 12.
     */
    private static int classifyLeverFace(double r, double t) {
        if (distance2(r, t, 15.35D, -4.80D) <= 1.55D * 1.55D) return 5;
        if (distance2(r, t, 15.35D, -2.20D) <= 1.55D * 1.55D) return 6;
        for (int i = 0; i < SECOND_SMALL_T.length; i++) {
            if (distance2(r, t, 16.15D, SECOND_SMALL_T[i]) <= 1.0D) return 7 + i;
        }
        return -1;
    }

    /**
     * Returns the squared distance, which callers compare with squared radii to avoid a square
     * root.
     */
    private static double distance2(double r, double t, double cr, double ct) {
        double dr = r - cr;
        double dt = t - ct;
        return dr * dr + dt * dt;
    }

    private static double radial(double x, double z, double theta) {
        return x * Math.cos(theta) + z * Math.sin(theta);
    }

    private static double tangent(double x, double z, double theta) {
        return -x * Math.sin(theta) + z * Math.cos(theta);
    }

    /**
     * Wraps the difference into [-π, π] before taking its size; for example, a=-3 and b=2π/3 give
     * d ≈ -5.094, which wraps to 1.189.
     */
    private static double angleDistance(double a, double b) {
        double d = a - b;
        while (d > Math.PI) d -= Math.PI * 2.0D;
        while (d < -Math.PI) d += Math.PI * 2.0D;
        return Math.abs(d);
    }

    /**
     * Radius and tangent in panel pixels, and distance in blocks along the look ray.
     */
    private record ControlHit(double radius, double tangent, double distance) {}

    /**
     * Only the lever mask is saved; press counters restart at 0 after a load, and a missing key
     * loads as mask 0.
     */
    @Override protected void addAdditionalSaveData(ValueOutput output) { output.putInt("LeverMask", getLeverMask()); }
    @Override protected void readAdditionalSaveData(ValueInput input) { entityData.set(LEVER_MASK, input.getInt("LeverMask").orElse(0)); }
}

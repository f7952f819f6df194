/*
 * Registers the client's receivers for three server payloads. Each one hands its work to the
 * client through client.execute: it opens or updates the navigation terminal, switches manual
 * flight on or off, or opens the handbook. ManualFlightClient holds the client's manual-flight
 * state in static fields: whether flight is active and for which exterior entity, the latest local
 * key input, and the smoothed camera position and yaw. The tick handler writes the input through
 * setLocalInput. smoothCameraTarget then uses that input to dead-reckon a visual position, which
 * it eases back toward the entity's interpolated position using wall-clock frame time.
 */
package fr.lorrelin.tardis.client.network;

import fr.lorrelin.tardis.client.screen.NavigationTerminalScreen;
import fr.lorrelin.tardis.client.screen.TardisHandbookScreen;
import fr.lorrelin.tardis.entity.TardisExteriorEntity;
import fr.lorrelin.tardis.flight.ManualFlightMotion;
import fr.lorrelin.tardis.network.TardisNetworking;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Client-only network receivers.
 */
public final class TardisClientNetworking {
    private TardisClientNetworking() {}

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(TardisNetworking.NavigationStatePayload.TYPE, (payload, context) ->
                context.client().execute(() -> NavigationTerminalScreen.openOrUpdate(payload)));
        ClientPlayNetworking.registerGlobalReceiver(TardisNetworking.ManualFlightStatePayload.TYPE, (payload, context) ->
                context.client().execute(() -> ManualFlightClient.setActive(payload.active(), payload.exteriorEntityId())));
        ClientPlayNetworking.registerGlobalReceiver(TardisNetworking.OpenHandbookPayload.TYPE, (payload, context) ->
                context.client().execute(TardisHandbookScreen::open));
    }

    /** Local manual flight state held by the client. */
    public static final class ManualFlightClient {
        private static boolean active;
        private static boolean tabWasDown;
        /**
         * Holds -1 whenever flight is inactive.
         */
        private static int exteriorEntityId = -1;
        private static boolean localForward;
        private static boolean localBack;
        private static boolean localLeft;
        private static boolean localRight;
        private static boolean localUp;
        private static boolean localDown;
        private static boolean localBoost;
        private static float localYaw;
        /**
         * While false, the next smoothCameraTarget call snaps straight to the entity instead of
         * easing toward it.
         */
        private static boolean cameraInitialized;
        private static double visualX;
        private static double visualY;
        private static double visualZ;
        private static float visualYaw;
        private static boolean visualYawInitialized;
        /**
         * Zero means no previous frame, and the first step then assumes a 1/60 s frame.
         */
        private static long lastFrameNanos;

        private ManualFlightClient() {}

        /**
         * changedEntity is computed before the id is overwritten. setActive(true, 5) while already
         * on 5 keeps the smoothing state. setActive(true, 7) or any setActive(false, ...) clears
         * the input and Tab edge state and forces the camera to snap on its next call.
         */
        public static void setActive(boolean value, int entityId) {
            boolean changedEntity = exteriorEntityId != entityId;
            active = value;
            exteriorEntityId = value ? entityId : -1;
            if (!value || changedEntity) {
                tabWasDown = false;
                cameraInitialized = false;
                visualYawInitialized = false;
                lastFrameNanos = 0L;
                clearLocalInput();
            }
        }

        public static boolean active() { return active; }
        public static int exteriorEntityId() { return exteriorEntityId; }

        public static void setLocalInput(boolean forward, boolean back, boolean left, boolean right,
                                         boolean up, boolean down, boolean boost, float yaw) {
            localForward = forward;
            localBack = back;
            localLeft = left;
            localRight = right;
            localUp = up;
            localDown = down;
            localBoost = boost;
            localYaw = yaw;
        }

        private static void clearLocalInput() {
            localForward = localBack = localLeft = localRight = localUp = localDown = localBoost = false;
            localYaw = 0.0F;
        }

        /**
         * The lead is in seconds, the rates are per second, and the squared distances equal 12
         * blocks and 0.1 blocks.
         */
        private static final double MAX_CAMERA_LEAD_SECONDS = 0.050D;
        private static final double MIN_TRACKING_SMOOTHING_RATE = 2.35D;
        private static final double MAX_TRACKING_SMOOTHING_RATE = 15.0D;
        private static final double YAW_SMOOTHING_RATE = 32.0D;
        private static final double TELEPORT_FORCE_SNAP_DISTANCE_SQ = 12.0D * 12.0D;
        private static final double OFFSET_RELEASE_DISTANCE_SQ = 0.01D;

        /**
         * Local visual target of the camera. Uses the local input and the smoothed yaw
         * to lead the camera, and eases it back towards the entity's position.
         */
        public static Vec3 smoothCameraTarget(TardisExteriorEntity tardis, float partialTick, float renderYaw) {
            // The entity position is interpolated between the previous and current tick positions
            // for this frame.
            double rawX = Mth.lerp(partialTick, tardis.xo, tardis.getX());
            double rawY = Mth.lerp(partialTick, tardis.yo, tardis.getY());
            double rawZ = Mth.lerp(partialTick, tardis.zo, tardis.getZ());
            long now = System.nanoTime();

            // The camera snaps on first use, or when the visual position is more than 12 blocks
            // from the entity, for example after a teleport.
            if (!cameraInitialized || distanceSquared(visualX, visualY, visualZ, rawX, rawY, rawZ) > TELEPORT_FORCE_SNAP_DISTANCE_SQ) {
                visualX = rawX;
                visualY = rawY;
                visualZ = rawZ;
                visualYaw = renderYaw;
                visualYawInitialized = true;
                cameraInitialized = true;
                lastFrameNanos = now;
                return new Vec3(visualX, visualY, visualZ);
            }

            // The frame time is clamped to 0–0.05 s, so a 200 ms hitch advances the camera only as
            // if 50 ms had passed.
            double dt = lastFrameNanos == 0L ? (1.0D / 60.0D) : (now - lastFrameNanos) / 1_000_000_000.0D;
            lastFrameNanos = now;
            dt = Math.max(0.0D, Math.min(0.050D, dt));

            if (!visualYawInitialized) {
                visualYaw = renderYaw;
                visualYawInitialized = true;
            } else {
                // This is an exponential ease that does not depend on frame rate; at 60 fps, alpha
                // ≈ 1 − e^(−0.533) ≈ 0.41. Wrapping takes the short way round: a render yaw of 170
                // against a visual yaw of −170 gives a difference of −20, not 340.
                double yawAlpha = 1.0D - Math.exp(-YAW_SMOOTHING_RATE * dt);
                visualYaw += (float) (Mth.wrapDegrees(renderYaw - visualYaw) * yawAlpha);
                visualYaw = Mth.wrapDegrees(visualYaw);
            }

            // The velocity uses the smoothed yaw, so the predicted motion turns as smoothly as the
            // camera does.
            Vec3 velocity = ManualFlightMotion.perSecond(localForward, localBack, localLeft, localRight,
                    localUp, localDown, localBoost, visualYaw);
            visualX += velocity.x * dt;
            visualY += velocity.y * dt;
            visualZ += velocity.z * dt;

            // Small prediction: while a key is held, the camera leads slightly
            // and then eases back towards the entity's position.
            boolean moving = velocity.lengthSqr() > 1.0E-5D;
            // While moving, the target sits 0.05 s of velocity ahead of the entity.
            double lead = moving ? MAX_CAMERA_LEAD_SECONDS : 0.0D;
            double targetX = rawX + velocity.x * lead;
            double targetY = rawY + velocity.y * lead;
            double targetZ = rawZ + velocity.z * lead;
            double errorX = targetX - visualX;
            double errorY = targetY - visualY;
            double errorZ = targetZ - visualZ;
            double errorSq = errorX * errorX + errorY * errorY + errorZ * errorZ;

            // An error above 12 blocks snaps to the target, an error under 0.1 blocks is left
            // alone, and anything in between eases toward the target. At 60 fps the correction
            // alpha is about 0.038 while moving and about 0.22 when idle, so the moving camera
            // keeps its lead longer.
            if (errorSq > TELEPORT_FORCE_SNAP_DISTANCE_SQ) {
                visualX = targetX;
                visualY = targetY;
                visualZ = targetZ;
            } else if (errorSq > OFFSET_RELEASE_DISTANCE_SQ) {
                double correctionRate = moving ? MIN_TRACKING_SMOOTHING_RATE : MAX_TRACKING_SMOOTHING_RATE;
                double alpha = 1.0D - Math.exp(-correctionRate * dt);
                visualX += errorX * alpha;
                visualY += errorY * alpha;
                visualZ += errorZ * alpha;
            }

            return new Vec3(visualX, visualY, visualZ);
        }

        /**
         * Returns null until the first snap, and again after setActive resets the camera.
         */
        public static Vec3 currentVisualTarget() {
            return cameraInitialized ? new Vec3(visualX, visualY, visualZ) : null;
        }

        public static float currentVisualYaw(float fallback) {
            return visualYawInitialized ? visualYaw : fallback;
        }

        private static double distanceSquared(double ax, double ay, double az, double bx, double by, double bz) {
            double dx = ax - bx;
            double dy = ay - by;
            double dz = az - bz;
            return dx * dx + dy * dy + dz * dz;
        }

        /**
         * This detects only rising edges: the inputs false, true, true, false, true return false,
         * true, false, false, true.
         */
        public static boolean consumeTabPress(boolean down) {
            boolean pressed = down && !tabWasDown;
            tabWasDown = down;
            return pressed;
        }
    }
}

/*
 * Keeps living entities out of the walls, closed doors, roof and floor of nearby materialized
 * TARDIS exteriors by trimming each requested movement before it is applied. clipMovement finds
 * exteriors around the move and passes the vector through clipAgainstOne for each. That method
 * rotates position and motion into the exterior's yaw-aligned frame, stops falls on the roof or
 * floor, clips X then Z against thin wall rectangles, and rotates the result back. afterMove runs
 * once a move is done and marks an entity resting on a roof or floor as grounded. Non-living
 * entities and spectating players are never affected.
 */
package fr.lorrelin.tardis.collision;

import fr.lorrelin.tardis.entity.TardisExteriorEntity;
import fr.lorrelin.tardis.entity.TardisExteriorVariant;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TardisCollisionResolver {
    /**
     * Extra reach, in blocks, around the entity when searching for exteriors.
     */
    private static final double QUERY_RADIUS = 3.25D;
    /**
     * Slack used in every overlap and contact test, so an entity resting exactly against a surface
     * does not count as overlapping it.
     */
    private static final double EPS = 0.0015D;
    /**
     * Depth of the side, rear and front walls, and how far short of the front the floor stops.
     */
    private static final double WALL_THICKNESS = 0.17D;
    /**
     * Lets the wall band start 0.10 below the exterior base.
     */
    private static final double WALL_BOTTOM_OFFSET = -0.10D;

    private TardisCollisionResolver() {
    }

    public static Vec3 clipMovement(Entity entity, Vec3 requested) {
        if (!(entity instanceof LivingEntity living)) {
            return requested;
        }
        if (living instanceof Player player && player.isSpectator()) {
            return requested;
        }
        // A squared length under 1e-12 is a move shorter than 1e-6 blocks, which is returned
        // unchanged.
        if (requested.lengthSqr() < 1.0E-12D) {
            return requested;
        }

        // The box is stretched along the move and then widened, so an exterior reached only at the
        // end of a long step is still found.
        AABB search = living.getBoundingBox().expandTowards(requested).inflate(QUERY_RADIUS);
        // Exteriors in any other transition state are ignored.
        List<TardisExteriorEntity> tardises = living.level().getEntitiesOfClass(
                TardisExteriorEntity.class,
                search,
                candidate -> candidate.getTransitionState() == TardisExteriorEntity.STATE_MATERIALIZED
        );
        if (tardises.isEmpty()) {
            return requested;
        }

        Vec3 result = requested;
        // Each exterior clips what the previous one returned, so several exteriors can only
        // shorten the move further.
        for (TardisExteriorEntity tardis : tardises) {
            result = clipAgainstOne(living, tardis, result);
        }
        return result;
    }

    /**
     * Positions are taken relative to the exterior and rotated by its yaw into a frame where the
     * shell is axis-aligned, with the rear at -Z and the front at +Z. The clipped X and Z are
     * rotated back with the inverse rotation; Y is never rotated.
     */
    private static Vec3 clipAgainstOne(LivingEntity living, TardisExteriorEntity tardis, Vec3 requested) {
        double baseY = tardis.getY();
        // The footprint half-size is at least 0.12, plus a small skin; a 0.6-wide player gets
        // 0.306. Door slabs use at most 0.22, so wide entities meet closed doors with a smaller
        // footprint than they meet walls.
        double radius = Math.max(0.12D, living.getBbWidth() * 0.5D) + 0.006D;
        double doorRadius = Math.min(radius, 0.22D);
        double height = Math.max(0.45D, living.getBbHeight());

        TardisExteriorVariant shell = tardis.getExteriorVariant();

        double sideOuter = shell.halfWidth();
        // Side walls are 0.17 deep, measured inward from halfWidth, but their inner face never
        // comes closer than 0.18 to the centre.
        double sideInner = Math.max(0.18D, sideOuter - WALL_THICKNESS);
        double sideZMin = -shell.halfDepth();
        double sideZMax = shell.halfDepth();

        double rearX = shell.halfWidth();
        double rearZMin = -shell.halfDepth();
        double rearZMax = rearZMin + WALL_THICKNESS;

        double frontX = shell.halfWidth();
        double frontZMax = shell.halfDepth();
        double frontZMin = frontZMax - WALL_THICKNESS;
        double doorHalf = shell.doorHalfWidth();

        double roofY = baseY + shell.roofHeight();
        double roofHalfX = shell.roofHalfWidth();
        double roofZMin = -shell.roofHalfDepth();
        double roofZMax = shell.roofHalfDepth();

        // The floor sits 0.04 above the base and stops 0.17 short of the front wall; afterMove
        // repeats these numbers, so change both together.
        double floorY = baseY + 0.04D;
        double floorHalfX = Math.max(0.24D, shell.halfWidth() - 0.02D);
        double floorZMin = -shell.halfDepth() + 0.02D;
        double floorZMax = shell.halfDepth() - WALL_THICKNESS;

        double yaw = Math.toRadians(tardis.getYRot());
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);

        double worldDx = living.getX() - tardis.getX();
        double worldDz = living.getZ() - tardis.getZ();
        double localX = worldDx * cos + worldDz * sin;
        double localZ = -worldDx * sin + worldDz * cos;
        double localMoveX = requested.x * cos + requested.z * sin;
        double localMoveZ = -requested.x * sin + requested.z * cos;
        double moveY = requested.y;

        // En descente, le toit et le plancher arretent la chute.
        if (moveY < 0.0D) {
            // Tests the unclipped horizontal target. A fall is stopped only if the feet start at
            // most 0.035 below the surface and would end below it; moveY is then set so the feet
            // land exactly on it. For example, feet 0.2 above roofY falling 0.5 give moveY = -0.2.
            double targetX = localX + localMoveX;
            double targetZ = localZ + localMoveZ;
            if (circleTouchesRect(targetX, targetZ, radius, -roofHalfX, roofHalfX, roofZMin, roofZMax)
                    && living.getY() >= roofY - 0.035D && living.getY() + moveY < roofY) {
                moveY = roofY - living.getY();
            }
            if (circleTouchesRect(targetX, targetZ, radius, -floorHalfX, floorHalfX, floorZMin, floorZMax)
                    && living.getY() >= floorY - 0.035D && living.getY() + moveY < floorY) {
                // Math.max keeps the higher stop, so a roof landing set above is never replaced by
                // the lower floor.
                moveY = Math.max(moveY, floorY - living.getY());
            }
        }

        // Vertical span swept by the move, grown downward for a fall and upward for a rise. Walls
        // clip only when it overlaps the band from 0.10 below the base up to wallHeight; an entity
        // wholly above or below that band moves freely.
        double futureBottom = living.getY() + Math.min(0.0D, moveY);
        double futureTop = living.getY() + height + Math.max(0.0D, moveY);
        boolean intersectsWallHeight = futureTop > baseY + WALL_BOTTOM_OFFSET && futureBottom < baseY + shell.wallHeight();
        if (intersectsWallHeight) {
            // X is clipped first, at the current Z. The front wall is two pieces that leave a
            // doorway 2 * doorHalf wide.
            localMoveX = clipAxisX(localX, localZ, localMoveX, radius, -sideOuter, -sideInner, sideZMin, sideZMax);
            localMoveX = clipAxisX(localX, localZ, localMoveX, radius, sideInner, sideOuter, sideZMin, sideZMax);
            localMoveX = clipAxisX(localX, localZ, localMoveX, radius, -rearX, rearX, rearZMin, rearZMax);
            localMoveX = clipAxisX(localX, localZ, localMoveX, radius, -frontX, -doorHalf, frontZMin, frontZMax);
            localMoveX = clipAxisX(localX, localZ, localMoveX, radius, doorHalf, frontX, frontZMin, frontZMax);

            // Z is then clipped at the X the entity will reach, so sliding along one wall cannot
            // carry it into another.
            double xAfter = localX + localMoveX;
            localMoveZ = clipAxisZ(xAfter, localZ, localMoveZ, radius, -sideOuter, -sideInner, sideZMin, sideZMax);
            localMoveZ = clipAxisZ(xAfter, localZ, localMoveZ, radius, sideInner, sideOuter, sideZMin, sideZMax);
            localMoveZ = clipAxisZ(xAfter, localZ, localMoveZ, radius, -rearX, rearX, rearZMin, rearZMax);
            localMoveZ = clipAxisZ(xAfter, localZ, localMoveZ, radius, -frontX, -doorHalf, frontZMin, frontZMax);
            localMoveZ = clipAxisZ(xAfter, localZ, localMoveZ, radius, doorHalf, frontX, frontZMin, frontZMax);

            // A locked exterior treats both doors as closed.
            boolean lockBoth = tardis.isLocked();
            // Police box doors block separately: a closed door covers its half of the doorway up
            // to the centre, or only to 0.18 from the centre when the other door is open, which
            // widens the gap. Other variants block the whole doorway only when locked or when both
            // doors are closed.
            if (shell == TardisExteriorVariant.POLICE_BOX) {
                boolean leftOpen = !lockBoth && tardis.isLeftDoorOpen();
                boolean rightOpen = !lockBoth && tardis.isRightDoorOpen();
                if (!leftOpen) {
                    double closedLeftMax = rightOpen ? -0.18D : 0.0D;
                    localMoveZ = clipAxisZ(xAfter, localZ, localMoveZ, doorRadius, -doorHalf, closedLeftMax, frontZMin, frontZMax);
                }
                if (!rightOpen) {
                    double closedRightMin = leftOpen ? 0.18D : 0.0D;
                    localMoveZ = clipAxisZ(xAfter, localZ, localMoveZ, doorRadius, closedRightMin, doorHalf, frontZMin, frontZMax);
                }
            } else if (lockBoth || (!tardis.isLeftDoorOpen() && !tardis.isRightDoorOpen())) {
                localMoveZ = clipAxisZ(xAfter, localZ, localMoveZ, doorRadius, -doorHalf, doorHalf, frontZMin, frontZMax);
            }
        }

        double clippedWorldX = localMoveX * cos - localMoveZ * sin;
        double clippedWorldZ = localMoveX * sin + localMoveZ * cos;
        return new Vec3(clippedWorldX, moveY, clippedWorldZ);
    }

    /**
     * If the feet are within 0.018 of an exterior's roof or floor height and the footprint
     * overlaps that surface, downward velocity is zeroed, the entity is set on ground and its fall
     * distance is reset. The first matching exterior ends the search. Landings clamped by
     * clipAgainstOne end exactly on these heights.
     */
    public static void afterMove(Entity entity) {
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        if (living instanceof Player player && player.isSpectator()) {
            return;
        }

        // Not stretched along a move, since only the current position matters here.
        AABB search = living.getBoundingBox().inflate(QUERY_RADIUS);
        List<TardisExteriorEntity> tardises = living.level().getEntitiesOfClass(
                TardisExteriorEntity.class,
                search,
                candidate -> candidate.getTransitionState() == TardisExteriorEntity.STATE_MATERIALIZED
        );
        if (tardises.isEmpty()) {
            return;
        }

        double radius = Math.max(0.12D, living.getBbWidth() * 0.5D) + 0.006D;
        for (TardisExteriorEntity tardis : tardises) {
            double yaw = Math.toRadians(tardis.getYRot());
            double cos = Math.cos(yaw);
            double sin = Math.sin(yaw);
            double dx = living.getX() - tardis.getX();
            double dz = living.getZ() - tardis.getZ();
            double localX = dx * cos + dz * sin;
            double localZ = -dx * sin + dz * cos;

            TardisExteriorVariant shell = tardis.getExteriorVariant();
            double roofY = tardis.getY() + shell.roofHeight();
            boolean onRoof = Math.abs(living.getY() - roofY) <= 0.018D
                    && circleTouchesRect(localX, localZ, radius, -shell.roofHalfWidth(), shell.roofHalfWidth(), -shell.roofHalfDepth(), shell.roofHalfDepth());

            double floorY = tardis.getY() + 0.04D;
            boolean onFloor = Math.abs(living.getY() - floorY) <= 0.018D
                    && circleTouchesRect(localX, localZ, radius, -Math.max(0.24D, shell.halfWidth() - 0.02D), Math.max(0.24D, shell.halfWidth() - 0.02D), -shell.halfDepth() + 0.02D, shell.halfDepth() - WALL_THICKNESS);

            if (onRoof || onFloor) {
                Vec3 velocity = living.getDeltaMovement();
                if (velocity.y < 0.0D) {
                    living.setDeltaMovement(new Vec3(velocity.x, 0.0D, velocity.z));
                }
                living.setOnGround(true);
                living.resetFallDistance();
                return;
            }
        }
    }

    /**
     * Clips local X motion against one rectangle grown by radius on each side, and skips it when
     * the footprint misses the rectangle in Z. From outside, a crossing move is cut to end at the
     * grown edge; from inside, moves toward the centre are zeroed and moves away are kept. For
     * example, rectangle X 0.5 to 0.67 with radius 0.306 gives limits 0.194 and 0.976, so from x =
     * 0 a step of 0.3 becomes 0.194.
     */
    private static double clipAxisX(double x, double z, double dx, double radius, double minX, double maxX, double minZ, double maxZ) {
        if (Math.abs(dx) < 1.0E-12D) {
            return dx;
        }
        if (z + radius <= minZ + EPS || z - radius >= maxZ - EPS) {
            return dx;
        }
        double leftLimit = minX - radius;
        double rightLimit = maxX + radius;
        double target = x + dx;

        // The EPS slack also catches an entity already resting on the edge: at x = 0.194 any push
        // inward returns 0.
        if (x <= leftLimit + EPS && target > leftLimit) {
            return leftLimit - x;
        }
        if (x >= rightLimit - EPS && target < rightLimit) {
            return rightLimit - x;
        }
        if (x > leftLimit && x < rightLimit) {
            double mid = (leftLimit + rightLimit) * 0.5D;
            if (x <= mid && dx > 0.0D) {
                return 0.0D;
            }
            if (x > mid && dx < 0.0D) {
                return 0.0D;
            }
        }
        return dx;
    }

    /**
     * clipAxisX with the axes swapped: skipped when the X footprint misses the rectangle,
     * otherwise cut or zeroed against the Z range grown by radius.
     */
    private static double clipAxisZ(double x, double z, double dz, double radius, double minX, double maxX, double minZ, double maxZ) {
        if (Math.abs(dz) < 1.0E-12D) {
            return dz;
        }
        if (x + radius <= minX + EPS || x - radius >= maxX - EPS) {
            return dz;
        }
        double nearLimit = minZ - radius;
        double farLimit = maxZ + radius;
        double target = z + dz;

        if (z <= nearLimit + EPS && target > nearLimit) {
            return nearLimit - z;
        }
        if (z >= farLimit - EPS && target < farLimit) {
            return farLimit - z;
        }
        if (z > nearLimit && z < farLimit) {
            double mid = (nearLimit + farLimit) * 0.5D;
            if (z <= mid && dz > 0.0D) {
                return 0.0D;
            }
            if (z > mid && dz < 0.0D) {
                return 0.0D;
            }
        }
        return dz;
    }

    /**
     * Tests the square of half-side radius around (x, z) against the rectangle; EPS requires real
     * overlap, so merely touching returns false.
     */
    private static boolean circleTouchesRect(double x, double z, double radius, double minX, double maxX, double minZ, double maxZ) {
        return x + radius > minX + EPS
                && x - radius < maxX - EPS
                && z + radius > minZ + EPS
                && z - radius < maxZ - EPS;
    }
}

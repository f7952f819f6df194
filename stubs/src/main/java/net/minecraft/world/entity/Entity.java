// Stand-in for Minecraft's Entity (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.entity;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A thing in a level: position, rotation, motion, synched data; moves stop on blocks below. */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    public int tickCount;
    protected boolean blocksBuilding;
    protected final SynchedEntityData entityData;

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private double fallDistance;
    private boolean shiftKeyDown;
    private boolean removed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    protected abstract void readAdditionalSaveData(ValueInput input);

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
        tickCount++;
    }

    public Level level() { return level; }

    /** S: the level this entity is in (set when added to a level or teleported to another). */
    public void setLevel(Level level) { this.level = level; }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public EntityType<?> getType() { return type; }

    public SynchedEntityData getEntityData() { return entityData; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    public void setXRot(float xRot) { this.xRot = xRot; }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    /**
     * Horizontal movement is applied freely. A downward movement stops on the top of the highest
     * colliding block below the box's footprint (the entity lands and is on the ground).
     */
    public void move(MoverType type, Vec3 movement) {
        double nx = x + movement.x;
        double nz = z + movement.z;
        double ny = y + movement.y;
        boolean landed = false;
        if (movement.y < 0.0D) {
            double half = getBbWidth() / 2.0D;
            int minX = Mth.floor(nx - half);
            int maxX = Mth.floor(nx + half - 1.0E-7D);
            int minZ = Mth.floor(nz - half);
            int maxZ = Mth.floor(nz + half - 1.0E-7D);
            int top = Mth.floor(y + 1.0E-7D) - 1;
            int bottom = Mth.floor(ny) - 1;
            for (int by = top; by >= bottom && !landed; by--) {
                if (by + 1 < ny) break;
                for (int bx = minX; bx <= maxX && !landed; bx++) {
                    for (int bz = minZ; bz <= maxZ && !landed; bz++) {
                        if (level.getBlockState(new BlockPos(bx, by, bz)).blocksMotion()) {
                            ny = by + 1;
                            landed = true;
                        }
                    }
                }
            }
            fallDistance = landed ? 0.0D : fallDistance + (y - ny);
        }
        setPos(nx, ny, nz);
        onGround = landed;
        if (landed) deltaMovement = new Vec3(deltaMovement.x, 0.0D, deltaMovement.z);
    }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    public void resetFallDistance() { fallDistance = 0.0D; }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public float getBbWidth() { return type.getWidth(); }

    public float getBbHeight() { return type.getHeight(); }

    public float getEyeHeight() { return getBbHeight() * 0.85F; }

    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }

    public Vec3 getViewVector(float partialTick) {
        float pitch = Mth.lerp(partialTick, xRotO, xRot) * ((float) Math.PI / 180.0F);
        float yaw = -Mth.lerp(partialTick, yRotO, yRot) * ((float) Math.PI / 180.0F);
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        return new Vec3(sinYaw * cosPitch, -Math.sin(pitch), cosYaw * cosPitch);
    }

    public Vec3 getLookAngle() { return getViewVector(1.0F); }

    public boolean isShiftKeyDown() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }

    public boolean isSpectator() { return false; }

    public boolean isRemoved() { return removed; }

    public void discard() {
        removed = true;
        if (level != null) level.removeEntity(this);
    }

    public boolean isPickable() { return false; }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 hitLocation) {
        return InteractionResult.PASS;
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    public Component getName() { return Component.translatable(type.getDescriptionId()); }

    /** Moves this same object, to another level if {@code level} differs (keeping its id). */
    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot, boolean setCamera) {
        // This stub ignores relatives and setCamera, so x, y, z and both rotations are always
        // taken as absolute. In Minecraft, flags in relatives make those values offsets from the
        // current ones. A non-player entity sent to another level is recreated there as a new
        // entity with a new id, and the old one is removed.
        if (level != this.level) {
            if (this.level != null) this.level.removeEntity(this);
            level.addFreshEntity(this);
        }
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        xo = x;
        yo = y;
        zo = z;
        return true;
    }

    public void saveWithoutId(ValueOutput output) {
        // Minecraft saves position as a "Pos" list, rotation as "Rotation" and the UUID as an int
        // array, along with motion and more. This stub writes separate X, Y, Z, Yaw and a UUID
        // string, with no pitch or motion, so its data does not match a real save.
        output.putDouble("X", x);
        output.putDouble("Y", y);
        output.putDouble("Z", z);
        output.putFloat("Yaw", yRot);
        output.putString("UUID", uuid.toString());
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        setPos(input.getDoubleOr("X", x), input.getDoubleOr("Y", y), input.getDoubleOr("Z", z));
        setYRot(input.getFloatOr("Yaw", yRot));
        input.getString("UUID").ifPresent(s -> uuid = UUID.fromString(s));
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        readAdditionalSaveData(input);
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "[id=" + id + ", " + x + ", " + y + ", " + z + "]";
    }
}

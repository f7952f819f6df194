// Stand-in for Minecraft's Level (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A dimension: block states by position (air elsewhere), entities by id, biomes by column. No generation. */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");
    public static final ResourceKey<Level> END = dimensionKey("the_end");
    private static final int MIN_Y = -64;
    private static final int MAX_Y = 319;

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<Long, ResourceKey<Biome>> biomes = new HashMap<>();
    private final List<SoundEvent> playedSounds = new ArrayList<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    private static ResourceKey<Level> dimensionKey(String name) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public boolean isClientSide() { return clientSide; }

    public int getMinY() { return MIN_Y; }

    public int getMaxY() { return MAX_Y; }

    // --- blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Stores the state; on the server the old block's removal hook and the new block's placement hook run. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        if (state.isAir()) blocks.remove(pos);
        else blocks.put(pos, state);
        if (!clientSide) {
            if (old.getBlock() != state.getBlock() && this instanceof ServerLevel serverLevel) {
                old.affectNeighborsAfterRemoval(serverLevel, pos, false);
            }
            state.onPlace(this, pos, old, false);
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        return destroyBlock(pos, drop, null);
    }

    /** Removes the block; with {@code drop} on the server its item falls as an item entity. */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop && !clientSide) {
            Item item = state.getBlock().asItem();
            if (item != Items.AIR) {
                Vec3 center = pos.getCenter();
                addFreshEntity(new ItemEntity(this, center.x, center.y, center.z, new ItemStack(item)));
            }
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** One above the highest counted block of the column, or the bottom of the level. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = MAX_Y; y >= MIN_Y; y--) {
            BlockState state = getBlockState(new BlockPos(x, y, z));
            boolean counted = type == Heightmap.Types.MOTION_BLOCKING ? state.blocksMotion() : !state.isAir();
            if (counted) return y + 1;
        }
        return MIN_Y;
    }

    // --- biomes

    public Holder<Biome> getBiome(BlockPos pos) {
        ResourceKey<Biome> key = biomes.get(column(pos));
        return Biome.holder(key != null ? key : defaultBiome());
    }

    /** S: sets the biome of the whole x/z column of {@code pos}. */
    public void setBiome(BlockPos pos, ResourceKey<Biome> biome) {
        biomes.put(column(pos), biome);
    }

    private static long column(BlockPos pos) {
        return ((long) pos.getX() << 32) | (pos.getZ() & 0xFFFFFFFFL);
    }

    private ResourceKey<Biome> defaultBiome() {
        String name = dimension.equals(OVERWORLD) ? "plains"
                : dimension.equals(NETHER) ? "nether_wastes"
                : dimension.equals(END) ? "the_end" : "the_void";
        return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(name));
    }

    // --- entities

    /** Adds the entity (keeping its id) and makes this its level. */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        return true;
    }

    /** S: takes the entity out of this level. */
    public void removeEntity(Entity entity) {
        entities.remove(entity.getId(), entity);
    }

    public Entity getEntity(int id) { return entities.get(id); }

    /** S: a copy of the entities in this level. */
    public Iterable<Entity> allEntities() { return new ArrayList<>(entities.values()); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)) {
                T cast = type.cast(entity);
                if (filter.test(cast)) found.add(cast);
            }
        }
        return found;
    }

    // --- sounds

    /** Sounds are not played; each one is recorded. */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(sound);
    }

    /** S: the sounds played in this level, in order. */
    public List<SoundEvent> playedSounds() { return playedSounds; }
}

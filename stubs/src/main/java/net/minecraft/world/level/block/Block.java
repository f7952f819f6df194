// Stand-in for Minecraft's Block (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A kind of block. */
public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_ALL = 3;
    private final BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        // Each block has just one state here; the real block builds a state definition from its
        // properties.
        this.defaultState = new BlockState(this);
    }

    /** A shape from pixel coordinates (0..16). */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Shapes.box(minX / 16.0D, minY / 16.0D, minZ / 16.0D, maxX / 16.0D, maxY / 16.0D, maxZ / 16.0D);
    }

    public final BlockState defaultBlockState() { return defaultState; }

    @Override public Item asItem() { return Item.byBlock(this); }

    public boolean hasCollision() { return hasCollision; }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    /**
     * The real Block wraps the name as Block{...}.
     */
    @Override public String toString() { return id == null ? super.toString() : id.identifier().toString(); }
}

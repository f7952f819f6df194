// Stand-in for Minecraft's BlockBehaviour (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The overridable behaviour of a block; its states call these hooks. */
public abstract class BlockBehaviour {
    protected final boolean hasCollision;
    protected final ResourceKey<Block> id;

    protected BlockBehaviour(Properties properties) {
        this.hasCollision = properties.hasCollision;
        this.id = properties.id;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
    }

    public static class Properties {
        private boolean hasCollision = true;
        private ResourceKey<Block> id;

        public static Properties of() { return new Properties(); }

        /**
         * Both values are ignored in this stub, unlike Minecraft, where they set the block's
         * destroy time and explosion resistance.
         */
        public Properties strength(float destroyTime, float explosionResistance) {
            return this;
        }

        public Properties strength(float strength) { return strength(strength, strength); }

        /**
         * This stub changes nothing here, whereas Minecraft marks the block as one that does not
         * occlude its neighbours.
         */
        public Properties noOcclusion() {
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            return this;
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }
    }
}

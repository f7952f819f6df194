/*
 * Block that, when a player uses it on the server, shifts that player's TARDIS destination along
 * the panel's one fixed axis through TardisInteriorManager.adjustCoordinate, which also announces
 * the new destination.
 */
package fr.lorrelin.tardis.block;

import fr.lorrelin.tardis.world.TardisInteriorManager;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Moves the destination on one axis: X and Z by 10 blocks, Y by 1; sneaking steps down. */
public final class CoordinatePanelBlock extends Block {
    public enum AxisId { X, Y, Z }

    private final AxisId axis;

    public CoordinatePanelBlock(ResourceKey<Block> key, AxisId axis) {
        super(BlockBehaviour.Properties.of().strength(3.0F).noOcclusion().setId(key));
        this.axis = axis;
    }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            // Sneaking negates the step: an X panel adds 10 normally and -10 while sneaking, and a
            // Y panel adds 1 or -1.
            int step = axis == AxisId.Y ? 1 : 10;
            TardisInteriorManager.adjustCoordinate(sp, axis, player.isShiftKeyDown() ? -step : step);
        }
        // Both sides report SUCCESS; only the server branch above changes anything.
        return InteractionResult.SUCCESS;
    }
}

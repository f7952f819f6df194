/*
 * Terminal block: using it on the server sends the player's navigation state, which opens the
 * terminal screen, and it keeps a companion hitbox block in the cell above. The hitbox is placed
 * when the panel is placed with air above it, and removed again when the panel goes away.
 */
package fr.lorrelin.tardis.block;

import fr.lorrelin.tardis.network.TardisNetworking;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Navigation terminal; using it opens the terminal screen. Keeps its additional use hitbox in the block above. */
public final class NavigationPanelBlock extends Block {
    public NavigationPanelBlock(ResourceKey<Block> key) { super(BlockBehaviour.Properties.of().strength(3.0F).noOcclusion().setId(key)); }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && player instanceof ServerPlayer sp) TardisNetworking.sendNavigationState(sp);
        return InteractionResult.SUCCESS;
    }

    @Override protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        BlockPos above = pos.above();
        // The hitbox goes only into air, so a panel placed under another block gets none and that
        // block is left as it is.
        if (!level.isClientSide() && level.getBlockState(above).isAir()) {
            level.setBlock(above, ModBlocks.NAVIGATION_PANEL_HITBOX.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
        BlockPos above = pos.above();
        // Removes the block above only while it is still the hitbox, so any other block put there
        // survives the panel's removal.
        if (level.getBlockState(above).is(ModBlocks.NAVIGATION_PANEL_HITBOX)) level.removeBlock(above, false);
    }
}

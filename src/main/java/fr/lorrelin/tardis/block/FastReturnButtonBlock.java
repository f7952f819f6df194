/*
 * Block that, used on the server, makes the player's TARDIS destination the point of its last
 * takeoff, as saved by TardisInteriorManager when a flight starts.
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

/** Loads the fast return destination (the place of the last takeoff). */
public final class FastReturnButtonBlock extends Block {
    public FastReturnButtonBlock(ResourceKey<Block> key) { super(BlockBehaviour.Properties.of().strength(3.0F).noOcclusion().setId(key)); }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The returned boolean is ignored here; when no return point exists the manager itself
        // tells the player in an overlay message.
        if (!level.isClientSide() && player instanceof ServerPlayer sp) TardisInteriorManager.loadFastReturnDestination(sp);
        return InteractionResult.SUCCESS;
    }
}

/*
 * A block with a fixed, taller-than-usual shape. Using it with an empty hand on the server sends
 * the navigation state to that player through TardisNetworking.
 */
package fr.lorrelin.tardis.block;

import fr.lorrelin.tardis.network.TardisNetworking;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Additional use hitbox; using it sends the navigation state to the player. */
public final class NavigationPanelHitboxBlock extends Block {
    /**
     * Block.box works in pixels, where 16 is one block. The shape spans the full width, starts 2
     * pixels in from the low-z side and rises to 22, so it reaches 6 pixels into the block above.
     */
    private static final VoxelShape SHAPE = Block.box(0.0, 0.0, 2.0, 16.0, 22.0, 16.0);

    /**
     * noOcclusion keeps the partial shape from hiding the faces of neighbouring blocks.
     */
    public NavigationPanelHitboxBlock(ResourceKey<Block> key) { super(BlockBehaviour.Properties.of().strength(3.0F).noOcclusion().setId(key)); }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return SHAPE; }

    @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos hitbox, Player player, BlockHitResult hit) {
        // The client side sends nothing. Only a server-side ServerPlayer triggers the packet.
        if (!level.isClientSide() && player instanceof ServerPlayer sp) TardisNetworking.sendNavigationState(sp);
        // SUCCESS is returned on both sides, whether or not anything was sent.
        return InteractionResult.SUCCESS;
    }
}

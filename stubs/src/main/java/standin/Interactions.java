// Stand-in for the host (Minecraft's ServerPlayerGameMode and packet handling, which no registry these machines reach serves): what a player's clicks do.
package standin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Right and left clicks of a player, in the order Minecraft's server handles them. */
public final class Interactions {
    private Interactions() {
    }

    /** Right click with the main hand on the centre of a block face. */
    public static InteractionResult useItemOn(ServerPlayer player, BlockPos pos, Direction face) {
        Vec3 hit = pos.getCenter().add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        return useItemOn(player, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, pos, false));
    }

    /** The block's own use first (main hand, unless sneaking with an item), then the held item's useOn. */
    public static InteractionResult useItemOn(ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
        BlockState state = player.level().getBlockState(hit.getBlockPos());
        ItemStack stack = player.getItemInHand(hand);
        boolean holdsItem = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isShiftKeyDown() && holdsItem) && hand == InteractionHand.MAIN_HAND) {
            InteractionResult result = state.useWithoutItem(player.level(), player, hit);
            if (result.consumesAction()) return result;
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        return stack.getItem().useOn(new UseOnContext(player, hand, hit));
    }

    /** Right click in the air. */
    public static InteractionResult useItem(ServerPlayer player, InteractionHand hand) {
        return player.getItemInHand(hand).getItem().use(player.level(), player, hand);
    }

    /** Right click on an entity at {@code hit}, relative to the entity's position. */
    public static InteractionResult interact(ServerPlayer player, Entity entity, Vec3 hit) {
        return entity.interact(player, InteractionHand.MAIN_HAND, hit);
    }

    /** Left click on an entity. */
    public static boolean attack(ServerPlayer player, Entity entity) {
        return entity.hurtServer(player.level(), new DamageSource(player), 1);
    }
}

/*
 * Remote item. Using it on a block asks `TardisInteriorManager` to summon the TARDIS it is linked
 * to. Its tooltip shows the link data read through `ItemTardisLink`.
 */
package fr.lorrelin.tardis.item;

import fr.lorrelin.tardis.world.TardisInteriorManager;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;

public final class StattenheimRemoteItem extends Item {
    public StattenheimRemoteItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The summon runs only on the server and only for a server player. Every path returns
        // SUCCESS, so the use is consumed on both sides.
        if (!context.getLevel().isClientSide() && context.getPlayer() instanceof ServerPlayer player) {
            UUID bound = ItemTardisLink.getBoundTardis(context.getItemInHand());
            if (bound == null) {
                // An unlinked remote only shows a hint and summons nothing.
                player.sendOverlayMessage(Component.translatable("message.tardis.remote_unbound_use_box"));
                return InteractionResult.SUCCESS;
            }

            // The clicked block position is passed on as the summon target.
            TardisInteriorManager.summonTardisWithRemote(player, context.getClickedPos(), bound);
        }

        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay displayComponent, Consumer<Component> tooltip, TooltipFlag flag) {
        UUID bound = ItemTardisLink.getBoundTardis(stack);
        String ownerName = ItemTardisLink.getOwnerName(stack);

        if (bound == null) {
            tooltip.accept(Component.translatable("tooltip.tardis.unbound").withStyle(ChatFormatting.GRAY));
            tooltip.accept(Component.translatable("tooltip.tardis.remote.bind").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }

        tooltip.accept(Component.translatable("tooltip.tardis.owner_prefix").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(ownerName == null || ownerName.isBlank() ? Component.translatable("tooltip.tardis.unknown").getString() : ownerName).withStyle(ChatFormatting.AQUA)));
        tooltip.accept(Component.translatable("tooltip.tardis.uuid_prefix").withStyle(ChatFormatting.GRAY)
            .append(Component.literal(ItemTardisLink.shortUuid(bound)).withStyle(ChatFormatting.GOLD)));

        UUID binderUuid = ItemTardisLink.getBinderUuid(stack);
        if (binderUuid != null) {
            tooltip.accept(Component.translatable("tooltip.tardis.binder_uuid_prefix").withStyle(ChatFormatting.DARK_GRAY)
                .append(Component.literal(ItemTardisLink.shortUuid(binderUuid)).withStyle(ChatFormatting.BLUE)));
        }
    }
}

/*
 * Defines a key item that does nothing of its own when used in the air or on a block, and reports
 * its binding in the tooltip. The bound TARDIS UUID, owner name and binder UUID are read from the
 * stack through ItemTardisLink. With no bound TARDIS, two hint lines are shown. Otherwise the
 * tooltip shows the owner, a shortened TARDIS UUID and, if one is stored, a shortened binder UUID.
 */
package fr.lorrelin.tardis.item;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class TardisKeyItem extends Item {
    public TardisKeyItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Returning PASS marks the use as unhandled, so using the key in the air has no effect of
        // its own.
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The same holds for using the key on a block: PASS leaves the click unhandled.
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        UUID bound = ItemTardisLink.getBoundTardis(stack);
        String ownerName = ItemTardisLink.getOwnerName(stack);
        // An unbound key gets only the two hint lines and returns early, so no UUID line is ever
        // built from a null value.
        if (bound == null) {
            tooltip.accept(Component.translatable("tooltip.tardis.unbound").withStyle(ChatFormatting.GRAY));
            tooltip.accept(Component.translatable("tooltip.tardis.key.bind").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        // A null or blank owner name is replaced by the resolved text of the unknown-owner
        // translation key. That text is wrapped in a literal so it takes the same aqua style as a
        // real name.
        tooltip.accept(Component.translatable("tooltip.tardis.owner_prefix").withStyle(ChatFormatting.GRAY).append(Component.literal(ownerName == null || ownerName.isBlank() ? Component.translatable("tooltip.tardis.unknown").getString() : ownerName).withStyle(ChatFormatting.AQUA)));
        tooltip.accept(Component.translatable("tooltip.tardis.uuid_prefix").withStyle(ChatFormatting.GRAY).append(Component.literal(ItemTardisLink.shortUuid(bound)).withStyle(ChatFormatting.GOLD)));
        UUID binderUuid = ItemTardisLink.getBinderUuid(stack);
        // The binder line is optional: a key with a bound TARDIS but no stored binder shows only
        // the owner and TARDIS lines.
        if (binderUuid != null) {
            tooltip.accept(Component.translatable("tooltip.tardis.binder_uuid_prefix").withStyle(ChatFormatting.DARK_GRAY).append(Component.literal(ItemTardisLink.shortUuid(binderUuid)).withStyle(ChatFormatting.BLUE)));
        }
    }
}

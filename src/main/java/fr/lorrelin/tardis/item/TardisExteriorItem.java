/*
 * Item that, used on a block on the server, spawns a new exterior entity in the cell beside the
 * clicked face, gives it a fresh interior slot, records the user as owner when the TARDIS has
 * none, binds the user to it, and uses up one item outside creative mode.
 */
package fr.lorrelin.tardis.item;

import fr.lorrelin.tardis.config.TardisServerConfig;
import fr.lorrelin.tardis.entity.ModEntities;
import fr.lorrelin.tardis.entity.TardisExteriorEntity;
import fr.lorrelin.tardis.world.TardisInteriorManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

/** Places a new TARDIS exterior on the clicked face, its door towards the player, owned by the player. */
public final class TardisExteriorItem extends Item {
    public TardisExteriorItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The client side does nothing and just reports success.
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }

        Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }

        // The neighbouring cell on the clicked face: clicking the top of a block at y 64 places
        // the exterior at y 65.
        BlockPos placePos = context.getClickedPos().relative(context.getClickedFace());
        TardisExteriorEntity exterior = new TardisExteriorEntity(ModEntities.TARDIS_EXTERIOR, level);
        exterior.setPos(placePos.getBottomCenter());
        // Turns the player's yaw around and snaps it to 90 degrees: a player at yaw 30 gives
        // 210/90 = 2.33, rounded to 2, so 180, and the door faces back at the player.
        exterior.setYRot(Mth.wrapDegrees(Math.round((player.getYRot() + 180.0F) / 90.0F) * 90.0F));
        // The slot is assigned before the entity joins the level.
        exterior.assignFreshInteriorSlot();
        level.addFreshEntity(exterior);

        TardisServerConfig.setOwnerIfAbsent(exterior.getTardisId(), player.getUUID());
        if (player instanceof ServerPlayer serverPlayer) {
            TardisInteriorManager.rememberPlayerTardis(serverPlayer, exterior);
        }

        if (!player.isCreative()) {
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}

/*
 * Places an interior door entity where the player clicks, but only in the TARDIS interior
 * dimension and only on the server. A wall click hangs the door against the clicked face. A floor
 * or ceiling click stands it in the neighbouring block, facing the player. The new entity is then
 * reported to `TardisInteriorManager`, and one item is used up outside creative mode.
 */
package fr.lorrelin.tardis.item;

import fr.lorrelin.tardis.entity.InteriorTardisDoorEntity;
import fr.lorrelin.tardis.entity.ModEntities;
import fr.lorrelin.tardis.world.TardisInteriorManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public final class InteriorTardisDoorItem extends Item {
    public InteriorTardisDoorItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The client returns SUCCESS without acting, leaving the placement to the server.
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }

        Player player = context.getPlayer();
        if (player == null || !level.dimension().equals(TardisInteriorManager.INTERIOR_LEVEL)) {
            return InteractionResult.PASS;
        }

        BlockPos clicked = context.getClickedPos();
        Direction face = context.getClickedFace();
        InteriorTardisDoorEntity facade = new InteriorTardisDoorEntity(ModEntities.INTERIOR_TARDIS_DOOR, level);

        double x;
        double y = clicked.getY();
        double z;
        float yaw;

        // The 0.505 offset puts the entity just outside the clicked face, e.g. the east face of x
        // = 10 gives x = 11.005. The yaw turns the door away from the wall.
        if (face == Direction.NORTH || face == Direction.SOUTH || face == Direction.EAST || face == Direction.WEST) {
            x = clicked.getX() + 0.5D + face.getStepX() * 0.505D;
            z = clicked.getZ() + 0.5D + face.getStepZ() * 0.505D;
            yaw = switch (face) {
                case SOUTH -> 0.0F;
                case WEST -> 90.0F;
                case NORTH -> 180.0F;
                case EAST -> -90.0F;
                default -> 0.0F;
            };
        } else {
            // Yaw snaps to the nearest quarter turn facing back toward the player, e.g. player yaw
            // 30 gives round(210 / 90) = 2, so 180.
            BlockPos placePos = clicked.relative(face);
            x = placePos.getX() + 0.5D;
            y = placePos.getY();
            z = placePos.getZ() + 0.5D;
            yaw = Math.round((player.getYRot() + 180.0F) / 90.0F) * 90.0F;
        }

        facade.setPos(x, y, z);
        facade.setYRot(yaw);
        facade.setOpen(false);
        level.addFreshEntity(facade);

        if (player instanceof ServerPlayer serverPlayer) {
            // Sent only after `addFreshEntity`, so the manager is told about an entity already in
            // the level.
            TardisInteriorManager.onInteriorDoorPlaced(serverPlayer, facade);
        }

        if (!player.isCreative()) {
            context.getItemInHand().shrink(1);
        }

        player.sendOverlayMessage(Component.translatable("message.tardis.interior_door_placed"));
        return InteractionResult.SUCCESS;
    }
}

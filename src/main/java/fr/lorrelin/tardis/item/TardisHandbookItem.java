/*
 * Item whose use, on the server, asks the networking layer to open the handbook for that player.
 */
package fr.lorrelin.tardis.item;

import fr.lorrelin.tardis.network.TardisNetworking;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** Opens the TARDIS handbook on the client. */
public final class TardisHandbookItem extends Item {
    public TardisHandbookItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Clients and non-server players change nothing here; every side returns SUCCESS.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            TardisNetworking.openHandbook(serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }
}

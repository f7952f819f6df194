package fr.lorrelin.tardis;

import fr.lorrelin.tardis.config.TardisServerConfig;
import fr.lorrelin.tardis.entity.TardisConsoleEntity;
import fr.lorrelin.tardis.entity.TardisExteriorEntity;
import fr.lorrelin.tardis.item.ModItems;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;

import standin.Game;
import standin.Interactions;
import standin.Launcher;

/** Starts the mod through the stand-in launcher with a fresh server, levels, player and config file for each test. */
abstract class TardisTestBase {
    private static final Path GAME_DIR = Path.of("target", "test-game");

    protected Game game;
    protected ServerPlayer player;
    protected ServerLevel overworld;

    @BeforeEach
    void startGame() throws IOException {
        game = Launcher.start(GAME_DIR);
        // The config file is deleted before reload, so every test starts with no owners, trust or
        // bindings left over from the last one.
        Files.deleteIfExists(TardisServerConfig.file());
        TardisServerConfig.reload();
        player = game.player();
        overworld = game.server().overworld();
    }

    protected static void hold(ServerPlayer who, ItemLike item) {
        // A null item empties the main hand.
        who.setItemInHand(InteractionHand.MAIN_HAND, item == null ? ItemStack.EMPTY : new ItemStack(item));
    }

    protected static String tr(String key) {
        return Component.translatable(key).getString();
    }

    protected static String lastMessage(ServerPlayer who) {
        List<Component> sent = who.sentMessages();
        // Gives "" when the player has received no message.
        return sent.isEmpty() ? "" : sent.get(sent.size() - 1).getString();
    }

    /** The player places an exterior on the platform at 3,64,0; it is turned door south (yaw 0) so local and world axes agree. */
    protected TardisExteriorEntity placeExterior() {
        hold(player, ModItems.TARDIS_EXTERIOR);
        Interactions.useItemOn(player, new BlockPos(3, 63, 0), Direction.UP);
        TardisExteriorEntity exterior = only(overworld, TardisExteriorEntity.class);
        // Yaw is forced to 0 after placement so the door faces south and the hits in tests line up
        // with world axes.
        exterior.setYRot(0.0F);
        game.tick(4);
        return exterior;
    }

    /** The player opens the left door and walks into the exterior's interior. */
    protected void walkIn(TardisExteriorEntity exterior) {
        Interactions.interact(player, exterior, new Vec3(-0.3, 1.0, 0.8));
        player.setPos(exterior.getX(), exterior.getY(), exterior.getZ());
        game.tick();
    }

    /** The player, facing west, places a console block 1 east and 4 north of where it stands (1,64,-4 on the platform). */
    protected TardisConsoleEntity placeConsole() {
        hold(player, fr.lorrelin.tardis.block.ModBlocks.TARDIS_CONSOLE);
        player.setYRot(90.0F);
        Interactions.useItemOn(player, player.blockPosition().offset(1, -1, -4), Direction.UP);
        TardisConsoleEntity console = only(player.level(), TardisConsoleEntity.class);
        hold(player, null);
        return console;
    }

    protected static <T extends Entity> T only(ServerLevel level, Class<T> type) {
        // The box spans ±10,000,000 on X and Z and ±1000 on Y, enough to reach interior slots at
        // 1024 blocks apart. Gives null when nothing is found, otherwise the first match.
        List<T> found = level.getEntitiesOfClass(type, new AABB(-1.0E7, -1000, -1.0E7, 1.0E7, 1000, 1.0E7));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Puts the player's eye one block above a console control, looking straight down at it (panel angle, radius, tangent in model pixels). */
    protected void lookAtControl(TardisConsoleEntity console, double theta, double r, double t) {
        // The panel falls 0.3663 model pixels in height for each pixel outward from 18.7 at radius
        // 8.6, for example radius 11.33 gives about 17.7.
        double y = 18.7D + (r - 8.6D) * -0.3663003663003663D;
        double x = r * Math.cos(theta) - t * Math.sin(theta);
        double z = r * Math.sin(theta) + t * Math.cos(theta);
        // Dividing by 16 turns model pixels into blocks. +1 lifts the eye one block above the
        // control, and -1.62 takes off the standing eye height because setPos places the feet.
        player.setPos(console.getX() + x / 16.0D, console.getY() + y / 16.0D + 1.0D - 1.62D, console.getZ() + z / 16.0D);
        player.setYRot(0.0F);
        player.setXRot(90.0F);
    }

    /** An entity-relative hit at local x/z (door side = +Z) of an entity turned by its yaw. */
    protected static Vec3 localHit(Entity entity, double localX, double y, double localZ) {
        double yaw = Math.toRadians(entity.getYRot());
        // Turns local x/z by the yaw, for example at yaw 90 a local (0.3, 0) becomes world (0,
        // 0.3).
        return new Vec3(localX * Math.cos(yaw) - localZ * Math.sin(yaw), y, localX * Math.sin(yaw) + localZ * Math.cos(yaw));
    }
}

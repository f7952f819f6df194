// Stand-in for the host (the integrated server and its client, which no registry these machines reach serves): one running game.
package standin;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

/** A server with a stone platform around 0,63,0 in the overworld, the operator "Player" standing on it at 0,64,0, and its client. */
public final class Game {
    private static final int PLATFORM_RADIUS = 8;

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Minecraft client;

    Game(MinecraftServer server) {
        this.server = server;
        ServerLevel overworld = server.overworld();
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-PLATFORM_RADIUS, 63, -PLATFORM_RADIUS), new BlockPos(PLATFORM_RADIUS, 63, PLATFORM_RADIUS))) {
            overworld.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        }
        this.player = joinPlayer("Player", true);
        this.client = new Minecraft(player);
    }

    public MinecraftServer server() { return server; }
    public Minecraft client() { return client; }
    public ServerPlayer player() { return player; }

    /** One server tick, then one client tick. */
    public void tick() {
        server.tickServer();
        client.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** The player types a line ("/..." is a command, anything else is said to everyone), the game ticks once; returns what the player was sent. */
    public List<String> chat(String line) {
        int before = player.sentMessages().size();
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(new CommandSourceStack(player), line);
        } else {
            Component message = Component.literal("<" + player.getName().getString() + "> " + line);
            server.getPlayerList().getPlayers().forEach(p -> p.sendSystemMessage(message));
        }
        tick();
        List<Component> sent = player.sentMessages();
        return sent.subList(before, sent.size()).stream().map(Component::getString).toList();
    }

    /** Another player joins on the platform at 0,64,0 (operator level 4 if {@code op}, else 0). */
    public ServerPlayer joinPlayer(String name, boolean op) {
        ServerLevel overworld = server.overworld();
        ServerPlayer joined = new ServerPlayer(server, overworld, name);
        joined.setPermissionLevel(op ? 4 : 0);
        joined.setPos(0.5, 64, 0.5);
        joined.setOnGround(true);
        server.getPlayerList().add(joined);
        return joined;
    }
}

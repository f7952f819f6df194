// Stand-in for Minecraft's MinecraftServer (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

/** The integrated server: its levels, players, commands and queued tasks; ticked by the launcher. */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** S: adds a level for the dimension. */
    public ServerLevel createLevel(ResourceKey<Level> dimension) {
        ServerLevel level = new ServerLevel(this, dimension);
        levels.put(dimension, level);
        return level;
    }

    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    /** Queues a task for the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** S: one server tick. */
    public void tickServer() {
        List<Runnable> due = new ArrayList<>();
        for (Runnable task; (task = tasks.poll()) != null; ) due.add(task);
        due.forEach(Runnable::run);
        for (ServerLevel level : getAllLevels()) level.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}

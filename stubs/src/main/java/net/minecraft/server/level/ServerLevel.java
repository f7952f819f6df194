// Stand-in for Minecraft's ServerLevel (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** A level of the server; ticks its entities. */
public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    public Iterable<Entity> getAllEntities() { return allEntities(); }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : allEntities()) {
            if (entity.getUUID().equals(uuid)) return entity;
        }
        return null;
    }

    /** S: one game tick: every entity present at its start that is still here and not removed ticks once. */
    public void tick() {
        // Only time and entities advance; the game also ticks weather, blocks and chunks.
        gameTime++;
        for (Entity entity : allEntities()) {
            if (!entity.isRemoved() && entity.level() == this) entity.tick();
        }
    }
}

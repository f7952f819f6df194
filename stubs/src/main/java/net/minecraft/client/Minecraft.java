// Stand-in for Minecraft's Minecraft client (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The game client, joined to the integrated server as one server player. S: it sees the server
 * player's level through a ClientLevel of client-side entity copies, refreshed on every tick.
 */
public class Minecraft {
    /** Default entity interaction range, in blocks. */
    private static final double ENTITY_REACH = 3.0D;

    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    private final ServerPlayer serverPlayer;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private ServerLevel mirrored;
    private Map<EntityType<?>, EntityRenderer<?, ?>> renderers;

    /** S: the client of this server player; becomes the instance. */
    public Minecraft(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** S: the server-side player this client plays as. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** Queues a task for the next client tick (as packet handlers do from the network thread). */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** S: one client tick: mirror the server, run queued tasks, pick, tick entities, END_CLIENT_TICK, tick the screen. */
    public void tick() {
        mirrorServer();
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        pick();
        for (Entity entity : level.allEntities()) {
            if (!entity.isRemoved()) entity.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        if (gui.screen() != null) gui.screen().tick();
    }

    /**
     * S: one render frame: each client entity whose type has a renderer is extracted and submitted.
     * Returns, per entity id, what was submitted; vertex positions are in world coordinates
     * (the real game draws relative to the camera).
     */
    public Map<Integer, List<SubmitNodeCollector.Submission>> renderFrame(float partialTick) {
        if (renderers == null) renderers = EntityRenderers.createEntityRenderers(new EntityRendererProvider.Context());
        Map<Integer, List<SubmitNodeCollector.Submission>> frame = new LinkedHashMap<>();
        if (level == null) return frame;
        CameraRenderState cameraState = new CameraRenderState();
        for (Entity entity : level.allEntities()) {
            EntityRenderer<?, ?> renderer = renderers.get(entity.getType());
            if (renderer == null || entity.isRemoved()) continue;
            SubmitNodeCollector collector = new SubmitNodeCollector();
            render(renderer, entity, partialTick, collector, cameraState);
            frame.put(entity.getId(), collector.submissions());
        }
        return frame;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity, S extends EntityRenderState> void render(EntityRenderer<T, S> renderer, Entity entity,
            float partialTick, SubmitNodeCollector collector, CameraRenderState cameraState) {
        S state = renderer.createRenderState();
        renderer.extractRenderState((T) entity, state, partialTick);
        PoseStack poseStack = new PoseStack();
        poseStack.translate((float) state.x, (float) state.y, (float) state.z);
        renderer.submit(state, poseStack, collector, cameraState);
    }

    /** Brings the client level and player in line with the server player's level (as the server's packets would). */
    private void mirrorServer() {
        ServerLevel source = serverPlayer.level();
        if (source != mirrored) {
            mirrored = source;
            level = new ClientLevel(source);
            player = new LocalPlayer(level, serverPlayer.getName().getString());
            player.setId(serverPlayer.getId());
        }
        copyMotion(serverPlayer, player);
        player.setItemInHand(InteractionHand.MAIN_HAND, serverPlayer.getMainHandItem());
        player.setItemInHand(InteractionHand.OFF_HAND, serverPlayer.getOffhandItem());
        player.setShiftKeyDown(serverPlayer.isShiftKeyDown());

        Set<Integer> present = new HashSet<>();
        for (Entity entity : source.getAllEntities()) {
            if (entity instanceof Player || entity.isRemoved()) continue;
            present.add(entity.getId());
            Entity copy = level.getEntity(entity.getId());
            if (copy == null || copy.getType() != entity.getType()) {
                if (copy != null) copy.discard();
                copy = entity.getType().create(level);
                copy.setId(entity.getId());
                copy.setUUID(entity.getUUID());
                level.addFreshEntity(copy);
            }
            copy.getEntityData().copyFrom(entity.getEntityData());
            copyMotion(entity, copy);
        }
        for (Entity copy : level.allEntities()) {
            if (!present.contains(copy.getId())) copy.discard();
        }
    }

    private static void copyMotion(Entity from, Entity to) {
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.xo = from.xo;
        to.yo = from.yo;
        to.zo = from.zo;
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.yRotO = from.yRotO;
        to.xRotO = from.xRotO;
        to.setDeltaMovement(from.getDeltaMovement());
        to.setOnGround(from.onGround());
    }

    /** What the player looks at: the nearest pickable client entity within reach (blocks do not block the ray here). */
    private void pick() {
        hitResult = null;
        Vec3 eye = player.getEyePosition();
        Vec3 reach = player.getViewVector(1.0F).scale(ENTITY_REACH);
        double best = Double.MAX_VALUE;
        for (Entity entity : level.allEntities()) {
            if (!entity.isPickable() || entity.isRemoved()) continue;
            double t = clip(entity.getBoundingBox(), eye, reach);
            if (t >= 0.0D && t < best) {
                best = t;
                hitResult = new EntityHitResult(entity, eye.add(reach.scale(t)));
            }
        }
    }

    /** Fraction (0..1) along the segment from+delta where it enters the box, 0 if it starts inside, -1 if it misses. */
    private static double clip(AABB box, Vec3 from, Vec3 delta) {
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        double[] o = {from.x, from.y, from.z};
        double[] d = {delta.x, delta.y, delta.z};
        double enter = 0.0D;
        double exit = 1.0D;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-9D) {
                if (o[i] < min[i] || o[i] > max[i]) return -1.0D;
                continue;
            }
            double t1 = (min[i] - o[i]) / d[i];
            double t2 = (max[i] - o[i]) / d[i];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) return -1.0D;
        }
        return enter;
    }
}

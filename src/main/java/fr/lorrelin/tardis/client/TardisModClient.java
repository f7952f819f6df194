/*
 * Registers the client renderers for the three TARDIS entities, installs the client network
 * receivers, and adds one handler that runs at the end of every client tick. While manual flight
 * is active, that handler reads the movement keys and stores them locally for camera prediction.
 * It also sends them to the server with a one-shot exit flag from Tab, clears the player's
 * velocity, and stops there. Otherwise, when a TARDIS handbook is in either hand and the crosshair
 * is on a console entity, it shows the hint for the control being looked at in the overlay
 * message.
 */
package fr.lorrelin.tardis.client;

import fr.lorrelin.tardis.client.network.TardisClientNetworking;
import fr.lorrelin.tardis.client.render.InteriorTardisDoorRenderer;
import fr.lorrelin.tardis.client.render.TardisConsoleRenderer;
import fr.lorrelin.tardis.client.render.TardisExteriorRenderer;
import fr.lorrelin.tardis.entity.ModEntities;
import fr.lorrelin.tardis.entity.TardisConsoleEntity;
import fr.lorrelin.tardis.item.ModItems;
import fr.lorrelin.tardis.network.TardisNetworking;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Client initialization: entity renderers and network receivers.
 */
public final class TardisModClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        EntityRenderers.register(ModEntities.TARDIS_EXTERIOR, TardisExteriorRenderer::new);
        EntityRenderers.register(ModEntities.INTERIOR_TARDIS_DOOR, InteriorTardisDoorRenderer::new);
        EntityRenderers.register(ModEntities.TARDIS_CONSOLE_VISUAL, TardisConsoleRenderer::new);
        TardisClientNetworking.register();
        // The player is null while no world is loaded, so nothing below may run then.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.player == null) return;

            if (TardisClientNetworking.ManualFlightClient.active()) {
                boolean forward = client.options.keyUp.isDown();
                boolean back = client.options.keyDown.isDown();
                boolean left = client.options.keyLeft.isDown();
                boolean right = client.options.keyRight.isDown();
                boolean up = client.options.keyJump.isDown();
                boolean down = client.options.keyShift.isDown();
                boolean boost = client.options.keySprint.isDown();
                float yaw = client.player.getYRot();
                float pitch = client.player.getXRot();
                // Stores the same keys and yaw that go to the server, so smoothCameraTarget can
                // predict movement before the server's position arrives.
                TardisClientNetworking.ManualFlightClient.setLocalInput(forward, back, left, right, up, down, boost, yaw);
                boolean tabDown = client.options.keyPlayerList.isDown();
                // Fires only on the tick Tab goes from up to down, so holding Tab requests exit
                // once rather than every tick.
                boolean exit = TardisClientNetworking.ManualFlightClient.consumeTabPress(tabDown);
                // Sent on every active tick, including idle ones with every key false.
                ClientPlayNetworking.send(new TardisNetworking.ManualFlightInputPayload(forward, back, left, right, up, down, boost, exit, yaw, pitch));
                // Clearing the velocity every tick stops the player from keeping momentum while
                // the movement keys are steering the flight.
                client.player.setDeltaMovement(Vec3.ZERO);
                // Returning here means the handbook hint is never shown during manual flight.
                return;
            }

            boolean handbookHeld = client.player.getMainHandItem().getItem() == ModItems.TARDIS_HANDBOOK
                    || client.player.getOffhandItem().getItem() == ModItems.TARDIS_HANDBOOK;
            if (!handbookHeld) return;
            if (client.hitResult instanceof EntityHitResult entityHit) {
                Entity entity = entityHit.getEntity();
                if (entity instanceof TardisConsoleEntity console) {
                    // A negative index means no control is under the crosshair. The message is set
                    // again on every tick the player keeps looking at the control.
                    int control = console.getLookedAtControl(client.player);
                    if (control >= 0) {
                        client.gui.hud.setOverlayMessage(console.getControlHint(control), false);
                    }
                }
            }
        });
    }
}

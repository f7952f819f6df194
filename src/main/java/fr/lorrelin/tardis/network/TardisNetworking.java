/*
 * Declares the custom payloads that carry TARDIS navigation and manual-flight data between client
 * and server, and installs the server side of them. register() puts each payload type and its
 * codec into the clientbound or serverbound play registry, then adds server receivers. Each
 * receiver hands its work to the server's executor, calls TardisInteriorManager for the sending
 * player and, except for flight input, replies with a fresh navigation state. Every record's codec
 * writes its fields in a fixed order that decode reads back in the same order, so both ends must
 * agree on field order and types.
 */
package fr.lorrelin.tardis.network;

import fr.lorrelin.tardis.TardisMod;
import fr.lorrelin.tardis.world.TardisInteriorManager;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class TardisNetworking {
    /**
     * These action codes travel as plain ints in NavigationActionPayload and are matched by the
     * switch in the action receiver. Client and server must use the same numbers.
     */
    public static final int ACTION_RESET = 0;
    public static final int ACTION_SAVE = 1;
    public static final int ACTION_LOAD = 2;
    public static final int ACTION_REFRESH = 3;
    public static final int ACTION_DELETE_SAVED = 4;
    public static final int ACTION_TOGGLE_LAMP = 5;

    private TardisNetworking() {
    }

    /**
     * Needs to run before any of these payloads is sent or received. Types sent to players are
     * registered clientbound; types sent to the server are registered serverbound.
     */
    public static void register() {
        PayloadTypeRegistry.clientboundPlay().register(NavigationStatePayload.TYPE, NavigationStatePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(ManualFlightStatePayload.TYPE, ManualFlightStatePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(OpenHandbookPayload.TYPE, OpenHandbookPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SetDestinationPayload.TYPE, SetDestinationPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(NavigationActionPayload.TYPE, NavigationActionPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ChameleonPayload.TYPE, ChameleonPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SetExteriorFacingPayload.TYPE, SetExteriorFacingPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(ManualFlightInputPayload.TYPE, ManualFlightInputPayload.CODEC);

        // The work is handed to the server via execute. The state is sent only after
        // setDestination, so the reply already carries the new destination.
        ServerPlayNetworking.registerGlobalReceiver(SetDestinationPayload.TYPE, (payload, context) -> context.server().execute(() -> {
            ServerPlayer player = context.player();
            TardisInteriorManager.setDestination(player, payload.x(), payload.y(), payload.z(), payload.dimensionIndex(), payload.heightMode());
            sendNavigationState(player);
        }));

        ServerPlayNetworking.registerGlobalReceiver(NavigationActionPayload.TYPE, (payload, context) -> context.server().execute(() -> {
            ServerPlayer player = context.player();
            // REFRESH changes nothing but still falls through to sendNavigationState, so it works
            // as a plain re-sync request. Any unknown code returns from the task without sending a
            // reply.
            switch (payload.action()) {
                case ACTION_RESET -> TardisInteriorManager.resetDestination(player);
                case ACTION_SAVE -> TardisInteriorManager.saveDestinationPreset(player);
                case ACTION_LOAD -> TardisInteriorManager.loadDestinationPreset(player);
                case ACTION_DELETE_SAVED -> TardisInteriorManager.deleteDestinationPreset(player);
                case ACTION_TOGGLE_LAMP -> TardisInteriorManager.toggleLampFromInterior(player);
                case ACTION_REFRESH -> {
                }
                default -> {
                    return;
                }
            }
            sendNavigationState(player);
        }));

        // Both the automatic flag and the chosen variant id are passed on. The reply lets the
        // client show whichever exterior the manager settled on.
        ServerPlayNetworking.registerGlobalReceiver(ChameleonPayload.TYPE, (payload, context) -> context.server().execute(() -> {
            ServerPlayer player = context.player();
            TardisInteriorManager.setChameleonExterior(player, payload.variantId(), payload.automatic());
            sendNavigationState(player);
        }));

        // The facing index is passed through as received, and the reply reports back the facing
        // the manager stored.
        ServerPlayNetworking.registerGlobalReceiver(SetExteriorFacingPayload.TYPE, (payload, context) -> context.server().execute(() -> {
            ServerPlayer player = context.player();
            TardisInteriorManager.setExteriorFacing(player, payload.facingIndex());
            sendNavigationState(player);
        }));

        // Flight input is forwarded field by field and, unlike the other receivers, gets no
        // navigation-state reply. Frequent input packets therefore do not each trigger a full
        // state send.
        ServerPlayNetworking.registerGlobalReceiver(ManualFlightInputPayload.TYPE, (payload, context) -> context.server().execute(() -> TardisInteriorManager.updateManualFlightInput(context.player(), payload.forward(), payload.back(), payload.left(), payload.right(), payload.up(), payload.down(), payload.boost(), payload.exit(), payload.yaw(), payload.pitch())));

        TardisMod.LOGGER.info("Registering TARDIS navigation networking");
    }

    /**
     * Builds the reply from the manager's snapshot for this player. When there is no snapshot, the
     * player gets a red overlay message instead and no payload is sent, so the client keeps
     * whatever state it last received.
     */
    public static void sendNavigationState(ServerPlayer player) {
        var snapshot = TardisInteriorManager.getNavigationSnapshot(player);
        if (snapshot == null) {
            player.sendOverlayMessage(Component.literal("§c[TARDIS] Aucun TARDIS extérieur lié au terminal."));
            return;
        }
        // The snapshot fields are copied one for one in the record's constructor order, the same
        // order the codec writes them.
        ServerPlayNetworking.send(player, new NavigationStatePayload(
                snapshot.x(),
                snapshot.y(),
                snapshot.z(),
                snapshot.dimensionIndex(),
                snapshot.hasSavedPreset(),
                snapshot.inFlight(),
                snapshot.locked(),
                snapshot.lampOn(),
                snapshot.exteriorVariant(),
                snapshot.chameleonAuto(),
                snapshot.facingIndex(),
                snapshot.heightMode()
        ));
    }

    /**
     * The payload has no fields, so the packet's type alone tells the client to open the handbook.
     */
    public static void openHandbook(ServerPlayer player) {
        ServerPlayNetworking.send(player, new OpenHandbookPayload());
    }

    /**
     * Sends the flight flag together with the exterior's entity id in one packet, so the client
     * receives both values at the same time.
     */
    public static void sendManualFlightState(ServerPlayer player, boolean active, int exteriorEntityId) {
        ServerPlayNetworking.send(player, new ManualFlightStatePayload(active, exteriorEntityId));
    }

    /**
     * Holds the full navigation state sent to the client: seven ints and five booleans. With
     * writeInt taking 4 bytes and writeBoolean 1 byte, the body is 7 × 4 + 5 = 33 bytes.
     */
    public record NavigationStatePayload(int x, int y, int z, int dimensionIndex, boolean hasSavedPreset, boolean inFlight, boolean locked, boolean lampOn, int exteriorVariant, boolean chameleonAuto, int facingIndex, int heightMode) implements CustomPacketPayload {
        /**
         * The id built by TardisMod.id is what ties this record to the codec registered in
         * register(), and both sides must use the same id.
         */
        public static final Type<NavigationStatePayload> TYPE = new Type<>(TardisMod.id("navigation_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, NavigationStatePayload> CODEC = new StreamCodec<>() {
            @Override
            public NavigationStatePayload decode(RegistryFriendlyByteBuf input) {
                // Java evaluates constructor arguments left to right, so these reads happen in
                // exactly the order encode writes the fields. Reordering the record's components
                // without changing both methods would mix up the values.
                return new NavigationStatePayload(input.readInt(), input.readInt(), input.readInt(), input.readInt(), input.readBoolean(), input.readBoolean(), input.readBoolean(), input.readBoolean(), input.readInt(), input.readBoolean(), input.readInt(), input.readInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf output, NavigationStatePayload value) {
                output.writeInt(value.x());
                output.writeInt(value.y());
                output.writeInt(value.z());
                output.writeInt(value.dimensionIndex());
                output.writeBoolean(value.hasSavedPreset());
                output.writeBoolean(value.inFlight());
                output.writeBoolean(value.locked());
                output.writeBoolean(value.lampOn());
                output.writeInt(value.exteriorVariant());
                output.writeBoolean(value.chameleonAuto());
                output.writeInt(value.facingIndex());
                output.writeInt(value.heightMode());
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Sent from client to server with a requested destination: five ints, 20 bytes. The values go
     * straight to TardisInteriorManager.setDestination.
     */
    public record SetDestinationPayload(int x, int y, int z, int dimensionIndex, int heightMode) implements CustomPacketPayload {
        public static final Type<SetDestinationPayload> TYPE = new Type<>(TardisMod.id("set_destination"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SetDestinationPayload> CODEC = new StreamCodec<>() {
            @Override
            public SetDestinationPayload decode(RegistryFriendlyByteBuf input) {
                return new SetDestinationPayload(input.readInt(), input.readInt(), input.readInt(), input.readInt(), input.readInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf output, SetDestinationPayload value) {
                output.writeInt(value.x());
                output.writeInt(value.y());
                output.writeInt(value.z());
                output.writeInt(value.dimensionIndex());
                output.writeInt(value.heightMode());
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries one of the ACTION_ codes as a single 4-byte int.
     */
    public record NavigationActionPayload(int action) implements CustomPacketPayload {
        public static final Type<NavigationActionPayload> TYPE = new Type<>(TardisMod.id("navigation_action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, NavigationActionPayload> CODEC = new StreamCodec<>() {
            @Override
            public NavigationActionPayload decode(RegistryFriendlyByteBuf input) {
                return new NavigationActionPayload(input.readInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf output, NavigationActionPayload value) {
                output.writeInt(value.action());
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries a variant id and an automatic flag, written int first, then boolean: 5 bytes.
     */
    public record ChameleonPayload(int variantId, boolean automatic) implements CustomPacketPayload {
        public static final Type<ChameleonPayload> TYPE = new Type<>(TardisMod.id("chameleon_select"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ChameleonPayload> CODEC = new StreamCodec<>() {
            @Override
            public ChameleonPayload decode(RegistryFriendlyByteBuf input) {
                return new ChameleonPayload(input.readInt(), input.readBoolean());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf output, ChameleonPayload value) {
                output.writeInt(value.variantId());
                output.writeBoolean(value.automatic());
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries the requested exterior facing as a single int index.
     */
    public record SetExteriorFacingPayload(int facingIndex) implements CustomPacketPayload {
        public static final Type<SetExteriorFacingPayload> TYPE = new Type<>(TardisMod.id("set_exterior_facing"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SetExteriorFacingPayload> CODEC = new StreamCodec<>() {
            @Override
            public SetExteriorFacingPayload decode(RegistryFriendlyByteBuf input) {
                return new SetExteriorFacingPayload(input.readInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf output, SetExteriorFacingPayload value) {
                output.writeInt(value.facingIndex());
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * An empty marker payload: encode writes nothing, and decode returns a new instance without
     * reading any bytes.
     */
    public record OpenHandbookPayload() implements CustomPacketPayload {
        public static final Type<OpenHandbookPayload> TYPE = new Type<>(TardisMod.id("open_handbook"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenHandbookPayload> CODEC = new StreamCodec<>() {
            @Override
            public OpenHandbookPayload decode(RegistryFriendlyByteBuf input) {
                return new OpenHandbookPayload();
            }

            @Override
            public void encode(RegistryFriendlyByteBuf output, OpenHandbookPayload value) {
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Tells the client whether manual flight is on and which exterior entity it is tied to: a
     * boolean, then an int, 5 bytes.
     */
    public record ManualFlightStatePayload(boolean active, int exteriorEntityId) implements CustomPacketPayload {
        public static final Type<ManualFlightStatePayload> TYPE = new Type<>(TardisMod.id("manual_flight_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ManualFlightStatePayload> CODEC = new StreamCodec<>() {
            @Override
            public ManualFlightStatePayload decode(RegistryFriendlyByteBuf input) {
                return new ManualFlightStatePayload(input.readBoolean(), input.readInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf output, ManualFlightStatePayload value) {
                output.writeBoolean(value.active());
                output.writeInt(value.exteriorEntityId());
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries one tick's flight controls: eight key booleans, then yaw and pitch as 4-byte floats,
     * 16 bytes in all. The exit flag travels in the same packet as the movement keys.
     */
    public record ManualFlightInputPayload(boolean forward, boolean back, boolean left, boolean right, boolean up, boolean down, boolean boost, boolean exit, float yaw, float pitch) implements CustomPacketPayload {
        public static final Type<ManualFlightInputPayload> TYPE = new Type<>(TardisMod.id("manual_flight_input"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ManualFlightInputPayload> CODEC = new StreamCodec<>() {
            @Override
            public ManualFlightInputPayload decode(RegistryFriendlyByteBuf input) {
                // The eight booleans are read in the order forward, back, left, right, up, down,
                // boost, exit, matching encode. Swapping any two would remap the controls.
                return new ManualFlightInputPayload(input.readBoolean(), input.readBoolean(), input.readBoolean(), input.readBoolean(), input.readBoolean(), input.readBoolean(), input.readBoolean(), input.readBoolean(), input.readFloat(), input.readFloat());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf output, ManualFlightInputPayload value) {
                output.writeBoolean(value.forward());
                output.writeBoolean(value.back());
                output.writeBoolean(value.left());
                output.writeBoolean(value.right());
                output.writeBoolean(value.up());
                output.writeBoolean(value.down());
                output.writeBoolean(value.boost());
                output.writeBoolean(value.exit());
                // Yaw and pitch are written after all the flags. decode reads the two floats last
                // in the same order.
                output.writeFloat(value.yaw());
                output.writeFloat(value.pitch());
            }
        };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}

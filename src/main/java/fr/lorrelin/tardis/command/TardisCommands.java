/*
 * Registers the /tardis command tree and carries out each command by calling TardisInteriorManager
 * or TardisServerConfig, then reporting the outcome in chat. Brigadier calls register's callback
 * when commands are registered, and the builder methods assemble the tree. Each handler then
 * resolves a TARDIS token to a UUID and, where needed, a target player, before delegating. When
 * resolution fails, a handler returns 0 and the manager is not called. Config setters change the
 * shared data object returned by TardisServerConfig.data() and then save it, so the file matches
 * what is held in memory.
 */
package fr.lorrelin.tardis.command;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import fr.lorrelin.tardis.config.TardisServerConfig;
import fr.lorrelin.tardis.world.TardisInteriorManager;

import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;

/**
 * Static-only holder for the command tree; the private constructor stops instances from being
 * created.
 */
public final class TardisCommands {
    private TardisCommands() {}

    /**
     * Lets adminMode build a leaf literal from a lambda that receives the command source and the
     * raw "tardis" argument. The lambda's return value becomes the command result.
     */
    @FunctionalInterface
    private interface AdminTargetAction {
        int apply(CommandSourceStack source, String token);
    }

    /**
     * Adds a listener to Fabric's command registration event, so the tree is built only when the
     * server registers commands. A bare /tardis and /tardis help both run help; info and the admin
     * subtree hang from the same root.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                Commands.literal("tardis")
                        .executes(ctx -> help(ctx.getSource()))
                        .then(Commands.literal("help").executes(ctx -> help(ctx.getSource())))
                        .then(Commands.literal("info").executes(ctx -> info(ctx.getSource())))
                        .then(adminTree())
        ));
    }

    /**
     * The requires check on "admin" guards every child, including config, so non-moderators can
     * neither run nor see any of these subcommands. bind, claim and unbind each register two
     * paths: without a player the handler receives null, with one it receives that name.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> adminTree() {
        return Commands.literal("admin")
                .requires(TardisCommands::isModerator)
                .executes(ctx -> adminHelp(ctx.getSource()))
                .then(Commands.literal("help").executes(ctx -> adminHelp(ctx.getSource())))
                .then(Commands.literal("list").executes(ctx -> adminList(ctx.getSource())))
                .then(Commands.literal("access")
                        .then(tardisArgument().executes(ctx -> adminAccess(ctx.getSource(), StringArgumentType.getString(ctx, "tardis")))))
                .then(Commands.literal("bind")
                        .then(tardisArgument()
                                .executes(ctx -> adminBind(ctx.getSource(), StringArgumentType.getString(ctx, "tardis"), null))
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .executes(ctx -> adminBind(ctx.getSource(), StringArgumentType.getString(ctx, "tardis"), StringArgumentType.getString(ctx, "player"))))))
                .then(Commands.literal("claim")
                        .then(tardisArgument()
                                .executes(ctx -> adminClaim(ctx.getSource(), StringArgumentType.getString(ctx, "tardis"), null))
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .executes(ctx -> adminClaim(ctx.getSource(), StringArgumentType.getString(ctx, "tardis"), StringArgumentType.getString(ctx, "player"))))))
                .then(Commands.literal("delete")
                        .then(tardisArgument().executes(ctx -> adminDelete(ctx.getSource(), StringArgumentType.getString(ctx, "tardis")))))
                .then(Commands.literal("door")
                        .then(tardisArgument()
                                .then(adminDoorLeaf("left"))
                                .then(adminDoorLeaf("right"))
                                .then(adminDoorLeaf("both"))))
                .then(Commands.literal("lamp")
                        .then(tardisArgument()
                                .then(adminMode("on", (src, id) -> adminLamp(src, id, "on")))
                                .then(adminMode("off", (src, id) -> adminLamp(src, id, "off")))
                                .then(adminMode("toggle", (src, id) -> adminLamp(src, id, "toggle")))))
                .then(Commands.literal("lock")
                        .then(tardisArgument()
                                .then(adminMode("on", (src, id) -> adminLock(src, id, "on")))
                                .then(adminMode("off", (src, id) -> adminLock(src, id, "off")))
                                .then(adminMode("toggle", (src, id) -> adminLock(src, id, "toggle")))))
                .then(Commands.literal("recall")
                        .then(tardisArgument().executes(ctx -> adminRecall(ctx.getSource(), StringArgumentType.getString(ctx, "tardis")))))
                .then(Commands.literal("trust")
                        .then(tardisArgument().then(Commands.argument("player", StringArgumentType.word())
                                .executes(ctx -> adminTrust(ctx.getSource(), StringArgumentType.getString(ctx, "tardis"), StringArgumentType.getString(ctx, "player"), true)))))
                .then(Commands.literal("unbind")
                        .then(tardisArgument()
                                .executes(ctx -> adminUnbind(ctx.getSource(), StringArgumentType.getString(ctx, "tardis"), null))
                                .then(Commands.argument("player", StringArgumentType.word())
                                        .executes(ctx -> adminUnbind(ctx.getSource(), StringArgumentType.getString(ctx, "tardis"), StringArgumentType.getString(ctx, "player"))))))
                .then(Commands.literal("untrust")
                        .then(tardisArgument().then(Commands.argument("player", StringArgumentType.word())
                                .executes(ctx -> adminTrust(ctx.getSource(), StringArgumentType.getString(ctx, "tardis"), StringArgumentType.getString(ctx, "player"), false)))))
                .then(configTree());
    }

    /**
     * Declared as a single word, so an identifier cannot contain spaces. Suggestions are requested
     * from the manager each time a client asks, so they reflect the TARDISes that exist at that
     * moment.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> tardisArgument() {
        return Commands.argument("tardis", StringArgumentType.word())
                .suggests((ctx, builder) -> {
                    // Every suggested identifier is offered unfiltered; the suggestion builder
                    // itself does not filter them by what has been typed.
                    for (String id : TardisInteriorManager.getTardisIdSuggestions(ctx.getSource().getServer())) {
                        builder.suggest(id);
                    }
                    return builder.buildFuture();
                });
    }

    /**
     * Each leaf name is captured by its three action literals, so the three leaves produce nine
     * commands such as "door <id> left toggle".
     */
    private static LiteralArgumentBuilder<CommandSourceStack> adminDoorLeaf(String leaf) {
        return Commands.literal(leaf)
                .then(adminMode("open", (src, id) -> adminDoor(src, id, leaf, "open")))
                .then(adminMode("close", (src, id) -> adminDoor(src, id, leaf, "close")))
                .then(adminMode("toggle", (src, id) -> adminDoor(src, id, leaf, "toggle")));
    }

    /**
     * The lambda reads the "tardis" argument from the context, so this literal is valid only when
     * nested under tardisArgument. Brigadier throws IllegalArgumentException when a named argument
     * is missing.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> adminMode(String name, AdminTargetAction action) {
        return Commands.literal(name)
                .executes(ctx -> action.apply(ctx.getSource(), StringArgumentType.getString(ctx, "tardis")));
    }

    /**
     * Each literal under "set" passes its own name as the key to setBoolean, so a literal and its
     * switch case must be spelled the same. bindRange is limited by the parser to 2.0 through
     * 256.0, so setRange never receives a value outside that range.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> configTree() {
        return Commands.literal("config")
                .then(Commands.literal("show").executes(ctx -> configShow(ctx.getSource())))
                .then(Commands.literal("reload").executes(ctx -> configReload(ctx.getSource())))
                .then(Commands.literal("set")
                        .then(Commands.literal("commandsEnabled")
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ctx -> setBoolean(ctx.getSource(), "commandsEnabled", BoolArgumentType.getBool(ctx, "value")))))
                        .then(Commands.literal("commandsRequireOp")
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ctx -> setBoolean(ctx.getSource(), "commandsRequireOp", BoolArgumentType.getBool(ctx, "value")))))
                        .then(Commands.literal("allowBind")
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ctx -> setBoolean(ctx.getSource(), "allowBind", BoolArgumentType.getBool(ctx, "value")))))
                        .then(Commands.literal("remoteRecall")
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ctx -> setBoolean(ctx.getSource(), "remoteRecall", BoolArgumentType.getBool(ctx, "value")))))
                        .then(Commands.literal("persistentBinding")
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ctx -> setBoolean(ctx.getSource(), "persistentBinding", BoolArgumentType.getBool(ctx, "value")))))
                        .then(Commands.literal("permissionsEnabled")
                                .then(Commands.argument("value", BoolArgumentType.bool())
                                        .executes(ctx -> setBoolean(ctx.getSource(), "permissionsEnabled", BoolArgumentType.getBool(ctx, "value")))))
                        .then(Commands.literal("bindRange")
                                .then(Commands.argument("value", DoubleArgumentType.doubleArg(2.0D, 256.0D))
                                        .executes(ctx -> setRange(ctx.getSource(), DoubleArgumentType.getDouble(ctx, "value")))))
                );
    }

    /**
     * Returns null for the console, command blocks and any entity that is not a player. Callers
     * treat null as "no player available".
     */
    private static ServerPlayer player(CommandSourceStack source) {
        return source.getEntity() instanceof ServerPlayer player ? player : null;
    }

    /**
     * Used both as the requires predicate on the admin subtree and to decide whether help mentions
     * administration.
     */
    private static boolean isModerator(CommandSourceStack source) {
        return source.permissions().hasPermission(Permissions.COMMANDS_MODERATOR);
    }

    /**
     * Always returns 1; only moderators see the second line.
     */
    private static int help(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("§b[TARDIS] §f/tardis info"), false);
        if (isModerator(source)) source.sendSuccess(() -> Component.literal("§7Administration : /tardis admin"), false);
        return 1;
    }

    /**
     * Sends the usage text line by line and always returns 1. The last line tells users that a
     * full UUID or a unique 8-character prefix is accepted.
     */
    private static int adminHelp(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("§b[TARDIS Admin] §fToutes les commandes ciblent un identifiant TARDIS."), false);
        source.sendSuccess(() -> Component.literal("§7/tardis admin list | access <id> | bind <id> [joueur] | claim <id> [joueur] | delete <id>"), false);
        source.sendSuccess(() -> Component.literal("§7/tardis admin door <id> <left|right|both> <open|close|toggle>"), false);
        source.sendSuccess(() -> Component.literal("§7/tardis admin lamp <id> <on|off|toggle> | lock <id> <on|off|toggle> | recall <id>"), false);
        source.sendSuccess(() -> Component.literal("§7/tardis admin trust <id> <joueur> | untrust <id> <joueur> | unbind <id> [joueur]"), false);
        source.sendSuccess(() -> Component.literal("§7Tu peux utiliser l'UUID complet ou les 8 premiers caractères s'ils sont uniques."), false);
        return 1;
    }

    /**
     * A non-player source gets no message and a result of 0, because the linked TARDIS is looked
     * up from the player.
     */
    private static int info(CommandSourceStack source) {
        ServerPlayer player = player(source);
        if (player == null) return 0;
        source.sendSuccess(() -> Component.literal(TardisInteriorManager.getLinkedTardisInfo(player)), false);
        return 1;
    }

    /**
     * A null from the manager means the token matched nothing or more than one TARDIS. The error
     * is sent here, so callers only need to return 0.
     */
    private static UUID resolveId(CommandSourceStack source, String token) {
        UUID id = TardisInteriorManager.resolveTardisIdentifier(source.getServer(), token);
        if (id == null) source.sendSuccess(() -> Component.literal("§c[TARDIS] Identifiant introuvable ou ambigu : " + token), false);
        return id;
    }

    /**
     * With no name, the caller's own player is the target. From the console that fallback is null
     * and no message is sent, so "bind <id>" from the console just returns 0. A named player is
     * found only among online players.
     */
    private static ServerPlayer targetPlayer(CommandSourceStack source, String playerName) {
        if (playerName == null || playerName.isBlank()) return player(source);
        ServerPlayer target = source.getServer().getPlayerList().getPlayerByName(playerName);
        if (target == null) source.sendSuccess(() -> Component.literal("§c[TARDIS] Joueur introuvable ou hors ligne : " + playerName), false);
        return target;
    }

    private static int adminList(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal(TardisInteriorManager.adminListTardises(source.getServer())), false);
        return 1;
    }

    /**
     * Reports the manager's access description for the resolved TARDIS and returns 1 whenever the
     * identifier resolves.
     */
    private static int adminAccess(CommandSourceStack source, String token) {
        UUID id = resolveId(source, token);
        if (id == null) return 0;
        source.sendSuccess(() -> Component.literal(TardisInteriorManager.adminAccessInfo(source.getServer(), id)), false);
        return 1;
    }

    /**
     * With no player name, the command sender binds themself.
     */
    private static int adminBind(CommandSourceStack source, String token, String playerName) {
        UUID id = resolveId(source, token);
        if (id == null) return 0;
        ServerPlayer target = targetPlayer(source, playerName);
        if (target == null) return 0;
        String result = TardisInteriorManager.adminBind(id, target);
        source.sendSuccess(() -> Component.literal(result), false);
        // A green-prefixed result message means the operation succeeded.
        return result.startsWith("§a") ? 1 : 0;
    }

    /**
     * Unlike bind and claim, an omitted player is not replaced by the sender: null is passed
     * straight to the manager. When a name is given but that player is not online, the method
     * stops with 0.
     */
    private static int adminUnbind(CommandSourceStack source, String token, String playerName) {
        UUID id = resolveId(source, token);
        if (id == null) return 0;
        ServerPlayer target = playerName == null ? null : targetPlayer(source, playerName);
        if (playerName != null && target == null) return 0;
        String result = TardisInteriorManager.adminUnbind(id, target);
        source.sendSuccess(() -> Component.literal(result), false);
        // Returns 1 whenever the manager was reached, whatever the colour of its message.
        return 1;
    }

    /**
     * Same resolution as adminBind, but the manager also receives the server. The result code
     * follows the same §a prefix check.
     */
    private static int adminClaim(CommandSourceStack source, String token, String playerName) {
        UUID id = resolveId(source, token);
        if (id == null) return 0;
        ServerPlayer target = targetPlayer(source, playerName);
        if (target == null) return 0;
        String result = TardisInteriorManager.adminClaim(source.getServer(), id, target);
        source.sendSuccess(() -> Component.literal(result), false);
        return result.startsWith("§a") ? 1 : 0;
    }

    /**
     * The identifier is resolved before the player check, so a bad token from the console reports
     * the identifier error and not the player requirement.
     */
    private static int adminDelete(CommandSourceStack source, String token) {
        UUID id = resolveId(source, token);
        if (id == null) return 0;
        ServerPlayer actor = player(source);
        if (actor == null) {
            source.sendSuccess(() -> Component.literal("§c[TARDIS] Cette commande doit être lancée par un joueur."), false);
            return 0;
        }
        // The deleting player is passed to the manager as the actor.
        String result = TardisInteriorManager.adminDelete(source.getServer(), actor, id);
        source.sendSuccess(() -> Component.literal(result), false);
        return result.startsWith("§a") ? 1 : 0;
    }

    /**
     * The manager returns a boolean and no text, so the message is chosen here. A false result is
     * always reported as "TARDIS introuvable", since this method has no other failure message.
     */
    private static int adminDoor(CommandSourceStack source, String token, String leaf, String action) {
        UUID id = resolveId(source, token);
        if (id == null) return 0;
        boolean ok = TardisInteriorManager.adminDoor(source.getServer(), id, leaf, action);
        source.sendSuccess(() -> Component.literal(ok ? "§a[TARDIS] Portes mises à jour." : "§c[TARDIS] TARDIS introuvable."), false);
        return ok ? 1 : 0;
    }

    /**
     * Same shape as adminDoor, without a leaf; action is one of on, off or toggle.
     */
    private static int adminLamp(CommandSourceStack source, String token, String action) {
        UUID id = resolveId(source, token);
        if (id == null) return 0;
        boolean ok = TardisInteriorManager.adminLamp(source.getServer(), id, action);
        source.sendSuccess(() -> Component.literal(ok ? "§a[TARDIS] Lampe mise à jour." : "§c[TARDIS] TARDIS introuvable."), false);
        return ok ? 1 : 0;
    }

    /**
     * Same shape as adminLamp, applied to the lock.
     */
    private static int adminLock(CommandSourceStack source, String token, String action) {
        UUID id = resolveId(source, token);
        if (id == null) return 0;
        boolean ok = TardisInteriorManager.adminLock(source.getServer(), id, action);
        source.sendSuccess(() -> Component.literal(ok ? "§a[TARDIS] Verrou mis à jour." : "§c[TARDIS] TARDIS introuvable."), false);
        return ok ? 1 : 0;
    }

    /**
     * Sends no message of its own, so any feedback must come from the manager. A non-player source
     * gets 0 silently because recall needs an acting player.
     */
    private static int adminRecall(CommandSourceStack source, String token) {
        UUID id = resolveId(source, token);
        if (id == null) return 0;
        ServerPlayer actor = player(source);
        if (actor == null) return 0;
        return TardisInteriorManager.adminRecall(actor, id) ? 1 : 0;
    }

    /**
     * Shared by trust and untrust; the boolean chooses between them. The player name is required
     * by the tree, so the fallback to the sender never applies here.
     */
    private static int adminTrust(CommandSourceStack source, String token, String playerName, boolean trusted) {
        UUID id = resolveId(source, token);
        if (id == null) return 0;
        ServerPlayer target = targetPlayer(source, playerName);
        if (target == null) return 0;
        String result = TardisInteriorManager.adminTrust(source.getServer(), id, target, trusted);
        source.sendSuccess(() -> Component.literal(result), false);
        return result.startsWith("§a") ? 1 : 0;
    }

    /**
     * The displayed keys are the command names, not the field names; for example, commandsEnabled
     * shows commandControlEnabled and allowBind shows allowPlayerBindCommand.
     */
    private static int configShow(CommandSourceStack source) {
        TardisServerConfig.Data c = TardisServerConfig.data();
        source.sendSuccess(() -> Component.literal("§b[TARDIS config] §fcommandsEnabled=" + c.commandControlEnabled
                + ", commandsRequireOp=" + c.commandsRequireOp
                + ", permissionsEnabled=" + c.permissionsEnabled
                + ", allowBind=" + c.allowPlayerBindCommand
                + ", remoteRecall=" + c.remoteRecallEnabled
                + ", persistentBinding=" + c.persistentPlayerBinding
                + ", bindRange=" + c.playerBindRange), false);
        // Also shows the config file path, so an operator can find what reload will read.
        source.sendSuccess(() -> Component.literal("§7Fichier : " + TardisServerConfig.file()), false);
        return 1;
    }

    /**
     * Replaces the values in memory with the file's contents. Changes made with set survive only
     * because setBoolean and setRange save before returning.
     */
    private static int configReload(CommandSourceStack source) {
        TardisServerConfig.reload();
        source.sendSuccess(() -> Component.literal("§a[TARDIS] Configuration rechargée."), false);
        return 1;
    }

    /**
     * Changes the object returned by data() in place, so the new value takes effect at once for
     * code that reads the config. An unknown key returns 0 before save, leaving the file
     * untouched.
     */
    private static int setBoolean(CommandSourceStack source, String key, boolean value) {
        TardisServerConfig.Data c = TardisServerConfig.data();
        switch (key) {
            case "commandsEnabled" -> c.commandControlEnabled = value;
            case "commandsRequireOp" -> c.commandsRequireOp = value;
            case "allowBind" -> c.allowPlayerBindCommand = value;
            case "remoteRecall" -> c.remoteRecallEnabled = value;
            case "persistentBinding" -> c.persistentPlayerBinding = value;
            case "permissionsEnabled" -> c.permissionsEnabled = value;
            default -> { return 0; }
        }
        // Saving after the assignment writes the new value to disk. Passing true to sendSuccess
        // also broadcasts the change to other operators.
        TardisServerConfig.save();
        source.sendSuccess(() -> Component.literal("§a[TARDIS] " + key + " = " + value), true);
        return 1;
    }

    /**
     * No range check is made here; the bounds come from the DoubleArgumentType in configTree, so
     * other callers would have to enforce them.
     */
    private static int setRange(CommandSourceStack source, double value) {
        TardisServerConfig.data().playerBindRange = value;
        TardisServerConfig.save();
        source.sendSuccess(() -> Component.literal("§a[TARDIS] bindRange = " + value), true);
        return 1;
    }
}

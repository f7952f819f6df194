/*
 * Runs the /tardis command tree as chat input would, through game.chat for the default player and
 * through performPrefixedCommand for a second player. The first test walks the admin subcommands
 * against one placed exterior and checks the resulting owner, binding, trust, door, lamp, lock,
 * position and config values. The second test checks that an unknown id and a player without admin
 * rights change nothing.
 */
package fr.lorrelin.tardis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.suggestion.Suggestion;

import fr.lorrelin.tardis.config.TardisServerConfig;
import fr.lorrelin.tardis.entity.TardisExteriorEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** /tardis and /tardis admin, typed by players as in chat. */
class CommandsTest extends TardisTestBase {
    /**
     * True when any output line contains the text as a substring, so the checks ignore whatever
     * else is printed on that line.
     */
    private static boolean anyContains(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    void playerCommandsAndEveryAdminCommand() {
        assertTrue(anyContains(game.chat("/tardis"), "/tardis admin"));
        assertTrue(anyContains(game.chat("/tardis info"), "Aucun TARDIS"));
        TardisExteriorEntity exterior = placeExterior();
        UUID id = exterior.getTardisId();
        // The first eight characters of the id are accepted wherever an admin command takes an id;
        // claim below is given the full UUID instead.
        String token = id.toString().substring(0, 8);
        assertTrue(anyContains(game.chat("/tardis info"), id.toString()));
        var dispatcher = game.server().getCommands().getDispatcher();
        // Tab completion for the id argument lists the full UUID of the single known TARDIS and
        // nothing else.
        assertEquals(List.of(id.toString()), dispatcher.getCompletionSuggestions(dispatcher.parse("tardis admin lamp ", new CommandSourceStack(player)))
                .join().getList().stream().map(Suggestion::getText).toList());
        assertTrue(anyContains(game.chat("/tardis admin"), "door <id>"));
        assertTrue(anyContains(game.chat("/tardis admin list"), token));
        assertTrue(anyContains(game.chat("/tardis admin access " + token), "Player"));

        ServerPlayer bob = game.joinPlayer("Bob", false);
        game.chat("/tardis admin bind " + token + " Bob");
        assertEquals(id, TardisServerConfig.getBoundTardis(bob.getUUID()));
        game.chat("/tardis admin unbind " + token + " Bob");
        assertNull(TardisServerConfig.getBoundTardis(bob.getUUID()));
        game.chat("/tardis admin trust " + token + " Bob");
        assertTrue(TardisServerConfig.isTrusted(id, bob.getUUID()));
        game.chat("/tardis admin untrust " + token + " Bob");
        assertFalse(TardisServerConfig.isTrusted(id, bob.getUUID()));
        game.chat("/tardis admin claim " + id + " Bob");
        assertEquals(bob.getUUID(), TardisServerConfig.getOwner(id));

        game.chat("/tardis admin door " + token + " right open");
        assertTrue(exterior.isRightDoorOpen() && !exterior.isLeftDoorOpen());
        game.chat("/tardis admin lamp " + token + " on");
        assertTrue(exterior.isLampOn());
        // Toggling the lock also shuts the right door opened two commands earlier.
        game.chat("/tardis admin lock " + token + " toggle");
        assertTrue(exterior.isLocked() && !exterior.isRightDoorOpen());
        // Recall brings the exterior to the player's x and 3 blocks further along z, so -4.5
        // becomes -1.5.
        player.setPos(-4.5, 64, -4.5);
        game.chat("/tardis admin recall " + token);
        assertEquals(-4.5, exterior.getX(), 1.0E-6);
        assertEquals(-1.5, exterior.getZ(), 1.0E-6);

        game.chat("/tardis admin config set bindRange 64");
        game.chat("/tardis admin config set remoteRecall false");
        // The in-memory bindRange is changed without going through a command. After reload, show
        // still reports 64.0, so set must have stored its value where reload reads it back.
        TardisServerConfig.data().playerBindRange = 2.0;
        game.chat("/tardis admin config reload");
        assertTrue(anyContains(game.chat("/tardis admin config show"), "remoteRecall=false, persistentBinding=true, bindRange=64.0"));

        // Without a player name, unbind clears the binding of the player who typed the command.
        game.chat("/tardis admin unbind " + token);
        assertNull(TardisServerConfig.getBoundTardis(player.getUUID()));
        assertTrue(anyContains(game.chat("/tardis admin delete " + token), "supprimé"));
        assertTrue(exterior.isRemoved());
        assertFalse(TardisServerConfig.getKnownTardisIds().contains(id));
    }

    @Test
    void adminIsForModeratorsAndUnknownIdsAreRefused() {
        TardisExteriorEntity exterior = placeExterior();
        // A prefix that matches no TARDIS is answered with a not-found message, and the lamp stays
        // off.
        assertTrue(anyContains(game.chat("/tardis admin lamp 00000000 on"), "Identifiant introuvable"));
        assertFalse(exterior.isLampOn());
        ServerPlayer bob = game.joinPlayer("Bob", false);
        CommandSourceStack source = new CommandSourceStack(bob);
        // The second player's help omits the admin line, and that player's admin lamp command
        // leaves the lamp off.
        game.server().getCommands().performPrefixedCommand(source, "/tardis");
        assertFalse(anyContains(bob.sentMessages().stream().map(c -> c.getString()).toList(), "/tardis admin"));
        game.server().getCommands().performPrefixedCommand(source, "/tardis admin lamp " + exterior.getTardisId() + " on");
        assertFalse(exterior.isLampOn());
    }
}

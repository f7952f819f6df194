// Stand-in for Minecraft's Permissions (the real game is not served by any registry these machines reach); only what TARDIS Reimagined calls.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_MODERATOR = new Permission(2);

    private Permissions() {
    }
}

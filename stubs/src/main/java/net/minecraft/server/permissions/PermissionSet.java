// Stand-in for Minecraft's PermissionSet (the real game is not served by any registry these machines reach); only what TARDIS Reimagined calls.
package net.minecraft.server.permissions;

/** The permissions of a command source with operator level {@code level} (0..4). */
public record PermissionSet(int level) {
    public boolean hasPermission(Permission permission) {
        return level >= permission.level();
    }
}

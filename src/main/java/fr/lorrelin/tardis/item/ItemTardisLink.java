/*
 * Reads and writes the link between an item stack and a TARDIS UUID, stored as string data
 * components. It can also store the owner's name and the binder's UUID. Getters return null or ""
 * for empty stacks, missing values and malformed UUID strings, so callers only need null checks.
 */
package fr.lorrelin.tardis.item;

import fr.lorrelin.tardis.component.ModComponents;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public final class ItemTardisLink {
    private ItemTardisLink() {
    }

    public static UUID getBoundTardis(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }

        // The link is kept as text. A blank value counts as unbound.
        String raw = stack.getOrDefault(ModComponents.TARDIS_LINK, "");
        if (raw == null || raw.isBlank()) {
            return null;
        }

        // Corrupt stored text counts as unbound instead of throwing.
        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public static boolean isBoundTo(ItemStack stack, UUID tardisId) {
        UUID bound = getBoundTardis(stack);
        return bound != null && bound.equals(tardisId);
    }

    public static void bind(ItemStack stack, UUID tardisId) {
        bind(stack, tardisId, null, null);
    }

    /**
     * Owner and binder are written only when given. When omitted, any earlier values on the stack
     * are left as they are.
     */
    public static void bind(ItemStack stack, UUID tardisId, String ownerName, UUID binderUuid) {
        if (stack == null || stack.isEmpty() || tardisId == null) {
            return;
        }
        stack.set(ModComponents.TARDIS_LINK, tardisId.toString());

        if (ownerName != null && !ownerName.isBlank()) {
            stack.set(ModComponents.LINK_OWNER_NAME, ownerName);
        }

        if (binderUuid != null) {
            stack.set(ModComponents.LINK_BINDER_UUID, binderUuid.toString());
        }
    }

    public static String getOwnerName(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "";
        }
        return stack.getOrDefault(ModComponents.LINK_OWNER_NAME, "");
    }

    public static UUID getBinderUuid(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }

        String raw = stack.getOrDefault(ModComponents.LINK_BINDER_UUID, "");
        if (raw == null || raw.isBlank()) {
            return null;
        }

        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Shows the first 8 characters plus an ellipsis. A null UUID gives the fixed placeholder
     * "aucun".
     */
    public static String shortUuid(UUID uuid) {
        if (uuid == null) {
            return "aucun";
        }

        String raw = uuid.toString();
        return raw.length() <= 8 ? raw : raw.substring(0, 8) + "…";
    }
}

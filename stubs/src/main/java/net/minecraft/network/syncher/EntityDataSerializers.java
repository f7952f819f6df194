// Stand-in for Minecraft's EntityDataSerializers (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.network.syncher;

import net.minecraft.world.item.ItemStack;

/**
 * Empty markers here; no encoding.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = new EntityDataSerializer<>() { };

    private EntityDataSerializers() {
    }
}

// Stand-in for Minecraft's ItemLike (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

/** Something that stands for an item (an item, or a block through its block item). */
public interface ItemLike {
    Item asItem();
}

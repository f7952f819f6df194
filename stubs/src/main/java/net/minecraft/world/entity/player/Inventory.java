// Stand-in for Minecraft's Inventory (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0..8 the hotbar) and the off hand (slot 40). */
public class Inventory {
    public static final int SLOT_OFFHAND = 40;
    private final ItemStack[] items = new ItemStack[36];
    private ItemStack offhand = ItemStack.EMPTY;
    private int selected;

    public Inventory() {
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < items.length) return items[slot];
        return slot == SLOT_OFFHAND ? offhand : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < items.length) items[slot] = stack;
        else if (slot == SLOT_OFFHAND) offhand = stack;
    }

    public int getSelectedSlot() { return selected; }

    /** Merges into matching stacks, then fills the first empty slot; the given stack is used up by what fits. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            ItemStack slot = items[i];
            if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack)) {
                int moved = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
                if (moved > 0) {
                    slot.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int i = 0; i < items.length && !stack.isEmpty(); i++) {
            if (items[i].isEmpty()) {
                items[i] = stack.copy();
                stack.shrink(stack.getCount());
            }
        }
        return stack.isEmpty();
    }

    public int countItem(Item item) {
        int count = offhand.getItem() == item ? offhand.getCount() : 0;
        for (ItemStack stack : items) {
            if (!stack.isEmpty() && stack.getItem() == item) count += stack.getCount();
        }
        return count;
    }
}

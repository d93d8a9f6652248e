// Stand-in for a Minecraft server (not a real one): an inventory of slots.
package standin;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

class StandInInventory implements Inventory {
    private final InventoryHolder holder;
    private ItemStack[] items;

    StandInInventory(InventoryHolder holder, ItemStack[] items) {
        this.holder = holder;
        this.items = items;
    }

    StandInInventory copy() {
        return new StandInInventory(holder, items.clone());
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        // Stores the given stack itself, so later changes to it show in the slot, while Bukkit
        // keeps a copy.
        items[index] = item;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack rest = add[i].clone();
            // First onto similar stacks, then into empty slots, each up to the stack size.
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < items.length && rest.getAmount() > 0; slot++) {
                    if (pass == 0 ? rest.isSimilar(items[slot]) : items[slot] == null) {
                        if (items[slot] == null) {
                            items[slot] = rest.clone();
                            items[slot].setAmount(0);
                        }
                        int moved = Math.min(rest.getAmount(), rest.getMaxStackSize() - items[slot].getAmount());
                        items[slot].setAmount(items[slot].getAmount() + moved);
                        rest.setAmount(rest.getAmount() - moved);
                    }
                }
            }
            if (rest.getAmount() > 0) {
                left.put(i, rest);
            }
        }
        return left;
    }

    @Override
    public ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public void setContents(ItemStack[] contents) {
        // A longer array is cut to the size, where Bukkit throws IllegalArgumentException.
        items = Arrays.copyOf(contents, items.length);
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}

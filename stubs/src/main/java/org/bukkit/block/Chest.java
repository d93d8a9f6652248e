// Stand-in for the Bukkit 1.21 API (not the real one): only the members TreasureHunt calls.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataContainer;

public interface Chest extends BlockState {
    Inventory getBlockInventory();

    PersistentDataContainer getPersistentDataContainer();
}

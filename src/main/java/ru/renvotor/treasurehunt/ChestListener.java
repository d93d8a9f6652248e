/*
 * Each interact event is filtered down to clicks on a chest block that
 * TreasureManager.isTreasureChest accepts. Only those are cancelled and passed, with the clicking
 * player and the block, to onTreasureFound.
 */
package ru.renvotor.treasurehunt;

import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Клик по сундуку-сокровищу засчитывает находку: сундук не открывается и не ломается,
 * остальное делает TreasureManager.onTreasureFound.
 */
public class ChestListener implements Listener {

    private final TreasureManager treasureManager;

    public ChestListener(TreasureManager treasureManager) {
        this.treasureManager = treasureManager;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        // A click on air has no block, so the null check must come before getState.
        if (block == null || !(block.getState() instanceof Chest chest) || !treasureManager.isTreasureChest(chest)) {
            return;
        }
        event.setCancelled(true);
        treasureManager.onTreasureFound(event.getPlayer(), block);
    }
}

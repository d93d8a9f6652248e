// Stand-in for the Bukkit 1.21 API (not the real one): only the members TreasureHunt calls.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    Location getSpawnLocation();

    Chunk getChunkAt(int x, int z);

    int getHighestBlockYAt(int x, int z);

    Block getBlockAt(int x, int y, int z);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ);

    void spawnParticle(Particle particle, double x, double y, double z, int count,
                       double offsetX, double offsetY, double offsetZ, double extra);

    Item dropItemNaturally(Location location, ItemStack item);

    void playSound(Location location, Sound sound, float volume, float pitch);
}

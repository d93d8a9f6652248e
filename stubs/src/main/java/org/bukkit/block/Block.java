// Stand-in for the Bukkit 1.21 API (not the real one): only the members TreasureHunt calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    void setType(Material type);

    void setType(Material type, boolean applyPhysics);

    BlockState getState();

    Location getLocation();

    World getWorld();

    boolean isLiquid();
}

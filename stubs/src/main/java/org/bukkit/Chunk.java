// Stand-in for the Bukkit 1.21 API (not the real one): only the members TreasureHunt calls.
package org.bukkit;

public interface Chunk {
}

// Stand-in for a Minecraft server (not a real one): one flat world, grass at y <= 64 and air above.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.entity.Item;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

class StandInWorld implements World {
    private final StandInServer server;
    /** Blocks changed from the flat world, by x, y, z. */
    final Map<List<Integer>, Material> blocks = new HashMap<>();
    /** The live state of each chest block. */
    final Map<List<Integer>, StandInChest> chests = new HashMap<>();
    /** Particles spawned since the console last printed them. */
    final Map<Particle, Integer> particles = new TreeMap<>();

    StandInWorld(StandInServer server) {
        this.server = server;
    }

    @Override
    public String getName() {
        return "world";
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0, 65, 0);
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        return new Chunk() {
        };
    }

    @Override
    public int getHighestBlockYAt(int x, int z) {
        int y = 319;
        while (y > -64 && getBlockAt(x, y, z).getType().isAir()) {
            y--;
        }
        return y;
    }

    @Override
    public StandInBlock getBlockAt(int x, int y, int z) {
        return new StandInBlock(this, x, y, z);
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
        // Only tallies the count per particle; location and offsets are ignored and nothing is
        // shown to players.
        particles.merge(particle, count, Integer::sum);
    }

    @Override
    public void spawnParticle(Particle particle, double x, double y, double z, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        particles.merge(particle, count, Integer::sum);
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        server.print("[world] drop " + item.getType() + " x" + item.getAmount() + " at " + at(location));
        return new Item() {
        };
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[world] sound " + sound + " at " + at(location));
    }

    private static String at(Location l) {
        return l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ();
    }

    record StandInBlock(StandInWorld world, int x, int y, int z) implements Block {
        List<Integer> key() {
            return List.of(x, y, z);
        }

        @Override
        public Material getType() {
            return world.blocks.getOrDefault(key(), y <= 64 ? Material.GRASS_BLOCK : Material.AIR);
        }

        @Override
        public void setType(Material type) {
            setType(type, true);
        }

        @Override
        public void setType(Material type, boolean applyPhysics) {
            world.blocks.put(key(), type);
            if (type == Material.CHEST) {
                world.chests.computeIfAbsent(key(), k -> new StandInChest(this, new StandInInventory(null, new ItemStack[27]), new HashMap<>()));
            } else {
                world.chests.remove(key());
            }
        }

        /** A snapshot: changes reach the world only through update(). */
        @Override
        public BlockState getState() {
            StandInChest chest = world.chests.get(key());
            if (chest != null) {
                // The copy holds a copied inventory too, so getBlockInventory() on a chest state
                // gives a detached inventory, whereas Bukkit's placed Chest state hands out the
                // live one.
                return chest.copy();
            }
            Material type = getType();
            return (force, applyPhysics) -> {
                if (force) {
                    setType(type);
                }
                return getType() == type;
            };
        }

        @Override
        public Location getLocation() {
            return new Location(world, x, y, z);
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public boolean isLiquid() {
            return getType() == Material.WATER || getType() == Material.LAVA;
        }
    }

    static final class StandInChest implements Chest, PersistentDataContainer {
        private final StandInBlock block;
        private final StandInInventory inventory;
        private final Map<NamespacedKey, Object> data;

        StandInChest(StandInBlock block, StandInInventory inventory, Map<NamespacedKey, Object> data) {
            this.block = block;
            this.inventory = inventory;
            this.data = data;
        }

        StandInChest copy() {
            return new StandInChest(block, inventory.copy(), new HashMap<>(data));
        }

        @Override
        public Inventory getBlockInventory() {
            return inventory;
        }

        @Override
        public PersistentDataContainer getPersistentDataContainer() {
            return this;
        }

        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            data.put(key, value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            // The type is ignored, so a value stored under another type comes back unchecked,
            // where Bukkit throws IllegalArgumentException.
            return (C) data.get(key);
        }

        @Override
        public boolean update(boolean force, boolean applyPhysics) {
            if (!force && block.getType() != Material.CHEST) {
                return false;
            }
            block.setType(Material.CHEST);
            block.world().chests.put(block.key(), copy());
            return true;
        }
    }
}

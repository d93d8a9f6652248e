// Stand-in for a Minecraft server (not a real one): a player of the console.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final boolean op;
    private final UUID uniqueId;
    Location location;
    Inventory open;

    StandInPlayer(StandInServer server, String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
        // As an offline-mode server makes it: the same name always gets the same UUID.
        uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        location = server.world.getSpawnLocation();
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op || "true".equals(server.permissionDefaults.get(permission));
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public InventoryView getOpenInventory() {
        // With nothing open the top inventory is null, while Bukkit gives the player's crafting
        // inventory.
        Inventory top = open;
        return () -> top;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // Replaces any open inventory without an InventoryCloseEvent, which Bukkit fires for the
        // one it closes.
        open = inventory;
        return getOpenInventory();
    }

    @Override
    public void closeInventory() {
        Inventory closed = open;
        if (closed != null) {
            open = null;
            server.callEvent(new InventoryCloseEvent(this, closed));
        }
    }
}

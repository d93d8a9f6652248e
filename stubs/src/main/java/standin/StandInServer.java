// Stand-in for a Minecraft server (not a real one): runs one plugin on its own state, driven by console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * Serves as server, plugin manager and scheduler at once, and time moves only through tick, so
 * scheduled tasks run when console lines call for ticks, not on a clock as in Bukkit.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler {
    /** Every line printed, in order. */
    public final List<String> out = new ArrayList<>();
    public final StandInWorld world = new StandInWorld(this);
    public JavaPlugin plugin;
    final Map<String, String> permissionDefaults = new HashMap<>();
    private final File folder;
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private final Logger logger = new Logger("Minecraft", null) {
        @Override
        public void log(LogRecord record) {
            print(record.getMessage());
        }
    };
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };

    public StandInServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /** The console: args are the plugin jar and the server folder (run/ when not given). */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(new File(args.length > 1 ? args[1] : "run"));
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                server.print("[console] " + e);
            }
        }
        server.stop();
    }

    /** Loads the plugin that plugin.yml in the class loader names, and enables it. */
    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        ((Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of())).forEach((label, spec) -> {
            PluginCommand command = new PluginCommand();
            commands.put(label, command);
            for (Object alias : (List<?>) spec.getOrDefault("aliases", List.of())) {
                commands.put(alias.toString(), command);
            }
        });
        ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of()))
                .forEach((permission, spec) -> permissionDefaults.put(permission, String.valueOf(spec.get("default"))));
        plugin.onEnable();
    }

    public void stop() {
        // Only calls onDisable, while Bukkit, on disabling a plugin, also cancels its tasks and
        // unregisters its listeners.
        plugin.onDisable();
    }

    public void print(String line) {
        line = line.replaceAll("\u00A7.", "");
        out.add(line);
        System.out.println(line);
    }

    /** Runs one console line, as JOBS.md lists them. */
    public void run(String line) {
        String[] w = line.trim().split(" +");
        switch (w[0]) {
            case "join" -> players.put(w[1], new StandInPlayer(this, w[1], w.length > 2 && w[2].equals("op")));
            case "tab" -> command(w[1].equals("console") ? console : player(w[1]), line.stripLeading().split(" +", 3)[2], true);
            case "tp" -> player(w[1]).location = new Location(world,
                    Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "setblock" -> block(w, 1).setType(Material.valueOf(w[4]));
            case "click" -> {
                StandInPlayer player = player(w[1]);
                StandInWorld.StandInBlock block = block(w, 2);
                if (!callEvent(new PlayerInteractEvent(player, block)).isCancelled() && block.getType() == Material.CHEST) {
                    player.openInventory(world.chests.get(block.key()).getBlockInventory());
                }
            }
            case "inv" -> {
                Inventory inventory = open(w[1]);
                for (int slot = 0; slot < inventory.getSize(); slot++) {
                    ItemStack item = inventory.getItem(slot);
                    if (item != null) {
                        ItemMeta meta = item.getItemMeta();
                        print("[" + w[1] + "] " + slot + " " + item.getType() + " x" + item.getAmount() + " "
                                + meta.getDisplayName() + " " + meta.getLore());
                    }
                }
            }
            case "gui" -> {
                StandInPlayer player = player(w[1]);
                Inventory inventory = open(w[1]);
                int slot = Integer.parseInt(w[2]);
                InventoryClickEvent click = new InventoryClickEvent(player, inventory, slot, w[3].endsWith("left"), w[3].startsWith("shift"));
                // An uncancelled click takes the item out of the slot.
                if (!callEvent(click).isCancelled() && slot < inventory.getSize() && inventory.getItem(slot) != null) {
                    print("[" + w[1] + "] takes " + inventory.getItem(slot).getType());
                    inventory.setItem(slot, null);
                }
            }
            case "close" -> player(w[1]).closeInventory();
            case "tick" -> tick(Integer.parseInt(w[1]));
            default -> {
                StandInPlayer player = players.get(w[0]);
                command(player != null ? player : console, player != null ? line.trim().split(" +", 2)[1] : line.trim(), false);
            }
        }
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    private Inventory open(String name) {
        Inventory inventory = player(name).open;
        if (inventory == null) {
            throw new IllegalStateException(name + " has no open inventory");
        }
        return inventory;
    }

    private StandInWorld.StandInBlock block(String[] w, int from) {
        return world.getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private void command(CommandSender sender, String commandLine, boolean tab) {
        String[] parts = commandLine.split(" ", -1);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand command = commands.get(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + parts[0]);
        } else if (tab) {
            sender.sendMessage(String.valueOf(command.tabComplete(sender, parts[0], args)));
        } else {
            command.execute(sender, parts[0], args);
        }
    }

    <T extends Event> T callEvent(T event) {
        // Handlers run in registration order, ignoring priority and ignoreCancelled, and a
        // throwing handler stops the rest and reaches the caller as IllegalStateException; Bukkit
        // sorts by EventPriority, skips cancelled events for ignoreCancelled handlers and logs
        // handler errors without stopping.
        handlers.forEach((method, listener) -> {
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(listener, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause());
                }
            }
        });
        return event;
    }

    /** Runs n ticks, then prints the particles spawned meanwhile. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (!task.cancelled && task.next == currentTick) {
                    task.runnable.run();
                    task.next += task.period;
                    task.cancelled |= task.period <= 0;
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
        world.particles.forEach((particle, count) -> print("[world] particles " + particle + " x" + count));
        world.particles.clear();
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, and the map is keyed by Method, so a second listener of
        // the same class replaces the first; Bukkit also finds non-public handlers and keeps every
        // registered listener.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.put(method, listener);
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 1, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public List<World> getWorlds() {
        return List.of(world);
    }

    @Override
    public World getWorld(String name) {
        // Matches the name exactly, while Bukkit looks worlds up regardless of case.
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public int broadcastMessage(String message) {
        print("[broadcast] " + message);
        return players.size();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The title is ignored and any size is accepted, while Bukkit requires a multiple of 9
        // from 9 to 54.
        return new StandInInventory(owner, new ItemStack[size]);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long next;
        private boolean cancelled;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}

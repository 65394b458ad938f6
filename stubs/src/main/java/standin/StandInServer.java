// Stand-in of the server: one world, the online players, commands from plugin.yml, events, boss bars,
// recipes and a scheduler that runs when tick() is called. It loads one plug-in from its jar.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {
    private record Offline(UUID getUniqueId, String getName) implements OfflinePlayer {
        @Override
        public Player getPlayer() {
            return null;
        }
    }

    private final Consumer<String> out;
    private final List<Throwable> errors = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager(this::error);
    private final Scheduler scheduler = new Scheduler(this::error);
    private final WorldImpl world = new WorldImpl(this);
    private final ConsoleSender console = new ConsoleSender(this);
    private final Map<UUID, PlayerImpl> online = new LinkedHashMap<>();
    private final Map<UUID, String> names = new HashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<BossBarImpl> bossBars = new ArrayList<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private JavaPlugin plugin;
    private int currentTick;

    /** Prints through out what players and the console are told (colour codes left out). */
    public StandInServer(Consumer<String> out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    void print(String line) {
        out.accept(line.replaceAll("§.", ""));
    }

    /** What a listener, task or command threw; the server logs it and goes on, as the real one does. */
    void error(Throwable t) {
        errors.add(t);
        t.printStackTrace();
    }

    public List<Throwable> errors() {
        return errors;
    }

    // ----- the plug-in

    /** Reads plugin.yml from the jar, makes the plug-in's commands and data folder and creates its main class. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File jar, File serverDir) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        URL descriptor = loader.findResource("plugin.yml");
        if (descriptor == null) throw new IOException(jar + " holds no plugin.yml");
        Map<String, Object> yml;
        try (InputStream in = descriptor.openStream()) {
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        Map<String, Map<String, Object>> declared =
                (Map<String, Map<String, Object>>) yml.getOrDefault("commands", Map.of());
        declared.forEach((command, info) -> commands.put(command,
                new PluginCommand(command, info == null ? "" : String.valueOf(info.getOrDefault("usage", "")))));
        File dataFolder = new File(serverDir, "plugins/" + name);
        dataFolder.mkdirs();
        plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, dataFolder, commands);
        return plugin;
    }

    public void enable() {
        plugin.onEnable();
        print(plugin.getName() + " enabled");
    }

    public void stop() {
        plugin.onDisable();
        print(plugin.getName() + " disabled");
    }

    public JavaPlugin plugin() {
        return plugin;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Map<String, PluginCommand> commands() {
        return commands;
    }

    // ----- time

    /** Runs the given number of server ticks: the due tasks, then every entity. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            currentTick++;
            scheduler.tick(currentTick);
            world.tick();
        }
    }

    public int getCurrentTick() {
        return currentTick;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    // ----- players

    /** The online player of that name, who joins (with the offline-mode id of the name) if not online. */
    public PlayerImpl player(String name) {
        PlayerImpl p = getPlayerExact(name);
        if (p != null) return p;
        UUID id = offlineId(name);
        p = world.add(new PlayerImpl(world, id, name, world.spawnLocation()));
        online.put(id, p);
        names.put(id, name);
        print(name + " joined");
        return p;
    }

    public void quit(PlayerImpl player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getUniqueId());
        player.setOffline();
        player.remove();
        print(player.getName() + " left");
    }

    public PlayerImpl getPlayer(UUID id) {
        return online.get(id);
    }

    public PlayerImpl getPlayerExact(String name) {
        for (PlayerImpl p : online.values()) if (p.getName().equals(name)) return p;
        return null;
    }

    public org.bukkit.entity.Entity getEntity(UUID id) {
        return world.entity(id);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        PlayerImpl p = online.get(id);
        return p != null ? p : new Offline(id, names.get(id));
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        PlayerImpl p = getPlayerExact(name);
        return p != null ? p : new Offline(offlineId(name), name);
    }

    /** The id a server without sign-in gives a name. */
    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Collection<PlayerImpl> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    public WorldImpl world() {
        return world;
    }

    public ConsoleSender console() {
        return console;
    }

    public int broadcastMessage(String message) {
        for (PlayerImpl p : getOnlinePlayers()) p.sendMessage(message);
        console.sendMessage(message);
        return online.size();
    }

    // ----- commands

    /** Runs a typed command line ("/give Alex Lucky") as the sender; a false answer shows the usage. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
                sender.sendMessage(command.getUsage().replace("<command>", words[0]));
            }
        } catch (RuntimeException e) {
            error(e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    /** The completions offered for a partly typed line; a trailing space starts a new, empty argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null || command.getTabCompleter() == null) return List.of();
        List<String> offered = command.getTabCompleter()
                .onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        return offered == null ? List.of() : offered;
    }

    // ----- screens, bars and recipes

    public InventoryImpl createInventory(InventoryHolder holder, int size, String title) {
        if (size % 9 != 0 || size < 9 || size > 54) throw new IllegalArgumentException("Size must be 9 to 54, by 9s");
        return new InventoryImpl(holder, size, title);
    }

    void printInventory(PlayerImpl viewer, InventoryImpl inventory) {
        print(viewer.getName() + " opened \"" + inventory.getTitle() + "\"");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            ItemMetaImpl meta = (ItemMetaImpl) item.getItemMeta();
            print("  [" + slot + "] " + item + (meta.getLore().isEmpty() ? "" : " | " + String.join(" | ", meta.getLore())));
        }
    }

    public BossBarImpl createBossBar(String title, BarColor color, BarStyle style) {
        BossBarImpl bar = new BossBarImpl(title, color);
        bossBars.add(bar);
        return bar;
    }

    /** The boss bars this player is shown. */
    public List<BossBarImpl> bossBarsOf(Player player) {
        return bossBars.stream().filter(b -> b.players().contains(player)).toList();
    }

    public boolean addRecipe(Recipe recipe) {
        return recipes.putIfAbsent(((ShapelessRecipe) recipe).getKey(), recipe) == null;
    }

    public boolean removeRecipe(NamespacedKey key) {
        return recipes.remove(key) != null;
    }

    public Collection<Recipe> recipes() {
        return recipes.values();
    }

    /** Crafts from the given ingredients in the crafting grid: the first shapeless recipe that takes exactly
     *  these gives its result into the player's inventory. False when none does. */
    public boolean craft(PlayerImpl player, List<Material> grid) {
        List<Material> sorted = grid.stream().sorted().toList();
        for (Recipe r : recipes.values()) {
            if (r instanceof ShapelessRecipe s && s.getIngredients().stream().sorted().toList().equals(sorted)) {
                player.getInventory().addItem(s.getResult());
                return true;
            }
        }
        return false;
    }
}

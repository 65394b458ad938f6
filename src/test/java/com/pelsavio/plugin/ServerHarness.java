/*
 * Each test boots a StandInServer that loads the plug-in jar from the target folder into a fresh
 * temporary data folder, so the jar must be built before the tests run. After each test the
 * server's recorded errors must be empty, so an exception inside the plug-in fails the test even
 * when its assertions pass. Between the two, the helpers create players, dispatch command lines as
 * a player or as the console, advance ticks and read the latest messages or saved files.
 */
package com.pelsavio.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.PlayerImpl;
import standin.StandInServer;

/** Starts the stand-in server with the built plug-in jar, as the host does, and acts on it as players do. */
abstract class ServerHarness {
    /**
     * JUnit gives each test a new folder; restart reuses it, so files the plug-in writes on stop
     * are read by the next boot.
     */
    @TempDir
    Path dir;
    StandInServer server;
    /**
     * Collects the lines the server prints; it stays one list across a restart because boot passes
     * the same sink each time.
     */
    final List<String> printed = new ArrayList<>();

    @BeforeEach
    void start() throws Exception {
        server = boot();
    }

    StandInServer boot() throws Exception {
        StandInServer s = new StandInServer(printed::add);
        s.load(new File("target/abilities-1.0.0.jar"), dir.toFile());
        s.enable();
        return s;
    }

    /** Stops the server and starts a new one on the same folder. */
    void restart() throws Exception {
        server.stop();
        server = boot();
    }

    @AfterEach
    void nothingThrown() {
        assertEquals(List.of(), server.errors());
    }

    PlayerImpl player(String name) {
        return server.player(name);
    }

    /** The player, holding the ability, standing at x, z (y 64), looking along yaw (0 faces +z). */
    PlayerImpl player(String name, String ability, double x, double z, float yaw) {
        PlayerImpl p = server.player(name);
        // The ability is granted through the console's give command, so it goes through the
        // plug-in's own command handling.
        if (ability != null) console("/give " + name + " " + ability);
        p.teleport(new Location(server.world(), x, 64, z, yaw, 0));
        return p;
    }

    void run(PlayerImpl p, String line) {
        server.dispatch(p, line);
    }

    void console(String line) {
        server.dispatch(server.console(), line);
    }

    String last(PlayerImpl p) {
        // Gives an empty string when the player has received no messages, so prefix checks fail
        // rather than throw.
        return p.messages().isEmpty() ? "" : p.messages().get(p.messages().size() - 1);
    }

    String lastConsole() {
        List<String> m = server.console().messages();
        // Unlike the player version this throws when the console has received no messages.
        return m.get(m.size() - 1);
    }

    void tick(int n) {
        server.tick(n);
    }

    AbilityManager manager() {
        return ((AbilitiesPlugin) server.plugin()).getAbilityManager();
    }

    YamlConfiguration file(String name) {
        return YamlConfiguration.loadConfiguration(new File(server.plugin().getDataFolder(), name));
    }

    static ItemStack item(Material type) {
        return new ItemStack(type);
    }
}

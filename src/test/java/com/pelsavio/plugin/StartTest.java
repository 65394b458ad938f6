/*
 * Checks the plug-in's start and stop in one pass: every registered command has an executor, a
 * nine diamond block shapeless recipe exists, Berserk gives Strength once health is low and twenty
 * ticks pass, and stopping the server writes the player's ability under their UUID in players.yml
 * and creates config.yml.
 */
package com.pelsavio.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.inventory.ShapelessRecipe;
import org.junit.jupiter.api.Test;

import standin.PlayerImpl;

class StartTest extends ServerHarness {

    @Test
    void enableRegistersCommandsListenersTasksAndRecipeAndDisableWritesBothFiles() throws Exception {
        assertTrue(server.commands().values().stream().allMatch(c -> c.getExecutor() != null));
        // Takes the first recipe the server holds, so it relies on the plug-in's recipe being
        // first.
        ShapelessRecipe recipe = (ShapelessRecipe) server.recipes().iterator().next();
        assertEquals(9, recipe.getIngredients().size());
        assertEquals(Material.DIAMOND_BLOCK, recipe.getIngredients().get(0));

        PlayerImpl alex = player("Alex", "Berserk", 0, 0, 0);
        run(alex, "/ability");
        assertEquals("§aAbility: Berserk §7(ready)", last(alex));
        alex.setHealth(4);
        tick(20);
        assertTrue(alex.hasPotionEffect(org.bukkit.potion.PotionEffectType.STRENGTH));

        // Stopping first makes the plug-in write its files before they are read back.
        server.stop();
        assertEquals("BERSERK", file("players.yml").getString("players." + alex.getUniqueId()));
        assertTrue(new java.io.File(server.plugin().getDataFolder(), "config.yml").exists());
    }
}

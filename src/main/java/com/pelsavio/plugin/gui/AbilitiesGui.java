/*
 * Builds a tree of admin menus as chest inventories and responds to clicks in them. Each screen is
 * created with a GuiHolder that records the menu type and, where needed, a target player UUID or
 * an ability type. Each clickable item is a button whose persistent data holds an action string,
 * plus optional ability, target and stat strings. onClick reads those tags back and applies the
 * change through AbilityManager, AbilityConfig or RerollManager. It then reopens the affected
 * screen so the new values show. Numeric stats are clamped to the per-key rules from StatRules,
 * while keys in TOGGLE_KEYS flip between 0 and 1.
 */
package com.pelsavio.plugin.gui;

import com.pelsavio.plugin.AbilitiesPlugin;
import com.pelsavio.plugin.AbilityConfig;
import com.pelsavio.plugin.AbilityManager;
import com.pelsavio.plugin.AbilityType;
import com.pelsavio.plugin.RerollManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * The whole admin GUI tree: every menu is an inventory screen with navigation
 * buttons, numeric stats change through +step / -step clicks, and admins can
 * hand out / replace / remove abilities per player.
 */
public class AbilitiesGui implements Listener {

    private final AbilitiesPlugin plugin;
    private final AbilityManager manager;
    private final RerollManager rerollManager;
    /**
     * These four keys name the persistent-data entries that button and playerHead write and
     * onClick reads back. The action key decides what a click does; the ability, target and stat
     * keys carry its arguments as strings.
     */
    private final NamespacedKey actionKey;
    private final NamespacedKey abilityKey;
    private final NamespacedKey targetKey;
    private final NamespacedKey statKey;

    /**
     * The keys are namespaced by the plugin, so the tags cannot collide with same-named tags from
     * other plugins.
     */
    public AbilitiesGui(AbilitiesPlugin plugin, AbilityManager manager, RerollManager rerollManager) {
        this.plugin = plugin;
        this.manager = manager;
        this.rerollManager = rerollManager;
        this.actionKey = new NamespacedKey(plugin, "action");
        this.abilityKey = new NamespacedKey(plugin, "ability");
        this.targetKey = new NamespacedKey(plugin, "target");
        this.statKey = new NamespacedKey(plugin, "stat");
    }

    // ----- Main menu -------------------------------------------------------

    public void openMain(Player viewer) {
        // The holder is built before the inventory because createInventory takes it as the owner,
        // and it is then linked to the new inventory. onClick recognises every screen in this
        // class only by this holder type.
        GuiHolder holder = new GuiHolder(GuiHolder.MenuType.MAIN, null, null);
        Inventory inv = Bukkit.createInventory(holder, 9, "Abilities Admin");
        holder.setInventory(inv);
        // The four buttons sit on the odd slots of a single 9-slot row. None of them carries an
        // ability, target or stat tag, because their actions need no arguments.
        inv.setItem(1, button(Material.PLAYER_HEAD, "§aView/Manage Players",
                List.of("§7See every player's ability,", "§7give, replace, or remove it."),
                "open_players", null, null, null));
        inv.setItem(3, button(Material.ANVIL, "§eBalance Abilities",
                List.of("§7Tune damage, cooldowns,", "§7potion levels, durations, etc."),
                "open_balance", null, null, null));
        inv.setItem(5, button(Material.COMPARATOR, "§bServer Settings",
                List.of("§7Kill swap, unique-ability mode,", "§7and ability reroll crafting."),
                "open_settings", null, null, null));
        inv.setItem(7, button(Material.CLOCK, "§bReset All Cooldowns",
                List.of("§7Clears every player's ability", "§7cooldown, all at once."),
                "reset_all_cooldowns", null, null, null));
        viewer.openInventory(inv);
    }

    // ----- Server Settings ------------------------------------------------

    /**
     * Stat keys that should be rendered as a single ON/OFF toggle button rather
     * than a numeric value with +/- controls. Any stat whose key is in this set
     * is treated as a 0/1 boolean.
     */
    private static final Set<String> TOGGLE_KEYS = Set.of(
            "full-disable",
            "windburst-enabled",
            "density-enabled",
            "breach-enabled",
            "duration-mode",
            "public-roll",
            "passive-mode",
            "full-auto-enabled",
            "pity-enabled"
    );

    public void openServerSettings(Player viewer) {
        // Server-wide settings fill slots 0, 1, 3, 4, 5 and 7, with Back in slot 8. Each toggle
        // button is rebuilt from the current config every time this screen opens.
        GuiHolder holder = new GuiHolder(GuiHolder.MenuType.SERVER_SETTINGS, null, null);
        Inventory inv = Bukkit.createInventory(holder, 9, "Server Settings");
        holder.setInventory(inv);
        inv.setItem(0, killSwapButton());
        inv.setItem(1, uniqueAbilityButton());
        inv.setItem(3, rerollEnabledButton());
        AbilityConfig config = manager.getConfig();
        Material rerollMat = config.getRerollMaterial();
        // The button's icon is the configured reroll material itself, so the admin sees the
        // ingredient directly. Left and right clicks both send the same action, and onClick tells
        // the direction apart with isRightClick.
        inv.setItem(4, button(rerollMat, "§eReroll Recipe Ingredient",
                List.of("§7Current: §f" + rerollMat.name(),
                        "",
                        "§aLeft-click: §fNext material",
                        "§cRight-click: §fPrevious material"),
                "cycle_reroll_material", null, null, null));
        int count = config.getRerollCount();
        // The lore advertises steps of 1 and 8; onClick clamps the result to the range 1 to 9.
        inv.setItem(5, button(Material.PAPER, "§eReroll Recipe Amount",
                List.of("§7Current: §f" + count,
                        "§aLeft-click: §f+1",
                        "§cRight-click: §f-1",
                        "§aShift-left: §f+8",
                        "§cShift-right: §f-8"),
                "change_reroll_count", null, null, null));
        inv.setItem(7, button(Material.BOOK, "§bAbility Toggles",
                List.of("§7Enable or disable specific",
                        "§7abilities from being given",
                        "§7or rolled by reroll crafting."),
                "open_ability_toggles", null, null, null));
        inv.setItem(8, button(Material.ARROW, "§7Back", List.of(), "back_main", null, null, null));
        viewer.openInventory(inv);
    }

    /** Lets the admin turn each individual ability on or off. */
    public void openAbilityToggles(Player viewer) {
        // Lays out one slot per ability in enum declaration order, starting at slot 0. clampSize
        // reserves a spare slot so the Back button at size-1 does not overwrite the last ability.
        AbilityType[] types = AbilityType.values();
        int size = clampSize(types.length);
        GuiHolder holder = new GuiHolder(GuiHolder.MenuType.ABILITY_TOGGLES, null, null);
        Inventory inv = Bukkit.createInventory(holder, size, "Ability Toggles");
        holder.setInventory(inv);
        AbilityConfig config = manager.getConfig();

        for (int i = 0; i < types.length; i++) {
            AbilityType type = types[i];
            boolean enabled = config.isAbilityEnabled(type);
            String color = enabled ? "§a" : "§7";
            // The enum constant name goes into the ability tag so that onClick can rebuild the
            // type with AbilityType.valueOf.
            ItemStack item = button(AbilityIcons.iconFor(type),
                    color + type.display(),
                    List.of(enabled ? "§aEnabled" : "§cDisabled", "", "§eClick to toggle"),
                    "toggle_ability_enabled", type.name(), null, null);
            // Enabled abilities get the enchantment glow in addition to their green name, giving
            // two visual cues for the same state.
            if (enabled) {
                item = glow(item);
            }
            inv.setItem(i, item);
        }
        inv.setItem(size - 1, button(Material.ARROW, "§7Back", List.of(), "back_settings", null, null, null));
        viewer.openInventory(inv);
    }

    /**
     * All three setting buttons share one pattern: lime dye with a glow when on, gray dye when
     * off. A click in onClick inverts the stored flag and reopens this screen, which rebuilds the
     * button from the new value.
     */
    private ItemStack killSwapButton() {
        boolean enabled = manager.getConfig().isKillSwapEnabled();
        ItemStack stack = button(enabled ? Material.LIME_DYE : Material.GRAY_DYE,
                enabled ? "§aKill Swap Offers: ON" : "§7Kill Swap Offers: OFF",
                List.of("§7When on, killing a player offers", "§7to swap your abilities.",
                        "", "§eClick to toggle"),
                "toggle_killswap", null, null, null);
        return enabled ? glow(stack) : stack;
    }

    private ItemStack uniqueAbilityButton() {
        boolean enabled = manager.getConfig().isUniqueAbilityMode();
        ItemStack stack = button(enabled ? Material.LIME_DYE : Material.GRAY_DYE,
                enabled ? "§aUnique Ability Mode: ON" : "§7Unique Ability Mode: OFF",
                List.of("§7When on, no two players can", "§7hold the same ability at once.",
                        "", "§eClick to toggle"),
                "toggle_unique_ability", null, null, null);
        return enabled ? glow(stack) : stack;
    }

    private ItemStack rerollEnabledButton() {
        // Unlike the other two toggles, flipping this one also makes onClick refresh the reroll
        // recipe.
        boolean enabled = manager.getConfig().isRerollCraftingEnabled();
        ItemStack stack = button(enabled ? Material.LIME_DYE : Material.GRAY_DYE,
                enabled ? "§aReroll Crafting: ON" : "§7Reroll Crafting: OFF",
                List.of("§7Lets players craft an item", "§7to randomize their ability.",
                        "", "§eClick to toggle"),
                "toggle_reroll_enabled", null, null, null);
        return enabled ? glow(stack) : stack;
    }

    // ----- Player settings (Boss Bar toggle) ------------------------------

    public void openPlayerSettings(Player viewer) {
        GuiHolder holder = new GuiHolder(GuiHolder.MenuType.PLAYER_SETTINGS, null, null);
        Inventory inv = Bukkit.createInventory(holder, 9, "My Ability Settings");
        holder.setInventory(inv);
        // Boss bar state belongs to the viewer, not to a target, so this screen carries no UUID.
        // The toggle always acts on whoever clicks it.
        boolean enabled = manager.isBossBarEnabled(viewer);
        ItemStack toggle = button(enabled ? Material.LIME_DYE : Material.GRAY_DYE,
                enabled ? "§aBoss Bar: ON" : "§7Boss Bar: OFF",
                List.of("§7Shows your ability & cooldown", "§7as a boss bar at the top",
                        "", "§eClick to toggle"),
                "toggle_bossbar", null, null, null);
        inv.setItem(4, enabled ? glow(toggle) : toggle);
        viewer.openInventory(inv);
    }

    // ----- Player list ---------------------------------------------------

    public void openPlayerList(Player viewer) {
        // Only players with an entry in the assignment map are listed, so anyone without an
        // ability does not appear here.
        Map<UUID, AbilityType> all = manager.getAllAssignments();
        int size = clampSize(all.size());
        GuiHolder holder = new GuiHolder(GuiHolder.MenuType.PLAYER_LIST, null, null);
        Inventory inv = Bukkit.createInventory(holder, size, "Players & Abilities");
        holder.setInventory(inv);

        // With no assignments, clampSize(0) gives 9 slots, and the placeholder goes in the middle
        // slot 4. It has no action tag, so clicking it does nothing.
        if (all.isEmpty()) {
            inv.setItem(size / 2, button(Material.BARRIER, "§7No players have abilities yet",
                    List.of(), null, null, null, null));
        } else {
            int slot = 0;
            for (Map.Entry<UUID, AbilityType> entry : all.entrySet()) {
                // Stops one slot short of the end. For example, 60 assignments give clampSize 54,
                // so heads fill slots 0 to 52, the Back button takes slot 53, and the remaining
                // entries are not shown.
                if (slot >= size - 1) {
                    break; // leave room for the back button
                }
                OfflinePlayer offline = Bukkit.getOfflinePlayer(entry.getKey());
                Player online = offline.getPlayer();
                // getName can be null for a UUID the server has no recorded name for, hence the
                // "Unknown" fallback.
                String name = offline.getName() != null ? offline.getName() : "Unknown";
                List<String> lore = new ArrayList<>();
                lore.add("§7Ability: §f" + entry.getValue().display());
                lore.add(online != null ? "§aOnline" : "§7Offline");
                // Cooldown is only looked up for online players, because
                // getCooldownRemainingSeconds takes a Player; offline entries show just "Offline".
                if (online != null) {
                    long cd = manager.getCooldownRemainingSeconds(online);
                    lore.add(cd > 0 ? "§cCooldown: " + cd + "s" : "§aReady");
                }
                lore.add("§eClick to manage");
                // The head's target tag is the UUID string, which onClick parses back to open this
                // player's management screen.
                inv.setItem(slot++, playerHead(offline, name, lore,
                        "manage_player", entry.getKey().toString()));
            }
        }
        inv.setItem(size - 1, button(Material.ARROW, "§7Back", List.of(), "back_main", null, null, null));
        viewer.openInventory(inv);
    }

    // ----- Per-player management -----------------------------------------

    public void openPlayerManage(Player viewer, UUID targetId) {
        OfflinePlayer offline = Bukkit.getOfflinePlayer(targetId);
        String name = offline.getName() != null ? offline.getName() : "Unknown";
        // The target UUID is stored in the holder as well as in each button's target tag. onClick
        // only reads the tag.
        GuiHolder holder = new GuiHolder(GuiHolder.MenuType.PLAYER_MANAGE, targetId, null);
        Inventory inv = Bukkit.createInventory(holder, 9, "Manage " + name);
        holder.setInventory(inv);

        // The ability is read from the full assignment map rather than from an online Player, so
        // offline players' abilities are shown too.
        AbilityType current = manager.getAllAssignments().get(targetId);
        List<String> infoLore = new ArrayList<>();
        infoLore.add("§7Current ability: §f" + (current != null ? current.display() : "None"));
        // The info head gets no action tag, so onClick ignores clicks on it.
        inv.setItem(0, playerHead(offline, "§e" + name, infoLore, null, null));

        // Each action button carries the target UUID string, because onClick has no other way to
        // know which player the screen is about.
        inv.setItem(2, button(Material.NETHER_STAR, "§aGive/Replace Ability",
                List.of("§7Pick an ability to give this", "§7player (overwrites current)."),
                "open_give_picker", null, targetId.toString(), null));
        inv.setItem(4, button(Material.BARRIER, "§cRemove Ability",
                List.of("§7Takes away their current ability entirely."),
                "remove_ability", null, targetId.toString(), null));
        inv.setItem(6, button(Material.CLOCK, "§bReset Cooldown",
                List.of("§7Clears this player's current", "§7ability cooldown."),
                "reset_player_cooldown", null, targetId.toString(), null));
        inv.setItem(8, button(Material.ARROW, "§7Back", List.of(), "back_players", null, null, null));
        viewer.openInventory(inv);
    }

    /** Picker that lists all abilities; clicking one assigns/replaces. */
    public void openGiveAbilityPicker(Player viewer, UUID targetId) {
        AbilityType[] types = AbilityType.values();
        int size = clampSize(types.length);
        GuiHolder holder = new GuiHolder(GuiHolder.MenuType.GIVE_PICKER, targetId, null);
        Inventory inv = Bukkit.createInventory(holder, size, "Give Ability");
        holder.setInventory(inv);

        // current is null when the target has no ability; type.equals(null) is then false, so
        // every entry shows "Click to give/replace".
        AbilityType current = manager.getAllAssignments().get(targetId);
        for (int i = 0; i < types.length; i++) {
            AbilityType type = types[i];
            List<String> lore = List.of(type.equals(current)
                    ? "§aCurrently equipped"
                    : "§7Click to give/replace");
            inv.setItem(i, button(AbilityIcons.iconFor(type),
                    "§f" + type.display(), lore, "give_ability", type.name(),
                    targetId.toString(), null));
        }
        // Back reuses the manage_player action with the same target tag, returning to this
        // player's management screen rather than the player list.
        inv.setItem(size - 1, button(Material.ARROW, "§7Back", List.of(),
                "manage_player", null, targetId.toString(), null));
        viewer.openInventory(inv);
    }

    // ----- Balance abilities ---------------------------------------------

    public void openBalanceList(Player viewer) {
        AbilityType[] types = AbilityType.values();
        // Uses the same layout as the ability toggles: one ability per slot in enum order, with
        // Back in the last slot.
        int size = clampSize(types.length);
        GuiHolder holder = new GuiHolder(GuiHolder.MenuType.BALANCE_LIST, null, null);
        Inventory inv = Bukkit.createInventory(holder, size, "Balance Abilities");
        holder.setInventory(inv);
        for (int i = 0; i < types.length; i++) {
            AbilityType type = types[i];
            inv.setItem(i, button(AbilityIcons.iconFor(type),
                    "§f" + type.display(), List.of("§7Click to edit stats"),
                    "edit_ability", type.name(), null, null));
        }
        inv.setItem(size - 1, button(Material.ARROW, "§7Back", List.of(), "back_main", null, null, null));
        viewer.openInventory(inv);
    }

    public void openBalanceEdit(Player viewer, AbilityType type) {
        AbilityConfig config = manager.getConfig();
        // describe returns the numeric stats of this ability by key; materialKeys lists the stats
        // whose values are block materials and are edited by cycling.
        java.util.Map<String, Number> values = config.describe(type);
        java.util.List<String> materialKeys = config.materialKeysFor(type);
        // The extra +1, on top of clampSize's own reserved slot, leaves two free slots for Reset
        // and Back. For example, 7 numeric stats and 1 material key give 9, then clampSize(9) is
        // 18. Stats fill slots 0 to 7, Reset goes in 16 and Back in 17.
        int size = clampSize(values.size() + materialKeys.size() + 1);
        GuiHolder holder = new GuiHolder(GuiHolder.MenuType.BALANCE_EDIT, null, type);
        Inventory inv = Bukkit.createInventory(holder, size, "Balance: " + type.display());
        holder.setInventory(inv);

        int slot = 0;
        // With nothing to tune, only the placeholder, Reset and Back are placed.
        if (values.isEmpty() && materialKeys.isEmpty()) {
            inv.setItem(size / 2, button(Material.BARRIER, "§7No tunable stats for this ability",
                    List.of(), null, null, null, null));
        } else {
            for (Map.Entry<String, Number> entry : values.entrySet()) {
                String key = entry.getKey();
                StatRules.Rule rule = StatRules.of(key);
                boolean isToggle = TOGGLE_KEYS.contains(key);
                // Toggle keys show ON when the integer value is at least 1. Integer rules show a
                // whole number. All other values show two decimals, so 1.5 is shown as "1.50".
                String displayValue = isToggle
                        ? (entry.getValue().intValue() >= 1 ? "ON" : "OFF")
                        : rule.isInt()
                                ? String.valueOf(entry.getValue().intValue())
                                : String.format("%.2f", entry.getValue().doubleValue());
                // The step values in the lore come from the same StatRules rule that onClick uses,
                // so the advertised step matches the applied one.
                List<String> lore = isToggle
                        ? List.of("§7Current value: §f" + displayValue, "", "§eClick to toggle")
                        : List.of("§7Current value: §f" + displayValue,
                                "§aLeft-click: §f+" + format(rule.step(), rule.isInt()),
                                "§cRight-click: §f-" + format(rule.step(), rule.isInt()),
                                "§aShift-left: §f+" + format(rule.shiftStep(), rule.isInt()),
                                "§cShift-right: §f-" + format(rule.shiftStep(), rule.isInt()));
                // The stat key goes into the stat tag and the ability name into the ability tag;
                // stat_change needs both to locate the config value.
                ItemStack item = button(Material.PAPER, "§e" + key, lore,
                        "stat_change", type.name(), null, key);
                // Give toggle items a glow when enabled for visual distinction.
                if (isToggle && entry.getValue().intValue() >= 1) {
                    item = glow(item);
                }
                inv.setItem(slot++, item);
            }
            // Material stats follow directly after the numeric ones, continuing from the same slot
            // counter.
            for (String key : materialKeys) {
                Material current = config.getMaterial(type, key);
                List<String> lore = List.of(
                        "§7Current block: §f" + current.name(),
                        "",
                        "§aLeft-click: §fNext block",
                        "§cRight-click: §fPrevious block");
                inv.setItem(slot++, button(current, "§e" + key, lore,
                        "cycle_material", type.name(), null, key));
            }
        }
        // Reset sits just before Back. It reverts every stat of the ability, both numeric and
        // material.
        inv.setItem(size - 2, button(Material.TNT, "§cReset to Defaults",
                List.of("§7Reverts every stat for this",
                        "§7ability back to its default value."),
                "reset_ability", type.name(), null, null));
        inv.setItem(size - 1, button(Material.ARROW, "§7Back", List.of(),
                "back_balance_list", null, null, null));
        viewer.openInventory(inv);
    }

    // ----- Click handling ------------------------------------------------

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Only screens built by this class have a GuiHolder; clicks in any other inventory are
        // left untouched.
        if (!(event.getInventory().getHolder() instanceof GuiHolder)) {
            return;
        }
        // The event is cancelled whenever one of these screens is open, even if the click lands in
        // the player's own inventory below it. This keeps buttons from being taken and items from
        // being placed.
        event.setCancelled(true);
        // After cancelling, clicks in the bottom (player) inventory are ignored, so only items in
        // the menu itself trigger actions.
        if (event.getClickedInventory() == null
                || !(event.getClickedInventory().getHolder() instanceof GuiHolder)) {
            return;
        }
        ItemStack clicked = event.getCurrentItem();
        // Clicks on empty slots end here.
        if (clicked == null || clicked.getType() == Material.AIR) {
            return;
        }
        ItemMeta meta = clicked.getItemMeta();
        if (meta == null) {
            return;
        }
        // Items without an action tag, such as placeholders and the info head, are decorative and
        // end handling here.
        String action = meta.getPersistentDataContainer().get(actionKey, PersistentDataType.STRING);
        if (action == null) {
            return;
        }
        Player viewer = (Player) event.getWhoClicked();
        // These tags are null for buttons that did not set them. Each case below reads only the
        // ones its button was given.
        String abilityName = meta.getPersistentDataContainer().get(abilityKey, PersistentDataType.STRING);
        String targetStr = meta.getPersistentDataContainer().get(targetKey, PersistentDataType.STRING);

        // Every case that changes something reopens a screen afterwards, so the displayed values
        // are rebuilt from current state.
        switch (action) {
            case "open_players" -> openPlayerList(viewer);
            case "open_balance" -> openBalanceList(viewer);
            case "open_settings" -> openServerSettings(viewer);
            case "open_ability_toggles" -> openAbilityToggles(viewer);
            case "back_settings" -> openServerSettings(viewer);
            case "back_main" -> openMain(viewer);
            case "back_players" -> openPlayerList(viewer);
            case "back_balance_list" -> openBalanceList(viewer);
            case "manage_player" -> openPlayerManage(viewer, UUID.fromString(targetStr));
            case "open_give_picker" -> openGiveAbilityPicker(viewer, UUID.fromString(targetStr));
            case "give_ability" -> {
                // Giving an ability needs the target online, because assign and canAssign take a
                // Player.
                Player target = Bukkit.getPlayer(UUID.fromString(targetStr));
                if (target == null) {
                    viewer.sendMessage("§cThat player is offline.");
                    return;
                }
                AbilityType type = AbilityType.valueOf(abilityName);
                // canAssign is checked before assign; the rejection message describes a clash
                // under unique ability mode.
                if (!manager.canAssign(target, type)) {
                    viewer.sendMessage("§cUnique ability mode is on and "
                            + type.display() + " is already taken by another player.");
                    return;
                }
                manager.assign(target, type);
                viewer.sendMessage("§aGave " + target.getName() + " the ability: " + type.display());
                target.sendMessage("§aYour ability is now: " + type.display());
                // Refresh the management screen so the "current ability" updates.
                openPlayerManage(viewer, target.getUniqueId());
            }
            case "remove_ability" -> {
                UUID targetId = UUID.fromString(targetStr);
                // Only an online target is cleared and notified. For an offline target nothing is
                // changed here; only the message is sent.
                Player target = Bukkit.getPlayer(targetId);
                if (target != null) {
                    manager.clear(target);
                    target.sendMessage("§cYour ability has been removed.");
                    viewer.sendMessage("§aRemoved ability.");
                } else {
                    viewer.sendMessage("§7Player is offline; their ability will clear next time they're managed online.");
                }
                // The management screen is reopened in both branches, so the info head shows the
                // assignment as it stands after this click.
                openPlayerManage(viewer, targetId);
            }
            case "edit_ability" -> openBalanceEdit(viewer, AbilityType.valueOf(abilityName));
            case "stat_change" -> {
                // Right-click decreases and shift chooses the larger step. For example, with step
                // 0.5 and max 3.0, a left-click on 2.8 gives 3.3, which is clamped to 3.0.
                AbilityType type = AbilityType.valueOf(abilityName);
                String key = meta.getPersistentDataContainer().get(statKey, PersistentDataType.STRING);
                StatRules.Rule rule = StatRules.of(key);
                boolean decrease = event.isRightClick();
                double step = event.isShiftClick() ? rule.shiftStep() : rule.step();
                double delta = decrease ? -step : step;
                AbilityConfig config = manager.getConfig();
                // The current value is read as int or double to match the rule, then widened to
                // double for the arithmetic.
                double current = rule.isInt()
                        ? config.getInt(type, key)
                        : config.getDouble(type, key);
                // Toggle keys ignore the click type and step: any value of 1 or more becomes 0,
                // and anything lower becomes 1.
                double updated = TOGGLE_KEYS.contains(key) ? (current >= 1 ? 0 : 1)
                        : Math.max(rule.min(), Math.min(rule.max(), current + delta));
                // The value is written and saved on every click, so each step is persisted before
                // the screen is redrawn.
                config.set(type, key, updated);
                config.save();
                openBalanceEdit(viewer, type);
            }
            case "toggle_killswap" -> {
                // Each toggle reads the current flag and writes its inverse, so repeated clicks
                // alternate between on and off.
                boolean newState = !manager.getConfig().isKillSwapEnabled();
                manager.getConfig().setKillSwapEnabled(newState);
                openServerSettings(viewer);
            }
            case "toggle_unique_ability" -> {
                boolean newState = !manager.getConfig().isUniqueAbilityMode();
                manager.getConfig().setUniqueAbilityMode(newState);
                openServerSettings(viewer);
            }
            case "toggle_reroll_enabled" -> {
                boolean newState = !manager.getConfig().isRerollCraftingEnabled();
                manager.getConfig().setRerollCraftingEnabled(newState);
                // The recipe is refreshed after a reroll setting changes so the registered recipe
                // matches the new setting.
                rerollManager.refreshRecipe();
                openServerSettings(viewer);
            }
            case "toggle_ability_enabled" -> {
                AbilityType type = AbilityType.valueOf(abilityName);
                AbilityConfig config = manager.getConfig();
                config.setAbilityEnabled(type, !config.isAbilityEnabled(type));
                openAbilityToggles(viewer);
            }
            case "cycle_reroll_material" -> {
                AbilityConfig config = manager.getConfig();
                // The ingredient can only be chosen from this fixed six-entry list, cycled in list
                // order.
                List<Material> palette = List.of(
                        Material.NETHERITE_BLOCK, Material.DIAMOND_BLOCK, Material.EMERALD_BLOCK,
                        Material.GOLD_BLOCK, Material.IRON_BLOCK, Material.NETHER_STAR);
                Material current = config.getRerollMaterial();
                int idx = palette.indexOf(current);
                // A configured material outside the list gives index -1, which is treated as index
                // 0. A left-click then selects index 1, and a right-click selects index 5.
                if (idx < 0) {
                    idx = 0;
                }
                int newIdx;
                if (event.isRightClick()) {
                    // Adding the size before the modulo keeps the index non-negative: from index
                    // 0, (0 - 1 + 6) % 6 = 5 wraps to the last entry.
                    newIdx = (idx - 1 + palette.size()) % palette.size();
                } else {
                    newIdx = (idx + 1) % palette.size();
                }
                config.setRerollMaterial(palette.get(newIdx));
                rerollManager.refreshRecipe();
                openServerSettings(viewer);
            }
            case "change_reroll_count" -> {
                AbilityConfig config = manager.getConfig();
                // Shift clicks move the amount by 8 and plain clicks by 1.
                int step = event.isShiftClick() ? 8 : 1;
                int delta = event.isRightClick() ? -step : step;
                // The result is clamped to 1 to 9. From 3, shift-left gives 11, which becomes 9;
                // shift-right gives -5, which becomes 1.
                config.setRerollCount(Math.max(1, Math.min(9, config.getRerollCount() + delta)));
                rerollManager.refreshRecipe();
                openServerSettings(viewer);
            }
            case "toggle_bossbar" -> {
                // Acts on the viewer's own setting, matching the player settings screen that holds
                // this button.
                boolean newState = !manager.isBossBarEnabled(viewer);
                manager.setBossBarEnabled(viewer, newState);
                openPlayerSettings(viewer);
            }
            case "cycle_material" -> {
                AbilityType type = AbilityType.valueOf(abilityName);
                String key = meta.getPersistentDataContainer().get(statKey, PersistentDataType.STRING);
                AbilityConfig config = manager.getConfig();
                // The third argument is true for forward, so a left-click moves to the next block
                // and a right-click to the previous one; the result is saved right away.
                config.cycleMaterial(type, key, !event.isRightClick());
                config.save();
                openBalanceEdit(viewer, type);
            }
            case "reset_ability" -> {
                AbilityType type = AbilityType.valueOf(abilityName);
                // Resets all stats of the ability in one call, then reopens the edit screen so
                // every value shows its default.
                manager.getConfig().resetToDefault(type);
                viewer.sendMessage("§aReset " + type.display() + " to default values.");
                openBalanceEdit(viewer, type);
            }
            case "reset_all_cooldowns" -> {
                // Wipe every player's ability cooldown in one click.
                manager.resetAllCooldowns();
                viewer.sendMessage("§aReset ability cooldowns for everyone.");
                openMain(viewer);
            }
            case "reset_player_cooldown" -> {
                UUID targetId = UUID.fromString(targetStr);
                // The cooldown is reset by UUID directly, unlike give and remove, which first look
                // up the online Player.
                manager.resetCooldown(targetId);
                OfflinePlayer target = Bukkit.getOfflinePlayer(targetId);
                viewer.sendMessage("§aReset cooldown for "
                        + (target.getName() != null ? target.getName() : "that player") + ".");
                openPlayerManage(viewer, targetId);
            }
            // Unknown action strings are ignored; the click is already cancelled.
            default -> { }
        }
    }

    // ----- Inventory size helpers -----------------------------------------

    /** Picks the smallest valid chest size that fits {@code contentCount} items plus navigation. */
    private int clampSize(int contentCount) {
        // For example, 12 items need 13 slots, (13 + 8) / 9 = 2 rows, so the size is 18. With 0
        // items, 1 slot is needed, giving 9.
        int needed = contentCount + 1; // reserve a slot for the back button
        int size = ((needed + 8) / 9) * 9;
        // Keeps the size a multiple of 9 between one row and the six-row maximum that Bukkit chest
        // inventories accept.
        return Math.max(9, Math.min(54, size));
    }

    private String format(double value, boolean isInt) {
        // Integer steps are cast, so the fraction is dropped (2.0 becomes "2"); others use two
        // decimals (0.25 stays "0.25").
        return isInt ? String.valueOf((int) value) : String.format("%.2f", value);
    }

    // ----- Item helpers --------------------------------------------------

    /** Adds an enchantment glow effect to an item to indicate an "enabled" state. */
    private ItemStack glow(ItemStack stack) {
        // Adds a hidden Unbreaking enchantment, which makes the item glow without showing any
        // enchantment text. The same stack is changed in place and returned.
        ItemMeta meta = stack.getItemMeta();
        meta.addEnchant(org.bukkit.enchantments.Enchantment.UNBREAKING, 1, true);
        meta.addItemFlags(org.bukkit.inventory.ItemFlag.HIDE_ENCHANTS);
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * Builds a menu item with the given icon, name and lore. Null tag arguments are not written,
     * so onClick reads null for them; a null action makes the item decorative.
     */
    private ItemStack button(Material material, String name, List<String> lore,
                             String action, String ability, String target, String stat) {
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(lore);
        if (action != null) {
            meta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, action);
        }
        if (ability != null) {
            meta.getPersistentDataContainer().set(abilityKey, PersistentDataType.STRING, ability);
        }
        if (target != null) {
            meta.getPersistentDataContainer().set(targetKey, PersistentDataType.STRING, target);
        }
        if (stat != null) {
            meta.getPersistentDataContainer().set(statKey, PersistentDataType.STRING, stat);
        }
        stack.setItemMeta(meta);
        return stack;
    }

    /**
     * Builds a player-head button showing the given player's skin. It writes only the action and
     * target tags, so clicks on it never carry an ability or stat. The name always gets a white
     * colour code prefix.
     */
    private ItemStack playerHead(OfflinePlayer owner, String name, List<String> lore,
                                 String action, String target) {
        ItemStack stack = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) stack.getItemMeta();
        meta.setDisplayName("§f" + name);
        meta.setLore(lore);
        meta.setOwningPlayer(owner);
        if (action != null) {
            meta.getPersistentDataContainer().set(actionKey, PersistentDataType.STRING, action);
        }
        if (target != null) {
            meta.getPersistentDataContainer().set(targetKey, PersistentDataType.STRING, target);
        }
        stack.setItemMeta(meta);
        return stack;
    }
}

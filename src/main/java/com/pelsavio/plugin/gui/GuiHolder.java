/*
 * Tags an open inventory with its menu type and with the player and ability it was opened for, so
 * the inventory's holder can be read back to tell menus apart. All three tags are fixed at
 * construction. The inventory is attached afterwards through setInventory, and getInventory
 * returns null until that call.
 */
package com.pelsavio.plugin.gui;

import com.pelsavio.plugin.AbilityType;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class GuiHolder implements InventoryHolder {

    private Inventory inventory;
    private final MenuType menuType;
    private final UUID targetPlayer;
    private final AbilityType abilityType;

    public enum MenuType {
        MAIN,
        PLAYER_LIST,
        PLAYER_MANAGE,
        BALANCE_LIST,
        BALANCE_EDIT,
        PLAYER_SETTINGS,
        SERVER_SETTINGS,
        ABILITY_TOGGLES,
        GIVE_PICKER
    }

    public GuiHolder(MenuType menuType, UUID targetPlayer, AbilityType abilityType) {
        this.menuType = menuType;
        this.targetPlayer = targetPlayer;
        this.abilityType =  abilityType;
    }

    public void setInventory(Inventory inv) {
        this.inventory = inv;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public MenuType getMenuType() {
        return menuType;
    }

    public UUID getTargetPlayer() {
        return targetPlayer;
    }

    public AbilityType getAbilityType() {
        return abilityType;
    }
}

// Stand-in of the server: an inventory of slots. A player's has 36 slots, then boots, leggings,
// chestplate, helmet and the off hand (36 to 40); slot 0 is the main hand. Mobs wear theirs the same way.
package standin;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class InventoryImpl implements PlayerInventory, EntityEquipment {
    public static final int BOOTS = 36;
    public static final int LEGS = 37;
    public static final int CHEST = 38;
    public static final int HEAD = 39;
    public static final int OFF_HAND = 40;
    /**
     * Slot 0 is always the main hand here. In the server the main hand is whichever hotbar slot
     * the player has selected.
     */
    private static final int MAIN_HAND = 0;

    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] slots;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    public InventoryImpl(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    /** A player's or a mob's own inventory. */
    static InventoryImpl personal() {
        return new InventoryImpl(null, 41, "Inventory");
    }

    private static boolean empty(ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }

    @Override
    public ItemStack getItem(int slot) {
        return empty(slots[slot]) ? null : slots[slot];
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return slots.length;
    }

    public String getTitle() {
        return title;
    }

    private ItemStack orAir(int slot) {
        ItemStack item = getItem(slot);
        return item != null ? item : new ItemStack(Material.AIR);
    }

    @Override
    public ItemStack getItemInMainHand() {
        return orAir(MAIN_HAND);
    }

    @Override
    public ItemStack getItemInOffHand() {
        return orAir(OFF_HAND);
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(MAIN_HAND, item);
    }

    @Override
    public void setItemInOffHand(ItemStack item) {
        setItem(OFF_HAND, item);
    }

    @Override
    public ItemStack getHelmet() {
        return getItem(HEAD);
    }

    @Override
    public ItemStack getChestplate() {
        return getItem(CHEST);
    }

    @Override
    public ItemStack getLeggings() {
        return getItem(LEGS);
    }

    @Override
    public ItemStack getBoots() {
        return getItem(BOOTS);
    }

    /** Puts each item in the first empty storage slot; what finds none comes back, by argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        int storage = Math.min(slots.length, BOOTS);
        for (int i = 0; i < items.length; i++) {
            int free = -1;
            for (int s = 0; s < storage && free < 0; s++) if (empty(slots[s])) free = s;
            // The whole item goes into one empty slot. Unlike the server, it never tops up a
            // matching stack or splits an item that goes over the stack size.
            if (free >= 0) slots[free] = items[i];
            else left.put(i, items[i]);
        }
        return left;
    }

    @Override
    public void setHelmet(ItemStack item) {
        setItem(HEAD, item);
    }

    @Override
    public void setChestplate(ItemStack item) {
        setItem(CHEST, item);
    }

    @Override
    public void setLeggings(ItemStack item) {
        setItem(LEGS, item);
    }

    @Override
    public void setBoots(ItemStack item) {
        setItem(BOOTS, item);
    }

    @Override
    public void setHelmetDropChance(float chance) {
        dropChances.put(EquipmentSlot.HEAD, chance);
    }

    @Override
    public void setChestplateDropChance(float chance) {
        dropChances.put(EquipmentSlot.CHEST, chance);
    }

    @Override
    public void setLeggingsDropChance(float chance) {
        dropChances.put(EquipmentSlot.LEGS, chance);
    }

    @Override
    public void setBootsDropChance(float chance) {
        dropChances.put(EquipmentSlot.FEET, chance);
    }

    @Override
    public void setItemInMainHandDropChance(float chance) {
        dropChances.put(EquipmentSlot.HAND, chance);
    }

    /** The chance a mob drops what it wears in this slot when it dies; the server's default is 8.5%. */
    float dropChance(EquipmentSlot slot) {
        return dropChances.getOrDefault(slot, 0.085f);
    }
}

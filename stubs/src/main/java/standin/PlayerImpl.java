// Stand-in of the server: a player, with what they are told, their inventory and open screen, item
// cooldowns that count down, and the things a player does (swap hands, click, move, use, break, shoot).
package standin;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;

public class PlayerImpl extends LivingImpl implements Player {
    private final String name;
    private final List<String> messages = new ArrayList<>();
    private final Map<Material, Integer> cooldowns = new EnumMap<>(Material.class);
    private final Map<UUID, Map<EquipmentSlot, ItemStack>> seenEquipment = new HashMap<>();
    private boolean online = true;
    private InventoryImpl openInventory;
    private boolean sneaking;
    private boolean shieldRaised;
    private float exhaustion;

    PlayerImpl(WorldImpl world, UUID id, String name, Location at) {
        super(world, id, at, "PLAYER", 0.6, 1.8, 20, 1, 0.1);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server().print(name + " << " + message);
    }

    /** Everything this player has been told, oldest first. */
    public List<String> messages() {
        return messages;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    void setOffline() {
        online = false;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** Blocking: a raised shield in either hand that is not disabled. */
    @Override
    public boolean isBlocking() {
        return shieldRaised && shield() != null && !hasCooldown(Material.SHIELD);
    }

    public void setBlocking(boolean raised) {
        shieldRaised = raised;
    }

    ItemStack shield() {
        for (ItemStack item : new ItemStack[] {equipment.getItem(0), equipment.getItem(InventoryImpl.OFF_HAND)}) {
            if (item != null && item.getType() == Material.SHIELD) return item;
        }
        return null;
    }

    /** Whether a point lies in front of this player (within 90 degrees of where they look). */
    boolean faces(Location point) {
        org.bukkit.util.Vector to = point.toVector().subtract(location.toVector()).setY(0);
        org.bukkit.util.Vector look = location.getDirection().setY(0);
        return to.lengthSquared() == 0 || to.getX() * look.getX() + to.getZ() * look.getZ() > 0;
    }

    @Override
    public InventoryImpl getInventory() {
        return equipment;
    }

    @Override
    public void openInventory(Inventory inventory) {
        openInventory = (InventoryImpl) inventory;
        server().printInventory(this, openInventory);
    }

    public InventoryImpl openInventory() {
        return openInventory;
    }

    @Override
    public float getExhaustion() {
        return exhaustion;
    }

    @Override
    public void setExhaustion(float exhaustion) {
        this.exhaustion = exhaustion;
    }

    @Override
    public int getCooldown(Material material) {
        return cooldowns.getOrDefault(material, 0);
    }

    @Override
    public void setCooldown(Material material, int ticks) {
        if (ticks > 0) cooldowns.put(material, ticks);
        else cooldowns.remove(material);
    }

    @Override
    public boolean hasCooldown(Material material) {
        return getCooldown(material) > 0;
    }

    @Override
    public void sendEquipmentChange(LivingEntity entity, EquipmentSlot slot, ItemStack item) {
        seenEquipment.computeIfAbsent(entity.getUniqueId(), k -> new EnumMap<>(EquipmentSlot.class)).put(slot, item);
    }

    @Override
    public void sendEquipmentChange(LivingEntity entity, Map<EquipmentSlot, ItemStack> items) {
        items.forEach((slot, item) -> sendEquipmentChange(entity, slot, item));
    }

    /** What this player was last shown in each slot of another entity, by equipment packets. */
    public Map<EquipmentSlot, ItemStack> seenEquipment(LivingEntity entity) {
        return seenEquipment.getOrDefault(entity.getUniqueId(), Map.of());
    }

    @Override
    double eyeHeight() {
        return 1.62;
    }

    /** The damage of a melee hit with what is in the main hand, as the game rates swords and axes. */
    @Override
    double meleeDamage() {
        String n = getInventory().getItemInMainHand().getType().name();
        String tier = n.substring(0, Math.max(0, n.indexOf('_')));
        if (n.endsWith("_SWORD")) {
            return switch (tier) {
                case "STONE" -> 5;
                case "IRON" -> 6;
                case "DIAMOND" -> 7;
                case "NETHERITE" -> 8;
                default -> 4;
            };
        }
        if (n.endsWith("_AXE")) {
            return switch (tier) {
                case "STONE", "IRON", "DIAMOND" -> 9;
                case "NETHERITE" -> 10;
                default -> 7;
            };
        }
        return super.meleeDamage();
    }

    /** Offers the wear to the listeners, then adds what they leave to the item; at its durability it breaks. */
    void wear(ItemStack item, int amount) {
        if (item == null || item.getType().getMaxDurability() <= 0) return;
        PlayerItemDamageEvent event = call(new PlayerItemDamageEvent(this, item, amount));
        if (event.isCancelled() || event.getDamage() <= 0) return;
        Damageable meta = (Damageable) item.getItemMeta();
        meta.setDamage(meta.getDamage() + event.getDamage());
        item.setItemMeta(meta);
        if (meta.getDamage() >= item.getType().getMaxDurability()) item.setAmount(0);
    }

    /** A dead player comes back at the spawn point with full health and keeps their inventory. */
    @Override
    void afterDeath() {
        revive(world.spawnLocation());
    }

    /** Cooldowns on items count down one tick. */
    @Override
    void tick() {
        super.tick();
        cooldowns.replaceAll((m, t) -> t - 1);
        cooldowns.values().removeIf(t -> t <= 0);
    }

    /** The swap-hands key pressed while sneaking; the hands swap unless a listener calls it off. */
    public void swapHands() {
        boolean was = sneaking;
        sneaking = true;
        if (!call(new PlayerSwapHandItemsEvent(this)).isCancelled()) {
            ItemStack main = equipment.getItem(0);
            equipment.setItem(0, equipment.getItem(InventoryImpl.OFF_HAND));
            equipment.setItem(InventoryImpl.OFF_HAND, main);
        }
        sneaking = was;
    }

    /** A click on a slot of the open screen: its own slots first, then this player's 36 storage slots. */
    public void click(int slot, boolean right, boolean shift) {
        if (openInventory == null) return;
        boolean top = slot < openInventory.getSize();
        InventoryImpl clicked = top ? openInventory : equipment;
        ItemStack current = clicked.getItem(top ? slot : slot - openInventory.getSize());
        call(new InventoryClickEvent(this, openInventory, clicked, current, right, shift));
    }

    /** A step to the given place; listeners may call it off or send the player elsewhere. */
    public void moveTo(Location to) {
        PlayerMoveEvent event = call(new PlayerMoveEvent(this, getLocation(), to.clone()));
        if (!event.isCancelled() && event.getTo() != null) location = event.getTo().clone();
    }

    /** A right-click into the air: the client reports it for the main hand, then for the off hand. */
    public void rightClick() {
        ItemStack main = equipment.getItem(0);
        call(new PlayerInteractEvent(this, Action.RIGHT_CLICK_AIR, main, EquipmentSlot.HAND));
        ItemStack off = equipment.getItem(InventoryImpl.OFF_HAND);
        call(new PlayerInteractEvent(this, Action.RIGHT_CLICK_AIR, off, EquipmentSlot.OFF_HAND));
    }

    /** Breaks a block with the main hand: unless a listener calls it off, the block drops what it gives
     *  (if the listeners still want the drops) and its experience, and the tool wears. */
    public boolean breakBlock(Block block) {
        if (block.getType().isAir()) return false;
        BlockBreakEvent event = call(new BlockBreakEvent(block, this, ((BlockImpl) block).experience()));
        if (event.isCancelled()) return false;
        ItemStack tool = equipment.getItem(0);
        if (event.isDropItems() && !block.getType().isAir()) block.breakNaturally(tool);
        block.setType(Material.AIR);
        if (event.getExpToDrop() > 0) {
            world.spawn(block.getLocation(), ExperienceOrb.class).setExperience(event.getExpToDrop());
        }
        wear(tool, 1);
        return true;
    }

    /** Looses an arrow from the bow in the main hand, drawn to the given force (0 to 1). */
    public Arrow shootBow(float force) {
        ItemStack bow = equipment.getItem(0);
        Location eye = getEyeLocation();
        Arrow arrow = world.spawnArrow(eye, eye.getDirection(), force * 3, 0);
        arrow.setShooter(this);
        if (call(new EntityShootBowEvent(this, bow, arrow, force)).isCancelled()) {
            arrow.remove();
            return null;
        }
        wear(bow, 1);
        return arrow.isValid() ? arrow : null;
    }
}

// Stand-in of the server: one block position, reading and writing its world's block map.
package standin;

import static org.bukkit.Material.*;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

public record BlockImpl(WorldImpl getWorld, int getX, int getY, int getZ) implements Block {
    private static final Set<Material> PASSABLE = EnumSet.of(AIR, WATER, LAVA, COBWEB, FERN, END_PORTAL, END_GATEWAY);
    /** What each ore gives, and how many, before Fortune. */
    private static final Map<Material, ItemStack> ORE_DROPS = Map.ofEntries(
            Map.entry(COAL_ORE, new ItemStack(COAL)), Map.entry(DEEPSLATE_COAL_ORE, new ItemStack(COAL)),
            Map.entry(COPPER_ORE, new ItemStack(RAW_COPPER, 2)), Map.entry(IRON_ORE, new ItemStack(RAW_IRON)),
            Map.entry(DEEPSLATE_IRON_ORE, new ItemStack(RAW_IRON)), Map.entry(GOLD_ORE, new ItemStack(RAW_GOLD)),
            Map.entry(DIAMOND_ORE, new ItemStack(DIAMOND)), Map.entry(DEEPSLATE_DIAMOND_ORE, new ItemStack(DIAMOND)),
            Map.entry(EMERALD_ORE, new ItemStack(EMERALD)), Map.entry(LAPIS_ORE, new ItemStack(LAPIS_LAZULI, 4)),
            Map.entry(REDSTONE_ORE, new ItemStack(REDSTONE, 4)), Map.entry(NETHER_QUARTZ_ORE, new ItemStack(QUARTZ)));
    private static final Random RANDOM = new Random();

    @Override
    public Material getType() {
        return getWorld.typeAt(getX, getY, getZ);
    }

    @Override
    public void setType(Material type) {
        getWorld.setTypeAt(getX, getY, getZ, type);
    }

    @Override
    public void setType(Material type, boolean applyPhysics) {
        // applyPhysics is ignored here, whereas the server updates neighbouring blocks when it is
        // true.
        setType(type);
    }

    @Override
    public BlockData getBlockData() {
        return new BlockDataImpl(getType());
    }

    @Override
    public void setBlockData(BlockData data) {
        setType(data.getMaterial());
    }

    @Override
    public void setBlockData(BlockData data, boolean applyPhysics) {
        setType(data.getMaterial());
    }

    @Override
    public Location getLocation() {
        return new Location(getWorld, getX, getY, getZ);
    }

    @Override
    public Block getRelative(BlockFace face) {
        return getWorld.getBlockAt(getX + face.getModX(), getY + face.getModY(), getZ + face.getModZ());
    }

    /** Ores give their item, multiplied by a Fortune roll as the game does; stone gives cobblestone; leaves
     *  sometimes an apple (more often with Fortune); other blocks themselves; air, fluids and unbreakable
     *  blocks nothing. */
    @Override
    public Collection<ItemStack> getDrops(ItemStack tool) {
        Material type = getType();
        // Only Fortune is read here, so Silk Touch, which makes a block drop itself in the game,
        // has no effect.
        int fortune = tool == null ? 0 : tool.getEnchantmentLevel(Enchantment.FORTUNE);
        List<ItemStack> drops = new ArrayList<>();
        if (ORE_DROPS.containsKey(type)) {
            ItemStack drop = ORE_DROPS.get(type).clone();
            // Base counts never vary here, though in the game copper, lapis and redstone ore first
            // roll a count in a range, such as copper 2 to 5.
            drop.setAmount(drop.getAmount() * (1 + Math.max(0, RANDOM.nextInt(fortune + 2) - 1)));
            drops.add(drop);
        } else if (type == OAK_LEAVES || type == DARK_OAK_LEAVES) {
            if (RANDOM.nextDouble() < 0.005 * (fortune + 1)) drops.add(new ItemStack(APPLE));
        } else if (type == STONE) {
            drops.add(new ItemStack(COBBLESTONE));
        } else if (!PASSABLE.contains(type) && type.getHardness() >= 0) {
            drops.add(new ItemStack(type));
        }
        return drops;
    }

    @Override
    public boolean breakNaturally(ItemStack tool) {
        if (getType().isAir()) return false;
        Collection<ItemStack> drops = getDrops(tool);
        setType(AIR);
        Location center = getLocation().add(0.5, 0.5, 0.5);
        for (ItemStack drop : drops) getWorld.dropItemNaturally(center, drop);
        return true;
    }

    @Override
    public boolean isPassable() {
        return PASSABLE.contains(getType());
    }

    /** The experience a broken block gives, as ores give it. */
    int experience() {
        Material type = getType();
        // Constant here, whereas in the game ore experience is random in a range, such as coal 0
        // to 2 and diamond 3 to 7.
        if (type == COAL_ORE || type == DEEPSLATE_COAL_ORE) return 1;
        if (type == NETHER_QUARTZ_ORE || type == LAPIS_ORE || type == REDSTONE_ORE) return 3;
        if (type == DIAMOND_ORE || type == DEEPSLATE_DIAMOND_ORE || type == EMERALD_ORE) return 5;
        return 0;
    }

}

// Stand-in for the game's item stack: an item name, "air" when empty.
package net.minecraft.world.item;

public record ItemStack(String item) {
    public boolean isEmpty() {
        return item.equals("air");
    }
}

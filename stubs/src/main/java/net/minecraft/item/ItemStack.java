// Stand-in for net.minecraft.item.ItemStack: an item, a count and a metadata value; empty without an item or count.
package net.minecraft.item;

public class ItemStack {
    public static final ItemStack field_190927_a = new ItemStack(null, 0, 0);

    private final Item item;
    private final int count;
    private final int meta;

    public ItemStack(Item item, int count, int meta) {
        this.item = item;
        this.count = count;
        this.meta = meta;
    }

    public boolean func_190926_b() {
        // There is no air or metadata-range check, unlike vanilla.
        return this == field_190927_a || item == null || count <= 0;
    }

    @Override
    public String toString() {
        return func_190926_b() ? "empty" : item + "@" + meta + (count == 1 ? "" : " x" + count);
    }
}

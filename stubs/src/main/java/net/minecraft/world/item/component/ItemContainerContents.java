// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

/** The stacks a container item holds, by slot. */
public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    private record Entry(int slot, ItemStack item) {
        /**
         * Slots here accept any int. Minecraft's codec allows only slots 0 to 255 and at most 256
         * entries.
         */
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("slot").forGetter(Entry::slot),
                ItemStack.CODEC.fieldOf("item").forGetter(Entry::item)
        ).apply(instance, Entry::new));
    }

    public static final Codec<ItemContainerContents> CODEC = Entry.CODEC.listOf().xmap(ItemContainerContents::fromEntries, ItemContainerContents::entries);

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    /** Keeps the stacks in their slots; trailing empty slots are dropped. */
    public static ItemContainerContents fromItems(List<ItemStack> items) {
        int last = items.size() - 1;
        while (last >= 0 && items.get(last).isEmpty()) {
            last--;
        }
        List<ItemStack> copy = new ArrayList<>();
        for (int i = 0; i <= last; i++) {
            copy.add(items.get(i).copy());
        }
        return copy.isEmpty() ? EMPTY : new ItemContainerContents(copy);
    }

    /** Copies the stacks into the list, slot by slot, as far as it reaches. */
    public void copyInto(List<ItemStack> target) {
        for (int i = 0; i < target.size(); i++) {
            target.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
        }
    }

    private static ItemContainerContents fromEntries(List<Entry> entries) {
        List<ItemStack> items = new ArrayList<>();
        for (Entry entry : entries) {
            while (items.size() <= entry.slot()) {
                items.add(ItemStack.EMPTY);
            }
            items.set(entry.slot(), entry.item());
        }
        return fromItems(items);
    }

    private List<Entry> entries() {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) {
                entries.add(new Entry(i, items.get(i)));
            }
        }
        return entries;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (!ItemStack.matches(items.get(i), other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return items.size();
    }
}

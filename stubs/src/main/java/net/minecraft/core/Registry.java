// Stand-in for the Minecraft host, not its code.
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/** Entries by id, in registration order, with the data maps that data packs attach to them. */
public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new HashMap<>();
    private final Map<DataMapType<T, ?>, Map<ResourceKey<T>, Object>> dataMaps = new HashMap<>();
    private final Map<TagKey<T>, Set<ResourceKey<T>>> tags = new HashMap<>();
    private final Map<Identifier, Identifier> aliases = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byId.containsKey(entryKey.location())) {
            throw new IllegalStateException("Duplicate registration " + entryKey);
        }
        Holder.Reference<T> holder = new Holder.Reference<>(this, entryKey, value);
        byId.put(entryKey.location(), holder);
        byValue.put(value, holder);
        return holder;
    }

    public Holder.Reference<T> register(Identifier id, T value) {
        return register(ResourceKey.create(key, id), value);
    }

    @Nullable
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(resolve(id)));
    }

    /** Lets an id that is not registered stand for another, as old names do for renamed entries. */
    public void addAlias(Identifier from, Identifier to) {
        if (!from.equals(to)) {
            aliases.put(from, to);
        }
    }

    private Identifier resolve(Identifier id) {
        Identifier current = id;
        for (int i = 0; i <= aliases.size() && !byId.containsKey(current) && aliases.containsKey(current); i++) {
            current = aliases.get(current);
        }
        return current;
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return get(entryKey.location());
    }

    /**
     * Any unknown id gives null here, for every registry. In Minecraft the block and item
     * registries are defaulted registries: they give air for an unknown id, and getKey on them
     * gives air's id for a value that is not registered.
     */
    @Nullable
    public T getValue(Identifier id) {
        Holder.Reference<T> holder = byId.get(resolve(id));
        return holder == null ? null : holder.value();
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(getValue(id));
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(resolve(id));
    }

    public Holder.Reference<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        if (holder == null) {
            throw new IllegalStateException("Not registered in " + key.location() + ": " + value);
        }
        return holder;
    }

    public Set<Identifier> keySet() {
        return byId.keySet();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).iterator();
    }

    /** Adds entries to a tag, as a data pack does. */
    public void addToTag(TagKey<T> tag, ResourceKey<T> entry) {
        tags.computeIfAbsent(tag, t -> new HashSet<>()).add(entry);
    }

    public boolean isInTag(TagKey<T> tag, ResourceKey<T> entry) {
        return tags.getOrDefault(tag, Set.of()).contains(entry);
    }

    /** Sets one entry's value in a data map, as a data pack does. */
    public <A> void putData(DataMapType<T, A> type, ResourceKey<T> entry, A value) {
        dataMaps.computeIfAbsent(type, t -> new HashMap<>()).put(entry, value);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <A> A getData(DataMapType<T, A> type, ResourceKey<T> entry) {
        Map<ResourceKey<T>, Object> map = dataMaps.get(type);
        return map == null ? null : (A) map.get(entry);
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}

// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Block loot tables. The stand-in's own blocks drop themselves; a mod's block drops what its data
 * pack's table {@code data/<namespace>/loot_table/blocks/<path>.json} gives, and nothing without
 * one, as in the game. Of the table's parts it reads item entries, the
 * {@code minecraft:block_state_property} condition on pools, and the
 * {@code minecraft:copy_components} function from the block entity with its include and exclude
 * lists.
 */
public final class BlockLoot {
    public static final Set<Block> DROPS_SELF = new HashSet<>();
    private static final Map<Block, Optional<JsonObject>> TABLES = new HashMap<>();

    private BlockLoot() {
    }

    /** What breaking the block in that state drops, given its block entity. */
    public static List<ItemStack> drops(BlockState state, @Nullable BlockEntity blockEntity) {
        List<ItemStack> drops = new ArrayList<>();
        if (DROPS_SELF.contains(state.getBlock())) {
            ItemStack drop = new ItemStack(state.getBlock().asItem());
            if (!drop.isEmpty()) {
                if (blockEntity != null) {
                    copyComponents(blockEntity, new JsonObject(), drop);
                }
                drops.add(drop);
            }
            return drops;
        }
        JsonObject table = TABLES.computeIfAbsent(state.getBlock(), BlockLoot::read).orElse(null);
        if (table == null) {
            return drops;
        }
        for (JsonElement pool : table.getAsJsonArray("pools")) {
            if (!conditionsHold(pool.getAsJsonObject(), state)) {
                continue;
            }
            // Here rolls must be a plain whole number, and bonus_rolls is ignored; the game also
            // accepts number providers such as uniform ranges and adds bonus rolls scaled by luck.
            for (int roll = 0; roll < pool.getAsJsonObject().get("rolls").getAsInt(); roll++) {
                for (JsonElement element : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    JsonObject entry = element.getAsJsonObject();
                    // Entries of other types, such as alternatives or tag entries, are skipped
                    // without notice here, while the game expands them.
                    if (!entry.get("type").getAsString().equals("minecraft:item")) {
                        continue;
                    }
                    ItemStack drop = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString())));
                    if (entry.has("functions")) {
                        for (JsonElement function : entry.getAsJsonArray("functions")) {
                            String name = function.getAsJsonObject().get("function").getAsString();
                            if (!name.equals("minecraft:copy_components")) {
                                // Any other function, such as set_count or explosion_decay, throws
                                // here, while the game applies it.
                                throw new UnsupportedOperationException("loot function " + name);
                            }
                            if (blockEntity != null) {
                                copyComponents(blockEntity, function.getAsJsonObject(), drop);
                            }
                        }
                    }
                    drops.add(drop);
                    // Each roll takes the first item entry and stops, ignoring weights and entry
                    // conditions; the game picks one of the entries whose conditions pass, at
                    // random by weight.
                    break;
                }
            }
        }
        return drops;
    }

    private static Optional<JsonObject> read(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        if (id == null) {
            return Optional.empty();
        }
        String path = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        try (InputStream in = BlockLoot.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return Optional.empty();
            }
            return Optional.of(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Whether every condition of a pool holds for the broken state. */
    private static boolean conditionsHold(JsonObject pool, BlockState state) {
        if (!pool.has("conditions")) {
            return true;
        }
        for (JsonElement element : pool.getAsJsonArray("conditions")) {
            JsonObject condition = element.getAsJsonObject();
            String name = condition.get("condition").getAsString();
            if (!name.equals("minecraft:block_state_property")) {
                throw new UnsupportedOperationException("loot condition " + name);
            }
            if (!Identifier.parse(condition.get("block").getAsString()).equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()))) {
                return false;
            }
            if (condition.has("properties")) {
                for (Map.Entry<String, JsonElement> wanted : condition.getAsJsonObject("properties").entrySet()) {
                    Property<?> property = state.getProperties().stream().filter(p -> p.getName().equals(wanted.getKey())).findFirst().orElse(null);
                    // Here a property value must be a plain string; the game also accepts an
                    // object with min and max bounds, on which getAsString throws.
                    if (property == null || !String.valueOf(state.getValue(property)).equals(wanted.getValue().getAsString())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Copies the block entity's kept components named by the function's include and exclude lists. */
    private static void copyComponents(BlockEntity blockEntity, JsonObject function, ItemStack to) {
        Set<Identifier> include = ids(function, "include");
        Set<Identifier> exclude = ids(function, "exclude");
        DataComponentMap kept = blockEntity.collectComponents();
        for (DataComponentType<?> type : kept.keySet()) {
            Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
            if ((include == null || include.contains(id)) && (exclude == null || !exclude.contains(id))) {
                copy(kept, type, to);
            }
        }
    }

    @Nullable
    private static Set<Identifier> ids(JsonObject function, String list) {
        if (!function.has(list)) {
            return null;
        }
        Set<Identifier> ids = new HashSet<>();
        function.getAsJsonArray(list).forEach(id -> ids.add(Identifier.parse(id.getAsString())));
        return ids;
    }

    private static <T> void copy(DataComponentMap from, DataComponentType<T> type, ItemStack to) {
        to.set(type, from.get(type));
    }
}

// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.level.storage.loot;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The blocks whose loot table drops the block itself. A block with no loot table drops nothing,
 * as in the game; the stand-in's own blocks drop themselves, and a mod's block drops itself when
 * its data pack's table {@code data/<namespace>/loot_table/blocks/<path>.json} has an item entry
 * naming the block's id.
 */
public final class BlockLoot {
    public static final Set<Block> DROPS_SELF = new HashSet<>();
    private static final Pattern ITEM_ENTRY = Pattern.compile("\\{[^{}]*\"type\"\\s*:\\s*\"minecraft:item\"[^{}]*?\"name\"\\s*:\\s*\"([^\"]+)\"");
    private static final Map<Block, Boolean> FROM_DATA = new HashMap<>();

    private BlockLoot() {
    }

    public static boolean dropsSelf(Block block) {
        return DROPS_SELF.contains(block) || FROM_DATA.computeIfAbsent(block, BlockLoot::tableDropsSelf);
    }

    private static boolean tableDropsSelf(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        if (id == null) {
            return false;
        }
        String path = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        try (InputStream in = BlockLoot.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return false;
            }
            Matcher entry = ITEM_ENTRY.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (entry.find()) {
                if (entry.group(1).equals(id.toString())) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

package com.cysaza.enderio_evolution.event;

import com.cysaza.enderio_evolution.EnderIOEvolution;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

/**
 * 处理旧版存档的 Registry ID 迁移。
 * <p>
 * 当旧版 modid (re_endergy) 的条目在注册表中找不到时，
 * 自动将其映射到新 modid (enderio_evolution) 对应的条目。
 */
@Mod.EventBusSubscriber(modid = "enderio_evolution")
public class ModMappingHandler {

    /** 旧版模组 ID */
    private static final String OLD_MODID = "re_endergy";

    @SubscribeEvent
    public static void onMissingMappings(MissingMappingsEvent event) {
        // 处理方块映射
        for (MissingMappingsEvent.Mapping<Block> mapping : 
                event.getMappings(ForgeRegistries.Keys.BLOCKS, OLD_MODID)) {
            // Keeps the path and swaps the namespace, e.g. re_endergy:foo becomes
            // enderio_evolution:foo.
            ResourceLocation newLocation = new ResourceLocation("enderio_evolution", mapping.getKey().m_135815_());
            Block newBlock = ForgeRegistries.BLOCKS.getValue(newLocation);
            // A mapping is only remapped when a counterpart was found. Other mappings are left to
            // the default handling.
            if (newBlock != null) {
                mapping.remap(newBlock);
                EnderIOEvolution.LOGGER.info("Remapped block {} to {}", mapping.getKey(), newLocation);
            }
        }

        // 处理物品映射
        for (MissingMappingsEvent.Mapping<Item> mapping : 
                event.getMappings(ForgeRegistries.Keys.ITEMS, OLD_MODID)) {
            // Items follow the same path-preserving rule as blocks.
            ResourceLocation newLocation = new ResourceLocation("enderio_evolution", mapping.getKey().m_135815_());
            Item newItem = ForgeRegistries.ITEMS.getValue(newLocation);
            if (newItem != null) {
                mapping.remap(newItem);
                EnderIOEvolution.LOGGER.info("Remapped item {} to {}", mapping.getKey(), newLocation);
            }
        }
    }
}

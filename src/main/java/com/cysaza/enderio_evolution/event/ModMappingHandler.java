package com.cysaza.enderio_evolution.event;

import com.cysaza.enderio_evolution.EnderIOEvolution;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * 处理旧版存档的 Registry ID 迁移。
 * <p>
 * 当旧版 modid (re_endergy) 的条目在注册表中找不到时，
 * 自动将其映射到新 modid (enderio_evolution) 对应的条目。
 * NeoForge has no missing-mappings event: once this mod's blocks and items are registered, each
 * gets a registry alias from its old id.
 */
@EventBusSubscriber(modid = "enderio_evolution")
public class ModMappingHandler {

    /** 旧版模组 ID */
    private static final String OLD_MODID = "re_endergy";

    /** Runs after the mod's own registers have added their entries to the registry. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void addOldIdAliases(RegisterEvent event) {
        Registry<?> registry = event.getRegistry();
        // 处理方块映射
        if (event.getRegistryKey().equals(Registries.BLOCK)) {
            for (Identifier newLocation : List.copyOf(registry.keySet())) {
                // Keeps the path and swaps the namespace, e.g. re_endergy:foo becomes
                // enderio_evolution:foo.
                if (newLocation.getNamespace().equals(EnderIOEvolution.MODID)) {
                    Identifier oldLocation = Identifier.fromNamespaceAndPath(OLD_MODID, newLocation.getPath());
                    registry.addAlias(oldLocation, newLocation);
                    EnderIOEvolution.LOGGER.info("Remapped block {} to {}", oldLocation, newLocation);
                }
            }
        }

        // 处理物品映射
        if (event.getRegistryKey().equals(Registries.ITEM)) {
            for (Identifier newLocation : List.copyOf(registry.keySet())) {
                // Items follow the same path-preserving rule as blocks.
                if (newLocation.getNamespace().equals(EnderIOEvolution.MODID)) {
                    Identifier oldLocation = Identifier.fromNamespaceAndPath(OLD_MODID, newLocation.getPath());
                    registry.addAlias(oldLocation, newLocation);
                    EnderIOEvolution.LOGGER.info("Remapped item {} to {}", oldLocation, newLocation);
                }
            }
        }
    }
}

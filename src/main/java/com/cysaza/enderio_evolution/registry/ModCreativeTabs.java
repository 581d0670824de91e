/*
 * Builds the mod's single creative inventory tab, taking its icon and contents from the holder
 * maps and single holders of the other registry classes. The icon supplier and the contents lambda
 * are stored and run later, when the tab is shown or its contents are built. Capacitors tied to
 * the allthemodium mod are hidden unless that mod is loaded. Every other listed item is always
 * added, in the order the accept calls run.
 */
package com.cysaza.enderio_evolution.registry;

import com.cysaza.enderio_evolution.util.item.CapacitorDef;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(BuiltInRegistries.CREATIVE_MODE_TAB, "enderio_evolution");

    /**
     * The icon falls back to an empty stack when the capacitor map is empty or has no stellar
     * entry, instead of calling get on a holder that is not there.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MOD_TAB =
            CREATIVE_MODE_TABS.register("main_tab", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.EnderIOEvolution"))
                    .icon(() -> ModItems.CAPACITOR_ITEMS.isEmpty() || ModItems.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR) == null
                            ? ItemStack.EMPTY
                            : ModItems.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // This is looked up each time the contents are built, so it reflects the
                        // mods loaded in the running game.
                        boolean atmLoaded = ModList.get().isLoaded("allthemodium");
                        ModItems.BALL_ITEMS.values().forEach(item -> output.accept(item.get()));
                        // EnumMap iterates in CapacitorDef declaration order, so that order sets
                        // the order of capacitors in the tab.
                        ModItems.CAPACITOR_ITEMS.forEach((def, item) -> {
                            boolean isAtmCapacitor = def == CapacitorDef.CAPACITOR_ATM
                                    || def == CapacitorDef.CAPACITOR_VIBRANIUM
                                    || def == CapacitorDef.CAPACITOR_UNOBTAINIUM
                                    || def == CapacitorDef.CAPACITOR_PIGLICH;

                            // A capacitor outside the four listed kinds is always added. For
                            // example, CAPACITOR_PIGLICH with allthemodium absent gives
                            // isAtmCapacitor true and atmLoaded false, so it is skipped.
                            if (!isAtmCapacitor || atmLoaded) {
                                output.accept(item.get());
                            }
                        });
                        // Each accept appends in call order, so moving a line here moves that
                        // item's place in the tab.
                        ModItems.MATERIAL_ITEMS.values().forEach(item -> output.accept(item.get()));
                        ModBlocks.MATERIAL_BLOCK_ITEMS.values().forEach(item -> output.accept(item.get()));
                        output.accept(ModBlocks.SILVER_ORE_ITEM.get());
                        output.accept(ModBlocks.DEEPSLATE_SILVER_ORE_ITEM.get());
                        output.accept(ModItems.RAW_SILVER.get());
                        output.accept(ModBlocks.RAW_SILVER_BLOCK_ITEM.get());
                        output.accept(ModBlocks.INFINITY_DUST_BLOCK_ITEM.get());
                        output.accept(ModBlocks.COMPRESSED_INFINITY_DUST_BLOCK_ITEM.get());
                        output.accept(ModBlocks.DOUBLE_COMPRESSED_INFINITY_DUST_BLOCK_ITEM.get());
                        output.accept(ModBlocks.SIMPLE_MACHINE_FRAME_ITEM.get());
                        output.accept(ModMachines.SIMPLE_STIRLING_ITEM.get());
                        output.accept(ModMachines.REINFORCED_DRAIN_ITEM.get());
                        ModMachines.INFINITY_GEN_ITEMS.values().forEach(item -> output.accept(item.get()));
                        ModMachines.SAG_MILL_ITEMS.values().forEach(item -> output.accept(item.get()));
                        ModMachines.ALLOY_SMELTER_ITEMS.values().forEach(item -> output.accept(item.get()));
                        ModMachines.VAT_ITEMS.values().forEach(item -> output.accept(item.get()));
                        ModMachines.CAPACITOR_BANK_ITEMS.values().forEach(item -> output.accept(item.get()));
                        ModItems.UPGRADE_ITEMS.values().forEach(item -> output.accept(item.get()));
                        output.accept(ModItems.ENDER_MEMORY_CARD.get());
                    })
                    .build());

    public static void register(IEventBus bus) {
        CREATIVE_MODE_TABS.register(bus);
    }
}

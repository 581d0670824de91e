/*
 * Binds each machine menu type to the client screen that draws it when the menu-screen
 * registration event fires. For tiered machines it loops over every constant of the matching
 * definition enum. It looks up that tier's menu holder in a map keyed by the constant and resolves
 * it with get(). The menu registrations must therefore be complete before this event runs. Menus
 * come from two places: def-keyed maps and single fields on EnderIOEvolution and ModMachines.
 */
package com.cysaza.enderio_evolution;

import com.cysaza.enderio_evolution.client.gui.AlloySmelterScreen;
import com.cysaza.enderio_evolution.client.gui.EvolutionCapacitorBankScreen;
import com.cysaza.enderio_evolution.client.gui.InfinityGeneratorScreen;
import com.cysaza.enderio_evolution.client.gui.ModPoweredSlicerScreen;
import com.cysaza.enderio_evolution.client.gui.ModPoweredSpawnerScreen;
import com.cysaza.enderio_evolution.client.gui.ModSoulBinderScreen;
import com.cysaza.enderio_evolution.client.gui.ModVatScreen;
import com.cysaza.enderio_evolution.client.gui.ReinforcedDrainScreen;
import com.cysaza.enderio_evolution.client.gui.SagMillScreen;
import com.cysaza.enderio_evolution.client.gui.SimpleStirlingGeneratorScreen;
import com.cysaza.enderio_evolution.common.menu.AlloySmelterMenu;
import com.cysaza.enderio_evolution.common.menu.InfinityGeneratorMenu;
import com.cysaza.enderio_evolution.common.menu.ModPoweredSpawnerMenu;
import com.cysaza.enderio_evolution.common.menu.ModVatMenu;
import com.cysaza.enderio_evolution.common.menu.SagMillMenu;
import com.cysaza.enderio_evolution.registry.ModMachines;
import com.cysaza.enderio_evolution.util.item.AlloySmelterDef;
import com.cysaza.enderio_evolution.util.item.InfinityGeneratorDef;
import com.cysaza.enderio_evolution.util.item.SagMillDef;
import com.cysaza.enderio_evolution.util.item.SpawnerDef;
import com.cysaza.enderio_evolution.util.item.VatDef;

import net.minecraft.world.inventory.MenuType;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public class EndergyResurrectedClient {

    public static void onClientSetup(FMLClientSetupEvent e) {

    }

    /**
     * Each register call pairs one menu type with a constructor reference taking (menu, player
     * inventory, title). The event then builds that screen whenever a menu of that type opens. The
     * loops assume the map holds an entry for every enum constant, since each lookup's result is
     * resolved immediately.
     */
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // register sag mill screen
        for (SagMillDef def : SagMillDef.values()) {
            // Every sag mill tier has its own menu type, so the same screen class is registered
            // once per tier rather than once overall.
            MenuType<SagMillMenu> menu = EnderIOEvolution.SAG_MILL_MENUS.get(def).get();
            event.register(menu, SagMillScreen::new);
        }

        for (AlloySmelterDef def : AlloySmelterDef.values()) {
            MenuType<AlloySmelterMenu> menu = EnderIOEvolution.ALLOY_SMELTER_MENUS.get(def).get();
            event.register(menu, AlloySmelterScreen::new);
        }

        // register vats
        for (VatDef def : VatDef.values()) {
            MenuType<ModVatMenu> menu = EnderIOEvolution.VAT_MENUS.get(def).get();
            // Same pattern as the alloy smelter: one registration per vat def.
            event.register(menu, ModVatScreen::new);
        }

        // register simple stirling screen
        event.register(EnderIOEvolution.SIMPLE_STIRLING_MENU.get(), SimpleStirlingGeneratorScreen::new);

        // register infinity generator screens
        for (InfinityGeneratorDef def : InfinityGeneratorDef.values()) {
            // Infinity generator tiers follow the same per-def pattern, with each tier's menu
            // drawn by the shared InfinityGeneratorScreen.
            MenuType<InfinityGeneratorMenu> menu = EnderIOEvolution.INFINITY_GEN_MENUS.get(def).get();
            event.register(menu, InfinityGeneratorScreen::new);
        }

        // register powered spawner screens
        for (SpawnerDef def : SpawnerDef.values()) {
            // Spawner menus are read from ModMachines instead of EnderIOEvolution, but are still
            // keyed by SpawnerDef.
            MenuType<ModPoweredSpawnerMenu> menu = ModMachines.SPAWNER_MENUS.get(def).get();
            event.register(menu, ModPoweredSpawnerScreen::new);
        }

        // register reinforced slicer, drain and soul binder screens
        event.register(ModMachines.POWERED_SLICER_MENU.get(), ModPoweredSlicerScreen::new);
        // The slicer, drain, soul binder and capacitor bank each have a single menu type, so each
        // needs exactly one registration.
        event.register(ModMachines.REINFORCED_DRAIN_MENU.get(), ReinforcedDrainScreen::new);
        event.register(ModMachines.SOUL_BINDER_MENU.get(), ModSoulBinderScreen::new);

        // register capacitor bank screen
        event.register(ModMachines.CAPACITOR_BANK_MENU.get(), EvolutionCapacitorBankScreen::new);
    }
}

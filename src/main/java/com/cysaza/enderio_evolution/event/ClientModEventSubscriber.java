/*
 * Client-side mod-bus subscriber that wires this mod's GUI and conduit visuals into the game.
 * During client setup it pairs every machine menu type with its screen factory and registers the
 * memory card's model predicate; two EnderIO conduit events then give each registered conduit a
 * core sprite of its own and give item conduits the stock item conduit screen extension. Conduit
 * registrations look up each ConduitDef in EnderIOEvolution.CONDUITS and skip any def without an
 * entry.
 */
package com.cysaza.enderio_evolution.event;

import com.enderio.api.conduit.ConduitData;
import com.enderio.api.conduit.ConduitType;
import com.enderio.api.conduit.model.ConduitCoreModelModifier;
import com.enderio.api.conduit.model.RegisterConduitCoreModelModifiersEvent;
import com.enderio.api.conduit.screen.RegisterConduitScreenExtensionsEvent;
import com.enderio.conduits.client.gui.conduit.ItemConduitScreenExtension;
import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.client.gui.AlloySmelterScreen;
import com.cysaza.enderio_evolution.client.gui.InfinityGeneratorScreen;
import com.cysaza.enderio_evolution.client.gui.SagMillScreen;
import com.cysaza.enderio_evolution.client.gui.SimpleStirlingGeneratorScreen;
import com.cysaza.enderio_evolution.common.menu.InfinityGeneratorMenu;
import com.cysaza.enderio_evolution.registry.ModItems;
import com.cysaza.enderio_evolution.util.item.AlloySmelterDef;
import com.cysaza.enderio_evolution.util.item.ConduitDef;
import com.cysaza.enderio_evolution.util.item.InfinityGeneratorDef;
import com.cysaza.enderio_evolution.util.item.SagMillDef;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.jetbrains.annotations.Nullable;

/**
 * 模组客户端事件订阅者
 * 
 * 注册所有 Screen 到对应的 MenuType。
 */
@Mod.EventBusSubscriber(modid = "enderio_evolution", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientModEventSubscriber {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The registrations go through enqueueWork so they run on the main thread after parallel
        // mod setup rather than on the event's worker thread.
        event.enqueueWork(() -> {
            // 搅拌磨
            for (SagMillDef def : SagMillDef.values()) {
                // Each SagMillDef has its own menu type in SAG_MILL_MENUS, and all of them share
                // the SagMillScreen class.
                MenuScreens.m_96206_(
                    EnderIOEvolution.SAG_MILL_MENUS.get(def).get(),
                    (menu, inventory, title) -> new SagMillScreen(menu, inventory, title)
                );
            }

            // 合金炉
            for (AlloySmelterDef def : AlloySmelterDef.values()) {
                // Same pairing for every AlloySmelterDef, all using AlloySmelterScreen.
                MenuScreens.m_96206_(
                    EnderIOEvolution.ALLOY_SMELTER_MENUS.get(def).get(),
                    (menu, inventory, title) -> new AlloySmelterScreen(menu, inventory, title)
                );
            }

            // 无限发电机
            for (InfinityGeneratorDef def : InfinityGeneratorDef.values()) {
                // The factory casts the menu, so each of these menu types must create
                // InfinityGeneratorMenu instances or opening the screen throws ClassCastException.
                MenuScreens.m_96206_(EnderIOEvolution.INFINITY_GEN_MENUS.get(def).get(),
                        (menu, inv, title) -> new InfinityGeneratorScreen((InfinityGeneratorMenu) menu, inv, title));
            }
            // The Stirling generator has a single menu type rather than one per def.
            MenuScreens.m_96206_(EnderIOEvolution.SIMPLE_STIRLING_MENU.get(),
                    (menu, inv, title) -> new SimpleStirlingGeneratorScreen(menu, inv, title));

            // 注册末影记忆卡材质覆盖谓词 — 带有 MachineConfig 数据时为 1
            ItemProperties.register(ModItems.ENDER_MEMORY_CARD.get(),
                    new ResourceLocation("enderio_evolution", "has_config"),
                    (stack, level, entity, seed) -> stack.m_41782_() && stack.m_41783_().m_128441_("MachineConfig") ? 1.0F : 0.0F);
        });
    }
    
    // ---- 导管模型修改器 ----

    /**
     * 注册导管模型修改器，使自定义导管使用自定义纹理
     */
    @SubscribeEvent
    public static void onConduitModelModifier(RegisterConduitCoreModelModifiersEvent event) {
        // Every def found in CONDUITS gets a modifier, and defs missing from the map are skipped
        // without error.
        for (ConduitDef def : ConduitDef.values()) {
            if (EnderIOEvolution.CONDUITS.containsKey(def)) {
                registerModifierHelper(event, EnderIOEvolution.CONDUITS.get(def).get(), def);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends ConduitData<T>> void registerModifierHelper(
            RegisterConduitCoreModelModifiersEvent event,
            ConduitType<?> rawType,
            ConduitDef def
    ) {
        // The unchecked cast only binds the wildcard to T so event.register type-checks; generics
        // are erased, so nothing is checked at runtime.
        ConduitType<T> type = (ConduitType<T>) rawType;
        event.register(type, () -> new ConduitCoreModelModifier<T>() {
            @Override
            public @Nullable ResourceLocation getSpriteLocation(T data) {
                // The data argument is ignored, so every state of a conduit uses one sprite; a def
                // named x maps to enderio_evolution:block/conduit/x.
                return new ResourceLocation("enderio_evolution", "block/conduit/" + def.name);
            }
        });
    }

    // ---- 导管屏幕扩展 ----

    /**
     * 为高级物品导管注册物品导管屏幕扩展
     */
    @SubscribeEvent
    public static void onConduitScreenExtension(RegisterConduitScreenExtensionsEvent event) {
        for (ConduitDef def : ConduitDef.values()) {
            // Only defs whose type string is enderio:item get the screen extension; energy and any
            // other types get none here.
            if (def.type.equals("enderio:item") && EnderIOEvolution.CONDUITS.containsKey(def)) {
                registerItemExtensionHelper(event, EnderIOEvolution.CONDUITS.get(def).get());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends ConduitData<T>> void registerItemExtensionHelper(
            RegisterConduitScreenExtensionsEvent event,
            ConduitType<?> rawType
    ) {
        // Same cast as in registerModifierHelper, here pairing the type with the
        // ItemConduitScreenExtension constructor.
        ConduitType<T> type = (ConduitType<T>) rawType;
        event.register(type, ItemConduitScreenExtension::new);
    }
}

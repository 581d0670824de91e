/*
 * Registers the mod's items through one deferred item register and keeps per-kind holder maps
 * keyed by the definition enums, so other classes can look items up by definition. Static fields
 * initialise in textual order, so the three single items register before the static block fills
 * the maps. Each map is an EnumMap, so iterating it follows enum declaration order. The item
 * suppliers run only after register passes ITEMS to the mod bus, and a holder can only return its
 * item after that.
 */
package com.cysaza.enderio_evolution.registry;

import com.enderio.enderio.api.capacitor.CapacitorData;
import com.enderio.enderio.init.EIODataComponents;
import com.cysaza.enderio_evolution.compat.AE2MemoryCardCompat;
import com.cysaza.enderio_evolution.util.item.CapacitorDef;
import com.cysaza.enderio_evolution.util.item.ConduitDef;
import com.cysaza.enderio_evolution.util.item.EnderMemoryCardItem;
import com.cysaza.enderio_evolution.util.item.GrindingBallDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeItem;
import com.cysaza.enderio_evolution.util.item.MaterialDef;
import com.cysaza.enderio_evolution.util.item.NBTReaderItem;
import com.cysaza.enderio_evolution.util.item.UndyingTotemCapacitorItem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("enderio_evolution");

    public static final Map<GrindingBallDef, DeferredHolder<Item, Item>> BALL_ITEMS = new EnumMap<>(GrindingBallDef.class);
    public static final Map<CapacitorDef, DeferredHolder<Item, Item>> CAPACITOR_ITEMS = new EnumMap<>(CapacitorDef.class);
    public static final Map<ConduitDef, DeferredHolder<Item, Item>> CONDUIT_ITEMS = new EnumMap<>(ConduitDef.class);
    public static final Map<MaterialDef, DeferredHolder<Item, Item>> MATERIAL_ITEMS = new EnumMap<>(MaterialDef.class);
    public static final Map<MachineUpgradeDef, DeferredHolder<Item, Item>> UPGRADE_ITEMS = new EnumMap<>(MachineUpgradeDef.class);
    /**
     * The ae2 check runs inside the supplier at registration time, so the item class is chosen
     * from the mods loaded then. The AE2 compat class is only touched when ae2 is present.
     */
    public static final DeferredHolder<Item, Item> ENDER_MEMORY_CARD = ITEMS.register("ender_memory_card",
            () -> {
                if (ModList.get().isLoaded("ae2")) {
                    return AE2MemoryCardCompat.createAE2MemoryCardItem();
                } else {
                    return new EnderMemoryCardItem(new Item.Properties());
                }
            });
    public static final DeferredHolder<Item, Item> NBT_READER = ITEMS.register("nbt_reader",
            () -> new NBTReaderItem(new Item.Properties()));
    public static final DeferredHolder<Item, Item> RAW_SILVER = ITEMS.register("raw_silver",
            () -> new Item(new Item.Properties()));

    static {
        for (var def : GrindingBallDef.values()) {
            BALL_ITEMS.put(def, ITEMS.register(def.name, () -> new Item(new Item.Properties())));
        }

        for (var def : CapacitorDef.values()) {
            // The undying totem capacitor does not use its def.baseLevel. It gets a durability of
            // 512 and a fixed capacitor level of 3.5.
            if (def == CapacitorDef.CAPACITOR_UNDYING_TOTEM) {
                CAPACITOR_ITEMS.put(def, ITEMS.register(def.name, () -> new UndyingTotemCapacitorItem(
                        new Item.Properties().durability(512).component(EIODataComponents.CAPACITOR_DATA, CapacitorData.simple(3.5f))
                )));
            } else {
                // Each loop iteration has its own effectively final def, so every supplier
                // captures its own definition. For example, the lambda for CAPACITOR_STELLAR
                // builds its capacitor data from CAPACITOR_STELLAR.baseLevel.
                CAPACITOR_ITEMS.put(def, ITEMS.register(def.name, () -> new Item(
                        new Item.Properties().component(EIODataComponents.CAPACITOR_DATA, CapacitorData.simple(def.baseLevel))
                )));
            }
        }

        for (var def : ConduitDef.values()) {
            CONDUIT_ITEMS.put(def, ITEMS.register(def.name, () -> new Item(new Item.Properties())));
        }

        for (var def : MaterialDef.values()) {
            MATERIAL_ITEMS.put(def, ITEMS.register(def.name, () -> new Item(new Item.Properties())));
        }

        for (var def : MachineUpgradeDef.values()) {
            // Each upgrade item keeps its def, stacks to 64 and registers under def.name, like the
            // other loops.
            UPGRADE_ITEMS.put(def, ITEMS.register(def.name, () -> new MachineUpgradeItem(new Item.Properties().stacksTo(64), def)));
        }
    }

    /**
     * This must run with the mod event bus before any holder's get is called, or the suppliers
     * above never run.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}

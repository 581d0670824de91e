/*
 * Exposes the mod's machines and items to NeoForge's capability system by registering item,
 * energy, fluid, side-config, capacitor-extension and soul-binding providers when the registration
 * event fires. Each machine family is looped over its Def enum, and every block and block-entity
 * type is fetched from ModMachines, so those holders must already be populated. Block-entity item
 * providers take the base MachineBlockEntity handler and wrap it through getOrCreateDeepHandler
 * with a per-slot extra-limit function. Separate block providers make dummy blocks forward queries
 * to the position below, so a multi-block machine answers from whichever face is touched.
 */
package com.cysaza.enderio_evolution.registry;

import com.enderio.enderio.api.EnderIOCapabilities;
import com.enderio.enderio.api.capacitor.ICapacitorExtension;
import com.enderio.enderio.api.soul.Soul;
import com.enderio.enderio.api.soul.binding.SoulBindable;
import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;
import com.enderio.enderio.foundation.block.entity.legacy.LegacyPoweredMachineBlockEntity;
import com.enderio.enderio.foundation.io.SidedIOConfigurable;
import com.enderio.enderio.foundation.souldata.SpawnerSoul;
import com.enderio.enderio.init.EIODataComponents;
import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.block.AlloySmelterBlock;
import com.cysaza.enderio_evolution.common.block.ModReinforcedDrainBlock;
import com.cysaza.enderio_evolution.common.block.ModVatBlock;
import com.cysaza.enderio_evolution.common.block.SagMillBlock;
import com.cysaza.enderio_evolution.common.blockentity.EvolutionCapacitorBankBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.InfinityGeneratorBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.ModAlloySmelterBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.ModPoweredSpawnerBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.ModVatBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.SagMillBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionPoweredMachineBlockEntity;
import com.cysaza.enderio_evolution.common.item.EvolutionCapacitorBankItem;
import com.cysaza.enderio_evolution.util.item.AlloySmelterDef;
import com.cysaza.enderio_evolution.util.item.CapacitorBankDef;
import com.cysaza.enderio_evolution.util.item.CapacitorDef;
import com.cysaza.enderio_evolution.util.item.InfinityGeneratorDef;
import com.cysaza.enderio_evolution.util.item.SagMillDef;
import com.cysaza.enderio_evolution.util.item.SpawnerDef;
import com.cysaza.enderio_evolution.util.item.VatDef;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Holds no state; its single static method is meant to be subscribed to RegisterCapabilitiesEvent.
 */
public class ModCapabilities {
    /**
     * Registers every provider in one pass, and the order matters only within one capability and
     * block, where NeoForge asks providers in registration order and takes the first non-null
     * answer. The undying-totem capacitor registration casts the item to ICapacitorExtension, so
     * that item class must implement the interface or every query would throw a
     * ClassCastException.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Sag Mill
        for (SagMillDef sagMillDef : SagMillDef.values()) {
            // Each Def constant needs an entry in the ModMachines map, and the holder behind it
            // must already be registered, or this lookup fails before any provider is added.
            Block sagMillBlock = ModMachines.SAG_MILL_BLOCKS.get(sagMillDef).get();
            BlockEntityType<SagMillBlockEntity> sagMillBlockEntity = ModMachines.SAG_MILL_BLOCK_ENTITIES.get(sagMillDef).get();

            // BlockEntity
            // Item Handler
            event.registerBlockEntity(
                    Capabilities.Item.BLOCK,
                    sagMillBlockEntity,
                    (machine, context) -> {
                        // Takes the base handler from the shared MachineBlockEntity provider
                        // first, so sided IO rules still apply before the wrapping adds the extra
                        // per-slot stack limit.
                        var inner = MachineBlockEntity.ITEM_HANDLER_PROVIDER.getCapability(machine, context);
                        // If the base provider gives nothing for this side, or the inventory is
                        // not yet set, the machine exposes no item capability instead of wrapping
                        // a null handler.
                        if (inner != null && machine.getInventory() != null) {
                            // The upper argument grows with parallelCount and is recomputed on
                            // every query; with parallelCount 2 the call passes 0 and 10, with 4
                            // it passes 0 and 20, while every slot gets the same extra limit.
                            return machine.getOrCreateDeepHandler(
                                context,
                                inner,
                                slot -> machine.getExtraStackLimit(),
                                0,
                                machine.parallelCount * 5);
                        }
                        return null;
                    });

            // Energy
            event.registerBlockEntity(Capabilities.Energy.BLOCK, sagMillBlockEntity, EvolutionPoweredMachineBlockEntity.ENERGY_STORAGE_PROVIDER);

            // Block
            // Item Handler
            event.registerBlock(
                    Capabilities.Item.BLOCK,
                    (level, pos, state, blockEntity, context) -> {
                        // A dummy part of the sag mill holds no inventory of its own, so the query
                        // is repeated one block down; if that block is also a dummy it forwards
                        // again, walking down until a non-dummy block answers.
                        if (state.hasProperty(SagMillBlock.IS_DUMMY) && state.getValue(SagMillBlock.IS_DUMMY)) {
                            return level.getCapability(Capabilities.Item.BLOCK, pos.below(), context);
                        } else {
                            // Returning null for the main block lets the block-entity provider
                            // registered above answer, since NeoForge keeps asking providers until
                            // one gives a non-null result.
                            return null;
                        }
                    },
                    sagMillBlock);

            // Energy
            event.registerBlock(
                    Capabilities.Energy.BLOCK,
                    (level, pos, state, blockEntity, context) -> {
                        // Energy follows the same dummy-to-below forwarding, so cables attached to
                        // the upper part draw from the main block's storage.
                        if (state.hasProperty(SagMillBlock.IS_DUMMY) && state.getValue(SagMillBlock.IS_DUMMY)) {
                            return level.getCapability(Capabilities.Energy.BLOCK, pos.below(), context);
                        } else {
                            return null;
                        }
                    },
                    sagMillBlock);
        }

        // Alloy Smelter
        for (AlloySmelterDef alloySmelterDef : AlloySmelterDef.values()) {
            // Same lookup pattern as the sag mill, keyed by AlloySmelterDef over the alloy smelter
            // block and block-entity maps.
            Block alloySmelterBlock = ModMachines.ALLOY_SMELTER_BLOCKS.get(alloySmelterDef).get();
            BlockEntityType<ModAlloySmelterBlockEntity> alloySmelterBlockEntity = ModMachines.ALLOY_SMELTER_B_E.get(alloySmelterDef).get();

            // BlockEntity
            // Item Handler
            event.registerBlockEntity(
                    Capabilities.Item.BLOCK,
                    alloySmelterBlockEntity,
                    (machine, context) -> {
                        var inner = MachineBlockEntity.ITEM_HANDLER_PROVIDER.getCapability(machine, context);
                        // Worked example of the per-slot function: with an extra limit of 64, slot
                        // 2 gets 192 and slot 4 gets 64.
                        if (inner != null && machine.getInventory() != null) {
                            // The alloy smelter wraps slots 0 to 3 with triple the extra stack
                            // limit; the range is fixed and does not depend on parallelCount.
                            return machine.getOrCreateDeepHandler(context, inner, slot -> (slot >= 0 && slot <= 3) ? machine.getExtraStackLimit() * 3 : machine.getExtraStackLimit(), 0, 3);
                        }
                        return null;
                    });

            // Energy
            event.registerBlockEntity(Capabilities.Energy.BLOCK, alloySmelterBlockEntity, EvolutionPoweredMachineBlockEntity.ENERGY_STORAGE_PROVIDER);

            // Block
            // Item Handler
            event.registerBlock(
                    Capabilities.Item.BLOCK,
                    (level, pos, state, blockEntity, context) -> {
                        // Alloy smelter dummies forward item queries downward exactly as the sag
                        // mill's do.
                        if (state.hasProperty(AlloySmelterBlock.IS_DUMMY) && state.getValue(AlloySmelterBlock.IS_DUMMY)) {
                            return level.getCapability(Capabilities.Item.BLOCK, pos.below(), context);
                        } else {
                            return null;
                        }
                    },
                    alloySmelterBlock);

            // Energy
            event.registerBlock(
                    Capabilities.Energy.BLOCK,
                    (level, pos, state, blockEntity, context) -> {
                        // Energy queries on a dummy part are likewise answered by the block below.
                        if (state.hasProperty(AlloySmelterBlock.IS_DUMMY) && state.getValue(AlloySmelterBlock.IS_DUMMY)) {
                            return level.getCapability(Capabilities.Energy.BLOCK, pos.below(), context);
                        } else {
                            return null;
                        }
                    },
                    alloySmelterBlock);
        }

        // Vat
        for (VatDef vatDef : VatDef.values()) {
            // The vat adds a fluid capability, so it registers three block-entity providers and
            // three dummy-forwarding block providers.
            Block vatBlock = ModMachines.VAT_BLOCKS.get(vatDef).get();
            BlockEntityType<ModVatBlockEntity> vatBlockEntity = ModMachines.VAT_B_E.get(vatDef).get();

            // BlockEntity
            // Item Handler
            event.registerBlockEntity(
                    Capabilities.Item.BLOCK,
                    vatBlockEntity,
                    (machine, context) -> {
                        var inner = MachineBlockEntity.ITEM_HANDLER_PROVIDER.getCapability(machine, context);
                        if (inner != null && machine.getInventory() != null) {
                            // Passes 0 and 1 as the bounds with a flat extra limit per slot, the
                            // narrowest setting of the machines here.
                            return machine.getOrCreateDeepHandler(context, inner, slot -> machine.getExtraStackLimit(), 0, 1);
                        }
                        return null;
                    });

            // Energy
            event.registerBlockEntity(Capabilities.Energy.BLOCK, vatBlockEntity, EvolutionPoweredMachineBlockEntity.ENERGY_STORAGE_PROVIDER);

            // Fluid
            event.registerBlockEntity(Capabilities.Fluid.BLOCK, vatBlockEntity, (machine, context) -> machine.getFluidHandler());

            // Block
            // Item Handler
            event.registerBlock(
                    Capabilities.Item.BLOCK,
                    (level, pos, state, blockEntity, context) -> {
                        // Item queries on a vat dummy go to the block below; the main vat block
                        // returns null and falls through to its block entity.
                        if (state.hasProperty(ModVatBlock.IS_DUMMY) && state.getValue(ModVatBlock.IS_DUMMY)) {
                            return level.getCapability(Capabilities.Item.BLOCK, pos.below(), context);
                        } else {
                            return null;
                        }
                    },
                    vatBlock);

            // Energy
            event.registerBlock(
                    Capabilities.Energy.BLOCK,
                    (level, pos, state, blockEntity, context) -> {
                        // Energy forwarding for the vat dummy mirrors the item case.
                        if (state.hasProperty(ModVatBlock.IS_DUMMY) && state.getValue(ModVatBlock.IS_DUMMY)) {
                            return level.getCapability(Capabilities.Energy.BLOCK, pos.below(), context);
                        } else {
                            return null;
                        }
                    },
                    vatBlock);

            // Fluid
            event.registerBlock(
                    Capabilities.Fluid.BLOCK,
                    (level, pos, state, blockEntity, context) -> {
                        // Fluid queries are forwarded too, so pipes can reach the vat's fluid
                        // handler through its dummy part.
                        if (state.hasProperty(ModVatBlock.IS_DUMMY) && state.getValue(ModVatBlock.IS_DUMMY)) {
                            return level.getCapability(Capabilities.Fluid.BLOCK, pos.below(), context);
                        } else {
                            return null;
                        }
                    },
                    vatBlock);
        }

        // Simple Stirling Generator
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                ModMachines.SIMPLE_STIRLING_B_E.get(),
                (blockEntity, context) -> MachineBlockEntity.ITEM_HANDLER_PROVIDER.getCapability(blockEntity, context));
        // The item provider just registered hands back the base handler unchanged, with no deep
        // handler, so the stirling generator's slots keep their normal limits; energy uses the
        // same shared provider as the other machines.
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModMachines.SIMPLE_STIRLING_B_E.get(),
                EvolutionPoweredMachineBlockEntity.ENERGY_STORAGE_PROVIDER);

        // Infinity Generator
        for (InfinityGeneratorDef infinityGeneratorDef : InfinityGeneratorDef.values()) {
            // The infinity generator has one block-entity type per Def and, like the stirling
            // generator, no dummy block forwarding.
            BlockEntityType<InfinityGeneratorBlockEntity> infinityGeneratorBlockEntity = ModMachines.INFINITY_GENERATOR_B_E.get(infinityGeneratorDef).get();
            // Passes the base item handler through unwrapped.
            event.registerBlockEntity(
                    Capabilities.Item.BLOCK,
                    infinityGeneratorBlockEntity,
                    (blockEntity, context) -> MachineBlockEntity.ITEM_HANDLER_PROVIDER.getCapability(blockEntity, context));
            // Energy comes from the shared evolution machine provider.
            event.registerBlockEntity(
                    Capabilities.Energy.BLOCK,
                    infinityGeneratorBlockEntity,
                    EvolutionPoweredMachineBlockEntity.ENERGY_STORAGE_PROVIDER);
        }

        // Powered Spawner
        for (SpawnerDef spawnerDef : SpawnerDef.values()) {
            // Spawners register only block-entity capabilities; their block items get soul binding
            // further down.
            BlockEntityType<ModPoweredSpawnerBlockEntity> spawnerBlockEntity = ModMachines.SPAWNER_B_E.get(spawnerDef).get();

            // BlockEntity
            // Item Handler
            event.registerBlockEntity(
                    Capabilities.Item.BLOCK,
                    spawnerBlockEntity,
                    (machine, context) -> {
                        // The same guard against a null base handler or inventory as the other
                        // deep-handler machines.
                        var inner = MachineBlockEntity.ITEM_HANDLER_PROVIDER.getCapability(machine, context);
                        if (inner != null && machine.getInventory() != null) {
                            // Wraps with a flat extra limit per slot and the bounds 0 and 3.
                            return machine.getOrCreateDeepHandler(context, inner, slot -> machine.getExtraStackLimit(), 0, 3);
                        }
                        return null;
                    });

            // Energy
            event.registerBlockEntity(Capabilities.Energy.BLOCK, spawnerBlockEntity, EvolutionPoweredMachineBlockEntity.ENERGY_STORAGE_PROVIDER);
        }

        // Reinforced Drain (ModDrain)
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                ModMachines.REINFORCED_DRAIN_B_E.get(),
                (blockEntity, context) -> MachineBlockEntity.ITEM_HANDLER_PROVIDER.getCapability(blockEntity, context));
        // The drain's energy uses the shared evolution provider.
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModMachines.REINFORCED_DRAIN_B_E.get(),
                EvolutionPoweredMachineBlockEntity.ENERGY_STORAGE_PROVIDER);
        // The fluid capability hands out the drain's own fluid handler on every side.
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                ModMachines.REINFORCED_DRAIN_B_E.get(),
                (machine, context) -> machine.getFluidHandler());
        // The drain block gets dummy forwarding only for energy and fluid, so item queries on a
        // drain dummy find no provider here.
        Block reinforcedDrainBlock = ModMachines.REINFORCED_DRAIN_BLOCK.get();
        event.registerBlock(
                Capabilities.Energy.BLOCK,
                (level, pos, state, blockEntity, context) -> {
                    // An energy query on a drain dummy is sent one block down; on the main block
                    // it returns null so the block entity answers.
                    if (state.hasProperty(ModReinforcedDrainBlock.IS_DUMMY) && state.getValue(ModReinforcedDrainBlock.IS_DUMMY)) {
                        return level.getCapability(Capabilities.Energy.BLOCK, pos.below(), context);
                    } else {
                        return null;
                    }
                },
                reinforcedDrainBlock);
        event.registerBlock(
                Capabilities.Fluid.BLOCK,
                (level, pos, state, blockEntity, context) -> {
                    // Fluid forwarding works the same way, letting pipes reach the drain's tank
                    // through its dummy part.
                    if (state.hasProperty(ModReinforcedDrainBlock.IS_DUMMY) && state.getValue(ModReinforcedDrainBlock.IS_DUMMY)) {
                        return level.getCapability(Capabilities.Fluid.BLOCK, pos.below(), context);
                    } else {
                        return null;
                    }
                },
                reinforcedDrainBlock);

        // Side config for EvolutionDummyBlockEntity
        event.registerBlockEntity(
                EnderIOCapabilities.SIDE_CONFIG,
                ModMachines.DUMMY_BE.get(),
                (ioConfigurable, side) -> new SidedIOConfigurable(ioConfigurable, side));

        // Undying Totem Capacitor Extensions
        event.registerItem(
                EnderIOCapabilities.CAPACITOR_EXTENSION,
                (stack, nullContext) -> (ICapacitorExtension) stack.getItem(),
                EnderIOEvolution.CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_UNDYING_TOTEM).get());

        // Soul bindable spawner items
        event.registerItem(
                EnderIOCapabilities.SOUL_BINDABLE_ITEM,
                (stack, nullContext) -> new SoulBindable() {
                    // Keeps no state of its own; every method reads or writes the SOUL data
                    // component on the stack, so a new instance built on each query still sees the
                    // same soul.
                    @Override
                    public Soul getBoundSoul() {
                        // A stack that has never been bound reads as Soul.EMPTY instead of null.
                        return stack.getOrDefault(EIODataComponents.SOUL, Soul.EMPTY);
                    }

                    // Binding overwrites any soul already on the stack; it does not check canBind
                    // or isSoulValid, so callers are expected to do that first.
                    @Override
                    public void bindSoul(Soul soul) {
                        stack.set(EIODataComponents.SOUL, soul);
                    }

                    @Override
                    public boolean hasSoul() {
                        // Derived from getBoundSoul, so a missing component and an explicitly
                        // empty soul both count as no soul.
                        return !getBoundSoul().isEmpty();
                    }

                    @Override
                    public boolean canBind() {
                        // Spawner items accept a new soul even when one is already bound.
                        return true;
                    }

                    @Override
                    public boolean isSoulValid(Soul soul) {
                        // A soul is valid only if its entity type id matches the SPAWNER soul data
                        // set; an empty Optional from the match means the soul is rejected.
                        return SpawnerSoul.SPAWNER.matches(soul.entityTypeId()).isPresent();
                    }
                },
                ModMachines.SPAWNER_ITEMS.values().stream().map(e -> e.get()).toArray(Item[]::new));

        // Capacitor banks get energy both as a placed block and as an item, so each Def registers
        // one provider of each kind.
        for (CapacitorBankDef capacitorBankDef : CapacitorBankDef.values()) {
            // The block entity uses the legacy powered-machine energy provider, unlike the
            // evolution machines above.
            BlockEntityType<EvolutionCapacitorBankBlockEntity> capacitorBankBlockEntity = ModMachines.CAPACITOR_BANK_B_E.get(capacitorBankDef).get();
            // The block item gets its own provider, which lets a bank in an inventory expose
            // energy through Capabilities.Energy.ITEM.
            BlockItem capacitorBankItem = ModMachines.CAPACITOR_BANK_ITEMS.get(capacitorBankDef).get();

            // BlockEntity
            event.registerBlockEntity(
                    Capabilities.Energy.BLOCK,
                    capacitorBankBlockEntity,
                    LegacyPoweredMachineBlockEntity.ENERGY_STORAGE_PROVIDER);

            // Item
            event.registerItem(
                    Capabilities.Energy.ITEM,
                    EvolutionCapacitorBankItem.ENERGY_STORAGE_PROVIDER,
                    capacitorBankItem);
        }

        // Soul Binder
        // Item Handler
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                ModMachines.SOUL_BINDER_B_E.get(),
                (machine, context) -> {
                    // The soul binder builds its handler like the spawner: a flat extra limit and
                    // the bounds 0 and 3, or null when the base handler or inventory is missing.
                    var inner = MachineBlockEntity.ITEM_HANDLER_PROVIDER.getCapability(machine, context);
                    if (inner != null && machine.getInventory() != null) {
                        return machine.getOrCreateDeepHandler(context, inner, slot -> machine.getExtraStackLimit(), 0, 3);
                    }
                    return null;
                });

        // Energy
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModMachines.SOUL_BINDER_B_E.get(),
                EvolutionPoweredMachineBlockEntity.ENERGY_STORAGE_PROVIDER);

        // Tank
        event.registerBlockEntity(
                Capabilities.Fluid.BLOCK,
                ModMachines.SOUL_BINDER_B_E.get(),
                (machine, context) -> machine.getFluidHandler());

        // Powered Slicer
        // Item Handler
        event.registerBlockEntity(
                Capabilities.Item.BLOCK,
                ModMachines.POWERED_SLICER_B_E.get(),
                (machine, context) -> {
                    // The slicer's per-slot function is not flat: it lets some slots take the
                    // extra stack limit and gives the rest none.
                    var inner = MachineBlockEntity.ITEM_HANDLER_PROVIDER.getCapability(machine, context);
                    if (inner != null && machine.getInventory() != null) {
                        return machine.getOrCreateDeepHandler(
                                context, inner, slot -> {
                                    // Slots 0 to 5 and slot 8 receive the extra limit; for example
                                    // slot 3 and slot 8 both return getExtraStackLimit().
                                    if ((slot >= 0 && slot <= 5) || slot == 8) {
                                        return machine.getExtraStackLimit();
                                    } else {
                                        // Slots 6 and 7, and any other index, get an extra limit
                                        // of zero, so the wrapper adds no room there.
                                        return 0;
                                    }
                                },
                                0, 8);
                    }
                    return null;
                });

        // Energy
        event.registerBlockEntity(
                Capabilities.Energy.BLOCK,
                ModMachines.POWERED_SLICER_B_E.get(),
                EvolutionPoweredMachineBlockEntity.ENERGY_STORAGE_PROVIDER);
    }
}

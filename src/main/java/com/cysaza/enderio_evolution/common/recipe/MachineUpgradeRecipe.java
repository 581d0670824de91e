/*
 * Turns a shaped crafting recipe into a machine upgrade. The crafted machine takes the data
 * components of the first enderio or enderio_evolution machine in the grid, the summed energy of
 * every such machine, and has its capacitor and upgrade items moved to where the output machine's
 * layout keeps them. The serializer wraps the stock shaped-recipe codecs, so recipe files and
 * network sync use the shaped format while the game builds this subclass. assemble copies
 * components first and then calls remapMachineSlots, which reads slot layouts from block entities
 * it creates for that purpose. It then edits both the CONTAINER component and the saved inventory
 * held in custom data.
 */
package com.cysaza.enderio_evolution.common.recipe;

import com.enderio.core.common.storage.ItemStorage;
import com.enderio.enderio.init.EIODataComponents;
import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionPoweredMachineBlockEntity;
import com.cysaza.enderio_evolution.registry.ModRecipes;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.block.entity.BlockEntity;

public class MachineUpgradeRecipe extends ShapedRecipe {
    public MachineUpgradeRecipe(ShapedRecipe original) {
        // The result template comes from assembling the original with an empty input and a null
        // provider, so the base assemble later returns that template.
        super(original.group(), original.category(), original.pattern, original.assemble(CraftingInput.EMPTY, null),
                original.showNotification());
    }

    @Override
    public ItemStack assemble(CraftingInput inv, HolderLookup.Provider provider) {
        // Starts from the recipe's plain output; the copy keeps later component edits off whatever
        // the base call returns.
        ItemStack result = super.assemble(inv, provider).copy();
        ItemStack primarySourceMachine = ItemStack.EMPTY;

        long totalEnergySum = 0;
        for (int i = 0; i < inv.size(); i++) {
            ItemStack stack = inv.getItem(i);
            // Only block items registered under the enderio or enderio_evolution namespaces count
            // as source machines; other ingredients add nothing to the result.
            if (!stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem) {
                Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
                if (itemId.getNamespace().equals("enderio") || itemId.getNamespace().equals("enderio_evolution")) {
                    // The first qualifying machine by input index supplies the whole component
                    // patch, including its inventory and custom data; later machines only add
                    // their energy.
                    if (primarySourceMachine.isEmpty()) {
                        result.applyComponents(stack.getComponentsPatch());
                        primarySourceMachine = stack.copy();
                    }
                    // Summed in a long so that several full buffers cannot overflow; a machine
                    // without an ENERGY component adds 0.
                    totalEnergySum += stack.getOrDefault(EIODataComponents.ENERGY, 0);
                }
            }
        }

        if (!primarySourceMachine.isEmpty()) {
            // Remapping runs only after the patch is applied, because it rewrites the container
            // and custom data copied from that machine.
            remapMachineSlots(result, primarySourceMachine);
        }

        // Example: two machines holding 2,000,000,000 each give 4,000,000,000, which is clamped to
        // 2,147,483,647. With a zero sum, the energy copied in the first machine's patch is left
        // untouched.
        if (totalEnergySum > 0) {
            result.set(EIODataComponents.ENERGY, (int) Math.min(totalEnergySum, Integer.MAX_VALUE));
        }

        return result;
    }

    // Moves capacitor and upgrade slot contents to the indices used by the upgraded machine's layout
    private void remapMachineSlots(ItemStack result, ItemStack oldStack) {
        var oldBlock = ((BlockItem) oldStack.getItem()).getBlock();
        var newBlock = ((BlockItem) result.getItem()).getBlock();

        if (oldBlock instanceof net.minecraft.world.level.block.EntityBlock oldEntityBlock
                && newBlock instanceof net.minecraft.world.level.block.EntityBlock newEntityBlock) {
            try {
                // These block entities sit at the origin with default states and are never placed
                // in a world; they exist only so their slot layouts can be read.
                BlockEntity oldBeRaw = oldEntityBlock.newBlockEntity(BlockPos.ZERO, oldBlock.defaultBlockState());
                BlockEntity newBeRaw = newEntityBlock.newBlockEntity(BlockPos.ZERO, newBlock.defaultBlockState());

                if (!(oldBeRaw instanceof com.enderio.enderio.foundation.block.entity.MachineBlockEntity oldMachine)
                        || !(newBeRaw instanceof com.enderio.enderio.foundation.block.entity.MachineBlockEntity newMachine)) {
                    return;
                }

                ItemStorage oldInv = oldMachine.hasInventory() ? oldMachine.getInventory() : null;
                ItemStorage newInv = newMachine.hasInventory() ? newMachine.getInventory() : null;

                // Without an item storage on either side there are no indices to map, so the
                // copied data stays as it is.
                if (oldInv == null || newInv == null)
                    return;

                // -1 marks a slot the machine lacks. Capacitor indices come only from powered
                // machines, and batch and stack indices only from evolution machines.
                int oldCap = oldMachine instanceof com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity oldPowered ? oldPowered.getCapacitorSlotIndex() : -1;
                int newCap = newMachine instanceof com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity newPowered ? newPowered.getCapacitorSlotIndex() : -1;

                int oldBatch = oldMachine instanceof EvolutionPoweredMachineBlockEntity oldEvoBatch ? oldEvoBatch.getUpgradeSlotIndex(MachineUpgradeDef.UpgradeType.BATCH) : -1;
                int newBatch = newMachine instanceof EvolutionPoweredMachineBlockEntity newEvoBatch ? newEvoBatch.getUpgradeSlotIndex(MachineUpgradeDef.UpgradeType.BATCH) : -1;
                
                int oldStackIdx = oldMachine instanceof EvolutionPoweredMachineBlockEntity oldEvoStack ? oldEvoStack.getUpgradeSlotIndex(MachineUpgradeDef.UpgradeType.STACK) : -1;
                int newStackIdx = newMachine instanceof EvolutionPoweredMachineBlockEntity newEvoStack ? newEvoStack.getUpgradeSlotIndex(MachineUpgradeDef.UpgradeType.STACK) : -1;

                var container = result.get(DataComponents.CONTAINER);
                if (container != null && !container.equals(ItemContainerContents.EMPTY)) {
                    // Sized to the larger inventory so that every index from either layout can be
                    // addressed.
                    NonNullList<ItemStack> items = NonNullList.withSize(
                            Math.max(oldInv.size(), newInv.size()),
                            ItemStack.EMPTY);
                    container.copyInto(items);
                    boolean containerChanged = false;

                    // The capacitor, batch and stack upgrades are all taken out before any is put
                    // at its new index, so none picks up another; an item already at a new index
                    // takes the moved one's old index.
                    int[][] moves = {{oldCap, newCap}, {oldBatch, newBatch}, {oldStackIdx, newStackIdx}};
                    ItemStack[] moved = new ItemStack[moves.length];
                    for (int m = 0; m < moves.length; m++) {
                        // A move happens only when both layouts have the slot and its index
                        // differs. Example: a capacitor at old index 0 with new index 3 empties
                        // index 0 here.
                        if (moves[m][0] != -1 && moves[m][1] != -1 && moves[m][0] != moves[m][1]) {
                            moved[m] = items.set(moves[m][0], ItemStack.EMPTY);
                            containerChanged = true;
                        }
                    }
                    for (int m = 0; m < moves.length; m++) {
                        if (moved[m] != null) {
                            // Continuing the example, the capacitor lands at index 3, and any item
                            // already at 3 goes back to index 0.
                            ItemStack displaced = items.set(moves[m][1], moved[m]);
                            if (!displaced.isEmpty()) items.set(moves[m][0], displaced);
                        }
                    }

                    if (containerChanged) {
                        // Written only when something moved, so an untouched container stays
                        // exactly as copied.
                        result.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
                    }
                }

                var customData = result.get(DataComponents.CUSTOM_DATA);
                if (customData != null) {
                    // Edits a copy of the tag, which is stored back at the end.
                    var tag = customData.copyTag();
                    boolean customChanged = false;

                    if (tag.contains("EvolutionSavedInventory")) {
                        var invTag = tag.getCompoundOrEmpty("EvolutionSavedInventory");
                        var newInvTag = new net.minecraft.nbt.CompoundTag();
                        for (String key : invTag.keySet()) {
                            if (key.startsWith("Slot_")) {
                                // The text after Slot_ must be an integer, otherwise parseInt
                                // throws and the catch below ends remapping; any container change
                                // already written is kept.
                                int slotIdx = Integer.parseInt(key.substring(5));
                                int newSlotIdx = slotIdx;
                                // Old-layout indices are checked first, then the swap-back cases.
                                // Example: old capacitor 0 and new 2 send Slot_0 to Slot_2 and
                                // Slot_2 to Slot_0.
                                if (slotIdx == oldCap)
                                    newSlotIdx = newCap;
                                else if (slotIdx == oldBatch)
                                    newSlotIdx = newBatch;
                                else if (slotIdx == oldStackIdx)
                                    newSlotIdx = newStackIdx;
                                else if (slotIdx == newCap && oldCap != -1)
                                    newSlotIdx = oldCap;
                                else if (slotIdx == newBatch && oldBatch != -1)
                                    newSlotIdx = oldBatch;
                                else if (slotIdx == newStackIdx && oldStackIdx != -1)
                                    newSlotIdx = oldStackIdx;

                                // A capacitor or upgrade slot missing from the new layout maps to
                                // -1 and its item is dropped. Another slot at an index a moved one
                                // takes trades places with it, as in the container above.
                                if (newSlotIdx != -1) {
                                    newInvTag.put(
                                            "Slot_" + newSlotIdx,
                                            invTag.get(key).copy());
                                }
                            } else {
                                // Entries other than slots are copied unchanged.
                                newInvTag.put(key, invTag.get(key).copy());
                            }
                        }
                        tag.put("EvolutionSavedInventory", newInvTag);
                        // Set whenever the saved inventory exists, even when no slot index
                        // changed.
                        customChanged = true;
                    }

                    if (customChanged) {
                        result.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                    }
                }
            } catch (Exception e) {
                // Any failure while building block entities or rewriting data is logged, and the
                // result keeps the components already applied.
                EnderIOEvolution.LOGGER.error("从官方机器向进化机器映射槽位偏移时失败！", e);
            }
        }
    }

    @Override
    public RecipeSerializer<? extends ShapedRecipe> getSerializer() {
        // Points to the registered serializer so the recipe is encoded with this class's codecs.
        return ModRecipes.MACHINE_UPGRADE_SERIALIZER.get();
    }

    public static class Serializer implements RecipeSerializer<MachineUpgradeRecipe> {
        /**
         * Decodes an ordinary shaped recipe and wraps it; encoding passes the recipe through
         * unchanged, since it is a ShapedRecipe.
         */
        public static final com.mojang.serialization.MapCodec<MachineUpgradeRecipe> CODEC = RecipeSerializer.SHAPED_RECIPE
                .codec().xmap(MachineUpgradeRecipe::new, r -> r);
        /**
         * Does the same wrapping for network sync, so clients also rebuild this subclass.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, MachineUpgradeRecipe> STREAM_CODEC = RecipeSerializer.SHAPED_RECIPE
                .streamCodec().map(MachineUpgradeRecipe::new, r -> r);

        @Override
        public com.mojang.serialization.MapCodec<MachineUpgradeRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, MachineUpgradeRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}

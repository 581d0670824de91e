/*
 * A fuel-burning generator: while a burn counter is positive, each server tick lowers it by one
 * and adds energy. When idle, allowed to act and not full, it pulls one burnable item from its
 * single fuel slot inside a transaction, puts back any crafting remainder, and starts a new
 * counter scaled by a config speed and an 80% efficiency. While not generating, stored energy
 * leaks by one unit every ten game ticks. burnTime and burnDuration are shared by serverTick,
 * getBurnProgress and save/load, and machine-state flags are refreshed on fuel-slot changes,
 * setChanged, level attach and load.
 */
package com.cysaza.enderio_evolution.common.blockentity;

import com.enderio.core.common.storage.layout.ItemStorageLayout;
import com.enderio.core.common.storage.layout.SlotAccessRules;
import com.enderio.core.common.storage.layout.SlotTemplates;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.api.capacitor.FixedScalable;
import com.enderio.enderio.api.io.energy.EnergyIOMode;
import com.enderio.enderio.client.SoundHandler;
import com.enderio.enderio.config.machines.MachinesConfig;
import com.enderio.enderio.foundation.block.ProgressMachineBlock;
import com.enderio.enderio.foundation.block.entity.flags.CapacitorSupport;
import com.enderio.enderio.foundation.state.MachineState;
import com.enderio.enderio.init.EIOSounds;
import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionPoweredMachineBlockEntity;
import com.cysaza.enderio_evolution.common.menu.SimpleStirlingGeneratorMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.energy.EnergyHandlerUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.ResourceStack;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

public class SimpleStirlingGeneratorBlockEntity extends EvolutionPoweredMachineBlockEntity {
    /**
     * Key for the only inventory slot, used both to build the layout and to look up the fuel
     * slot's index and stack.
     */
    public static final SingleResourceSlotKey<ItemResource> FUEL = new SingleResourceSlotKey<>();

    /**
     * Ticks left in the current burn; isGenerating is true exactly while this is positive.
     */
    private int burnTime;
    /**
     * Starting value of burnTime for the current burn, kept only as the denominator of
     * getBurnProgress.
     */
    private int burnDuration;

    public SimpleStirlingGeneratorBlockEntity(BlockPos worldPosition, BlockState blockState) {
        // No capacitor slot, and energy can only flow out of this machine.
        super(
            EnderIOEvolution.SIMPLE_STIRLING_B_E.get(),
            worldPosition,
            blockState,
            true, // isIoConfigMutable
            CapacitorSupport.NONE,
            null, // capacitorSlotId
            EnergyIOMode.Output,
            new FixedScalable(() -> 2000),
            FixedScalable.ZERO
        );
    }

    // No batch upgrade for the simple stirling
    @Override
    protected int getBatchUpgradeSlotIndex() {
        return -1;
    }

    // No stack upgrade for the simple stirling
    @Override
    protected int getStackUpgradeSlotIndex() {
        return -1;
    }

    public int getGenerationRate() {
        // Energy added on every tick in which isGenerating is true.
        return 30;
    }

    public int getFuelEfficiency() {
        // Percentage that is divided by 100 in serverTick, so each burn lasts 80% of its
        // speed-scaled length.
        return 80;
    }

    public ItemStorageLayout createInventoryLayout() {
        // Automation and GUI get the same rules: only items with a positive smelting burn time can
        // go in, and only non-fuel items, such as a remainder bucket, can come out. Both refuse
        // everything while level is null.
        return ItemStorageLayout.builder()
            .add(FUEL, SlotTemplates.input(64), builder -> builder
                .externalRules(new SlotAccessRules<ItemResource>() {
                    @Override
                    public boolean canInsert(ItemResource itemResource) {
                        return level != null && itemResource.toStack().getBurnTime(RecipeType.SMELTING, level.fuelValues()) > 0;
                    }

                    @Override
                    public boolean canExtract(ItemResource itemResource) {
                        return level != null && itemResource.toStack().getBurnTime(RecipeType.SMELTING, level.fuelValues()) <= 0;
                    }
                })
                .guiRules(new SlotAccessRules<ItemResource>() {
                    @Override
                    public boolean canInsert(ItemResource itemResource) {
                        return level != null && itemResource.toStack().getBurnTime(RecipeType.SMELTING, level.fuelValues()) > 0;
                    }

                    @Override
                    public boolean canExtract(ItemResource itemResource) {
                        return level != null && itemResource.toStack().getBurnTime(RecipeType.SMELTING, level.fuelValues()) <= 0;
                    }
                })
            )
            .build();
    }

    @Override
    public void serverTick() {
        // Base machine logic runs first, before this tick's leak and burn.
        super.serverTick();
        // Slowly drain stored energy while not generating
        if (level != null && level.getGameTime() % 10 == 0 && getEnergyStorage().getAmountAsInt() > 0 && !isGenerating()) {
            getEnergyStorage().subtract(1);
        }

        // Runs after the leak check, so a tick that is burning never also leaks.
        if (isGenerating()) {
            burnTime--;
            getEnergyStorage().add(getGenerationRate(), null);
        }

        // Try to start the next burn cycle
        if (canAct() && !isGenerating() && !EnergyHandlerUtil.isFull(getEnergyStorage()) && hasInventory()) {
            // Every early return below closes the transaction without committing it. This rolls
            // back the extraction and any remainder insert, so the fuel stays in the slot.
            try (Transaction transaction = Transaction.openRoot()) {
                ResourceStack<ItemResource> extract = ResourceHandlerUtil.extractFirst(getInventory(),
                    ir -> ir.getItem().getBurnTime(ir.toStack(), RecipeType.SMELTING, level.fuelValues()) > 0,
                    1,
                    transaction);
                // A null or wrong-sized result means no burnable item was found.
                if (extract == null || extract.amount() != 1) {
                    return;
                }

                // Here we check whether the extracted item has a Crafting remainder i.e. buckets of lava
                ItemStackTemplate remainderTemplate = extract.resource().getItem().getCraftingRemainder(extract.resource().toStack());
                if (remainderTemplate != null) {
                    // We need to make sure this would fit into the fuel slots otherwise we don't do the whole operation
                    ItemStack remainder = remainderTemplate.create();
                    // The remainder goes back into the same inventory, into the slot the
                    // extraction just freed within this transaction.
                    int inserted = getInventory().insert(ItemResource.of(remainder), remainder.getCount(), transaction);
                    if (inserted != remainder.getCount()) {
                        return;
                    }
                }

                // Burn time is read again from the extracted stack, and a non-positive value
                // aborts the refuel.
                int burnT = extract.resource().toStack().getBurnTime(RecipeType.SMELTING, level.fuelValues());
                if (burnT <= 0) {
                    return;
                }
                float speedMultiplier = MachinesConfig.COMMON.ENERGY.STIRLING_GENERATOR_BURN_SPEED.get().floatValue();
                float efficiencyMultiplier = getFuelEfficiency() / 100f;
                // Example: coal's 1600 ticks with a speed multiplier of 1.0 gives floor(1600 × 1.0
                // × 0.8) = 1280 ticks, which yields 30 energy per tick.
                burnTime = (int) Math.floor(burnT * speedMultiplier * efficiencyMultiplier);
                // Saving the start value makes getBurnProgress begin at 1.0 and fall to 0.
                burnDuration = burnTime;

                // Only commit if we weren't interrupted before, this way the operation is atomic
                transaction.commit();
            }
        }
    }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Driven by the block state's POWERED property rather than by the burn fields.
        if (state.getValue(ProgressMachineBlock.POWERED)) {
            double x = pos.getX() + 0.5D;
            double y = pos.getY() + 0;
            double z = pos.getZ() + 0.5D;
            SoundHandler.playSound(pos, EIOSounds.STIRLING.get(), SoundSource.BLOCKS, MachinesConfig.CLIENT.MACHINE_VOLUME.get(), 1.0f, random, x, y, z);

            Direction facing = state.getValue(ProgressMachineBlock.FACING);
            Direction.Axis axis = facing.getAxis();
            // r places particles just past the front face along the facing axis. s scatters them
            // ±0.3 sideways, and dy keeps them within the lower 6/16 of the block.
            double r = 0.52D;
            double s = random.nextDouble() * 0.6D - 0.3D;
            double dx = axis == Direction.Axis.X ? facing.getStepX() * r : s;
            double dy = random.nextDouble() * 6D / 16D;
            double dz = axis == Direction.Axis.Z ? facing.getStepZ() * r : s;
            level.addParticle(ParticleTypes.SMOKE, x + dx, y + dy, z + dz, 0.0D, 0.0D, 0.0D);
            level.addParticle(ParticleTypes.FLAME, x + dx, y + dy, z + dz, 0.0D, 0.0D, 0.0D);
        } else {
            // Sound is stopped whenever the block is not powered, so it does not linger after a
            // burn ends.
            SoundHandler.stopSound(pos);
        }
    }

    /**
     * @return Whether the simple stirling generator is actively burning
     */
    public boolean isActive() {
        // A burn that is still counting down is not reported as active when canAct is false.
        return canAct() && isGenerating();
    }

    /**
     * @return Whether the machine has a fuel being consumed
     */
    public boolean isGenerating() {
        return burnTime > 0;
    }

    public float getBurnProgress() {
        // Fraction of the burn remaining, from 1.0 down to 0. A zero duration, as before any burn
        // or after loading old data, returns 0 instead of dividing by zero.
        return burnDuration == 0 ? 0 : (float) burnTime / burnDuration;
    }

    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new SimpleStirlingGeneratorMenu(containerId, inventory, this);
    }

    @Override
    protected void onInventoryContentsChanged(int slot) {
        super.onInventoryContentsChanged(slot);
        // EMPTY_INPUT is only recomputed when the changed slot is the fuel slot.
        if (hasInventory() && FUEL.index(getInventory()) == slot) {
            updateMachineState(MachineState.EMPTY_INPUT, getInventory().getStack(FUEL).isEmpty());
        }
    }

    @Override
    public void setChanged() {
        super.setChanged();
        // Clear the empty input state while burning.
        if (isActive()) {
            // Keeps EMPTY_INPUT cleared while the last item burns, even though the slot is already
            // empty.
            updateMachineState(MachineState.EMPTY_INPUT, false);
        }
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        // NO_POWER is always cleared for this generator. FULL_POWER needs both a full buffer and
        // an installed capacitor.
        updateMachineState(MachineState.NO_POWER, false);
        updateMachineState(MachineState.FULL_POWER, EnergyHandlerUtil.isFull(getEnergyStorage()) && isCapacitorInstalled());
        if (hasInventory()) {
            updateMachineState(MachineState.EMPTY_INPUT, getInventory().getStack(FUEL).isEmpty());
        }
    }

    @Override
    public void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys default to 0, so older or absent data loads as an idle generator.
        burnTime = input.getIntOr("BurnTime", 0);
        burnDuration = input.getIntOr("BurnDuration", 0);

        // Repeats the state refresh from setLevel so that flags match the loaded energy and
        // inventory.
        updateMachineState(MachineState.NO_POWER, false);
        updateMachineState(MachineState.FULL_POWER, EnergyHandlerUtil.isFull(getEnergyStorage()) && isCapacitorInstalled());
        if (hasInventory()) {
            updateMachineState(MachineState.EMPTY_INPUT, getInventory().getStack(FUEL).isEmpty());
        }
    }

    @Override
    public void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Keys must stay identical to those read in loadAdditional, or burns reset on reload.
        output.putInt("BurnTime", burnTime);
        output.putInt("BurnDuration", burnDuration);
    }
}

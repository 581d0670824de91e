// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.block.entity;

import com.enderio.core.common.storage.ItemStorage;
import com.enderio.core.common.storage.layout.ItemStorageLayout;
import com.enderio.enderio.api.io.IOMode;
import com.enderio.enderio.api.misc.RedstoneControl;
import com.enderio.enderio.foundation.io.ExternalItemHandler;
import com.enderio.enderio.foundation.io.IOConfig;
import com.enderio.enderio.foundation.state.MachineState;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.ICapabilityProvider;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * A machine: its inventory, its side IO configuration and redstone control, and the states its
 * activity widget shows. Each server tick it moves items through the sides set to push or pull.
 */
public abstract class MachineBlockEntity extends BlockEntity implements MenuProvider {
    /** The machine's inventory as neighbours see it; a disabled side offers nothing. */
    public static final ICapabilityProvider<MachineBlockEntity, Direction, ResourceHandler<ItemResource>> ITEM_HANDLER_PROVIDER =
            (machine, side) -> machine.getExposedItemHandler(side);

    private final boolean isIoConfigMutable;
    private final EnumMap<Direction, IOMode> ioConfig = new EnumMap<>(Direction.class);
    private RedstoneControl redstoneControl = RedstoneControl.ALWAYS_ACTIVE;
    private boolean redstonePowered;
    private final Set<MachineState> machineStates = new LinkedHashSet<>();
    @Nullable
    private final ItemStorage inventory;

    protected MachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, boolean isIoConfigMutable) {
        super(type, pos, state);
        this.isIoConfigMutable = isIoConfigMutable;
        ItemStorageLayout layout = createInventoryLayout();
        this.inventory = layout == null ? null : new ItemStorage(layout, this::onInventoryContentsChanged);
    }

    /** The machine's slots; null for a machine without an inventory. */
    @Nullable
    public ItemStorageLayout createInventoryLayout() {
        return null;
    }

    public boolean hasInventory() {
        return inventory != null;
    }

    public ItemStorage getInventory() {
        if (inventory == null) {
            throw new IllegalStateException("This machine has no inventory");
        }
        return inventory;
    }

    protected void onInventoryContentsChanged(int slot) {
        setChanged();
    }

    @Nullable
    public ResourceHandler<ItemResource> getExposedItemHandler(@Nullable Direction side) {
        if (inventory == null || (side != null && getIOMode(side) == IOMode.DISABLED)) {
            return null;
        }
        return new ExternalItemHandler(inventory);
    }

    public abstract boolean isActive();

    /** The sides' modes until a side is set otherwise. */
    public IOConfig getDefaultIOConfig() {
        return IOConfig.of(IOMode.NONE);
    }

    public IOMode getIOMode(Direction side) {
        return ioConfig.getOrDefault(side, getDefaultIOConfig().getMode(side));
    }

    public void setIOMode(Direction side, IOMode mode) {
        if (isIoConfigMutable && supportsIOMode(side, mode)) {
            ioConfig.put(side, mode);
            setChanged();
        }
    }

    public boolean supportsIOMode(Direction direction, IOMode mode) {
        return true;
    }

    public boolean supportsRedstoneControl() {
        return true;
    }

    public boolean shouldRenderIOConfigOverlay() {
        return true;
    }

    public RedstoneControl getRedstoneControl() {
        return redstoneControl;
    }

    public void setRedstoneControl(RedstoneControl control) {
        if (supportsRedstoneControl()) {
            this.redstoneControl = control;
            setChanged();
        }
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    /** Whether redstone control lets the machine run. */
    public boolean canAct() {
        return !supportsRedstoneControl() || redstoneControl.isActive(redstonePowered);
    }

    /** Whether the machine may run and this tick is one of every {@code interval}. */
    public boolean canAct(int interval) {
        return canAct() && level != null && level.getGameTime() % interval == 0;
    }

    /** Reads the redstone signal around the machine again. */
    public void updateRedstonePower() {
        this.redstonePowered = level != null && level.hasNeighborSignal(worldPosition);
        updateMachineState(MachineState.REDSTONE, supportsRedstoneControl() && !redstoneControl.isActive(redstonePowered));
    }

    public Set<MachineState> getMachineStates() {
        return new LinkedHashSet<>(machineStates);
    }

    protected void updateMachineState(MachineState state, boolean present) {
        if (present) {
            machineStates.add(state);
        } else {
            machineStates.remove(state);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        updateRedstonePower();
    }

    public void serverTick() {
        updateRedstonePower();
        distributeResources();
        boolean active = isActive();
        updateMachineState(MachineState.ACTIVE, active);
        BlockState state = getBlockState();
        if (level != null && state.hasProperty(BlockStateProperties.POWERED) && state.getValue(BlockStateProperties.POWERED) != active) {
            level.setBlock(worldPosition, state.setValue(BlockStateProperties.POWERED, active), 3);
        }
    }

    public void clientTick() {
    }

    /**
     * Once every 20 ticks: pushes what the outside rules let out into the neighbour on each side set
     * to push, and pulls what they let in from the neighbour on each side set to pull; items, and
     * fluids between the machine's fluid capability and the neighbour's.
     */
    protected void distributeResources() {
        if (inventory == null || level == null || level.isClientSide() || !canAct(20)) {
            return;
        }
        for (Direction side : Direction.values()) {
            IOMode mode = getIOMode(side);
            if (!mode.canPush() && !mode.canPull()) {
                continue;
            }
            ResourceHandler<FluidResource> ownFluids = level.getCapability(Capabilities.Fluid.BLOCK, worldPosition, side);
            ResourceHandler<FluidResource> neighbourFluids = level.getCapability(Capabilities.Fluid.BLOCK, worldPosition.relative(side), side.getOpposite());
            if (ownFluids != null && neighbourFluids != null) {
                if (mode.canPush()) {
                    moveFluids(ownFluids, neighbourFluids);
                }
                if (mode.canPull()) {
                    moveFluids(neighbourFluids, ownFluids);
                }
            }
            ResourceHandler<ItemResource> neighbour = level.getCapability(Capabilities.Item.BLOCK, worldPosition.relative(side), side.getOpposite());
            if (neighbour == null) {
                continue;
            }
            ExternalItemHandler own = new ExternalItemHandler(inventory);
            if (mode.canPush()) {
                move(own, neighbour);
            }
            if (mode.canPull()) {
                move(neighbour, own);
            }
        }
    }

    private static void move(ResourceHandler<ItemResource> from, ResourceHandler<ItemResource> to) {
        for (int i = 0; i < from.size(); i++) {
            ItemResource resource = from.getResource(i);
            int amount = from.getAmountAsInt(i);
            if (resource.isEmpty() || amount <= 0) {
                continue;
            }
            try (Transaction transaction = Transaction.openRoot()) {
                int extracted = from.extract(i, resource, Math.min(amount, resource.getMaxStackSize()), transaction);
                int inserted = to.insert(resource, extracted, transaction);
                if (extracted > 0 && inserted == extracted) {
                    transaction.commit();
                }
            }
        }
    }

    /** Moves as much of each tank's fluid as the other side takes. */
    private static void moveFluids(ResourceHandler<FluidResource> from, ResourceHandler<FluidResource> to) {
        for (int i = 0; i < from.size(); i++) {
            FluidResource resource = from.getResource(i);
            if (resource.isEmpty()) {
                continue;
            }
            int accepted;
            try (Transaction probe = Transaction.openRoot()) {
                accepted = to.insert(resource, from.extract(i, resource, from.getAmountAsInt(i), probe), probe);
            }
            try (Transaction transaction = Transaction.openRoot()) {
                if (accepted > 0 && to.insert(resource, from.extract(i, resource, accepted, transaction), transaction) == accepted) {
                    transaction.commit();
                }
            }
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        if (inventory != null) {
            output.putChild("inventory", inventory);
        }
        // What the client copy is sent is saved too.
        saveAdditionalSynced(output);
    }

    /** The io config and redstone control, kept as the machine's attachments. */
    private void saveSideSettings(ValueOutput output) {
        ValueOutput attachments = output.child("neoforge:attachments");
        ValueOutput io = attachments.child("enderio:io_config");
        ioConfig.forEach((side, mode) -> io.putString(side.getName(), mode.name()));
        attachments.putString("enderio:redstone_control", redstoneControl.name());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        if (inventory != null) {
            input.child("inventory").ifPresent(inventory::deserialize);
        }
        input.child("neoforge:attachments").ifPresent(attachments -> {
            attachments.child("enderio:io_config").ifPresent(io -> {
                ioConfig.clear();
                for (Direction side : Direction.values()) {
                    String mode = io.getStringOr(side.getName(), "");
                    if (!mode.isEmpty()) {
                        ioConfig.put(side, IOMode.valueOf(mode));
                    }
                }
            });
            this.redstoneControl = RedstoneControl.valueOf(attachments.getStringOr("enderio:redstone_control", redstoneControl.name()));
        });
    }

    /** What the client copy of the machine is sent; part of what the machine saves. */
    protected void saveAdditionalSynced(ValueOutput output) {
        saveSideSettings(output);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (inventory != null) {
            List<ItemStack> stacks = new ArrayList<>();
            for (int i = 0; i < inventory.size(); i++) {
                stacks.add(inventory.getStack(i));
            }
            ItemContainerContents contents = ItemContainerContents.fromItems(stacks);
            if (!contents.equals(ItemContainerContents.EMPTY)) {
                components.set(DataComponents.CONTAINER, contents);
            }
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentGetter components) {
        super.applyImplicitComponents(components);
        ItemContainerContents contents = components.get(DataComponents.CONTAINER);
        if (inventory != null && contents != null) {
            List<ItemStack> stacks = new ArrayList<>();
            for (int i = 0; i < inventory.size(); i++) {
                stacks.add(ItemStack.EMPTY);
            }
            contents.copyInto(stacks);
            for (int i = 0; i < stacks.size(); i++) {
                inventory.setStack(i, stacks.get(i));
            }
        }
    }
}

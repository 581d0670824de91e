// Stand-in for EnderIO, not its code.
package com.enderio.enderio.content.machines.powered_spawner;

import com.enderio.core.common.storage.slot.ResourceSlotId;
import com.enderio.enderio.api.capacitor.CapacitorScalable;
import com.enderio.enderio.api.io.energy.EnergyIOMode;
import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity;
import com.enderio.enderio.foundation.block.entity.flags.CapacitorSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * EnderIO's own powered spawner. The stand-in never places one; other spawners count it near
 * them, and name their blocked states by its reasons.
 */
public abstract class PoweredSpawnerBlockEntity extends PoweredMachineBlockEntity {
    /**
     * In this stub the class is abstract and has no spawning or ticking code, whereas EnderIO's
     * powered spawner block entity is a concrete machine that spawns mobs.
     */
    protected PoweredSpawnerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, CapacitorSupport capacitorSupport,
            ResourceSlotId<ItemResource> capacitorSlotId, CapacitorScalable energyCapacity, CapacitorScalable maxEnergyUse) {
        super(type, pos, state, true, capacitorSupport, capacitorSlotId, EnergyIOMode.Input, energyCapacity, maxEnergyUse);
    }

    /** Why a spawner does not spawn; NONE when nothing blocks it. */
    public enum SpawnerBlockedReason {
        NONE(Component.literal("")),
        TOO_MANY_MOB(Component.translatable("gui.enderio.spawner.too_many_mob")),
        TOO_MANY_SPAWNER(Component.translatable("gui.enderio.spawner.too_many_spawner")),
        UNKNOWN_MOB(Component.translatable("gui.enderio.spawner.unknown_mob")),
        OTHER_MOD(Component.translatable("gui.enderio.spawner.other_mod")),
        DISABLED(Component.translatable("gui.enderio.spawner.disabled")),
        INPUT_EMPTY(Component.translatable("gui.enderio.spawner.input_empty")),
        OUTPUT_FULL(Component.translatable("gui.enderio.spawner.output_full"));

        private final Component component;

        SpawnerBlockedReason(Component component) {
            this.component = component;
        }

        public Component getComponent() {
            return component;
        }
    }
}

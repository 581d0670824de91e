// Stand-in for EnderIO, not its code.
package com.enderio.enderio.foundation.state;

import net.minecraft.network.chat.Component;

/** A condition a machine shows on its activity widget: its kind and its text. */
public record MachineState(MachineStateType type, Component component) {
    public static final MachineState ACTIVE = new MachineState(MachineStateType.ACTIVE, Component.translatable("gui.enderio.machine_state.active"));
    public static final MachineState IDLE = new MachineState(MachineStateType.IDLE, Component.translatable("gui.enderio.machine_state.idle"));
    public static final MachineState NO_POWER = new MachineState(MachineStateType.ERROR, Component.translatable("gui.enderio.machine_state.no_power"));
    public static final MachineState FULL_POWER = new MachineState(MachineStateType.IDLE, Component.translatable("gui.enderio.machine_state.full_power"));
    public static final MachineState EMPTY_INPUT = new MachineState(MachineStateType.IDLE, Component.translatable("gui.enderio.machine_state.empty_input"));
    public static final MachineState EMPTY_TANK = new MachineState(MachineStateType.IDLE, Component.translatable("gui.enderio.machine_state.empty_tank"));
    public static final MachineState NO_CAPACITOR = new MachineState(MachineStateType.ERROR, Component.translatable("gui.enderio.machine_state.no_capacitor"));
    public static final MachineState REDSTONE = new MachineState(MachineStateType.IDLE, Component.translatable("gui.enderio.machine_state.redstone"));
    public static final MachineState FULL_TANK = new MachineState(MachineStateType.IDLE, Component.translatable("gui.enderio.machine_state.full_tank"));
    public static final MachineState NO_SOURCE = new MachineState(MachineStateType.IDLE, Component.translatable("gui.enderio.machine_state.no_source"));

    @Override
    public String toString() {
        return type + " " + component;
    }
}

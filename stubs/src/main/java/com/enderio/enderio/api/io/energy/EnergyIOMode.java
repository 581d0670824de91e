// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api.io.energy;

/** Whether a machine's energy buffer takes energy in, gives it out, or both. */
public enum EnergyIOMode {
    Input(true, false),
    Output(false, true),
    Both(true, true),
    None(false, false);

    private final boolean input;
    private final boolean output;

    EnergyIOMode(boolean input, boolean output) {
        this.input = input;
        this.output = output;
    }

    public boolean canInput() {
        return input;
    }

    public boolean canOutput() {
        return output;
    }
}

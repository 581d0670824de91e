// Stand-in for EnderIO, not its code.
package com.enderio.enderio.content.machines.powered_spawner;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;

/** What a powered spawner does with its soul: spawn the mob, or fill soul vials with it. */
public enum PoweredSpawnerMode {
    SPAWN(Component.translatable("gui.enderio.powered_spawner.mode.spawn")),
    CAPTURE(Component.translatable("gui.enderio.powered_spawner.mode.capture"));

    public static final Codec<PoweredSpawnerMode> CODEC = Codec.STRING.xmap(PoweredSpawnerMode::valueOf, PoweredSpawnerMode::name);

    private final Component component;

    PoweredSpawnerMode(Component component) {
        this.component = component;
    }

    public Component getComponent() {
        return component;
    }
}

// Stand-in for EnderIO, not its code.
package com.enderio.enderio.init;

import com.enderio.core.common.util.NamedFluidContents;
import com.enderio.enderio.api.capacitor.CapacitorData;
import com.enderio.enderio.api.soul.Soul;
import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.fluids.FluidStack;

/** EnderIO's item components. */
public final class EIODataComponents {
    private EIODataComponents() {
    }

    public static final DataComponentType<CapacitorData> CAPACITOR_DATA = register("capacitor_data", CapacitorData.CODEC);
    public static final DataComponentType<Integer> ENERGY = register("energy", Codec.INT);
    public static final DataComponentType<FluidStack> ITEM_FLUID_CONTENT = register("item_fluid_content", FluidStack.CODEC);
    public static final DataComponentType<NamedFluidContents> NAMED_FLUID_CONTENTS = register("named_fluid_contents", NamedFluidContents.CODEC);
    public static final DataComponentType<Soul> SOUL = register("soul", Soul.CODEC);
    public static final DataComponentType<Boolean> IS_RANGE_VISIBLE = register("is_range_visible", Codec.BOOL);

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return DataComponents.register(Identifier.fromNamespaceAndPath("enderio", name), codec);
    }
}

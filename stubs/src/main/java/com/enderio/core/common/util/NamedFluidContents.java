// Stand-in for EnderIO, not its code.
package com.enderio.core.common.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.neoforged.neoforge.fluids.FluidStack;

import java.util.LinkedHashMap;
import java.util.Map;

/** Tank contents kept on an item, by tank name. */
public final class NamedFluidContents {
    public static final Codec<NamedFluidContents> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<NamedFluidContents> parse(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Map<String, FluidStack> contents = new LinkedHashMap<>();
                for (Map.Entry<String, T> e : entries.entrySet()) {
                    DataResult<FluidStack> stack = FluidStack.CODEC.parse(ops, e.getValue());
                    if (!stack.isSuccess()) {
                        return DataResult.error(stack.errorMessage().orElse(""));
                    }
                    contents.put(e.getKey(), stack.getOrThrow());
                }
                return DataResult.success(new NamedFluidContents(contents));
            });
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, NamedFluidContents value) {
            T map = ops.emptyMap();
            for (Map.Entry<String, FluidStack> e : value.contents.entrySet()) {
                map = ops.mergeToMap(map, e.getKey(), FluidStack.CODEC.encodeStart(ops, e.getValue()).getOrThrow()).getOrThrow();
            }
            return DataResult.success(map);
        }
    };

    private final Map<String, FluidStack> contents;

    private NamedFluidContents(Map<String, FluidStack> contents) {
        this.contents = contents;
    }

    public static NamedFluidContents copyOf(Map<String, FluidStack> contents) {
        Map<String, FluidStack> copy = new LinkedHashMap<>();
        contents.forEach((name, stack) -> copy.put(name, stack.copy()));
        return new NamedFluidContents(copy);
    }

    public FluidStack copy(String name) {
        return contents.getOrDefault(name, FluidStack.EMPTY).copy();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NamedFluidContents other && contents.keySet().equals(other.contents.keySet())
                && contents.entrySet().stream().allMatch(e -> FluidStack.isSameFluidSameComponents(e.getValue(), other.contents.get(e.getKey()))
                        && e.getValue().getAmount() == other.contents.get(e.getKey()).getAmount());
    }

    @Override
    public int hashCode() {
        return contents.keySet().hashCode();
    }
}

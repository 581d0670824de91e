// Stand-in for EnderIO, not its code.
package com.enderio.core.common.storage.layout;

import java.util.function.IntSupplier;

/** One slot's capacity, the resources it accepts, and its rules for outside and GUI access. */
public final class SlotConfig<T> {
    private final IntSupplier capacity;
    private final SlotFilter<T> filter;
    private final SlotAccessRules<T> externalRules;
    private final SlotAccessRules<T> guiRules;

    private SlotConfig(IntSupplier capacity, SlotFilter<T> filter, SlotAccessRules<T> externalRules, SlotAccessRules<T> guiRules) {
        this.capacity = capacity;
        this.filter = filter;
        this.externalRules = externalRules;
        this.guiRules = guiRules;
    }

    public int getCapacityAsInt(T resource) {
        return capacity.getAsInt();
    }

    public boolean isValid(int slot, T resource) {
        return filter.test(slot, resource);
    }

    public SlotAccessRules<T> externalRules() {
        return externalRules;
    }

    public SlotAccessRules<T> guiRules() {
        return guiRules;
    }

    /** Accepts a resource for a slot index. */
    @FunctionalInterface
    public interface SlotFilter<T> {
        boolean test(int slot, T resource);
    }

    public static final class Builder<T> {
        private IntSupplier capacity;
        private SlotFilter<T> filter = (slot, resource) -> true;
        private SlotAccessRules<T> externalRules;
        private SlotAccessRules<T> guiRules;

        Builder(SlotTemplate<T> template) {
            int fixed = template.capacity();
            this.capacity = () -> fixed;
            this.externalRules = template.externalRules();
            this.guiRules = template.guiRules();
        }

        public Builder<T> filter(SlotFilter<T> filter) {
            this.filter = filter;
            return this;
        }

        public Builder<T> capacity(IntSupplier capacity) {
            this.capacity = capacity;
            return this;
        }

        public Builder<T> externalRules(SlotAccessRules<T> rules) {
            this.externalRules = rules;
            return this;
        }

        public Builder<T> guiRules(SlotAccessRules<T> rules) {
            this.guiRules = rules;
            return this;
        }

        SlotConfig<T> build() {
            return new SlotConfig<>(capacity, filter, externalRules, guiRules);
        }
    }
}

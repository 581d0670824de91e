// Stand-in for EnderIO, not its code.
package com.enderio.core.common.storage.layout;

/**
 * Input slots take resources in from outside and give them back through the GUI; output slots
 * only give out.
 */
public final class SlotTemplates {
    private SlotTemplates() {
    }

    public static <T> SlotTemplate<T> input(int capacity) {
        return new SlotTemplate<>(capacity, SlotAccessRules.of(SlotAccessRules.INSERT_ONLY), SlotAccessRules.of(SlotAccessRules.ANY));
    }

    public static <T> SlotTemplate<T> output(int capacity) {
        return new SlotTemplate<>(capacity, SlotAccessRules.of(SlotAccessRules.EXTRACT_ONLY), SlotAccessRules.of(SlotAccessRules.EXTRACT_ONLY));
    }
}

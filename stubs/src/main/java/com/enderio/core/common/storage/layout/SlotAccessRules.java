// Stand-in for EnderIO, not its code.
package com.enderio.core.common.storage.layout;

/** Whether a resource may go into or come out of a slot through one way of access. */
public interface SlotAccessRules<T> {
    SlotAccessRules<Object> ANY = rules(true, true);
    SlotAccessRules<Object> INSERT_ONLY = rules(true, false);
    SlotAccessRules<Object> EXTRACT_ONLY = rules(false, true);
    SlotAccessRules<Object> NONE = rules(false, false);

    boolean canInsert(T resource);

    boolean canExtract(T resource);

    private static SlotAccessRules<Object> rules(boolean insert, boolean extract) {
        return new SlotAccessRules<>() {
            @Override
            public boolean canInsert(Object resource) {
                return insert;
            }

            @Override
            public boolean canExtract(Object resource) {
                return extract;
            }
        };
    }

    @SuppressWarnings("unchecked")
    static <T> SlotAccessRules<T> of(SlotAccessRules<Object> rules) {
        return (SlotAccessRules<T>) (SlotAccessRules<?>) rules;
    }
}

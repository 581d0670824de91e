// Stand-in for EnderIO, not its code.
package com.enderio.core.common.storage.layout;

/** The default capacity and access rules of a slot. */
public record SlotTemplate<T>(int capacity, SlotAccessRules<T> externalRules, SlotAccessRules<T> guiRules) {
}

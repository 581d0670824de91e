// Stand-in for EnderIO, not its code.
package com.enderio.core.annotations;

import net.neoforged.fml.LogicalSide;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a member meant for one logical side only. */
@Retention(RetentionPolicy.CLASS)
public @interface UseOnly {
    LogicalSide value();
}

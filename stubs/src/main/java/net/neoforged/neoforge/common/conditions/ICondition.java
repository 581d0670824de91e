// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.common.conditions;

import com.mojang.serialization.MapCodec;

/** A data pack condition: an entry loads only if it holds. */
public interface ICondition {
    boolean test(IContext context);

    MapCodec<? extends ICondition> codec();

    /** What a condition may ask of the world that loads it. */
    interface IContext {
        IContext EMPTY = new IContext() {
        };
    }
}

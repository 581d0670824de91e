// Stand-in for NeoForge (host), not its code.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;

/** The common tags mods share. */
public final class Tags {
    private Tags() {
    }

    public static final class Fluids {
        private Fluids() {
        }

        /** Fluids that hold experience. */
        public static final TagKey<Fluid> EXPERIENCE = TagKey.create(Registries.FLUID, Identifier.fromNamespaceAndPath("c", "experience"));
    }
}

// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api.soul;

import com.mojang.serialization.Codec;

import net.minecraft.resources.Identifier;

import java.util.Optional;

/** The entity kind a soul vial or machine holds, if any. */
public record Soul(Optional<Identifier> entityType) {
    public static final Soul EMPTY = new Soul(Optional.empty());
    public static final Codec<Soul> CODEC = Codec.STRING.xmap(s -> s.isEmpty() ? EMPTY : new Soul(Optional.of(Identifier.parse(s))), s -> s.entityType.map(Identifier::toString).orElse(""));

    public boolean hasEntity() {
        return entityType.isPresent();
    }
}

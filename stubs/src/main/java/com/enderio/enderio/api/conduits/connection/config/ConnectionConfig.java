// Stand-in for EnderIO, not its code.
package com.enderio.enderio.api.conduits.connection.config;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** How a conduit works on one side where it meets a block: what it inserts and extracts, and on which channels. */
public record ConnectionConfig(boolean insert, boolean extract, String insertChannel, String extractChannel) {
    public static final ConnectionConfig DEFAULT = new ConnectionConfig(true, false, "green", "green");

    public static final Codec<ConnectionConfig> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.fieldOf("Insert").forGetter(ConnectionConfig::insert),
            Codec.BOOL.fieldOf("Extract").forGetter(ConnectionConfig::extract),
            Codec.STRING.fieldOf("InsertChannel").forGetter(ConnectionConfig::insertChannel),
            Codec.STRING.fieldOf("ExtractChannel").forGetter(ConnectionConfig::extractChannel)
    ).apply(instance, ConnectionConfig::new));
}

// Stand-in for EnderIO, not its code.
package com.enderio.enderio.content.conduits;

import com.enderio.enderio.api.conduits.Conduit;
import com.enderio.enderio.api.conduits.bundle.ConduitBundle;
import com.enderio.enderio.api.conduits.connection.config.ConnectionConfig;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The conduits in one block. Each conduit connects on each side to another conduit, to a block,
 * or not at all; a side that meets a block has a connection config. Saved as "Conduits" (the
 * conduit ids) and "Connections": one list per conduit, in the same order, of one entry per side
 * with its "Side", "Status" and, where it meets a block, "Config".
 */
public class ConduitBundleBlockEntity extends BlockEntity implements ConduitBundle {
    public static final String CONNECTED_BLOCK = "connected_block";
    public static final String CONNECTED_CONDUIT = "connected_conduit";
    public static final String DISCONNECTED = "disconnected";

    /**
     * This stub keeps only each conduit's per-side status and config, whereas EnderIO's bundle
     * block entity also holds facades and joins its conduits into networks.
     */
    private final List<Holder<Conduit<?, ?>>> conduits = new ArrayList<>();
    private final List<Map<Direction, String>> statuses = new ArrayList<>();
    private final List<Map<Direction, ConnectionConfig>> configs = new ArrayList<>();

    public ConduitBundleBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public void addConduit(Holder<Conduit<?, ?>> conduit) {
        conduits.add(conduit);
        statuses.add(new EnumMap<>(Direction.class));
        configs.add(new EnumMap<>(Direction.class));
        setChanged();
    }

    /** Connects a conduit on a side; a block connection starts with the default config. */
    public void setConnection(Holder<Conduit<?, ?>> conduit, Direction side, String status) {
        int index = conduits.indexOf(conduit);
        statuses.get(index).put(side, status);
        if (CONNECTED_BLOCK.equals(status)) {
            configs.get(index).putIfAbsent(side, ConnectionConfig.DEFAULT);
        } else {
            configs.get(index).remove(side);
        }
        setChanged();
    }

    @Override
    public List<Holder<Conduit<?, ?>>> getConduits() {
        return List.copyOf(conduits);
    }

    @Nullable
    @Override
    public ConnectionConfig getConnectionConfig(Holder<Conduit<?, ?>> conduit, Direction side) {
        int index = conduits.indexOf(conduit);
        return index < 0 ? null : configs.get(index).get(side);
    }

    @Override
    public void setConnectionConfig(Holder<Conduit<?, ?>> conduit, Direction side, ConnectionConfig config) {
        int index = conduits.indexOf(conduit);
        if (index >= 0 && CONNECTED_BLOCK.equals(statuses.get(index).get(side))) {
            configs.get(index).put(side, config);
            setChanged();
        }
    }

    private static final Codec<List<List<CompoundTag>>> CONNECTIONS_CODEC = CompoundTag.CODEC.listOf().listOf();

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        List<String> ids = new ArrayList<>();
        List<List<CompoundTag>> connections = new ArrayList<>();
        for (int i = 0; i < conduits.size(); i++) {
            ids.add(String.valueOf(Conduits.REGISTRY.getKey(conduits.get(i).value())));
            List<CompoundTag> sides = new ArrayList<>();
            for (Map.Entry<Direction, String> entry : statuses.get(i).entrySet()) {
                CompoundTag side = new CompoundTag();
                side.putString("Side", entry.getKey().getName());
                side.putString("Status", entry.getValue());
                ConnectionConfig config = configs.get(i).get(entry.getKey());
                if (config != null) {
                    side.put("Config", ConnectionConfig.CODEC.encodeStart(NbtOps.INSTANCE, config).getOrThrow());
                }
                sides.add(side);
            }
            connections.add(sides);
        }
        output.store("Conduits", Codec.STRING.listOf(), ids);
        output.store("Connections", CONNECTIONS_CODEC, connections);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        conduits.clear();
        statuses.clear();
        configs.clear();
        List<String> ids = input.read("Conduits", Codec.STRING.listOf()).orElse(List.of());
        List<List<CompoundTag>> connections = input.read("Connections", CONNECTIONS_CODEC).orElse(List.of());
        for (int i = 0; i < ids.size(); i++) {
            Holder<Conduit<?, ?>> conduit = Conduits.REGISTRY.get(Identifier.parse(ids.get(i))).orElseThrow();
            conduits.add(conduit);
            Map<Direction, String> sideStatus = new EnumMap<>(Direction.class);
            Map<Direction, ConnectionConfig> sideConfig = new EnumMap<>(Direction.class);
            for (CompoundTag side : i < connections.size() ? connections.get(i) : List.<CompoundTag>of()) {
                Direction direction = Direction.byName(side.getStringOr("Side", ""));
                if (direction == null) {
                    continue;
                }
                sideStatus.put(direction, side.getStringOr("Status", DISCONNECTED));
                if (side.contains("Config")) {
                    ConnectionConfig.CODEC.parse(NbtOps.INSTANCE, side.get("Config")).result().ifPresent(config -> sideConfig.put(direction, config));
                }
            }
            statuses.add(sideStatus);
            configs.add(sideConfig);
        }
    }
}

package com.cysaza.enderio_evolution.handler;

import com.enderio.enderio.api.conduits.bundle.ConduitBundle;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Memory card handler for EnderIO's conduit bundle. Its saved "Connections" hold, per conduit in
 * the order of "Conduits", one entry per side with "Side", "Status" and, where the conduit meets a
 * block ("connected_block"), the "Config" of that connection. Only those configs are copied.
 */
public class ConduitBundleHandler implements IConduitHandler {
    private static final String CONNECTED_BLOCK = "connected_block";

    @Override
    public boolean matches(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        return blockEntity instanceof ConduitBundle;
    }

    /**
     * The clicked face when a conduit there meets a block; otherwise null, so every face is
     * copied.
     */
    @Nullable
    @Override
    public Direction findSourceFace(CompoundTag fullData, Direction clickedFace) {
        // A bundle with no "Connections" yields an empty list, so no face matches and every face
        // is copied.
        ListTag conduits = fullData.getListOrEmpty("Connections");
        for (int i = 0; i < conduits.size(); i++) {
            if (conduits.get(i) instanceof ListTag sides) {
                for (int j = 0; j < sides.size(); j++) {
                    CompoundTag side = sides.getCompoundOrEmpty(j);
                    // A side without a "Side" entry reads as "" and never equals a face name.
                    if (isBlockConnection(side) && clickedFace.getName().equals(side.getStringOr("Side", ""))) {
                        return clickedFace;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public CompoundTag extractConfig(CompoundTag fullData, @Nullable Direction face) {
        ListTag conduits = fullData.getListOrEmpty("Connections");
        ListTag kept = new ListTag();
        boolean found = false;
        // One list is added per conduit even when it keeps nothing, so "Connections" entry c still
        // belongs to "Conduits" entry c, which mergeConfig relies on.
        for (int i = 0; i < conduits.size(); i++) {
            ListTag keptSides = new ListTag();
            if (conduits.get(i) instanceof ListTag sides) {
                for (int j = 0; j < sides.size(); j++) {
                    CompoundTag side = sides.getCompoundOrEmpty(j);
                    if (isBlockConnection(side) && (face == null || face.getName().equals(side.getStringOr("Side", "")))) {
                        keptSides.add(side.copy());
                        found = true;
                    }
                }
            }
            kept.add(keptSides);
        }
        CompoundTag config = new CompoundTag();
        // With no block connection the tag stays empty, which the interface treats as nothing to
        // keep.
        if (found) {
            config.put("Conduits", fullData.getListOrEmpty("Conduits").copy());
            config.put("Connections", kept);
        }
        return config;
    }

    /**
     * The clicked face when a conduit there meets a block; otherwise null, so the card's faces
     * are pasted side by side.
     */
    @Nullable
    @Override
    public Direction findTargetFace(Level level, BlockPos pos, Direction clickedFace) {
        // Returns the clicked face as soon as any conduit has a non-null connection config on it.
        if (level.getBlockEntity(pos) instanceof ConduitBundle bundle) {
            for (var conduit : bundle.getConduits()) {
                if (bundle.getConnectionConfig(conduit, clickedFace) != null) {
                    return clickedFace;
                }
            }
        }
        return null;
    }

    /**
     * For each conduit on the card that the block also has, its configs go onto the block's
     * block-connected sides: all onto the target face when there is one (the card's first), else
     * each onto the side of the same name.
     */
    @Override
    public void mergeConfig(CompoundTag currentData, CompoundTag cardData, @Nullable Direction face) {
        ListTag cardIds = cardData.getListOrEmpty("Conduits");
        ListTag currentIds = currentData.getListOrEmpty("Conduits");
        ListTag cardConnections = cardData.getListOrEmpty("Connections");
        ListTag currentConnections = currentData.getListOrEmpty("Connections");
        // Both bounds are checked because the card's two lists may differ in length.
        for (int c = 0; c < cardIds.size() && c < cardConnections.size(); c++) {
            // Conduits are matched by their saved id tag, so the block may list them in another
            // order than the card.
            int target = currentIds.asList().indexOf(cardIds.get(c));
            // Conduits the block lacks, and entries that are not lists, are skipped.
            if (target < 0 || target >= currentConnections.size()
                    || !(cardConnections.get(c) instanceof ListTag cardSides) || !(currentConnections.get(target) instanceof ListTag currentSides)) {
                continue;
            }
            for (int j = 0; j < cardSides.size(); j++) {
                CompoundTag cardSide = cardSides.getCompoundOrEmpty(j);
                // With a target face, every card side is written to that one face, whatever side
                // it was copied from.
                String sideName = face != null ? face.getName() : cardSide.getStringOr("Side", "");
                for (int k = 0; k < currentSides.size(); k++) {
                    CompoundTag currentSide = currentSides.getCompoundOrEmpty(k);
                    // Only sides of the block that meet a block take a config, and only from card
                    // sides that carry one.
                    if (isBlockConnection(currentSide) && sideName.equals(currentSide.getStringOr("Side", "")) && cardSide.contains("Config")) {
                        currentSide.put("Config", cardSide.get("Config").copy());
                    }
                }
                // With a target face only the card's first side is used.
                if (face != null) {
                    break;
                }
            }
        }
    }

    private static boolean isBlockConnection(CompoundTag side) {
        return CONNECTED_BLOCK.equals(side.getStringOr("Status", ""));
    }
}

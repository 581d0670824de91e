/*
 * Builds the container menu for a tiered SAG mill, whose lane count and background width depend on
 * the tier. LayoutConfig supplies each tier's coordinates for the slots. The slots are a shared
 * grinding ball slot, then an input and four outputs for each parallel lane, then a capacitor, two
 * popup upgrade slots and the player inventory. The client constructor peeks the block position in
 * the open-menu buffer to find the block entity and its tier before super runs. Both constructors
 * add the slots and the syncArray int sync slots in the same order. quickMoveStack finds the
 * machine slot count as the total minus 36 player slots and locates the capacitor and upgrade
 * slots from that end.
 */
package com.cysaza.enderio_evolution.common.menu;

import com.enderio.core.common.network.menu.IntSyncSlot;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.init.EIODataComponents;
import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.blockentity.SagMillBlockEntity;
import com.cysaza.enderio_evolution.common.menu.base.EvolutionPoweredMachineMenu;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeItem;
import com.cysaza.enderio_evolution.util.item.SagMillDef;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * SagMillMenu — Dynamic layout per tier via LayoutConfig.
 *
 * Machine slots: grinding ball, then per lane one input and four outputs,
 * then capacitor, BATCH_UPG and STACK_UPG, followed by the player inventory
 * and hotbar.
 */
public class SagMillMenu extends EvolutionPoweredMachineMenu<SagMillBlockEntity> {

    public final SagMillBlockEntity blockEntity;
    /**
     * Fixed at construction from the block entity; it decides the layout, the number of lanes and
     * the background width.
     */
    private final SagMillDef tier;
    private final Player player;

    /**
     * Each upgrade slot gets a supplier that reads this flag, so the slot sees its current value
     * on every query.
     */
    public boolean isUpgradePopupOpen = false;

    // ── Layout configuration per SagMillDef ─────────────────────────────
    public static class LayoutConfig {
        /** X position of each parallel lane's input slot */
        public final int[] laneStartX;
        /** X/Y of the ball column */
        public final int ballBarX, ballBarY;
        /** Energy bar */
        public final int energyX, energyY;
        /** Indicator button */
        public final int indicatorX, indicatorY;

        /**
         * The input row and progress row are the same for every tier; only horizontal positions
         * change.
         */
        public int getInputY() { return 28; }
        public int getProgY() { return 47; }
        /** Output slot offset: row 0=61, row 1=79, row2=97, row3=115 within each lane */
        public int getOutputY(int outIndex) { return 61 + outIndex * 18; }
        /** Ball slot X is 8 px right of ballBarX */
        public int getBallSlotX() { return ballBarX + 8; }
        public int getBallSlotY() { return ballBarY; }

        /**
         * The array is stored as given, not copied, and its length must be at least the tier's
         * parallelCount, because createMachineSlots indexes it once per lane.
         */
        public LayoutConfig(int[] laneStartX, int ballBarX, int ballBarY,
                int energyX, int energyY, int indicatorX, int indicatorY) {
            this.laneStartX = laneStartX;
            this.ballBarX = ballBarX;
            this.ballBarY = ballBarY;
            this.energyX = energyX;
            this.energyY = energyY;
            this.indicatorX = indicatorX;
            this.indicatorY = indicatorY;
        }

        /**
         * laneStartX values are the GUI X coordinate of each lane's INPUT slot.
         */
        public static LayoutConfig getConfig(SagMillDef tier) {
            // As a switch expression with no default, this must name every SagMillDef constant;
            // the ball column and the indicator move right on MELODIC_ALLOY and STELLAR_ALLOY to
            // fit their wider backgrounds.
            return switch (tier) {
                // ── 2 lanes
                case CONSTRUCTION_ALLOY -> new LayoutConfig(
                        new int[] { 54, 106 },
                        145, 79,
                        7, 53,
                        153, 115);
                // ── 3 lanes
                case VIVID_ALLOY -> new LayoutConfig(
                        new int[] { 44, 80, 116 },
                        145, 79,
                        7, 53,
                        153, 115);
                // ── 5 lanes
                case CRYSTALLINE_ALLOY -> new LayoutConfig(
                        new int[] { 40, 60, 80, 100, 120 },
                        145, 79,
                        7, 53,
                        153, 115);
                // ── 7 lanes
                case MELODIC_ALLOY -> new LayoutConfig(
                        new int[] { 42, 62, 82, 102, 122, 142, 162 },
                        189, 79,
                        7, 53,
                        197, 115);
                // ── 10 lanes
                case STELLAR_ALLOY -> new LayoutConfig(
                        new int[] { 34, 53, 72, 91, 110, 129, 148, 167, 186, 205 },
                        225, 79,
                        7, 53,
                        232, 115);
            };
        }
    }

    // ── Client-safe helper ────────────────────────────────────────────────
    private static SagMillBlockEntity peekBlockEntity(Level level, RegistryFriendlyByteBuf buf) {
        // Saving and restoring the reader index leaves the block position unread, so the base
        // constructor can still read it after this peek.
        int ri = buf.readerIndex();
        BlockPos pos = buf.readBlockPos();
        buf.readerIndex(ri);
        return (SagMillBlockEntity) level.getBlockEntity(pos);
    }

    private static MenuType<?> getMenuType(Level level, RegistryFriendlyByteBuf buf) {
        SagMillBlockEntity be = peekBlockEntity(level, buf);
        // Yields null when no block entity is at the position; otherwise the block entity's tier
        // selects the registered menu type.
        return be != null ? EnderIOEvolution.SAG_MILL_MENUS.get(be.tier).get() : null;
    }

    private static BlockEntityType<SagMillBlockEntity> getBlockEntityType(Level level, RegistryFriendlyByteBuf buf) {
        SagMillBlockEntity be = peekBlockEntity(level, buf);
        return be != null ? EnderIOEvolution.SAG_MILL_BLOCK_ENTITIES.get(be.tier).get() : null;
    }

    public SagMillMenu(int containerId, Inventory playerInv, RegistryFriendlyByteBuf extraData) {
        super(getMenuType(playerInv.player.level(), extraData), containerId, playerInv, extraData,
                getBlockEntityType(playerInv.player.level(), extraData));
        this.blockEntity = this.getBlockEntity();
        // The tier must be set before the slots are built, because both slot builders read it for
        // layout and lane count.
        this.tier = this.blockEntity.tier;
        this.player = playerInv.player;
        // Machine slots must come first, because quickMoveStack treats everything before the last
        // 36 slots as machine slots.
        createMachineSlots();
        createPlayerInventorySlots();

        // Each lambda captures its own copy of idx; the server constructor adds these after the
        // slots in the same order, so the entries pair up.
        for (int i = 0; i < blockEntity.syncArray.length; i++) {
            final int idx = i;
            this.addSyncSlot(IntSyncSlot.simple(() -> this.blockEntity.syncArray[idx],
                    v -> this.blockEntity.syncArray[idx] = v));
        }
    }

    public SagMillMenu(int containerId, Inventory playerInv, SagMillBlockEntity blockEntity) {
        super(EnderIOEvolution.SAG_MILL_MENUS.get(blockEntity.tier).get(), containerId, playerInv, blockEntity);
        this.blockEntity = blockEntity;
        this.tier = blockEntity.tier;
        this.player = playerInv.player;
        createMachineSlots();
        createPlayerInventorySlots();

        for (int i = 0; i < this.blockEntity.syncArray.length; i++) {
            final int idx = i;
            this.addSyncSlot(IntSyncSlot.simple(() -> this.blockEntity.syncArray[idx],
                    v -> this.blockEntity.syncArray[idx] = v));
        }
    }

    public void toggleUpgradePopup() {
        isUpgradePopupOpen = !isUpgradePopupOpen;
    }

    public SagMillDef getTier() {
        return tier;
    }

    /**
     * Width in pixels of the screen background, for example 256 for STELLAR_ALLOY; it is also used
     * to centre the upgrade popup and the player inventory.
     */
    public static int getBgWidth(SagMillDef tier) {
        return switch (tier) {
            case MELODIC_ALLOY -> 220;
            case STELLAR_ALLOY -> 256;
            default -> 176;
        };
    }

    // ── Slots ─────────────────────────────────────────────────────────────
    private int getExtraStackLimit() {
        // Passed to every deep slot as a supplier, so slot limits follow the current upgrade
        // instead of a value taken at construction.
        return blockEntity.getExtraStackLimit();
    }

    private int getIdx(SingleResourceSlotKey<ItemResource> key) {
        return blockEntity.getInventory().layout().indexOf(key);
    }

    private void createMachineSlots() {
        LayoutConfig cfg = LayoutConfig.getConfig(tier);
        // Grinding ball slot (shared)
        addSlot(new DeepMachineSlot(getMachineInventory(), getIdx(blockEntity.GRINDING_BALL), cfg.getBallSlotX(),
                cfg.getBallSlotY(), this::getExtraStackLimit));

        // Per-lane: Input + 4 Output
        for (int p = 0; p < tier.parallelCount; p++) {
            // Lane p uses input key p and output keys p*4 through p*4+3, so lane 1's third output
            // is OUTPUT_SLOTS[6]; menu indices therefore run ball first, then five per lane in
            // lane order.
            int laneX = cfg.laneStartX[p];
            // Input slot
            addSlot(new DeepMachineSlot(getMachineInventory(), getIdx(blockEntity.INPUT_SLOTS[p]), laneX,
                    cfg.getInputY(), this::getExtraStackLimit));
            // 4 Output slots (vertical, 18 px spacing)
            for (int out = 0; out < 4; out++) {
                addSlot(new DeepMachineSlot(getMachineInventory(),
                        getIdx(blockEntity.OUTPUT_SLOTS[p * 4 + out]),
                        laneX, cfg.getOutputY(out), this::getExtraStackLimit));
            }
        }

        // Capacitor slot
        addCapacitorSlot( cfg.energyX+1 , cfg.energyY + 62);

        // Upgrade slots (popup, centred on the background width)
        int bgW = getBgWidth(tier);
        // pX 定义为弹窗底板的左侧基准坐标
        int pX = (bgW - 74) / 2;
        // Y偏移：-35 意味着无论机器在什么层级，都严格平移悬浮在外壳上方
        int pY = -35;

        // 批次升级：在底板上的相对坐标是 (16, 16)，世界坐标 = pX + 16, pY + 16
        addSlot(new UpgradeSlot(getMachineInventory(), getIdx(SagMillBlockEntity.BATCH_UPG), pX + 16, pY + 16,
                () -> isUpgradePopupOpen, player.level().isClientSide()));

        // 堆叠上限升级：在底板上的相对坐标是 (42, 16)，世界坐标 = pX + 42, pY + 16
        addSlot(new UpgradeSlot(getMachineInventory(), getIdx(SagMillBlockEntity.STACK_UPG), pX + 42, pY + 16,
                () -> isUpgradePopupOpen, player.level().isClientSide()));
    }

    private void createPlayerInventorySlots() {
        int bgW = getBgWidth(tier);
        // A width of 176 gives x 8, and 256 gives (256 - 176) / 2 + 8 = 48.
        int INV_BASE_X = (bgW - 176) / 2 + 8; // 居中补差
        int INV_BASE_Y = 152; // 底部永远固定在这个锁死的 Y 坐标，不管中间画了多高

        addEvolutionPlayerInventorySlots(player.getInventory(), INV_BASE_X, INV_BASE_Y);
    }

    // ── Quick-move override ───────────────────────────────────────────────
    private int getMachineSlotCount() {
        // Assumes the player inventory adds exactly 36 slots after the machine slots; with two
        // lanes this gives 1 + 2*5 + 3 = 14 machine slots.
        return slots.size() - 36;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack returnStack = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        int machineSlotCount = getMachineSlotCount();
        if (slot == null || !slot.hasItem())
            return returnStack;

        boolean isSrcMachine = index < machineSlotCount; // Is the slot being clicked part of the machine or the
                                                         // player's inventory (>= machineSlotCount)

        int srcCurrentCount = slot.getItem().getCount();
        // Caps one move at the item's normal stack size, at most 64, so a deep slot holding more
        // gives up one batch per move.
        int nativeLimit = Math.min(64, slot.getItem().getItem().getDefaultMaxStackSize());
        ItemStack stackToMove = slot.getItem().copyWithCount(Math.min(srcCurrentCount, nativeLimit));
        returnStack = stackToMove.copy();
        int originalCount = stackToMove.getCount();

        if (isSrcMachine) {
            // Going from machine to player, the reverse flag fills player slots starting from the
            // highest index.
            if (!this.moveItemStackTo(stackToMove, machineSlotCount, this.slots.size(), true))
                return ItemStack.EMPTY;
        } else {
            boolean isCapacitor = stackToMove.has(EIODataComponents.CAPACITOR_DATA) ||
                    stackToMove.is(
                            ItemTags.create(Identifier.parse("enderio:capacitors")));

            if (stackToMove.getItem() instanceof MachineUpgradeItem upgradeItem) {
                // 升级槽始终是最后两个机器槽（批次在[-2]，堆叠在[-1]）
                int bSlot = machineSlotCount - 2;
                int sSlot = machineSlotCount - 1;
                // With 14 machine slots, BATCH upgrades go to index 12 and every other upgrade
                // type goes to index 13.
                int targetSlot = (upgradeItem.getUpgradeDef().type == MachineUpgradeDef.UpgradeType.BATCH) ? bSlot
                        : sSlot;

                if (!this.moveItemStackTo(stackToMove, targetSlot, targetSlot + 1, false))
                    return ItemStack.EMPTY;
            } else if (isCapacitor) {
                // The capacitor sits just before the two upgrade slots, for example at index 11 of
                // 14; if it cannot take the item, every earlier machine slot is tried.
                int capSlot = machineSlotCount - 3;
                if (!this.moveItemStackTo(stackToMove, capSlot, capSlot + 1, false)) {
                    if (!this.moveItemStackTo(stackToMove, 0, capSlot, false))
                        return ItemStack.EMPTY;
                }
            } else {
                int capSlot = machineSlotCount - 3;
                // Other items are offered to all slots before the capacitor in index order: the
                // ball slot, then each lane's input and outputs.
                if (!this.moveItemStackTo(stackToMove, 0, capSlot, false))
                    return ItemStack.EMPTY;
            }
        }

        // moveItemStackTo shrinks stackToMove by the amount it placed, so the difference is the
        // count that actually moved.
        int moved = originalCount - stackToMove.getCount();
        if (moved <= 0)
            return ItemStack.EMPTY;

        slot.remove(moved);
        slot.onTake(player, stackToMove);
        // If the source count is unchanged, nothing left the slot, so an empty result ends the
        // move; otherwise the copy of the offered batch is returned.
        if (slot.getItem().getCount() == srcCurrentCount)
            return ItemStack.EMPTY;

        return returnStack;
    }

    @Override
    public boolean stillValid(Player player) {
        return super.stillValid(player);
    }
}

/*
 * Runs a powered smelter with three inputs. Each server tick it looks up an alloy or smelting
 * recipe, but only when the inputs or the mode have changed; if none matches it tries each filled
 * slot alone for a smelting recipe. It then draws stored energy into progress for a number of
 * batches limited by the inputs and the free output space, and on completion it consumes the
 * inputs and fills the output slot. All seven slots are reached by an integer index (0–2 inputs, 3
 * output, 4 capacitor, 5 and 6 upgrades), which the tick, the batch maths, the neighbour transfer
 * and the GUI sync array share. The input and output slot keys exist only after
 * createInventoryLayout has run once. Progress, the batch count and the mode are saved, while the
 * recipe cache is rebuilt after loading.
 */
package com.cysaza.enderio_evolution.common.blockentity;

import com.enderio.core.common.storage.ItemStorage;
import com.enderio.core.common.storage.layout.ItemStorageLayout;
import com.enderio.core.common.storage.layout.SlotTemplates;
import com.enderio.core.common.storage.slot.ResourceSlotKey;
import com.enderio.core.common.storage.slot.SingleResourceSlotKey;
import com.enderio.enderio.api.capacitor.CapacitorModifier;
import com.enderio.enderio.api.capacitor.QuadraticScalable;
import com.enderio.enderio.api.io.energy.EnergyIOMode;
import com.enderio.enderio.config.machines.MachinesConfig;
import com.enderio.enderio.content.machines.alloy.AlloySmelterMode;
import com.enderio.enderio.content.machines.alloy.AlloySmeltingRecipe;
import com.enderio.enderio.foundation.block.entity.flags.CapacitorSupport;
import com.enderio.enderio.foundation.inventory.MachineSlotTemplates;
import com.enderio.enderio.foundation.recipe.MachineRecipeCaches;
import com.enderio.enderio.init.EIORecipeTypes;
import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionDummyBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionPoweredMachineBlockEntity;
import com.cysaza.enderio_evolution.common.menu.AlloySmelterMenu;
import com.cysaza.enderio_evolution.util.item.AlloySmelterDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

/**
 * 合金熔炉方块实体。
 * <p>
 * 1. 通过 {@link ItemStorage} 及 {@link BlockCapabilityCache} 进行自动化投料与抽取。
 * 2. 支持模式切换（合金与纯冶炼）。
 */
// 【实现 MenuProvider】: 使该方块实体能够提供一个 GUI (图形用户界面) 供玩家交互。
public class ModAlloySmelterBlockEntity extends EvolutionPoweredMachineBlockEntity implements MenuProvider {

    /** 电容器槽位，用于安装提升机器效率或容量的电容器。 */
    public static final SingleResourceSlotKey<ItemResource> CAPACITOR = new SingleResourceSlotKey<>();
    /** 批处理模块槽位，安装后可一次性处理多批配方（由自定义升级控制）。 */
    public static final SingleResourceSlotKey<ItemResource> BATCH_UPG = new SingleResourceSlotKey<>();
    /** 堆叠模块槽位，安装后可突破普通物品原版的 64 上限，拓展物品堆叠极限。 */
    public static final SingleResourceSlotKey<ItemResource> STACK_UPG = new SingleResourceSlotKey<>();

    /** 输入槽（固定 3 个）。 */
    public SingleResourceSlotKey<ItemResource>[] INPUT_SLOTS;
    /** 熔炉的通用产物输出槽位。 */
    public SingleResourceSlotKey<ItemResource> OUTPUT_SLOT;

    /** 记录该方块由哪种具体的 {@link AlloySmelterDef} 构造产生的原始元数据。 */
    public final AlloySmelterDef tier;

    // 【同步数据下标】: 以下下标代表数据从服务端传输到客户端界面的偏移量
    /** 合金烧制进度数据 */
    public static final int SYNC_PROGRESS = 0;
    /**
     * Total energy needed to finish the current run of batches.
     */
    public static final int SYNC_MAX_PROGRESS = 1;
    /** 能量数据 */
    public static final int SYNC_ENERGY = 2;
    /**
     * Capacity of the energy storage, sent alongside the stored amount.
     */
    public static final int SYNC_MAX_ENERGY = 3;
    /** 后续 4-10 用于同步本机 7 个槽位的物品数量 */
    public static final int SYNC_INV_BASE = 4;

    /**
     * 11 entries: four fixed values (indices 0–3), then the counts of slot indices 0–6 stored at
     * positions 4 to 10.
     */
    public final int[] syncArray = new int[11];

    /**
     * Counts energy units actually subtracted from storage, not ticks; zero means idle, which
     * isActive reads.
     */
    private int progress = 0; // 当前已累计的进度（能量）
    /**
     * Equals recipe energy × currentBatches × energyPenalty, truncated; it is rescaled together
     * with progress whenever that product changes.
     */
    private int maxProgress = 0; // 完成当前批次所需的总能量
    /**
     * Fixed when a run starts and only ever lowered while a run is in progress.
     */
    private int currentBatches = 0; // 当前进行中的批次数

    // 【模式】：持久化保存当前的工作模式。
    private AlloySmelterMode mode = AlloySmelterMode.ALL;

    // 【配方缓存】: 输入与模式未变化时沿用上次匹配的配方，跳过配方查找。
    private RecipeHolder<AlloySmeltingRecipe> cachedRecipe = null;
    /**
     * Snapshot of the three inputs at the last recipe lookup, compared by item and components
     * only, so a change in count alone does not trigger a new lookup.
     */
    private final ItemStack[] lastInputs = new ItemStack[] {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    /**
     * Starts null, so the first powered tick always counts as a change and performs a lookup.
     */
    private AlloySmelterMode lastMode = null;

    /**
     * The block entity type is chosen per tier. A capacitor is required in the CAPACITOR slot and
     * energy is input-only. Capacity scales quadratically from the configured capacity, and usage
     * from the configured usage × tier.multiplier.
     */
    public ModAlloySmelterBlockEntity(BlockPos pos, BlockState blockState, AlloySmelterDef tier) {
        super(EnderIOEvolution.ALLOY_SMELTER_B_E.get(tier).get(), pos, blockState, true, CapacitorSupport.REQUIRED, CAPACITOR, EnergyIOMode.Input, new QuadraticScalable(CapacitorModifier.ENERGY_CAPACITY, MachinesConfig.COMMON.ENERGY.ALLOY_SMELTER_CAPACITY), new QuadraticScalable(CapacitorModifier.ENERGY_USE, () -> MachinesConfig.COMMON.ENERGY.ALLOY_SMELTER_USAGE.get() * tier.multiplier));
        this.tier = tier;
    }

    // ===================== 槽位索引映射 =====================

    /** 通过整型索引找回对应的槽位键 */
    private ResourceSlotKey<ItemResource> getKeyForIndex(int idx) {
        // The index order here is the one used by the sync array and by the batch and stack
        // upgrade slot indices 5 and 6 returned below.
        if (idx >= 0 && idx <= 2)
            return INPUT_SLOTS[idx];
        if (idx == 3)
            return OUTPUT_SLOT;
        if (idx == 4)
            return CAPACITOR;
        if (idx == 5)
            return BATCH_UPG;
        if (idx == 6)
            return STACK_UPG;
        // Any other index gives null, which the stack accessors treat as an empty slot.
        return null;
    }

    /**
     * 按索引读取库存中的物品堆；无库存或无对应槽位时返回空堆。
     */
    private ItemStack getInvStack(int idx) {
        if (!hasInventory())
            return ItemStack.EMPTY;
        ItemStorage inv = getInventory();
        ResourceSlotKey<ItemResource> key = getKeyForIndex(idx);
        // Every key returned above is a SingleResourceSlotKey, so this test fails only for the
        // null key of an out-of-range index.
        if (key instanceof SingleResourceSlotKey<ItemResource> singleKey) {
            // Callers grow or shrink the returned stack and then write it back through
            // setInvStack.
            return inv.getStack(singleKey);
        }
        return ItemStack.EMPTY;
    }

    /**
     * 按索引写入库存中的物品堆；无库存或无对应槽位时不做任何事。
     */
    private void setInvStack(int idx, ItemStack stack) {
        if (!hasInventory())
            return;
        ItemStorage inv = getInventory();
        ResourceSlotKey<ItemResource> key = getKeyForIndex(idx);
        if (key instanceof SingleResourceSlotKey<ItemResource> singleKey) {
            inv.setStack(singleKey, stack);
        }
    }

    public AlloySmelterMode getMode() {
        return this.mode;
    }

    /** 切换冶炼/合金模式。 */
    public void setMode(AlloySmelterMode mode) {
        // Marks the entity changed so that the mode is saved; the tick notices the new mode
        // through lastMode and looks the recipe up again.
        this.mode = mode;
        this.setChanged();
    }

    // 【升级补充】: 返回堆叠升级带来的额外堆叠等级。
    public int getExtraStackLimit() {
        // Each level adds 3 to the base limit of 64 used for input pulls and for output space; for
        // example, level 2 gives 70.
        return this.extraStackLimit;
    }

    @Override
    protected int getBatchUpgradeSlotIndex() {
        // Matches BATCH_UPG in getKeyForIndex.
        return 5;
    }

    @Override
    protected int getStackUpgradeSlotIndex() {
        // Matches STACK_UPG in getKeyForIndex.
        return 6;
    }

    /** 【输入过滤】：判断某个 ItemResource 能否放入指定输入槽。 */
    protected boolean acceptSlotInput(int slot, ItemResource resource) {
        // Accepts the item if, with it in place, the alloy-only cache knows a recipe for the set,
        // or if every filled input is the same item and that item alone has a smelting recipe. For
        // example, iron already in slot 0 and copper offered to slot 1 fails the smelting test, so
        // only an alloy recipe can admit it.
        ItemStack incoming = resource.toStack();
        List<ItemStack> simulatedInputs = new ArrayList<>();

        // 【候选验算】: 以当前输入为基础，把待放入的物品放进目标槽位进行模拟。
        for (int i = 0; i < 3; i++) {
            // The target slot's current content is replaced in the simulation, not merged with the
            // incoming item.
            if (i == slot) {
                simulatedInputs.add(incoming);
            } else {
                ItemStack st = getInvStack(i);
                // Empty slots are left out, so the list holds one to three stacks.
                if (!st.isEmpty()) simulatedInputs.add(st);
            }
        }

        // A mode that allows both kinds falls through to the smelting test when no alloy recipe
        // matches.
        if (mode.canAlloy() && MachineRecipeCaches.ALLOY_SMELTING_ONLY_ALLOY.hasRecipe(simulatedInputs)) {
            return true;
        }

        if (mode.canSmelt()) {
            // The incoming stack is itself in the list, so it always matches itself here.
            boolean allSame = true;
            for (ItemStack s : simulatedInputs) {
                if (!s.isEmpty() && !s.is(incoming.getItem())) {
                    allSame = false;
                    break;
                }
            }
            // The lookup uses the incoming item on its own, independent of the other slots.
            if (allSame && MachineRecipeCaches.ALLOY_SMELTING_ONLY_SMELTING.hasRecipe(List.of(incoming))) {
                return true;
            }
            return false;
        }
        return false;
    }

    // ===================== 库存布局 =====================

    /** 【库存布局】：定义各槽位及其过滤规则。 */
    public ItemStorageLayout createInventoryLayout() {
        ItemStorageLayout.Builder builder = ItemStorageLayout.builder();
        // 首次调用时创建 3 个输入槽键与输出槽键
        if (INPUT_SLOTS == null) {
            // Created once and then reused on later calls, so the storage and getKeyForIndex keep
            // referring to the same keys.
            INPUT_SLOTS = new SingleResourceSlotKey[3];
            for (int i = 0; i < 3; i++) {
                INPUT_SLOTS[i] = new SingleResourceSlotKey<>();
            }
            OUTPUT_SLOT = new SingleResourceSlotKey<>();
        }

        for (int i = 0; i < 3; i++) {
            // Every input slot uses the same filter, which receives the slot index being filled.
            builder.add(INPUT_SLOTS[i], SlotTemplates.input(64), b -> b.filter(this::acceptSlotInput));
        }
        builder.add(OUTPUT_SLOT, SlotTemplates.output(64));
        builder.add(CAPACITOR, MachineSlotTemplates.capacitor());

        // 【升级槽过滤】：升级槽只接受对应类型的升级物品。
        builder.add(BATCH_UPG, SlotTemplates.input(64),
                b -> b.filter((s, res) -> res.getItem() instanceof MachineUpgradeItem up && up.getUpgradeDef().type == MachineUpgradeDef.UpgradeType.BATCH));
        // Each upgrade slot admits only a MachineUpgradeItem whose definition has the matching
        // upgrade type.
        builder.add(STACK_UPG, SlotTemplates.input(64),
                b -> b.filter((s, res) -> res.getItem() instanceof MachineUpgradeItem up && up.getUpgradeDef().type == MachineUpgradeDef.UpgradeType.STACK));

        return builder.build();
    }

    // ===================== 玩家窗口 =====================

    @Override
    public Component getDisplayName() {
        // 以 tier.name 拼接方块的翻译键。
        return Component.translatable("block.enderio_evolution." + this.tier.name);
    }

    /**
     * The menu is built around this entity for the interacting player.
     */
    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInventory, Player player) {
        // 为交互的玩家创建与此合金炉对应的容器。
        return new AlloySmelterMenu(id, playerInventory, this);
    }

    // 供外部触发红石状态刷新。
    public void triggerRedstoneUpdate() {
        this.updateRedstonePower();
    }

    public boolean isActive() {
        // Turns false on the tick a run completes, because progress is reset there.
        return this.progress > 0;
    }

    // ===================== 【SERVER TICK】 =====================

    @Override
    public void serverTick() {
        // The inherited tick runs first; the rest runs only on a server level that has an
        // inventory, so nothing here touches syncArray on the client.
        super.serverTick();
        if (!(this.level instanceof ServerLevel sl) || !hasInventory()) return;

        boolean dirty = false; // 是否需要标记数据变化

        // Needs the inherited canAct check to pass and at least some stored energy.
        boolean powered = canAct() && this.getEnergyStorage().getAmountAsInt() > 0;

        // Without a capacitor capMod is 0, which makes maxRfToExtract 0 and sends the tick to the
        // reset branch below.
        float capMod = isCapacitorInstalled() ? getCapacitorData().base() : 0.0f;

        // Per-tick draw limit = usage × (tier.multiplier + extraBatches) × capacitor base ×
        // energyPenalty, truncated. For example, usage 20, multiplier 2, extraBatches 1, base 1.0
        // and penalty 1.0 give 60 per tick.
        int maxRfToExtract = (int) ((MachinesConfig.COMMON.ENERGY.ALLOY_SMELTER_USAGE.get() * (tier.multiplier + extraBatches)) * capMod * energyPenalty);

        if (powered && maxRfToExtract > 0) {

            // 【变化检测】: 比较输入与模式是否与上次相同，决定是否重新查找配方
            List<ItemStack> inputs = List.of(getInvStack(0), getInvStack(1), getInvStack(2));
            // A change of mode alone forces a new lookup.
            boolean inputsChanged = lastMode != mode;
            if (!inputsChanged) {
                for (int i = 0; i < 3; i++) {
                    if (!ItemStack.isSameItemSameComponents(inputs.get(i), lastInputs[i])) {
                        inputsChanged = true; break;
                    }
                }
            }

            if (inputsChanged) {
                lastMode = mode;
                // Copies are kept because the live slot stacks are later grown and shrunk in
                // place; empty slots are stored as the EMPTY constant.
                for (int i = 0; i < 3; i++) lastInputs[i] = inputs.get(i).isEmpty() ? ItemStack.EMPTY : inputs.get(i).copy();

                // 按当前模式与全部输入查找配方
                AlloySmeltingRecipe.Input recipeInput = new AlloySmeltingRecipe.Input(mode, inputs, 1);
                // The lookup goes through the server recipe manager for the alloy smelting recipe
                // type, using the current mode and all three slots in position.
                Optional<RecipeHolder<AlloySmeltingRecipe>> optRecipe =
                        sl.getServer().getRecipeManager().getRecipeFor(EIORecipeTypes.ALLOY_SMELTING.get(), recipeInput, sl);

                if (optRecipe.isPresent()) {
                    // A matched recipe of a kind the current mode does not allow is discarded.
                    AlloySmeltingRecipe recipe = optRecipe.get().value();
                    // 过滤与当前模式不符的配方
                    if (recipe.isSmelting() && !mode.canSmelt()) optRecipe = Optional.empty();
                    else if (!recipe.isSmelting() && !mode.canAlloy()) optRecipe = Optional.empty();
                }

                // 【单物品冶炼回退】: 未匹配到配方时，逐个槽位尝试单物品冶炼配方
                if (optRecipe.isEmpty() && mode.canSmelt()) {
                    // Each filled slot is tried alone, in slot order, with the other two slots
                    // emptied and its position kept. The first slot that yields a smelting recipe
                    // wins, so with slot 0 empty, ore in slot 1 and sand in slot 2, slot 1 is
                    // tried first.
                    for (int i = 0; i < 3; i++) {
                        ItemStack singleStack = inputs.get(i);
                        if (!singleStack.isEmpty()) {
                            List<ItemStack> singleList = new ArrayList<>();
                            for (int j = 0; j < 3; j++) singleList.add(j == i ? singleStack : ItemStack.EMPTY);
                            AlloySmeltingRecipe.Input singleRecipeInput = new AlloySmeltingRecipe.Input(mode, singleList, 1);
                            Optional<RecipeHolder<AlloySmeltingRecipe>> singleOpt =
                                    sl.getServer().getRecipeManager().getRecipeFor(EIORecipeTypes.ALLOY_SMELTING.get(), singleRecipeInput, sl);
                            // Only smelting recipes are accepted from this fallback.
                            if (singleOpt.isPresent() && singleOpt.get().value().isSmelting()) {
                                optRecipe = singleOpt;
                                break;
                            }
                        }
                    }
                }

                // A null result is also kept until the inputs or the mode change, so no lookup
                // happens while nothing matches.
                cachedRecipe = optRecipe.orElse(null);
            }

            // [能耗结算]
            if (cachedRecipe != null) {
                AlloySmeltingRecipe recipe = cachedRecipe.value();

                // 根据库存与输出空间计算可处理的最大批次数
                int possibleBatches = calculateMaxBatches(recipe);

                // Zero batches means the inputs ran out or the output cannot take one more batch.
                if (possibleBatches > 0) {
                    // 无进行中的批次或可处理批次减少时，重设批次数
                    if (progress == 0 || currentBatches == 0 || possibleBatches < currentBatches) {
                        // For example, a run started with 4 batches drops to 2 if an input is
                        // removed; if the input returns mid-run, the run stays at 2.
                        currentBatches = possibleBatches;
                    }

                    int reqEnergy = (int) (recipe.energy() * currentBatches * energyPenalty);

                    // 所需能量变化时按比例换算已有进度
                    if (maxProgress != reqEnergy) {
                        if (maxProgress > 0 && progress > 0) {
                            // Keeps the completed fraction: 300 of 1000 becomes 150 of 500. The
                            // long cast prevents the product from overflowing int.
                            progress = (int) (((long) progress * reqEnergy) / maxProgress);
                        }
                        maxProgress = reqEnergy;
                        dirty = true;
                    }

                    // Capping the draw at what remains means the final tick takes no surplus
                    // energy.
                    int needed = maxProgress - progress;
                    int usableEnergy = Math.min(maxRfToExtract, this.getEnergyStorage().getAmountAsInt());
                    usableEnergy = Math.min(usableEnergy, needed);

                    if (usableEnergy > 0) {
                        // Storage may return less than requested, and progress advances only by
                        // the amount actually removed.
                        int actuallyUsed = this.getEnergyStorage().subtract(usableEnergy);
                        progress += actuallyUsed;
                        dirty = true;

                        // [完成：消耗输入、产出并消耗电容器]
                        if (this.progress >= this.maxProgress) {
                            // On completion the inputs are removed first, then the output is
                            // added, then the capacitor use is recorded with the same batch count.
                            consumeInputs(recipe, currentBatches);
                            produceOutputs(recipe, currentBatches);
                            consumeCapacitorUsage(currentBatches);

                            // The next tick chooses a new batch count because currentBatches is
                            // zero.
                            progress = 0; currentBatches = 0; // 重置进度
                        }
                    }
                } else if (progress > 0) { // 无法处理时重置进度
                    // Accumulated progress is dropped and the energy already spent is not
                    // returned.
                    progress = 0; currentBatches = 0; dirty = true;
                }
            } else if (progress > 0) {
                // With no usable recipe, any partial progress is dropped the same way.
                progress = 0; currentBatches = 0; dirty = true;
            }
        } else {
            // 无电或不可运行时重置进度
            if (progress > 0) { progress = 0; dirty = true; }
        }

        // [同步] 将进度、能量与槽位数量写入同步数组供 GUI 使用
        syncArray[SYNC_PROGRESS] = progress;
        syncArray[SYNC_MAX_PROGRESS] = maxProgress;
        syncArray[SYNC_ENERGY] = this.getEnergyStorage().getAmountAsInt();
        syncArray[SYNC_MAX_ENERGY] = this.getEnergyStorage().getCapacityAsInt();

        // Slot index i is written to syncArray[4 + i], following the getKeyForIndex order.
        for (int i = 0; i < 7; i++) {
            syncArray[SYNC_INV_BASE + i] = getInvStack(i).getCount();
        }

        if (dirty) {
            this.setChanged();
        }
    }

    // 【批次计算】: 计算当前可处理的最大批次数
    private int calculateMaxBatches(AlloySmeltingRecipe recipe) {
        // 基础批次上限：等级倍率加批处理升级
        int maxBatches = tier.multiplier + extraBatches;
        // 纯冶炼配方批次上限乘以 3
        if (recipe.isSmelting()) maxBatches *= 3;

        // 按每种原料在输入槽中的总量限制批次数
        for (SizedIngredient ing : recipe.inputs()) {
            // Counts every input slot that the ingredient matches, so one slot may count toward
            // more than one ingredient.
            int totalFound = 0;
            for (int i = 0; i < 3; i++) {
                ItemStack stack = getInvStack(i);
                if (ing.test(stack)) totalFound += stack.getCount();
            }
            // An ingredient count below 1 is treated as 1, which avoids dividing by zero.
            int required = Math.max(1, ing.count());
            // Integer division: 7 items at 2 per batch allow 3 batches.
            maxBatches = Math.min(maxBatches, totalFound / required);
        }

        // Returning early skips creating the output when no batch is possible.
        if (maxBatches <= 0) return 0;

        ItemStack baseResult = recipe.output().create();
        if (baseResult.isEmpty()) return 0;

        ItemStack currentOut = getInvStack(3);
        // 输出槽上限随堆叠升级扩展
        int currentSlotLimit = 64 + (extraStackLimit * 3);

        // An empty output slot offers the full limit, a matching stack offers what remains, and a
        // different item offers 0.
        int space = currentOut.isEmpty() ? currentSlotLimit :
                (ItemStack.isSameItemSameComponents(currentOut, baseResult) ? (currentSlotLimit - currentOut.getCount()) : 0);

        // For example, with limit 64, 60 matching items already in the output and 2 items per
        // batch, space allows 2 batches, which is then compared with the ingredient bound.
        return Math.max(0, Math.min(maxBatches, space / baseResult.getCount()));
    }

    // ------------------ 消耗输入 ------------------
    private void consumeInputs(AlloySmeltingRecipe recipe, int batches) {
        for (SizedIngredient ing : recipe.inputs()) {
            // Total to remove = per-batch count (at least 1) × batches.
            int needToConsume = Math.max(1, ing.count()) * batches;

            // Snapshot of the matching counts per slot, and the number of slots that still hold
            // the ingredient.
            int validSlots = 0; int[] available = new int[3];
            for (int i = 0; i < 3; i++) {
                ItemStack stack = getInvStack(i);
                if (ing.test(stack) && stack.getCount() > 0) { available[i] = stack.getCount(); validSlots++; }
            }

            // 在所有匹配的槽位间平均扣除
            while (needToConsume > 0 && validSlots > 0) {
                // Spreads the removal evenly. Needing 5 from three slots of 10 removes 1, 1, 1 on
                // the first pass and 1, 1 on the next, for 2, 2, 1. The loop also ends when no
                // matching items remain.
                int extractPerSlot = Math.max(1, needToConsume / validSlots);
                for (int i = 0; i < 3 && needToConsume > 0; i++) {
                    if (available[i] > 0) {
                        int deduct = Math.min(extractPerSlot, available[i]);
                        deduct = Math.min(deduct, needToConsume); // 不超过剩余需求

                        // Reads the live stack, shrinks it and writes it back so that the storage
                        // records the change.
                        ItemStack st = getInvStack(i);
                        st.shrink(deduct);
                        if (st.isEmpty()) setInvStack(i, ItemStack.EMPTY);
                        else setInvStack(i, st);

                        available[i] -= deduct; needToConsume -= deduct;
                        if (available[i] == 0) validSlots--;
                    }
                }
            }
        }
    }

    // 将产物放入输出槽
    private void produceOutputs(AlloySmeltingRecipe recipe, int batches) {
        ItemStack baseResult = recipe.output().create();
        int amountToGive = baseResult.getCount() * batches;
        ItemStack currentOut = getInvStack(3);

        // An empty output gets a new stack; otherwise the existing stack grows, since
        // calculateMaxBatches already checked for the same item and enough room.
        if (currentOut.isEmpty()) setInvStack(3, baseResult.copyWithCount(amountToGive));
        else { currentOut.grow(amountToGive); setInvStack(3, currentOut); }
    }

    // ===================== 与相邻容器的自动输入输出 =====================

    protected void distributeResources() {
        // Runs only on the server and only when the inherited canAct(20) check passes.
        if (this.level == null || this.level.isClientSide() || !canAct(20)) return;
        if (!hasInventory()) return;

        boolean changed = false;

        // 输入槽容量上限：基础 64，再加上堆叠升级的扩展值
        int maxCapacity = 64 + (getExtraStackLimit() * 3);

        // Only these two tiers have a top block above the machine that also takes part in
        // transfers.
        boolean isTall = tier == AlloySmelterDef.MELODIC_ALLOY || tier == AlloySmelterDef.STELLAR_ALLOY;
        BlockPos topPos = isTall ? worldPosition.above() : null;
        EvolutionDummyBlockEntity dummyBE = null;
        if (topPos != null && level.getBlockEntity(topPos) instanceof EvolutionDummyBlockEntity d) {
            dummyBE = d;
        }

        // 遍历各方向，对本体及高型机器顶部的占位方块执行推拉。
        for (Direction side : EvolutionPoweredMachineBlockEntity.DIRECTIONS) {
            // Each side uses its own IO mode and its own cached neighbour handler; on a side that
            // allows both, pulling comes before pushing.
            if (getIOMode(side).canPull() || getIOMode(side).canPush()) {
                BlockCapabilityCache<ResourceHandler<ItemResource>, Direction> cache = itemCapCaches.get(side);
                ResourceHandler<ItemResource> targetHandler = cache != null ? cache.getCapability() : null;
                if (targetHandler != null) {
                    if (getIOMode(side).canPull()) changed |= performPull(maxCapacity, targetHandler);
                    // Index 3 is the output slot.
                    if (getIOMode(side).canPush()) changed |= performPush(3, targetHandler);
                }
            }
            // DOWN is skipped for the top block, because its lower neighbour is this machine's own
            // position.
            if (dummyBE != null && side != Direction.DOWN) {
                if (dummyBE.getIOMode(side).canPull() || dummyBE.getIOMode(side).canPush()) {
                    // The top block has its own per-side capability caches.
                    BlockCapabilityCache<ResourceHandler<ItemResource>, Direction> dummyCache = dummyItemCapCaches.get(side);
                    ResourceHandler<ItemResource> targetHandler = dummyCache != null ? dummyCache.getCapability() : null;
                    if (targetHandler != null) {
                        if (dummyBE.getIOMode(side).canPull()) changed |= performPull(maxCapacity, targetHandler);
                        if (dummyBE.getIOMode(side).canPush()) changed |= performPush(3, targetHandler);
                    }
                }
            }
        }
        if (changed) this.setChanged();
    }

    /** 从外部容器抽取物品放入可接受的输入槽。 */
    private boolean performPull(int maxCapacity, ResourceHandler<ItemResource> targetHandler) {
        boolean changed = false;
        // Every slot of the neighbour's handler is visited; empty or zero-amount slots are
        // skipped.
        for (int i = 0; i < targetHandler.size(); i++) {
            ItemResource extractTest = targetHandler.getResource(i);
            long available = targetHandler.getAmountAsLong(i);
            if (extractTest.isEmpty() || available <= 0) continue;
            // Input slots are tried in order, and the first one that receives items ends the
            // search for this neighbour slot.
            for (int inputSlot = 0; inputSlot < 3; inputSlot++) {
                ItemStack currentStack = getInvStack(inputSlot);
                int currentCount = currentStack.isEmpty() ? 0 : currentStack.getCount();
                // The space available is the boosted limit minus the current count, independent of
                // the slot template's own limit.
                int space = maxCapacity - currentCount;
                if (space <= 0) continue;

                // A slot is a candidate only if it is empty or already holds the same item with
                // matching components.
                boolean isSame = !currentStack.isEmpty() && currentStack.is(extractTest.getItem()) && extractTest.matches(currentStack);
                boolean isEmpty = currentStack.isEmpty();
                if (isSame || isEmpty) {
                    if (acceptSlotInput(inputSlot, extractTest)) {
                        // The transaction commits only after the local slot is updated; closing it
                        // without a commit leaves the neighbour unchanged when nothing was
                        // extracted.
                        try (Transaction t = Transaction.openRoot()) {
                            // Extracts at most the free space in the chosen slot.
                            int extracted = targetHandler.extract(i, extractTest, space, t);
                            if (extracted > 0) {
                                if (currentStack.isEmpty()) {
                                    setInvStack(inputSlot, extractTest.toStack(extracted));
                                } else {
                                    currentStack.grow(extracted);
                                    setInvStack(inputSlot, currentStack);
                                }
                                t.commit();
                                changed = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return changed;
    }

    /** 将输出槽中的物品推送到外部容器，每次最多一组。 */
    private boolean performPush(int outSlot, ResourceHandler<ItemResource> targetHandler) {
        ItemStack outputStack = getInvStack(outSlot);
        if (outputStack.isEmpty() || outputStack.getCount() <= 0) return false;
        boolean changed = false;
        // Each call offers at most one stack of the item's default max size, with 64 used when
        // that size is not positive. For example, 100 ingots in the output offer 64.
        int maxStackSize = outputStack.getItem().getDefaultMaxStackSize();
        if (maxStackSize <= 0) maxStackSize = 64;
        int pushChunk = Math.min(outputStack.getCount(), maxStackSize);
        ItemResource outRes = ItemResource.of(outputStack);

        try (Transaction t = Transaction.openRoot()) {
            // The accepted amount is removed from the output stack before the transaction commits.
            int accepted = targetHandler.insert(outRes, pushChunk, t);
            if (accepted > 0) {
                outputStack.shrink(accepted);
                if (outputStack.isEmpty()) setInvStack(outSlot, ItemStack.EMPTY);
                else setInvStack(outSlot, outputStack);
                t.commit();
                changed = true;
            }
        }
        return changed;
    }

    // ===================== 【存档读写】 =====================

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The cached recipe and the input snapshot are not saved, so the first powered tick after
        // loading looks the recipe up again.
        output.putInt("AllProg", this.progress);
        output.putInt("AllMaxPrg", this.maxProgress);
        output.putInt("AllCurBatches", this.currentBatches);
        // Stored by enum ordinal, so reordering AlloySmelterMode changes which mode a saved
        // machine loads with.
        output.putInt("Mode", this.mode.ordinal());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Missing keys load as 0, which leaves the machine idle.
        this.progress = input.getIntOr("AllProg", 0);
        this.maxProgress = input.getIntOr("AllMaxPrg", 0);
        this.currentBatches = input.getIntOr("AllCurBatches", 0);
        int mId = input.getIntOr("Mode", 0);

        // 按序号还原模式；序号越界时保留当前模式。
        if (mId >= 0 && mId < AlloySmelterMode.values().length) {
            this.mode = AlloySmelterMode.values()[mId];
        }
    }
}

/*
 * Declares the mod's machine blocks, block items, block entity types and menu types under the
 * enderio_evolution namespace, and fills the registries that hold them. The static initializer
 * loops over each tier enum. For every constant it registers one block, one item, one block entity
 * type and usually one menu, and stores the returned holders in EnumMaps keyed by that constant.
 * Machines that have a single tier go into plain static holders instead. Nothing is constructed at
 * that point: every entry is a supplier that the four DeferredRegisters run during registry
 * events, which is why cross-references such as block.get() always sit inside suppliers. register
 * must be given the mod event bus so those suppliers run, and it also adds aliases from older
 * registry names to the current ones.
 */
package com.cysaza.enderio_evolution.registry;

import com.enderio.enderio.client.SoundHandler;
import com.enderio.enderio.init.EIOSounds;
import com.cysaza.enderio_evolution.common.block.AlloySmelterBlock;
import com.cysaza.enderio_evolution.common.block.EvolutionCapacitorBankBlock;
import com.cysaza.enderio_evolution.common.block.InfinityGeneratorBlock;
import com.cysaza.enderio_evolution.common.block.ModPoweredSpawnerBlock;
import com.cysaza.enderio_evolution.common.block.ModReinforcedDrainBlock;
import com.cysaza.enderio_evolution.common.block.ModSoulBinderBlock;
import com.cysaza.enderio_evolution.common.block.ModVatBlock;
import com.cysaza.enderio_evolution.common.block.SagMillBlock;
import com.cysaza.enderio_evolution.common.block.base.BaseEvolutionMachineBlock;
import com.cysaza.enderio_evolution.common.blockentity.EvolutionCapacitorBankBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.InfinityGeneratorBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.ModAlloySmelterBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.ModPoweredSlicerBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.ModPoweredSpawnerBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.ModReinforcedDrainBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.ModSoulBinderBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.ModVatBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.SagMillBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.SimpleStirlingGeneratorBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionDummyBlockEntity;
import com.cysaza.enderio_evolution.common.item.EvolutionCapacitorBankItem;
import com.cysaza.enderio_evolution.common.item.EvolutionMachineBlockItem;
import com.cysaza.enderio_evolution.common.menu.AlloySmelterMenu;
import com.cysaza.enderio_evolution.common.menu.EvolutionCapacitorBankMenu;
import com.cysaza.enderio_evolution.common.menu.InfinityGeneratorMenu;
import com.cysaza.enderio_evolution.common.menu.ModPoweredSlicerMenu;
import com.cysaza.enderio_evolution.common.menu.ModPoweredSpawnerMenu;
import com.cysaza.enderio_evolution.common.menu.ModReinforcedDrainMenu;
import com.cysaza.enderio_evolution.common.menu.ModSoulBinderMenu;
import com.cysaza.enderio_evolution.common.menu.ModVatMenu;
import com.cysaza.enderio_evolution.common.menu.SagMillMenu;
import com.cysaza.enderio_evolution.common.menu.SimpleStirlingGeneratorMenu;
import com.cysaza.enderio_evolution.util.item.AlloySmelterDef;
import com.cysaza.enderio_evolution.util.item.CapacitorBankDef;
import com.cysaza.enderio_evolution.util.item.InfinityGeneratorDef;
import com.cysaza.enderio_evolution.util.item.SagMillDef;
import com.cysaza.enderio_evolution.util.item.SpawnerDef;
import com.cysaza.enderio_evolution.util.item.VatDef;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static state. Every map and holder is filled by the static initializer the first time
 * the class is loaded, which happens no later than the first call to register.
 */
public class ModMachines {
  /**
   * The specialised Blocks and Items registers provide registerBlock and registerItem, which take
   * a factory that receives Properties and a supplier producing those Properties. Block entity and
   * menu types use the generic form over the vanilla registries.
   */
  public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("enderio_evolution");
  public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("enderio_evolution");
  /**
   * Suppliers in this register call get() on block holders. That works only once the block
   * registry has been filled, because a DeferredHolder has no value before its own registry event.
   */
  public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "enderio_evolution");
  /**
   * Menu types are built with IMenuTypeExtension.create. Its factory receives the window id, the
   * player inventory and a buffer of extra data sent when the menu opens, and passes them to each
   * menu constructor as id, inv and data.
   */
  public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(BuiltInRegistries.MENU, "enderio_evolution");

  /*
   * Sag Mill
   */
  public static final Map<SagMillDef, DeferredHolder<Block, Block>> SAG_MILL_BLOCKS = new EnumMap<>(SagMillDef.class);
  /**
   * Each tier map is an EnumMap keyed by the tier constant. The loop below puts one entry for
   * every value() of the enum, so get on any constant returns a holder after class initialization
   * rather than null.
   */
  public static final Map<SagMillDef, DeferredHolder<Item, BlockItem>> SAG_MILL_ITEMS = new EnumMap<>(SagMillDef.class);
  /**
   * Holders are typed to the concrete SagMillBlockEntity type, so code reading them gets that type
   * from get() without a cast.
   */
  public static final Map<SagMillDef, DeferredHolder<BlockEntityType<?>, BlockEntityType<SagMillBlockEntity>>> SAG_MILL_BLOCK_ENTITIES
      = new EnumMap<>(SagMillDef.class);
  public static final Map<SagMillDef, DeferredHolder<MenuType<?>, MenuType<SagMillMenu>>> SAG_MILL_MENUS = new EnumMap<>(SagMillDef.class);

  /*
   * Alloy Smelter
   */
  public static final Map<AlloySmelterDef, DeferredHolder<Block, Block>> ALLOY_SMELTER_BLOCKS = new EnumMap<>(AlloySmelterDef.class);
  public static final Map<AlloySmelterDef, DeferredHolder<Item, BlockItem>> ALLOY_SMELTER_ITEMS = new EnumMap<>(AlloySmelterDef.class);
  public static final Map<AlloySmelterDef, DeferredHolder<BlockEntityType<?>, BlockEntityType<ModAlloySmelterBlockEntity>>> ALLOY_SMELTER_B_E
      = new EnumMap<>(AlloySmelterDef.class);
  /**
   * Menu holders here are registered under def.name plus the suffix "_menu", so they never share a
   * path with the block, item or block entity of the same tier.
   */
  public static final Map<AlloySmelterDef, DeferredHolder<MenuType<?>, MenuType<AlloySmelterMenu>>> ALLOY_SMELTER_MENUS = new EnumMap<>(AlloySmelterDef.class);

  /*
   * Vat
   */
  public static final Map<VatDef, DeferredHolder<Block, Block>> VAT_BLOCKS = new EnumMap<>(VatDef.class);
  public static final Map<VatDef, DeferredHolder<Item, BlockItem>> VAT_ITEMS = new EnumMap<>(VatDef.class);
  public static final Map<VatDef, DeferredHolder<BlockEntityType<?>, BlockEntityType<ModVatBlockEntity>>> VAT_B_E = new EnumMap<>(VatDef.class);
  public static final Map<VatDef, DeferredHolder<MenuType<?>, MenuType<ModVatMenu>>> VAT_MENUS
      = new EnumMap<>(VatDef.class);

  /*
   * Infinity Generator
   */
  public static final Map<InfinityGeneratorDef, DeferredHolder<Block, Block>> INFINITY_GEN_BLOCKS = new EnumMap<>(InfinityGeneratorDef.class);
  public static final Map<InfinityGeneratorDef, DeferredHolder<Item, BlockItem>> INFINITY_GEN_ITEMS = new EnumMap<>(InfinityGeneratorDef.class);
  public static final Map<InfinityGeneratorDef, DeferredHolder<BlockEntityType<?>, BlockEntityType<InfinityGeneratorBlockEntity>>> INFINITY_GENERATOR_B_E
      = new EnumMap<>(InfinityGeneratorDef.class);
  public static final Map<InfinityGeneratorDef, DeferredHolder<MenuType<?>, MenuType<InfinityGeneratorMenu>>> INFINITY_GEN_MENUS
      = new EnumMap<>(InfinityGeneratorDef.class);

  /*
   * Powered Spawner
   */
  public static final Map<SpawnerDef, DeferredHolder<Block, Block>> SPAWNER_BLOCKS = new EnumMap<>(SpawnerDef.class);
  public static final Map<SpawnerDef, DeferredHolder<Item, BlockItem>> SPAWNER_ITEMS = new EnumMap<>(SpawnerDef.class);
  public static final Map<SpawnerDef, DeferredHolder<BlockEntityType<?>, BlockEntityType<ModPoweredSpawnerBlockEntity>>> SPAWNER_B_E
      = new EnumMap<>(SpawnerDef.class);
  public static final Map<SpawnerDef, DeferredHolder<MenuType<?>, MenuType<ModPoweredSpawnerMenu>>> SPAWNER_MENUS = new EnumMap<>(SpawnerDef.class);

  /*
   * Capacitor Bank
   */
  public static final Map<CapacitorBankDef, DeferredHolder<Block, Block>> CAPACITOR_BANK_BLOCKS
      = new EnumMap<>(CapacitorBankDef.class);
  public static final Map<CapacitorBankDef, DeferredHolder<Item, BlockItem>> CAPACITOR_BANK_ITEMS
      = new EnumMap<>(CapacitorBankDef.class);
  /**
   * Capacitor banks have no per-tier menu map; every tier uses the single CAPACITOR_BANK_MENU
   * below.
   */
  public static final Map<CapacitorBankDef, DeferredHolder<BlockEntityType<?>, BlockEntityType<EvolutionCapacitorBankBlockEntity>>> CAPACITOR_BANK_B_E
      = new EnumMap<>(CapacitorBankDef.class);

  /**
   * Registered as capacitor_bank_menu before the tier loop runs, with
   * EvolutionCapacitorBankMenu::factory as its factory instead of a lambda calling a constructor.
   */
  public static DeferredHolder<MenuType<?>, MenuType<EvolutionCapacitorBankMenu>> CAPACITOR_BANK_MENU;

  /**
   * Soul Binder
   */
  public static DeferredHolder<Block, Block> SOUL_BINDER_BLOCK;
  /**
   * The single-machine holders are assigned in the static initializer in block, item, block
   * entity, menu order. Only code running during class initialization, before an assignment, could
   * see one of them as null.
   */
  public static DeferredHolder<Item, BlockItem> SOUL_BINDER_ITEM;
  public static DeferredHolder<BlockEntityType<?>, BlockEntityType<ModSoulBinderBlockEntity>> SOUL_BINDER_B_E;
  public static DeferredHolder<MenuType<?>, MenuType<ModSoulBinderMenu>> SOUL_BINDER_MENU;

  /**
   * Simple Stirling Generator
   */
  public static DeferredHolder<Block, Block> SIMPLE_STIRLING_BLOCK;
  public static DeferredHolder<Item, BlockItem> SIMPLE_STIRLING_ITEM;
  public static DeferredHolder<BlockEntityType<?>, BlockEntityType<SimpleStirlingGeneratorBlockEntity>> SIMPLE_STIRLING_B_E;
  public static DeferredHolder<MenuType<?>, MenuType<SimpleStirlingGeneratorMenu>> SIMPLE_STIRLING_MENU;

  /**
   * Reinforced Drain (反物质源核)
   */
  public static DeferredHolder<Block, Block> REINFORCED_DRAIN_BLOCK;
  public static DeferredHolder<Item, BlockItem> REINFORCED_DRAIN_ITEM;
  public static DeferredHolder<BlockEntityType<?>, BlockEntityType<ModReinforcedDrainBlockEntity>> REINFORCED_DRAIN_B_E;
  public static DeferredHolder<MenuType<?>, MenuType<ModReinforcedDrainMenu>> REINFORCED_DRAIN_MENU;

  /**
   * Powered Slicer (自动屠宰机)
   */
  public static DeferredHolder<Block, Block> POWERED_SLICER_BLOCK;
  public static DeferredHolder<Item, BlockItem> POWERED_SLICER_ITEM;
  public static DeferredHolder<BlockEntityType<?>, BlockEntityType<ModPoweredSlicerBlockEntity>> POWERED_SLICER_B_E;
  public static DeferredHolder<MenuType<?>, MenuType<ModPoweredSlicerMenu>> POWERED_SLICER_MENU;

  /**
   * Block entity type whose set of valid blocks is listed explicitly at its registration: the
   * MELODIC_ALLOY and STELLAR_ALLOY tiers of the sag mill, alloy smelter and vat, plus the
   * reinforced drain. Those lookups rely on the tier loops having put an entry for those
   * constants, and each holder is read inside the supplier, after the block registry has run.
   */
  public static DeferredHolder<BlockEntityType<?>, BlockEntityType<EvolutionDummyBlockEntity>> DUMMY_BE;

  static {
    // ======== Sag Mill (奔腾碎矿机) ========
    for (var def : SagMillDef.values()) {
      // Each machine here uses hardness 1.5 and blast resistance 6.0. Only the sag mill sets
      // PushReaction.BLOCK, so pistons cannot move it. Every machine except the capacitor bank
      // uses noOcclusion, so neighbouring faces are not culled against it.
      DeferredHolder<Block, Block> block = BLOCKS.registerBlock(def.name, props -> new SagMillBlock(props, def), () -> BlockBehaviour.Properties.of()
          .mapColor(MapColor.METAL)
          .strength(1.5F, 6.0F)
          .pushReaction(PushReaction.BLOCK)
          .noOcclusion());

      // The block holder is stored before the item and block entity are registered. Its value is
      // read only inside their suppliers, which run after the block registry event.
      SAG_MILL_BLOCKS.put(def, block);
      // The item receives the block, its Properties and the tier constant.
      // useBlockDescriptionPrefix gives the item the block's translation key, so no separate item
      // name is needed.
      SAG_MILL_ITEMS.put(def, ITEMS.registerItem(def.name, props -> new EvolutionMachineBlockItem(block.get(), props, def), () -> new Item.Properties().useBlockDescriptionPrefix()));
      // The block, the item and the block entity type all share the registry path def.name. This
      // is allowed because each lives in a different registry. The factory captures def, so every
      // block entity is built knowing its tier, and its valid-block set is only this tier's block.
      SAG_MILL_BLOCK_ENTITIES.put(def, BLOCK_ENTITIES.register(def.name, () -> new BlockEntityType<>(
          (pos, state) -> new SagMillBlockEntity(pos, state, def), Set.of(block.get()))));
      // The menu constructor receives only id, inv and data. No tier constant is captured here,
      // unlike the block, the item and the block entity.
      SAG_MILL_MENUS.put(def, MENUS.register(def.name + "_menu", () -> IMenuTypeExtension.create((id, inv,
          data) -> new SagMillMenu(id, inv, data))));
    }

    // ======== Alloy Smelter (漠虹合金冶炼机) ========
    for (var def : AlloySmelterDef.values()) {
      // Same registration pattern as the sag mill loop, but without the piston restriction.
      DeferredHolder<Block, Block> block = BLOCKS.registerBlock(def.name, props -> new AlloySmelterBlock(props, def), () -> BlockBehaviour.Properties
          .of()
          .mapColor(MapColor.METAL)
          .strength(1.5F, 6.0F)
          .noOcclusion());

      ALLOY_SMELTER_BLOCKS.put(def, block);
      ALLOY_SMELTER_ITEMS.put(def, ITEMS.registerItem(def.name, props -> new EvolutionMachineBlockItem(block.get(), props, def), () -> new Item.Properties().useBlockDescriptionPrefix()));
      ALLOY_SMELTER_B_E.put(def, BLOCK_ENTITIES.register(def.name, () -> new BlockEntityType<>(
          (pos, state) -> new ModAlloySmelterBlockEntity(pos, state, def), Set.of(block.get()))));
      ALLOY_SMELTER_MENUS.put(def, MENUS.register(def.name + "_menu", () -> IMenuTypeExtension.create((id, inv,
          data) -> new AlloySmelterMenu(id, inv, data))));
    }

    // ======== Vat (幻彩合金缸) ========
    for (var def : VatDef.values()) {
      DeferredHolder<Block, Block> block = BLOCKS.registerBlock(def.name, props -> new ModVatBlock(props, def), () -> BlockBehaviour.Properties
          .of()
          .mapColor(MapColor.METAL)
          .strength(1.5F, 6.0F)
          .noOcclusion());

      VAT_BLOCKS.put(def, block);
      VAT_ITEMS.put(def, ITEMS.registerItem(def.name, props -> new EvolutionMachineBlockItem(block.get(), props, def), () -> new Item.Properties().useBlockDescriptionPrefix()));
      VAT_B_E.put(def, BLOCK_ENTITIES.register(def.name, () -> new BlockEntityType<>(
          (pos, state) -> new ModVatBlockEntity(pos, state, def), Set.of(block.get()))));
      VAT_MENUS.put(def, MENUS.register(def.name + "_menu", () -> IMenuTypeExtension.create((id, inv,
          data) -> new ModVatMenu(id, inv, data))));
    }

    // ======== Infinity Generator (无穷能源核心) ========
    for (var def : InfinityGeneratorDef.values()) {
      DeferredHolder<Block, Block> block = BLOCKS.registerBlock(def.name, props -> new InfinityGeneratorBlock(props, def), () -> BlockBehaviour.Properties
          .of()
          .mapColor(MapColor.METAL)
          .strength(1.5F, 6.0F)
          .noOcclusion());

      INFINITY_GEN_BLOCKS.put(def, block);
      INFINITY_GEN_ITEMS.put(def, ITEMS.registerItem(def.name, props -> new EvolutionMachineBlockItem(block.get(), props, def), () -> new Item.Properties().useBlockDescriptionPrefix()));
      INFINITY_GENERATOR_B_E.put(def, BLOCK_ENTITIES.register(def.name, () -> new BlockEntityType<>(
          (pos, state) -> new InfinityGeneratorBlockEntity(pos, state, def), Set.of(block.get()))));
      INFINITY_GEN_MENUS.put(def, MENUS.register(def.name + "_menu", () -> IMenuTypeExtension.create((id, inv,
          data) -> new InfinityGeneratorMenu(id, inv, data))));
    }

    // ======== Powered Spawner (强化刷怪笼) ========
    for (var def : SpawnerDef.values()) {
      DeferredHolder<Block, Block> block = BLOCKS.registerBlock(def.name, props -> new ModPoweredSpawnerBlock(props, def), () -> BlockBehaviour.Properties
          .of()
          .mapColor(MapColor.METAL)
          .strength(1.5F, 6.0F)
          .noOcclusion());

      SPAWNER_BLOCKS.put(def, block);
      SPAWNER_ITEMS.put(def, ITEMS.registerItem(def.name, props -> new EvolutionMachineBlockItem(block.get(), props, def), () -> new Item.Properties().useBlockDescriptionPrefix()));
      SPAWNER_B_E.put(def, BLOCK_ENTITIES.register(def.name, () -> new BlockEntityType<>(
          (p, s) -> new ModPoweredSpawnerBlockEntity(p, s, def), Set.of(block.get()))));
      SPAWNER_MENUS.put(def, MENUS.register(def.name + "_menu", () -> IMenuTypeExtension.create((id,
          inv,
          data) -> new ModPoweredSpawnerMenu(id, inv, data))));
    }

    // ======== Capacitor Bank (能量电容库) ========
    CAPACITOR_BANK_MENU = MENUS.register("capacitor_bank_menu", () -> IMenuTypeExtension.create(EvolutionCapacitorBankMenu::factory));

    // Capacitor banks register a block, an item and a block entity per tier, but no menu, since
    // the shared menu above is used instead.
    for (var def : CapacitorBankDef.values()) {
      // The block receives a supplier for its block entity type rather than the type itself. When
      // the block is constructed, the map already has this def's entry, but the block entity type
      // is not registered yet. The extra supplier therefore delays both the map lookup and get()
      // until the block actually asks for the type.
      DeferredHolder<Block, Block> block = BLOCKS.registerBlock(def.name, props -> new EvolutionCapacitorBankBlock(props, () -> CAPACITOR_BANK_B_E.get(def).get(), def), () -> BlockBehaviour.Properties
          .of()
          .mapColor(MapColor.METAL)
          .strength(1.5F, 6.0F));

      CAPACITOR_BANK_BLOCKS.put(def, block);
      // The cast cannot fail, because the block factory above only ever builds an
      // EvolutionCapacitorBankBlock. Unlike the other machines, this item is not given the tier
      // constant.
      CAPACITOR_BANK_ITEMS.put(def, ITEMS.registerItem(
          def.name,
          props -> new EvolutionCapacitorBankItem((EvolutionCapacitorBankBlock) block.get(), props), () -> new Item.Properties().useBlockDescriptionPrefix()));
      // This block entity type is registered under def.name plus "_be", while every other
      // machine's block entity reuses the bare block name. Renaming either changes the id under
      // which these block entities are saved.
      CAPACITOR_BANK_B_E.put(def, BLOCK_ENTITIES.register(
          def.name + "_be",
          () -> new BlockEntityType<>((p, s) -> new EvolutionCapacitorBankBlockEntity(p, s, def), Set.of(block.get()))));
    }

    // ======== Simple Stirling Generator ========
    SIMPLE_STIRLING_BLOCK = BLOCKS.registerBlock(
        "simple_stirling_generator",
        props -> new BaseEvolutionMachineBlock<>(props, false) {

          // The anonymous subclass is the only place that decides which block entity the stirling
          // generator block creates; this one takes only position and state.
          @Override
          protected BlockEntity createMachineBlockEntity(BlockPos pPos, BlockState pState) {
            return new SimpleStirlingGeneratorBlockEntity(pPos, pState);
          }

          // The same ticker is returned for both sides and for any block entity type. The
          // instanceof check means a block entity of another class at this position is skipped
          // rather than cast.
          @Nullable
          @Override
          public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level pLevel,
              BlockState pState
              , BlockEntityType<T> pBlockEntityType
          ) {
            // On each tick, lv.isClientSide() picks between clientTick and serverTick, so each
            // side runs only its own logic.
            return (lv, pos, st, be) -> {
              if (be instanceof SimpleStirlingGeneratorBlockEntity machine) {
                if (lv.isClientSide()) machine.clientTick(); else machine.serverTick();
              }
            };
          }
        }, () -> BlockBehaviour.Properties
            .of()
            .mapColor(MapColor.METAL)
            .strength(1.5F, 6.0F)
            .noOcclusion());
    // Passes null in the third slot, where the tiered machines pass their def and the other single
    // machines pass a tooltip lambda.
    SIMPLE_STIRLING_ITEM = ITEMS.registerItem("simple_stirling_generator", props -> new EvolutionMachineBlockItem(SIMPLE_STIRLING_BLOCK.get(), props, null), () -> new Item.Properties().useBlockDescriptionPrefix());
    // A constructor reference fits here because this block entity takes only position and state
    // and carries no tier.
    SIMPLE_STIRLING_B_E = BLOCK_ENTITIES.register("simple_stirling_generator", () -> new BlockEntityType<>(SimpleStirlingGeneratorBlockEntity::new,
        Set.of(SIMPLE_STIRLING_BLOCK.get())));
    SIMPLE_STIRLING_MENU = MENUS.register("simple_stirling_generator_menu", () -> IMenuTypeExtension.create((id, inv,
        data) -> new SimpleStirlingGeneratorMenu(id, inv, data)));

    // ======== Reinforced Drain (反物质源核) ========
    REINFORCED_DRAIN_BLOCK = BLOCKS.registerBlock("reinforced_drain", ModReinforcedDrainBlock::new, () -> BlockBehaviour.Properties
        .of()
        .mapColor(MapColor.METAL)
        .strength(1.5F, 6.0F)
        .noOcclusion());
    // The third argument is a lambda that appends tooltip lines for this item to the supplied
    // list.
    REINFORCED_DRAIN_ITEM = ITEMS.registerItem("reinforced_drain", props -> new EvolutionMachineBlockItem(REINFORCED_DRAIN_BLOCK.get(), props, (
        itemStack, list) -> {
      // First line: a gray translated upgrade note.
      list.add(Component.translatable("tooltip.enderio_evolution.machine.upgrade_basic").withStyle(ChatFormatting.GRAY));
      // The multiplier line is a yellow translated line whose argument is a red literal "2". The
      // same two lines are written out again for the soul binder and the slicer, so a change to
      // one copy leaves the others unchanged.
      list.add(Component.translatable("tooltip.enderio_evolution.machine.base_multiplier", Component
          .literal("2")
          .withStyle(ChatFormatting.RED)).withStyle(ChatFormatting.YELLOW));
    }), () -> new Item.Properties().useBlockDescriptionPrefix());
    // Valid only for the reinforced drain block. The same block is also listed in DUMMY_BE's block
    // set at the end of the initializer.
    REINFORCED_DRAIN_B_E = BLOCK_ENTITIES.register("reinforced_drain", () -> new BlockEntityType<>(ModReinforcedDrainBlockEntity::new, Set.of(REINFORCED_DRAIN_BLOCK
        .get())));
    REINFORCED_DRAIN_MENU = MENUS.register("reinforced_drain_menu", () -> IMenuTypeExtension.create((id, inv,
        data) -> new ModReinforcedDrainMenu(id, inv, data)));

    // ======== Soul Binder (豪华灵魂粘合机) ========
    SOUL_BINDER_BLOCK = BLOCKS.registerBlock(
        "reinforced_soul_binder",
        ModSoulBinderBlock::new, () -> BlockBehaviour.Properties
            .of()
            .mapColor(MapColor.METAL)
            .strength(1.5F, 6.0F)
            .noOcclusion());
    // Every id for this machine, including the item, block entity and menu, uses the path
    // reinforced_soul_binder, even though the fields are named SOUL_BINDER.
    SOUL_BINDER_ITEM = ITEMS.registerItem("reinforced_soul_binder", props -> new EvolutionMachineBlockItem(SOUL_BINDER_BLOCK.get(), props, (itemStack,
        list) -> {
      list.add(Component.translatable("tooltip.enderio_evolution.machine.upgrade_basic").withStyle(ChatFormatting.GRAY));
      list.add(Component.translatable("tooltip.enderio_evolution.machine.base_multiplier", Component
          .literal("2")
          .withStyle(ChatFormatting.RED)).withStyle(ChatFormatting.YELLOW));
    }), () -> new Item.Properties().useBlockDescriptionPrefix());
    SOUL_BINDER_B_E = BLOCK_ENTITIES.register(
        "reinforced_soul_binder",
        () -> new BlockEntityType<>(ModSoulBinderBlockEntity::new, Set.of(SOUL_BINDER_BLOCK.get())));
    SOUL_BINDER_MENU = MENUS.register("reinforced_soul_binder_menu", () -> IMenuTypeExtension.create((id, inv,
        data) -> new ModSoulBinderMenu(id, inv, data)));

    // ======== Automatic Slicer (自动屠宰机) ========
    POWERED_SLICER_BLOCK = BLOCKS.registerBlock(
        "reinforced_slicer",
        props -> new BaseEvolutionMachineBlock<>(props, false) {

          // Built the same way as the stirling generator block, but creating
          // ModPoweredSlicerBlockEntity and adding client-side display effects.
          @Override
          protected BlockEntity createMachineBlockEntity(BlockPos pPos, BlockState pState) {
            return new ModPoweredSlicerBlockEntity(pPos, pState);
          }

          @Nullable
          @Override
          public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level pLevel,
              BlockState pState
              , BlockEntityType<T> pBlockEntityType
          ) {
            // Identical dispatch to the stirling ticker: instanceof filters the block entity, and
            // the level's side picks the tick method.
            return (lv, pos, st, be) -> {
              if (be instanceof ModPoweredSlicerBlockEntity machine) {
                if (lv.isClientSide()) machine.clientTick(); else machine.serverTick();
              }
            };
          }

          // Drives the slicer's looping sound and its flame particles from the block's POWERED
          // state on each display tick.
          @Override
          public void animateTick(BlockState pState, Level pLevel, BlockPos pPos, RandomSource pRandom) {
            // When unpowered, the sound tied to this position is stopped and no particles are
            // added, so the sound ends on the first display tick that sees the machine off.
            if (!pState.getValue(POWERED)) {
              SoundHandler.stopSound(pPos);
              return;
            }

            // The effect origin is the horizontal centre of the block at its bottom face; the
            // particle offsets below are measured from here.
            double x = pPos.getX() + 0.5;
            double y = pPos.getY();
            double z = pPos.getZ() + 0.5;
            // The sound is played for pPos, the same position that stopSound receives above, so
            // the unpowered branch can end exactly this sound.
            SoundHandler.playSound(pPos, EIOSounds.SLICER.get(), SoundSource.BLOCKS, 1.0, 1.0f, pRandom, x, y, z);

            // FACING selects which side the flames appear on: the offset along its axis is fixed,
            // and the offset across it is random.
            Direction facing = pState.getValue(FACING);
            Direction.Axis axis = facing.getAxis();
            // r is just over half a block, so a particle lands 0.02 outside the facing side rather
            // than inside the block.
            double r = 0.52;
            // random.nextDouble() is [0, 1)
            double ss = pRandom.nextDouble() * 0.8 - 0.4;
            // Along the facing axis the offset is plus or minus r, taking the sign of the step;
            // across it, ss lies in [-0.4, 0.4). Facing east: stepX is 1, so dx is 0.52 and dz is
            // ss. Facing north: the axis is Z and stepZ is -1, so dz is -0.52 and dx is ss.
            double dx = axis == Direction.Axis.X ? facing.getStepX() * r : ss;
            // The height lies in [0.4375, 0.8125): a base of 7/16 plus a random part of up to 6/16
            // of a block.
            double dy = pRandom.nextDouble() * 6.0 / 16.0 + 0.4375;
            double dz = axis == Direction.Axis.Z ? facing.getStepZ() * r : ss;
            // Zero velocity, so each flame appears at its computed point without drifting.
            pLevel.addParticle(ParticleTypes.SOUL_FIRE_FLAME, x + dx, y + dy, z + dz, 0.0, 0.0, 0.0);
          }
        }, () -> BlockBehaviour.Properties
            .of()
            .mapColor(MapColor.METAL)
            .strength(1.5F, 6.0F)
            .noOcclusion());
    // The tooltip lambda adds the same two lines as the reinforced drain and the soul binder.
    POWERED_SLICER_ITEM = ITEMS.registerItem("reinforced_slicer", props -> new EvolutionMachineBlockItem(POWERED_SLICER_BLOCK.get(), props, (itemStack,
        list) -> {
      list.add(Component.translatable("tooltip.enderio_evolution.machine.upgrade_basic").withStyle(ChatFormatting.GRAY));
      list.add(Component.translatable("tooltip.enderio_evolution.machine.base_multiplier", Component
          .literal("2")
          .withStyle(ChatFormatting.RED)).withStyle(ChatFormatting.YELLOW));
    }), () -> new Item.Properties().useBlockDescriptionPrefix());
    // Valid only for POWERED_SLICER_BLOCK; the block's createMachineBlockEntity above builds the
    // same class.
    POWERED_SLICER_B_E = BLOCK_ENTITIES.register(
        "reinforced_slicer",
        () -> new BlockEntityType<>(ModPoweredSlicerBlockEntity::new, Set.of(POWERED_SLICER_BLOCK.get())));
    // Registered as reinforced_slicer_menu, following the path-plus-"_menu" scheme used by the
    // other machines.
    POWERED_SLICER_MENU = MENUS.register("reinforced_slicer_menu", () -> IMenuTypeExtension.create((id, inv,
        data) -> new ModPoweredSlicerMenu(id, inv, data)));

    // ======== Evolution Machine Dummy Block Entity ========
    DUMMY_BE = BLOCK_ENTITIES.register(
        "evolution_dummy",
        () -> new BlockEntityType<>(
            EvolutionDummyBlockEntity::new, Set.of(
            // ---- Evolution Machines Below ----//
            SAG_MILL_BLOCKS.get(SagMillDef.MELODIC_ALLOY).get(),
            SAG_MILL_BLOCKS.get(SagMillDef.STELLAR_ALLOY).get(),
            ALLOY_SMELTER_BLOCKS.get(AlloySmelterDef.MELODIC_ALLOY).get(),
            ALLOY_SMELTER_BLOCKS.get(AlloySmelterDef.STELLAR_ALLOY).get(),
            VAT_BLOCKS.get(VatDef.MELODIC_ALLOY).get(),
            VAT_BLOCKS.get(VatDef.STELLAR_ALLOY).get(),
            REINFORCED_DRAIN_BLOCK.get())));
  }

  /**
   * Attaches all four registers to the given event bus so their suppliers run during registry
   * events, then adds the aliases. Accessing this method also triggers the static initializer, so
   * every entry exists before the registers are attached.
   */
  public static void register(IEventBus bus) {
    BLOCKS.register(bus);
    ITEMS.register(bus);
    BLOCK_ENTITIES.register(bus);
    MENUS.register(bus);

    // Aliases mapping old registry names to the current ones.
    registerInternalAlias(BLOCKS, "construction_alloy_sag_mill", "basic_sag_mill");
    // Each alias pair is repeated across the blocks, items, block entities and menus registers.
    // The menu alias uses the "_menu" suffix to match how menus are registered. An alias only
    // resolves if its new name equals the name of some registered entry.
    registerInternalAlias(ITEMS, "construction_alloy_sag_mill", "basic_sag_mill");
    registerInternalAlias(BLOCK_ENTITIES, "construction_alloy_sag_mill", "basic_sag_mill");
    registerInternalAlias(MENUS, "construction_alloy_sag_mill_menu", "basic_sag_mill_menu");
    registerInternalAlias(BLOCKS, "construction_alloy_smelter", "basic_alloy_smelter");
    registerInternalAlias(ITEMS, "construction_alloy_smelter", "basic_alloy_smelter");
    registerInternalAlias(BLOCK_ENTITIES, "construction_alloy_smelter", "basic_alloy_smelter");
    registerInternalAlias(MENUS, "construction_alloy_smelter_menu", "basic_alloy_smelter_menu");
    registerInternalAlias(BLOCKS, "advanced_vat", "vivid_alloy_vat");
    registerInternalAlias(ITEMS, "advanced_vat", "vivid_alloy_vat");
    registerInternalAlias(BLOCK_ENTITIES, "advanced_vat", "vivid_alloy_vat");
    registerInternalAlias(MENUS, "advanced_vat_menu", "vivid_alloy_vat_menu");
  }

  /**
   * Builds both ids in the enderio_evolution namespace and hands them to addAlias on the given
   * register, so a lookup of the old id in that registry resolves to the entry registered under
   * the new id.
   */
  private static <T> void registerInternalAlias(DeferredRegister<T> register, String oldName, String newName) {
    register.addAlias(Identifier.fromNamespaceAndPath("enderio_evolution", oldName),
        Identifier.fromNamespaceAndPath("enderio_evolution", newName));
  }
}

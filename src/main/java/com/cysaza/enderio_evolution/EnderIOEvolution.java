/*
 * Registers the mod's content with NeoForge and builds its creative tab. Static fields fill
 * DeferredRegisters in declaration order. Simple items, material blocks and capacitors come from
 * the private helpers at the bottom, while each machine family is taken by reference from
 * ModMachines. The constructor attaches these registers and the other registration hooks to the
 * mod event bus, so the holders become usable only once the game fires its registry events.
 * registerCapabilities wires item, energy and fluid access for the machines and their dummy
 * blocks, and registerPayloads declares the sag mill toggle packet that the client sends to the
 * server.
 */
package com.cysaza.enderio_evolution;

import com.enderio.enderio.api.EnderIOCapabilities;
import com.enderio.enderio.api.capacitor.CapacitorData;
import com.enderio.enderio.api.capacitor.ICapacitorExtension;
import com.enderio.enderio.foundation.block.entity.MachineBlockEntity;
import com.enderio.enderio.foundation.block.entity.PoweredMachineBlockEntity;
import com.enderio.enderio.foundation.io.SidedIOConfigurable;
import com.enderio.enderio.init.EIODataComponents;
import com.mojang.logging.LogUtils;
import com.cysaza.enderio_evolution.common.block.AlloySmelterBlock;
import com.cysaza.enderio_evolution.common.block.InfinityGeneratorBlock;
import com.cysaza.enderio_evolution.common.block.ModVatBlock;
import com.cysaza.enderio_evolution.common.block.SagMillBlock;
import com.cysaza.enderio_evolution.common.block.base.BaseEvolutionMachineBlock;
import com.cysaza.enderio_evolution.common.blockentity.InfinityGeneratorBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.ModAlloySmelterBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.ModVatBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.SagMillBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.SimpleStirlingGeneratorBlockEntity;
import com.cysaza.enderio_evolution.common.blockentity.base.EvolutionDummyBlockEntity;
import com.cysaza.enderio_evolution.common.item.EvolutionMachineBlockItem;
import com.cysaza.enderio_evolution.common.menu.AlloySmelterMenu;
import com.cysaza.enderio_evolution.common.menu.InfinityGeneratorMenu;
import com.cysaza.enderio_evolution.common.menu.ModVatMenu;
import com.cysaza.enderio_evolution.common.menu.SagMillMenu;
import com.cysaza.enderio_evolution.common.menu.SimpleStirlingGeneratorMenu;
import com.cysaza.enderio_evolution.compat.MachineConfigRegistry;
import com.cysaza.enderio_evolution.config.ServerConfig;
import com.cysaza.enderio_evolution.config.WorldGenConfig;
import com.cysaza.enderio_evolution.network.SagMillTogglePayload;
import com.cysaza.enderio_evolution.registry.ModCapabilities;
import com.cysaza.enderio_evolution.registry.ModConditions;
import com.cysaza.enderio_evolution.registry.ModMachines;
import com.cysaza.enderio_evolution.registry.ModPayloads;
import com.cysaza.enderio_evolution.registry.ModRecipes;
import com.cysaza.enderio_evolution.util.item.AlloySmelterDef;
import com.cysaza.enderio_evolution.util.item.CapacitorDef;
import com.cysaza.enderio_evolution.util.item.ConduitDef;
import com.cysaza.enderio_evolution.util.item.EnderMemoryCardItem;
import com.cysaza.enderio_evolution.util.item.GrindingBallDef;
import com.cysaza.enderio_evolution.util.item.InfinityGeneratorDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeDef;
import com.cysaza.enderio_evolution.util.item.MachineUpgradeItem;
import com.cysaza.enderio_evolution.util.item.MaterialDef;
import com.cysaza.enderio_evolution.util.item.NBTReaderItem;
import com.cysaza.enderio_evolution.util.item.SagMillDef;
import com.cysaza.enderio_evolution.util.item.UndyingTotemCapacitorItem;
import com.cysaza.enderio_evolution.util.item.VatDef;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.slf4j.Logger;

/**
 * Mod entry point. NeoForge builds one instance and passes it the mod event bus and container.
 * Every holder here is static, so other classes read them without that instance.
 */
@Mod(EnderIOEvolution.MODID)
public class EnderIOEvolution {
  /**
   * Namespace for every registry entry, the creative tab and the payload registrar; changing it
   * changes every registered id.
   */
  public static final String MODID = "enderio_evolution";
  public static final Logger LOGGER = LogUtils.getLogger();

  // Registries
  public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
  /**
   * These registers must stay above the maps and holders that follow. Java runs static
   * initializers in textual order, and the helper calls below use BLOCKS and ITEMS during class
   * initialization; declared any later, they would still be null at that point.
   */
  public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
  /**
   * Only MOD_TAB is added to this register in this class.
   */
  public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(BuiltInRegistries.CREATIVE_MODE_TAB, MODID);
  public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, MODID);
  public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(BuiltInRegistries.MENU, MODID);

  // Grinding Ball Items
  public static final Map<GrindingBallDef, DeferredHolder<Item, Item>> BALL_ITEMS = registerGrindingBalls();
  // Capacitor Items
  public static final Map<CapacitorDef, DeferredHolder<Item, Item>> CAPACITOR_ITEMS = registerCapacitors();
  // Conduit Items
  public static final Map<ConduitDef, DeferredHolder<Item, Item>> CONDUIT_ITEMS = registerConduits();
  // Materials
  public static final Map<MaterialDef, DeferredHolder<Item, Item>> MATERIAL_ITEMS = registerMaterials();
  // Material Blocks
  public static final Map<MaterialDef, DeferredHolder<Block, Block>> MATERIAL_BLOCKS = registerMaterialBlocks();
  // Material Block Items
  public static final Map<MaterialDef, DeferredHolder<Item, BlockItem>> MATERIAL_BLOCK_ITEMS = registerMaterialBlockItems();
  // Upgrade Items
  public static final Map<MachineUpgradeDef, DeferredHolder<Item, Item>> UPGRADE_ITEMS = registerUpgrades();

  // Special Blocks
  public static final DeferredHolder<Block, Block> INFINITY_DUST_BLOCK = BLOCKS.registerBlock("infinity_dust_block",
      Block::new,
      () -> BlockBehaviour.Properties.of()
          .mapColor(MapColor.COLOR_BLACK)
          .requiresCorrectToolForDrops()
          .strength(2.0f, 6.0f));
  /**
   * The block item wraps its block through a lambda, so INFINITY_DUST_BLOCK.get() runs only when
   * the item registry is filled, after blocks are registered; calling get() during static
   * initialization would fail because the holder is not bound yet. useBlockDescriptionPrefix makes
   * the item share the block's translation key.
   */
  public static final DeferredHolder<Item, BlockItem> INFINITY_DUST_BLOCK_ITEM = ITEMS.registerItem("infinity_dust_block",
      props -> new BlockItem(INFINITY_DUST_BLOCK.get(), props),
      () -> new Item.Properties().useBlockDescriptionPrefix());
  /**
   * Hardness rises by one per compression step, 2.0 then 3.0 then 4.0, while blast resistance
   * stays 6.0.
   */
  public static final DeferredHolder<Block, Block> COMPRESSED_INFINITY_DUST_BLOCK = BLOCKS.registerBlock("compressed_infinity_dust_block",
      Block::new,
      () -> BlockBehaviour.Properties.of()
          .mapColor(MapColor.COLOR_BLACK)
          .requiresCorrectToolForDrops()
          .strength(3.0f, 6.0f));
  /**
   * Same lazy wrapping as the plain dust block item, so the block holder is read only at item
   * registration.
   */
  public static final DeferredHolder<Item, BlockItem> COMPRESSED_INFINITY_DUST_BLOCK_ITEM = ITEMS.registerItem("compressed_infinity_dust_block",
      props -> new BlockItem(COMPRESSED_INFINITY_DUST_BLOCK.get(), props),
      () -> new Item.Properties().useBlockDescriptionPrefix());
  public static final DeferredHolder<Block, Block> DOUBLE_COMPRESSED_INFINITY_DUST_BLOCK = BLOCKS.registerBlock("double_compressed_infinity_dust_block",
      Block::new,
      () -> BlockBehaviour.Properties.of()
          .mapColor(MapColor.COLOR_BLACK)
          .requiresCorrectToolForDrops()
          .strength(4.0f, 6.0f));
  public static final DeferredHolder<Item, BlockItem> DOUBLE_COMPRESSED_INFINITY_DUST_BLOCK_ITEM = ITEMS.registerItem("double_compressed_infinity_dust_block",
      props -> new BlockItem(DOUBLE_COMPRESSED_INFINITY_DUST_BLOCK.get(), props),
      () -> new Item.Properties().useBlockDescriptionPrefix());
  /**
   * noOcclusion keeps this block from hiding the faces of adjacent blocks, so neighbours still
   * render behind any see-through parts of its model.
   */
  public static final DeferredHolder<Block, Block> SIMPLE_MACHINE_FRAME_BLOCK = BLOCKS.registerBlock("simple_machine_frame",
      Block::new,
      () -> BlockBehaviour.Properties.of()
          .mapColor(MapColor.METAL)
          .requiresCorrectToolForDrops()
          .strength(5.0f, 6.0f)
          .noOcclusion());
  /**
   * Added to the tab right after the infinity dust blocks.
   */
  public static final DeferredHolder<Item, BlockItem> SIMPLE_MACHINE_FRAME_ITEM = ITEMS.registerItem("simple_machine_frame",
      props -> new BlockItem(SIMPLE_MACHINE_FRAME_BLOCK.get(), props),
      () -> new Item.Properties().useBlockDescriptionPrefix());

  // Special Items
  public static final DeferredHolder<Item, Item> ENDER_MEMORY_CARD = ITEMS.registerItem("ender_memory_card",
      EnderMemoryCardItem::new,
      Item.Properties::new);

  // Special debug items
  public static final DeferredHolder<Item, Item> NBT_READER = ITEMS.registerItem("nbt_reader",
      NBTReaderItem::new,
      Item.Properties::new);

  // Sag Mill Structures
  public static final Map<SagMillDef, DeferredHolder<Block, Block>> SAG_MILL_BLOCKS = ModMachines.SAG_MILL_BLOCKS;

  /**
   * The machine fields alias ModMachines' maps instead of copying them. They are the same map
   * objects, so ModMachines does the registering, and any entry it holds is visible here.
   */
  public static final Map<SagMillDef, DeferredHolder<Item, BlockItem>> SAG_MILL_ITEMS = ModMachines.SAG_MILL_ITEMS;

  /**
   * Every machine map in a family is keyed by the same Def constant, so one def finds its block,
   * item, block entity type and menu.
   */
  public static final Map<SagMillDef, DeferredHolder<BlockEntityType<?>, BlockEntityType<SagMillBlockEntity>>> SAG_MILL_BLOCK_ENTITIES = ModMachines.SAG_MILL_BLOCK_ENTITIES;

  public static final Map<SagMillDef, DeferredHolder<MenuType<?>, MenuType<SagMillMenu>>> SAG_MILL_MENUS = ModMachines.SAG_MILL_MENUS;
  // Alloy Smelter Structures
  public static final Map<AlloySmelterDef, DeferredHolder<Block, Block>> ALLOY_SMELTER_BLOCKS = ModMachines.ALLOY_SMELTER_BLOCKS;
  public static final Map<AlloySmelterDef, DeferredHolder<Item, BlockItem>> ALLOY_SMELTER_ITEMS = ModMachines.ALLOY_SMELTER_ITEMS;
  public static final Map<AlloySmelterDef, DeferredHolder<BlockEntityType<?>, BlockEntityType<ModAlloySmelterBlockEntity>>> ALLOY_SMELTER_B_E = ModMachines.ALLOY_SMELTER_B_E;
  public static final Map<AlloySmelterDef, DeferredHolder<MenuType<?>, MenuType<AlloySmelterMenu>>> ALLOY_SMELTER_MENUS = ModMachines.ALLOY_SMELTER_MENUS;

  // Vat Structures
  public static final Map<VatDef, DeferredHolder<Block, Block>> VAT_BLOCKS = ModMachines.VAT_BLOCKS;
  public static final Map<VatDef, DeferredHolder<Item, BlockItem>> VAT_ITEMS = ModMachines.VAT_ITEMS;
  public static final Map<VatDef, DeferredHolder<BlockEntityType<?>, BlockEntityType<ModVatBlockEntity>>> VAT_B_E = ModMachines.VAT_B_E;
  public static final Map<VatDef, DeferredHolder<MenuType<?>, MenuType<ModVatMenu>>> VAT_MENUS = ModMachines.VAT_MENUS;

  // Infinity Generator Structures
  public static final Map<InfinityGeneratorDef, DeferredHolder<Block, Block>> INFINITY_GEN_BLOCKS = ModMachines.INFINITY_GEN_BLOCKS;
  public static final Map<InfinityGeneratorDef, DeferredHolder<Item, BlockItem>> INFINITY_GEN_ITEMS = ModMachines.INFINITY_GEN_ITEMS;
  public static final Map<InfinityGeneratorDef, DeferredHolder<BlockEntityType<?>, BlockEntityType<InfinityGeneratorBlockEntity>>> INFINITY_GENERATOR_B_E = ModMachines.INFINITY_GENERATOR_B_E;
  public static final Map<InfinityGeneratorDef, DeferredHolder<MenuType<?>, MenuType<InfinityGeneratorMenu>>> INFINITY_GEN_MENUS = ModMachines.INFINITY_GEN_MENUS;

  // Simple Stirling Generator
  public static final DeferredHolder<Block, Block> SIMPLE_STIRLING_BLOCK = ModMachines.SIMPLE_STIRLING_BLOCK;
  /**
   * Single holders rather than maps, because the stirling generator has no tiers here.
   */
  public static final DeferredHolder<Item, BlockItem> SIMPLE_STIRLING_ITEM = ModMachines.SIMPLE_STIRLING_ITEM;
  public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SimpleStirlingGeneratorBlockEntity>> SIMPLE_STIRLING_B_E = ModMachines.SIMPLE_STIRLING_B_E;
  public static final DeferredHolder<MenuType<?>, MenuType<SimpleStirlingGeneratorMenu>> SIMPLE_STIRLING_MENU = ModMachines.SIMPLE_STIRLING_MENU;

  /**
   * A dummy BE shared by the multiblock machine blocks, used to expose their side config
   */
  public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EvolutionDummyBlockEntity>> DUMMY_BE = ModMachines.DUMMY_BE;

  /**
   * Resolves the stirling generator's block entity type; like any DeferredHolder.get(), it fails
   * if called before block entity types are registered.
   */
  public static BlockEntityType<SimpleStirlingGeneratorBlockEntity> getSimpleStirlingBE() {
    return SIMPLE_STIRLING_B_E.get();
  }

  // Creative tab
  public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MOD_TAB = CREATIVE_MODE_TABS.register(
      "main_tab",
      () -> CreativeModeTab.builder()
          .title(Component.translatable("itemGroup.EnderIOEvolution"))
          .icon(() -> {
            // The icon supplier runs lazily when the tab is drawn. The null check covers a map
            // with no CAPACITOR_STELLAR entry, and in that case the tab falls back to an empty
            // stack.
            if (!CAPACITOR_ITEMS.isEmpty() && CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR) != null) {
              return CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_STELLAR).get().getDefaultInstance();
            }
            return ItemStack.EMPTY;
          })
          .displayItems((parameters, output) -> {
            // Evaluated each time the tab contents are built. The four capacitors tested below are
            // shown only when allthemodium is present, yet registerCapacitors still registers them
            // in every case.
            final boolean atmLoaded = ModList.get().isLoaded("allthemodium");
            // Add all items to the tab
            // Grinding balls
            BALL_ITEMS.values().forEach(holder -> output.accept(holder.get()));
            // Capacitors
            CAPACITOR_ITEMS.forEach((def, holder) -> {
              // For example, CAPACITOR_VIBRANIUM without allthemodium gives isAtmCapacitor true
              // and atmLoaded false, so it is skipped; any capacitor outside these four passes on
              // the first operand.
              final boolean isAtmCapacitor = def == CapacitorDef.CAPACITOR_ATM
                  || def == CapacitorDef.CAPACITOR_VIBRANIUM
                  || def == CapacitorDef.CAPACITOR_UNOBTAINIUM
                  || def == CapacitorDef.CAPACITOR_PIGLICH;
              if (!isAtmCapacitor || atmLoaded) {
                output.accept(holder.get());
              }
            });
            // Materials
            MATERIAL_ITEMS.values().forEach(holder -> output.accept(holder.get()));
            // Material blocks
            MATERIAL_BLOCK_ITEMS.values().forEach(holder -> output.accept(holder.get()));
            // Special blocks
            output.accept(INFINITY_DUST_BLOCK_ITEM.get());
            output.accept(COMPRESSED_INFINITY_DUST_BLOCK_ITEM.get());
            output.accept(DOUBLE_COMPRESSED_INFINITY_DUST_BLOCK_ITEM.get());
            output.accept(SIMPLE_MACHINE_FRAME_ITEM.get());
            output.accept(SIMPLE_STIRLING_ITEM.get());
            // The reinforced drain has no alias field in this class, so it is read straight from
            // ModMachines.
            output.accept(ModMachines.REINFORCED_DRAIN_ITEM.get());
            // Structures
            INFINITY_GEN_ITEMS.values().forEach(holder -> output.accept(holder.get()));
            // EnumMap values iterate in enum declaration order, so each family's tiers appear in
            // the tab in the order its Def enum lists them.
            SAG_MILL_ITEMS.values().forEach(holder -> output.accept(holder.get()));
            ALLOY_SMELTER_ITEMS.values().forEach(holder -> output.accept(holder.get()));
            // Vats and then the capacitor banks close the machine structures.
            VAT_ITEMS.values().forEach(holder -> output.accept(holder.get()));
            // The capacitor banks have no alias field here and are read straight from ModMachines.
            ModMachines.CAPACITOR_BANK_ITEMS.values().forEach(holder -> output.accept(holder.get()));
            // Upgrades
            UPGRADE_ITEMS.values().forEach(holder -> output.accept(holder.get()));
            // Special items
            output.accept(ENDER_MEMORY_CARD.get());
          }).build());

  /**
   * Runs once at mod load and only attaches registers and listeners; no content exists yet. The
   * registers must be attached before the registry events fire, or their holders never bind.
   * Capabilities come from ModCapabilities.registerCapabilities, which is added at HIGHEST
   * priority so it runs before normal-priority listeners of that event.
   */
  public EnderIOEvolution(IEventBus modEventBus, ModContainer modContainer) {
    // Attach the deferred registers to the mod event bus
    BLOCKS.register(modEventBus);
    ITEMS.register(modEventBus);
    CREATIVE_MODE_TABS.register(modEventBus);
    BLOCK_ENTITIES.register(modEventBus);
    MENUS.register(modEventBus);
    // Every machine family, with the old names as aliases.
    ModMachines.register(modEventBus);
    // ModMachines and ModConditions get the same bus to attach their own registers and listeners.
    ModConditions.register(modEventBus);

    // Register mod stuff into the game
    modEventBus.addListener(EnderIOEvolution::registerPayloads);
    // Two payload listeners share the same registration event: this class's registerPayloads for
    // the sag mill toggle, and ModPayloads.register.
    modEventBus.addListener(ModPayloads::register);
    ModRecipes.register(modEventBus);
    // The COMMON spec is loaded on both sides at startup. The SERVER spec is loaded per world by
    // the server and synced to connected clients.
    modContainer.registerConfig(ModConfig.Type.COMMON, WorldGenConfig.SPEC);
    modContainer.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);

    // Initialize EnderIO compat
    MachineConfigRegistry.init();

    // Create capabilities
    modEventBus.addListener(EventPriority.HIGHEST, ModCapabilities::registerCapabilities);

    // The client listeners are added only on a physical client, so a dedicated server never wires
    // up client setup or screen registration.
    if (FMLEnvironment.getDist() == Dist.CLIENT) {
      modEventBus.addListener(EndergyResurrectedClient::onClientSetup);
      modEventBus.addListener(EndergyResurrectedClient::registerScreens);
    }
  }

  /**
   * Attaches capabilities to every machine tier. Sag mills, alloy smelters and vats wrap EnderIO's
   * base item handler in a deep handler with raised per-slot limits and use EnderIO's energy
   * provider, and vats add fluid access. Each of their blocks also gets block-level providers that
   * forward a dummy part's queries to the block below. Stirling and infinity generators get the
   * base providers unchanged. The undying totem capacitor is exposed as a capacitor extension by
   * casting its item to ICapacitorExtension, which relies on that item's class implementing it.
   * Every holder is read with get(), so this must run after blocks, items and block entity types
   * are registered.
   */
  public static void registerCapabilities(RegisterCapabilitiesEvent event) {
    // Sag Mills
    for (SagMillDef def : SagMillDef.values()) {
      // Both lookups assume ModMachines holds an entry for every SagMillDef; a missing key makes
      // get(def) return null and the chained get() throw.
      Block sagMillBlock = SAG_MILL_BLOCKS.get(def).get();
      BlockEntityType<SagMillBlockEntity> beType = SAG_MILL_BLOCK_ENTITIES.get(def).get();
      // The machine itself
      event.registerBlockEntity(
          Capabilities.Item.BLOCK,
          beType,
          (machine, side) -> {
            // The base handler is fetched first. Wrapping happens only when it exists and the
            // machine reports an inventory; otherwise null means this side offers no item access.
            ResourceHandler<ItemResource> base = MachineBlockEntity.ITEM_HANDLER_PROVIDER.getCapability(machine, side);
            if (base != null && machine.hasInventory()) {
              // Deep slot range scales with the parallel count (5 slots per parallel)
              final int deepEnd = machine.parallelCount * 5;
              // The deep range grows with parallelCount while the per-slot limit stays
              // getExtraStackLimit(). For example, parallelCount 2 passes 0 and 10 as the range
              // bounds, and parallelCount 4 passes 0 and 20.
              return machine.getOrCreateDeepHandler(side, base, slot -> machine.getExtraStackLimit(), 0, deepEnd);
            }
            return null;
          });
      // Energy goes through EnderIO's provider directly, with no wrapping.
      event.registerBlockEntity(
          Capabilities.Energy.BLOCK,
          beType,
          PoweredMachineBlockEntity.ENERGY_STORAGE_PROVIDER);
      // Dummy blocks' item access mapped to its origin block's inventories
      event.registerBlock(
          Capabilities.Item.BLOCK,
          (level, pos, state, be, side) -> {
            // hasProperty is checked first because getValue throws for a state lacking IS_DUMMY. A
            // dummy forwards the query, with the same side, to the position directly below. If
            // that block is also a dummy of this block, the query keeps moving down until a
            // non-dummy block answers; for example, a query on the top of a three-high stack lands
            // on the bottom block.
            if (state.hasProperty(BaseEvolutionMachineBlock.IS_DUMMY) && state.getValue(BaseEvolutionMachineBlock.IS_DUMMY)) {
              return level.getCapability(Capabilities.Item.BLOCK, pos.below(), side);
            } else {
              // Returning null for the origin block leaves the lookup to the block-entity provider
              // registered above.
              return null;
            }
          },
          sagMillBlock);
      // Dummy blocks' energy access mapped to its origin block's energy storage
      event.registerBlock(
          Capabilities.Energy.BLOCK,
          (level, pos, state, be, side) -> {
            // Energy queries on a dummy follow the same downward forwarding as item queries.
            if (state.hasProperty(BaseEvolutionMachineBlock.IS_DUMMY) && state.getValue(BaseEvolutionMachineBlock.IS_DUMMY)) {
              return level.getCapability(Capabilities.Energy.BLOCK, pos.below(), side);
            } else {
              return null;
            }
          },
          sagMillBlock);
    }
    // Alloy smelters
    for (AlloySmelterDef def : AlloySmelterDef.values()) {
      // Same per-def map lookups as the sag mill loop, with the same assumption that every
      // AlloySmelterDef has an entry.
      Block alloyBlock = ALLOY_SMELTER_BLOCKS.get(def).get();
      BlockEntityType<ModAlloySmelterBlockEntity> beType = ALLOY_SMELTER_B_E.get(def).get();
      // The machine itself
      event.registerBlockEntity(
          Capabilities.Item.BLOCK,
          beType,
          (machine, side) -> {
            ResourceHandler<ItemResource> base = MachineBlockEntity.ITEM_HANDLER_PROVIDER.getCapability(machine, side);
            // With getExtraStackLimit() returning 64, slots 0 to 3 get 192 and any other slot gets
            // 64. The range passed is 0 to 3, so the fallback branch covers only slots outside
            // that range that the handler still asks about.
            if (base != null && machine.hasInventory()) {
              // Slots 0~3 get triple the extra stack limit
              return machine.getOrCreateDeepHandler(side, base, slot -> (slot >= 0 && slot <= 3) ? machine.getExtraStackLimit() * 3 : machine.getExtraStackLimit(), 0, 3);
            }
            // No base handler or no inventory means no item access from this side.
            return null;
          });
      event.registerBlockEntity(
          Capabilities.Energy.BLOCK,
          beType,
          PoweredMachineBlockEntity.ENERGY_STORAGE_PROVIDER);
      // Dummy blocks' item access mapped to its origin block's inventories
      event.registerBlock(
          Capabilities.Item.BLOCK,
          (level, pos, state, be, side) -> {
            // Alloy smelter dummies use the same downward forwarding and the same IS_DUMMY guard
            // as the sag mill dummies.
            if (state.hasProperty(BaseEvolutionMachineBlock.IS_DUMMY) && state.getValue(BaseEvolutionMachineBlock.IS_DUMMY)) {
              return level.getCapability(Capabilities.Item.BLOCK, pos.below(), side);
            } else {
              return null;
            }
          },
          alloyBlock);
      // Dummy blocks' energy access mapped to its origin block's energy storage
      event.registerBlock(
          Capabilities.Energy.BLOCK,
          (level, pos, state, be, side) -> {
            if (state.hasProperty(BaseEvolutionMachineBlock.IS_DUMMY) && state.getValue(BaseEvolutionMachineBlock.IS_DUMMY)) {
              return level.getCapability(Capabilities.Energy.BLOCK, pos.below(), side);
            } else {
              return null;
            }
          },
          alloyBlock);
    }
    // Vats
    for (VatDef def : VatDef.values()) {
      // Same per-def lookups for vats; a VatDef missing from either map throws here.
      Block vatBlock = VAT_BLOCKS.get(def).get();
      BlockEntityType<ModVatBlockEntity> beType = VAT_B_E.get(def).get();
      // The machine itself
      event.registerBlockEntity(
          Capabilities.Item.BLOCK,
          beType,
          (machine, side) -> {
            ResourceHandler<ItemResource> base = MachineBlockEntity.ITEM_HANDLER_PROVIDER.getCapability(machine, side);
            // The range is 0 to 1, and both slots get the same limit, getExtraStackLimit().
            if (base != null && machine.hasInventory()) {
              // In: 1, out: 1
              return machine.getOrCreateDeepHandler(side, base, slot -> machine.getExtraStackLimit(), 0, 1);
            }
            return null;
          });
      event.registerBlockEntity(
          Capabilities.Energy.BLOCK,
          beType,
          PoweredMachineBlockEntity.ENERGY_STORAGE_PROVIDER);
      // Fluid access has no inventory gate and ignores the side, so every side, including null,
      // gets the same fluid handler.
      event.registerBlockEntity(
          Capabilities.Fluid.BLOCK,
          beType,
          (blockEntity, side) -> blockEntity.getFluidHandler());
      // Dummy blocks' item access mapped to its origin block's inventories
      event.registerBlock(
          Capabilities.Item.BLOCK,
          (level, pos, state, be, side) -> {
            if (state.hasProperty(BaseEvolutionMachineBlock.IS_DUMMY) && state.getValue(BaseEvolutionMachineBlock.IS_DUMMY)) {
              return level.getCapability(Capabilities.Item.BLOCK, pos.below(), side);
            } else {
              return null;
            }
          },
          vatBlock);
      // Dummy blocks' energy access mapped to its origin block's energy storage
      event.registerBlock(
          Capabilities.Energy.BLOCK,
          (level, pos, state, be, side) -> {
            if (state.hasProperty(BaseEvolutionMachineBlock.IS_DUMMY) && state.getValue(BaseEvolutionMachineBlock.IS_DUMMY)) {
              return level.getCapability(Capabilities.Energy.BLOCK, pos.below(), side);
            } else {
              return null;
            }
          },
          vatBlock);
      // Dummy blocks' fluid access mapped to its origin block's fluid storage
      event.registerBlock(
          Capabilities.Fluid.BLOCK,
          (level, pos, state, be, side) -> {
            // Vats are the only family here whose dummies also forward fluid queries downward.
            if (state.hasProperty(BaseEvolutionMachineBlock.IS_DUMMY) && state.getValue(BaseEvolutionMachineBlock.IS_DUMMY)) {
              return level.getCapability(Capabilities.Fluid.BLOCK, pos.below(), side);
            } else {
              return null;
            }
          },
          vatBlock);
    }

    // Stirling generator
    event.registerBlockEntity(
        Capabilities.Item.BLOCK,
        SIMPLE_STIRLING_B_E.get(),
        MachineBlockEntity.ITEM_HANDLER_PROVIDER::getCapability);
    // The stirling generator gets no block-level forwarding, so only its own block entity answers
    // queries.
    event.registerBlockEntity(
        Capabilities.Energy.BLOCK,
        SIMPLE_STIRLING_B_E.get(),
        PoweredMachineBlockEntity.ENERGY_STORAGE_PROVIDER);

    // Infinity generator
    for (InfinityGeneratorDef def : InfinityGeneratorDef.values()) {
      // Infinity generators likewise use the base item and energy providers, with no deep slots
      // and no dummy forwarding.
      BlockEntityType<InfinityGeneratorBlockEntity> beType = INFINITY_GENERATOR_B_E.get(def).get();
      event.registerBlockEntity(
          Capabilities.Item.BLOCK,
          beType,
          MachineBlockEntity.ITEM_HANDLER_PROVIDER::getCapability);
      event.registerBlockEntity(
          Capabilities.Energy.BLOCK,
          beType,
          PoweredMachineBlockEntity.ENERGY_STORAGE_PROVIDER);
    }

    // Capabilities for the dummy BE
    // Side config
    event.registerBlockEntity(
        EnderIOCapabilities.SIDE_CONFIG,
        DUMMY_BE.get(),
        (blockEntity, side) -> new SidedIOConfigurable(blockEntity, side));

    // Capacitor
    event.registerItem(
        EnderIOCapabilities.CAPACITOR_EXTENSION,
        (stack, v) -> (ICapacitorExtension) stack.getItem(),
        CAPACITOR_ITEMS.get(CapacitorDef.CAPACITOR_UNDYING_TOTEM).get());
  }

  // Deferred register functions
  private static Map<SagMillDef, DeferredHolder<Block, Block>> registerSagMillBlocks() {
    Map<SagMillDef, DeferredHolder<Block, Block>> map = new EnumMap<>(SagMillDef.class);
    for (SagMillDef def : SagMillDef.values()) {
      map.put(
          def,
          BLOCKS.registerBlock(
              def.name,
              props -> new SagMillBlock(props, def),
              () -> BlockBehaviour.Properties.of()
                  .mapColor(MapColor.METAL)
                  .requiresCorrectToolForDrops()
                  .strength(1.5f, 6.0f)
                  .pushReaction(PushReaction.BLOCK)
                  .noOcclusion()));
    }
    return map;
  }

  private static Map<SagMillDef, DeferredHolder<Item, BlockItem>> registerSagMillItems() {
    Map<SagMillDef, DeferredHolder<Item, BlockItem>> map = new EnumMap<>(SagMillDef.class);
    for (SagMillDef def : SagMillDef.values()) {
      map.put(
          def,
          ITEMS.registerItem(
              def.name,
              props -> new EvolutionMachineBlockItem(SAG_MILL_BLOCKS.get(def).get(), props, def),
              () -> new Item.Properties().useBlockDescriptionPrefix()));
    }
    return map;
  }

  private static Map<SagMillDef, DeferredHolder<BlockEntityType<?>, BlockEntityType<SagMillBlockEntity>>> registerBlockEntities() {
    Map<SagMillDef, DeferredHolder<BlockEntityType<?>, BlockEntityType<SagMillBlockEntity>>> map = new EnumMap<>(SagMillDef.class);
    for (SagMillDef def : SagMillDef.values()) {
      map.put(
          def,
          BLOCK_ENTITIES.register(
              def.name,
              () -> new BlockEntityType<>(
                  (pos, state) -> new SagMillBlockEntity(pos, state, def),
                  Set.of(SAG_MILL_BLOCKS.get(def).get()))));
    }
    return map;
  }

  private static Map<SagMillDef, DeferredHolder<MenuType<?>, MenuType<SagMillMenu>>> registerMenus() {
    Map<SagMillDef, DeferredHolder<MenuType<?>, MenuType<SagMillMenu>>> map = new EnumMap<>(SagMillDef.class);
    for (SagMillDef def : SagMillDef.values()) {
      map.put(
          def,
          MENUS.register(
              def.name + "_menu",
              () -> IMenuTypeExtension.create((id, inv, data) -> new SagMillMenu(id, inv, data))));
    }
    return map;
  }

  private static Map<AlloySmelterDef, DeferredHolder<Block, Block>> registerAlloyBlocks() {
    Map<AlloySmelterDef, DeferredHolder<Block, Block>> map = new EnumMap<>(AlloySmelterDef.class);
    for (AlloySmelterDef def : AlloySmelterDef.values()) {
      map.put(
          def,
          BLOCKS.registerBlock(
              def.name,
              props -> new AlloySmelterBlock(props, def),
              () -> BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(1.5f, 6.0f).noOcclusion()));
    }
    return map;
  }

  private static Map<AlloySmelterDef, DeferredHolder<Item, BlockItem>> registerAlloyItems() {
    Map<AlloySmelterDef, DeferredHolder<Item, BlockItem>> map = new EnumMap<>(AlloySmelterDef.class);
    for (AlloySmelterDef def : AlloySmelterDef.values()) {
      map.put(
          def,
          ITEMS.registerItem(
              def.name,
              props -> new EvolutionMachineBlockItem(ALLOY_SMELTER_BLOCKS.get(def).get(), props, def),
              () -> new Item.Properties().useBlockDescriptionPrefix()));
    }
    return map;
  }

  private static Map<AlloySmelterDef, DeferredHolder<BlockEntityType<?>, BlockEntityType<ModAlloySmelterBlockEntity>>> registerAlloyBEs() {
    Map<AlloySmelterDef, DeferredHolder<BlockEntityType<?>, BlockEntityType<ModAlloySmelterBlockEntity>>> map = new EnumMap<>(AlloySmelterDef.class);
    for (AlloySmelterDef def : AlloySmelterDef.values()) {
      map.put(
          def,
          BLOCK_ENTITIES.register(
              def.name,
              () -> new BlockEntityType<>(
                  (pos, state) -> new ModAlloySmelterBlockEntity(pos, state, def),
                  Set.of(ALLOY_SMELTER_BLOCKS.get(def).get()))));
    }
    return map;
  }

  private static Map<AlloySmelterDef, DeferredHolder<MenuType<?>, MenuType<AlloySmelterMenu>>> registerAlloyMenus() {
    Map<AlloySmelterDef, DeferredHolder<MenuType<?>, MenuType<AlloySmelterMenu>>> map = new EnumMap<>(AlloySmelterDef.class);
    for (AlloySmelterDef def : AlloySmelterDef.values()) {
      map.put(
          def,
          MENUS.register(
              def.name + "_menu",
              () -> IMenuTypeExtension.create((id, inv, data) -> new AlloySmelterMenu(id, inv, data))));
    }
    return map;
  }

  private static Map<VatDef, DeferredHolder<Block, Block>> registerVatBlocks() {
    Map<VatDef, DeferredHolder<Block, Block>> map = new EnumMap<>(VatDef.class);
    for (VatDef def : VatDef.values()) {
      map.put(
          def,
          BLOCKS.registerBlock(
              def.name,
              props -> new ModVatBlock(props, def),
              () -> BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(1.5f, 6.0f).noOcclusion()));
    }
    return map;
  }

  private static Map<VatDef, DeferredHolder<Item, BlockItem>> registerVatItems() {
    Map<VatDef, DeferredHolder<Item, BlockItem>> map = new EnumMap<>(VatDef.class);
    for (VatDef def : VatDef.values()) {
      map.put(
          def,
          ITEMS.registerItem(
              def.name,
              props -> new EvolutionMachineBlockItem(VAT_BLOCKS.get(def).get(), props, def),
              () -> new Item.Properties().useBlockDescriptionPrefix()));
    }
    return map;
  }

  private static Map<VatDef, DeferredHolder<BlockEntityType<?>, BlockEntityType<ModVatBlockEntity>>> registerVatBEs() {
    Map<VatDef, DeferredHolder<BlockEntityType<?>, BlockEntityType<ModVatBlockEntity>>> map = new EnumMap<>(VatDef.class);
    for (VatDef def : VatDef.values()) {
      map.put(
          def,
          BLOCK_ENTITIES.register(
              def.name,
              () -> new BlockEntityType<>(
                  (pos, state) -> new ModVatBlockEntity(pos, state, def),
                  Set.of(VAT_BLOCKS.get(def).get()))));
    }
    return map;
  }

  private static Map<VatDef, DeferredHolder<MenuType<?>, MenuType<ModVatMenu>>> registerVatMenus() {
    Map<VatDef, DeferredHolder<MenuType<?>, MenuType<ModVatMenu>>> map = new EnumMap<>(VatDef.class);
    for (VatDef def : VatDef.values()) {
      map.put(
          def,
          MENUS.register(
              def.name + "_menu",
              () -> IMenuTypeExtension.create((id, inv, data) -> new ModVatMenu(id, inv, data))));
    }
    return map;
  }

  private static Map<InfinityGeneratorDef, DeferredHolder<Block, Block>> registerInfinityGenBlocks() {
    Map<InfinityGeneratorDef, DeferredHolder<Block, Block>> map = new EnumMap<>(InfinityGeneratorDef.class);
    for (InfinityGeneratorDef def : InfinityGeneratorDef.values()) {
      map.put(
          def,
          BLOCKS.registerBlock(
              def.name,
              props -> new InfinityGeneratorBlock(props, def),
              () -> BlockBehaviour.Properties.of().mapColor(MapColor.METAL).strength(1.5f, 6.0f).noOcclusion()));
    }
    return map;
  }

  private static Map<InfinityGeneratorDef, DeferredHolder<Item, BlockItem>> registerInfinityGenItems() {
    Map<InfinityGeneratorDef, DeferredHolder<Item, BlockItem>> map = new EnumMap<>(InfinityGeneratorDef.class);
    for (InfinityGeneratorDef def : InfinityGeneratorDef.values()) {
      map.put(
          def,
          ITEMS.registerItem(
              def.name,
              props -> new EvolutionMachineBlockItem(INFINITY_GEN_BLOCKS.get(def).get(), props, def),
              () -> new Item.Properties().useBlockDescriptionPrefix()));
    }
    return map;
  }

  private static Map<InfinityGeneratorDef, DeferredHolder<BlockEntityType<?>, BlockEntityType<InfinityGeneratorBlockEntity>>> registerInfinityGenBEs() {
    Map<InfinityGeneratorDef, DeferredHolder<BlockEntityType<?>, BlockEntityType<InfinityGeneratorBlockEntity>>> map = new EnumMap<>(InfinityGeneratorDef.class);
    for (InfinityGeneratorDef def : InfinityGeneratorDef.values()) {
      map.put(
          def,
          BLOCK_ENTITIES.register(
              def.name,
              () -> new BlockEntityType<>(
                  (pos, state) -> new InfinityGeneratorBlockEntity(pos, state, def),
                  Set.of(INFINITY_GEN_BLOCKS.get(def).get()))));
    }
    return map;
  }

  private static Map<InfinityGeneratorDef, DeferredHolder<MenuType<?>, MenuType<InfinityGeneratorMenu>>> registerInfinityGenMenus() {
    Map<InfinityGeneratorDef, DeferredHolder<MenuType<?>, MenuType<InfinityGeneratorMenu>>> map = new EnumMap<>(InfinityGeneratorDef.class);
    for (InfinityGeneratorDef def : InfinityGeneratorDef.values()) {
      map.put(
          def,
          MENUS.register(
              def.name + "_menu",
              () -> IMenuTypeExtension.create((id, inv, data) -> new InfinityGeneratorMenu(id, inv, data))));
    }
    return map;
  }

  /**
   * Registers one plain item per grinding ball under def.name. The EnumMap keeps enum order, which
   * sets the order the balls appear in the tab.
   */
  private static Map<GrindingBallDef, DeferredHolder<Item, Item>> registerGrindingBalls() {
    Map<GrindingBallDef, DeferredHolder<Item, Item>> m = new EnumMap<>(GrindingBallDef.class);
    for (GrindingBallDef def : GrindingBallDef.values()) {
      m.put(def, ITEMS.registerSimpleItem(def.name, Item.Properties::new));
    }
    return m;
  }

  /**
   * Registers every CapacitorDef, so the map always has an entry for each constant, including the
   * four the tab hides without allthemodium. Each item carries EnderIO capacitor data as a default
   * component, built with CapacitorData.simple.
   */
  private static Map<CapacitorDef, DeferredHolder<Item, Item>> registerCapacitors() {
    Map<CapacitorDef, DeferredHolder<Item, Item>> m = new EnumMap<>(CapacitorDef.class);
    for (CapacitorDef def : CapacitorDef.values()) {
      // The undying totem item is built by UndyingTotemCapacitorItem. Unlike the others, it is
      // damageable with 512 uses and has a fixed capacitor level of 3.5 instead of def.baseLevel.
      if (def == CapacitorDef.CAPACITOR_UNDYING_TOTEM) {
        // Special: undying totem capacitor item
        m.put(
            def,
            ITEMS.registerItem(
                def.name,
                UndyingTotemCapacitorItem::new,
                () -> new Item.Properties()
                    .durability(512)
                    .component(EIODataComponents.CAPACITOR_DATA, CapacitorData.simple(3.5f))));
      } else {
        // Common: regular capacitor item
        m.put(
            def,
            ITEMS.registerSimpleItem(
                def.name,
                () -> new Item.Properties().component(
                    EIODataComponents.CAPACITOR_DATA,
                    CapacitorData.simple(def.baseLevel))));
      }
    }
    // Other capacitors are simple items whose level is their def's baseLevel.
    return m;
  }

  /**
   * Registers conduit items, skipping chemical conduits unless mekanism is loaded, so
   * CONDUIT_ITEMS can lack keys and callers must expect get(def) to return null for those defs.
   */
  private static Map<ConduitDef, DeferredHolder<Item, Item>> registerConduits() {
    Map<ConduitDef, DeferredHolder<Item, Item>> m = new EnumMap<>(ConduitDef.class);
    boolean isMekLoaded = ModList.get().isLoaded("mekanism");
    for (ConduitDef def : ConduitDef.values()) {
      // For example, a def whose type is "enderio:chemical", with mekanism absent, makes both
      // operands false, so nothing is registered for it; any other type passes on the first
      // operand.
      if (!def.type.equals("enderio:chemical") || isMekLoaded) {
        // Register simple items for conduits
        m.put(def, ITEMS.registerSimpleItem(def.name, Item.Properties::new));
      }
    }
    return m;
  }

  /**
   * Every MaterialDef gets a plain item under def.name, whether or not it also has a block.
   */
  private static Map<MaterialDef, DeferredHolder<Item, Item>> registerMaterials() {
    Map<MaterialDef, DeferredHolder<Item, Item>> m = new EnumMap<>(MaterialDef.class);
    for (MaterialDef def : MaterialDef.values()) {
      // Register simple items for all materials (including special ones)
      m.put(def, ITEMS.registerSimpleItem(def.name, Item.Properties::new));
    }
    return m;
  }

  /**
   * Only defs with hasBlock get a block, registered under getBlockName() instead of def.name, so
   * MATERIAL_BLOCKS may hold fewer keys than MATERIAL_ITEMS.
   */
  private static Map<MaterialDef, DeferredHolder<Block, Block>> registerMaterialBlocks() {
    Map<MaterialDef, DeferredHolder<Block, Block>> m = new EnumMap<>(MaterialDef.class);
    for (MaterialDef def : MaterialDef.values()) {
      // Every material block shares the same properties: metal map colour, correct tool needed for
      // drops, hardness 5.0 and resistance 6.0.
      if (def.hasBlock) {
        m.put(
            def,
            BLOCKS.registerSimpleBlock(
                def.getBlockName(),
                () -> BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .requiresCorrectToolForDrops()
                    .strength(5.0f, 6.0f)));
      }
    }
    return m;
  }

  /**
   * Uses the same hasBlock test as registerMaterialBlocks, which keeps both maps' key sets equal.
   * The lambda's MATERIAL_BLOCKS.get(def) depends on that, since a def with an item entry here but
   * no block would make it return null and the chained get() throw.
   */
  private static Map<MaterialDef, DeferredHolder<Item, BlockItem>> registerMaterialBlockItems() {
    Map<MaterialDef, DeferredHolder<Item, BlockItem>> m = new EnumMap<>(MaterialDef.class);
    for (MaterialDef def : MaterialDef.values()) {
      if (def.hasBlock) {
        m.put(
            def,
            ITEMS.registerItem(
                def.getBlockName(),
                (props) -> new BlockItem(MATERIAL_BLOCKS.get(def).get(), props),
                () -> new Item.Properties().useBlockDescriptionPrefix()));
      }
    }
    return m;
  }

  /**
   * Each upgrade item is built by MachineUpgradeItem with its own def, so one item class serves
   * every upgrade kind.
   */
  private static Map<MachineUpgradeDef, DeferredHolder<Item, Item>> registerUpgrades() {
    Map<MachineUpgradeDef, DeferredHolder<Item, Item>> m = new EnumMap<>(MachineUpgradeDef.class);
    for (MachineUpgradeDef def : MachineUpgradeDef.values()) {
      m.put(
          def,
          ITEMS.registerItem(
              def.name,
              (props) -> new MachineUpgradeItem(props, def),
              Item.Properties::new));
    }
    return m;
  }

  /**
   * Declares the sag mill toggle packet in this mod's registrar as play-to-server, so it is
   * accepted only on its way from client to server, where SagMillTogglePayload.handle runs with
   * the payload and its context.
   */
  public static void registerPayloads(RegisterPayloadHandlersEvent event) {
    event.registrar(MODID).playToServer(
        SagMillTogglePayload.TYPE,
        SagMillTogglePayload.STREAM_CODEC,
        (payload, context) -> SagMillTogglePayload.handle(payload, context));
  }
}

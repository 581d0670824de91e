/*
 * Loads the mod once and checks what it registered, looking everything up from outside through the
 * game registries. For each tier of the newer machine families it checks the block, the block
 * item, the block entity type, the menu and a place in the creative tab. For the older families it
 * also checks screens. It then checks a server-bound payload, a recipe serializer and an item id
 * in another namespace. It checks which blocks the dummy block entity type accepts, and that the
 * world-gen condition decodes through its codec and reads the common config.
 */
package com.cysaza.enderio_evolution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cysaza.enderio_evolution.common.condition.WorldGenFlagCondition;
import com.cysaza.enderio_evolution.config.WorldGenConfig;
import com.cysaza.enderio_evolution.registry.ModMachines;
import com.cysaza.enderio_evolution.registry.ModRecipes;
import com.cysaza.enderio_evolution.util.item.AlloySmelterDef;
import com.cysaza.enderio_evolution.util.item.CapacitorBankDef;
import com.cysaza.enderio_evolution.util.item.InfinityGeneratorDef;
import com.cysaza.enderio_evolution.util.item.SagMillDef;
import com.cysaza.enderio_evolution.util.item.SpawnerDef;
import com.cysaza.enderio_evolution.util.item.VatDef;
import com.mojang.serialization.MapCodec;

import example.EvolutionExample;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.resources.Identifier;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LoadingTest {
    /**
     * Runs once before any test of the class, so every test reads the same already loaded
     * registries.
     */
    @BeforeAll
    static void load() {
        EvolutionExample.load(Set.of());
    }

    /**
     * Builds ids in the mod's own namespace; only the re_endergy check builds its id by hand.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(EnderIOEvolution.MODID, path);
    }

    @Test
    void everyTierOfTheFiveFamiliesIsRegisteredAndListed() {
        // Names come from the four tiered def enums, plus the stirling generator added by hand
        // since no enum here lists it.
        List<String> names = new ArrayList<>();
        for (SagMillDef def : SagMillDef.values()) names.add(def.name);
        for (AlloySmelterDef def : AlloySmelterDef.values()) names.add(def.name);
        for (VatDef def : VatDef.values()) names.add(def.name);
        for (InfinityGeneratorDef def : InfinityGeneratorDef.values()) names.add(def.name);
        names.add("simple_stirling_generator");

        // Only the item of each stack in the creative tab is kept, so counts and components play
        // no part in the membership check.
        List<Item> tab = EnderIOEvolution.MOD_TAB.get().buildContents(new CreativeModeTab.ItemDisplayParameters(false))
                .stream().map(ItemStack::getItem).toList();
        for (String name : names) {
            Block block = BuiltInRegistries.BLOCK.getValue(id(name));
            Item item = BuiltInRegistries.ITEM.getValue(id(name));
            assertNotNull(block, name);
            assertNotNull(item, name);
            // The cast makes an item that is not a BlockItem fail with a ClassCastException
            // instead of an assertion message naming the tier.
            assertEquals(block, ((net.minecraft.world.item.BlockItem) item).getBlock(), name);
            // The block entity type is registered under the block's own id and must accept the
            // block's default state.
            assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id(name)).isValid(block.defaultBlockState()), name);
            // Each tier's menu id is its name plus "_menu".
            assertNotNull(BuiltInRegistries.MENU.getValue(id(name + "_menu")), name);
            assertTrue(tab.contains(item), name + " in the creative tab");
        }
    }

    @Test
    void theOlderFamiliesTheirPayloadSerializerAndOldNamesAreRegistered() {
        List<String> names = new ArrayList<>(List.of("reinforced_slicer", "reinforced_drain", "reinforced_soul_binder"));
        for (SpawnerDef def : SpawnerDef.values()) names.add(def.name);
        for (CapacitorBankDef def : CapacitorBankDef.values()) names.add(def.name);
        for (String name : names) {
            // Capacitor banks are told apart by the name suffix. Their block entity id adds "_be",
            // and all of them share the single "capacitor_bank_menu". Every other name uses its
            // own id and name plus "_menu".
            boolean bank = name.endsWith("capacitor_bank");
            Block block = BuiltInRegistries.BLOCK.getValue(id(name));
            assertNotNull(block, name);
            assertEquals(block, ((net.minecraft.world.item.BlockItem) BuiltInRegistries.ITEM.getValue(id(name))).getBlock(), name);
            assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(id(bank ? name + "_be" : name)).isValid(block.defaultBlockState()), name);
            MenuType<?> menu = BuiltInRegistries.MENU.getValue(id(bank ? "capacitor_bank_menu" : name + "_menu"));
            assertNotNull(menu, name);
            // A menu type counts as having a screen only if MenuScreens.SCREENS holds an entry for
            // it.
            assertTrue(MenuScreens.SCREENS.containsKey(menu), name + " has a screen");
        }
        // spawner_config must be among the payloads registered to the server.
        assertTrue(PayloadRegistrar.TO_SERVER.containsKey(id("spawner_config")));
        assertEquals(ModRecipes.MACHINE_UPGRADE_SERIALIZER.get(), BuiltInRegistries.RECIPE_SERIALIZER.getValue(id("machine_upgrade")));
        // The SAG_MILL_BLOCKS map and the block registry must give the same block, tying the
        // construction tier to the name construction_alloy_sag_mill.
        assertEquals(EnderIOEvolution.SAG_MILL_BLOCKS.get(SagMillDef.CONSTRUCTION_ALLOY).get(), BuiltInRegistries.BLOCK.getValue(id("construction_alloy_sag_mill")));
        // The reinforced drain item must also resolve under the re_endergy namespace, so the older
        // id maps to the current item.
        assertEquals(ModMachines.REINFORCED_DRAIN_ITEM.get(), BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("re_endergy", "reinforced_drain")));
    }

    @Test
    void dummyBlockEntityTypeAcceptsExactlyTheTallTiers() {
        // Exactly the melodic and stellar tiers of the sag mill, alloy smelter and vat, plus the
        // reinforced drain.
        Set<Block> expected = Set.of(
                EnderIOEvolution.SAG_MILL_BLOCKS.get(SagMillDef.MELODIC_ALLOY).get(), EnderIOEvolution.SAG_MILL_BLOCKS.get(SagMillDef.STELLAR_ALLOY).get(),
                EnderIOEvolution.ALLOY_SMELTER_BLOCKS.get(AlloySmelterDef.MELODIC_ALLOY).get(), EnderIOEvolution.ALLOY_SMELTER_BLOCKS.get(AlloySmelterDef.STELLAR_ALLOY).get(),
                EnderIOEvolution.VAT_BLOCKS.get(VatDef.MELODIC_ALLOY).get(), EnderIOEvolution.VAT_BLOCKS.get(VatDef.STELLAR_ALLOY).get(),
                BuiltInRegistries.BLOCK.getValue(id("reinforced_drain")));
        // Every registered block is checked both ways. A block in the set must be valid for
        // DUMMY_BE and any other block must not be, so an extra accepted block fails just as a
        // missing one does.
        for (Block block : BuiltInRegistries.BLOCK) {
            assertEquals(expected.contains(block), EnderIOEvolution.DUMMY_BE.get().isValid(block.defaultBlockState()), String.valueOf(block));
        }
    }

    @Test
    void worldGenConditionDecodesThroughItsRegisteredCodecAndReadsTheCommonConfig() {
        MapCodec<? extends ICondition> codec = NeoForgeRegistries.CONDITION_SERIALIZERS.getValue(id("worldgen_flag"));
        CompoundTag json = new CompoundTag();
        json.putString("flag", "silver_ore");
        // The condition is decoded from an NBT compound through the codec registered under
        // worldgen_flag and must equal one built directly.
        ICondition condition = codec.decode(NbtOps.INSTANCE, json).getOrThrow();
        assertEquals(new WorldGenFlagCondition("silver_ore"), condition);

        // With the config as loaded the silver flag passes; setting GENERATE_SILVER_ORE to false
        // turns the same condition false.
        assertTrue(condition.test(ICondition.IContext.EMPTY));
        WorldGenConfig.GENERATE_SILVER_ORE.set(false);
        assertFalse(condition.test(ICondition.IContext.EMPTY));

        // A flag the config does not know still decodes, but tests false.
        json.putString("flag", "no_such_flag");
        assertFalse(codec.decode(NbtOps.INSTANCE, json).getOrThrow().test(ICondition.IContext.EMPTY));
    }
}

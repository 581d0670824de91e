/*
 * Checks the tooltip lines the mod adds to Ender IO items, and the JEI plugin's catalyst and
 * clickable-area registrations. Tooltips are compared as lists of translation keys, falling back
 * to plain text for lines without a key, so each expected list fixes both the lines and their
 * order. The JEI part gives the plugin the library's registration objects directly. It then places
 * a sag mill and an alloy smelter and opens their screens, because clickable areas are requested
 * per open screen.
 */
package com.cysaza.enderio_evolution.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.client.gui.AlloySmelterScreen;
import com.cysaza.enderio_evolution.client.gui.SagMillScreen;
import com.cysaza.enderio_evolution.compat.jei.EvolutionJEIPlugin;
import com.cysaza.enderio_evolution.util.item.AlloySmelterDef;
import com.cysaza.enderio_evolution.util.item.SagMillDef;
import com.enderio.enderio.compat.jei_machines_to_merge.category.AlloySmeltingCategory;
import com.enderio.enderio.compat.jei_machines_to_merge.category.SagMillCategory;
import com.enderio.enderio.compat.jei_machines_to_merge.category.VATCategory;
import com.enderio.enderio.init.EIODataComponents;
import com.enderio.enderio.init.EIOItems;

import example.EvolutionExample;

import java.util.List;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.library.Registrations;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class TooltipAndJeiTest {
    private final EvolutionExample.World world = EvolutionExample.startWorld();

    /**
     * Builds the tooltip for the test's level and player in normal view. Each line becomes its
     * translation key, or its rendered text when it is not a MutableComponent or has no key.
     */
    private List<String> tooltip(ItemStack stack) {
        return stack.getTooltipLines(Item.TooltipContext.of(world.level()), world.player(), TooltipFlag.NORMAL).stream()
                .map(c -> c instanceof MutableComponent m && m.getKey() != null ? m.getKey() : c.getString()).toList();
    }

    @Test
    void enderioBlockItemsThatKeepContentsSaySo() {
        ItemStack items = new ItemStack(EIOItems.MACHINE.get());
        items.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(new ItemStack(Items.COAL, 3))));
        ItemStack energy = new ItemStack(EIOItems.MACHINE.get());
        energy.set(EIODataComponents.ENERGY, 500);
        // Stored items and stored energy both add the same contains_items line after the name,
        // while a machine with neither, and a vanilla chest, show only their name.
        assertEquals(List.of("block.enderio.machine", "tooltip.enderio_evolution.contains_items"), tooltip(items));
        assertEquals(List.of("block.enderio.machine", "tooltip.enderio_evolution.contains_items"), tooltip(energy));
        assertEquals(List.of("block.enderio.machine"), tooltip(new ItemStack(EIOItems.MACHINE.get())));
        assertEquals(List.of("block.minecraft.chest"), tooltip(new ItemStack(Items.CHEST)));
    }

    @Test
    void enderioEnergyConduitShowsItsRateAndOtherItemsAreLeftAlone() {
        // The raw components are kept here because the rate line's argument must be inspected, and
        // the key-only helper would drop it.
        List<Component> lines = new ItemStack(EIOItems.ENERGY_CONDUIT.get()).getTooltipLines(Item.TooltipContext.of(world.level()), world.player(), TooltipFlag.NORMAL);
        assertEquals(2, lines.size());
        MutableComponent rate = (MutableComponent) lines.get(1);
        assertEquals("tooltip.enderio_evolution.conduit.energy_transfer", rate.getKey());
        // The rate argument is a component of its own, rendered with a grouping comma.
        assertEquals("192,200", ((Component) rate.getArgs()[0]).getString());
        // Items without stored contents or a rate keep just their name line.
        assertEquals(List.of("item.enderio.grains_of_infinity"), tooltip(new ItemStack(EIOItems.GRAINS_OF_INFINITY.get())));
        assertEquals(List.of("block.enderio_evolution.simple_stirling_generator"), tooltip(new ItemStack(EnderIOEvolution.SIMPLE_STIRLING_ITEM.get())));
    }

    @Test
    void jeiPluginNamesEveryTierAsCatalystAndGivesEachScreensAreas() {
        EvolutionJEIPlugin plugin = new EvolutionJEIPlugin();
        Registrations.Catalysts catalysts = new Registrations.Catalysts();
        plugin.registerRecipeCatalysts(catalysts);
        // Five items are registered as catalysts for each of the sag milling, alloy smelting and
        // vat categories.
        assertEquals(5, catalysts.stations.get(SagMillCategory.TYPE).size());
        assertEquals(5, catalysts.stations.get(AlloySmeltingCategory.TYPE).size());
        // Every alloy smelting catalyst is also a furnace smelting catalyst, in the same order.
        assertEquals(catalysts.stations.get(AlloySmeltingCategory.TYPE).stream().map(ItemStack::getItem).toList(),
                catalysts.stations.get(RecipeTypes.SMELTING).stream().map(ItemStack::getItem).toList());
        assertEquals(5, catalysts.stations.get(VATCategory.TYPE).size());

        Registrations.GuiHandlers handlers = new Registrations.GuiHandlers();
        plugin.registerGuiHandlers(handlers);
        BlockPos pos = new BlockPos(0, 1, 0);
        world.level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        world.hold(new ItemStack(EnderIOEvolution.SAG_MILL_ITEMS.get(SagMillDef.VIVID_ALLOY).get()));
        world.use(pos.below(), Direction.UP);
        // An empty hand makes the next use open the machine's screen rather than place another
        // block.
        world.hold(ItemStack.EMPTY);
        world.use(pos, Direction.NORTH);
        SagMillScreen sagMill = (SagMillScreen) world.client().screen;
        List<IGuiClickableArea> areas = List.copyOf(handlers.clickableAreas(sagMill));
        // The sag mill screen gets three areas, and the third starts at the same x as the screen's
        // third arrow area.
        assertEquals(3, areas.size());
        assertEquals(sagMill.getArrowAreas().get(2).getX(), areas.get(2).getArea().getX());
        assertEquals(List.of(SagMillCategory.TYPE), areas.get(0).getRecipeTypes());

        BlockPos smelterPos = new BlockPos(3, 1, 0);
        world.level().setBlock(smelterPos.below(), Blocks.STONE.defaultBlockState(), 3);
        world.hold(new ItemStack(EnderIOEvolution.ALLOY_SMELTER_ITEMS.get(AlloySmelterDef.CONSTRUCTION_ALLOY).get()));
        world.use(smelterPos.below(), Direction.UP);
        world.hold(ItemStack.EMPTY);
        world.use(smelterPos, Direction.NORTH);
        List<IGuiClickableArea> smelter = List.copyOf(handlers.clickableAreas((AlloySmelterScreen) world.client().screen));
        // The smelter screen gets two areas, and its second opens both alloy smelting and vanilla
        // smelting.
        assertEquals(2, smelter.size());
        assertEquals(List.of(AlloySmeltingCategory.TYPE, RecipeTypes.SMELTING), smelter.get(1).getRecipeTypes());
    }
}

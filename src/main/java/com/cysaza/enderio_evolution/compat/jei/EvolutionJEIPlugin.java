/*
 * Connects the mod's machines to JEI in two ways. Each sag mill, alloy smelter and vat variant
 * item is registered as a crafting station for its recipe category. Each machine screen also
 * supplies rectangles that JEI turns into clickable areas, and clicking one opens the recipes for
 * that category. The two paths share nothing except the category types they point to.
 */
package com.cysaza.enderio_evolution.compat.jei;

import com.enderio.enderio.compat.jei_machines_to_merge.category.AlloySmeltingCategory;
import com.enderio.enderio.compat.jei_machines_to_merge.category.SagMillCategory;
import com.enderio.enderio.compat.jei_machines_to_merge.category.VATCategory;
import com.cysaza.enderio_evolution.EnderIOEvolution;
import com.cysaza.enderio_evolution.client.gui.AlloySmelterScreen;
import com.cysaza.enderio_evolution.client.gui.ModVatScreen;
import com.cysaza.enderio_evolution.client.gui.SagMillScreen;
import com.cysaza.enderio_evolution.util.item.AlloySmelterDef;
import com.cysaza.enderio_evolution.util.item.SagMillDef;
import com.cysaza.enderio_evolution.util.item.VatDef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;

import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public class EvolutionJEIPlugin implements IModPlugin {

    @Override
    public Identifier getPluginUid() {
        // JEI tells plugins apart by this namespace and path, so the id has to stay stable.
        return Identifier.fromNamespaceAndPath("enderio_evolution", "jei_plugin");
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The loop covers every enum constant, so each variant needs an entry in SAG_MILL_ITEMS,
        // because the map lookup is dereferenced directly.
        for (SagMillDef def : SagMillDef.values()) {
            ItemStack sagMillStack = new ItemStack(EnderIOEvolution.SAG_MILL_ITEMS.get(def).get());
            registration.addCraftingStation(SagMillCategory.TYPE, sagMillStack);
        }

        for (AlloySmelterDef def : AlloySmelterDef.values()) {
            ItemStack alloySmelterStack = new ItemStack(EnderIOEvolution.ALLOY_SMELTER_ITEMS.get(def).get());
            registration.addCraftingStation(AlloySmeltingCategory.TYPE, alloySmelterStack);
            // The same alloy smelter stack is also registered for vanilla furnace smelting, so it
            // is listed as a station in both categories.
            registration.addCraftingStation(RecipeTypes.SMELTING, alloySmelterStack);
        }

        // The vat variants follow the same lookup as above, so each VatDef constant needs an entry
        // in VAT_ITEMS.
        for (VatDef def : VatDef.values()) {
            ItemStack vatStack = new ItemStack(EnderIOEvolution.VAT_ITEMS.get(def).get());
            registration.addCraftingStation(VATCategory.TYPE, vatStack);
        }
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {

        // The mouse position is ignored, and the list is rebuilt from the screen's rectangles on
        // every query, so whatever the screen returns at that moment is used.
        registration.addGuiContainerHandler(SagMillScreen.class, new IGuiContainerHandler<SagMillScreen>() {
            @Override
            public Collection<IGuiClickableArea> getGuiClickableAreas(SagMillScreen containerScreen, double mouseX,
                    double mouseY) {
                List<IGuiClickableArea> areas = new ArrayList<>();
                for (Rect2i r : containerScreen.getArrowAreas()) {
                    // Each rectangle is copied field by field with no offset, so getArrowAreas
                    // must already return coordinates in the space JEI uses for clickable areas.
                    areas.add(IGuiClickableArea.createBasic(
                            r.getX(), r.getY(),
                            r.getWidth(), r.getHeight(),
                            SagMillCategory.TYPE));
                }
                return areas;
            }
        });

        registration.addGuiContainerHandler(AlloySmelterScreen.class, new IGuiContainerHandler<AlloySmelterScreen>() {
            @Override
            public Collection<IGuiClickableArea> getGuiClickableAreas(AlloySmelterScreen containerScreen, double mouseX,
                    double mouseY) {
                List<IGuiClickableArea> areas = new ArrayList<>();
                for (Rect2i r : containerScreen.getJeiClickAreas()) {
                    areas.add(IGuiClickableArea.createBasic(
                            r.getX(), r.getY(),
                            r.getWidth(), r.getHeight(),
                            AlloySmeltingCategory.TYPE, RecipeTypes.SMELTING));
                }
                return areas;
            }
        });

        registration.addGuiContainerHandler(ModVatScreen.class, new IGuiContainerHandler<ModVatScreen>() {
            @Override
            public Collection<IGuiClickableArea> getGuiClickableAreas(ModVatScreen containerScreen, double mouseX,
                    double mouseY) {
                List<IGuiClickableArea> areas = new ArrayList<>();
                // These rectangles are also passed through unchanged and link only to the vat
                // category.
                for (Rect2i r : containerScreen.getJeiClickAreas()) {
                    areas.add(IGuiClickableArea.createBasic(
                            r.getX(), r.getY(),
                            r.getWidth(), r.getHeight(),
                            VATCategory.TYPE));
                }
                return areas;
            }
        });
    }
}

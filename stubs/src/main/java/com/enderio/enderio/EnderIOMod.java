// Stand-in for EnderIO, not its code.
package com.enderio.enderio;

import com.enderio.enderio.api.EnderIOCapabilities;
import com.enderio.enderio.config.machines.MachinesConfig;
import com.enderio.enderio.content.conduits.ConduitBundleBlock;
import com.enderio.enderio.content.conduits.Conduits;
import com.enderio.enderio.content.machines.alloy.AlloySmeltingRecipe;
import com.enderio.enderio.content.tools.vials.SoulVialItem;
import com.enderio.enderio.init.EIODataComponents;
import com.enderio.enderio.init.EIOFluids;
import com.enderio.enderio.init.EIOItems;
import com.enderio.enderio.init.EIORecipeTypes;
import com.enderio.enderio.init.EIORecipes;
import com.enderio.enderio.init.EIOSounds;

import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/** EnderIO as the loader constructs it: its content exists, and it registers its machine configs. */
public class EnderIOMod {
    public static final String MODID = "enderio";

    public EnderIOMod(IEventBus modEventBus, ModContainer modContainer) {
        // Touching these classes registers EnderIO's components, items, recipe types and sounds.
        EIODataComponents.CAPACITOR_DATA.codec();
        EIOItems.GRAINS_OF_INFINITY.get();
        EIOFluids.XP_JUICE.toString();
        EIORecipeTypes.SAG_MILLING.get();
        EIORecipes.SLICING.type().get();
        EIOSounds.STIRLING.get();
        ConduitBundleBlock.BLOCK.defaultBlockState();
        Conduits.ITEM.value();
        // The alloy smelter smelts with the game's furnace recipes.
        RecipeManager.DERIVED.put(EIORecipeTypes.ALLOY_SMELTING.get(),
                recipes -> recipes.getAllRecipesFor(RecipeType.SMELTING).stream().map(AlloySmeltingRecipe::fromSmelting).toList());
        modContainer.registerConfig(ModConfig.Type.COMMON, MachinesConfig.COMMON_SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, MachinesConfig.CLIENT_SPEC);
        // Soul vials hold souls.
        modEventBus.addListener(RegisterCapabilitiesEvent.class, event -> event.registerItem(EnderIOCapabilities.SOUL_HANDLER_ITEM,
                (stack, context) -> new SoulVialItem.VialSoulHandler(stack), EIOItems.SOUL_VIAL.get()));
    }
}

// Stand-in for the Minecraft host, not its code.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.entity.FuelValues;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** The integrated server: the world's registries, its recipes and its one level. */
public class MinecraftServer {
    private final RegistryAccess registryAccess;
    private final RecipeManager recipeManager;
    private final FuelValues fuelValues;
    private final ServerLevel overworld;

    public MinecraftServer(RegistryAccess registryAccess, RecipeManager recipeManager, FuelValues fuelValues, long seed) {
        this.registryAccess = registryAccess;
        this.recipeManager = recipeManager;
        this.fuelValues = fuelValues;
        this.overworld = new ServerLevel(this, seed);
        ServerLifecycleHooks.setCurrentServer(this);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public FuelValues fuelValues() {
        return fuelValues;
    }

    public ServerLevel overworld() {
        return overworld;
    }
}

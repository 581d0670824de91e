// Stand-in for the Minecraft host, not its code.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.entity.FuelValues;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** The integrated server: the world's registries, its recipes and its one level. */
public class MinecraftServer {
    private final RegistryAccess registryAccess;
    private RecipeManager recipeManager;
    private final FuelValues fuelValues;
    private final ServerLevel overworld;
    private final List<ServerPlayer> players = new ArrayList<>();

    public MinecraftServer(RegistryAccess registryAccess, RecipeManager recipeManager, FuelValues fuelValues, long seed) {
        this.registryAccess = registryAccess;
        this.recipeManager = recipeManager;
        this.fuelValues = fuelValues;
        this.overworld = new ServerLevel(this, seed);
        ServerLifecycleHooks.setCurrentServer(this);
        // The server loads its data packs as it starts; they hold the recipes it was given.
        reloadResources(recipeManager.byId());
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

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /**
     * Reloads the data packs, which now hold these recipes: posts AddServerReloadListenersEvent on
     * the game bus with the game's own listener, a new recipe manager, then runs every listener in
     * order. Only then does the server take the new recipe manager, and posts OnDatapackSyncEvent.
     */
    public void reloadResources(Map<Identifier, ? extends Recipe<?>> recipes) {
        ResourceManager resources = () -> recipes;
        RecipeManager loading = new RecipeManager();
        AddServerReloadListenersEvent event = NeoForge.EVENT_BUS.post(
                new AddServerReloadListenersEvent(Map.of(Identifier.withDefaultNamespace("recipes"), loading)));
        for (PreparableReloadListener listener : event.getListeners()) {
            listener.reload(resources);
        }
        recipeManager = loading;
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent());
    }

    /** One server tick: the level ticks, then each player's open menu sends its changes. */
    public void tick() {
        overworld.tick();
        for (ServerPlayer player : players) {
            if (player.containerMenu != null) {
                player.containerMenu.broadcastChanges();
            }
        }
    }
}

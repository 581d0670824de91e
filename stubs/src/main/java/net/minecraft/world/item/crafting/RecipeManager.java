// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.item.crafting;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/** The recipes the world's data packs hold, matched in the order they were added. */
public class RecipeManager implements PreparableReloadListener {
    /**
     * Recipes a mod makes of other recipes when the data packs load, by the type they give; each
     * function reads this manager's recipes.
     */
    public static final Map<RecipeType<?>, Function<RecipeManager, List<? extends RecipeHolder<?>>>> DERIVED = new LinkedHashMap<>();

    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    /** Adds a recipe under an id, as a data pack does. */
    public <T extends Recipe<?>> RecipeHolder<T> add(Identifier id, T recipe) {
        RecipeHolder<T> holder = new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, id), recipe);
        recipes.add(holder);
        return holder;
    }

    /** The recipes by id, in the order they were added. */
    public Map<Identifier, Recipe<?>> byId() {
        Map<Identifier, Recipe<?>> byId = new LinkedHashMap<>();
        recipes.forEach(holder -> byId.put(holder.id().location(), holder.value()));
        return byId;
    }

    /** Drops every recipe and takes those the reloaded data packs hold. */
    @Override
    public void reload(ResourceManager resourceManager) {
        recipes.clear();
        resourceManager.recipes().forEach(this::add);
    }

    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> found = new ArrayList<>();
        for (RecipeHolder<?> holder : recipes) {
            if (holder.value().getType() == type) {
                found.add((RecipeHolder<T>) holder);
            }
        }
        Function<RecipeManager, List<? extends RecipeHolder<?>>> derived = DERIVED.get(type);
        if (derived != null) {
            derived.apply(this).forEach(holder -> found.add((RecipeHolder<T>) holder));
        }
        return found;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<T> holder : getAllRecipesFor(type)) {
            if (((Recipe) holder.value()).matches(input, level)) {
                return Optional.of(holder);
            }
        }
        return Optional.empty();
    }
}

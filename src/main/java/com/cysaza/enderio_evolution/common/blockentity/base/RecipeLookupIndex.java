/*
 * Caches the recipes of one recipe type under every item their ingredients accept, so a lookup
 * tests only recipes that share an item with the input. find rebuilds this cache from the server's
 * recipe manager whenever the dirty flag is set, and markDirty or the static markAllDirty set it
 * again. Recipes whose ingredients list no items go into a separate list that is tested after the
 * indexed candidates.
 */
package com.cysaza.enderio_evolution.common.blockentity.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public final class RecipeLookupIndex<I extends RecipeInput, R extends Recipe<I>> {
	/**
	 * Each constructed index adds itself here and is never removed, so markAllDirty reaches every
	 * index ever built.
	 */
	private static final List<RecipeLookupIndex<?, ?>> ALL_INSTANCES = new ArrayList<>();

	private final Supplier<RecipeType<R>> recipeType;
	private Map<Item, List<RecipeHolder<R>>> itemIndex = Map.of();
	private List<RecipeHolder<R>> unindexableRecipes = List.of();
	/**
	 * Starts true so the first find builds the index; volatile so a markDirty from another thread
	 * is seen by the next check.
	 */
	private volatile boolean dirty = true;

	public RecipeLookupIndex(Supplier<RecipeType<R>> recipeType) {
		this.recipeType = recipeType;
		ALL_INSTANCES.add(this);
	}

	public Optional<RecipeHolder<R>> find(I input, Level level) {
		Map<Item, List<RecipeHolder<R>>> index = checkRebuild(level);

		// Stays null when no non-empty slot hits the index; the LinkedHashSet drops recipes
		// reached through several slots and keeps first-seen order.
		Set<RecipeHolder<R>> candidates = null;
		for (int i = 0; i < input.size(); i++) {
			ItemStack stack = input.getItem(i);
			if (stack.isEmpty()) {
				continue;
			}
			List<RecipeHolder<R>> list = index.get(stack.getItem());
			if (list != null) {
				if (candidates == null) {
					candidates = new LinkedHashSet<>();
				}
				candidates.addAll(list);
			}
		}

		// Indexed candidates are tested first, so if an unindexable recipe also matches, the
		// indexed one is returned.
		if (candidates != null) {
			for (RecipeHolder<R> holder : candidates) {
				if (holder.value().matches(input, level)) {
					return Optional.of(holder);
				}
			}
		}
		for (RecipeHolder<R> holder : unindexableRecipes) {
			if (holder.value().matches(input, level)) {
				return Optional.of(holder);
			}
		}
		return Optional.empty();
	}

	private Map<Item, List<RecipeHolder<R>>> checkRebuild(Level level) {
		if (!dirty) {
			return itemIndex;
		}
		// Cleared before reading the recipes, so a markDirty during the rebuild holds.
		dirty = false;
		Map<Item, List<RecipeHolder<R>>> newIndex = new HashMap<>();
		List<RecipeHolder<R>> unindexable = new ArrayList<>();
		// Needs a ServerLevel, since the level is cast to reach the server's recipe manager.
		for (var holder : ((ServerLevel) level).getServer().getRecipeManager().getAllRecipesFor(recipeType.get())) {
			boolean indexed = false;
			for (Ingredient ingredient : holder.value().placementInfo().ingredients()) {
				for (Item item : ingredient.items()) {
					// A recipe is added once per matching item per ingredient, so one list can
					// repeat it; find's set removes the repeats.
					newIndex.computeIfAbsent(item, k -> new ArrayList<>()).add(holder);
					indexed = true;
				}
			}
			// Without any ingredient item a recipe can't be reached through the map, so it is
			// scanned on every lookup.
			if (!indexed) {
				unindexable.add(holder);
			}
		}
		// Both fields are replaced only after the new map and list are fully built.
		itemIndex = newIndex;
		unindexableRecipes = unindexable;
		return newIndex;
	}

	public void markDirty() {
		dirty = true;
	}

	public static void markAllDirty() {
		for (RecipeLookupIndex<?, ?> index : ALL_INSTANCES) {
			index.markDirty();
		}
	}
}

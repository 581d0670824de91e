// Stand-in for the Minecraft host, not its code.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * A shaped recipe's grid of ingredients, with blanks where a space stands. It matches a trimmed
 * crafting grid of its own size, as it is or mirrored left to right.
 */
public final class ShapedRecipePattern {
    private final int width;
    private final int height;
    private final List<Optional<Ingredient>> ingredients;
    private final int ingredientCount;

    private ShapedRecipePattern(int width, int height, List<Optional<Ingredient>> ingredients) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.ingredientCount = (int) ingredients.stream().filter(Optional::isPresent).count();
    }

    /** Rows of symbols, each a key of the map or a space; blank border rows and columns are cut. */
    public static ShapedRecipePattern of(Map<Character, Ingredient> key, String... pattern) {
        int left = Integer.MAX_VALUE;
        int right = -1;
        int top = Integer.MAX_VALUE;
        int bottom = -1;
        for (int y = 0; y < pattern.length; y++) {
            for (int x = 0; x < pattern[y].length(); x++) {
                if (pattern[y].charAt(x) != ' ') {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        List<Optional<Ingredient>> ingredients = new ArrayList<>();
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                // Short rows read as padded with spaces and unused key symbols pass here; the game
                // rejects rows of unequal width and unused symbols.
                char symbol = x < pattern[y].length() ? pattern[y].charAt(x) : ' ';
                if (symbol != ' ' && !key.containsKey(symbol)) {
                    throw new IllegalArgumentException("No ingredient in the key for '" + symbol + "'");
                }
                ingredients.add(Optional.ofNullable(key.get(symbol)));
            }
        }
        return new ShapedRecipePattern(right - left + 1, bottom - top + 1, ingredients);
    }

    public boolean matches(CraftingInput input) {
        if (input.ingredientCount() != ingredientCount || input.width() != width || input.height() != height) {
            return false;
        }
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> ingredient = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                ItemStack stack = input.getItem(x, y);
                if (ingredient.isPresent() ? !ingredient.get().test(stack) : !stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    public List<Optional<Ingredient>> ingredients() {
        return ingredients;
    }
}

// Stand-in for JEI, not its code.
package mezz.jei.api.gui.handlers;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.client.renderer.Rect2i;

import java.util.List;

/** An area of a screen that shows recipes of some types when clicked. */
public interface IGuiClickableArea {
    Rect2i getArea();

    List<RecipeType<?>> getRecipeTypes();

    static IGuiClickableArea createBasic(int x, int y, int width, int height, RecipeType<?>... recipeTypes) {
        Rect2i area = new Rect2i(x, y, width, height);
        List<RecipeType<?>> types = List.of(recipeTypes);
        return new IGuiClickableArea() {
            @Override
            public Rect2i getArea() {
                return area;
            }

            @Override
            public List<RecipeType<?>> getRecipeTypes() {
                return types;
            }
        };
    }
}

// Stand-in for JEI, not its code.
package mezz.jei.library;

import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** JEI's side of the registrations: it keeps what plug-ins register so it can be read back. */
public final class Registrations {
    private Registrations() {
    }

    public static final class Catalysts implements IRecipeCatalystRegistration {
        public final Map<RecipeType<?>, List<ItemStack>> stations = new LinkedHashMap<>();

        @Override
        public void addCraftingStation(RecipeType<?> recipeType, ItemStack... items) {
            stations.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(List.of(items));
        }
    }

    public static final class GuiHandlers implements IGuiHandlerRegistration {
        private final Map<Class<?>, IGuiContainerHandler<?>> handlers = new LinkedHashMap<>();

        @Override
        public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> screenClass, IGuiContainerHandler<T> handler) {
            handlers.put(screenClass, handler);
        }

        /** The clickable areas the handler registered for this screen's class gives, as JEI asks for them. */
        @SuppressWarnings("unchecked")
        public <T extends AbstractContainerScreen<?>> Collection<IGuiClickableArea> clickableAreas(T screen) {
            // Matches only the screen's exact class and passes mouse 0,0; JEI also uses handlers
            // registered for superclasses and passes the real mouse position.
            IGuiContainerHandler<T> handler = (IGuiContainerHandler<T>) handlers.get(screen.getClass());
            return handler == null ? List.of() : handler.getGuiClickableAreas(screen, 0, 0);
        }
    }
}

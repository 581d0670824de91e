// Stand-in for the Minecraft host, not its code.
package net.minecraft.network.chat;

import java.util.List;

/**
 * Chat text. With no language loaded, a translatable part reads as its key, as the game does for
 * a missing translation; toString also shows its arguments.
 */
public interface Component {
    String getString();

    List<Component> getSiblings();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}

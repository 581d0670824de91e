// Stand-in for Jade, not its code.
package snownee.jade.api;

import net.minecraft.resources.Identifier;

/** Something a plug-in registers with Jade; lower priorities run first. */
public interface IJadeProvider {
    Identifier getUid();

    default int getDefaultPriority() {
        return 0;
    }
}

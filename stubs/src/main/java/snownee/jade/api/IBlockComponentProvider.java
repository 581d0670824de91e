// Stand-in for Jade, not its code.
package snownee.jade.api;

import snownee.jade.api.config.IPluginConfig;

/** Adds to the tooltip of a looked-at block, on the client. */
public interface IBlockComponentProvider extends IJadeProvider {
    void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config);
}

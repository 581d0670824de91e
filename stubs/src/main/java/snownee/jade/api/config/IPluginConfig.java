// Stand-in for Jade, not its code.
package snownee.jade.api.config;

/** The player's Jade settings, as providers are handed them. */
public interface IPluginConfig {
}

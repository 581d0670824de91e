// Stand-in for Jade, not its code.
package snownee.jade.api;

/** A Jade plug-in: Jade calls its common registration, then, on the client, its client registration. */
public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {
    }

    default void registerClient(IWailaClientRegistration registration) {
    }
}

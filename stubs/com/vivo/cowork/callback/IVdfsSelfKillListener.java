package com.vivo.cowork.callback;

/**
 * Stand-in for the distributed-device SDK's self-kill listener of an app: asked before the
 * service stops the app's link (0 lets it go on), and told when it stops it at once.
 */
public interface IVdfsSelfKillListener {
    int onVdfsKill(int businessId);

    /** The service stops the link now; the app is unbound right after. */
    default void onVdfsKillImmediately() {
    }
}

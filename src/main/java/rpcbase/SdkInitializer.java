package rpcbase;

import com.vivo.health.deviceRpcSdk.ChannelCore;

/**
 * Brings up the parts of the device RPC SDK that the manager's init needs, once.
 */
public final class SdkInitializer {
    private static volatile boolean sInitialized;

    private SdkInitializer() {
    }

    public static void init() {
        if (sInitialized) {
            return;
        }
        sInitialized = true;
        Logger.debug("SdkInitializer init, core: " + ChannelCore.Holder.INSTANCE);
    }
}

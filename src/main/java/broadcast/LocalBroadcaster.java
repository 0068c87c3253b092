/*
 * Keeps one shared instance that passes sending, registering and unregistering of in-app
 * broadcasts on to the BroadcastSender instance obtained for the first context given. It holds no
 * state of its own beyond that sender.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * The in-app broadcasts of {@link BroadcastSender} under the name these callers use.
 */
public class LocalBroadcaster {
    private static volatile LocalBroadcaster sInstance;
    private final BroadcastSender sender;

    private LocalBroadcaster(Context context) {
        sender = BroadcastSender.getInstance(context);
    }

    /**
     * The field is volatile, so the unlocked first check sees a fully built instance. The locked
     * second check stops two racing threads from both building one. Later calls ignore their
     * context.
     */
    public static LocalBroadcaster getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LocalBroadcaster.class) {
                if (sInstance == null) {
                    sInstance = new LocalBroadcaster(context);
                }
            }
        }
        return sInstance;
    }

    public boolean sendBroadcast(Intent intent) {
        return sender.sendBroadcast(intent);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        sender.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        sender.unregisterReceiver(receiver);
    }
}

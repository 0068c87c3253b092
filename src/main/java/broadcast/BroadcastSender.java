/*
 * Lazily builds one process-wide wrapper around the app's LocalBroadcastManager, so every sender
 * and receiver reached through getInstance shares that manager.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * In-app broadcasts: sends and receives through the process's LocalBroadcastManager, so the
 * intents never leave the app.
 */
public class BroadcastSender {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile BroadcastSender sInstance;
    private final LocalBroadcastManager manager;

    private BroadcastSender(Context context) {
        // Takes the application context so the singleton does not keep alive the Activity that
        // first asked for it.
        manager = LocalBroadcastManager.getInstance(context.getApplicationContext());
    }

    /**
     * The context is used only on the first call; later calls return the same instance, whatever
     * context they pass.
     */
    public static BroadcastSender getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BroadcastSender.class) {
                if (sInstance == null) {
                    sInstance = new BroadcastSender(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * True if at least one registered receiver matched the intent; send does the same.
     */
    public boolean sendBroadcast(Intent intent) {
        return manager.sendBroadcast(intent);
    }

    public boolean send(Intent intent) {
        return manager.sendBroadcast(intent);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager.unregisterReceiver(receiver);
    }
}

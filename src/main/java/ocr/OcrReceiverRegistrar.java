/*
 * Registers a receiver for the OCR update action, marked not exported where the platform supports
 * the flag.
 */
package ocr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Registers the receiver that hears about OCR model updates.
 */
public final class OcrReceiverRegistrar {
    public static final String ACTION_OCR_UPDATE = "com.android.notes.action.OCR_UPDATE";

    private OcrReceiverRegistrar() {
    }

    public static void register(Context context, BroadcastReceiver receiver) {
        // With a null context or receiver, nothing is registered.
        if (context == null || receiver == null) {
            return;
        }
        IntentFilter filter = new IntentFilter(ACTION_OCR_UPDATE);
        // Context.RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU) and keeps other apps'
        // broadcasts from reaching the receiver. Older versions use the two-argument call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
}

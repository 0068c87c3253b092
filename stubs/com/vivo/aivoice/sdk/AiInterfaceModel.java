package com.vivo.aivoice.sdk;

import android.util.Log;

/**
 * Stand-in for the voice assistant's bridge. The assistant (another app) is absent: the app's
 * command listener is kept, and events the app sends back are only logged.
 */
public class AiInterfaceModel {

    private static final String TAG = "AiInterfaceModel";
    private static final AiInterfaceModel API = new AiInterfaceModel();
    private static CommandListener sCommandListener;

    public static void setmCommandListener(CommandListener listener) {
        sCommandListener = listener;
    }

    public static AiInterfaceModel getmAivoiceManagerApi() {
        return API;
    }

    /** An event (JSON) for the assistant. */
    public void onEvent(String event) {
        Log.d(TAG, "event for the assistant: " + event);
    }
}

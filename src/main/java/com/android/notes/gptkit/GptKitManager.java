package com.android.notes.gptkit;

import com.vivo.ai.gpt.kit.utils.SystemPropertiesCompat;

/**
 * The app's view of the GPT kit: whether AI writing is offered on this build and what the result
 * panel may offer.
 */
public class GptKitManager {

    private static final GptKitManager INSTANCE = new GptKitManager();

    private GptKitManager() {
    }

    public static GptKitManager getInstance() {
        return INSTANCE;
    }

    /**
     * The kit's copilot service serves domestic builds only; export builds hide the AI entries.
     */
    public static boolean isSupported() {
        return !"yes".equals(SystemPropertiesCompat.get("ro.vivo.product.overseas", "no"));
    }

    /**
     * Whether the result panel offers "regenerate": the kit answers a repeated instruction with a
     * new result wherever it is supported.
     */
    public boolean isRegenerateEnabled() {
        return isSupported();
    }
}

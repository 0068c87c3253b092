package com.android.notes.gptkit;

/**
 * Whether the editor shows its AI assistant button.
 */
public final class GptAvailabilityChecker {

    private GptAvailabilityChecker() {
    }

    public static boolean isAvailable() {
        return GptKitManager.isSupported();
    }
}

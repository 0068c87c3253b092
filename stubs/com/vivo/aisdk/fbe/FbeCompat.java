package com.vivo.aisdk.fbe;

import android.content.Context;

import com.vivo.aisdk.SdkGlobalHolder;

/**
 * Stand-in for the AI SDK's file-based-encryption helper: the context the SDK was initialised
 * with.
 */
public final class FbeCompat {
    public static Context getGlobalContext() {
        return SdkGlobalHolder.getInstance().getContext();
    }
}

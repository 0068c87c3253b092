package com.vivo.aisdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.aisdk.SdkGlobalHolder;

/**
 * Stand-in for the AI SDK's configuration store: the time of the last image-recognition config
 * sync (0: never synced) kept in the SDK's preferences.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public long getIrConfigSyncTime() {
        Context context = SdkGlobalHolder.getInstance().getContext();
        if (context == null) {
            return 0;
        }
        SharedPreferences sp = context.getSharedPreferences("aisdk_config", Context.MODE_PRIVATE);
        return sp.getLong("ir_config_sync_time", 0);
    }
}

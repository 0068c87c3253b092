package com.vivo.aisdk.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.aisdk.SdkGlobalHolder;

/**
 * Stand-in for the AI SDK's configuration store: the time of the last image-recognition config
 * sync (0: never synced), the languages the online translation offers (a JSON array, "[]" when
 * unknown) and how often that list is refreshed, kept in the SDK's preferences.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        Context context = SdkGlobalHolder.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences("aisdk_config", Context.MODE_PRIVATE);
    }

    public long getIrConfigSyncTime() {
        SharedPreferences sp = prefs();
        return sp == null ? 0 : sp.getLong("ir_config_sync_time", 0);
    }

    public void updateIRConfigSyncTime() {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putLong("ir_config_sync_time", System.currentTimeMillis()).apply();
        }
    }

    public String getOLAvailableLanguage() {
        SharedPreferences sp = prefs();
        return sp == null ? "[]" : sp.getString("ol_available_language", "[]");
    }

    public void updateOLAvailableLanguage(String languages) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString("ol_available_language", languages).apply();
        }
    }

    public void updateNmtConfigSyncInterval(long interval) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putLong("nmt_config_sync_interval", interval).apply();
        }
    }
}

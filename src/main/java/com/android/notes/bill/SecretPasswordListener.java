/*
 * Watches the secure setting "secret_password_type" through a ContentObserver and calls a callback
 * when its value reads 0. setCallback must run first, because it creates the observer;
 * registerObserver and unregisterObserver do nothing until then. Changes are delivered on the
 * Handler created in the observer's constructor.
 */
package com.android.notes.bill;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

import com.android.notes.utils.NoteLog;

public class SecretPasswordListener {

    private Context context;
    private PasswordDisabledCallback callback;
    private SettingObserver observer;

    public SecretPasswordListener(Context context) {
        this.context = context;
    }

    public void setCallback(PasswordDisabledCallback callback) {
        this.callback = callback;
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one.
        observer = new SettingObserver("secret_password_type");
    }

    public void registerObserver() {
        if (observer != null) {
            // Passing true also reports changes to descendant URIs of the setting.
            context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(
                    "secret_password_type"), true, observer);
        }
    }

    public void unregisterObserver() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    class SettingObserver extends ContentObserver {

        private String key;

        SettingObserver(String key) {
            super(new Handler());
            this.key = key;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            NoteLog.i("SettingProvidersListener", "on settings db value changed,selfChange: " + selfChange);
            if ("secret_password_type".equals(key)) {
                try {
                    // A missing setting reads as 0, which also triggers the callback; any
                    // exception, including a null callback, is caught and printed.
                    int isPwdDisabled = Settings.Secure.getInt(context.getContentResolver(), "secret_password_type", 0);
                    NoteLog.i("SettingProvidersListener", "SETUPWIZARD_NAME value: " + isPwdDisabled);
                    if (isPwdDisabled == 0) {
                        callback.onPasswordDisabled();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface PasswordDisabledCallback {
        void onPasswordDisabled();
    }

}

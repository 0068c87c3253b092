/*
 * Copies the system calendar setting into the static StaticUtils.calendarSetting each time this
 * broadcast arrives; the value is null when the setting is absent.
 */
package com.android.notes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.android.notes.utils.StaticUtils;
import com.vivo.provider.VivoSettings;

public class BuddhistSetReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        StaticUtils.calendarSetting = Settings.System.getString(
            context.getContentResolver(), VivoSettings.System.USE_THAI_CALENDAR);
    }
}

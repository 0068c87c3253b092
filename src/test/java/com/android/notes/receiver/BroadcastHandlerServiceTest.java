package com.android.notes.receiver;

import static org.junit.Assert.assertEquals;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.android.notes.R;
import com.android.notes.utils.StaticUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H3: after a locale change the notification channels carry their names in the new language; a font-size change takes the new super-big scale. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastHandlerServiceTest {

    @Test
    public void localeChangeRenamesTheAlarmChannel() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel("com.android.notes.alarm", "old name",
                NotificationManager.IMPORTANCE_HIGH));

        BroadcastHandlerService service = Robolectric.buildService(BroadcastHandlerService.class).create().get();
        service.onHandleWork(new Intent(Intent.ACTION_LOCALE_CHANGED));

        assertEquals(context.getString(R.string.alarm_remind),
                nm.getNotificationChannel("com.android.notes.alarm").getName().toString());
    }

    @Test
    public void fontSizeChangeReadsTheSuperBigScale() {
        Context context = RuntimeEnvironment.getApplication();
        Settings.System.putFloat(context.getContentResolver(), "font_scale_big", 1.5f);

        BroadcastHandlerService service = Robolectric.buildService(BroadcastHandlerService.class).create().get();
        service.onHandleWork(new Intent("com.android.settings.font_size_changed"));

        assertEquals(1.5f, StaticUtils.fontScaleBig, 0.001f);
    }
}

package com.android.notes.receiver;

import static org.junit.Assert.assertEquals;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.notes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H3: after a locale change the notification channels the app created carry their names in the new language. */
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
}

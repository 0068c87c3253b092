package com.android.notes.accountclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.notes.accountclean.clean.DataCleanConfig;
import com.android.notes.accountclean.service.DataCleanService;
import com.evmerel.account.base.BBKAccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import manager.CleanNotificationHelper;
import manager.DataCleanManager;

/**
 * M4: a removed account's data is queued; once an account signs in, the receiver starts the
 * foreground clean service, which shows its progress and then the result; a retry starts it again.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBroadcastReceiverTest {

    private void send(Context context, Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        // the account stand-in has no sign-out: start from a fresh one, signed out; the clean's
        // singletons hold the last test's application
        ReflectionHelpers.setStaticField(BBKAccountManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DataCleanConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(DataCleanManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(CleanNotificationHelper.class, "sInstance", null);
    }

    @Test
    public void logoutThenLoginRunsTheCleanServiceInTheForeground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent removed = new Intent("com.evmerel.account.action.ACCOUNT_REMOVED");
        removed.putExtra("openid", "old-account");
        send(app, removed);

        BBKAccountManager.getInstance(app).accountLogin(app.getPackageName(), app.getPackageName(), "1", app);
        shadowOf(Looper.getMainLooper()).idle();
        send(app, new Intent("com.evmerel.account.action.LOGIN_SUCESS"));

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(DataCleanService.class.getName(), started.getComponent().getClassName());
        assertEquals("ACTION_START_CLEAN", started.getAction());

        ServiceController<DataCleanService> controller = Robolectric.buildService(DataCleanService.class, started).create();
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        controller.startCommand(0, 1);
        DataCleanManager manager = DataCleanManager.getInstance(app);
        for (int i = 0; i < 100 && manager.isRunning(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(10000));
        assertNotNull(shadowOf(nm).getNotification(10001));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        // the retry action starts the service again once no clean is running
        send(app, new Intent("com.android.notes.RETRY_DATA_CLEAN"));
        Intent retry = shadowOf(app).getNextStartedService();
        assertNotNull(retry);
        assertEquals("ACTION_RETRY_TASK", retry.getAction());
    }

    @Test
    public void theSameAccountSigningInAgainKeepsItsDataAndStartsNoClean() {
        Application app = RuntimeEnvironment.getApplication();
        Intent removed = new Intent("com.evmerel.account.action.ACCOUNT_REMOVED");
        removed.putExtra("openid", "same-account");
        send(app, removed);

        BBKAccountManager account = BBKAccountManager.getInstance(app);
        account.accountLogin(app.getPackageName(), app.getPackageName(), "1", app);
        ReflectionHelpers.setField(account, "openId", "same-account");
        send(app, new Intent("com.evmerel.account.action.LOGIN_SUCESS"));

        assertNull(shadowOf(app).getNextStartedService());
    }
}

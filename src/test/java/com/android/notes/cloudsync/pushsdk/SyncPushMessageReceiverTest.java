/*
 * Checks that SyncUtils.triggerSync and the push receiver's transmission messages reach the cloud
 * app's manual-sync call through a bound service. setUp binds a stub IBBKCloudOpenSyncInterface to
 * the backup-service intent, turns on the auto-sync global setting and the cloud_sync_open
 * preference, and sets two static flags. tearDown resets those flags because static state outlives
 * a test. After each trigger the main looper is idled before the syncs list is read.
 */
package com.android.notes.cloudsync.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.notes.NotesBaseApplication;
import com.android.notes.cloudsync.SyncUtils;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.evmerel.cloud.aidl.IBBKCloudOpenSyncInterface;
import com.evmerel.cloud.aidl.ISyncCallback;
import com.vivo.push.model.UnvarnishedMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * M1: a change to the notes, and a sync push that arrives while the app is in front, ask the cloud
 * app's backup service for a notes sync (source 8), as the cloud settings' manual sync does.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncPushMessageReceiverTest {
    /**
     * Records each source id passed to startSyncByManual, in call order.
     */
    private final List<Integer> syncs = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IBBKCloudOpenSyncInterface.Stub cloud = new IBBKCloudOpenSyncInterface.Stub() {
            public void openNetWorkSync(int type) {
            }

            public int getNetWorkSyncType() {
                return 0;
            }

            public boolean openSingleSync(int sourceId, boolean open, boolean syncNow) {
                return true;
            }

            // Calling onSuccess at once ends the sync straight away, which is what lets the test
            // see the connection unbound.
            public void startSyncByManual(int sourceId, ISyncCallback callback) throws android.os.RemoteException {
                syncs.add(sourceId);
                callback.onSuccess();
            }
        };
        // Robolectric hands the stub to a bind whose intent matches this action and package; an
        // intent with another action or package gets no service.
        Intent bind = new Intent("com.evmerel.cloud.services.BackgroundBackUpService").setPackage("com.evmerel.cloud");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.evmerel.cloud", "BackgroundBackUpService"), cloud);
        // Both this setting and the preference start on; the first test later turns this setting
        // off to show a trigger is then ignored.
        Settings.Global.putInt(app.getContentResolver(), "com.evmerel.cloud.spkey.NOTE_AUTO_SYNC_STATE", 1);
        NotesUtils.getPreferences(app, "sync_preferences").edit().putBoolean("cloud_sync_open", true).commit();
        // the user allowed the network, and the app is in front
        StaticUtils.defaultTrue = true;
        ((AtomicBoolean) ReflectionHelpers.getStaticField(NotesBaseApplication.class, "sSyncing")).set(true);
    }

    @After
    public void tearDown() {
        StaticUtils.defaultTrue = false;
        ((AtomicBoolean) ReflectionHelpers.getStaticField(NotesBaseApplication.class, "sSyncing")).set(false);
    }

    @Test
    public void aChangeAsksTheCloudAppForASyncOnlyWhileNotesSyncIsOn() {
        SyncUtils.triggerSync();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(8), syncs);
        // the sync ended, so the service is let go
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // With the setting at 0 and the preference still on, a second trigger must not add to
        // syncs.
        Settings.Global.putInt(app.getContentResolver(), "com.evmerel.cloud.spkey.NOTE_AUTO_SYNC_STATE", 0);
        SyncUtils.triggerSync();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, syncs.size());
    }

    @Test
    public void aSyncPushStartsASyncAndAnythingElseIsDropped() {
        // The receiver must be declared in the manifest, or push messages would never be delivered
        // to it.
        assertFalse(app.getPackageManager().queryBroadcastReceivers(
                new Intent().setClass(app, SyncPushMessageReceiver.class), 0).isEmpty());
        SyncPushMessageReceiver receiver = new SyncPushMessageReceiver();

        // A JSON body with eventType 0 and a syncType list leads to one sync request, the same one
        // a change makes.
        receiver.onTransmissionMessage(app, new UnvarnishedMessage(7, "{\"eventType\":0,\"message\":{\"syncType\":[1],\"vaid\":\"v1\"}}", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(8), syncs);

        // A body that is not this JSON is dropped without a sync, so the count stays at one.
        receiver.onTransmissionMessage(app, new UnvarnishedMessage(8, "hello", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, syncs.size());
    }
}

package com.android.notes.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;

import com.android.notes.utils.NotesUtils;
import com.evmerel.cloud.aidl.IBBKCloudOpenSyncInterface;
import com.evmerel.cloud.aidl.ISyncCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** M1: turning cloud sync on in its settings screen asks the cloud app's sync service to open notes sync. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncSettingActivityTest {

    @Test
    public void switchingSyncOnOpensNotesSyncInTheCloudApp() {
        Application app = RuntimeEnvironment.getApplication();
        NotesUtils.getPreferences(app, "note_file").edit().putBoolean("access_tips", false).commit();
        PackageInfo cloud = new PackageInfo();
        cloud.packageName = "com.evmerel.cloud";
        cloud.applicationInfo = new ApplicationInfo();
        cloud.applicationInfo.packageName = "com.evmerel.cloud";
        cloud.applicationInfo.metaData = new Bundle();
        cloud.applicationInfo.metaData.putInt("bbkcloud_support_boot", 2);
        shadowOf(app.getPackageManager()).installPackage(cloud);
        List<Boolean> opens = new ArrayList<>();
        IBBKCloudOpenSyncInterface.Stub service = new IBBKCloudOpenSyncInterface.Stub() {
            public void openNetWorkSync(int type) {
            }

            public int getNetWorkSyncType() {
                return 0;
            }

            public boolean openSingleSync(int sourceId, boolean open, boolean syncNow) {
                assertEquals(8, sourceId);
                opens.add(open);
                return true;
            }

            public void startSyncByManual(int sourceId, ISyncCallback callback) {
            }
        };
        Intent bind = new Intent("com.evmerel.cloud.services.BackgroundBackUpService").setPackage("com.evmerel.cloud");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.evmerel.cloud", "BackgroundBackUpService"), service);

        CloudSyncSettingActivity activity = Robolectric.buildActivity(CloudSyncSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        opens.clear();
        Preference syncSwitch = activity.findPreference("cloud_sync");
        assertTrue(activity.onPreferenceChange(syncSwitch, true));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!opens.isEmpty());
        assertTrue(opens.get(0));
    }
}

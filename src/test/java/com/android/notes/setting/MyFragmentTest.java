/*
 * Robolectric tests of MyFragment attached to a plain FragmentActivity. The first stores one
 * deleted note through the real provider and waits until the background count fills the recycle
 * bin summary. It then taps the recycle bin and settings rows, checking each started activity and
 * the page's settings mode after each tap. The second sets the active network to cellular and
 * checks that tapping the cloud sync switch leaves it unchecked. The helpers clear the fast-click
 * record before each tap and drain the main looper while waiting.
 */
package com.android.notes.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.setting.recyclebin.RecycleBinActivity;
import com.android.notes.utils.FastClickUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

/** G2/H1: the "my" page counts the recently deleted notes and opens the new recycle bin and the settings. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    /** Idles the main looper until the page's background count has set the recycle bin row's summary. */
    private static void settleCount(MyFragment page) {
        // The same bounded wait as elsewhere: up to 100 idles 50 ms apart, ending as soon as any
        // summary has been set.
        for (int i = 0; i < 100 && page.findPreference("recycle_bin").getSummary() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static Intent click(MyFragment page, String key) {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FastClickUtils.class, "clickTimes")).clear();
        Preference row = page.findPreference(key);
        // Calls the click listener directly rather than clicking the view, then reads the next
        // intent the host started.
        page.onPreferenceClick(row);
        return shadowOf(page.requireActivity()).getNextStartedActivity();
    }

    private static MyFragment showPage(FragmentActivity activity) {
        MyFragment page = new MyFragment();
        // commitNow attaches the page synchronously, so its preferences can be looked up as soon
        // as this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    @Test
    public void rowsOpenTheRecycleBinAndTheSettings() {
        // Resets the cached database helper so the provider started next opens the database
        // afresh.
        ReflectionHelpers.setStaticField(NoteDBHelper.class, "sInstance", null);
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        ContentValues deleted = new ContentValues();
        deleted.put("new_content", "deleted today");
        // The note is stored with has_passwd = 2 and the current time in curtimemillis, and the
        // test expects it to be counted exactly once.
        deleted.put("has_passwd", 2);
        deleted.put("curtimemillis", System.currentTimeMillis());
        RuntimeEnvironment.getApplication().getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, deleted);

        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        MyFragment page = showPage(host.get());
        settleCount(page);
        assertEquals("1", page.findPreference("recycle_bin").getSummary().toString());

        assertEquals(RecycleBinActivity.class.getName(), click(page, "recycle_bin").getComponent().getClassName());
        // After the recycle bin opens, the page reports settings mode 1, and opening the settings
        // sets it back to 0.
        assertEquals(1, page.getSettingsPageMode());
        Intent settings = click(page, "setting");
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The default of -1 makes a missing extra fail, so the settings intent must carry
        // extra_inner_key 0.
        assertEquals(0, settings.getIntExtra("extra_inner_key", -1));
        assertEquals(0, page.getSettingsPageMode());
        // the page leaves the event bus with its host
        host.pause().stop().destroy();
    }

    @Test
    public void turningSyncOnOverMobileDataLeavesTheSwitchOffUntilConfirmed() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Cellular transport with internet capability is set as the active network's capabilities,
        // so the page sees only mobile data.
        NetworkCapabilities mobile = ShadowNetworkCapabilities.newInstance();
        shadowOf(mobile).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(mobile).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), mobile);
        SwitchPreference sync = showPage(activity).findPreference("cloud_sync");

        sync.performClick();

        // The switch stays unchecked after the tap because no confirmation is given.
        assertFalse(sync.isChecked());
        host.pause().stop().destroy();
    }
}

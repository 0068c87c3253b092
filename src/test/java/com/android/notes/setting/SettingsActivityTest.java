/*
 * Builds the settings activity and checks the layout: the title bar must have height, and its
 * bottom must meet the top of the preference list. It then taps the list sort row through the
 * fragment's click listener and picks the second item of the dialog that opens. The test expects
 * sort order 1 to be stored and the row's summary to show the modified-time label.
 */
package com.android.notes.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;

import com.android.notes.R;
import com.android.notes.utils.NotesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** H1: the settings screen opens with its title bar above its preferences, and choosing a list order stores it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void choosingModifiedTimeOrderStoresIt() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idles so that layout has run and the view heights and positions are set.
        shadowOf(Looper.getMainLooper()).idle();
        // the title bar sits right above the list, with nothing between
        View title = activity.findViewById(R.id.note_title);
        assertTrue(title.getHeight() > 0);
        assertEquals(title.getBottom(), activity.findViewById(android.R.id.list).getTop());
        SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager()
                .findFragmentById(R.id.settings_container);
        Preference sort = fragment.findPreference("display_list_sort");

        fragment.onPreferenceClick(sort);
        // The dialog opened by the click is taken as the latest dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item index 1, the second entry, is expected to store order 1.
        shadowOf(dialog).clickOnItem(1);

        assertEquals(1, NotesUtils.getListSortOrder(context));
        // The summary is refreshed at once with the modified-time label.
        assertEquals(context.getString(R.string.setting_list_sort_modify_time), sort.getSummary().toString());
    }
}

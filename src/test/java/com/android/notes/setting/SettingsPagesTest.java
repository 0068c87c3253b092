/*
 * Robolectric tests that open several settings pages from their intents and check what the pages
 * show or start next. The open helper builds and sets up an activity and then idles the main
 * looper. nextStarted reads the next intent an activity started, and each read removes that
 * intent. The tests cover the about page's version and links, and the font size bar's tick levels
 * and stored size. They also cover the function introduction list and its from-notes flag, the
 * licence page offline and online, and the collected-information checklist and detail pages with a
 * masked value and a missing value.
 */
package com.android.notes.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.setting.infocollection.InfoCollectionChecklistActivity;
import com.android.notes.setting.infocollection.InfoCollectionDetailActivity;
import com.android.notes.setting.view.FontSettingsSeekBar;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.FunctionIntroduceUtils;
import com.android.notes.utils.InfoCollectionTools;
import com.torviria.widget.vgearseekbar.VGearSeekbarCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** H1: the about, font size, function introduction, open-source and collected-information pages run from their intents. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {
    /**
     * The test application's context, used to build intents and to read resources.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T open(Class<T> page, Intent intent) {
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        // Idles so that work posted during setup has run before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheLicencesAndFilingPages() {
        AboutActivity about = open(AboutActivity.class,
                new Intent(app, AboutActivity.class).putExtra("extra_inner_key", 0));
        // The version line must start with "V".
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().startsWith("V"));

        about.findViewById(R.id.about_open_source).performClick();
        Intent licences = nextStarted(about);
        assertEquals(OpenSourceSoftwareActivity.class.getName(), licences.getComponent().getClassName());
        // The licences intent carries extra_inner_key 0, the same value the about page was opened
        // with.
        assertEquals(0, licences.getIntExtra("extra_inner_key", -1));
        about.findViewById(R.id.about_compliance).performClick();
        assertEquals(ComplianceActivity.class.getName(), nextStarted(about).getComponent().getClassName());
    }

    @Test
    public void theChosenFontSizeBecomesTheDefaultTextSize() {
        FontSizeSettingActivity page = open(FontSizeSettingActivity.class, new Intent(app, FontSizeSettingActivity.class));
        VGearSeekbarCompat bar = ((FontSettingsSeekBar) page.findViewById(R.id.font_size_seekbar)).getGearSeekBar();
        // The bar starts at tick level 2, which the assertion message ties to 14 sp.
        assertEquals("14 sp at first", 2, bar.getCurrentTickLevel());

        // Setting the level stores the size at once: tick 7 gives a default font size of 36, and
        // tick 0 gives 10.
        bar.setCurrentTickLevel(7);
        assertEquals(36, FontUtils.getDefaultFontSize(app));
        bar.setCurrentTickLevel(0);
        assertEquals(10, FontUtils.getDefaultFontSize(app));
        FontSizeSettingActivity reopened = open(FontSizeSettingActivity.class, new Intent(app, FontSizeSettingActivity.class));
        // A page opened afterwards starts at progress 0, the last level chosen.
        assertEquals(0, ((FontSettingsSeekBar) reopened.findViewById(R.id.font_size_seekbar)).getProgress());
    }

    @Test
    public void functionIntroductionOpensFromTheSettingsAndListsTheFunctions() {
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent started from the settings must carry the isFromNotesSetting flag as a true
        // boolean extra.
        FunctionIntroduceUtils.openFunctionIntroduce(settings, "isFromNotesSetting");
        Intent intent = nextStarted(settings);
        assertTrue(intent.getBooleanExtra("isFromNotesSetting", false));

        FunctionIntroduceActivity page = open(FunctionIntroduceActivity.class, intent);
        // Opened with that intent, the page reports that it came from notes.
        assertTrue(page.isFromNotes());
        LinearLayout list = page.findViewById(R.id.function_intro_list);
        String[] titles = app.getResources().getStringArray(R.array.function_introduce_titles);
        // There is one row per title in the resource array, in order, so the title view of row 1
        // must hold title 1.
        assertEquals(titles.length, list.getChildCount());
        assertEquals(titles[1], ((TextView) list.getChildAt(1).findViewById(android.R.id.title)).getText().toString());

        // Opened without the extra, the page does not report that it came from notes.
        assertFalse(open(FunctionIntroduceActivity.class, new Intent(app, FunctionIntroduceActivity.class)).isFromNotes());
    }

    @Test
    public void licencesLoadOnlineAndShowTheRetryPageOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Empty capabilities give no transport and no internet, so the page must treat the device
        // as offline.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        OpenSourceSoftwareActivity offline = open(OpenSourceSoftwareActivity.class, new Intent(app, OpenSourceSoftwareActivity.class));
        // When offline, the loading tip is visible and the web view is hidden.
        assertEquals(View.VISIBLE, offline.findViewById(R.id.loading_tip).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.open_source_browser).getVisibility());

        // Wi-Fi transport with internet capability is treated as online.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        OpenSourceSoftwareActivity online = open(OpenSourceSoftwareActivity.class, new Intent(app, OpenSourceSoftwareActivity.class));
        android.webkit.WebView web = online.findViewById(R.id.open_source_browser);
        assertEquals(View.VISIBLE, web.getVisibility());
        // Only the licence detail path of the loaded URL is checked, not its host.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/license/v2/detail?name="));
    }

    @Test
    public void checklistRowOpensTheItemsDetailWithWhatWasCollected() {
        // Records one calendar access and stores a vaid value, so both rows have data to show.
        InfoCollectionTools.increaseCount("info_calendar_info", null);
        InfoCollectionTools.saveValue("info_vaid", "abcdefghij");
        InfoCollectionChecklistActivity checklist = open(InfoCollectionChecklistActivity.class,
                new Intent(app, InfoCollectionChecklistActivity.class).putExtra("extra_inner_key", 0));
        assertTrue(checklist.isFromNotes());
        ViewGroup rows = checklist.findViewById(R.id.info_collection_list);
        // Tapping row 1 must start the detail page for the info_vaid key.
        rows.getChildAt(1).performClick();
        Intent detail = nextStarted(checklist);
        assertEquals("info_vaid", detail.getStringExtra("info_key"));

        InfoCollectionDetailActivity vaid = open(InfoCollectionDetailActivity.class, detail);
        // The ten-character value is shown with its first four and last four characters and the
        // middle replaced by stars, so abcdefghij becomes abcd****ghij.
        assertEquals("abcd****ghij", ((TextView) vaid.findViewById(R.id.info_detail_value)).getText().toString());
        InfoCollectionDetailActivity calendar = open(InfoCollectionDetailActivity.class,
                new Intent(app, InfoCollectionDetailActivity.class).putExtra("info_key", "info_calendar_info")
                        .putExtra("info_title", "Calendar"));
        // Calendar info was counted but has no stored value, so its value line shows the no-value
        // text.
        assertEquals(app.getString(R.string.info_collection_no_value),
                ((TextView) calendar.findViewById(R.id.info_detail_value)).getText().toString());
        // The counts group of the calendar detail holds four child views.
        assertEquals(4, ((ViewGroup) calendar.findViewById(R.id.info_detail_counts)).getChildCount());
    }
}

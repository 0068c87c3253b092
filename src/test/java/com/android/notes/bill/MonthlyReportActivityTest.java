/*
 * Robolectric tests that put expense rows into the bill content provider, open the monthly report
 * activity, and check its category list, pie chart, month line and bar chart. Each test first
 * clears BillDbHelper's static instance and then registers BillProvider, so the rows go into a
 * fresh database for that test's app. The report loads asynchronously, so each test idles the main
 * looper in a loop until the adapter holds the expected number of categories. The chart's private
 * fields are read by reflection to check bar placement and labels.
 */
package com.android.notes.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

import com.android.notes.chart.MonthlyHistoryBarChartView;

import com.android.notes.db.BillDbHelper;
import com.android.notes.R;
import com.android.notes.db.BillProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * E2: the monthly report lists this month's expense categories, largest first, and draws their
 * pie; with bills it shows no empty hint, and this month's bar stands whole in the chart.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthlyReportActivityTest {

    /**
     * Stamps the row with the current time, so it counts toward this month's report.
     */
    private static void insert(String eventName, String amount) {
        insert(eventName, amount, System.currentTimeMillis());
    }

    /**
     * Writes one expense row (income_or_expenses 0) through the content resolver, with the
     * category in event_name and the amount as text. The calling test must have registered the
     * provider first.
     */
    private static void insert(String eventName, String amount, long time) {
        ContentValues values = new ContentValues();
        values.put("timestamp", time);
        values.put("event_name", eventName);
        values.put("income_or_expenses", 0);
        values.put("currency_data", amount);
        values.put("package", "manual");
        RuntimeEnvironment.getApplication().getContentResolver().insert(
                Uri.parse("content://com.provider.notesbill/notes_bill_detail"), values);
    }

    /**
     * Food totals 12.5 + 7.5 = 20 and traffic 30, out of 50 in all. Traffic therefore leads at 30
     * / 50 = 60 percent, and food follows at 40.
     */
    @Test
    public void theReportListsThisMonthsCategoriesLargestFirst() throws Exception {
        // The helper is a process-wide singleton: each test opens the bill database of its own app.
        ReflectionHelpers.setStaticField(BillDbHelper.class, "instance", null);
        // Registered after the singleton reset, so the provider's helper opens this test's
        // database rather than one left by an earlier test.
        Robolectric.setupContentProvider(BillProvider.class, "com.provider.notesbill");
        insert("vnd.android.cursor.dir/food", "12.5");
        insert("vnd.android.cursor.dir/food", "7.5");
        insert("vnd.android.cursor.dir/traffic", "30");

        MonthlyReportActivity activity = Robolectric.buildActivity(MonthlyReportActivity.class).setup().visible().get();
        // Polls at most 40 rounds of 50 ms (about two seconds), running posted main-thread work
        // each round. It stops as soon as both categories have reached the adapter.
        for (int i = 0; i < 40 && activity.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(2, activity.getAdapter().getCount());
        ClassBillBean first = (ClassBillBean) activity.getAdapter().getItem(0);
        assertEquals("vnd.android.cursor.dir/traffic", first.billType);
        assertEquals(60.0, first.percentage, 0.1);
        assertNotNull(activity.dataLoader.loader.classList);
        // the report and its pie take room on the screen
        assertTrue(activity.findViewById(R.id.bill_list).getHeight() > 0);
        assertTrue(activity.findViewById(R.id.pie_chart).getHeight() > 0);
        // The search walks the whole decor view, so a visible empty hint anywhere in the window
        // fails the test.
        assertFalse(shown(activity.getWindow().getDecorView(), R.id.bill_empty));
        MonthlyHistoryBarChartView chart = activity.findViewById(R.id.bar_chart);
        // The last position is this month's bar. Its left edge x and its right edge x + barWidth
        // must both lie inside 0..width, so no part of it is clipped.
        float[] bars = ReflectionHelpers.getField(chart, "barXPositions");
        int barWidth = ReflectionHelpers.getField(chart, "barWidth");
        assertTrue(bars[bars.length - 1] >= 0 && bars[bars.length - 1] + barWidth <= chart.getWidth());
    }

    /**
     * The sums differ by only 0.01 (10 against 10.01), so the sort has to tell a one-cent gap
     * apart to put traffic first.
     */
    @Test
    public void categoriesACentApartListTheLargerFirst() throws Exception {
        ReflectionHelpers.setStaticField(BillDbHelper.class, "instance", null);
        Robolectric.setupContentProvider(BillProvider.class, "com.provider.notesbill");
        insert("vnd.android.cursor.dir/food", "10");
        insert("vnd.android.cursor.dir/traffic", "10.01");

        MonthlyReportActivity activity = Robolectric.buildActivity(MonthlyReportActivity.class).setup().visible().get();
        for (int i = 0; i < 40 && activity.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // the pie's slices follow the sorted list
        assertEquals("vnd.android.cursor.dir/traffic", activity.dataLoader.loader.classList.get(0).billType);
    }

    /**
     * At mdpi one dp is one pixel, so the screen is 320 by 640 pixels. Native graphics mode makes
     * draw calls write real pixels that can be sampled.
     */
    @Test
    @Config(qualifiers = "w320dp-h640dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMonthLineReadsAPlainDateAndALoneSlicesPieShowsOnTheFirstScreen() throws Exception {
        ReflectionHelpers.setStaticField(BillDbHelper.class, "instance", null);
        Robolectric.setupContentProvider(BillProvider.class, "com.provider.notesbill");
        insert("vnd.android.cursor.dir/food", "12.5");

        MonthlyReportActivity activity = Robolectric.buildActivity(MonthlyReportActivity.class).setup().visible().get();
        for (int i = 0; i < 40 && activity.getAdapter().getCount() < 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        Calendar now = Calendar.getInstance();
        // Expects the year, a slash and a two-digit month, for example 2026/03 for March 2026.
        // Locale.ROOT keeps the digits ASCII.
        assertEquals(String.format(Locale.ROOT, "%d/%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1),
                String.valueOf(((TextView) activity.findViewById(R.id.switch_date)).getText()));
        // a new user's first bill is a lone slice: its ring is drawn left of the legend, whole on the screen
        View pie = activity.findViewById(R.id.pie_chart);
        Rect onScreen = new Rect();
        // The visible rect returns true and matches the view's full height only when no part of
        // the pie is cut off by the screen.
        assertTrue(pie.getGlobalVisibleRect(onScreen) && onScreen.height() == pie.getHeight());
        Bitmap drawn = Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888);
        pie.draw(new Canvas(drawn));
        // Samples one eighth of the way across and halfway down, where the ring sits to the left
        // of the legend. A non-zero alpha means something was painted there.
        assertTrue(Color.alpha(drawn.getPixel(pie.getWidth() / 8, pie.getHeight() / 2)) != 0);
    }

    /**
     * The 411 by 891 dp screen at mdpi gives a 411-pixel-wide chart for the pixel checks below.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBarChartDrawsThisMonthsAndLastMonthsBars() throws Exception {
        ReflectionHelpers.setStaticField(BillDbHelper.class, "instance", null);
        Robolectric.setupContentProvider(BillProvider.class, "com.provider.notesbill");
        Calendar midMonth = Calendar.getInstance();
        // Day 15 exists in every month, so stepping back one month lands in the middle of last
        // month instead of being clamped.
        midMonth.set(Calendar.DAY_OF_MONTH, 15);
        insert("vnd.android.cursor.dir/food", "150", midMonth.getTimeInMillis());
        midMonth.add(Calendar.MONTH, -1);
        insert("vnd.android.cursor.dir/food", "300", midMonth.getTimeInMillis());

        MonthlyReportActivity activity = Robolectric.buildActivity(MonthlyReportActivity.class).setup().visible().get();
        for (int i = 0; i < 40 && activity.getAdapter().getCount() < 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        // six month bars span the width; frames are drawn past the bars' growing start animation
        View chart = activity.findViewById(R.id.bar_chart);
        Bitmap drawn = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        List<String> texts = new ArrayList<>();
        // Each of the 30 frames erases the bitmap and clears the text list, so only the last
        // frame's pixels and strings remain. The anonymous Canvas records every string passed to
        // drawText.
        for (int frame = 0; frame < 30; frame++) {
            drawn.eraseColor(Color.TRANSPARENT);
            texts.clear();
            chart.draw(new Canvas(drawn) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    texts.add(text);
                    super.drawText(text, x, y, paint);
                }
            });
        }
        // the year under the bars reads as a plain year, such as 2026
        List<String> years = new ArrayList<>();
        for (String text : texts) {
            // Collects every label that starts with four digits. The loop below then requires the
            // whole label to be exactly four digits, so a label like 2026/05 would fail.
            if (text.matches("\\d{4}.*")) {
                years.add(text);
            }
        }
        assertFalse(years.isEmpty());
        // this month's bar is named as a month
        List<?> history = ReflectionHelpers.getField(chart, "historyList");
        assertEquals("This month", ReflectionHelpers.getField(history.get(history.size() - 1), "showDay"));
        for (String year : years) {
            assertTrue(year, year.matches("\\d{4}"));
        }
        // just above the baseline (126dp down): this month's bar is selected, last month's is not
        int y = 120;
        // Assuming six equal slots across 411 px, each is about 68.5 px wide. 11/12 of the width
        // is x = 376, inside the last slot (342.5 to 411), which is this month. 3/4 of the width
        // is x = 308, inside the fifth slot (274 to 342.5), which is last month.
        assertEquals(activity.getColor(R.color.button_color), drawn.getPixel(chart.getWidth() * 11 / 12, y));
        assertEquals(activity.getColor(R.color.button_not_usable), drawn.getPixel(chart.getWidth() * 3 / 4, y));
    }

    /**
     * Depth-first search that returns true as soon as a view with that id is shown. isShown also
     * needs every ancestor to be visible. Returns false when no view with the id is shown.
     */
    private static boolean shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shown(((ViewGroup) view).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }
}

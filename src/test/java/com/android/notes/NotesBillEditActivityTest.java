/*
 * Drives the bill editor activity end to end under Robolectric. Each test starts from open, then
 * types an amount, picks a tab or a category, or opens the reminder picker. Saves are checked by
 * assertSaved, which polls the bill provider's detail table until a row appears, compares its
 * amount, income flag, category and package, and requires the activity to be finishing. Layout
 * tests fix the screen size, and those that read pixels use native graphics so drawn bitmaps hold
 * real rendering.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.notes.datetimepicker.ScrollNumberPicker;
import com.android.notes.db.BillDbHelper;
import com.android.notes.db.BillProvider;
import com.android.notes.utils.StaticUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * E1: the user types an amount with the bill keypad (with its arithmetic) and saves; the expense is a
 * row of the bill provider under the first category, and the activity closes. The tabs, the
 * categories and the four-column keypad are on the screen: an income goes under the category picked.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesBillEditActivityTest {

    /**
     * The singleton is cleared before the provider is set up, so the provider built here opens the
     * bill database of this test's application rather than one left by an earlier test.
     */
    private static NotesBillEditActivity open() {
        // The helper is a process-wide singleton: each test opens the bill database of its own app.
        ReflectionHelpers.setStaticField(BillDbHelper.class, "instance", null);
        Robolectric.setupContentProvider(BillProvider.class, "com.provider.notesbill");
        Intent intent = new Intent("com.android.notes.ACTION_ADD_BILL");
        intent.putExtra("come_from", "com.notes.home");
        return Robolectric.buildActivity(NotesBillEditActivity.class, intent).setup().get();
    }

    @Test
    public void savingAnAmountStoresAnExpenseBill() throws Exception {
        NotesBillEditActivity activity = open();

        ((EditText) activity.findViewById(R.id.amount_data)).setText("12+3.5");
        // The field holds an expression, not a number: the saved 15.5 shows that 12+3.5 is worked
        // out on save. Income flag 0 and the consumption category are what an expense under the
        // first category stores.
        activity.findViewById(R.id.complete_btn).performClick();

        assertSaved(activity, 15.5, 0, "vnd.android.cursor.dir/consumption");
    }

    @Test
    public void keypadTypesTheAmountThatIsSaved() throws Exception {
        NotesBillEditActivity activity = open();
        GridView keypad = activity.findViewById(R.id.keybord_gridview);
        // the keys read 7 8 9 del / 4 5 6 - / 1 2 3 + / again 0 . save
        for (int position : new int[]{10, 5}) {
            // The key view comes straight from the adapter, so it can be touched without a layout
            // pass of the grid.
            View key = keypad.getAdapter().getView(position, null, keypad);
            long now = SystemClock.uptimeMillis();
            // A DOWN then an UP at the same time and point make one complete press; the next test
            // swaps the UP for a CANCEL.
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        activity.findViewById(R.id.complete_btn).performClick();

        assertSaved(activity, 35, 0, "vnd.android.cursor.dir/consumption");
    }

    @Test
    public void aKeyPressThatIsCancelledTypesNothing() {
        NotesBillEditActivity activity = open();
        GridView keypad = activity.findViewById(R.id.keybord_gridview);
        View key = keypad.getAdapter().getView(10, null, keypad);
        long now = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A CANCEL in place of the UP must leave the field empty, so a key types only when the
        // press ends with a release.
        key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));

        assertEquals("", ((EditText) activity.findViewById(R.id.amount_data)).getText().toString());
    }

    @Test
    public void anIncomeIsSavedUnderTheCategoryPickedOnItsTab() throws Exception {
        NotesBillEditActivity activity = open();
        // Idling runs posted layout work, without which the visible-rect checks below could fail.
        shadowOf(Looper.getMainLooper()).idle();
        View incomeTab = ((ViewGroup) activity.findViewById(R.id.selector)).getChildAt(2);
        ViewPager categories = activity.findViewById(R.id.viewPager);
        GridView keypad = activity.findViewById(R.id.keybord_gridview);
        for (View part : new View[]{incomeTab, categories, keypad, activity.findViewById(R.id.complete_btn)}) {
            // getGlobalVisibleRect returns false when no part of the view is on screen, so every
            // tab, the pager, the keypad and the save button must show.
            assertTrue(part.getGlobalVisibleRect(new Rect()));
        }
        assertEquals(4, keypad.getNumColumns());
        // a new bill opens on the Expense tab, which shows as the selected one
        assertTrue(((ViewGroup) activity.findViewById(R.id.selector)).getChildAt(0).isSelected());

        incomeTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView incomes = (GridView) categories.getChildAt(0);
        // The first pager page holds the income categories once the income tab is chosen; position
        // 1 is its second category.
        incomes.performItemClick(incomes.getChildAt(1), 1, 1);
        ((EditText) activity.findViewById(R.id.amount_data)).setText("20");
        activity.findViewById(R.id.complete_btn).performClick();

        // Income flag 1 and the financial event name show the income tab and the category tapped
        // on it were both stored.
        assertSaved(activity, 20, 1, "vnd.android.cursor.dir/financial");
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aReminderIsSetThroughThePickersSetButton() {
        NotesBillEditActivity activity = open();
        // Tapping the time starts the picker for a result; the test builds that picker from the
        // captured intent and makes it visible so it is measured.
        activity.findViewById(R.id.time_view).performClick();
        ShadowActivity.IntentForResult picking = shadowOf(activity).getNextStartedActivityForResult();
        SetNoteAlarmTimeActivity picker = Robolectric.buildActivity(SetNoteAlarmTimeActivity.class, picking.intent)
                .setup().visible().get();
        View set = picker.findViewById(R.id.btn_set);
        assertTrue(set.getHeight() > 0 && set.getGlobalVisibleRect(new Rect()));
        assertTrue(picker.findViewById(R.id.btn_cancel).getHeight() > 0);
        // the picker's window holds just the picker, at the bottom of the screen
        assertEquals(Gravity.BOTTOM, picker.getWindow().getAttributes().gravity & Gravity.VERTICAL_GRAVITY_MASK);
        // At mdpi one dp is one pixel, so 891 is the screen height in pixels and the picker's
        // window must be shorter than 891 / 2 = 445.
        assertTrue(picker.getWindow().getDecorView().getHeight() < 891 / 2);
        // no wheel row is cut at the wheel's top edge, under the date line
        View wheel = picker.findViewById(R.id.bbk_hour);
        Bitmap drawn = Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(drawn));
        // A row drawn partly above the wheel's bounds would leave paint on pixel row 0; alpha 0 at
        // every x there means nothing is drawn on that row.
        for (int x = 0; x < wheel.getWidth(); x++) {
            assertEquals(0, Color.alpha(drawn.getPixel(x, 0)));
        }

        set.performClick();
        // Robolectric does not deliver results by itself: the picker's code and intent are handed
        // back to the bill activity by hand.
        shadowOf(activity).receiveResult(picking.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The extra defaults to 0, so a positive time proves the picker set it.
        long time = shadowOf(picker).getResultIntent().getLongExtra("alarmTimeMillis", 0);
        assertTrue(time > 0);
        // The time view must show exactly what StaticUtils.formatDateAndTime makes of the returned
        // time.
        assertEquals(StaticUtils.formatDateAndTime(activity, time),
                String.valueOf(((TextView) activity.findViewById(R.id.time_view)).getText()));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void categoriesStandInTwoRowsAndTheRemarkHintTellsItsLimit() {
        NotesBillEditActivity activity = open();
        shadowOf(Looper.getMainLooper()).idle();
        GridView page = (GridView) ((ViewPager) activity.findViewById(R.id.viewPager)).getChildAt(0);
        // Cells 0 to 4 form the first row and 5 to 9 the second: each upper cell must end at or
        // above the top of the cell under it, and the lower cell must end within the grid, so the
        // rows neither overlap nor get clipped.
        for (int i = 0; i < 5; i++) {
            assertTrue(page.getChildAt(i).getBottom() <= page.getChildAt(i + 5).getTop());
            assertTrue(page.getChildAt(i + 5).getBottom() <= page.getHeight());
        }
        assertEquals("Add a remark (up to 140 characters)",
                String.valueOf(((EditText) activity.findViewById(R.id.remarks)).getHint()));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void aTappedCategoryShowsAsTheChosenOne() {
        NotesBillEditActivity activity = open();
        shadowOf(Looper.getMainLooper()).idle();
        GridView page = (GridView) ((ViewPager) activity.findViewById(R.id.viewPager)).getChildAt(0);
        page.performItemClick(page.getChildAt(3), 3, 3);
        // the tapped cell shows its marked background; the first, marked when the bill opened, no longer does
        assertNotNull(page.getChildAt(3).getBackground().getCurrent());
        assertNull(page.getChildAt(0).getBackground().getCurrent());
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onANarrowScreenTheTabsCategoriesAndKeysHoldTheirWords() {
        NotesBillEditActivity activity = open();
        shadowOf(Looper.getMainLooper()).idle();
        // the Expense tab's word fits inside the tab's text room, which lies inside the tab row
        TextView expense = (TextView) ((ViewGroup) activity.findViewById(R.id.selector)).getChildAt(0);
        // The word's drawn width must fit the tab's width less its total left and right padding,
        // the room its text actually has.
        assertTrue(expense.getPaint().measureText("Expense")
                <= expense.getWidth() - expense.getTotalPaddingLeft() - expense.getTotalPaddingRight());
        // The tab's text room must start at or right of the row's left edge, not be pushed off it.
        assertTrue(expense.getLeft() + expense.getTotalPaddingLeft() >= 0);
        GridView page = (GridView) ((ViewPager) activity.findViewById(R.id.viewPager)).getChildAt(0);
        TextView entertainment = page.getChildAt(6).findViewById(R.id.bill_category_name);
        assertEquals("Entertainment", String.valueOf(entertainment.getText()));
        // One line means the word is neither wrapped nor broken on a 320 dp screen.
        assertEquals(1, entertainment.getLineCount());
        // the Add another key's lines stand inside the key, off the screen's edge
        GridView keypad = activity.findViewById(R.id.keybord_gridview);
        // Child 12 is the first key of the fourth row, the Add another key in the layout noted
        // above.
        TextView again = keypad.getChildAt(12).findViewById(R.id.btn_keys_text);
        assertEquals("Add another", String.valueOf(again.getText()));
        for (int i = 0; i < again.getLineCount(); i++) {
            // A positive line start on every line means each line of the key's text begins inside
            // the key, not at its left edge.
            assertTrue(again.getLayout().getLineLeft(i) > 0);
        }
        // the reminder picker's days, with their weekdays, fit across the date wheel
        activity.findViewById(R.id.time_view).performClick();
        SetNoteAlarmTimeActivity picker = Robolectric.buildActivity(SetNoteAlarmTimeActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().visible().get();
        ScrollNumberPicker dates = picker.findViewById(R.id.bbk_date);
        // The wheel's paint is private, so it is read by reflection to measure each date text as
        // the wheel would draw it.
        Paint paint = ReflectionHelpers.getField(dates, "paint");
        for (int i = 0; i < dates.getAdapter().getItemCount(); i++) {
            assertTrue(paint.measureText(dates.getAdapter().getItemText(i)) <= dates.getWidth());
        }
    }

    /**
     * Polls up to 100 times, idling the main looper and sleeping 50 ms between tries, so a save
     * written off the main thread has about five seconds to land; each empty cursor is closed
     * before the next try. If no row appears, moveToFirst on the last cursor fails the test.
     * Columns are read in projection order: amount, income flag, event name, package.
     */
    private static void assertSaved(NotesBillEditActivity activity, double amount, int income, String category)
            throws Exception {
        Uri details = Uri.parse("content://com.provider.notesbill/notes_bill_detail");
        Cursor cursor = null;
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            cursor = RuntimeEnvironment.getApplication().getContentResolver().query(details,
                    new String[]{"currency_data", "income_or_expenses", "event_name", "package"},
                    null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                break;
            }
            if (cursor != null) {
                cursor.close();
            }
            Thread.sleep(50);
        }
        assertTrue(cursor.moveToFirst());
        assertEquals(amount, cursor.getDouble(0), 0.001);
        assertEquals(income, cursor.getInt(1));
        assertEquals(category, cursor.getString(2));
        // A bill typed in this editor is stored with the package manual.
        assertEquals("manual", cursor.getString(3));
        cursor.close();
        // Saving must also close the editor.
        assertTrue(activity.isFinishing());
    }
}

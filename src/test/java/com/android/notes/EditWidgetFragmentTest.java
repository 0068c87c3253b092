/*
 * Tests the widget editor activity under Robolectric. Each test builds EditWidget from either an
 * "add" intent carrying an operation extra or a "view" intent carrying a stored note's id. It then
 * clicks or touches tool views and idles the main looper so posted work runs. Finally it checks
 * what is shown, which activity was started, or what the note provider stored. setUp clears
 * NoteDBHelper's singleton and StaticUtils's last click time by reflection, registers
 * NoteProvider, grants storage permissions and gives FileUtils a mounted directory with free
 * space. Tests whose saves run on pool threads poll the provider with short sleeps instead of
 * relying on one idle.
 */
package com.android.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.db.NoteDBHelper;
import com.android.notes.utils.StaticUtils;
import com.android.notes.db.NoteProvider;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.noteseditor.NoteInfo;
import com.android.notes.span.NotesNumberedLeadingSpan;
import com.android.notes.noteseditor.imageselector.ImageSelectorAdapter;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.ImmersiveHelper;
import com.android.notes.utils.PictureModeManager;
import com.android.notes.utils.StorageManager2;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.SkinButton;

import com.vivo.camerascan.CameraScanActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The editor's tools: A4 checklist and font style, A5 table, camera picture (shown and stored) and
 * photo panel, the panels around an autosave, A7 lock through the system secret-lock screen, L1 the
 * scan launch opens the camera scanner, D1 the reminder picker waits for its button and fits.
 */
@RunWith(RobolectricTestRunner.class)
public class EditWidgetFragmentTest {

    /**
     * Set in setUp from the application; every helper reads and writes notes through it.
     */
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        // Nulls the static sInstance so the next NoteDBHelper lookup builds a new helper instead
        // of reusing one an earlier test left behind.
        Field instance = NoteDBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // the editor ignores a click within 500 ms of the last one, which may be an earlier test's
        Field lastClick = StaticUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        // Must come before any insert or query, so resolver calls to this authority reach a
        // NoteProvider instance.
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Granted on the shadow application so storage permission checks pass in every test
        // without a request dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The device's internal volume (Robolectric lists no storage volumes) with free space.
        String phone = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Same reflection as in the other editor test: the static path becomes the shadow external
        // directory.
        Field phonePath = FileUtils.class.getDeclaredField("phonePath");
        phonePath.setAccessible(true);
        phonePath.set(null, phone);
        ShadowStatFs.registerStats(phone, 1_000_000, 500_000, 500_000);
    }

    /**
     * Inserts a minimal row with a fixed date, fixed times and the content "<title> body", then
     * parses the new row id from the returned URI.
     */
    private long insertNote(String title) {
        ContentValues values = new ContentValues();
        values.put("note_title", title);
        values.put("new_content", title + " body");
        values.put("date", "20231114221320");
        values.put("createtime", 1_700_000_000_000L);
        values.put("curtimemillis", 1_700_000_000_000L);
        return ContentUris.parseId(resolver.insert(VivoNotesContract.Note.CONTENT_URI, values));
    }

    /**
     * Reads one column of one row as a string, so numeric columns compare as text such as "1" or
     * "15"; the assertion fails the test if the id has no row.
     */
    private String column(long id, String column) {
        try (Cursor c = resolver.query(VivoNotesContract.Note.CONTENT_URI, new String[]{column},
                "_id=?", new String[]{String.valueOf(id)}, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    /**
     * Returns null on an empty table rather than failing, so typeAndAutosave can poll before the
     * first save has happened.
     */
    private String newestContent() {
        try (Cursor c = resolver.query(VivoNotesContract.Note.CONTENT_URI, new String[]{"new_content"},
                null, null, "_id DESC")) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * setup() runs create, start and resume; the idle then runs anything those posted before the
     * test touches views.
     */
    private static ActivityController<EditWidget> open(Intent intent) {
        ActivityController<EditWidget> controller = Robolectric.buildActivity(EditWidget.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The operation extra chooses how the editor opens; the tests here use 1, 2, 3 and 9.
     */
    private static Intent add(int operation) {
        return new Intent(RuntimeEnvironment.getApplication(), EditWidget.class)
                .setAction("add").putExtra("operation", operation);
    }

    @Test
    public void lockScreenAnsweredOkEncryptsTheNote() {
        long id = insertNote("secret");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditWidget.class)
                .setAction("view").putExtra("id", id);
        EditWidget activity = open(intent).get();

        activity.findViewById(R.id.view_note_encrypt).performClick();
        // The encrypt click starts the lock screen for a result; the assertion below checks its
        // class name.
        ShadowActivity.IntentForResult lock = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(lock);
        assertEquals("com.vivo.settings.secret.ChooseSecretLockGeneric", lock.intent.getComponent().getClassName());
        // Feeds RESULT_OK back to the editor as if the lock had been set, which is what makes it
        // encrypt the note.
        shadowOf(activity).receiveResult(lock.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // column reads the flag as text, so an encrypted note reads "1".
        assertEquals("1", column(id, "isEncrypted"));
    }

    @Test
    public void tappingTheTitleOfAPasswordNoteAsksForTheLockAndKeepsItEncrypted() {
        long id = insertNote("secret");
        ContentValues values = new ContentValues();
        values.put("isEncrypted", 1);
        values.put("has_passwd", 1);
        resolver.update(ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, id), values, null, null);
        EditWidget activity = open(new Intent(RuntimeEnvironment.getApplication(), EditWidget.class)
                .setAction("view").putExtra("id", id)).get();
        // Empties the queue of started-for-result intents from opening the note, so the one read
        // after the tap comes from the tap itself.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) { }

        View title = activity.findViewById(R.id.title_edit_text);
        // A real down and up pair 10 ms apart at (10, 10), so the title's touch handling runs
        // rather than a click listener alone.
        title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The tap must ask for the lock without clearing the stored encryption.
        assertEquals("1", column(id, "isEncrypted"));
        ShadowActivity.IntentForResult lock = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.vivo.settings.secret.ChooseSecretLockGeneric", lock.intent.getComponent().getClassName());
    }

    @Test
    public void cameraLaunchOpensTheCameraOnceNotOnEveryReturnToTheEditor() {
        ActivityController<EditWidget> controller = open(add(2));
        // Operation 2 starts an activity for a result as soon as the editor opens.
        assertNotNull(shadowOf(controller.get()).getNextStartedActivityForResult());

        // Pausing and resuming stands in for coming back from the camera; no second launch may be
        // queued after it.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void reminderPickerStaysHiddenWhenTheEditorOpens() {
        EditWidget activity = open(add(3)).get();

        // Opening the editor must leave both the wheels and the Set button off screen.
        assertTrue(!activity.findViewById(R.id.bbktimePicker).isShown());
        assertTrue(!activity.findViewById(R.id.btn_set).isShown());
    }

    @Test
    public void reminderButtonOpensThePicker() {
        // no keyboard height measured yet: the panel takes its default height
        ReflectionHelpers.setStaticField(ImmersiveHelper.class, "lastKeyboardHeight", 0);
        EditWidget activity = open(add(3)).get();
        // the editor ignores a tap within 500 ms of the last one, which an earlier test may have made
        StaticUtils.resetClickTime();
        activity.findViewById(R.id.edit_note_reminder).performClick();
        // the panel waits for the keyboard to close, which moves the tool bar down
        View bar = activity.findViewById(R.id.bottom_func_layout);
        // Moves the bar's bottom 300 px down to change its bounds, the change the panel waits for;
        // the idle that follows runs the delayed opening.
        bar.layout(bar.getLeft(), bar.getTop(), bar.getRight(), bar.getBottom() + 300);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.findViewById(R.id.bbktimePicker).isShown());
        // the date wheels and the Set button are on screen whole
        Rect seen = new Rect();
        // getGlobalVisibleRect gives the visible part of each view; a visible height equal to the
        // view's height means nothing is clipped.
        for (int id : new int[]{R.id.bbk_time_parent, R.id.btn_set}) {
            View view = activity.findViewById(id);
            assertTrue(view.getHeight() > 0 && view.getGlobalVisibleRect(seen) && seen.height() == view.getHeight());
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void everyEditToolHasItsOwnTappableWidth() {
        EditWidget activity = open(add(3)).get();
        ViewGroup tools = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.edit_horizontal_scrollview)).getChildAt(0);
        // 48 dp in pixels; with the mdpi qualifier the density is 1, so each tool must be at least
        // 48 px wide.
        int finger = Math.round(48 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < tools.getChildCount(); i++) {
            assertTrue(tools.getChildAt(i).isShown() && tools.getChildAt(i).getWidth() >= finger);
        }
    }

    @Test
    public void checklistLaunchSavesACheckedListItem() {
        ActivityController<EditWidget> controller = open(add(1));
        LinedEditText body = controller.get().findViewById(R.id.line_edit_text);
        // Typed text gives the stored line content behind the checklist marker the assertion
        // expects.
        body.getEditableText().append("eggs");
        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // An unticked checklist line is stored behind the circle marker.
        assertEquals(NoteInfo.CIRCLE_CHAR + "eggs", newestContent().trim());
    }

    @Test
    public void tableButtonInsertsATable() {
        ActivityController<EditWidget> controller = open(add(3));
        // The table button inserts a table into the body; back then saves it so the stored content
        // carries the table markers.
        controller.get().findViewById(R.id.edit_note_table).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // A table is stored between its markers.
        String content = newestContent();
        assertTrue(content, content.contains(" \u2a3c") && content.contains("\u2a3d "));
    }

    @Test
    public void scanLaunchOpensTheCameraScanner() {
        // Grants the camera and the AI service permission; with the service package installed,
        // operation 9 starts the scanner for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                "vivo.aiservice.permission.AISERVICE_ACCESS");
        installScannerService();

        EditWidget activity = open(add(9)).get();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CameraScanActivity.class.getName(), scan.getComponent().getClassName());
        // Building the scanner from the same intent checks that it stays open, not just that it
        // was started.
        CameraScanActivity scanner = Robolectric.buildActivity(CameraScanActivity.class, scan).setup().get();
        assertTrue(!scanner.isFinishing());
    }

    @Test
    public void fontStylePanelGivesWayToThePhotoPanel() {
        EditWidget activity = open(add(3)).get();
        activity.findViewById(R.id.edit_note_style).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The bold button's visibility shows the font style panel is open before the photo button
        // is tried.
        assertTrue(activity.findViewById(R.id.style_button_bold).isShown());
        // the editor takes a second tap only 500 ms after the first
        ReflectionHelpers.setStaticField(StaticUtils.class, "lastClickTime", 0L);
        activity.findViewById(R.id.edit_note_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.image_selector_recycler_view).isShown());
    }

    @Test
    public void numberedListButtonNumbersTheLine() {
        EditWidget activity = open(add(3)).get();
        LinedEditText body = activity.findViewById(R.id.line_edit_text);
        body.getEditableText().append("eggs");
        // Puts the caret at the end of the typed line so the numbered style applies to that line.
        body.setSelection(body.length());
        activity.findViewById(R.id.edit_note_style).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.setStaticField(StaticUtils.class, "lastClickTime", 0L);
        activity.findViewById(R.id.style_button_number).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one numbered leading span across the whole body means the one line was numbered
        // once.
        assertEquals(1, body.getEditableText().getSpans(0, body.length(), NotesNumberedLeadingSpan.class).length);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void takePhotoCellInThePhotoPanelOpensTheCamera() {
        EditWidget activity = open(add(3)).get();
        activity.findViewById(R.id.edit_note_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the user taps the middle of the first cell, Take photo
        View cell = ((ViewGroup) activity.findViewById(R.id.image_selector_recycler_view)).getChildAt(0);
        // The touch point is the cell's centre, so the tap lands inside it at any cell size.
        float x = cell.getWidth() / 2f;
        float y = cell.getHeight() / 2f;
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The camera is started with a plain startActivity, so it is read from the
        // started-activity queue, not the for-result one.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertNotNull(camera);
        assertEquals("android.media.action.VIVO_IMAGE_CAPTURE", camera.getAction());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void photoPanelShowsEveryCellWholeAndMoreOpensTheGallery() {
        // the scanner is there (AI service), and the gallery holds two pictures
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("vivo.aiservice.permission.AISERVICE_ACCESS");
        installScannerService();
        EditWidget activity = open(add(3)).get();
        activity.findViewById(R.id.edit_note_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.image_selector_recycler_view);
        ((ImageSelectorAdapter) grid.getAdapter()).setImages(new ArrayList<>(Arrays.asList(
                Uri.parse("content://media/external/images/media/1"), Uri.parse("content://media/external/images/media/2"))));
        shadowOf(Looper.getMainLooper()).idle();

        // Take photo, Scanner, the two pictures and More are on screen whole; Scanner's and More's
        // icons are as tall as Take photo's
        assertEquals(5, grid.getChildCount());
        Rect seen = new Rect();
        // Each cell's visible height must equal its full height, so no cell is cut off by the
        // panel.
        for (int i = 0; i < 5; i++) {
            assertTrue(grid.getChildAt(i).getGlobalVisibleRect(seen) && seen.height() == grid.getChildAt(i).getHeight());
        }
        int icon = grid.getChildAt(0).findViewById(R.id.fun_image).getHeight();
        assertEquals(icon, grid.getChildAt(1).findViewById(R.id.fun_image).getHeight());
        View more = grid.getChildAt(4);
        assertEquals(icon, more.findViewById(R.id.fun_image).getHeight());
        // Taps the centre of the More cell; the idle runs the click, which starts the gallery's
        // multi-pick action.
        more.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, more.getWidth() / 2f, more.getHeight() / 2f, 0));
        more.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, more.getWidth() / 2f, more.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.vivo.gallery.ACTION_PICK_MULTI", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void countUnderTheTitleNamesTheCharactersItCounts() {
        EditWidget activity = open(add(3)).get();
        ((LinedEditText) activity.findViewById(R.id.line_edit_text)).getEditableText().append("one two three");
        shadowOf(Looper.getMainLooper()).idle();

        // spaces are not counted
        assertEquals("11 characters", ((TextView) activity.findViewById(R.id.count_word_view)).getText().toString());
    }

    /** Taps the Skin button, checks the skin bar shows, and picks the blue skin (stored as 15). */
    private static void pickBlueSkin(EditWidget activity, int skinButton) {
        // Clears the 500 ms click guard so the skin tap is not ignored after an earlier tap.
        StaticUtils.resetClickTime();
        activity.findViewById(skinButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.note_skin_grad_blue).isShown());
        // the skin bar stands below the tool bar, not over it
        int[] skin = new int[2];
        int[] bar = new int[2];
        activity.findViewById(R.id.note_skin_grad_blue).getLocationInWindow(skin);
        activity.findViewById(R.id.bottom_func_layout).getLocationInWindow(bar);
        // The skin's top edge in window coordinates must be at or below the bar's top plus its
        // height, i.e. under the bar's bottom edge.
        assertTrue(skin[1] >= bar[1] + activity.findViewById(R.id.bottom_func_layout).getHeight());
        activity.findViewById(R.id.note_skin_grad_blue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void skinButtonAfterTheStylePanelOpensTheSkinBarAndTheSkinIsStored() {
        EditWidget activity = open(add(3)).get();
        activity.findViewById(R.id.edit_note_style).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The style panel is opened first, so the skin bar must still open from the skin button
        // while another panel is up.
        pickBlueSkin(activity, R.id.edit_note_skin);
        ((LinedEditText) activity.findViewById(R.id.line_edit_text)).getEditableText().append("blue");
        // the first back closes the skin bar, the second saves
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Reads the newest row's color column, where the blue skin is stored as 15.
        try (Cursor c = resolver.query(VivoNotesContract.Note.CONTENT_URI, new String[]{"color"}, null, null, "_id DESC")) {
            assertTrue(c.moveToFirst());
            assertEquals(15, c.getInt(0));
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void skinBarShowsEachSkinsOwnSwatchRingsTheChosenOneAndFillsItsPanel() {
        EditWidget activity = open(add(3)).get();
        StaticUtils.resetClickTime();
        activity.findViewById(R.id.edit_note_skin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The panel's height is taken once; each skin button must match it exactly.
        int panel = activity.findViewById(R.id.skin_vertical_scrollview).getHeight();
        ViewGroup strip = (ViewGroup) activity.findViewById(R.id.note_skin_grad_blue).getParent();
        Set<Integer> swatches = new HashSet<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            SkinButton skin = (SkinButton) strip.getChildAt(i);
            // the strip fills the panel: no blank band under it
            assertEquals(panel, skin.getHeight());
            // Draws each skin button into its own bitmap so its pixels can be sampled.
            Bitmap shown = Bitmap.createBitmap(skin.getWidth(), skin.getHeight(), Bitmap.Config.ARGB_8888);
            skin.draw(new Canvas(shown));
            // Samples a pixel at the horizontal centre and a quarter of the way down as that
            // skin's swatch colour.
            swatches.add(shown.getPixel(skin.getWidth() / 2, skin.getHeight() / 4));
            // only the chosen skin (white, a new note's) has the ring at its edge
            assertEquals(skin.getId() == R.id.note_skin_white, shown.getPixel(2, skin.getHeight() / 2) == Color.rgb(255, 109, 0));
        }
        // nothing covers the swatches, and each skin has its own
        assertEquals(14, swatches.size());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void boatSkinPaintsThePageBlueLikeItsSwatch() {
        EditWidget activity = open(add(3)).get();
        StaticUtils.resetClickTime();
        activity.findViewById(R.id.edit_note_skin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.note_skin_new_boat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Draws the whole decor view so the page behind the note is captured as the user would see
        // it.
        View window = activity.getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shown));
        // the boat's page shows through the note: a light blue, as its swatch is blue
        int page = shown.getPixel(300, 300);
        // Blue must exceed red by more than 40 at (300, 300); the hex string is the failure
        // message.
        assertTrue(Integer.toHexString(page), Color.blue(page) > Color.red(page) + 40);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void voiceButtonKeepsTheToolBarsLookWhenItsStateIsRefreshed() {
        EditWidget activity = open(add(3)).get();
        // Calls refreshVoiceButtonState on each EditWidgetFragment attached to the activity, then
        // checks the Voice icon still matches its neighbours.
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EditWidgetFragment) {
                ((EditWidgetFragment) fragment).refreshVoiceButtonState();
            }
        }
        // the Voice icon is its neighbours' colour (not a black square), in the normal and the white skin
        assertEquals(iconColour(((android.widget.ImageView) activity.findViewById(R.id.edit_note_photo)).getDrawable()),
                iconColour(((android.widget.ImageView) activity.findViewById(R.id.edit_note_voice)).getDrawable()));
        // The white-skin record drawable must sample as the light toolbar icon colour.
        assertEquals(activity.getColor(R.color.bottom_toolbar_icon_light_color),
                iconColour(activity.getDrawable(R.drawable.sl_record_btn_white)));
    }

    /**
     * Draws the drawable at 48×48 and samples one pixel near the top middle; the comparisons only
     * need the same point for each icon.
     */
    private static int iconColour(android.graphics.drawable.Drawable icon) {
        Bitmap shown = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 48, 48);
        icon.draw(new Canvas(shown));
        return shown.getPixel(24, 4);
    }

    @Test
    public void skinButtonInViewModeOpensTheSkinBarStoresTheSkinAndBackThenAlarmShowsTheReminder() throws Exception {
        long id = insertNote("plain");
        EditWidget activity = open(new Intent(RuntimeEnvironment.getApplication(), EditWidget.class)
                .setAction("view").putExtra("id", id)).get();
        // In view mode the skin button has its own id, so it is passed in.
        pickBlueSkin(activity, R.id.view_note_skin);
        // view mode saves the skin at once, on a pool thread
        for (int i = 0; i < 100 && !"15".equals(column(id, "color")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("15", column(id, "color"));

        // back slides the skin bar out; Alarm then shows the reminder panel in its place
        activity.onBackPressed();
        // idleFor advances the shadow clock 500 ms so the skin bar's slide-out finishes before the
        // reminder button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        StaticUtils.resetClickTime();
        activity.findViewById(R.id.view_note_reminder).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.findViewById(R.id.bbktimePicker).isShown());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void viewModeReminderPickerOpensAtTheSavedReminderAndOkKeepsIt() {
        // Tomorrow at 11:26:00.000 local time, the same value the note is stored with.
        long reminder = reminderAt(1, 11, 26);
        long id = insertReminderNote("meeting", 1, 11, 26);
        EditWidget activity = open(new Intent(RuntimeEnvironment.getApplication(), EditWidget.class)
                .setAction("view").putExtra("id", id)).get();

        StaticUtils.resetClickTime();
        activity.findViewById(R.id.view_note_reminder).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        com.android.notes.datetimepicker.BBKNoteAlarmTimePicker picker = activity.findViewById(R.id.bbktimePicker);
        assertTrue(picker.isShown());
        // The picker must open at the stored reminder, not at the current time.
        assertEquals(reminder, picker.getTimeInMillis());

        StaticUtils.resetClickTime();
        activity.findViewById(R.id.btn_set).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String line = ((TextView) activity.findViewById(R.id.alarm_date_view)).getText().toString();
        // After Set, the date line must not show the expired text.
        assertTrue(line, !line.contains(activity.getString(R.string.timeout)));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void viewModeReminderMovedOnTheWheelsIsStoredAndScheduled() {
        // Another reminder note is stored first, so the scheduled-alarm count must single out this
        // note's alarm.
        insertReminderNote("call", 1, 11, 16);
        long id = insertReminderNote("dentist", 2, 9, 30);
        EditWidget activity = open(new Intent(RuntimeEnvironment.getApplication(), EditWidget.class)
                .setAction("view").putExtra("id", id)).get();
        StaticUtils.resetClickTime();
        activity.findViewById(R.id.view_note_reminder).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // One hour step and five minute steps move 09:30 to 10:35 two days ahead, the value
        // checked below.
        turn(activity.findViewById(R.id.bbk_hour), 1);
        turn(activity.findViewById(R.id.bbk_minute), 5);
        StaticUtils.resetClickTime();
        activity.findViewById(R.id.btn_set).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        long moved = reminderAt(2, 10, 35);
        assertEquals(String.valueOf(moved), column(id, "alarmtime"));
        // state is read back as text and must be "1" after the move.
        assertEquals("1", column(id, "state"));
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // the alarm is set from the save's start, a few milliseconds late
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().stream()
                .filter(s -> Math.abs(s.getTriggerAtMs() - moved) < 60_000).count());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void viewModeReminderDeletedIsClearedFromTheRow() {
        long id = insertReminderNote("dentist", 2, 9, 30);
        EditWidget activity = open(new Intent(RuntimeEnvironment.getApplication(), EditWidget.class)
                .setAction("view").putExtra("id", id)).get();
        StaticUtils.resetClickTime();
        // Tapping the date line opens a dialog; its positive button deletes the reminder.
        activity.findViewById(R.id.alarm_date_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A deleted reminder is stored as alarmtime -1 with has_alarm 0.
        assertEquals("-1", column(id, "alarmtime"));
        assertEquals("0", column(id, "has_alarm"));
    }

    /** The time in so many days at the hour and minute. */
    private static long reminderAt(int days, int hour, int minute) {
        // Starts from now, adds the days, then sets hour and minute with zero seconds and
        // milliseconds. For example, (2, 9, 30) gives two days from now at 09:30:00.000 local
        // time.
        java.util.Calendar when = java.util.Calendar.getInstance();
        when.add(java.util.Calendar.DAY_OF_MONTH, days);
        when.set(java.util.Calendar.HOUR_OF_DAY, hour);
        when.set(java.util.Calendar.MINUTE, minute);
        when.set(java.util.Calendar.SECOND, 0);
        when.set(java.util.Calendar.MILLISECOND, 0);
        return when.getTimeInMillis();
    }

    /** A stored note with a reminder in so many days at the hour and minute. */
    private long insertReminderNote(String title, int days, int hour, int minute) {
        // Inserts a plain note first, then updates its alarm columns with alarmtime, has_alarm 1
        // and state 1.
        long id = insertNote(title);
        ContentValues values = new ContentValues();
        values.put("alarmtime", reminderAt(days, hour, minute));
        values.put("has_alarm", 1);
        values.put("state", 1);
        resolver.update(ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, id), values, null, null);
        return id;
    }

    /** Drags the wheel up a pixel at a time until it has moved on by the steps. */
    private static void turn(com.android.notes.datetimepicker.ScrollNumberPicker wheel, int steps) {
        // Starts at y = 500 and moves up one pixel per move event. A step is counted each time the
        // selected text changes, and the loop stops after the given number of changes.
        float y = 500;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int moved = 0; moved < steps; ) {
            String before = wheel.getSelectedText();
            y -= 1;
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
            if (!before.equals(wheel.getSelectedText())) {
                moved++;
            }
        }
        // Lifts the finger at the last position so the wheel settles on the value reached.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** The AI service whose cv version makes the editor offer the scanner. */
    private static void installScannerService() {
        // A package with the AI service's name whose application metadata carries the cv version
        // key.
        PackageInfo aiService = new PackageInfo();
        aiService.packageName = "com.vivo.aiservice";
        aiService.applicationInfo = new ApplicationInfo();
        aiService.applicationInfo.packageName = aiService.packageName;
        aiService.applicationInfo.metaData = new Bundle();
        aiService.applicationInfo.metaData.putInt("aiservice.cv.version", 1);
        // Installed through the shadow package manager so the editor's lookup by package name
        // finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(aiService);
    }

    /** Types the text and waits for the 4 s timer's save (on a pool thread) to store it. */
    private void typeAndAutosave(EditWidget activity, String text) throws Exception {
        LinedEditText body = activity.findViewById(R.id.line_edit_text);
        body.getEditableText().append(text);
        // The full body text after the append is what the save must store.
        String saved = body.getText().toString();
        // Each round advances the shadow clock 1 s, so the 4 s timer fires within a few rounds,
        // and sleeps 50 ms for the pool thread. String.valueOf turns a null result from an empty
        // table into "null".
        for (int i = 0; i < 100 && !saved.equals(String.valueOf(newestContent()).trim()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertEquals(saved, newestContent().trim());
        // One more second after the save lets any work the save posted run before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void panelsOpenAfterAnAutosaveAndStayOpenThroughOne() throws Exception {
        EditWidget activity = open(add(3)).get();
        typeAndAutosave(activity, "draft");
        activity.findViewById(R.id.edit_note_style).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View bold = activity.findViewById(R.id.style_button_bold);
        assertTrue(bold.isShown());

        typeAndAutosave(activity, " more");
        // A second autosave must not close the style panel opened after the first.
        assertTrue(bold.isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPictureShowsAndIsStoredInThePictureTable() throws Exception {
        // The picture folders are kept process-wide: this test's own storage holds the photo.
        ReflectionHelpers.setStaticField(FileUtils.class, "instance", null);
        ReflectionHelpers.setStaticField(FileUtils2.class, "instance", null);
        ReflectionHelpers.setStaticField(StorageManager2.class, "instance", null);
        EditWidget activity = open(add(2)).get();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The camera fills the file the editor made for it.
        File[] made = new File(FileUtils2.getInstance(activity).getPicturePath(".vivoNotes"))
                .listFiles((dir, name) -> name.endsWith("_camara.jpg"));
        // A 40×40 solid red JPEG at quality 90 stands in for the camera's output.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream stream = new FileOutputStream(made[0])) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        // RESULT_OK tells the editor the camera wrote its file, which starts the background load
        // of the picture.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The editor shows the picture once it has been loaded in the background.
        long red = redPixelsOnceShown(activity.findViewById(R.id.main_area_scroll));
        // At least 1000 red pixels means the picture is drawn in the scroll view.
        assertTrue("red pixels " + red, red >= 1000);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // The picture table's picture value must appear inside the note's saved content.
        try (Cursor c = resolver.query(VivoNotesContract.Picture.CONTENT_URI, new String[]{"picture"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertTrue(newestContent().contains(c.getString(0)));
        }
    }

    /** Draws the note's scroll view until a red picture shows (it loads in the background); its red pixels. */
    static long redPixelsOnceShown(View scroll) throws InterruptedException {
        // The bitmap and pixel array are made once at the scroll view's size and reused on each
        // round.
        Bitmap shown = Bitmap.createBitmap(scroll.getWidth(), scroll.getHeight(), Bitmap.Config.ARGB_8888);
        int[] pixels = new int[scroll.getWidth() * scroll.getHeight()];
        long red = 0;
        // Up to 100 rounds of idle, a 50 ms sleep and a redraw, stopping once 1000 red pixels are
        // seen.
        for (int i = 0; i < 100 && red < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            scroll.draw(new Canvas(shown));
            shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
            // Counts strongly red pixels (red above 200, green below 60) rather than an exact
            // colour, since the picture is a JPEG.
            red = Arrays.stream(pixels).filter(p -> Color.red(p) > 200 && Color.green(p) < 60).count();
        }
        return red;
    }

    /** A5: the delete item of a long-pressed picture's menu takes the picture out of the note. */
    @Test
    public void pictureMenuDeleteItemRemovesThePicture() {
        EditWidget activity = open(add(3)).get();
        LinedEditText body = activity.findViewById(R.id.line_edit_text);
        EmptyNotesImageSpan picture = new EmptyNotesImageSpan(activity, "lake.jpg", false, false);
        body.getEditableText().append("x");
        // The image span covers the single "x", offsets 0 to 1.
        body.getEditableText().setSpan(picture, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        for (androidx.fragment.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof EditWidgetFragment) {
                // Points the picture manager at this editor's fragment by reflection so the menu
                // action acts on this note.
                ReflectionHelpers.setField(PictureModeManager.getInstance(), "editorHost", page);
            }
        }
        PictureModeManager.getInstance().setSelectedImageSpan(picture);

        // Calls the body's private context menu handler with item 3, the delete item per the
        // comment above.
        ReflectionHelpers.callInstanceMethod(body, "handleContextMenuAction",
                ReflectionHelpers.ClassParameter.from(int.class, 3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // getSpanStart returns -1 once the span is no longer in the text.
        assertEquals(-1, body.getEditableText().getSpanStart(picture));
    }

    @Test
    public void exportAskedForASecondTimeOffersItsChoicesAgain() {
        long id = insertNote("plain");
        EditWidget activity = open(new Intent(RuntimeEnvironment.getApplication(), EditWidget.class)
                .setAction("view").putExtra("id", id)).get();
        for (androidx.fragment.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof EditWidgetFragment) {
                ((EditWidgetFragment) page).shareOrExportNote(false);
                // The first export dialog is captured, then dismissed before asking again.
                android.app.Dialog first = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                first.dismiss();
                ((EditWidgetFragment) page).shareOrExportNote(false);
                android.app.Dialog second = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                // The second request must show a new dialog, not the dismissed one.
                assertTrue(second != first && second.isShowing());
                second.dismiss();
            }
        }
    }
}

package com.android.notes.tuya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.notes.EditWidget;
import com.android.notes.R;
import com.android.notes.TuyaView;
import com.android.notes.db.NoteDBHelper;
import com.android.notes.db.NoteProvider;
import com.android.notes.db.VivoNotesContract;
import com.android.notes.insertbmpplus.EmptyNotesImageSpan;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.FileUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StorageManager2;
import com.android.notes.widget.LinedEditText;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * F4: the doodle button of the text editor opens the board, with its pen popup and its Done bar; a
 * drawing comes back as a picture span whose picture holds the strokes.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTuyaControllerTest {

    @Before
    public void setUp() throws Exception {
        Field instance = NoteDBHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field lastClick = StaticUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        Robolectric.setupContentProvider(NoteProvider.class, "com.provider.notes");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String phone = Environment.getExternalStorageDirectory().getAbsolutePath();
        // the storage helpers keep the paths of the first application they met
        for (Class<?> cls : new Class<?>[]{FileUtils.class, FileUtils2.class, StorageManager2.class}) {
            Field helper = cls.getDeclaredField("instance");
            helper.setAccessible(true);
            helper.set(null, null);
        }
        Field phonePath = FileUtils.class.getDeclaredField("phonePath");
        phonePath.setAccessible(true);
        phonePath.set(null, phone);
        ShadowStatFs.registerStats(phone, 1_000_000, 500_000, 500_000);
        // the local broadcast manager is process-wide: the editors that earlier tests left open would
        // take the board's save broadcast too, and one saving its own picture clears the scoped-storage
        // transfer flag that the picture's path is resolved with
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Whether the picture holds more than one colour: ink on the board. */
    public static boolean hasInk(File picture) {
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        int first = bitmap.getPixel(0, 0);
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (bitmap.getPixel(x, y) != first) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the picture holds the colour, give or take the stroke's soft edge and the JPEG's rounding. */
    private static boolean hasInkOf(File picture, int rgb) {
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(pixel) - Color.red(rgb)) < 48 && Math.abs(Color.green(pixel) - Color.green(rgb)) < 48
                        && Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 48) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void drawingIsSavedAsAPictureSpan() {
        // the plain pen, drawn as a path
        NotesUtils.saveInt(RuntimeEnvironment.getApplication(), "notes_tuya_pen_type", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditWidget.class)
                .setAction("add").putExtra("operation", 3);
        EditWidget activity = Robolectric.buildActivity(EditWidget.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.edit_note_tuya).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LinedEditText body = activity.findViewById(R.id.line_edit_text);
        // the board is laid over the span once the text draws it
        body.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        body.layout(0, 0, 1080, body.getMeasuredHeight());
        body.draw(new Canvas(Bitmap.createBitmap(1080, Math.max(1, body.getMeasuredHeight()), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();

        // the pen button opens the pen popup, where the plain pen and blue are picked
        activity.findViewById(R.id.pencil).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.default_pen).performClick();
        popup.findViewById(R.id.blue_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TuyaView canvas = activity.findViewById(R.id.canvas);
        assertNotNull(canvas);
        assertTrue("the new board is not shown", canvas.isShown());
        touch(canvas, MotionEvent.ACTION_DOWN, 100f, 100f);
        for (int i = 1; i <= 10; i++) {
            touch(canvas, MotionEvent.ACTION_MOVE, 100f + 30 * i, 100f + 10 * i);
        }
        touch(canvas, MotionEvent.ACTION_UP, 400f, 200f);
        shadowOf(Looper.getMainLooper()).idle();

        // the board's Done bar is shown above the page, and no picture frame shows around the board
        View done = activity.findViewById(R.id.right_btn);
        assertTrue(done.isShown());
        assertTrue("the page covers the Done bar",
                activity.findViewById(R.id.viewpager).getTop() >= activity.getTuyaTitleLayout().getBottom());
        View window = activity.getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shown));
        int frame = activity.getColor(R.color.edit_photo_color);
        for (int y = 0; y < shown.getHeight(); y += 4) {
            for (int x = 0; x < shown.getWidth(); x += 4) {
                assertTrue("a picture frame shows at " + x + "," + y, shown.getPixel(x, y) != frame);
            }
        }
        done.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the board's picture is written and stands in the note as an image span, and the note is saved with it
        Editable text = body.getEditableText();
        EmptyNotesImageSpan[] spans = text.getSpans(0, text.length(), EmptyNotesImageSpan.class);
        assertEquals(1, spans.length);
        assertFalse(spans[0] instanceof TuyaSpan);
        String marker = text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
        String name = marker.replace("__END_OF_PART__", "");
        assertTrue(name, name.endsWith("_tuya.jpg"));
        File picture = new File(FileUtils2.getInstance(activity).getPicturePath(".vivoNotes"), name);
        assertTrue(hasInk(picture));
        assertTrue("the stroke is not in the picked blue", hasInkOf(picture, 0x30ace0));
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                VivoNotesContract.Note.CONTENT_URI, new String[]{"new_content"}, "new_content LIKE ?",
                new String[]{"%" + marker + "%"}, null)) {
            assertEquals(1, c.getCount());
        }
    }

    /** The board takes back a snapshot as tall as itself that a top padding pushed down. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSnapshotPushedDownByTheTopPaddingIsTakenBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TuyaView board = new TuyaView(activity, null);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Bitmap snapshot = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        snapshot.eraseColor(Color.RED);

        board.updateBitmap(new BitmapDrawable(activity.getResources(), snapshot), 10, 0);

        Bitmap canvas = ReflectionHelpers.getField(board, "bitmap");
        assertEquals(Color.RED, canvas.getPixel(0, 11));
    }
}

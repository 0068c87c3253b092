/*
 * Hosts a VivoCanvasView in MenuActivity, sized 1080 by 1600, and drives it with synthetic stylus
 * events built by touch() and chained into lines by stylusLine(). The pen given to setPen picks
 * the tool for the following lines: type 1 writes, 7 erases strokes and 8 draws the lasso, as the
 * tests use them. After input, idle() pumps the main looper while the engine works on its own
 * thread, and outcomes are read back by saving the page and loading the file with
 * StrokesContainerUtil, by inspecting the menu the lasso opens or by counting pixels in a
 * screenshot. The last test calls ChangeColorHelper directly and catches its undo step through a
 * proxy callback.
 */
package com.vivo.penengine.engine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.doodle.engine.entity.StrokesContainer;
import com.vivo.penengine.R;
import com.vivo.penengine.common.manager.GlobalConfigManager;
import com.vivo.penengine.engine.draw.color.ChangeColorHelper;
import com.vivo.penengine.engine.draw.color.OnChangeColorOperationCallback;
import com.vivo.penengine.engine.entity.step.BaseStep;
import com.vivo.penengine.engine.entity.step.ChangeColorStep;
import com.vivo.penengine.engine.draw.smart.formula.network.RetrofitHelper;
import com.vivo.penengine.engine.util.StrokesContainerUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * F1's canvas: stylus strokes drawn on the pen engine's canvas view reach the page, the stroke
 * eraser removes them, the lasso selects them (and its menu's Delete removes them) and the page is
 * saved to its file; in a notebook a written "=" asks the formula server for the sum before it, and
 * the answer is drawn after it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VivoCanvasViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private VivoCanvasView canvasView;
    /**
     * Starts at 0 and grows by 10 ms with every event, so each event carries a later time than the
     * one before.
     */
    private long downTime;

    @Before
    public void setUp() {
        // The host is MenuActivity so that the ActionMode the canvas starts is caught in
        // lassoMenu.
        Activity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        canvasView = new VivoCanvasView(activity);
        activity.setContentView(canvasView, new ViewGroup.LayoutParams(1080, 1600));
        // Measured and laid out by hand to the same 1080 by 1600 as its layout params, so touches
        // up to x 600 and y 900 land inside its bounds.
        canvasView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        canvasView.layout(0, 0, 1080, 1600);
        idle();
    }

    private void idle() {
        // Twenty rounds, each running what is queued on the main looper and then sleeping, so
        // results the engine posts back get handled; the last idle runs whatever the final round's
        // sleep let through.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
            // the engine draws and saves on its own thread, in real time
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it.
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        properties.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.x = x;
        coords.y = y;
        coords.pressure = 0.6f;
        coords.size = 1f;
        // The same value serves as down time and event time, so every event reports a new down
        // time as well.
        long now = downTime + 10;
        downTime = now;
        MotionEvent event = MotionEvent.obtain(downTime, now, action, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1f, 1f, 0, 0, 0x1002, 0);
        canvasView.dispatchTouchEvent(event);
        // Recycled after dispatch, since obtain takes events from a shared pool.
        event.recycle();
    }

    private void stylusLine(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        // Ten moves, each a tenth of the way, e.g. 100 to 600 in steps of 50; the tenth move
        // already sits on the end point that the up event repeats.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10);
        }
        touch(MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    private List<Stroke> savedPage(String name) {
        String path = new File(folder.getRoot(), name).getAbsolutePath();
        // The loop below waits up to 100 idle() rounds for the saved file to stop being empty.
        canvasView.save(path);
        File file = new File(path);
        for (int i = 0; i < 100 && file.length() == 0; i++) {
            idle();
        }
        // loadData gives null for a missing or empty file, which assertNotNull reports as an
        // unsaved page.
        StrokesContainer page = StrokesContainerUtil.loadData(path);
        assertNotNull(page);
        return page.getStrokeList();
    }

    private static Pen pen(int type) {
        Pen pen = new Pen(type);
        // Dark grey ink, red 32, which the formula test's red-pixel count ignores.
        pen.setPenColor(0xFF202020);
        pen.setPenSize(8f);
        return pen;
    }

    @Test
    public void stylusStrokeReachesTheSavedPage() {
        canvasView.setPen(pen(1));
        stylusLine(100f, 200f, 600f, 220f);

        List<Stroke> strokes = savedPage("page.doodle");

        assertEquals(1, strokes.size());
        assertEquals(1, strokes.get(0).getPen().getPenType());
        assertTrue(strokes.get(0).getPoints(false).size() >= 2);
        // canUndo confirms the stroke also became undoable.
        assertTrue(canvasView.canUndo());
    }

    @Test
    public void strokeEraserRemovesTheStrokeItCrosses() {
        canvasView.setPen(pen(1));
        stylusLine(100f, 200f, 600f, 200f);
        stylusLine(100f, 800f, 600f, 800f);

        canvasView.setPen(pen(7));
        // A vertical pass at x 350 from y 100 to 300 crosses the line at y 200 and stays far from
        // the one at y 800.
        stylusLine(350f, 100f, 350f, 300f);

        List<Stroke> strokes = savedPage("erased.doodle");
        assertEquals(1, strokes.size());
        // Its first point lies within 1 of y 800, so the survivor is the lower line.
        assertEquals(800f, strokes.get(0).getPoints(false).get(0).getY(), 1f);
    }

    @Test
    public void lassoSelectsTheStrokesItEncloses() {
        canvasView.setPen(pen(1));
        stylusLine(200f, 400f, 500f, 420f);
        // Writing alone selects nothing.
        assertFalse(canvasView.hasStrokeInLasso());

        lassoAround100x300To600x500();

        assertTrue(canvasView.hasStrokeInLasso());
    }

    /**
     * Traces the rectangle (100,300) to (600,500) clockwise, five moves per side, ending where it
     * started so the loop closes; it encloses a line at y 400 to 420 but not one at y 900.
     */
    private void lassoAround100x300To600x500() {
        canvasView.setPen(pen(8));
        touch(MotionEvent.ACTION_DOWN, 100f, 300f);
        float[][] corners = {{600f, 300f}, {600f, 500f}, {100f, 500f}, {100f, 300f}};
        float x = 100f;
        float y = 300f;
        for (float[] corner : corners) {
            for (int i = 1; i <= 5; i++) {
                touch(MotionEvent.ACTION_MOVE, x + (corner[0] - x) * i / 5, y + (corner[1] - y) * i / 5);
            }
            x = corner[0];
            y = corner[1];
        }
        touch(MotionEvent.ACTION_UP, 100f, 300f);
        idle();
    }

    @Test
    public void lassoMenuDeleteRemovesTheSelectedStroke() {
        // from ROM 17 the lasso menu is the floating action menu built from lasso_popup_menu
        SystemProperties.set("ro.vivo.rom.version", "rom_17.0");
        // The finally block sets the property back to empty so the setting does not carry over
        // into later tests.
        try {
            canvasView.setPen(pen(1));
            stylusLine(200f, 400f, 500f, 420f);
            stylusLine(200f, 900f, 500f, 900f);
            lassoAround100x300To600x500();

            // Filled in by MenuActivity.onActionModeStarted when the lasso opens its floating
            // menu.
            ActionMode menu = ((MenuActivity) canvasView.getContext()).lassoMenu;
            assertNotNull("no lasso menu", menu);
            // Triggers the menu's delete item as a tap would.
            menu.getMenu().performIdentifierAction(R.id.action_delete, 0);
            idle();

            List<Stroke> strokes = savedPage("deleted.doodle");
            assertEquals(1, strokes.size());
            // Only the line at y 900, outside the lasso, remains.
            assertEquals(900f, strokes.get(0).getPoints(false).get(0).getY(), 1f);
        } finally {
            SystemProperties.set("ro.vivo.rom.version", "");
        }
    }

    /** Before ROM 17 the lasso menu is the pen engine's own popup: at phone size it fits the window and its items hold their text. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void lassoMenuFitsThePhoneWindow() {
        canvasView.setPen(pen(1));
        stylusLine(200f, 400f, 500f, 420f);
        lassoAround100x300To600x500();

        // The latest PopupWindow the application showed, taken as the lasso menu.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no lasso menu", menu != null && menu.isShowing());
        View content = menu.getContentView();
        // At mdpi one dp is one pixel, so the window is 411 pixels wide.
        int window = canvasView.getResources().getDisplayMetrics().widthPixels;
        assertTrue(menu.getWidth() + " > " + window, menu.getWidth() <= window);
        ViewGroup items = content.findViewById(R.id.menu_container);
        // Measured at exactly the popup's own size, so each item's layout reflects the space it
        // really gets.
        content.measure(View.MeasureSpec.makeMeasureSpec(menu.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(menu.getHeight(), View.MeasureSpec.EXACTLY));
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView item = (TextView) items.getChildAt(i);
            if (item.getVisibility() == View.VISIBLE) {
                // all its lines, whole, inside its padding
                android.text.Layout text = item.getLayout();
                assertTrue(item.getText() + " is cut", text.getHeight()
                        <= item.getMeasuredHeight() - item.getTotalPaddingTop() - item.getTotalPaddingBottom());
                for (int line = 0; line < text.getLineCount(); line++) {
                    assertTrue(item.getText() + " is cut", text.getEllipsisCount(line) == 0 && text.getLineMax(line)
                            <= item.getMeasuredWidth() - item.getTotalPaddingLeft() - item.getTotalPaddingRight());
                }
            }
        }
    }

    /** Keeps the floating menu the canvas opens. */
    public static class MenuActivity extends Activity {
        /**
         * Null until the canvas starts an action mode; each new one replaces it.
         */
        ActionMode lassoMenu;

        @Override
        public void onActionModeStarted(ActionMode mode) {
            lassoMenu = mode;
        }
    }

    @Test
    public void equalSignWrittenAfterASumDrawsItsResult() throws Exception {
        MockWebServer server = new MockWebServer();
        // the formula server answers the equation of the request, stamped as asked, with its result
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The request body is parsed as JSON; its data[0].id and its timestamp are echoed
                // back, with has_result 1 and result 2.
                JsonObject asked = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
                String id = asked.getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
                return new MockResponse().setBody("{\"success\":1,\"timestamp\":" + asked.get("timestamp")
                        + ",\"data\":[{\"id\":\"" + id + "\",\"parse_result\":\"1+1=\",\"calculate_result\":\"2\","
                        + "\"confidence\":0.99,\"has_result\":1}]}");
            }
        });
        server.start();
        System.setProperty(RetrofitHelper.SERVER_URL_PROPERTY, server.url("/").toString());
        // Gives the active network the internet capability for this test.
        ConnectivityManager cm = canvasView.getContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        // smart ink as the app sets it up for a signed-in account
        GlobalConfigManager.getInstance().setGlobalEnable(true);
        GlobalConfigManager.getInstance().setFormulaResultInsertMode(1);
        try {
            canvasView.setHandwrittenNotesMode(true);
            canvasView.setPen(pen(1));
            // "1+1"
            stylusLine(100f, 380f, 102f, 480f);
            stylusLine(150f, 430f, 230f, 432f);
            stylusLine(190f, 390f, 191f, 470f);
            stylusLine(270f, 380f, 272f, 480f);
            // The four strokes of the sum send nothing; only the "=" below triggers the request.
            assertEquals(0, server.getRequestCount());
            // "="
            stylusLine(320f, 412f, 400f, 414f);
            stylusLine(320f, 448f, 402f, 450f);

            // Waits up to ten seconds for the request the "=" caused.
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull("the written sum was not sent", request);
            assertEquals("/get_res", request.getPath());
            idle();
            // the equation's menu offers the result; inserting it draws it after the "="
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertNotNull("no result was offered", menu);
            ((ListView) menu.getContentView()).performItemClick(null, 1, 1);
            idle();
            // The area right of the "=", which ends near x 402, where the answer is drawn.
            Bitmap drawn = canvasView.screenshot(new RectF(400f, 300f, 800f, 520f));
            int resultInk = 0;
            for (int y = 0; y < drawn.getHeight(); y++) {
                for (int x = 0; x < drawn.getWidth(); x++) {
                    int pixel = drawn.getPixel(x, y);
                    // Counts only fairly opaque pixels with red above 180 and blue below 80; the
                    // dark grey written ink never qualifies, so more than 50 such pixels means the
                    // result was drawn in its own colour.
                    if (Color.alpha(pixel) > 128 && Color.red(pixel) > 180 && Color.blue(pixel) < 80) {
                        resultInk++;
                    }
                }
            }
            assertTrue("no result drawn after the \"=\"", resultInk > 50);
        } finally {
            // Resets the property, the smart-ink switch and the server even when an assertion
            // fails.
            System.clearProperty(RetrofitHelper.SERVER_URL_PROPERTY);
            GlobalConfigManager.getInstance().setGlobalEnable(false);
            server.shutdown();
        }
    }

    @Test
    public void lassoRecolorSavesEachOldColorWithItsStroke() {
        Stroke deleted = new Stroke();
        deleted.setId(1);
        deleted.setPen(pen(1));
        deleted.getPen().setPenColor(Color.RED);
        // Stroke 1 is marked as cleared by delete; stroke 2 stays on the page.
        deleted.setClearByDelete(true);
        Stroke kept = new Stroke();
        kept.setId(2);
        kept.setPen(pen(1));
        kept.getPen().setPenColor(Color.GREEN);
        List<BaseStep> steps = new ArrayList<>();
        ChangeColorHelper helper = new ChangeColorHelper(canvasView, new ArrayList<>(List.of(deleted, kept)),
                new ArrayList<>(), new Object(), new Handler(Looper.getMainLooper()));
        // A dynamic proxy stands in for the callback: it records only steps passed to
        // addStepToUndoStepList and answers null to every call.
        helper.setOnChangeColorOperationCallback((OnChangeColorOperationCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{OnChangeColorOperationCallback.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("addStepToUndoStepList")) {
                        steps.add((BaseStep) args[0]);
                    }
                    return null;
                }));

        // Stroke ids 1 and 2 are both named, yet the recorded step below keeps only stroke 2.
        helper.realChangeLassoColor(1L, Color.BLUE, List.of(1L, 2L), Set.of(Color.RED, Color.GREEN), false, 0f, 1f, null);

        ChangeColorStep step = (ChangeColorStep) steps.get(0);
        // undo gives the kept stroke back its own colour
        assertEquals(List.of(2L), step.getStrokeIdList());
        // The colour list pairs with the id list by index; the deleted stroke's RED appears in
        // neither.
        assertEquals(List.of(Color.GREEN), step.getStrokeColorList());
    }
}

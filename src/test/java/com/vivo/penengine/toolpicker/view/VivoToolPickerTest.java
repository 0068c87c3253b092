package com.vivo.penengine.toolpicker.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.notes.tuya.TuyaManager;
import com.vivo.penengine.R;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.engine.view.VivoCanvasView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import tuyatool.TuyaToolImpl;

/**
 * The pen tool picker that the doodle tools attach to a canvas: what is picked in it, by tap or
 * by the stylus's double tap, becomes the pen the canvas draws with.
 */
@RunWith(RobolectricTestRunner.class)
public class VivoToolPickerTest {
    private Activity activity;
    private VivoCanvasView canvas;
    private VivoToolPicker picker;

    @Before
    public void setUp() {
        // pickers of earlier tests stay registered for pen changes and would answer this one's
        ((java.util.List<?>) ReflectionHelpers.getStaticField(PenDataManager.class, "sListeners")).clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        canvas = new VivoCanvasView(activity);
        activity.setContentView(canvas, new ViewGroup.LayoutParams(1080, 1600));
        TuyaManager.getInstance().attach(activity, canvas, TuyaToolImpl::new);
        picker = (VivoToolPicker) TuyaManager.getInstance().getToolPickerProxy(activity, null).getToolPicker();
        picker.show();
        idle();
    }

    @After
    public void tearDown() {
        TuyaManager.getInstance().release(activity);
    }

    @Test
    public void penAndColourPickedInThePickerDrawOnTheCanvas() throws InterruptedException {
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.fountain_pen_layout).performClick();
        idle();
        picker.findViewById(R.id.red_colorView).performClick();
        idle();
        awaitCanvasPen(2, 0xFFF23C3C);

        assertEquals(2, canvas.getCurrentPen().getPenType());
        assertEquals(0xFFF23C3C, canvas.getCurrentPen().getPenColor());
    }

    @Test
    public void stylusDoubleTapSwitchesToTheEraserAndBack() throws InterruptedException {
        picker.findViewById(R.id.fountain_pen_layout).performClick();
        idle();
        ((ShadowViewRootImpl) Shadow.extract(picker.getRootView().getParent())).callWindowFocusChanged(true);
        idle();

        picker.onGesture(3);
        idle();
        awaitCanvasPen(6, -1);
        assertEquals(6, canvas.getCurrentPen().getPenType());
        picker.onGesture(3);
        idle();
        awaitCanvasPen(2, -1);
        assertEquals(2, canvas.getCurrentPen().getPenType());
    }

    /** A second tap on the lasso shows its tip wide enough for its text at phone size. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-mdpi")
    public void lassoTipShowsItsText() {
        picker.findViewById(R.id.lasso_layout).performClick();
        idle();
        picker.findViewById(R.id.lasso_layout).performClick();
        idle();
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        TextView text = tip.getContentView().findViewById(R.id.lasso_tip);
        // the whole text fits on one line in the bubble
        assertTrue(text.getWidth() >= (int) text.getPaint().measureText(text.getText().toString()));
    }

    /** A docking move that was cancelled once does not keep later moves from finishing the rebound. */
    @Test
    public void translationAfterACancelledOneFinishesTheRebound() {
        VivoToolPicker.callTranslationAfterRebound(picker, VivoToolPicker.PickerLocation.LEFT_CENTER);
        VivoToolPicker.getTranslationAnimator(picker).cancel();
        idle();
        VivoToolPicker.setNeedUpdateRebound(picker, true);
        VivoToolPicker.callTranslationAfterRebound(picker, VivoToolPicker.PickerLocation.RIGHT_CENTER);
        idle();

        assertFalse(VivoToolPicker.isNeedUpdateRebound(picker));
    }

    /**
     * The canvas takes a new pen on its engine's draw thread: wait (at most 5 s) until it holds
     * {@code type} (and {@code color}, unless that is -1).
     */
    private void awaitCanvasPen(int type, int color) throws InterruptedException {
        for (int i = 0; i < 250 && (canvas.getCurrentPen().getPenType() != type
                || color != -1 && canvas.getCurrentPen().getPenColor() != color); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}

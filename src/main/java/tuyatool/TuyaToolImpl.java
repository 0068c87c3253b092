/*
 * Wraps the pen engine's tool picker for an activity: it is built in the constructor, handed out
 * as a view, bound to a canvas by attach, has its colour picker closed on pause or user leave, and
 * is destroyed by release. After release the other calls do nothing and getToolPicker returns
 * null.
 */
package tuyatool;

import android.app.Activity;
import android.view.View;

import com.android.notes.tuya.TuyaTool;
import com.vivo.penengine.engine.view.VivoCanvasView;
import com.vivo.penengine.toolpicker.view.VivoToolPicker;

/**
 * The pen engine's tool picker as an activity's doodle tool set.
 */
public class TuyaToolImpl implements TuyaTool {
    private VivoToolPicker toolPicker;

    public TuyaToolImpl(Activity activity) {
        toolPicker = new VivoToolPicker(activity);
    }

    @Override
    public View getToolPicker() {
        return toolPicker;
    }

    @Override
    public void attach(View canvasView) {
        // Canvases other than the engine's own view are left unbound.
        if (toolPicker != null && canvasView instanceof VivoCanvasView) {
            toolPicker.bindCanvasView((VivoCanvasView) canvasView);
        }
    }

    @Override
    public void onPause() {
        if (toolPicker != null) {
            toolPicker.closeColorPicker();
        }
    }

    @Override
    public void onUserLeave() {
        if (toolPicker != null) {
            toolPicker.closeColorPicker();
        }
    }

    @Override
    public void release() {
        if (toolPicker != null) {
            toolPicker.onDestroy();
            toolPicker = null;
        }
    }
}

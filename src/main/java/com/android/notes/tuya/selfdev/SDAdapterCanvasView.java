/*
 * An adapter that supplies one SDCanvasView: createCanvas builds it on the first call with that
 * call's context and returns the same instance afterwards, ignoring later contexts. getVivoCanvas
 * returns null until createCanvas has run, then the canvas's own view.
 */
package com.android.notes.tuya.selfdev;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.notes.tuya.AbsAdapterCanvasView;
import com.android.notes.tuya.CanvasApi;

public class SDAdapterCanvasView extends AbsAdapterCanvasView {

    private CanvasApi canvas;

    public SDAdapterCanvasView(Context context, AttributeSet attrs) {
        super( context, attrs );
    }

    public SDAdapterCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
    }

    @Override
    public CanvasApi createCanvas(Context context) {
        if(canvas == null) {
            canvas = new SDCanvasView( context );
        }
        return canvas;
    }

    @Override
    public View getVivoCanvas() {
        return canvas==null?null:canvas.getVivoCanvas();
    }

}

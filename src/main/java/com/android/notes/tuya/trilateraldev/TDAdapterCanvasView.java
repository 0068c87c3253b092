/*
 * Adapter view that hands out a TDCanvasView as its canvas through createCanvas, built with the
 * context passed in; it adds no state or layout of its own beyond the base constructors.
 */
package com.android.notes.tuya.trilateraldev;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.notes.tuya.AbsAdapterCanvasView;
import com.android.notes.tuya.CanvasApi;

public class TDAdapterCanvasView extends AbsAdapterCanvasView {

    @Override
    public CanvasApi createCanvas(Context context) {
        return new TDCanvasView(context);
    }

    @Override
    public View getVivoCanvas() {
        // No separate engine canvas view is exposed here, so callers receive null and must handle
        // it.
        return null;
    }

    public TDAdapterCanvasView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public TDAdapterCanvasView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}

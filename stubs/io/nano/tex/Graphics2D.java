package io.nano.tex;

import android.graphics.Canvas;

/** Stand-in for the formula renderer's drawing surface: a canvas. */
public class Graphics2D {

    final Canvas canvas;

    public Graphics2D(Canvas canvas) {
        this.canvas = canvas;
    }
}

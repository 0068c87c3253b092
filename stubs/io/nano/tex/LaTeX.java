package io.nano.tex;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Stand-in for the native formula (LaTeX) renderer: a formula is laid out as its source text in
 * one line, in the given size and colour (no typesetting of the markup).
 */
public class LaTeX {

    private static final LaTeX INSTANCE = new LaTeX();

    public static LaTeX instance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public Render parse(String formula, float textSize, int color) {
        return new Render(formula == null ? "" : formula, textSize, color);
    }

    /** A laid-out formula: its size in pixels, and drawing at a position. */
    public static class Render {

        public final int width;
        public final int height;
        private final String text;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float baseline;

        Render(String text, float textSize, int color) {
            this.text = text;
            paint.setTextSize(textSize);
            paint.setColor(color);
            paint.setTypeface(Typeface.SERIF);
            Paint.FontMetrics fm = paint.getFontMetrics();
            baseline = -fm.ascent;
            width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
            height = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
        }

        public void draw(Graphics2D g, int x, int y) {
            g.canvas.drawText(text, x, y + baseline, paint);
        }
    }
}

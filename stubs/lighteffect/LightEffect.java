package lighteffect;

import android.graphics.Canvas;
import android.view.View;

/**
 * Stand-in for the vendor system's light-effect renderer (glows and borders drawn by the
 * system's graphics extension). An ordinary phone has no such renderer: the settings are taken
 * and nothing is drawn, so the bar shows its plain track and thumb.
 */
public class LightEffect {
    private final View view;
    private boolean shown;

    private LightEffect(View view) {
        this.view = view;
    }

    public static LightEffect create(View view, int type) {
        return new LightEffect(view);
    }

    public LightEffect build() {
        return this;
    }

    public LightEffect setGeometry(int id, float width, float height, float centerX, float centerY,
                                   float pivotX, float pivotY, float radiusX, float radiusY) {
        return this;
    }

    public LightEffect setRingGeometry(int id, int width, int height, float radius, float x, float y) {
        return this;
    }

    public LightEffect setColors(int id, int[] colors, float[] alphas, float[] positions) {
        return this;
    }

    public LightEffect setBorderColors(int[] colors, float[] positions) {
        return this;
    }

    public LightEffect setCenter(float x, float y) {
        return this;
    }

    public LightEffect setPosition(float x, float width) {
        return this;
    }

    public LightEffect setBlur(int id, float radius) {
        return this;
    }

    public LightEffect setAnimated(boolean animated, int mode) {
        return this;
    }

    public LightEffect setDuration(int id, int duration) {
        return this;
    }

    public LightEffect setLayer() {
        return this;
    }

    public LightEffect setShadow(int a, int b, int c, int d) {
        return this;
    }

    public LightEffect setStrokeWidth(float width) {
        return this;
    }

    public LightEffect setAdaptive(boolean adaptive) {
        return this;
    }

    public LightEffect setPivot(int id, float x, float y) {
        return this;
    }

    public LightEffect setTransform(int id, float scaleX, float scaleY, float x, float y) {
        return this;
    }

    public LightEffect setTransformAll(int id, float a, float b, float c, float d, float e) {
        return this;
    }

    public LightEffect show() {
        shown = true;
        return this;
    }

    public LightEffect show(int id) {
        return show();
    }

    public LightEffect hide() {
        shown = false;
        return this;
    }

    public LightEffect hide(int id) {
        return hide();
    }

    public void draw(Canvas canvas) {
    }
}

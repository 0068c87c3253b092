package span;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * The colour of a run of text, which can be changed after the span is set.
 */
public class ColorSpan extends CharacterStyle implements UpdateAppearance {
    private int color;

    public ColorSpan(int color) {
        this.color = color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(color);
    }
}

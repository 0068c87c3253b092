package spans;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws text in a typeface. With mergeStyles, the bold and italic the text already has are kept
 * on the new typeface.
 */
public class BaseCustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    private final boolean mergeStyles;

    public BaseCustomTypefaceSpan(Typeface typeface, boolean mergeStyles) {
        this.typeface = typeface;
        this.mergeStyles = mergeStyles;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        Typeface old = paint.getTypeface();
        int oldStyle = old != null ? old.getStyle() : Typeface.NORMAL;
        if (mergeStyles && oldStyle != Typeface.NORMAL) {
            paint.setTypeface(Typeface.create(typeface, oldStyle));
        } else {
            paint.setTypeface(typeface);
        }
    }
}

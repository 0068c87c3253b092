package lineheight;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

/**
 * Gives every line of the text it covers the same height, whatever the font: the extra room (or
 * the cut) is shared above and below the glyphs, so the text stays centred in its line.
 */
public class FixedLineHeightSpan implements LineHeightSpan {
    private int lineHeight;

    public FixedLineHeightSpan(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight,
                             Paint.FontMetricsInt fm) {
        int fontHeight = fm.descent - fm.ascent;
        if (this.lineHeight <= 0 || fontHeight <= 0) {
            return;
        }
        fm.descent += (this.lineHeight - fontHeight) / 2;
        fm.ascent = fm.descent - this.lineHeight;
        fm.top = fm.ascent;
        fm.bottom = fm.descent;
    }
}

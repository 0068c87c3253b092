package paperstyle;

import android.text.style.AbsoluteSizeSpan;

/** The paper switch's tip text at its size in pixels. */
public class TipSpan extends AbsoluteSizeSpan {

    public TipSpan(int size) {
        super(size);
    }
}

package paragraph;

import com.android.notes.span.adjust.SpanColorOption;
import com.android.notes.span.fontstyle.FontStyleSpanHelper;

/**
 * The three paragraph styles of the tablet editor's style bar: plain text, primary and secondary
 * headings. The key is the style's level; each draws in its font-style colour.
 */
public enum ParagraphStyle implements SpanColorOption {
    NORMAL(0),
    PRIMARY(1),
    SECONDARY(2);

    private final int key;

    ParagraphStyle(int key) {
        this.key = key;
    }

    @Override
    public int getColorInt() {
        return FontStyleSpanHelper.getColorByType(key);
    }

    @Override
    public int getKeyInt() {
        return key;
    }

    @Override
    public String getName() {
        return name().toLowerCase();
    }
}

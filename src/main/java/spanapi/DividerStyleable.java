package spanapi;

import spanbase.ExportableSpan;

/**
 * A span that is one style of the text (a font style, a divider, a symbol, a tag): its style type
 * and the span class the style is applied and looked up as. The style buttons build such spans.
 */
public interface DividerStyleable extends ExportableSpan {

    /** The style's type (0 when the span does not tell styles apart). */
    default int getStyleType() {
        return 0;
    }

    /** A new span of the same style, to set on another range. */
    Object duplicate();

    /** The span class this style is applied and looked up as. */
    default Class getSupportedStyle() {
        return getClass();
    }
}

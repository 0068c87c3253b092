package listsupport;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;

/**
 * Span factory of a bullet list block. The block itself carries no span: its bullets are drawn by
 * the spans of its items.
 */
public class BulletListSpanFactory implements SpanFactory {
    @Override
    public Object getSpans(MarkwonConfiguration configuration, RenderProps props) {
        return null;
    }
}

package bb;

import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

/**
 * The roster of a received note page: its character styles (bold, italic, underline, strike,
 * colour, size) become markup; attachments keep their part markers in the text.
 */
public class HandwrittenPageEventListener implements SpanTagRoster {
    @Override
    public boolean isTagged(Object span) {
        return span instanceof StyleSpan || span instanceof UnderlineSpan || span instanceof StrikethroughSpan
                || span instanceof ForegroundColorSpan || span instanceof AbsoluteSizeSpan
                || span instanceof RelativeSizeSpan;
    }
}

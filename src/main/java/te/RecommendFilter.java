package te;

import android.text.TextUtils;

import com.android.notes.widget.ai.recommend.RecommendDataProxy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Picks the follow-up suggestions the AI creation panel shows after an answer: a suggestion that
 * names a scene, style, tone, length or format the instruction already asked for is left out, and
 * the rest go in their sort order.
 */
public class RecommendFilter {
    private static final RecommendFilter INSTANCE = new RecommendFilter();

    public static RecommendFilter getInstance() {
        return INSTANCE;
    }

    /** isReform: the answer rewrote the note's text, so suggestions to rewrite it again stay. */
    public List filter(List items, boolean isReform, String scene, String style, String tone, String length, String format) {
        List<RecommendDataProxy> kept = new ArrayList<>();
        String[] asked = isReform ? new String[0] : new String[]{scene, style, tone, length, format};
        for (Object item : items) {
            RecommendDataProxy proxy = (RecommendDataProxy) item;
            boolean repeats = false;
            for (String param : asked) {
                repeats |= !TextUtils.isEmpty(param) && TextUtils.equals(param, proxy.getName());
            }
            if (!repeats) {
                kept.add(proxy);
            }
        }
        kept.sort(Comparator.comparingInt(RecommendDataProxy::getSort));
        return kept;
    }
}

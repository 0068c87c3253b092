package chat;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.RecommendItem;

/**
 * The recommendations the server sent after each answer (by the answer's trace id) until the
 * panel shows them, and how often each kind of recommendation was tapped.
 */
public final class RecommendCache {
    private static final RecommendCache INSTANCE = new RecommendCache();
    /** Taps of one kind of recommendation after which it is refused. */
    private static final int RETRY_LIMIT = 3;

    private final Map<String, List<RecommendItem>> recommends = new HashMap<>();
    private final Map<Integer, Integer> taps = new HashMap<>();
    private int targetLocalRecommendScenario;

    private RecommendCache() {
    }

    public static RecommendCache getInstance() {
        return INSTANCE;
    }

    public synchronized void putRecommends(String traceId, List<RecommendItem> items) {
        recommends.put(traceId == null ? "" : traceId, items == null ? new ArrayList<>() : new ArrayList<>(items));
    }

    public synchronized boolean hasRecommendData(String traceId) {
        List<RecommendItem> items = recommends.get(traceId == null ? "" : traceId);
        return items != null && !items.isEmpty();
    }

    /** The recommendations of one answer that are of the given type. */
    public synchronized List<RecommendItem> getRecommendData(String traceId, int type) {
        List<RecommendItem> result = new ArrayList<>();
        List<RecommendItem> items = recommends.get(traceId == null ? "" : traceId);
        if (items != null) {
            for (RecommendItem item : items) {
                if (item != null && item.type == type) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /** Whether the server is already recommending something of this sub type. */
    public synchronized boolean isSubTypeRecommending(String subType) {
        for (List<RecommendItem> items : recommends.values()) {
            for (RecommendItem item : items) {
                if (item != null && !TextUtils.isEmpty(subType) && subType.equals(item.getSubType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Counts one more tap on this kind of recommendation; true once it was tapped too often. */
    public synchronized boolean isRetryLimitReached(int type) {
        int count = taps.getOrDefault(type, 0) + 1;
        taps.put(type, count);
        return count > RETRY_LIMIT;
    }

    public synchronized void setTargetLocalRecommendScenario(int scenario) {
        targetLocalRecommendScenario = scenario;
    }

    /** The local commands of the target scenario; null while none are configured. */
    public synchronized List<RecommendItem> getLocalCommandList() {
        return null;
    }

    /** Drops the recommendations once shown. */
    public synchronized void releaseRecommendData() {
        recommends.clear();
    }

    /** Forgets the recommendations and the taps. */
    public synchronized void clearCache() {
        recommends.clear();
        taps.clear();
    }

    public synchronized void clear() {
        clearCache();
        targetLocalRecommendScenario = 0;
    }
}

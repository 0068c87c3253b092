// Stand-in for the global-search app's client SDK. The global-search app is not here, so connecting
// reports "not connected", index updates do nothing and every search answers with an error.
package searchsdk;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import searchmodel.SearchData;

public class SearchSdk {
    public static final int ERROR_NOT_CONNECTED = -1;
    private static final SearchSdk INSTANCE = new SearchSdk();
    private final List<SearchListener> listeners = new ArrayList<>();

    public interface StateListener {
        void onStateChanged(boolean isConnected);
    }

    public interface SearchListener {
        void onSuccess(String result, int dataSourceSet, String packageName, SearchData data);

        void onError(String keyword, int errorCode, String errorReqId, int retryAfter);

        void onSuccess(String keyword, String packageName, String result);

        void onServerSuccess(String keyword, String packageName, String result);

        void onServerError(String keyword, String packageName, int errorCode);
    }

    public static SearchSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String packageName, StateListener listener) {
        listener.onStateChanged(false);
    }

    public synchronized void registerSearchListener(SearchListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregisterSearchListener(SearchListener listener) {
        listeners.remove(listener);
    }

    public void release() {
    }

    public void updateIndex(int businessType, String packageName, int flag) {
    }

    public void requestSearch(int businessType, String packageName, String keyword) {
        List<SearchListener> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        for (SearchListener listener : current) {
            listener.onError(keyword, ERROR_NOT_CONNECTED, "", 0);
        }
    }
}

package com.android.notes.jovifavorite.hotwallpaper;

import android.content.Context;

import com.android.notes.jovifavorite.hotwallpaper.bean.HotWallPaperListData;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.MainThreadRunner;
import com.android.notes.utils.NetworkMonitor;
import com.android.notes.utils.ThreadPoolExecutors;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the list of hot wallpapers (a JSON object: stat, msg, algName and resList) from the
 * wallpaper server, whose host the system property {@link #HOST_PROPERTY} names (this machine by
 * default). Without a network the list starts in placeholder mode: the pager shows cards asking
 * to connect, and a tap on one loads the list. The listener hears on the main thread; a failure
 * is -3 when the server can't be reached, -1 when it answers with no list.
 */
public class HotWallPaperLoader {
    private static final String TAG = "HotWallPaperLoader";
    public static final String HOST_PROPERTY = "notes.hotwallpaper.host";
    private static final String DEFAULT_HOST = "http://localhost";
    private static final String LIST_PATH = "/hotwallpaper/list";
    public static final int ERROR_NETWORK = -3;
    public static final int ERROR_SERVER = -1;

    public interface HotWallPaperListener {
        void onHotWallPaperListReady();

        void onHotWallPaperListFail(int errorCode);
    }

    private final HotWallPaperListener listener;
    private final OkHttpClient client = new OkHttpClient();
    private volatile HotWallPaperListData listData;
    private boolean placeholderMode;

    public HotWallPaperLoader(Context context, HotWallPaperListener listener) {
        this.listener = listener;
        this.placeholderMode = NetworkMonitor.getInstance().getNetworkType() == -1;
    }

    public boolean isPlaceholderMode() {
        return placeholderMode;
    }

    public void setPlaceholderMode(boolean placeholderMode) {
        this.placeholderMode = placeholderMode;
    }

    public HotWallPaperListData getHotWallPaperListData() {
        return listData;
    }

    public void loadHotWallPaperList() {
        String url = System.getProperty(HOST_PROPERTY, DEFAULT_HOST) + LIST_PATH;
        ThreadPoolExecutors.getInstance().execute(() -> {
            int error = 0;
            HotWallPaperListData data = null;
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    data = new Gson().fromJson(response.body().string(), HotWallPaperListData.class);
                }
                if (data == null) {
                    error = ERROR_SERVER;
                }
            } catch (JsonParseException e) {
                LogUtils.d(TAG, "<loadHotWallPaperList> bad list: " + e);
                error = ERROR_SERVER;
            } catch (IOException | RuntimeException e) {
                LogUtils.d(TAG, "<loadHotWallPaperList> failed: " + e);
                error = ERROR_NETWORK;
            }
            HotWallPaperListData loaded = data;
            int code = error;
            MainThreadRunner.post(() -> {
                if (loaded != null) {
                    listData = loaded;
                    listener.onHotWallPaperListReady();
                } else {
                    listener.onHotWallPaperListFail(code);
                }
            });
        }, ThreadPoolExecutors.ThreadType.CACHE_THREAD);
    }
}

package com.android.notes.jovifavorite;

import com.android.notes.NotesApplication;
import com.android.notes.utils.LogUtils;
import com.vivo.favorite.favoritesdk.FavoriteSDK;
import com.vivo.favorite.favoritesdk.listener.ConnectListener;
import com.vivo.favorite.favoritesdk.listener.FavoriteListener;

/**
 * The favourite of one web page through the favourites app: while the page is in front it is
 * attached (connected to the favourites service); then it tells whether a page is a favourite
 * and adds or removes it.
 */
public class JoviFavoriteHelper implements ConnectListener, FavoriteListener {
    private static final String TAG = "JoviFavoriteHelper";

    private final String pageUrl;
    private boolean attaching;

    public JoviFavoriteHelper(String url) {
        this.pageUrl = url;
    }

    public void attach() {
        FavoriteSDK.init(NotesApplication.getInstance());
        FavoriteSDK.setConnectListener(this);
        attaching = !FavoriteSDK.isConnected();
        if (attaching) {
            FavoriteSDK.connect();
        }
    }

    public void detach() {
        attaching = false;
        FavoriteSDK.disconnect();
    }

    /** True while attach waits for the favourites service to connect. */
    public boolean isAttached() {
        return attaching;
    }

    public boolean isFavorite(String url) {
        return FavoriteSDK.isConnected() && FavoriteSDK.isFavoriteExist(url != null ? url : pageUrl);
    }

    public void addFavorite(String title, String url) {
        FavoriteSDK.addFavorite(title, url != null ? url : pageUrl, null, this);
    }

    public void removeFavorite(String url) {
        FavoriteSDK.removeFavorite(url != null ? url : pageUrl, this);
    }

    @Override
    public void onConnected() {
        attaching = false;
    }

    @Override
    public void onDisconnected() {
        attaching = false;
    }

    @Override
    public void onFavoriteAction(int result) {
        LogUtils.d(TAG, "<onFavoriteAction> " + pageUrl + " result:" + result);
    }
}

/*
 * Static entry point that holds one shared SDKImplement and forwards every call to it. init must
 * run first, because each other method calls Objects.requireNonNull on the instance and throws
 * NullPointerException until init has set it. A typical sequence is init, setConnectListener,
 * connect, then the favorite operations once the service is bound, and disconnect at the end.
 * Conditions such as not being connected are reported through listener codes or false results
 * rather than thrown.
 */
package com.vivo.favorite.favoritesdk;

import android.annotation.SuppressLint;
import android.content.Context;

import com.vivo.favorite.favoritesdk.internal.SDKImplement;
import com.vivo.favorite.favoritesdk.listener.ConnectListener;
import com.vivo.favorite.favoritesdk.listener.FavoriteListener;
import com.vivo.favorite.favoritesdk.listener.GrabFavoriteListener;
import com.vivo.favorite.favoritesdk.model.Favorite;

import java.util.Objects;

/**
 * FavoriteSDK是收藏服务提供给三方APP的一个API，使用者可以通过调用本API实现添加/移除收藏，连接收藏服务
 * 服务是否已经连接取决于connect()的连接结果，如果未连接，则保存收藏会返回异常
 */
public class FavoriteSDK {
    /**
     * volatile makes the write in init visible to other threads. Both the unlocked null check in
     * init and the reads in every other method therefore see either null or a finished instance.
     * SuppressLint silences the lint warning about a Context held in a static field.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile SDKImplement mImplement;

    /**
     * 初始化FavoriteSDK
     *
     * @param context Context
     */
    static public void init(Context context) {
        if (mImplement == null) {
            synchronized (FavoriteSDK.class) {
                if (mImplement == null) {
                    // The instance is built and initialised in a local variable and assigned only
                    // afterwards, so no thread sees it before its context is stored. Only the
                    // application context is handed over, which keeps the static field from
                    // holding the caller's Activity or Service. Later init calls do nothing.
                    SDKImplement implement = new SDKImplement();
                    implement.init(context.getApplicationContext());
                    mImplement = implement;
                }
            }
        }
    }

    /**
     * 连接收藏服务
     */
    static public void connect() {
        // Binding is asynchronous. connect returns at once, and isConnected becomes true only when
        // the connection callback arrives, which is also reported through the ConnectListener.
        Objects.requireNonNull(mImplement);
        mImplement.connect();
    }

    /**
     * 断开收藏服务连接
     */
    static public void disconnect() {
        Objects.requireNonNull(mImplement);
        mImplement.disconnect();
    }

    /**
     * 查询是否已连接上收藏服务
     *
     * @return true表示已经连接上收藏服务，false表示未连接上收藏服务
     */
    static public boolean isConnected() {
        Objects.requireNonNull(mImplement);
        return mImplement.isConnected();
    }

    /**
     * 设置连接状态监听器
     *
     * @param listener 监听收藏服务的连接状态监听器
     */
    static public void setConnectListener(final ConnectListener listener) {
        Objects.requireNonNull(mImplement);
        mImplement.setConnectListener(listener);
    }

    /**
     * 添加文本收藏
     *
     * @param content  收藏内容文本
     * @param listener 添加收藏结果监听器
     */
    static public void addContentFavorite(String content, final FavoriteListener listener) {
        Objects.requireNonNull(mImplement);
        mImplement.addContentFavorite(content, listener);
    }

    /**
     * 抓取收藏
     *
     * @param listener 抓取收藏结果的监听器
     */
    public static void grabFavorite(GrabFavoriteListener listener) {
        Objects.requireNonNull(mImplement);
        mImplement.grabFavorite(listener);
    }

    /**
     * 取消抓取收藏
     *
     * @param listener 抓取收藏结果的监听器
     */
    public static void cancelGrabFavorite(GrabFavoriteListener listener) {
        Objects.requireNonNull(mImplement);
        mImplement.cancelGrabFavorite(listener);
    }

    /**
     * 开始长截屏保存收藏
     */
    public static void startScrollShotSaveFavorite() {
        Objects.requireNonNull(mImplement);
        mImplement.startScrollShotSaveFavorite();
    }

    /**
     * 查询收藏功能是否已关闭
     *
     * @return 收藏功能是否已关闭
     */
    public static boolean isFavoriteClosed() {
        Objects.requireNonNull(mImplement);
        return mImplement.isFavoriteClosed();
    }

    /**
     * 添加网页作为收藏，本API需在连接收藏服务之后调用
     *
     * @param title    收藏的标题
     * @param url      收藏的url链接
     * @param imageUrl 收藏的图片链接
     * @param listener 收藏添加的监听器
     */
    static public void addFavorite(String title, String url, String imageUrl, final FavoriteListener listener) {
        Objects.requireNonNull(mImplement);
        mImplement.addFavorite(title, url, imageUrl, listener);
    }


    /**
     * 添加收藏，本API需在连接收藏服务之后调用.已经废弃，不建议使用
     *
     * @param favoriteJson 收藏的内容，使用json格式封装
     * @param listener     收藏添加的监听器
     */
    @Deprecated
    static public void addFavorite(String favoriteJson, final FavoriteListener listener) {
        Objects.requireNonNull(mImplement);
        mImplement.addFavorite(favoriteJson, listener);
    }

    /**
     * 添加文章收藏，本API需在连接收藏服务之后调用
     *
     * @param favorite 收藏的内容
     * @param listener 收藏添加的监听器
     */
    static public void addFavorite(Favorite favorite, final FavoriteListener listener) {
        Objects.requireNonNull(mImplement);
        mImplement.addFavorite(favorite, listener);
    }

    /**
     * 移除收藏，本API需在连接收藏服务之后调用
     *
     * @param url      收藏的url链接
     * @param listener 收藏移除的监听器
     */
    static public void removeFavorite(String url, final FavoriteListener listener) {
        Objects.requireNonNull(mImplement);
        mImplement.removeFavorite(url, listener);
    }

    /**
     * 查询收藏是否已经存在
     *
     * @param url 收藏的url链接
     * @return 收藏已经存在，返回true,否则返回false
     */
    static public boolean isFavoriteExist(String url) {
        // Returns false both when the URL is absent and when the check cannot run: not bound, a
        // service whose support version is not above zero, or a failed remote call.
        Objects.requireNonNull(mImplement);
        return mImplement.isFavoriteExist(url);
    }

    /**
     * 设置添加收藏时是否显示Toast提示
     * @param isToast 是否显示Toast提示
     */
    static public void setFavoriteToast(boolean isToast){
        // Affects only requests built from text content or from title and URL. The JSON and
        // Favorite overloads send their payload without this flag.
        Objects.requireNonNull(mImplement);
        mImplement.setFavoriteToast(isToast);
    }
}

package com.vivo.favorite.favoritesdk.listener;

/**
 * 收藏服务连接状态回调监听
 */
public interface ConnectListener {

    /**
     * 连接至收藏服务
     */
    void onConnected();

    /**
     * 与收藏服务断开连接
     */
    void onDisconnected();
}

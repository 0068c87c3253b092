package com.vivo.favorite.favoritesdk.listener;

import com.vivo.favorite.favoritesdk.model.Favorite;

/**
 * 快捷收藏操作回调监听
 */
public interface GrabFavoriteListener {

    /** 添加收藏成功 */
    int RESULT_SUCCESS = 0;

    /** 添加收藏失败 */
    int RESULT_FAILURE = -1;

    /** 已存在该收藏 */
    int RESULT_EXISTS = -2;

    /** url快速捕捉失败 */
    int RESULT_URL_CATCH_FAILURE = -3;
    
    /** url快速捕捉成功 */
    int RESULT_URL_CATCH_SUCCESS = 1;
    
    /** SDK未初始化 */
    int SDK_NOT_INIT = -4;
    
    /** 与服务未连接 */
    int SERVER_UNCONNECTED = -5;

    /** 不支持收藏功能*/
    int SDK_NOT_SUPPORT = -6;
    
    /**
     * 快捷收藏操作回调
     * 
     * @param result
     *            操作状态码
     * @param favorite
     *            收藏内容
     */
    void onGrabFavoriteAction(int result, Favorite favorite);
}

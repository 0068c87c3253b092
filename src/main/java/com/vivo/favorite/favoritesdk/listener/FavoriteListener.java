package com.vivo.favorite.favoritesdk.listener;

/**
 * 收藏操作回调监听
 */
public interface FavoriteListener {

    /** 添加收藏成功 */
    int RESULT_ADD_SUCCESS = 0;

    /** 添加收藏失败 */
    int RESULT_ADD_FAILURE = -1;

    /** 已存在该收藏 */
    int RESULT_EXISTS = -2;

    /** 删除收藏失败 */
    int RESULT_REMOVE_FAILURE = -4;

    /** 删除收藏成功 */
    int RESULT_REMOVE_SUCCESS = 0;
    
    /** 与服务未连接 */
    int SERVER_UNCONNECTED = -5;

    /** 不支持收藏功能 */
    int SDK_NOT_SUPPORT = -6;
    
    /** 操作过程中出现异常 */
    int REMOTE_ERROR = -7;

    /** 请求收藏的对象有误 */
    int OBJECT_ERROR = -8;

    /** SDK未初始化 */
    int SDK_NOT_INIT = -9;
    
    /** 提交的内容为空 */
    int CONTENT_NULL = -10;

    /**
     * 收藏操作回调
     * 
     * @param result
     *            操作状态码
     */
    void onFavoriteAction(int result);
}

package com.vivo.handoff.connectbase.connect.account;

import com.vivo.handoff.connectbase.bean.AccountInfo;

/**
 * 用于和account模块通信的接口类
 *
 */
public interface IHandOffAccountManager {
    /**
     * 判断当前用户是否登录
     *
     * @return 当前是否登录，true登录，false未登录
     */
    boolean isLogin();

    /**
     * 判断Vivo Token是否有效
     *
     * @return 当前Vivo Token是否有效
     */
    boolean isVivoTokenValid();

    /**
     * 当需要设置vivoToken有效性时调用
     *
     * @param connValid vivoToken是否有效
     */
    void updateVivoTokenValid(boolean connValid);

    /**
     * 添加账号切换监听器
     *
     * @param listener 监听器，切换成功时返回
     */
    void setUserSwitchChangeListener(AccountSwitchListener listener);


    /**
     * 添加登录变化监听器
     *
     * @param listener 监听器，登录成功、登出时返回
     */
    void addAccountChangeListener(AccountChangeListener listener);

    /**
     * 添加账号Token变化监听器
     *
     * @param listener 监听器，在vivo Connect需要使用的用户Token发生变化时返回
     */
    void addAccountTokenChangeListener(AccountTokenListener listener);

    /**
     * 移除账号登录变化监听器
     *
     * @param listener 监听器，登录成功、登出时返回
     */
    void removeAccountChangeListener(AccountChangeListener listener);

    /**
     * 移除账号Token变化监听器
     *
     * @param listener 监听器，在vivo Connect需要使用的用户Token发生变化时返回
     */
    void removeAccountTokenChangeListener(AccountTokenListener listener);

    /**
     * 获取当前登录用户名，未登录时为空
     *
     * @return 用户名
     */
    String getUserName();

    /**
     * 使用SDK查询账号信息
     *
     * @param callback 查询成功回调 {@link AccountInfoCallback#onSuccess}
     *                 查询失败回调 {@link AccountInfoCallback#onFailure}
     */
    void getAccountInfo(AccountInfoCallback<AccountInfo> callback);

    /**
     * 使用SDK查询vivo用户头像
     *
     * @param callback 查询成功回调 {@link AccountInfoCallback#onSuccess}
     *                 查询失败回调 {@link AccountInfoCallback#onFailure}
     */
    void getAvatarUrl(AccountInfoCallback<String> callback);

    /**
     * 获取当前openId
     *
     * @return 用户openId
     */
    String getOpenId();

    /**
     * 释放账号相关资源
     */
    void release();

    /**
     * 获取最新返回的账号数据
     */
    AccountInfo getCacheAccountInfo();

    /**
     * Carries no value, so read isVivoTokenValid when notified. HandOffAccountManager fires it
     * only when validity actually flips.
     */
    interface AccountTokenListener {
        void onAccountTokenChanged();
    }

    /**
     * HandOffAccountManager may call this with an unchanged value, for example after a watched
     * setting changes.
     */
    interface AccountChangeListener {
        /**
         * Vivo账号登录、登出监听
         *
         * @param isLogin 是否登录
         */
        void onLoginChanged(boolean isLogin);
    }

    interface AccountSwitchListener {
        /**
         * 账号切换完成时调用
         */
        void onAccountSwitched();
    }

    /**
     * Neither method carries data. Results must be read back from the manager, for example through
     * getCacheAccountInfo.
     */
    interface AccountInfoCallback<T> {
        void onSuccess();

        void onFailure();
    }
}

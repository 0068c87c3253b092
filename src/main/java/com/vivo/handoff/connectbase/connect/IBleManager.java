package com.vivo.handoff.connectbase.connect;

import com.vivo.connect.tasks.OnFailureListener;
import com.vivo.connect.tasks.OnSuccessListener;
import com.vivo.handoff.connectbase.connect.account.IHandOffAccountManager;
import com.vivo.handoff.connectbase.connect.device.ConnectBaseBroadcast;
import com.vivo.handoff.connectbase.connect.device.ble.IBleConnect;
import com.vivo.handoff.connectbase.connect.device.ble.entity.RequestHandOffParams;

/**
 * 蓝牙组件管理类接口类
 *
 */

public interface IBleManager {

    /**
     * 获取当前应用的deviceId，deviceId为应用唯一标识
     *
     * @param onSuccessListener 获取deviceId成功的回调
     * @param onFailureListener 获取deviceId失败的回调
     */
    void getDeviceId(OnSuccessListener<String> onSuccessListener, OnFailureListener onFailureListener);

    /**
     * 获取账号管理类
     *
     * @return 当前账号管理类
     */
    IHandOffAccountManager getHandOffAccountManager();

    /**
     * 屏幕是否亮屏状态
     *
     * @return 如果屏幕处于亮屏，还是返回true，否则返回false
     */
    boolean isScreenOn();

    /**
     * 接受蓝牙连接
     *
     * @param baseBroadcast   对端蓝牙广播信息
     * @param connectCallBack 蓝牙连接出错时，发送的错误回调
     */
    void acceptBleConnect(ConnectBaseBroadcast baseBroadcast, IBleConnect.BleConnectCallBack connectCallBack);

    /**
     * 拒绝来自对端设备的蓝牙连接请求
     *
     * @param baseBroadcast 蓝牙广播消息
     * @param failCode      拒绝原因的错误码
     * @param failMsg       拒绝原因
     */
    void refuseBleConnect(ConnectBaseBroadcast baseBroadcast, int failCode, String failMsg);

    /**
     * 释放所有资源
     */
    void release();

    /**
     * 注册蓝牙广播消息监听者
     *
     * @param broadcastListener 广播消息观察者
     */
    void registerBleBroadcastListener(BleManager.BleBroadcastListener broadcastListener);

    /**
     * 注销蓝牙广播消息监听者
     *
     * @param broadcastListener 广播消息观察者
     */
    void unregisterBleBroadcastListener(BleManager.BleBroadcastListener broadcastListener);

    /**
     * 开启蓝牙广播
     *
     * @param params   进入蓝牙广播前，需要携带的注入数据
     * @param callBack 错误回调
     */
    void startBleBroadcast(RequestHandOffParams params, IBleConnect.BleConnectCallBack callBack);

    /**
     * 取消蓝牙广播
     */
    void cancelBleBroadcast();
}

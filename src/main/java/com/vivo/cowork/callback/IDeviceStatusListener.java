/*
 * Listener for device status, discovery, switch, capability and connection events. Every method
 * has a default, and all of them are empty except onConnectFailureV2, so implementers override
 * only the events they use.
 */
package com.vivo.cowork.callback;

import android.os.Bundle;

import com.vivo.cowork.device.DeviceInfo;

/**
 * 设备状态监听类
 */
public interface IDeviceStatusListener {

    default void onDeviceStatus(DeviceInfo deviceInfo, int oldStatus, int newStatus) {
    }

    default void onDiscoveryChange(DeviceInfo deviceInfo, int discovery, int reason) {
    }

    default void onSwitchChange(DeviceInfo deviceInfo, int switchType, int status) {
    }

    default void onConnectChange(DeviceInfo deviceInfo, int connectStatus,
                                 int tipCode) {
    }

    default void onConnectFailure(DeviceInfo deviceInfo, int errorCode) {

    }

    default void onCapabilityChange(DeviceInfo deviceInfo, int capability, int value) {

    }


    /**
     * Overload of onSwitchChange keyed by switch name and carrying no device; Java picks which one
     * runs from the type of the first argument.
     */
    default void onSwitchChange(String switchName, int oldStatus, int newStatus) {

    }

    default void onConnectStatusChange(DeviceInfo deviceInfo, int subConnectType, int connectStatus, Bundle bundle){

    }

    default void onLocalSwitchChange(int switchName, int newStatus){

    }

    //吐出连接扩展信息
    default void onConnbaseConnectChanged(DeviceInfo deviceInfo, int connectStatus, String extraInfo) {
    }

    /**
     * 连接失败，带有更具体的上下文信息反馈
     */
    default void onConnectFailureV2(DeviceInfo deviceInfo, int errorCode, Bundle bundle) {

        // Forwards to onConnectFailure and drops the Bundle, so a listener that overrides only the
        // older method still sees V2 failures.
        onConnectFailure(deviceInfo, errorCode);
    }
}

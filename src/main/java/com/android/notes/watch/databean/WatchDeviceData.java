/*
 * Wraps a single device status object holding a watch's connection flag, MAC address, battery
 * state and level, device name, storage figures and product id. It is a plain holder with getters
 * and setters only; unlike the other beans in this package it is not Parcelable and has no
 * SerializedName annotations, so a name-matching JSON mapper would use the field names device,
 * connected, mac and so on as keys.
 */
package com.android.notes.watch.databean;

public class WatchDeviceData {

    private DeviceStatusBean device;

    public DeviceStatusBean getDevice() {
        return device;
    }

    public void setDevice(DeviceStatusBean device) {
        this.device = device;
    }

        /**
         * Static, so it can be instantiated on its own without an enclosing WatchDeviceData
         * instance.
         */
        public static class DeviceStatusBean {

            private boolean connected;
            private String mac;
            private int batteryState;
            private int battery;
            private String deviceName;
            /**
             * Total and free storage are separate ints with no unit or relation enforced here;
             * freeStorage is never checked against totalStorage.
             */
            private int totalStorage;
            private int freeStorage;
            private int productId;

            public boolean isConnected() {
                return connected;
            }

            public void setConnected(boolean connected) {
                this.connected = connected;
            }

            public String getMac() {
                return mac;
            }

            public void setMac(String mac) {
                this.mac = mac;
            }

            public int getBatteryState() {
                return batteryState;
            }

            public void setBatteryState(int batteryState) {
                this.batteryState = batteryState;
            }

            public int getBattery() {
                return battery;
            }

            public void setBattery(int battery) {
                this.battery = battery;
            }

            public String getDeviceName() {
                return deviceName;
            }

            public void setDeviceName(String deviceName) {
                this.deviceName = deviceName;
            }

            public int getTotalStorage() {
                return totalStorage;
            }

            public void setTotalStorage(int totalStorage) {
                this.totalStorage = totalStorage;
            }

            public int getFreeStorage() {
                return freeStorage;
            }

            public void setFreeStorage(int freeStorage) {
                this.freeStorage = freeStorage;
            }

            public int getProductId() {
                return productId;
            }

            public void setProductId(int productId) {
                this.productId = productId;
            }
        }

}

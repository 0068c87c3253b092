package com.vivo.vdfs;

/** Stand-in for the distributed-device SDK's discovery types. */
public class DeviceDiscovery {

    /** A device the distributed-device service knows. */
    public static class VDDeviceInfo {

        private String deviceId;
        private String deviceName;
        private String bleDeviceId;
        private String bleDeviceName;
        private String accountId;
        private String openId;
        private String wifiIp;
        private String androidVersion;
        private String devUUID;
        private String devVAID;
        private int deviceType;
        private int deviceStatus;
        private int capability;
        private int connectType;
        private int screenWidth;
        private int screenHeight;
        private boolean bleFound;
        private boolean udpFound;
        private boolean connected;

        public String getDeviceId() {
            return deviceId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getBleDeviceId() {
            return bleDeviceId;
        }

        public String getBleDeviceName() {
            return bleDeviceName;
        }

        public String getAccountId() {
            return accountId;
        }

        public String getOpenId() {
            return openId;
        }

        public String getWifiIp() {
            return wifiIp;
        }

        public String getAndroidVersion() {
            return androidVersion;
        }

        public String getDevUUID() {
            return devUUID;
        }

        public String getDevVAID() {
            return devVAID;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public int getDeviceStatus() {
            return deviceStatus;
        }

        public void setDeviceStatus(int deviceStatus) {
            this.deviceStatus = deviceStatus;
        }

        public int getCapability() {
            return capability;
        }

        public int getConnectType() {
            return connectType;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public int getScreenHeight() {
            return screenHeight;
        }

        public boolean isBleFound() {
            return bleFound;
        }

        public boolean isUdpFound() {
            return udpFound;
        }

        public boolean isConnected() {
            return connected;
        }
    }
}

/*
 * Holds an int code, a msg string and a list of DataBean records, each record describing one
 * device with two boolean flags, two int fields, a long timestamp and two strings. Every member
 * just stores or returns its field with no checks, copying or conversion, so values read back are
 * exactly what was last set, or the Java defaults (0, false, null) when never set.
 */
package com.android.notes.cloudsync.data;

import java.util.List;

public class CloudDeviceInfoBean {

    private int code;
    private String msg;

    /**
     * getData returns this same list object, so changes a caller makes to it show up in the bean.
     */
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The Integer argument is unboxed into the int field, so passing null throws
     * NullPointerException.
     */
    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class DataBean {

        private boolean currentDevice;
        private boolean defaultImage;
        private int deviceType;
        private int imageOrigin;
        /**
         * Kept as a long, so any timestamp value passes through without narrowing.
         */
        private long lastReportTime;
        private String model;
        private String modelImageUrl;

        public int getDeviceType() {
            return deviceType;
        }

        public int getImageOrigin() {
            return imageOrigin;
        }

        public long getLastReportTime() {
            return lastReportTime;
        }

        public String getModel() {
            return model;
        }

        public String getModelImageUrl() {
            return modelImageUrl;
        }

        public boolean isCurrentDevice() {
            return currentDevice;
        }

        public boolean isDefaultImage() {
            return defaultImage;
        }

        public void setCurrentDevice(boolean currentDevice) {
            this.currentDevice = currentDevice;
        }

        public void setDefaultImage(boolean defaultImage) {
            this.defaultImage = defaultImage;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public void setImageOrigin(int imageOrigin) {
            this.imageOrigin = imageOrigin;
        }

        public void setLastReportTime(long lastReportTime) {
            this.lastReportTime = lastReportTime;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public void setModelImageUrl(String modelImageUrl) {
            this.modelImageUrl = modelImageUrl;
        }
    }

}

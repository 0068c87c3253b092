package com.android.notes.cloudsync.data;

/**
 * The cloud space answer of the cloud notes server: code, msg and data (total and used size).
 */
public class CloudSpaceBean {
    private int code;

    private String msg;

    private SpaceData data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public SpaceData getData() {
        return data;
    }

    public static class SpaceData {
        private long totalSize;

        private long usedSize;

        public long getTotalSize() {
            return totalSize;
        }

        public long getUsedSize() {
            return usedSize;
        }
    }
}

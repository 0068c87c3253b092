package com.android.notes.cloudsync.data;

/**
 * The cloud space answer of the notes server: code, message, and the account's total and used
 * bytes.
 */
public class CloudSpaceBean {
    private int code;

    private String msg;

    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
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

/*
 * Serializable data holders for a command exchange about a doodle. The outer bean carries a
 * command string, a result code and a nested data bean with the saved file's path, MIME type, size
 * and source path. A separate bean pairs a command with a boolean result; the setters store values
 * without checks.
 */
package com.android.notes.tuya.crossdevice;

import java.io.Serializable;

/**
 * Fields are read and written only through the accessors below.
 */
public class GraffitiJsonBean implements Serializable {

    private String cmd; //命令

    private GraffitiDataBean data; //涂鸦数据

    /**
     * Stays 0 when never set.
     */
    private int resultCode;

    public String getCmd() {
        return cmd;
    }

    public GraffitiDataBean getData() {
        return data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setData(GraffitiDataBean data) {
        this.data = data;
    }

    /**
     * Each field is set independently, and nothing checks that the path, type and size agree with
     * each other.
     */
    public static class GraffitiDataBean implements Serializable {

        private String savePath; //涂鸦保存路径

        private String mimeType;

        private long fileSize; //涂鸦文件大小

        public String getSourceGraffitiPath() {
            return sourceGraffitiPath;
        }

        public void setSourceGraffitiPath(String sourceGraffitiPath) {
            this.sourceGraffitiPath = sourceGraffitiPath;
        }

        /**
         * Although it is declared after its accessors, this field is handled like the others.
         */
        private String sourceGraffitiPath; //源涂鸦

        public long getFileSize() {
            return fileSize;
        }

        public String getMimeType() {
            return mimeType;
        }

        public String getSavePath() {
            return savePath;
        }


        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public void setSavePath(String savePath) {
            this.savePath = savePath;
        }
    }

    /**
     * Used apart from the outer bean, and result is false until it is set.
     */
    public static class CallResultBean implements Serializable {
        private String cmd;

        private boolean result;

        public String getCmd() {
            return cmd;
        }

        public boolean isResult() {
            return result;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public void setResult(boolean result) {
            this.result = result;
        }
    }

}

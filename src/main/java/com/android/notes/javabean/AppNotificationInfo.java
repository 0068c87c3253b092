/*
 * Holds one notification entry with a version, a message type, a package name, a class name and
 * extra text. Each field defaults to 0 or an empty string, so a getter returns null only after a
 * setter has stored null. Fields are filled one at a time through setters, and toString summarises
 * most of them on one line.
 */
package com.android.notes.javabean;

public class AppNotificationInfo {

    private int version = 0;

    private int msgType = 0;  // 0 透传，1点击执行intent

    private String packageName = "";

    private String className = "";

    private String extraText = "";

    public AppNotificationInfo() {
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The output is comma-separated key:value pairs in a fixed order; e.g. a fresh instance
        // with version 2 prints version:2,msgType:0,packageName:,className:
        sb.append("version:").append(version)
                .append(",msgType:").append(msgType)
                .append(",packageName:").append(packageName)
                .append(",className:").append(className);
        return sb.toString();
    }
}

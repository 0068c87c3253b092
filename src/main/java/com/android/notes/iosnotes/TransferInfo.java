/*
 * Bean that Gson fills from the JSON describing a transfer, with each field name serving as the
 * JSON key it reads.
 */
package com.android.notes.iosnotes;

/**
 * iOS 传输命令交互json对应的Bean
 */

public class TransferInfo {

    private String deviceName;
    private long fileSize;
    private int noteCount;
    private int protocolVersion;
    private String iOSVersion;

    /**
     * Gson calls this no-argument constructor before filling fields, so absent keys keep the
     * defaults; {"deviceName":"x"} gives protocolVersion 1, noteCount 0, fileSize 0 and a null
     * iOSVersion.
     */
    public TransferInfo() {
        protocolVersion = 1;//默认为1
        noteCount = 0;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getNoteCount() {
        return noteCount;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public String getiOSVersion() {
        return iOSVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setNoteCount(int noteCount) {
        this.noteCount = noteCount;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setiOSVersion(String iOSVersion) {
        this.iOSVersion = iOSVersion;
    }
}

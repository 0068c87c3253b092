/*
 * Gson model of one file sent with a note. It records the name, directory and absolute path, type,
 * total and current length, MD5 and last modification time.
 */
package com.android.notes.synergy.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * 同步的文件模型构造
 */
public class SynergyFile {
    /**
     * 文件名称
     */
    @SerializedName("fileName")
    public String fileName;

    /**
     * 目录路径
     */
    @SerializedName("dirPath")
    public String dirPath;

    /**
     * 绝对路径
     */
    @SerializedName("absolutePath")
    public String absolutePath;

    /**
     * 文件类型
     */
    @SerializedName("fileType")
    public int fileType;

    /**
     * 大小
     */
    @SerializedName("length")
    public long length;

    /**
     * 当前长度
     */
    @SerializedName("curLength")
    public long curLength;

    /**
     * MD5 值
     */
    @SerializedName("md5")
    public String md5;

    /**
     * 最后修改时间
     */
    @SerializedName("lastModifyTime")
    public long lastModifyTime;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SynergyFile that = (SynergyFile) o;
        // Only fileName, absolutePath, fileType, length and lastModifyTime are compared, and
        // dirPath, curLength and md5 are ignored. A copy with a smaller curLength therefore equals
        // the finished one when those five fields match.
        return fileType == that.fileType && length == that.length && lastModifyTime == that.lastModifyTime && Objects.equals(fileName, that.fileName) && Objects.equals(absolutePath, that.absolutePath);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the five fields that equals compares.
        return Objects.hash(fileName, absolutePath, fileType, length, lastModifyTime);
    }

    @Override
    public String toString() {
        // Prints every field, including the three that equals skips.
        return "SynergyFile{" +
                "fileName='" + fileName + '\'' +
                ", dirPath='" + dirPath + '\'' +
                ", absolutePath='" + absolutePath + '\'' +
                ", fileType=" + fileType +
                ", length=" + length +
                ", curLength=" + curLength +
                ", md5='" + md5 + '\'' +
                ", lastModifyTime=" + lastModifyTime +
                '}';
    }
}

/*
 * A mutable holder filled by fromJson. A new instance starts as STAT_QUERY_FAILED, so the helper's
 * error paths and a reply without a stat key both read as failed. doDownloadProgress acts only on
 * STAT_NEW_VERSION with a non-empty durl.
 */
package com.vivo.upgradelibrary.upmode.appdialog;

import org.json.JSONObject;

/**
 * <p> 应用商店返回的升级信息
 */
public class AppUpdateInfo {
    /**
     * 有新版本
     */
    public static final int STAT_NEW_VERSION = 210;
    /**
     * 查询失败（网络或返回内容错误）
     */
    public static final int STAT_QUERY_FAILED = -1;

    public int stat = STAT_QUERY_FAILED;
    public int vercode;
    public String vername;
    public int level;
    public String durl;
    public String filename;
    public long size;
    public long patchSize;

    /**
     * 实际要下载的大小
     */
    public long getRealSize() {
        return size;
    }

    /**
     * 解析应用商店的返回内容
     *
     * @param json 返回内容
     */
    public static AppUpdateInfo fromJson(String json) {
        AppUpdateInfo info = new AppUpdateInfo();
        try {
            JSONObject object = new JSONObject(json);
            // A reply without a stat key counts as failed rather than as 0.
            info.stat = object.optInt("stat", STAT_QUERY_FAILED);
            info.vercode = object.optInt("vercode");
            info.vername = object.optString("vername", null);
            info.level = object.optInt("level");
            // A missing durl stays null, which doDownloadProgress treats as having no download.
            info.durl = object.optString("durl", null);
            info.filename = object.optString("filename", null);
            info.size = object.optLong("size");
        } catch (Exception e) {
            // Text that is not a JSON object gives a failure info.
            info.stat = STAT_QUERY_FAILED;
        }
        return info;
    }

    @Override
    public String toString() {
        // Only stat, vercode and level appear in the helper's log lines.
        return "AppUpdateInfo{stat=" + stat + ", vercode=" + vercode + ", level=" + level + "}";
    }
}

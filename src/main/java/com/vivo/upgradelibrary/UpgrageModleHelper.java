/*
 * Runs update queries on one background thread and hands each result to the main thread, where a
 * generation counter drops results of queries that were superseded or stopped. A query builds a
 * GET URL from the store host property, the package name, its version code and the flags, and
 * parses the JSON reply into AppUpdateInfo; any failure yields an info marked as failed. Call
 * initialize first: without an application the query sends an empty package name and version 0,
 * and download does nothing.
 */
package com.vivo.upgradelibrary;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.upgradelibrary.common.bean.Identifier;
import com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeButtonOnClickListener;
import com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p> 升级 SDK 的入口：向应用商店查询新版本，有新版本时交给下载
 * <p> 应用商店地址取系统属性 {@link #HOST_PROPERTY}，默认指向本机
 */
public final class UpgrageModleHelper {
    private static final String TAG = "UpgrageModleHelper";

    /**
     * 应用商店地址的系统属性
     */
    public static final String HOST_PROPERTY = "notes.appstore.host";
    private static final String DEFAULT_HOST = "http://localhost";
    private static final String QUERY_PATH = "/upgrade/query";
    private static final int TIMEOUT = 10000;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile UpgrageModleHelper sInstance;

    /**
     * A single thread runs queries one at a time, in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application application;
    private Identifier identifier;
    /**
     * 每次查询加一，停止查询时也加一，过期的查询结果不再回调
     */
    private volatile int queryGeneration;

    private UpgrageModleHelper() {
    }

    public static UpgrageModleHelper getInstance() {
        if (sInstance == null) {
            synchronized (UpgrageModleHelper.class) {
                if (sInstance == null) {
                    sInstance = new UpgrageModleHelper();
                }
            }
        }
        return sInstance;
    }

    public void initialize(Application application, Identifier identifier) {
        this.application = application;
        this.identifier = identifier;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    /**
     * 查询新版本，结果在主线程回调给 listener
     */
    public void doQueryProgress(final UpgradeConfigure configure, final OnUpgradeQueryListener listener,
            final OnExitApplicationCallback callback) {
        // The number is taken on the calling thread before the task is queued. Example: query A
        // gets 1 and query B gets 2; when A's result arrives queryGeneration is 2, so A is dropped
        // and only B reaches its listener.
        final int generation = ++queryGeneration;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final AppUpdateInfo info = query(configure);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the result is delivered, so a stop issued while the post is
                        // still pending drops it.
                        if (generation != queryGeneration) {
                            Log.d(TAG, "query stopped, drop result " + info);
                            return;
                        }
                        if (listener != null) {
                            listener.onUpgradeQueryResult(info);
                        }
                    }
                });
            }
        });
    }

    /**
     * 有新版本时打开下载地址，只打开应用商店同一主机上的 http(s) 地址
     */
    public void doDownloadProgress(AppUpdateInfo info, OnUpgradeButtonOnClickListener listener) {
        // Only a reply with STAT_NEW_VERSION and a download URL goes further; a failed query stops
        // here.
        if (info == null || info.stat != AppUpdateInfo.STAT_NEW_VERSION || TextUtils.isEmpty(info.durl)
                || application == null) {
            Log.d(TAG, "no download, " + info);
            return;
        }
        // normalizeScheme lowercases the scheme, so the comparison below does not depend on its
        // case.
        Uri uri = Uri.parse(info.durl).normalizeScheme();
        // The property is read again for each download; when it is unset the host is localhost.
        String storeHost = Uri.parse(System.getProperty(HOST_PROPERTY, DEFAULT_HOST)).getHost();
        if (!("https".equals(uri.getScheme()) || "http".equals(uri.getScheme()))
                || uri.getHost() == null || !uri.getHost().equalsIgnoreCase(storeHost)) {
            Log.w(TAG, "download not from the app store, " + info);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The application context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If the activity cannot start, for example because no app handles the URL, the error is
        // logged and ignored.
        try {
            application.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "doDownloadProgress", e);
        }
    }

    /**
     * 查询并在有新版本时下载
     */
    public void doUpdateProgress(UpgradeConfigure configure, OnExitApplicationCallback callback) {
        // A null configure becomes flags 0, and each result is passed straight to
        // doDownloadProgress.
        doQueryProgress(configure != null ? configure : UpgradeConfigure.getConfigure(0),
                new OnUpgradeQueryListener() {
                    @Override
                    public void onUpgradeQueryResult(AppUpdateInfo appUpdateInfo) {
                        doDownloadProgress(appUpdateInfo, null);
                    }
                }, callback);
    }

    public void doStopQuery() {
        // Only results still in flight become stale; a running request finishes on the executor.
        queryGeneration++;
    }

    private AppUpdateInfo query(UpgradeConfigure configure) {
        HttpURLConnection connection = null;
        try {
            String packageName = application != null ? application.getPackageName() : "";
            long versionCode = 0;
            if (application != null) {
                PackageInfo packageInfo = application.getPackageManager().getPackageInfo(packageName, 0);
                versionCode = packageInfo.getLongVersionCode();
            }
            String host = System.getProperty(HOST_PROPERTY, DEFAULT_HOST);
            URL url = new URL(host + QUERY_PATH + "?pkg=" + URLEncoder.encode(packageName, "UTF-8")
                    + "&vercode=" + versionCode + "&flags=" + (configure != null ? configure.getFlags() : 0));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // A status other than 200 gives a failure info without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "query response " + connection.getResponseCode());
                return new AppUpdateInfo();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return AppUpdateInfo.fromJson(out.toString("UTF-8"));
        } catch (Exception e) {
            Log.w(TAG, "query failed: " + e);
            return new AppUpdateInfo();
        } finally {
            // disconnect runs on every path: success, bad status or exception.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

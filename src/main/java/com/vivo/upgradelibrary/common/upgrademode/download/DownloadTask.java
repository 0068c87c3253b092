/*
 * Downloads one update package on a background thread and reports back on the main thread. The
 * Builder fills the target file, temp file, size and URL from AppUpdateInfo, and DownloadManager
 * runs the task. run posts PrepareTask; doDownload checks preconditions, opens the connection,
 * follows redirects by hand and streams the body through transferData into the temp file. Every
 * outcome becomes a DownloadState that handleResult maps to SuccessTask, CancelTask, a retry or
 * FailedTask, all posted to one main-looper Handler, so callbacks arrive in posting order.
 * cancel() sets a volatile flag that the worker polls.
 */
package com.vivo.upgradelibrary.common.upgrademode.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.Logger;
import com.vivo.upgradelibrary.common.modulebridge.DelayUtils;
import com.vivo.upgradelibrary.common.modulebridge.MediaManager;
import com.vivo.upgradelibrary.common.modulebridge.ModuleBridge;
import com.vivo.upgradelibrary.common.net.BaseRequest;
import com.vivo.upgradelibrary.common.net.ConnectionHelper;
import com.vivo.upgradelibrary.common.upgrademode.upgradestats.UpgradeStatsListener;
import com.vivo.upgradelibrary.common.utils.BuildChecker;
import com.vivo.upgradelibrary.common.utils.NetworkUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <p> 下载任务
 */
public final class DownloadTask extends BaseRequest implements Runnable {

    /**
     * Final location of the package; it gets the temp file's contents only after the whole body
     * has been written.
     */
    private File targetFile;

    private File tempFile;

    private String url;

    /**
     * Expected byte count from appInfo.getRealSize(), or 0 when that is not positive or no appInfo
     * was set; 0 makes doDownload fail with state 4 before any request.
     */
    private long totalSize;

    /**
     * Written by cancel() on the caller's thread and polled on the download thread, so it must
     * stay volatile for the worker to see the change.
     */
    private volatile boolean cancelled;

    /**
     * Counts network retries across recursive doDownload calls; it is never reset, so the limit of
     * 3 covers the task's whole life.
     */
    private int retryCount;

    /**
     * Bound to the main looper, so every callback runnable runs on the UI thread in the order it
     * was posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    ProgressListener listener;

    DownloadCallback callback;

    private AppUpdateInfo appInfo;

    private UpgradeStatsListener statsListener;

    DownloadTask() {
    }

    /**
     * Only sets the flag and drops the task from DownloadManager; the running transfer stops at
     * its next cancelled check, which then posts CancelTask.
     */
    final void cancel() {
        Logger.warn("DownloadTask", "cancel download");
        this.cancelled = true;
        DownloadManager.getInstance().remove(this);
    }

    @Override
    public final void run() {

        Logger.debug("DownloadTask", "start download " + targetFile + " in thread " + Process.myTid());

        // collect is called only when BuildChecker.check returns false and MediaManager is
        // enabled.
        if (statsListener != null) {
            statsListener.start(false);
            if (!BuildChecker.check(ModuleBridge.getInstance().getContext())) {
                if (MediaManager.getInstance().isEnabled()) {
                    statsListener.collect();
                }
            }
        }
        // Posted before doDownload starts, so prepareDownload reaches the callback ahead of any
        // progress or result.
        handler.post(new PrepareTask(this));

        // doDownload, including any retries, finishes on this thread before statsListener.stop
        // runs.
        doDownload();
        if (statsListener != null) {
            statsListener.stop();
        }
    }

    /**
     * Code 0 reports an event and posts SuccessTask with the target path, 5 reports stats and
     * posts CancelTask, 2 may retry, and any other code goes to reportFailure.
     */
    private void handleResult(DownloadState state) {

        switch (state.getCode()) {
            case 0:
                String path = this.targetFile.getAbsolutePath();
                BuildChecker.reportEvent("00013|165", appInfo);
                handler.post(new SuccessTask(this, path));
                break;
            case 5:
                reportStats(state);
                handler.post(new CancelTask(this));
                break;
            case 2:
                Logger.debug("DownloadTask", "download network failed and retrytimes is " + retryCount);
                //网络下载失败时，最多重试3次
                if (retryCount < 3) {
                    // The retry runs doDownload again on the same thread; with retryCount starting
                    // at 0, a task makes at most 4 attempts before state 2 becomes a failure. The
                    // call nests inside the previous attempt's catch, so the older connection is
                    // disconnected only after the retry returns.
                    retryCount++;
                    doDownload();
                } else {
                    reportFailure(state);
                }
                break;
            default:
                reportFailure(state);
        }
    }

    //实现下载功能
    private void doDownload() {

        HttpURLConnection connection = null;

        // A cancel before or between attempts ends here with state 5, and no connection is opened.
        if (cancelled) {
            DownloadState state = new DownloadState(5, "cancel download");
            handleResult(state);
            return;
        }

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if (0 == totalSize) {
            DownloadState state = new DownloadState(4, "total download is 0");
            handleResult(state);
            return;
        }

        if (null == tempFile || null == targetFile) {
            DownloadState state = new DownloadState(4, "unknown error");
            handleResult(state);
            return;
        }

        // A target already present with exactly totalSize bytes counts as done, and the network is
        // skipped.
        if (targetFile.exists() && targetFile.length() == totalSize) {

            DownloadState state = new DownloadState(0, "success");
            handleResult(state);
            return;
        }
        BuildChecker.reportEvent("00011|165", appInfo);

        // The temp file is prepared and, if a directory sits at its path, deleted, so its length
        // can be read as the bytes already downloaded.
        MediaManager.getInstance().prepareFile(tempFile);

        DelayUtils.delay(50);

        try {

            if (tempFile.isDirectory()) {
                MediaManager.getInstance().deleteDirectory(tempFile.getAbsolutePath());
            }

            long currentBytes;

            // An existing temp file is treated as a partial download: 3,000,000 of 12,000,000
            // bytes reports progress 0.25 before any request and asks for bytes=3000000- on
            // redirected requests.
            if (tempFile.exists()) {

                currentBytes = tempFile.length();
            } else {
                currentBytes = 0;
                MediaManager.getInstance().createFile(tempFile);
            }

            notifyProgress(1.0F * currentBytes / totalSize);

            // domain comes from decodeResponse of the URL's query parameters and goes only to the
            // first connection; the request URL itself has its query part removed.
            String domain = (String) decodeResponse(parseQuery(url));

            String urlString = getBaseUrl(url);

            Logger.debug("DownloadTask", "download url:" + urlString);

            URL url = new URL(urlString);

            int redirectionCount = 0;

            // Post-increment gives redirectionCount values 1 to 4 inside the loop, so at most 4
            // requests go out, the first and up to 3 redirects; a further redirect leads to the
            // too many redirects state.
            while (redirectionCount++ < 4) {

                if (redirectionCount == 1) {

                    // Only the first request goes through ConnectionHelper with the domain; later
                    // hops open a plain connection to the redirect target with 45000 set as
                    // connect and read timeout.
                    connection = ConnectionHelper.obtainConnection(url, domain, 45000, 45000);
                } else {

                    connection = (HttpURLConnection) url.openConnection();

                    connection.setConnectTimeout(45000);
                    connection.setReadTimeout(45000);

                    if (currentBytes > 0) {

                        connection.addRequestProperty("Range", "bytes=" + currentBytes + "-");
                        Logger.debug("DownloadTask", "continue download " + tempFile + " current bytes is " + currentBytes);
                    }
                }

                // Automatic redirects are off so the loop can follow Location itself and reapply
                // the timeouts and Range header on each hop.
                connection.setInstanceFollowRedirects(false);
                int responseCode = connection.getResponseCode();
                Logger.debug("DownloadTask", "get ResponseCode " + responseCode + " content Length" + connection.getContentLength() + " redirectionCount " + redirectionCount);
                switch (responseCode) {
                    // 200 means the server sent the whole body, so the temp file is overwritten;
                    // 206 means it honoured the range, so bytes are appended.
                    case HttpURLConnection.HTTP_OK:
                        transferData(connection, false);
                        return;
                    case HttpURLConnection.HTTP_PARTIAL:
                        transferData(connection, true);
                        return;
                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                    case 307:
                        String location = connection.getHeaderField("Location");
                        connection.disconnect();
                        // Location is resolved against the current URL, so relative redirects also
                        // work.
                        url = new URL(url, location);
                        break;
                    // On 416 the temp file is deleted so a later download starts from zero, and
                    // state 1 is reported as a failure without a retry.
                    case 416:
                        Logger.debug("DownloadTask", connection.getResponseMessage() + ", delete temp file.");
                        tempFile.delete();
                        DownloadState state = new DownloadState(1, "http range error");
                        handleResult(state);
                        return;
                    default:
                        state = new DownloadState(1, "default http response code");
                        handleResult(state);
                        return;
                }


            }
            DownloadState state = new DownloadState(1, "too many redirects");
            handleResult(state);
        } catch (FileNotFoundException e) {
            Logger.error("DownloadTask", "Exception:" + e);
            DownloadState state = new DownloadState(3, "Exception:" + e);
            handleResult(state);
        } catch (SocketException e) {
            Logger.error("DownloadTask", "Exception:" + e);
            DownloadState state = new DownloadState(2, "Exception:" + e);
            handleResult(state);
        } catch (IOException e) {
            Logger.error("DownloadTask", "Exception:" + e);
            // ENOSPC in the message marks a full storage device, reported as state 3 with no
            // retry; any other IOException, including those thrown in transferData, is state 2 and
            // retried.
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("ENOSPC")){
                DownloadState state = new DownloadState(3, "Exception:" + e);
                handleResult(state);
            }else{
                DownloadState state = new DownloadState(2, "Exception:" + e);
                handleResult(state);
            }
        } catch (Exception e) {
            Logger.error("DownloadTask", "Exception:" + e);
            DownloadState state = new DownloadState(4, "Exception:" + e);
            handleResult(state);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

    }


    /**
     * 数据传输
     *
     * @param connection HttpUrlConnection
     */
    private void transferData(HttpURLConnection connection, boolean isResume) throws IOException {

        InputStream in = null;

        OutputStream out = null;

        try {

            Logger.debug("DownloadTask", "start transferData " + isResume);
            in = connection.getInputStream();
            // isResume picks append or overwrite, so the length read next is the kept size: the
            // full partial size on 206, zero on 200.
            out = new FileOutputStream(tempFile, isResume);

            long currentBytes = tempFile.length();
            notifyProgress(1.0F * currentBytes / totalSize);

            byte[] buffer = new byte[8 * 1024];

            // Bytes between progress updates are about one eight-hundredth of totalSize, at least
            // 2048: 16,000,000 bytes gives 20,000, while 1,000,000 gives 1250, raised to 2048.
            long bufferSize = (int) (totalSize / 100 / 8);

            //进度通知间隔最小为2KB
            if (bufferSize < (2 * 1024)) {
                bufferSize = (2 * 1024);
            }

            int accumulate = 0;

            int offset;

            Logger.debug("DownloadTask", "pid: " + Process.myTid() + " writefile start");

            while (true) {

                // Checked before every read, so a cancel stops the transfer within one 8 KB
                // buffer; the partial temp file is kept for a later resume.
                if (cancelled) {

                    DownloadState state = new DownloadState(5, "cancel download");
                    handleResult(state);
                    return;
                }

                offset = in.read(buffer);

                if (offset == -1) {
                    break;
                }

                out.write(buffer, 0, offset);

                accumulate += offset;

                currentBytes += offset;

                // 仅当累计量超过阈值或下载完毕才通知更新进度
                if (accumulate >= bufferSize || currentBytes >= totalSize) {

                    // Checked again here so that no progress is posted after a cancel.
                    if (cancelled) {

                        DownloadState state = new DownloadState(5, "cancel download");
                        handleResult(state);
                        return;
                    }

                    if (totalSize != 0) {

                        notifyProgress(1.0F * currentBytes / totalSize);
                        accumulate = 0;
                    }
                }
            }

            Logger.debug("DownloadTask", "pid: " + Process.myTid() + " writefile end");

            // The temp file is moved only after the stream ends; the size check then chooses
            // success or state 3, and a missing target gives state 4.
            MediaManager.moveFile(tempFile, targetFile);

            // 删除临时文件
            tempFile.delete();

            if (targetFile.exists()) {

                if (targetFile.length() == totalSize) {

                    DownloadState state = new DownloadState(0, "success");
                    handleResult(state);
                } else {

                    DownloadState state = new DownloadState(3, "file size is error");
                    handleResult(state);
                }
            } else {

                DownloadState state = new DownloadState(4, "target file not exist");
                handleResult(state);
            }
        } finally {
            BuildChecker.closeQuietly(in);
            BuildChecker.closeQuietly(out);
        }
    }

    /**
     * 上报字段
     */
    @Override
    public final Map<String, String> getParams() {
        // Adds origin, locale, country, milliseconds since boot, network type and country code to
        // the base request parameters.
        Map<String, String> params = super.getParams();
        params.put("origin", Integer.toString(2));
        params.put("locale", Locale.getDefault().getLanguage());
        params.put("country", Locale.getDefault().getCountry());
        params.put("elapsedtime", Long.toString(SystemClock.elapsedRealtime()));
        params.put("nt", NetworkUtils.getNetworkType(ModuleBridge.getInstance().getContext()));
        params.put("countrycode", BuildChecker.getCountryCode());
        return params;
    }

    @Override
    protected final Object decodeField(String key, Object value) {
        // Neither decoding hook does any work for the download; both return null.
        return null;
    }

    @Override
    public final Object decodeResponse(Object json) {

        return null;
    }

    /**
     * 上报失败状态信息
     * 其中包括 下载失败的状态码，消息，文件地址等
     *
     * @param state 下载状态
     */
    private void reportFailure(DownloadState state) {
        // Stats go out first, then FailedTask is posted, which removes the task from
        // DownloadManager on the main thread.
        reportStats(state);
        handler.post(new FailedTask(this, state));
    }

    /**
     * 通知下载进度
     *
     * @param progress 进度
     */
    private void notifyProgress(float progress) {

        // progress is a fraction from 0 to 1, not a percentage; each call posts a new
        // ProgressTask.
        handler.post(new ProgressTask(this, progress));
    }

    /**
     * 上报所有状态统计数据
     *
     * @param state 下载状态
     */
    private void reportStats(DownloadState state) {
        // Reporting needs both a stats reporter and appInfo; code and message are added only for a
        // non-null state, while the download URL is always included.
        if (ModuleBridge.getInstance().getStatsReporter() != null && appInfo != null) {
            Map<String, String> statsMap = new HashMap<String, String>();
            if (state != null) {
                statsMap.put("d_param1", String.valueOf(state.getCode()));
                statsMap.put("d_param2", state.getMsg());
            }
            statsMap.put("d_param3", appInfo.durl);
            ModuleBridge.getInstance().getStatsReporter().report("00012|165", String.valueOf(appInfo.vercode), String.valueOf(appInfo.level), statsMap);
        }
    }

    // 返回去掉参数部分的地址，没有参数时返回原地址
    private static String getBaseUrl(String url) {
        try {
            int index = url.indexOf("?", url.indexOf(":"));
            if (index > 0) {
                return url.substring(0, index);
            }
        } catch (Exception e) {
            Logger.warn("DownloadTask", "get no params url parse error", e);
        }
        return url;
    }

    private static Map<String, String> parseQuery(String url) {

        // Returns null for an empty URL or one Uri cannot parse; empty keys are skipped, and for a
        // repeated key getQueryParameter keeps its first value.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        Map<String, String> params = new HashMap<String, String>();
        try {
            Uri uri = Uri.parse(url);
            for (String key : uri.getQueryParameterNames()) {
                if (!TextUtils.isEmpty(key)) {
                    params.put(key, uri.getQueryParameter(key));
                }
            }
        } catch (Exception e) {
            Logger.warn("DownloadTask", "uri parse error", e);
            return null;
        }
        return params;
    }

    public interface ProgressListener {

        /**
         * 下载进度回调
         *
         * @param progress 进度
         */
        void onProgressUpdate(float progress);
    }

    /**
     * Setters write straight into the task and can run in any order, but build must come last
     * because it derives files, size and URL from appInfo.
     */
    public static final class Builder {

        DownloadTask task;

        /**
         * 构造方法
         */
        public Builder() {
            task = new DownloadTask();
        }

        /**
         * 设置应用更新信息
         *
         * @param appInfo 更新信息
         * @return Builder
         */
        public final Builder setAppInfo(AppUpdateInfo appInfo) {
            task.appInfo = appInfo;
            return this;
        }

        /**
         * 设置下载状态回调
         *
         * @param listener 状态回调监听
         * @return Builder
         */
        public final Builder setCallback(DownloadCallback listener) {
            task.callback = listener;
            return this;
        }

        /**
         * 设置下载进度监听器
         *
         * @param listener 下载进度监听器
         * @return Builder
         */
        public final Builder setListener(ProgressListener listener) {
            task.listener = listener;
            return this;
        }

        /**
         * 数据统计
         *
         * @param statsListener 数据统计监听
         * @return Builder
         */
        public final Builder setStatsListener(UpgradeStatsListener statsListener) {

            task.statsListener = statsListener;

            return this;
        }

        /**
         * Without appInfo the task keeps null files and size 0, so it fails with state 4 when run;
         * each call returns the same task instance.
         */
        public final DownloadTask build() {

            if (task.appInfo != null) {
                task.targetFile = MediaManager.getInstance().getTargetFile(task.appInfo.filename);
                task.tempFile = MediaManager.getInstance().getTempFile(task.appInfo.durl);
                task.totalSize = task.appInfo.getRealSize() > 0 ? task.appInfo.getRealSize() : 0;
                task.url = task.appInfo.durl;
            }

            return task;
        }
    }
}

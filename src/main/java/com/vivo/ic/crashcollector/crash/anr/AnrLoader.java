/*
 * Collects ANR reports for the host package, at most a configured number of times per day, and
 * hands them to a listener. loadAnr checks the enable flag and a per-day read counter kept in
 * SharedPreferences. It then loads the last processed crash time from a serialized timestamp file
 * and the previous launch's info from preferences, and calls the subclass hooks copyDropBoxFiles,
 * readAnrInfos and getLatestCrashTime in that order. The collected infos are saved, the newest
 * crash time is written back to the timestamp file, and the current launch info is stored for the
 * next run. sendAnrInfo and sendAnrFile do nothing until loadAnr has set isLoading.
 */
package com.vivo.ic.crashcollector.crash.anr;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.vivo.ic.crashcollector.CrashCollector;
import com.vivo.ic.crashcollector.config.AnrConfig;
import com.vivo.ic.crashcollector.logfile.LogFileManager;
import com.vivo.ic.crashcollector.model.CollectorInfo;
import com.vivo.ic.crashcollector.settings.ConfigManager2;
import com.vivo.ic.crashcollector.utils.AnrListener;
import com.vivo.ic.crashcollector.utils.CrashFileUtils;
import com.vivo.ic.crashcollector.utils.CryptoUtils;
import com.vivo.ic.crashcollector.utils.FileUtils2;
import com.vivo.ic.crashcollector.utils.IoUtils;
import com.vivo.ic.crashcollector.utils.LogUtils2;
import com.vivo.ic.crashcollector.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class AnrLoader {
    /**
     * The preference file name is derived from the process name, so each process keeps its own
     * read counter, launch info and encryption flag.
     */
    protected static final String timestampPrefsName =
            CrashCollector.getInstance().getProcessName() + ".timestampmillis";
    /**
     * Filled on the first getAnrType call and returned unchanged afterwards.
     */
    private static String cachedAnrType;
    protected Context context;
    protected CrashFileUtils fileUtils;
    protected AnrListener listener;
    protected ArrayList anrInfoList;
    /**
     * Launch info saved by the previous loadAnr run; when non-null, createCollectorInfo takes its
     * fields in preference to the current cached info.
     */
    protected CollectorInfo lastLauncherInfo;
    protected boolean isLoading;
    /**
     * Start point handed to readAnrInfos, loaded from the timestamp file that the previous run
     * wrote.
     */
    protected long lastAnrTime = 0L;
    protected String anrDir;
    protected String debugDir;
    /**
     * Stays null when no Context was available at construction.
     */
    protected SharedPreferences prefs = null;

    /**
     * Takes its Context from the CrashCollector singleton; the Context passed to loadAnr later
     * replaces it.
     */
    public AnrLoader(AnrListener listener, CrashFileUtils fileUtils) {
        this.anrInfoList = new ArrayList();
        this.context = CrashCollector.getInstance().getContext();
        this.listener = listener;
        this.fileUtils = fileUtils;
        if (this.context != null) {
            this.prefs =
                    this.context.getApplicationContext().getSharedPreferences(timestampPrefsName, Context.MODE_PRIVATE);
        }
    }

    /**
     * Called by loadAnr before readAnrInfos, with the system dropbox path as source and anrDir as
     * target.
     */
    protected abstract void copyDropBoxFiles(String srcDir, String dstDir);

    /**
     * Returns the CollectorInfo objects for new ANRs; lastAnrTime and lastLauncherInfo are already
     * set when loadAnr calls it.
     */
    protected abstract List readAnrInfos();

    /**
     * Receives the list from readAnrInfos and gives the crash time that loadAnr persists as the
     * start point for the next run.
     */
    protected abstract long getLatestCrashTime(List list);


    public final void loadAnr(Context context) {

        if (!ConfigManager2.getInstance().isAnrEnabled()) {
            return;
        }
        if (context == null) {
            return;
        }

        if (this.isLoading) {
            return;
        }

        // reading is limited to a configured number of times per day
        long startReadTime = prefs.getLong("last_read_anr_time", System.currentTimeMillis());
        int readAnrTimes = prefs.getInt("has_read_anr_times", 0);
        LogUtils2.debug("BaseLoader", "readAnrTimes:" + readAnrTimes);
        boolean shouldReadAnr = true;
        SharedPreferences.Editor editor = prefs.edit();
        // The default of now for last_read_anr_time makes a first-ever call count as today with
        // zero reads. With a limit of 3, calls on one day store counts 1, 2 and 3, and the fourth
        // finds 3 >= 3 and stops. The first call on a new day resets the count to 1.
        if (DateUtils.isToday(startReadTime)) {
            if (readAnrTimes >= AnrConfig.getInstance().getMaxReadAnrTimes()) {
                shouldReadAnr = false;
            } else {
                editor.putInt("has_read_anr_times", readAnrTimes + 1);
                editor.putLong("last_read_anr_time", System.currentTimeMillis());
                editor.commit();
            }
        } else {
            editor.putInt("has_read_anr_times", 1);
            editor.putLong("last_read_anr_time", System.currentTimeMillis());
            editor.commit();
        }

        if (!shouldReadAnr) {
            LogUtils2.debug("BaseLoader", "read time over limit");
            return;
        }

        // From here anrDir and debugDir point under the storage dir; the subclass hooks and the
        // cleanup at the end use them.
        this.context = context;
        this.anrDir = StorageUtils.getStorageDir() + "/anr/";
        this.debugDir = StorageUtils.getStorageDir() + "/debug/";

        this.isLoading = true;

        LogUtils2.debug("BaseLoader", "readAndStorageAnr");
        if (!this.isLoading) {
            LogUtils2.debug("BaseLoader", "mIsLoading is false");
            return;
        }

        // Both values describe the previous run, so they must be read before the timestamp file
        // and last_load_launcher_info are overwritten further down.
        this.lastAnrTime = readTimestampFromFile();
        this.lastLauncherInfo = getLastLauncherInfoFromFile();
        LogUtils2.debug("BaseLoader", "last read anr timestamp:" + this.lastAnrTime);
        copyDropBoxFiles("/data/system/dropbox/", this.anrDir);

        List list = readAnrInfos();
        long timeStamp = 0;
        // The list goes to the crash file store only when fileUtils was given, but it is always
        // passed to LogFileManager.
        if (this.fileUtils != null) {
            CrashFileUtils.saveInfos(list);
        }
        LogFileManager.getInstance().saveLogFiles(list);

        timeStamp = getLatestCrashTime(list);

        LogUtils2.debug("BaseLoader", "writeTimeStampToFile start");

        // Stored as a serialized Long that readTimestampFromFile reads on the next run, so that
        // run starts from the newest crash time reported here. It is written even when the list is
        // empty.
        File file = new File(StorageUtils.getStorageDir() + "/timestamp");

        FileOutputStream os = null;
        ObjectOutputStream ois = null;

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            os = new FileOutputStream(file);
            ois = new ObjectOutputStream(os);

            ois.writeObject(timeStamp);
            ois.flush();
        } catch (Exception e) {
            LogUtils2.error("BaseLoader", "writeTimeStampToFile " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(ois);
            IoUtils.closeQuietly(os);
        }

        LogUtils2.debug("BaseLoader", "updateCurrentLauncherInfo");
        // Stores the current cached launch info and its encryption flag, so the next run's
        // getLastLauncherInfoFromFile can attribute ANRs to this launch.
        if (this.context != null && this.prefs != null) {
            this.prefs = this.context.getApplicationContext()
                    .getSharedPreferences(timestampPrefsName, Context.MODE_PRIVATE);
            editor = prefs.edit();
            String launcherInfo = CrashCollector.getInstance().getCacheInfoStr();
            editor.putBoolean("launcher_info_is_encrypt",
                    CrashCollector.getInstance().isEncrypt());
            editor.putString("last_load_launcher_info", launcherInfo);
            editor.commit();
        }

        try {
            // In debug mode the anr and debug directories are kept on disk; otherwise both are
            // removed after processing.
            if (!CrashCollector.getInstance().isDebugMode()) {
                FileUtils2.deleteDirectory(this.anrDir);
                FileUtils2.deleteDirectory(this.debugDir);
            }
        } catch (Exception e) {
            LogUtils2.error("BaseLoader", "deleteDirectory ");
        }

    }

    /**
     * Reads the saved ANR infos back from the crash file store and hands them to the listener;
     * needs both listener and fileUtils.
     */
    public final void sendAnrInfo() {
        LogUtils2.debug("BaseLoader", "sendAnrInfo");
        if (!this.isLoading) {
            LogUtils2.debug("BaseLoader", "mIsLoading is false");
            return;
        }
        if (this.listener != null && this.fileUtils != null) {
            List list = CrashFileUtils.readInfos("vivo.anrcrash");
            this.listener.send(list);
        }
    }

    /**
     * Delegates the upload of the log files saved during loadAnr to LogFileManager.
     */
    public final void sendAnrFile() {
        LogUtils2.debug("BaseLoader", "sendAnrFile");
        if (!this.isLoading) {
            LogUtils2.debug("BaseLoader", "mIsLoading is false");
            return;
        }
        LogFileManager.getInstance().sendLogFiles();
    }

    /**
     * Falls back to the current time when the file is missing or unreadable, so a run without a
     * stored time starts from now. The file holds one Long written by loadAnr; a
     * ClassCastException on other content is caught by the general handler.
     */
    private static long readTimestampFromFile() {
        long timestamp = System.currentTimeMillis();
        File file = new File(StorageUtils.getStorageDir() + "/timestamp");

        FileInputStream is = null;
        ObjectInputStream ois = null;

        if (!file.exists()) {
            IoUtils.closeQuietly(ois);
            IoUtils.closeQuietly(is);
            return timestamp;
        }

        try {
            is = new FileInputStream(file);
            ois = new ObjectInputStream(is);

            timestamp = ((Long) ois.readObject()).longValue();
            ois.close();

            is.close();
        } catch (EOFException e) {
            LogUtils2.error("BaseLoader", "readTimeStampFromFile " + e);
            // the timestamp file is incomplete, drop it
            try {
                if (file.exists())
                    file.delete();
            } catch (Exception ignored) {

            }
        } catch (Exception e) {
            LogUtils2.error("BaseLoader", "readTimeStampFromFile " + e);
        } finally {
            IoUtils.closeQuietly(ois);
            IoUtils.closeQuietly(is);
        }

        return timestamp;
    }

    /**
     * Rebuilds the CollectorInfo that the previous loadAnr stored under last_load_launcher_info.
     * Returns null when Context or prefs is missing, when the string is empty before or after
     * decryption, or when parsing throws, e.g. when a non-numeric mVersionCode makes
     * Integer.parseInt fail.
     */
    private CollectorInfo getLastLauncherInfoFromFile() {

        if (this.context == null || this.prefs == null) {
            return null;
        }

        this.prefs = this.context.getApplicationContext()
                .getSharedPreferences(timestampPrefsName, Context.MODE_PRIVATE);
        String infoStr = prefs.getString("last_load_launcher_info", "").trim();
        boolean isEncrypt = prefs.getBoolean("launcher_info_is_encrypt", false);
        if (TextUtils.isEmpty(infoStr)) {
            return null;
        }
        try {
            // Decrypts when the stored flag says encrypted; otherwise the text is parsed as
            // plain JSON.
            if (isEncrypt) {
                infoStr = CryptoUtils.decrypt(infoStr);
            }
            if (TextUtils.isEmpty(infoStr)) {
                return null;
            }
            CollectorInfo collectorInfo = new CollectorInfo();
            JSONObject jsonObject = new JSONObject(infoStr);
            collectorInfo.pkgName = jsonObject.optString("mPkgName");
            collectorInfo.processName = jsonObject.optString("mProcessName");
            collectorInfo.model = jsonObject.optString("model");
            collectorInfo.rv = jsonObject.optString("mRv");
            // Numeric fields are stored as strings; a missing key defaults to "0".
            collectorInfo.av = Integer.parseInt(jsonObject.optString("mAv", "0"));
            collectorInfo.an = jsonObject.optString("mAn");
            collectorInfo.sdkVersion = jsonObject.optString("mSdkVersion");
            collectorInfo.versionCode = Integer.parseInt(jsonObject.optString("mVersionCode", "0"));
            collectorInfo.versionName = jsonObject.optString("mVersionName");
            collectorInfo.launchType = Integer.parseInt(jsonObject.optString("mLaunchType", "0"));
            // A stored launch type of -1 is mapped to 2, the same value createCollectorInfo uses
            // when no previous launch is known.
            if (collectorInfo.launchType == -1) {
                collectorInfo.launchType = 2;
            }
            collectorInfo.launchTime = Long.parseLong(jsonObject.optString("mLaunchTime", "0"));
            collectorInfo.crashType = Integer.parseInt(jsonObject.optString("crashType", "0"));
            collectorInfo.rpkPkgName = jsonObject.optString("rpkPkgName");
            // A missing or zero crashType becomes 2, the value parseAnrLines sets for a report
            // that is not foreground.
            if (collectorInfo.crashType == 0) {
                collectorInfo.crashType = 2;
            }
            return collectorInfo;
        } catch (Exception e) {
            LogUtils2.error("BaseLoader", "getLastLauncherInfoFromFile ");
        }
        return null;
    }

    /**
     * Builds a fresh info marked as an ANR crash. Identity fields come from lastLauncherInfo when
     * present and otherwise from the current cached info; launchType and crashType then default to
     * 2, and launchTime falls back to the argument. Returns null when the collector has no cached
     * info.
     */
    protected final CollectorInfo createCollectorInfo(long launchTime) {
        CollectorInfo info = CrashCollector.getInstance().getCacheInfo();
        if (info == null) {
            return null;
        }
        CollectorInfo result = new CollectorInfo();
        result.pkgName = this.lastLauncherInfo != null ? this.lastLauncherInfo.pkgName : info.pkgName;
        result.processName =
                this.lastLauncherInfo != null ? this.lastLauncherInfo.processName : info.processName;
        result.model = this.lastLauncherInfo != null ? this.lastLauncherInfo.model : info.model;
        result.rv = this.lastLauncherInfo != null ? this.lastLauncherInfo.rv : info.rv;
        result.av = this.lastLauncherInfo != null ? this.lastLauncherInfo.av : info.av;
        result.an = this.lastLauncherInfo != null ? this.lastLauncherInfo.an : info.an;
        result.sdkVersion =
                this.lastLauncherInfo != null ? this.lastLauncherInfo.sdkVersion : info.sdkVersion;
        result.versionCode =
                this.lastLauncherInfo != null ? this.lastLauncherInfo.versionCode : info.versionCode;
        result.versionName =
                this.lastLauncherInfo != null ? this.lastLauncherInfo.versionName : info.versionName;
        result.launchType = this.lastLauncherInfo != null ? this.lastLauncherInfo.launchType : 2;
        result.launchTime =
                this.lastLauncherInfo != null ? this.lastLauncherInfo.launchTime : launchTime;
        result.isCrash = 1;

        result.crashType = this.lastLauncherInfo != null ? this.lastLauncherInfo.crashType : 2;

        result.crashInfo = "ANR";
        result.rpkPkgName =
                this.lastLauncherInfo != null ? this.lastLauncherInfo.rpkPkgName : info.rpkPkgName;
        return result;
    }

    /**
     * Returns true only when parseAnrLines accepts the report. logFileName is set to the file's
     * name even when the report is rejected, but not when opening the file throws.
     */
    protected static boolean parseAnrFile(File file, CollectorInfo collectorInfo) {
        boolean result = false;
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            result = parseAnrLines(bufferedReader, collectorInfo);
            collectorInfo.logFileName = file.getName();
            bufferedReader.close();
            fileReader.close();
        } catch (Exception e) {
            LogUtils2.debug("BaseLoader", e.getMessage());
            return false;
        }
        return result;
    }


    /**
     * Works like parseAnrFile but on a stream; the stream is closed through the readers, and
     * logFileName is left to the caller.
     */
    protected static boolean parseAnrStream(InputStream is, CollectorInfo collectorInfo) {
        boolean result = false;
        try {
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader bufferedReader = new BufferedReader(isr);
            result = parseAnrLines(bufferedReader, collectorInfo);
            bufferedReader.close();
            isr.close();
        } catch (Exception e) {
            LogUtils2.debug("BaseLoader", e.getMessage());
            return false;
        }
        return result;
    }

    /**
     * Scans the report header and fills collectorInfo in place. It returns true once a Package
     * line names collectorInfo.pkgName and either a Foreground line has been seen or ten non-empty
     * lines have been processed. A different package stops the scan with false, and so does
     * running out of lines first.
     */
    private static boolean parseAnrLines(BufferedReader bufferedReader,
            CollectorInfo collectorInfo) {
        if (collectorInfo == null) {
            return false;
        }
        try {
            String crashPkgName = "";

            String foreground = "";

            // only the header lines of the report are inspected
            int index = 0;
            // index counts only non-empty lines, since blank lines skip the increment.
            for (String line; (line = bufferedReader.readLine()) != null && index < 10; ) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                // The checks run in this order, so a line containing several keywords is handled
                // by the first match only; a line with both Process and Package goes to the
                // Process branch.
                if (line.contains("Softversion")) {
                    String[] temp = line.split(": ");
                    if (temp.length == 2) {
                        collectorInfo.rv = temp[1].trim();
                    }
                } else if (line.contains("Appversion")) {
                    // Expects three parts around " = ": for a value of "x = 1.2 y = 45" the parts
                    // are "x", "1.2 y" and "45". That gives versionCode 45, and versionName "1.2"
                    // from the first of the middle part's two words.
                    try {
                        String[] temp = line.split(": ");
                        if (temp.length == 2) {
                            String appInfo = temp[1];
                            if (!TextUtils.isEmpty(appInfo)) {
                                String[] appInfos = appInfo.split(" = ");
                                if (appInfos.length == 3) {
                                    collectorInfo.versionCode =
                                            Integer.parseInt(appInfos[2].trim());
                                    String[] packageInfos = appInfos[1].split(" ");
                                    if (packageInfos.length == 2) {
                                        collectorInfo.versionName = packageInfos[0].trim();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils2.debug("BaseLoader", "parseAnrCrashInfoFromFile readline Appversion ");
                    }
                } else if (line.contains("Process")) {
                    try {
                        String[] temp = line.split(": ");
                        if (temp.length == 2) {
                            String process = temp[1];
                            if (!TextUtils.isEmpty(process)) {
                                collectorInfo.processName = process.trim();
                            }
                        }
                    } catch (Exception e) {
                        LogUtils2.debug("BaseLoader", "parseAnrCrashInfoFromFile readline Process ");
                    }
                } else if (line.contains("Package")) {
                    try {
                        String[] temp = line.split(": ");
                        if (temp.length == 2) {
                            String packageInfo = temp[1];
                            // The package value must split into exactly three space-separated
                            // words; only the first is taken as the package name.
                            String[] packageInfos = packageInfo.split(" ");
                            if (packageInfos.length == 3
                                    && !TextUtils.isEmpty(packageInfos[0])) {
                                crashPkgName = packageInfos[0].trim();
                            }
                        }
                    } catch (Exception e) {
                        LogUtils2.debug("BaseLoader", "parseAnrCrashInfoFromFile readline Package ");
                    }
                } else if (line.contains("Foreground")) {
                    try {
                        String[] temp = line.split(": ");
                        if (temp.length == 2) {
                            foreground = temp[1];
                            // crashType 1 marks a foreground ANR, and 2 marks any other value.
                            if (foreground.contains("Yes")) {
                                collectorInfo.crashType = 1;
                            } else {
                                collectorInfo.crashType = 2;
                            }
                        }
                    } catch (Exception e) {
                        LogUtils2.debug("BaseLoader", "parseAnrCrashInfoFromFile readline Foreground ");
                    }
                }
                index++;
                // Acceptance is decided only once a package name is known; a Foreground line or
                // the line count alone never returns true.
                if (!TextUtils.isEmpty(crashPkgName)) {
                    if (!crashPkgName.equals(collectorInfo.pkgName)) {
                        break;
                    }

                    if (!TextUtils.isEmpty(foreground)) {
                        return true;
                    }
                    if (index >= 10) {
                        return true;
                    }
                }

            }
            bufferedReader.close();
        } catch (Exception e) {
            LogUtils2.error("BaseLoader", "parseAnrCrashInfoFromFile ");
            return false;
        }
        return false;
    }

    /**
     * Classifies the app once with AppUtils.isSystemApp and caches the resulting string for later
     * calls.
     */
    public static String getAnrType() {
        if (TextUtils.isEmpty(cachedAnrType)) {
            if (com.vivo.ic.crashcollector.utils.AppUtils.isSystemApp(
                    CrashCollector.getInstance().getContext())) {
                cachedAnrType = "system_app_anr";
            } else {
                cachedAnrType = "data_app_anr";
            }
            return cachedAnrType;
        } else {
            return cachedAnrType;
        }
    }
}

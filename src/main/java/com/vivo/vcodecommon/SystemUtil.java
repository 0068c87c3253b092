/*
 * Gathers device and app facts: free external storage, build and vendor system properties, process
 * name, IMEI, a storage chip id, and three identifiers (VAID, OAID, AAID) from an optional
 * provider class loaded by reflection. Property getters go through getSystemProperties, which
 * calls android.os.SystemProperties by reflection and substitutes a default for failures or empty
 * values. Several results live in static fields and are reused by later calls: software version,
 * IMEI, storage id, the StatFs and its block size, the reflected provider class and methods, and
 * the last identifier values. Only getUfsId takes a lock; the other caches are read and written
 * without synchronization.
 */
package com.vivo.vcodecommon;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vivo.vcodecommon.io.IoUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SystemUtil {
    /**
     * Fallback that getDefaultImei returns below Android Q; DEFAULT_IMEI_Q is used from Q on.
     */
    public static final String DEFAULT_IMEI = "123456789012345";
    public static final String DEFAULT_IMEI_Q = "100000000000010";
    /**
     * isVmsSupport stops retrying the provider class lookup once sReflectCount exceeds this.
     */
    public static final int MAX_REFLECT_COUNT = 3;
    private static final String REFLECT_CLASS = "com.vivo.identifier.IdentifierManager";
    /**
     * 300 MiB (300 × 1024 × 1024 bytes), the threshold used by isCommonDiskEnough.
     */
    private static final long SDCARD_LIMIT_SPACE = 314572800;
    public static final String UNKNOWN = "unknown";
    /**
     * Set once, when mStatFs is first created, and reused for every later path.
     */
    private static long mBlockSize;
    private static String mImei = "";
    private static String mSoftwareVersion;
    private static StatFs mStatFs;
    private static String mUfsid = "";
    private static Method sGetAaid;
    private static Method sGetOaid;
    private static Method sGetVaid;
    private static Class<?> sIdentifierClass;
    private static Method sIsSupport;
    private static final String TAG = RuleUtil.genTag(SystemUtil.class);
    /**
     * Zero-length array used only as the monitor for getUfsId.
     */
    private static final byte[] LOCK = new byte[0];
    private static AtomicInteger sReflectCount = new AtomicInteger(0);
    /**
     * Last non-empty identifier values; each stays "" until a provider lookup succeeds.
     */
    private static String sVaid = "";
    private static String sOaid = "";
    private static String sAaid = "";

    private SystemUtil() {
    }

    public static boolean isCommonDiskEnough() {
        return isDiskEnough(SDCARD_LIMIT_SPACE);
    }

    public static boolean isDiskEnough(long spaceSize) {
        // Strict comparison. When storage is unavailable the size is 0, so any non-negative
        // threshold gives false.
        return getAvailableMemorySize() > spaceSize;
    }

    /**
     * Free bytes on primary external storage, computed as available blocks times block size. Gives
     * 0 when the state is not "mounted", the directory is absent, or StatFs throws.
     */
    public static long getAvailableMemorySize() {
        long result = 0;
        try {
            if ("mounted".equals(Environment.getExternalStorageState())) {
                String path = Environment.getExternalStorageDirectory().getPath();
                if (new File(path).exists()) {
                    // Java evaluates the left operand first, so on the first call getStatFs has
                    // already set mBlockSize before it is read.
                    result = getStatFs(path).getAvailableBlocksLong() * mBlockSize;
                }
                LogUtil.i(TAG, "availableMemorySize = " + result);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "get disk free space error", e);
        }
        return result;
    }

    /**
     * Creates the StatFs on first use. Later calls restat it for the given path but keep the block
     * size from the first path.
     */
    private static StatFs getStatFs(String path) {
        if (mStatFs == null) {
            mStatFs = new StatFs(path);
            mBlockSize = mStatFs.getBlockSizeLong();
        } else {
            mStatFs.restat(path);
        }
        return mStatFs;
    }

    public static String getPDName() {
        return getSystemProperties("ro.vivo.product.model", UNKNOWN);
    }

    /**
     * Tries the internet-name property, then the market-name property, then Build.MODEL. A
     * property value whose lowercase form lacks the word tested by contains gets that word and a
     * space prepended, while Build.MODEL is used unchanged.
     */
    public static String getModelName() {
        String model = getSystemProperties("ro.vivo.internet.name", UNKNOWN);
        if (TextUtils.isEmpty(model) || UNKNOWN.equals(model)) {
            model = getSystemProperties("ro.vivo.market.name", UNKNOWN);
            if (UNKNOWN.equals(model) || TextUtils.isEmpty(model)) {
                model = Build.MODEL;
            } else if (!model.toLowerCase().contains("vivo")) {
                model = "vivo " + model;
            }
        } else if (!model.toLowerCase().contains("vivo")) {
            model = "vivo " + model;
        }
        return model;
    }

    public static String getAndroidVer() {
        return getSystemProperties("ro.build.version.release", UNKNOWN);
    }

    public static String getElapsedTime() {
        return String.valueOf(SystemClock.elapsedRealtime());
    }

    public static String getSoftwareVersion() {
        // getSystemProperties returns UNKNOWN rather than null here, so even a failed read is
        // cached and never retried.
        if (mSoftwareVersion == null) {
            mSoftwareVersion = getSystemProperties("ro.vivo.product.version", UNKNOWN);
        }
        return mSoftwareVersion;
    }

    public static String getAppPkgName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionCode(Context context) {
        return String.valueOf(PackageUtil.getAppVersionCode(context));
    }

    public static String getAppVersionName(Context context) {
        return PackageUtil.getAppVersionName(context);
    }

    public static String getRomVersion() {
        return getSystemProperties("ro.vivo.rom.version", UNKNOWN);
    }

    public static String getProcessName(Context context) {
        return getProcessNameByPID(context, android.os.Process.myPid());
    }

    /**
     * Scans the running app processes for the pid. No match, a null manager or list, or any
     * exception gives UNKNOWN.
     */
    public static String getProcessNameByPID(Context context, int pid) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
                if (runningApps != null) {
                    for (ActivityManager.RunningAppProcessInfo appProcess : runningApps) {
                        if (appProcess.pid == pid) {
                            return appProcess.processName;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getProcessName error", e);
        }
        return UNKNOWN;
    }

    public static String getCountryCode() {
        // Both lookups default to "", so the result is "" when neither property is set.
        String result = getSystemProperties("ro.product.country.region", "");
        if (TextUtils.isEmpty(result)) {
            result = getSystemProperties("ro.product.customize.bbk", "");
        }
        return result;
    }

    public static String getCustomName() {
        return getSystemProperties("ro.build.gn.custom", UNKNOWN);
    }

    /**
     * Invokes the hidden static SystemProperties.get(String) by reflection. A reflective failure
     * is logged and leaves the default, and a null or empty result is also replaced by the
     * default, so callers see "" only when they pass it as the default.
     */
    public static String getSystemProperties(String key, String defaultValue) {
        String value = defaultValue;
        try {
            value = (String) Class.forName("android.os.SystemProperties").getMethod("get", new Class[]{String.class}).invoke(null, new Object[]{key});
        } catch (Exception e) {
            LogUtil.e(TAG, "getSystemProperties key = " + key + " error ", e);
        }
        if (value == null || value.length() == 0) {
            return defaultValue;
        }
        return value;
    }

    public static boolean isOversea() {
        // Only the exact value "yes" counts.
        return "yes".equals(getSystemProperties("ro.vivo.product.overseas", ""));
    }

    public static boolean isVivo() {
        return !TextUtils.isEmpty(getSystemProperties("ro.vivo.market.name", ""));
    }

    public static boolean equalOrAboveAndroidQ() {
        // Q is API level 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        return false;
    }

    /**
     * Checks run in order: overseas build, then a release before Q, then a missing market-name
     * property. Each failing check logs its reason and returns false.
     */
    public static boolean isEnvSupportVms() {
        if (isOversea()) {
            LogUtil.i(TAG, "not support identifier, because is oversea");
            return false;
        } else if (!equalOrAboveAndroidQ()) {
            LogUtil.i(TAG, "not support identifier, because is not androidQ");
            return false;
        } else if (isVivo()) {
            return true;
        } else {
            LogUtil.i(TAG, "not support identifier, because is other brands");
            return false;
        }
    }

    /**
     * Looks up the provider class and its static isSupported(Context) once and caches both, then
     * invokes the method on every call. A missing class or method, an invocation error, or a null
     * Boolean (whose unboxing throws) all end in the catch and return false.
     */
    public static boolean isVmsSupport(Context context) {
        try {
            if (sIdentifierClass == null) {
                // The counter only grows after Class.forName returns, so a lookup that throws
                // leaves it unchanged, and sIdentifierClass stays null for the next attempt.
                if (sReflectCount.get() > MAX_REFLECT_COUNT) {
                    LogUtil.i(TAG, "not support identifier, because identifier not exsist");
                    return false;
                }
                sIdentifierClass = Class.forName(REFLECT_CLASS);
                sReflectCount.getAndIncrement();
            }
            if (sIdentifierClass != null && sIsSupport == null) {
                sIsSupport = sIdentifierClass.getMethod("isSupported", new Class[]{Context.class});
            }
            if (sIsSupport != null) {
                return ((Boolean) sIsSupport.invoke(null, new Object[]{context})).booleanValue();
            }
            return false;
        } catch (Exception e) {
            LogUtil.i(TAG, "getIsSupport failed " + e);
            return false;
        }
    }

    /**
     * Returns null when isEnvSupportVms fails, and the stored VAID when the provider reports no
     * support. Otherwise it queries getVAID; a null, empty or failed answer keeps the stored
     * value, so the caller gets the previous VAID, or "" if none was ever read.
     */
    public static String getVaid(Context context) {
        if (!isEnvSupportVms()) {
            return null;
        }
        if (!isVmsSupport(context)) {
            return sVaid;
        }
        String value = null;
        try {
            // This is set by the preceding isVmsSupport call whenever that call returned true.
            if (sIdentifierClass != null) {
                if (sGetVaid == null) {
                    sGetVaid = sIdentifierClass.getMethod("getVAID", new Class[]{Context.class});
                }
                if (sGetVaid != null) {
                    value = (String) sGetVaid.invoke(null, new Object[]{context});
                }
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "getVaid failed " + e);
        }
        if (!(TextUtils.isEmpty(value) || sVaid.equals(value))) {
            sVaid = value;
        }
        return sVaid;
    }

    /**
     * Same flow as getVaid, using getOAID and sOaid.
     */
    public static String getOaid(Context context) {
        if (!isEnvSupportVms()) {
            return null;
        }
        if (!isVmsSupport(context)) {
            return sOaid;
        }
        String value = null;
        try {
            if (sIdentifierClass != null) {
                if (sGetOaid == null) {
                    sGetOaid = sIdentifierClass.getMethod("getOAID", new Class[]{Context.class});
                }
                if (sGetOaid != null) {
                    value = (String) sGetOaid.invoke(null, new Object[]{context});
                }
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "getOaid failed " + e);
        }
        if (!(TextUtils.isEmpty(value) || sOaid.equals(value))) {
            sOaid = value;
        }
        return sOaid;
    }

    /**
     * Same flow as getVaid, using getAAID and sAaid.
     */
    public static String getAaid(Context context) {
        if (!isEnvSupportVms()) {
            return null;
        }
        if (!isVmsSupport(context)) {
            return sAaid;
        }
        String value = null;
        try {
            if (sIdentifierClass != null) {
                if (sGetAaid == null) {
                    sGetAaid = sIdentifierClass.getMethod("getAAID", new Class[]{Context.class});
                }
                if (sGetAaid != null) {
                    value = (String) sGetAaid.invoke(null, new Object[]{context});
                }
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "getAaid failed " + e);
        }
        if (!(TextUtils.isEmpty(value) || sAaid.equals(value))) {
            sAaid = value;
        }
        return sAaid;
    }

    public static String getDefaultImei() {
        return equalOrAboveAndroidQ() ? DEFAULT_IMEI_Q : DEFAULT_IMEI;
    }

    /**
     * From Android Q on, checkReadPrivilegedPhoneStatePermission must pass; before Q,
     * checkReadPhoneStatePermission must pass. Without the permission, or without a
     * TelephonyManager, the default IMEI is returned.
     */
    public static String getImei(Context context) {
        // A non-empty cache skips straight to the final return of mImei.
        if (!TextUtils.isEmpty(mImei)) {
            LogUtil.d(TAG, "getImei mImei empty");
        } else if ((!equalOrAboveAndroidQ() || PackageUtil.checkReadPrivilegedPhoneStatePermission(context)) && (equalOrAboveAndroidQ() || PackageUtil.checkReadPhoneStatePermission(context))) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                LogUtil.d(TAG, "getImei tm null");
                return getDefaultImei();
            }
            // TelephonyManager.getImei() exists from API 26 (O); a SecurityException is logged and
            // falls through to the next attempt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    mImei = tm.getImei();
                } catch (SecurityException e) {
                    LogUtil.e(TAG, "getDeviceId SecurityException ", e);
                }
            }
            // Anything that is not exactly 15 characters counts as invalid, and the reflected
            // getImei(int) for slot 0 is tried next.
            if (TextUtils.isEmpty(mImei) || mImei.length() != 15) {
                try {
                    mImei = (String) tm.getClass().getDeclaredMethod("getImei", new Class[]{Integer.TYPE}).invoke(tm, new Object[]{Integer.valueOf(0)});
                } catch (Exception e) {
                    LogUtil.i(TAG, "getImei error! ", e);
                }
            }
            // Clearing the cache makes the next call try again instead of reusing a bad value.
            if (TextUtils.isEmpty(mImei) || mImei.length() != 15) {
                mImei = "";
                return getDefaultImei();
            }
            return mImei;
        } else {
            LogUtil.d(TAG, "getImei no permission");
            return getDefaultImei();
        }
        return mImei;
    }

    /**
     * On Android 9 and later, tries the UFS id and then the eMMC id from the FtDeviceInfo class,
     * then the sysfs files read by getUfsId. Only a non-empty result sticks, so while every source
     * fails, each call repeats all of them.
     */
    public static String getUfsid() {
        if (TextUtils.isEmpty(mUfsid)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mUfsid = getUFSIdForAndroidP();
                if (TextUtils.isEmpty(mUfsid)) {
                    mUfsid = getEmmcIdForAndroidP();
                }
            }
            if (TextUtils.isEmpty(mUfsid)) {
                mUfsid = getUfsId();
            }
        }
        return mUfsid;
    }

    /**
     * Returns "" on any reflective failure, such as the class being absent. A null from the method
     * is passed through, and getUfsid treats it as empty.
     */
    private static String getEmmcIdForAndroidP() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return "";
        }
        try {
            Class<?> clazz = Class.forName("android.util.FtDeviceInfo");
            Object deviceInfo = clazz.newInstance();
            return (String) clazz.getMethod("getEmmcId", new Class[0]).invoke(deviceInfo, new Object[0]);
        } catch (Exception e) {
            LogUtil.i(TAG, "getEmmcIdForAndroidP failed " + e);
            return "";
        }
    }

    private static String getUFSIdForAndroidP() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return "";
        }
        try {
            Class<?> clazz = Class.forName("android.util.FtDeviceInfo");
            Object deviceInfo = clazz.newInstance();
            return (String) clazz.getMethod("getUFSId", new Class[0]).invoke(deviceInfo, new Object[0]);
        } catch (Exception e) {
            LogUtil.i(TAG, "getUFSIdForAndroidP failed " + e);
            return "";
        }
    }

    /**
     * Tries the UFS id file first, then the eMMC CID file. Each is read whole and trimmed, and ""
     * is returned when both are empty.
     */
    private static String getUfsId() {
        synchronized (LOCK) {
            String shortId = "";
            try {
                shortId = readTextFile(new File("/sys/ufs/ufsid"), 0, null).trim();
            } catch (Exception e) {
                LogUtil.i(TAG, "getUfsId error " + e.getMessage());
            }
            if (TextUtils.isEmpty(shortId)) {
                try {
                    shortId = readTextFile(new File("/sys/block/mmcblk0/device/cid"), 0, null).trim();
                } catch (Exception e) {
                    LogUtil.i(TAG, "getEmmcId error " + e.getMessage());
                }
            }
            return shortId;
        }
    }

    // max > 0 reads at most max bytes, max < 0 keeps the last -max bytes, max == 0 reads the whole file.
    private static String readTextFile(File file, int max, String ellipsis) {
        BufferedInputStream bis = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            bis = new BufferedInputStream(is);
            long fileLength = file.length();
            // There are three paths. max < 0 goes to the tail read, max == 0 with a length of 0 or
            // less goes to the chunked read-all, and everything else falls through to a single
            // sized read below.
            if (max <= 0 && (fileLength <= 0 || max != 0)) {
                int n;
                if (max >= 0) {
                    ByteArrayOutputStream contents = new ByteArrayOutputStream();
                    byte[] chunk = new byte[1024];
                    do {
                        // Stops at the first read shorter than 1024 bytes and treats it as the
                        // end.
                        n = bis.read(chunk);
                        if (n > 0) {
                            contents.write(chunk, 0, n);
                        }
                    } while (n == chunk.length);
                    return contents.toString();
                }
                byte[] cdata = null;
                byte[] readData = null;
                boolean full = false;
                // Two buffers of -max bytes alternate. cdata holds the last full chunk and readData
                // the one being read. The loop ends on a short read.
                while (true) {
                    // full only turns true after two full chunks have been swapped in; a partial
                    // last read below also sets it.
                    if (readData != null) {
                        full = true;
                    }
                    if (readData == null) {
                        readData = new byte[(-max)];
                    }
                    n = bis.read(readData);
                    if (n != readData.length) {
                        break;
                    }
                    byte[] temp = cdata;
                    cdata = readData;
                    readData = temp;
                }
                // Empty file: the first read returns -1 or 0, and nothing is kept.
                if (cdata == null && n <= 0) {
                    return "";
                }
                String limitedReadAsString;
                if (cdata == null) {
                    // File shorter than -max: the partial first read is the whole result, with no
                    // ellipsis.
                    limitedReadAsString = new String(readData, 0, n);
                } else {
                    if (n > 0) {
                        // Example with max -4 on "abcdefghij": chunks "abcd" and "efgh" fill, and
                        // the third read gets n = 2 ("ij"). cdata "efgh" shifts left by 2 and "ij"
                        // fills its end, giving "ghij", the last 4 bytes.
                        System.arraycopy(cdata, n, cdata, 0, cdata.length - n);
                        System.arraycopy(readData, 0, cdata, cdata.length - n, n);
                        full = true;
                    }
                    if (ellipsis == null || !full) {
                        limitedReadAsString = new String(cdata);
                    } else {
                        limitedReadAsString = ellipsis + new String(cdata);
                    }
                }
                return limitedReadAsString;
            }
            // Here max is positive or the length is known. It is capped to the file length, so max
            // 0 means the whole file.
            if (fileLength > 0 && (max == 0 || fileLength < ((long) max))) {
                max = (int) fileLength;
            }
            // One extra byte shows whether more than max bytes exist. Example: max 5 on a 10-byte
            // file reads 6 bytes, so nread 6 > 5 and the first 5 bytes are kept, plus the ellipsis
            // if one is given.
            byte[] data = new byte[(max + 1)];
            int nread = bis.read(data);
            String text;
            if (nread > 0) {
                if (nread > max) {
                    if (ellipsis == null) {
                        text = new String(data, 0, max);
                    } else {
                        text = new String(data, 0, max) + ellipsis;
                    }
                } else {
                    text = new String(data, 0, nread);
                }
            } else {
                text = "";
            }
            return text;
        } catch (Exception e) {
            // Any failure, including a missing file, yields "" rather than an exception.
            return "";
        } finally {
            IoUtil.closeQuietly(bis);
            IoUtil.closeQuietly(is);
        }
    }
}

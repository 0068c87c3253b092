/*
 * Identifies the ROM flavor and OS version of the device by reading system properties and a vendor
 * build class through reflection. isVivoRom3Plus is computed once when the class loads. The
 * series, OS name and OS version are cached in static fields after the first successful lookup and
 * recomputed while lookups keep failing. For the name and version, the FtBuild path is tried first
 * when BillDatabaseHelper.isAndroidQOrAbove() is true, and a legacy property read is the fallback.
 */
package com.vivo.upgradelibrary.common.utils;

import android.os.Build;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.Logger;

import java.lang.reflect.Method;

public class VivoRomUtils {
    /**
     * TAG is a compile-time constant, so it already has its value when detectRom3 runs during
     * static initialization.
     */
    private static final String TAG = "i";
    /**
     * Evaluated once at class initialization; later property changes do not affect it.
     */
    public static final boolean isVivoRom3Plus = detectRom3();

    private static String vivoSeries;
    private static String osName;
    /**
     * -1 marks that no version is cached; only positive values are served from the cache.
     */
    private static float cachedOsVersion = -1;
    /**
     * ro.vivo.rom
     * ro.vivo.rom.version
     */
    private static boolean detectRom3() {
        float ro = 0;
        float roVersion = 0;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = findMethod(cls, "get", String.class, String.class);
            // The first four characters of each property value are dropped and the rest is parsed
            // as a float. Parsing stops at the first failure, so a bad ro.vivo.rom value leaves
            // both numbers at 0.
            String spRo = (String) method.invoke(null, "ro.vivo.rom", "@><@");
            String spRoVersion = (String) method.invoke(null, "ro.vivo.rom.version", "@><@");
            ro = Float.parseFloat(spRo.substring(4));
            roVersion = Float.parseFloat(spRoVersion.substring(4));
        } catch (Exception e) {
            Logger.error(TAG, "get SystemProperties ro.vivo.rom/ro.vivo.rom.version failed.", e);
        }
        // Either number reaching 3 is enough.
        return ro >= 3f || roVersion >= 3f;
    }

    public static Method findMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes){
        Method method ;
        try {
            method = clazz.getDeclaredMethod(methodName, parameterTypes);
            // getDeclaredMethod may return a non-public method, hence setAccessible. Any lookup
            // failure, checked or not, escapes unchecked through rethrowUnchecked.
            method.setAccessible(true);
            return method ;
        } catch (Throwable localThrowable) {
            // The throw keyword satisfies the compiler; rethrowUnchecked always throws, so no
            // value is returned.
            throw rethrowUnchecked(localThrowable);
        }
    }

    public static boolean isIqooOs(){
        // The series is resolved once and cached as "IQOO", "NEX" or "VIVO" by the prefix of
        // ro.vivo.product.series; later calls skip the property read.
        if (TextUtils.isEmpty(vivoSeries)) {
            String vivoSeriesTemp = PropertyUtils2.getProperty("ro.vivo.product.series","VIVO");
            Logger.debug(TAG, "vivoSeries: " + vivoSeriesTemp);
            if (TextUtils.isEmpty(vivoSeriesTemp)){
                vivoSeries = "VIVO";
                // the series falls back to VIVO, which is never IQOO
                return false;
            }else if (vivoSeriesTemp.startsWith("IQOO")){
                vivoSeries = "IQOO";
            }else if (vivoSeriesTemp.startsWith("NEX")){
                vivoSeries = "NEX";
            }else{
                vivoSeries = "VIVO";
            }
        }
        Logger.debug(TAG, "vivoSeries = " + vivoSeries);
        // The cached series alone does not decide the result: the SDK check (newer than Android P,
        // API 28) and the RomVersionUtils.getRomVersion() check (at least 11) run on every call.
        return "IQOO".equals(vivoSeries) && Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                && RomVersionUtils.getRomVersion() >= 11f;
    }

    public static boolean isVos2() {
        Class<?> clazz;
        try {
            clazz = Class.forName("android.os.FtBuild");
            Method method = clazz.getMethod("getOsName");
            String os = (String) method.invoke(null);
            // The result is not cached, so every call repeats the reflective lookup. Any failure,
            // such as the class not existing, yields false.
            return "vos".equals(os);
        } catch (Exception e) {
            Logger.info(TAG, "isVos() Exception:" + e);
        }
        return false;
    }

    private static String loadOsName() {
        // Only a non-empty name is cached, so a failed or empty lookup is retried on the next
        // call.
        if (!TextUtils.isEmpty(osName)){
            return osName;
        }

        Class<?> clazz;
        if (BillDatabaseHelper.isAndroidQOrAbove()) {
            try {
                clazz = Class.forName("android.os.FtBuild");
                Method method = clazz.getMethod("getOsName");
                osName = (String) method.invoke(null);
            } catch (Exception e) {
                Logger.info(TAG, "getOsVersion error :" + e);
            }
        }
        // Falls back to the ro.vivo.os.name property, which may itself give empty text or null.
        if (TextUtils.isEmpty(osName)){
            osName = getOsNameLegacy();
        }
        return osName;
    }

    private static float getOsVersion(){
        float result = cachedOsVersion;
        if (result > 0f){
            return result;
        }
        Class<?> clazz;

        if (BillDatabaseHelper.isAndroidQOrAbove()){
            try {
                clazz = Class.forName("android.os.FtBuild");
                Method method = clazz.getMethod("getOsVersion");
                String osVersion = (String) method.invoke(null);
                // A non-numeric version throws NumberFormatException, which is caught below and
                // leaves the cache at its previous value.
                cachedOsVersion = Float.parseFloat(osVersion);
            } catch (Exception e) {
                Logger.info(TAG, "getOsVersion error :" + e);
            }
        }
        if (cachedOsVersion < 0f){
            // getOsVersionLegacy returns -1 on failure, so the cache stays unset and the lookup
            // repeats next time.
            cachedOsVersion = getOsVersionLegacy();
        }
        return cachedOsVersion ;
    }

    private static String getOsNameLegacy(){
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = findMethod(cls, "get", String.class, String.class);
            String osNameTemp = (String) method.invoke(null, "ro.vivo.os.name", "");
            return osNameTemp ;
        } catch (Exception e) {
            Logger.info(TAG, "getOsVersionBelowArdQ error :" + e);
            return null ;
        }

    }

    private static float getOsVersionLegacy(){
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method method = findMethod(cls, "get", String.class, String.class);
            String spRoVersion = (String) method.invoke(null, "ro.vivo.rom.version", "@><@");
            // As in detectRom3, the first four characters are dropped before parsing.
            String osVersionTemp = spRoVersion.substring(4);
            float result = Float.parseFloat(osVersionTemp);;
            return result ;
        } catch (Exception e) {
            Logger.info(TAG, "getOsVersionBelowArdQ error :" + e);
            return -1f ;
        }
    }

    public static boolean isOs11(){
        // Short-circuit order matters: when BuildChecker.isSpecialBuild() is true, neither the
        // version nor the name is looked up.
        if (!BuildChecker.isSpecialBuild() && getOsVersion() >= 12f && "Funtouch".equals(loadOsName())){
            Logger.info(TAG, "isOs11 true");
            return true;
        }
        Logger.info(TAG, "isOs11: false");
        return false;
    }

    public static String getOsName(){
        String result = loadOsName();
        if (TextUtils.isEmpty(result)){
            // The default is not stored, so a later call still retries loadOsName.
            result = "Funtouch";
            Logger.info(TAG,"obtainOsName: defaultValue");
        }
        return result ;
    }

    public static String getOsVersionString(){
        float result = getOsVersion();
        // String.valueOf(float) gives "12.0" for 12, and "-1.0" when no version could be read.
        return String.valueOf(result);
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        // T is inferred as RuntimeException at the call site, so checked throwables pass through
        // without a throws clause; the unchecked cast does not change the object thrown.
        throw (T) th;
    }

}

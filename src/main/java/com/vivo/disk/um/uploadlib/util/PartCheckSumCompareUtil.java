/*
 * Keeps checksum-comparison settings in the private uploads_sp SharedPreferences file: two boolean
 * flags and a checksum string per task id under the check_sum_ prefix.
 * isSupportFileCheckSumCompare combines the file flag with a size window to decide whether a
 * whole-file comparison applies.
 */
package com.vivo.disk.um.uploadlib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

public class PartCheckSumCompareUtil {

    private static final String SHARE_PREFERENCE_NAME = "uploads_sp";
    private static final String CHECK_SUM_SP_KEY = "check_sum_";
    /**
     * Binary sizes: MB is 1,048,576 bytes and GB is 1,073,741,824 bytes.
     */
    public static final long KB = 1024L;
    public static final long MB = KB * KB;
    public static final long GB = MB * KB;
    private static final String NEED_PART_CHECK_SUM_COMPARE_SP_KEY = "need_part_check_sum_compare";
    private static final String NEED_FILE_CHECK_SUM_COMPARE_SP_KET = "need_file_check_sum_compare";
    private static final String TAG = "CheckSumDataUtil";

    public static String getCheckSumData(Context context, String taskId) {
        // A null context or empty task id returns the same empty string as a missing entry, so
        // callers cannot tell them apart.
        if (context == null || TextUtils.isEmpty(taskId)) {
            return "";
        }
        return getCheckSumSharedPreferences(context)
                .getString(CHECK_SUM_SP_KEY + taskId, "");
    }

    private static SharedPreferences getCheckSumSharedPreferences(Context context) {
        return context.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Defaults to false until setNeedFileCheckSumCompare stores a value.
     */
    public static boolean isNeedFileCheckSumCompare(Context context) {
        return getCheckSumSharedPreferences(context)
                .getBoolean(NEED_FILE_CHECK_SUM_COMPARE_SP_KET, false);
    }

    public static boolean isSupportFileCheckSumCompare(Context context, String filePath) {
        if (!isNeedFileCheckSumCompare(context)) {
            return false;
        }

        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        // Both bounds are inclusive: a file of exactly 20 MB (20,971,520 bytes) or exactly 1 GB
        // qualifies, and one byte over 1 GB does not.
        long fileLength = file.length();
        return fileLength >= 20 * MB && fileLength <= GB;
    }

    public static void setNeedFileCheckSumCompare(Context context, boolean isNeed) {
        // apply writes to disk asynchronously but updates the in-memory value at once, so a
        // following read sees it.
        getCheckSumSharedPreferences(context)
                .edit().putBoolean(NEED_FILE_CHECK_SUM_COMPARE_SP_KET, isNeed).apply();
    }

    public static void setNeedPartCheckSumCompare(Context context, boolean isNeed) {
        getCheckSumSharedPreferences(context)
                .edit().putBoolean(NEED_PART_CHECK_SUM_COMPARE_SP_KEY, isNeed).apply();
    }
}

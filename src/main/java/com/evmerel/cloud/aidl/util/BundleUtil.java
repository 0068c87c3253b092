/*
 * Builds and reads the bundle format both sides use. Requests carry the method name under
 * "methodName", and results carry a resultStatus flag, plus a code and message for errors. Readers
 * accept a null bundle and return 0, "" or false, so a missing result reads as failure.
 */
package com.evmerel.cloud.aidl.util;

import android.os.Bundle;

public class BundleUtil {
    public static final String METHOD_NAME = "methodName";
    public static final String RESULT_STATUS = "resultStatus";
    public static final String RESULT_CODE = "resultCode";
    public static final String RESULT_MSG = "resultMsg";
    public BundleUtil() {
    }

    public static Bundle createRequest(String goal) {
        Bundle bundle = new Bundle();
        bundle.putString(METHOD_NAME, goal);
        return bundle;
    }

    /**
     * Success results carry no code or message, so getResultCode gives 0 for them.
     */
    public static Bundle createErrorResult(int result, String errorMsg) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(RESULT_STATUS, false);
        bundle.putInt(RESULT_CODE, result);
        bundle.putString(RESULT_MSG, errorMsg);
        return bundle;
    }

    public static Bundle createSuccessResult() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(RESULT_STATUS, true);
        return bundle;
    }

    /**
     * Returns 0 both for a null bundle and for a missing key.
     */
    public static int getResultCode(Bundle bundle) {
        if (null != bundle) {
            return bundle.getInt(RESULT_CODE, 0);
        }
        return 0;
    }

    public static String getResultMessage(Bundle bundle) {
        if (null != bundle) {
            return bundle.getString(RESULT_MSG);
        }
        return "";
    }

    public static boolean isResultSuccess(Bundle bundle) {
        if (null != bundle) {
            return bundle.getBoolean(RESULT_STATUS, false);
        }
        return false;
    }

}

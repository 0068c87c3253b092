package vivo.restrictedusage;

import android.util.Log;

/** Stand-in for the vendor framework's log of uses of region-limited features: the use is logged. */
public class RestrictedUsageLogUtils {

    public static void logRestrictedUsage(int region) {
        Log.i("RestrictedUsage", "restricted feature used, regions " + region);
    }
}

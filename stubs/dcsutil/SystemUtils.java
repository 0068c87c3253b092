package dcsutil;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.FtBuild;

/**
 * Stand-in for the data service SDK's device checks: the OS version, whether the system data
 * service is installed, and whether it offers the AI search (it does when the AI engine it relies
 * on is installed too).
 */
public final class SystemUtils {
    private static final String SERVICE_PACKAGE = "com.vivo.systemdata";
    private static final String AI_ENGINE_PACKAGE = "com.vivo.aiengine";
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The OS version ("16.0" gives 16), 0 when unknown. */
    public static float getOsVersion() {
        try {
            return Float.parseFloat(FtBuild.getOsVersion());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static boolean hasService(Context context, String serviceClassName) {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(SERVICE_PACKAGE, serviceClassName), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAiSearchSupported(Context context) {
        try {
            context.getPackageManager().getPackageInfo(AI_ENGINE_PACKAGE, 0);
            return hasService(context, "com.vivo.systemdata.SystemDataService");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

package appstate;


import com.android.notes.utils.ApplicationUtils;
import com.android.notes.utils.PrivacyUtils;

/**
 * App-wide state: the privacy mode the user chose on first run, and fixed answers for the vendor
 * features an ordinary phone does not have.
 */
public class AppStateUtils {
    /** The app as an ordinary installed app (not a system or vendor build). */
    public static final int APP_TYPE_NORMAL = 0;

    /** Basic mode: the user agreed only to the basic (offline) service on first run. */
    public static boolean isBasicMode() {
        return PrivacyUtils.isBasicMode(ApplicationUtils.getApplication());
    }

    /** Restricted (basic mode): attachments stay in the app's own storage. */
    public static boolean isRestricted() {
        return isBasicMode();
    }

    public static int getAppType() {
        return APP_TYPE_NORMAL;
    }

    public static boolean isThemeStyle() {
        return false;
    }

    public static boolean isSupportRecordConvert() {
        return false;
    }

    public static boolean isInMultiWindowMode() {
        return false;
    }

    public static boolean shouldSkipWhiteListCheck() {
        return true;
    }

    public static boolean isLargeLayout() {
        return false;
    }

    public static boolean shouldShowLinks() {
        return true;
    }

    public static boolean isEnabled() {
        return true;
    }
}

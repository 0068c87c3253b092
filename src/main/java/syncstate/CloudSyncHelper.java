package syncstate;

import android.content.Context;
import android.provider.Settings;

/**
 * The id this device reports to the cloud server outside the domestic builds: the device's
 * Android id (empty when there is none).
 */
public final class CloudSyncHelper {
    private CloudSyncHelper() {
    }

    public static String getClientId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}

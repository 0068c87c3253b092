/*
 * Returns the alarm ringtone the user chose, or the system's default alarm URI when none is set;
 * null without a context.
 */
package ringtone;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * The device's alarm ringtone, copied as the default reminder sound.
 */
public final class RingtoneUtils {
    private RingtoneUtils() {
    }

    public static Uri getAlarmRingtoneUri(Context context) {
        if (context == null) {
            return null;
        }
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        if (uri == null) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        }
        return uri;
    }
}

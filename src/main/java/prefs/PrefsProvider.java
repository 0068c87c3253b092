/*
 * Opens named private preference files from the given context, or from the application context
 * kept by init when the caller passes null. An opening failure goes to the error listener, if one
 * is set, and is then thrown again.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's named preference files (plain SharedPreferences, private to the app).
 */
public class PrefsProvider {
    private static Context sAppContext;
    private static ErrorListener sErrorListener;

    /**
     * Told when a preference file cannot be opened.
     */
    public interface ErrorListener {
        void onError(Exception e);
    }

    public static void init(Context context) {
        // Only the application context is kept, so the static field does not hold an activity.
        sAppContext = context.getApplicationContext();
    }

    public static void setErrorListener(ErrorListener listener) {
        sErrorListener = listener;
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        // If init was never called and context is null, c is null; the resulting
        // NullPointerException is caught, reported and rethrown below.
        Context c = context != null ? context : sAppContext;
        try {
            return c.getSharedPreferences(name, Context.MODE_PRIVATE);
        } catch (RuntimeException e) {
            if (sErrorListener != null) {
                sErrorListener.onError(e);
            }
            throw e;
        }
    }
}

package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the app's named preference files (private to the app).
 */
public final class PrefsProvider {
    private PrefsProvider() {
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}

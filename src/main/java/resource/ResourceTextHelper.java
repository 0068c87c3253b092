package resource;

import com.android.notes.utils.AppContextHolder;

/**
 * Strings of the app's resources for code that holds no context (the to-do list's accessibility
 * texts).
 */
public class ResourceTextHelper {
    public static String getString(int resId) {
        return AppContextHolder.getContext().getString(resId);
    }
}

package files;

import com.android.notes.R;
import com.android.notes.utils.FileUtils;

import java.util.Locale;

/**
 * The list icon of a document type and whether a file is a document type the app handles (the
 * extensions of {@link FileUtils#iconMap}).
 */
public class FileTypeUtils {

    /** The icon of a type (a lower-case extension); an unknown type gets the text icon. */
    public static int getIconResId(String type) {
        Object icon = type == null ? null : FileUtils.iconMap.get(type.toLowerCase(Locale.ROOT));
        return icon instanceof Integer ? (Integer) icon : R.drawable.ic_list_txt;
    }

    public static boolean isSupportedFile(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return false;
        }
        return FileUtils.iconMap.containsKey(path.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}

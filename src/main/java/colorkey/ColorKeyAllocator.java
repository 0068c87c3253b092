package colorkey;

import com.android.notes.utils.AppContextHolder;

import java.util.Map;

/**
 * Resolves a to-do colour key to its colour, and whether trailing symbols are drawn.
 */
public class ColorKeyAllocator {

    /**
     * The colour of the resource mapped to the key; an unknown key takes the first colour key's
     * resource.
     */
    public static int getColorByKey(Map colorResIds, String colorKey) {
        Object resId = colorResIds.get(colorKey);
        if (resId == null) {
            resId = colorResIds.get("color1");
        }
        return AppContextHolder.getContext().getColor((Integer) resId);
    }

    /** This build draws the symbol after a to-do's last line. */
    public static boolean isSymbolEnabled() {
        return true;
    }
}

package iconstyle;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/**
 * The theme's icon tinting: the system theme engine that recolours themed icons is absent on an
 * ordinary phone, so it is not supported and views tint their icons themselves.
 */
public final class ThemeIconHelper {
    private static final ThemeIconHelper INSTANCE = new ThemeIconHelper();

    public static boolean isSupported() {
        return false;
    }

    public static ThemeIconHelper getInstance() {
        return INSTANCE;
    }

    public boolean canTint(Drawable drawable) {
        return drawable != null;
    }

    public void tintDrawable(Drawable drawable, int layer, ColorStateList tint) {
        drawable.mutate().setTintList(tint);
    }
}

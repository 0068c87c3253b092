package resources;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads drawables with the context's theme.
 */
public class DrawableLoader {
    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}

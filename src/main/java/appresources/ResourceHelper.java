package appresources;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The app's drawables for the current theme.
 */
public class ResourceHelper {

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}

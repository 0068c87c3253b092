package util;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * View helpers of the responsive library's side view.
 */
public class ViewUtils {

    /** Right-to-left when the default locale is written from the right. */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** A divider or mask starts without a background of its own, so its colour is the one set next. */
    public static void setupDefaultStyle(View view) {
        if (view != null) {
            view.setBackground(null);
        }
    }

    /** Keeps the view's background out of the way of the drawable set after it. */
    public static void prepareBackground(View view) {
        setupDefaultStyle(view);
    }
}

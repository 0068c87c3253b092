package widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewParent;

import com.android.notes.Notes;
import com.android.notes.utils.DisplayUtils;

import symbol.SymbolDrawableManager;

/**
 * What the effect to-do widget's views do: hand a gesture that is not theirs (a sideways drag or
 * a swipe up) back to the launcher that holds them, open the app's to-dos, read a to-do's closing
 * symbol, and measure and cut the text a voice to-do may hold.
 */
public final class EffectWidgetActions {
    /** The most characters a to-do made by voice keeps. */
    public static final int MAX_TEXT_LENGTH = 200;

    private EffectWidgetActions() {
    }

    /** The launcher (the view's parents) takes the gesture over from the widget's view. */
    public static void dispatchToLauncher(View view, int widgetId) {
        ViewParent parent = view == null ? null : view.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    public static void postWidgetToLauncher(View view, int widgetId) {
        dispatchToLauncher(view, widgetId);
    }

    public static void handleVerticalMove(View view, int widgetId) {
        dispatchToLauncher(view, widgetId);
    }

    public static void handleSwipeUp(View view, int widgetId) {
        dispatchToLauncher(view, widgetId);
    }

    /** A tap on the widget opens the app's to-dos. */
    public static void handleClick(Context context, String guid) {
        openNote(context, guid);
    }

    /** Opens the app on its to-dos (operation 1), at the to-do with this guid when there is one. */
    public static void openNote(Context context, String guid) {
        Intent intent = new Intent(context, Notes.class);
        intent.putExtra("operation", 1);
        if (!TextUtils.isEmpty(guid)) {
            intent.putExtra("todo_guid", guid);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** The text without its closing symbol and the symbol's drawable, or the text and null. */
    public static Pair<String, Drawable> parseSymbol(Context context, String text, char[] symbols) {
        if (!TextUtils.isEmpty(text)) {
            char last = text.charAt(text.length() - 1);
            for (char symbol : symbols) {
                if (symbol == last) {
                    Drawable drawable = SymbolDrawableManager.getInstance().getSymbolDrawables().get(last);
                    if (drawable != null) {
                        return new Pair<>(text.substring(0, text.length() - 1), drawable);
                    }
                }
            }
        }
        return new Pair<>(text == null ? "" : text, null);
    }

    public static boolean isRtl() {
        return DisplayUtils.isRtl();
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The length in characters (code points), as a person counts them. */
    public static int getTextLength(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length());
    }

    /** The first MAX_TEXT_LENGTH characters of the text. */
    public static String truncateText(String text) {
        if (getTextLength(text) <= MAX_TEXT_LENGTH) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, MAX_TEXT_LENGTH));
    }
}

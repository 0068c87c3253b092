package bridge;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.notes.utils.LogUtils2;

/**
 * Stand-in for the vendor launcher's widget bridge, through which a widget view built in the
 * launcher hears the launcher's commands, color and state changes and reports its drawing. An
 * ordinary launcher has no such bridge: nothing calls the views back, and their reports are only
 * logged.
 */
public class WidgetBridge {
    private static final String TAG = "WidgetBridge";
    public static void register(Context context, View view) {
        LogUtils2.debug(TAG, "register " + view);
    }

    public static void unregister(Context context, View view) {
        LogUtils2.debug(TAG, "unregister " + view);
    }

    public static void attach(Context context, View view) {
        register(context, view);
    }

    public static void detach(Context context, View view) {
        unregister(context, view);
    }

    /** Marks the start or end of a traced section of a widget's animation. */
    public static void trace(String section, String tag, boolean begin) {
        LogUtils2.debug(TAG, (begin ? "begin " : "end ") + section + " " + tag);
    }

    public static void onCommandToWidgetExtra(int command, Bundle bundle) {
        LogUtils2.debug(TAG, "command " + command);
    }

    public static void onWidgetColorChange(String colorKey, Bundle bundle) {
        LogUtils2.debug(TAG, "color " + colorKey);
    }

    public static void onWidgetStateChange(int state, Bundle bundle) {
        LogUtils2.debug(TAG, "state " + state);
    }

    public static void notifyDraw(View view, String tag) {
        LogUtils2.debug(TAG, "drawn " + tag);
    }
}

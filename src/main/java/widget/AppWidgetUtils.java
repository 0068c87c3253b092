package widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewParent;

import com.android.notes.EditWidget;
import com.android.notes.todo.entity.ToDoBean;
import com.android.notes.utils.BundleUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StatisticsUtils;

import symbol.SymbolDrawableManager;

/**
 * Helpers shared by the app widget providers and the views they drive through RemoteViews: the
 * report events the widget views hand to their provider, the editor intent, sizes, the widget
 * views' theme, and handing a gesture back to the launcher.
 */
public final class AppWidgetUtils {
    private static final String TAG = "AppWidgetUtils";

    /** The broadcast a widget view sends to its provider to report an event. */
    public static final String ACTION_WIDGET_TRACE_EVENT = "com.android.notes.action.WIDGET_TRACE_EVENT";

    private static final String EXTRA_EVENT_ID = "trace_event_id";
    private static final String EXTRA_DELAY = "trace_delay";
    private static final String EXTRA_PARAMS = "trace_params";

    private AppWidgetUtils() {
    }

    /**
     * The report broadcast for an event: widget views run in the launcher, so they send it to their
     * provider, which reports it through {@link #handleTraceEvent}. The caller sets the component.
     *
     * @param keyValues key, value, key, value ...
     */
    public static Intent createReportIntent(String eventId, boolean delay, String... keyValues) {
        Intent intent = new Intent(ACTION_WIDGET_TRACE_EVENT);
        intent.putExtra(EXTRA_EVENT_ID, eventId);
        intent.putExtra(EXTRA_DELAY, delay);
        intent.putExtra(EXTRA_PARAMS, keyValues == null ? new String[0] : keyValues);
        return intent;
    }

    /**
     * Reports the event carried by a {@link #createReportIntent} broadcast. One without an event id
     * is ignored.
     */
    public static void handleTraceEvent(Context context, Intent intent) {
        String eventId = BundleUtils.getStringExtra(intent, EXTRA_EVENT_ID, null);
        if (eventId == null || eventId.isEmpty()) {
            LogUtils2.info(TAG, "<handleTraceEvent> no event id");
            return;
        }
        boolean delay = BundleUtils.getBooleanExtra(intent, EXTRA_DELAY, true);
        String[] params = intent.getStringArrayExtra(EXTRA_PARAMS);
        StatisticsUtils.reportEvent(eventId, delay, params == null ? new String[0] : params);
    }

    /**
     * The intent that opens a note in the editor from a widget, or null when the id is no note id
     * or no editor resolves.
     */
    public static Intent createEditNoteIntent(Context context, long noteId) {
        if (context == null || noteId < 0) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("id", noteId);
        bundle.putInt("_id", (int) noteId);
        bundle.putLong("folderID", NotesUtils.getFolderId(noteId));
        bundle.putBoolean("isEncrypted", NotesUtils.isEncryptedNote(noteId));
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, EditWidget.class));
        intent.setAction("view");
        intent.putExtra("come_from", "noteswidget");
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            return null;
        }
        return intent;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Widget views are inflated by the launcher with a context of this package but the launcher's
     * theme; they are built on this app's theme instead.
     */
    public static Context wrapContext(Context context) {
        int theme = context.getApplicationInfo() == null ? 0 : context.getApplicationInfo().theme;
        if (theme == 0 || context instanceof ContextThemeWrapper) {
            return context;
        }
        return new ContextThemeWrapper(context, theme);
    }

    /**
     * A to-do's text on the memo widget and its trailing symbol: a trailing symbol character is cut
     * off and its drawable is drawn in its place; without one, no drawable (the widget draws it over
     * the text's last character).
     */
    public static Pair<String, Drawable> parseTodoSymbol(Context context, String text, int symbolInfo) {
        ToDoBean bean = new ToDoBean();
        bean.content = text;
        bean.symbolInfo = symbolInfo;
        Pair<String, Drawable> pair = SymbolDrawableManager.getInstance().buildContentPair(bean);
        return pair.first.length() < text.length() ? pair : new Pair<>(text, null);
    }

    /**
     * Asks the provider class to redraw one widget.
     */
    public static void updateAppWidget(View view, int appWidgetId, Class<?> providerClass) {
        Context context = view.getContext();
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(new ComponentName(context, providerClass));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
        context.sendBroadcast(intent);
    }

    /**
     * The widget view does not take the current gesture: the launcher (its parent) may intercept
     * it again, e.g. to turn the page.
     */
    public static void notifyLauncherToHandle(View view, int appWidgetId) {
        LogUtils2.debug(TAG, "<notifyLauncherToHandle> widget " + appWidgetId);
        ViewParent parent = view.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }
}

package com.android.notes.span.adjust;

import android.graphics.Rect;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.android.notes.span.divider.DividerSpanManager;
import com.android.notes.span.divider.NotesDividerSpan;
import com.android.notes.symbol.NotesSymbolSpan;
import com.android.notes.symbol.SymbolManagers;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * The managers of the adjustable span families by span class, the color and level last used per
 * span type, and the edits that put adjustable spans into the text.
 */
public class AdjustableSpanRegistry {

    private static final Map<Class, AdjustableSpanManager> MANAGERS = new HashMap<>();
    /** color key and level last used, by span class and type */
    private static final Map<Class, Map<Integer, Integer>> CURRENT_COLORS = new HashMap<>();
    private static final Map<Class, Map<Integer, Integer>> CURRENT_LEVELS = new HashMap<>();

    public static synchronized AdjustableSpanManager getManager(Class spanClass) {
        if (MANAGERS.isEmpty()) {
            MANAGERS.put(NotesDividerSpan.class, DividerSpanManager.getInstance());
            MANAGERS.put(NotesSymbolSpan.class, SymbolManagers.getInstance());
        }
        return MANAGERS.get(spanClass);
    }

    private static int current(Map<Class, Map<Integer, Integer>> table, Class spanClass, int type, int fallback) {
        Map<Integer, Integer> byType = table.get(spanClass);
        Integer value = byType != null ? byType.get(type) : null;
        return value != null ? value : fallback;
    }

    static void remember(Class spanClass, int type, int color, int level) {
        Map<Integer, Integer> colors = CURRENT_COLORS.get(spanClass);
        if (colors == null) {
            colors = new HashMap<>();
            CURRENT_COLORS.put(spanClass, colors);
        }
        colors.put(type, color);
        Map<Integer, Integer> levels = CURRENT_LEVELS.get(spanClass);
        if (levels == null) {
            levels = new HashMap<>();
            CURRENT_LEVELS.put(spanClass, levels);
        }
        levels.put(type, level);
    }

    /** The level the type's next span takes: the manager's default under apply-to-all, else the last used. */
    public static int getCurrentStyle(Class spanClass, int type) {
        AdjustableSpanManager manager = getManager(spanClass);
        if (manager.getApplyToAll()) {
            return manager.getDefaultLevel();
        }
        return current(CURRENT_LEVELS, spanClass, type, manager.getDefaultLevel());
    }

    /** The color key the type's next span takes. */
    public static int getColor(Class spanClass, int type) {
        AdjustableSpanManager manager = getManager(spanClass);
        int level = getCurrentStyle(spanClass, type);
        if (manager.getApplyToAll()) {
            return manager.getDefaultColor(level);
        }
        return current(CURRENT_COLORS, spanClass, type, manager.getDefaultColor(level));
    }

    public static int getPrimaryColor(Class spanClass, int type) {
        return getColor(spanClass, type);
    }

    public static int getSecondaryColor(Class spanClass, int type) {
        return getManager(spanClass).getDefaultSeconaryColor(getCurrentStyle(spanClass, type));
    }

    /** Sets the span over its tagged text in place of the range. */
    private static void put(EditText editText, AdjustableSpan span, int start, int end) {
        Editable text = editText.getEditableText();
        int from = Math.max(0, Math.min(start, text.length()));
        int to = Math.max(from, Math.min(end, text.length()));
        String holder = span.getHolder();
        text.replace(from, to, holder);
        text.setSpan(span, from, from + holder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setSelection(from + holder.length());
    }

    /** Inserts a dropped span at the cursor of a paragraph and keeps its style as the type's current one. */
    public static void adjust(Class spanClass, AdjustableSpan span, EditText editText, int cursor) {
        remember(spanClass, span.getType(), span.getColor(), span.getLevel());
        put(editText, span, cursor, cursor);
    }

    /** Builds a span of the family and puts it over the range. */
    public static void applySymbol(Class spanClass, EditText editText, int type, int color, int level, int start,
            int end) {
        AdjustableSpan span = getManager(spanClass).createSpan(type, color, level, false);
        if (span == null) {
            return;
        }
        remember(spanClass, type, color, level);
        put(editText, span, start, end);
    }

    /** Sets the symbol spans of a type again, so they are measured and drawn anew. */
    public static void refreshSymbol(EditText editText, Editable text, int type) {
        NotesSymbolSpan[] spans = text.getSpans(0, text.length(), NotesSymbolSpan.class);
        for (NotesSymbolSpan span : spans) {
            if (span.getType() != type) {
                continue;
            }
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(span, start, end, flags);
        }
        editText.invalidate();
    }

    /**
     * Typed or pasted text that holds the tagged form of adjustable spans gets those spans.
     */
    public static void onPlainTextInserted(EditText editText, Editable text, CharSequence deleted, int insertStart,
            int insertEnd) {
        if (insertStart < 0 || insertEnd > text.length() || insertStart >= insertEnd) {
            return;
        }
        getManager(NotesDividerSpan.class);
        for (AdjustableSpanManager manager : MANAGERS.values()) {
            CharSequence inserted = text.subSequence(insertStart, insertEnd);
            Matcher matcher = manager.getRegexPattern().matcher(inserted);
            while (matcher.find()) {
                int start = insertStart + matcher.start();
                int end = insertStart + matcher.end();
                if (text.getSpans(start, end, manager.getSpanClass()).length > 0) {
                    continue;
                }
                AdjustableSpan span = manager.parseData(matcher.groupCount() > 0 ? matcher.group(1) : matcher.group());
                if (span != null) {
                    text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Where a popup for a span's line goes: above the line, or below it when there is no room
     * above (or when below is asked for). Fills x, y, width and height into positionInfo.
     */
    public static void positionPopup(int[] positionInfo, Rect lineBounds, int spanStart, int spanEnd,
            EditText editText, PopupWindow window, boolean below) {
        View content = window != null ? window.getContentView() : null;
        int width = 0;
        int height = 0;
        if (content != null) {
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = content.getMeasuredWidth();
            height = content.getMeasuredHeight();
        }
        int[] location = new int[2];
        editText.getLocationInWindow(location);
        Layout layout = editText.getLayout();
        float startX = layout != null ? layout.getPrimaryHorizontal(spanStart) : 0;
        float endX = layout != null ? layout.getPrimaryHorizontal(spanEnd) : 0;
        int centerX = location[0] + editText.getTotalPaddingLeft() + Math.round((startX + endX) / 2f);
        int x = Math.max(0, centerX - width / 2);
        int lineTop = location[1] + editText.getTotalPaddingTop() + lineBounds.top - editText.getScrollY();
        int lineBottom = location[1] + editText.getTotalPaddingTop() + lineBounds.bottom - editText.getScrollY();
        int y = lineTop - height;
        if (below || y < 0) {
            y = lineBottom;
        }
        positionInfo[0] = x;
        positionInfo[1] = y;
        positionInfo[2] = width;
        positionInfo[3] = height;
    }
}

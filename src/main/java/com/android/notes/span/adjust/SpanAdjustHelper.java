package com.android.notes.span.adjust;

import android.graphics.Rect;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.android.notes.span.divider.NotesDividerSpan;
import com.android.notes.symbol.NotesSymbolSpan;

import java.lang.ref.WeakReference;

/**
 * Adjusts the symbols (type 0) and dividers (type 1) of the tablet editor's text through the span
 * popup: the level and colour of one span or of every span of its kind, the popup's place, and
 * the insertion of new spans. The popup state is 0 when closed and 2 while it is shown.
 */
public final class SpanAdjustHelper {
    public static final int TYPE_SYMBOL = 0;
    public static final int TYPE_DIVIDER = 1;

    private static WeakReference<EditText> sEditText = new WeakReference<>(null);
    private static AdjustableSpan sCurrentSpan;
    private static int sDefaultType = TYPE_DIVIDER;
    private static int sState;
    private static boolean sPopupShowing;

    /** A span kind's style when its popup opened: whether one style applied to all, its colour and level. */
    public static class SpanState {
        public boolean applyToAll;
        public int color;
        public int level;
    }

    private SpanAdjustHelper() {
    }

    private static Class spanClass(int type) {
        return type == TYPE_SYMBOL ? NotesSymbolSpan.class : NotesDividerSpan.class;
    }

    public static void attach(EditText editText) {
        sEditText = new WeakReference<>(editText);
    }

    public static void detach() {
        sEditText = new WeakReference<>(null);
        sCurrentSpan = null;
        sState = 0;
        sPopupShowing = false;
    }

    public static int getState() {
        return sState;
    }

    public static void setState(int state) {
        sState = state;
    }

    public static void setPopupShowing(boolean showing) {
        sPopupShowing = showing;
        if (showing) {
            sState = 2;
        }
    }

    public static boolean isPopupShowing() {
        return sPopupShowing;
    }

    /** The span last adjusted through the popup. */
    public static AdjustableSpan getCurrentSpan() {
        return sCurrentSpan;
    }

    /** The kind of span last adjusted (dividers until one is). */
    public static int getDefaultType() {
        return sDefaultType;
    }

    /** Whether new spans of the kind last adjusted take one style for all. */
    public static boolean isApplyToAll() {
        return AdjustableSpanRegistry.getManager(spanClass(sDefaultType)).getApplyToAll();
    }

    /** Sets a span's level and colour and lays it out again; true when it changed. */
    private static boolean restyle(EditText editText, AdjustableSpan span, int level, int color) {
        if (editText == null || span == null || (span.getLevel() == level && span.getColor() == color)) {
            return false;
        }
        Editable text = editText.getEditableText();
        int start = text.getSpanStart(span);
        if (start < 0) {
            return false;
        }
        int end = text.getSpanEnd(span);
        int flags = text.getSpanFlags(span);
        span.setLevel(level);
        span.setColor(color);
        span.measure(true);
        text.removeSpan(span);
        text.setSpan(span, start, end, flags);
        return true;
    }

    /** Adjusts the one span the popup is open for. */
    public static boolean adjustSelection(Fragment host, EditText editText, int type, AdjustableSpan span, int level,
            int color, boolean remember) {
        sDefaultType = type;
        sCurrentSpan = span;
        if (remember && span != null) {
            AdjustableSpanRegistry.remember(spanClass(type), span.getType(), color, level);
        }
        return restyle(editText, span, level, color);
    }

    public static boolean applyStyleToSpan(Fragment host, EditText editText, AdjustableSpan span, int level, int color) {
        return span != null && adjustSelection(host, editText, span instanceof NotesSymbolSpan ? TYPE_SYMBOL
                : TYPE_DIVIDER, span, level, color, true);
    }

    /** Gives every span of the kind the level, each keeping its colour; at most max spans. */
    public static boolean adjustAll(Fragment host, EditText editText, int type, int level, int max) {
        if (editText == null) {
            return false;
        }
        Editable text = editText.getEditableText();
        Object[] spans = text.getSpans(0, text.length(), spanClass(type));
        boolean changed = false;
        for (int i = 0; i < spans.length && i < max; i++) {
            AdjustableSpan span = (AdjustableSpan) spans[i];
            changed |= restyle(editText, span, level, span.getColor());
        }
        return changed;
    }

    /**
     * Turns one style for all spans of the kind on or off; when on, every span of the kind takes the
     * level and colour. The state remembers the style chosen.
     */
    public static boolean applyStyleToAll(Fragment host, EditText editText, int type, SpanState state, int level,
            int color, boolean applyToAll) {
        sDefaultType = type;
        AdjustableSpanRegistry.getManager(spanClass(type)).setApplyToAll(applyToAll, color, level);
        if (!applyToAll || editText == null) {
            return false;
        }
        Editable text = editText.getEditableText();
        boolean changed = false;
        for (Object span : text.getSpans(0, text.length(), spanClass(type))) {
            changed |= restyle(editText, (AdjustableSpan) span, level, color);
        }
        return changed;
    }

    /** Whether the popup's choice differs from the state it opened with; the state takes the choice. */
    public static boolean isStyleChanged(SpanState state, int type, boolean applyToAll, int color, int level) {
        if (state == null) {
            return true;
        }
        boolean changed = state.applyToAll != applyToAll || state.color != color || state.level != level;
        state.applyToAll = applyToAll;
        state.color = color;
        state.level = level;
        return changed;
    }

    /**
     * Where the popup for the span's line (rect, in the edit text's coordinates) shows: above the
     * line, or below it (symbols always below) when there is no room above, margin away from it and
     * padding in from the edit text's sides. location takes x, y and the pivot for the scale.
     */
    public static void computePopupLocation(int[] location, Rect rect, int padding, int margin, EditText editText,
            PopupWindow popup, boolean below) {
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int[] origin = new int[2];
        editText.getLocationInWindow(origin);
        int left = origin[0] + padding;
        int right = origin[0] + editText.getWidth() - padding - width;
        int x = Math.max(left, Math.min(right, origin[0] + rect.centerX() - width / 2));
        int top = origin[1] + rect.top - editText.getScrollY();
        int y = top - margin - height;
        boolean showBelow = below || y < 0;
        if (showBelow) {
            y = origin[1] + rect.bottom - editText.getScrollY() + margin;
        }
        location[0] = x;
        location[1] = y;
        location[2] = origin[0] + rect.centerX() - x;
        location[3] = showBelow ? 0 : height;
    }

    /**
     * Puts a new span of the family over the range; returns the offset of its last character, or -1
     * when the family builds no span.
     */
    public static int insertSpan(Class spanClass, EditText editText, int type, int color, int level, int start, int end) {
        if (AdjustableSpanRegistry.getManager(spanClass) == null) {
            return -1;
        }
        AdjustableSpanRegistry.applySymbol(spanClass, editText, type, color, level, start, end);
        Editable text = editText.getEditableText();
        int caret = editText.getSelectionEnd();
        Object[] spans = text.getSpans(Math.max(0, caret - 1), caret, spanClass);
        return spans.length > 0 ? text.getSpanEnd(spans[0]) - 1 : -1;
    }

    /** Puts a span of the family over the range in the style keyed, at the level given. */
    public static void applySpan(Class spanClass, EditText editText, int type, int color, int level, int start, int end) {
        insertSpan(spanClass, editText, type, color, level, start, end);
    }

    /** Ends the adjusting when the editor leaves edit mode: the popup state closes. */
    public static void commit(Fragment host, EditText editText) {
        sState = 0;
        sPopupShowing = false;
        sCurrentSpan = null;
        if (editText != null) {
            editText.invalidate();
        }
    }
}

package com.android.notes.span.fontstyle;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.EditText;

import com.android.notes.span.NotesHighlightSpan;
import com.android.notes.utils.CloudSyncDisplayUtils;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.drag.NewFontStyleDraggableButton;

/**
 * The steps the font style helper builds on: setting a style button's style (a highlight or a tag
 * style 31 to 35) on a range, the hover state of the style markers, and copying and replacing
 * text together with its spans.
 */
public final class FontStyleUtils {

    private FontStyleUtils() {
    }

    /** Font styles are off: the text then keeps only the plain spans, without style defaults. */
    public static boolean isStyleDisabled() {
        return !CloudSyncDisplayUtils.isEnabled();
    }

    /** The part [start, end) of text with the spans on it. */
    public static CharSequence subSequenceWithSpans(Spanned text, int start, int end) {
        return new SpannableStringBuilder(text, start, end);
    }

    /** A copy of [start, end) of text with its spans, to be changed apart from the text. */
    public static Spannable copyRange(Spanned text, int start, int end) {
        return new SpannableStringBuilder(text, start, end);
    }

    /**
     * Replaces [start, end) of the editor's text with newText; with keepSelection the selection
     * is put back where it was, as far as the new text reaches.
     */
    public static void replaceRange(EditText editText, int start, int end, CharSequence newText,
            boolean keepSelection) {
        int selStart = editText.getSelectionStart();
        int selEnd = editText.getSelectionEnd();
        editText.getEditableText().replace(start, end, newText);
        if (keepSelection && selStart >= 0 && selEnd >= 0) {
            int length = editText.getEditableText().length();
            editText.setSelection(Math.min(selStart, length), Math.min(selEnd, length));
        }
    }

    /**
     * Marks every style marker of the text as hovered (drawn at half alpha, state 2) or not
     * (state 1). A marker draws its bitmap once, so each is set again as a new copy.
     */
    public static void setHoverState(Spannable text, boolean hovered) {
        if (text == null) {
            return;
        }
        for (WrapperSymbolSpan span : text.getSpans(0, text.length(), WrapperSymbolSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            WrapperSymbolSpan copy = span.duplicate();
            copy.setState(hovered ? 2 : 1);
            text.setSpan(copy, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static void closeHover(Spannable text) {
        setHoverState(text, false);
    }

    /**
     * Sets a highlight of color on [start, end) in place of replaced (a span of the text, or
     * null) and makes it the button's last span.
     */
    public static NotesHighlightSpan insertHighlight(Editable text, int color,
            NewFontStyleDraggableButton button, Object replaced, int start, int end, int flags) {
        if (replaced != null) {
            text.removeSpan(replaced);
        }
        NotesHighlightSpan highlightSpan = new NotesHighlightSpan(color);
        text.setSpan(highlightSpan, start, end, flags);
        if (button != null) {
            button.setLastSpan(highlightSpan);
        }
        return highlightSpan;
    }

    /**
     * Sets the style of the button on [start, end) with its color: the highlight (30) or a tag
     * style. With select the range is selected afterwards.
     */
    public static void applyButtonStyle(LinedEditText editText, int start, int end,
            NewFontStyleDraggableButton button, boolean select) {
        int styleType = ColorTable.toStyleType(button.getFontType());
        setStyle(editText, start, end, button, styleType, null);
        if (select) {
            FontStyleSpanHelper.setNotesSelectionRange(editText, start, end);
        }
    }

    /**
     * Moves a style being resized to the new selection [sStart, sEnd): the span it started from
     * is taken off and the style set again on the new range, which the watcher then follows.
     */
    public static void applyStyle(LinedEditText editText, int sStart, int sEnd, NewFontStyleDraggableButton button,
            int styleType, Object originalSpan, SelectionWatcher watcher, boolean select) {
        int start = Math.min(sStart, sEnd);
        int end = Math.max(sStart, sEnd);
        setStyle(editText, start, end, button, styleType, originalSpan);
        if (watcher != null) {
            watcher.range(start, end);
        }
        if (select) {
            FontStyleSpanHelper.setNotesSelectionRange(editText, start, end);
        }
    }

    private static void setStyle(LinedEditText editText, int start, int end, NewFontStyleDraggableButton button,
            int styleType, Object replaced) {
        Editable text = editText.getEditableText();
        if (styleType == -1 || start < 0 || end > text.length()) {
            return;
        }
        int color = FontStyleSpanHelper.getColorByType(styleType);
        if (styleType == 30) {
            insertHighlight(text, color, button, replaced, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            return;
        }
        if (replaced != null && text.getSpanStart(replaced) >= 0) {
            text.removeSpan(replaced);
        }
        // The marker only collects the spans the style sets; it is not put into the text.
        WrapperSymbolSpan holder = new WrapperSymbolSpan(styleType, 0, color);
        FontStyleTagSpan tagSpan = FontStyleSpanHelper.appendFontStyleWithLayout(text, holder, styleType, start, end,
                color, Spanned.SPAN_EXCLUSIVE_INCLUSIVE, true);
        if (tagSpan != null && button != null) {
            button.setLastSpan(tagSpan);
        }
    }
}

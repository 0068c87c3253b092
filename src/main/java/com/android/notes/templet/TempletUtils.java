package com.android.notes.templet;

import android.graphics.Point;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import com.android.notes.utils.ApplicationUtils;
import com.android.notes.R;
import com.android.notes.span.base.SpanDataProvider;
import com.android.notes.templet.span.TemplateSpan;
import com.android.notes.templet.viewdata.BaseSpanViewData;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The state the editor's template spans share (the editor they are in, its mode and layout
 * state, the skin they are drawn on, the cursor range and the touched position) and the edits on
 * template spans: inserting one, laying them out again, and their text for sharing.
 */
public class TempletUtils {
    private static final String TAG = "TempletUtils";

    /** the tags a template is saved between */
    public static final String TEMPLATE_START = "#_TEMPLATE_START";
    public static final String TEMPLATE_END = "TEMPLATE_END_#";

    /** photo file names in a template's JSON (the values of its photo keys) */
    private static final Pattern PHOTO_PATTERN = Pattern.compile("\"(?:photo|img|layout-photo\\d*)\"\\s*:\\s*\"([^\"]+)\"");

    private static WeakReference<EditText> sEditText = new WeakReference<>(null);
    private static int sCurrentMode;
    private static int sLayoutState;
    private static int sSkinBg;
    private static final Point sCursorRange = new Point(-1, -1);
    private static int sTouchedPosition = -1;

    private static EditText editor() {
        return sEditText.get();
    }

    /** The editor's mode the templates are shown in (view, edit). */
    public static int getCurrentMode() {
        return sCurrentMode;
    }

    public static void setCurrentMode(int mode) {
        sCurrentMode = mode;
    }

    /** The window layout state (full, split, floating) the templates were laid out for. */
    public static int getLayoutState() {
        return sLayoutState;
    }

    public static void setLayoutState(int layoutState) {
        sLayoutState = layoutState;
    }

    public static int getSkinBg() {
        return sSkinBg;
    }

    public static void setSkinBg(int skinBg) {
        sSkinBg = skinBg;
    }

    /** The horizontal padding of a template card within the editor's content. */
    public static int getHorizontalPadding() {
        return ApplicationUtils.getApplication().getResources().getDimensionPixelSize(R.dimen.leadingspan_padding_start);
    }

    public static void setCursorRange(int start, int end) {
        sCursorRange.set(start, end);
    }

    public static Point getCursorRange() {
        return new Point(sCursorRange);
    }

    public static void setTouchedPosition(int position) {
        sTouchedPosition = position;
    }

    public static int getTouchedPosition() {
        return sTouchedPosition;
    }

    /** Forgets the cursor range and the touched position (after a cancelled drag). */
    public static void resetTemplateState() {
        sCursorRange.set(-1, -1);
        sTouchedPosition = -1;
    }

    /**
     * Makes the editor the one the template spans are in, and puts each span's range into its
     * data.
     */
    public static void bindSpans(EditText editText, Object[] spans) {
        sEditText = new WeakReference<>(editText);
        if (spans == null) {
            return;
        }
        Spanned text = editText.getText();
        for (Object span : spans) {
            if (span instanceof TemplateSpan) {
                BaseSpanViewData data = ((TemplateSpan) span).getViewData();
                if (data != null) {
                    data.setStart(text.getSpanStart(span));
                    data.setEnd(text.getSpanEnd(span));
                    data.setSkinBg(sSkinBg);
                }
            }
        }
    }

    /** Puts the cursor into the paragraph at the position, to edit it in place. */
    public static void enterParagraphEdit(int position) {
        EditText editText = editor();
        if (editText == null) {
            return;
        }
        int offset = Math.max(0, Math.min(position, editText.length()));
        editText.requestFocus();
        editText.setSelection(offset);
    }

    /** Lays the template spans of the current editor out again after a style change. */
    public static void notifyStyleChanged() {
        EditText editText = editor();
        if (editText != null) {
            relayoutTemplates(editText.getEditableText(), null);
            editText.invalidate();
        }
    }

    /** Lays the editor's template spans out again and redraws it. */
    public static void refresh(EditText editText, int flag) {
        sEditText = new WeakReference<>(editText);
        relayoutTemplates(editText.getEditableText(), null);
        editText.invalidate();
    }

    /** Sets each template span of the text again, so it is measured anew (for the theme given). */
    public static void relayoutTemplates(Editable text, Object theme) {
        if (text == null) {
            return;
        }
        TemplateSpan[] spans = text.getSpans(0, text.length(), TemplateSpan.class);
        for (TemplateSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(span, start, end, flags);
        }
    }

    /** Inserts a template span (over its saved text) at the position, on a line of its own. */
    public static void insertTemplate(EditText editText, TemplateSpan span, int position) {
        if (editText == null || span == null) {
            return;
        }
        Editable text = editText.getEditableText();
        int at = Math.max(0, Math.min(position, text.length()));
        String holder = span instanceof SpanDataProvider ? ((SpanDataProvider) span).getHolder() : " ";
        StringBuilder insert = new StringBuilder();
        if (at > 0 && text.charAt(at - 1) != '\n') {
            insert.append('\n');
        }
        int spanStart = at + insert.length();
        insert.append(holder).append('\n');
        text.insert(at, insert);
        text.setSpan(span, spanStart, spanStart + holder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setSelection(Math.min(spanStart + holder.length() + 1, text.length()));
    }

    /**
     * The template span of a template type, to drag into a note. No template layouts ship with
     * this app, so there is none: null.
     */
    public static TemplateSpan createSpan(int type) {
        Log.w(TAG, "createSpan: no template of type " + type);
        return null;
    }

    /** Calls the consumer with each photo file name in a template's saved content. */
    public static void forEachPhotoName(String templateContent, Consumer<String> consumer) {
        if (TextUtils.isEmpty(templateContent)) {
            return;
        }
        Matcher matcher = PHOTO_PATTERN.matcher(templateContent);
        while (matcher.find()) {
            consumer.accept(matcher.group(1));
        }
    }

    /** The editor's text for sharing: each template span as its plain text. */
    public static String getShareText(EditText editText) {
        Editable text = editText.getEditableText();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        TemplateSpan[] spans = builder.getSpans(0, builder.length(), TemplateSpan.class);
        Arrays.sort(spans, Comparator.comparingInt((TemplateSpan span) -> builder.getSpanStart(span)).reversed());
        for (TemplateSpan span : spans) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            BaseSpanViewData data = span.getViewData();
            String plain = data != null ? data.getRepresentation((Spannable) text, start) : "";
            builder.replace(start, end, plain == null ? "" : plain);
        }
        return builder.toString();
    }
}

/*
 * Extends AdaptiveTextView and adds underline decoration, span tracking and handling of
 * configuration changes. The constructor creates one SpanTracker for PrimarySpan and one for
 * SecondarySpan, reads two dimensions, saves the starting padding in a ViewMetrics snapshot and
 * registers a layout-change listener. setWatcher attaches a SpanChangeWatcher to a builder, and
 * that watcher turns span add, change and remove events into a bit mask that chooses which
 * trackers refresh. onDraw makes sure a layout exists, then lets UnderlineDecorator draw under and
 * over the normal text. On a configuration change, the saved padding is restored and each
 * LineFeedAware span in the text is notified.
 */
package com.android.notes.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Layout;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import callback.PendingCallback;

import com.android.notes.R;
import com.android.notes.appwidget.formatwidget.AdaptiveTextView;
import com.android.notes.span.NotesBulletSpan;
import com.android.notes.span.NotesCheckLeadingSpan;
import com.android.notes.span.NotesFontSizeSpan;
import com.android.notes.span.drag.NotesParagraphSpan;
import com.android.notes.utils.LayoutUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ReflectUtils;

import decoration.UnderlineDecorator;

import java.util.HashMap;
import java.util.function.BiConsumer;

import linefeed.LineFeedAware;

import paintutil.PaintUtils;

import spans.PrimarySpan;
import spans.SecondarySpan;

import spantools.SpanTracker;
import spantools.SpannableUtils;

@RemoteViews.RemoteView
public class UnderlineTextBox extends AdaptiveTextView {
    private int layoutHeight;
    private int layoutWidth;
    private Context context;
    /**
     * Used as the log tag, and the constructor appends the view's tag to it. String concatenation
     * appends the text "null" when no tag is set.
     */
    private String tag = UnderlineTextBox.class.getSimpleName();
    private SpanTracker spanTracker;
    private SpanTracker extraSpanTracker;
    private CharSequence pendingText;
    /**
     * A raw map whose keys flushCallbacks treats as Integer and whose values it treats as
     * PendingCallback.
     */
    private HashMap pendingCallbacks;
    /**
     * Set to true whenever setText replaces the text or the watcher sees an edit.
     */
    private boolean textDirty;
    private TextPaint textPaint = new TextPaint();
    private Paint paint = new Paint();
    /**
     * Receives this view in its constructor and draws in two passes around super.onDraw.
     */
    UnderlineDecorator decorator;

    public UnderlineTextBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        spanTracker = new SpanTracker(PrimarySpan.class);
        extraSpanTracker = new SpanTracker(SecondarySpan.class);
        pendingCallbacks = new HashMap();
        this.context = context;
        decorator = new UnderlineDecorator(this);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.UnderlineTextBox);
        // Indexes 0 and 1 are positions in the R.styleable.UnderlineTextBox array, and each
        // defaults to 0 when its attribute is absent.
        layoutHeight = a.getDimensionPixelSize(0, 0);
        layoutWidth = a.getDimensionPixelSize(1, 0);
        a.recycle();
        tag += getTag();
        addLayoutListener();
        // Taken at construction, so onConfigurationChanged restores the padding from inflation and
        // undoes any later setPaddingTop or setPadding call.
        savedMetrics = new ViewMetrics(this);
    }

    private void addLayoutListener() {
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                // Skips layout handling while a paragraph drag is in progress.
                if (!NotesParagraphSpan.getIsDragging()) {
                    LayoutUtils.handleLayoutChange(UnderlineTextBox.this);
                }
            }
        });

    }

    /**
     * The map key is ignored, and each callback is simply invoked.
     */
    private static void runPendingCallback(Integer flush,
                                           PendingCallback runnable) {
        runnable.invoke();
    }

    /**
     * Called from onDraw so a layout exists before the decorator draws, and the returned layout is
     * not used there.
     */
    private Layout measureLayout() {
        long time = System.currentTimeMillis();
        Layout layout = getLayoutEx();
        return layout;
    }

    /**
     * Bit 0x01 refreshes the primary tracker and bit 0x02 the secondary one. For example, 0x03
     * refreshes both and 0x00 refreshes neither.
     */
    private void updateSpanTrackers(int flags) {
        if (spanTracker != null && (flags & 0x01) == 0x01) {
            spanTracker.refresh();
        }
        if (extraSpanTracker != null && (flags & 0x02) == 0x02) {
            extraSpanTracker.refresh();
        }
    }

    private void setWatcher(SpannableStringBuilder text) {
        // Removes any existing watcher first, so repeated calls leave only one SpanChangeWatcher
        // on the text.
        SpannableUtils.removeSpans(text, 0, text.length(),
                SpanChangeWatcher.class);
        text.setSpan(
                new SpanChangeWatcher(),
                0,
                text.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        setLineSpacing(text);
        // Passes both bits, which flushCallbacks treats as a request to run every pending
        // callback.
        flushCallbacks(0x01 | 0x02);
    }

    /**
     * TextView builds its layout lazily, so when none exists yet this calls TextView's private
     * assumeLayout through reflection. The result can still be null if that call did not produce a
     * layout.
     */
    public Layout getLayoutEx() {
        if (getLayout() == null) {
            ReflectUtils.invokeMethod(this, TextView.class,
                    "assumeLayout", null, null);
        }
        return getLayout();
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    public Paint getBasePaint() {
        return super.getPaint();
    }

    /**
     * Any nonzero flags runs every pending callback, in the HashMap's unspecified order, and then
     * empties the map. Zero does nothing.
     */
    public void flushCallbacks(int flags) {
        if (flags != 0x00 && pendingCallbacks != null) {
            pendingCallbacks.forEach(
                    (BiConsumer<Integer, PendingCallback>)
                            (flush, runnable) -> runPendingCallback(flush, runnable));
            pendingCallbacks.clear();
        }
    }

    private void setLineSpacing(Spannable text) {
    }

    @Override
    protected void onConfigurationChanged(Configuration config) {
        LogUtils2.info(tag, "onConfigurationChanged");
        super.onConfigurationChanged(config);
        CharSequence text = getText();
        // Padding is restored and spans are notified only when the text is Spannable, so plain
        // text keeps its current padding.
        if (text == null || !(text instanceof Spannable)) {
            return;
        }
        savedMetrics.restorePadding(this);
        Spannable sp = (Spannable) text;
        LineFeedAware[] spans = sp.getSpans(0, sp.length(),
                LineFeedAware.class);
        for (LineFeedAware span : spans) {
            span.onConfigurationChanged(config);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        PaintUtils.prepare(paint);
        measureLayout();

        // Content drawn here lies beneath the text that super.onDraw paints, and content from
        // drawAfter lies on top of it.
        decorator.drawBefore(canvas);

        super.onDraw(canvas);

        decorator.drawAfter(canvas);
    }

    /**
     * Copies the text into a SpannableString, strips any copied SpanChangeWatcher and keeps the
     * result as pendingText without calling setText.
     */
    public void setNewText(CharSequence text) {
        SpannableString span = new SpannableString(text);
        if (!TextUtils.isEmpty(span)) {
            SpannableUtils.removeSpans(span, 0, span.length(),
                    SpanChangeWatcher.class);
            setLineSpacing(span);
        }
        pendingText = span;
    }

    @Override
    public void setText(CharSequence text,
                        android.widget.TextView.BufferType type) {
        super.setText(text, type);
        // Set after super.setText, so the flag is raised for every replacement, including empty
        // text.
        textDirty = true;
    }

    /**
     * An inner class so it can set the outer textDirty and call updateSpanTrackers. Only
     * afterTextChanged and the three span callbacks do work.
     */
    private class SpanChangeWatcher implements SpanWatcher,
            TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {
            textDirty = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onSpanAdded(Spannable text, Object what, int start,
                                int end) {
            handleSpanChange(what);
        }

        @Override
        public void onSpanChanged(Spannable text, Object what, int ostart,
                                  int oend, int nstart, int nend) {
            handleSpanChange(what);
        }

        @Override
        public void onSpanRemoved(Spannable text, Object what, int start,
                                  int end) {
            handleSpanChange(what);

        }

        /**
         * Builds the mask from the span's type. A NotesBulletSpan gives 0x03, a PrimarySpan alone
         * gives 0x01, and a span of any unlisted type gives 0x00, so no tracker refreshes.
         */
        private void handleSpanChange(Object what) {
            int flags = 0x00;
            if (what instanceof PrimarySpan) {
                flags |= 0x01;
            }
            if (what instanceof SecondarySpan) {
                flags |= 0x02;
            }
            // layout-affecting spans refresh both trackers
            if (what instanceof StyleSpan || what instanceof NotesFontSizeSpan
                    || what instanceof NotesCheckLeadingSpan
                    || what instanceof NotesBulletSpan
                    || what instanceof AlignmentSpan
            ) {
                flags |= 0x01;
                flags |= 0x02;
            }
            updateSpanTrackers(flags);

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }
    }

    /**
     * An immutable snapshot of the start, top, end and bottom padding.
     */
    private static class ViewMetrics {
        final int paddingTop, paddingBottom;
        final int paddingStart, paddingEnd;

        ViewMetrics(UnderlineTextBox tv) {
            paddingTop = tv.getPaddingTop();
            paddingBottom = tv.getPaddingBottom();
            paddingStart = tv.getPaddingStart();
            paddingEnd = tv.getPaddingEnd();
        }

        void restorePadding(UnderlineTextBox tv) {
            // Relative padding keeps start and end correct in right-to-left layouts.
            tv.setPaddingRelative(paddingStart, paddingTop,
                    paddingEnd, paddingBottom);
        }

        @Override
        public String toString() {
            return "ViewMetrics{" +
                    "paddingTop=" + paddingTop +
                    ", paddingBottom=" + paddingBottom +
                    ", paddingStart=" + paddingStart +
                    ", paddingEnd=" + paddingEnd +
                    '}';
        }
    }

    private final ViewMetrics savedMetrics;

    public void setPaddingTop(int top) {
        // Keeps the current left, right and bottom padding. Because savedMetrics is not updated, a
        // configuration change puts the top back to its inflated value.
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }
}

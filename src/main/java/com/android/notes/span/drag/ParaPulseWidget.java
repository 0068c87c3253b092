/*
 * A one-pixel-wide span on a single space that makes its line taller by an animated amount, adding
 * it to the descent reported in getSize. pulseDecrease and pulseIncrease animate the "height"
 * property through setHeight. On a forward start, attach inserts the holder, adding a separating
 * space when needed. Each frame, the EditText is reset to its own editable so lines are measured
 * again. On end or cancel, remove deletes the holder and possibly the space after it. Every text
 * edit here is bracketed by EditGuard enter and exit signals.
 */
package com.android.notes.span.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.text.style.StyleSpan;
import android.text.style.UpdateLayout;
import android.view.animation.PathInterpolator;
import android.widget.EditText;

import com.android.notes.utils.LogUtils2;

import androidx.annotation.Keep;
import editguard.EditGuard;

/**
 * Pulse Widget, to make the hole or expand the hole in a paragraph.
 */
public final class ParaPulseWidget extends ReplacementSpan implements UpdateLayout {

    private static final String TAG = "ParaPulseWidget";

    /**
     * Width reported by getSize, and the length of holder text that the span covers.
     */
    private static final int PIXEL = 1;

    public static final String HOLDER = " ";

    private EditText mEditText;

    private final Drawable mDrawable;

    /**
     * Extra height added under the line. It starts at 0 and is driven by the animator through
     * setHeight.
     */
    private int mHeight = 0;

    /**
     * Starting value of every animation this widget builds.
     */
    private int mOriginalHeight;

    private ParaPulseWidget(EditText editText, int height) {
        this.mOriginalHeight = height;
        this.mEditText = editText;
        mDrawable = new ColorDrawable(Color.BLUE);
        mDrawable.setBounds(0, 0, PIXEL, PIXEL);
    }

    public static ParaPulseWidget obtain(EditText editText, int height) {
        return new ParaPulseWidget(editText, height);
    }

    private Point getScope(Editable editable) {
        Point point = new Point();
        point.x = editable.getSpanStart(this);
        point.y = editable.getSpanEnd(this);
        return point;
    }

    /**
     * Inserts the holder at start with this span on it. If no StyleSpan overlaps the character
     * before start, and the character at start is not already a space (or start is the text end),
     * a space is inserted first. Inserting the holder at the same index then puts it before that
     * space. For example, "abcd" with start 2 becomes "ab cd", then the holder lands at index 2.
     * At start 0 only the holder is inserted. The finally block sends GUARD_EXIT even if an insert
     * throws.
     */
    private void attach(int start) {
        try {
            EditGuard.getInstance().addToWindow(EditGuard.GUARD_ENTER);
            SpannableStringBuilder s = new SpannableStringBuilder(HOLDER);
            s.setSpan(this, 0, PIXEL, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            LogUtils2.debug(TAG, "<attach> insertIndex: " + start);
            String atTail;
            if (start >= PIXEL) {
                StyleSpan[] styleSpans = mEditText.getEditableText()
                        .getSpans(start - PIXEL, start, StyleSpan.class);
                if (styleSpans.length == 0) {
                    atTail = start < mEditText.getText().length() ?
                            mEditText.getEditableText().toString()
                                    .substring(start, start + 1) : "";
                    if (!HOLDER.equals(atTail)) {
                        LogUtils2.debug(TAG, "<attach> add space--, insertIndex: " + start);
                        mEditText.getEditableText().insert(start, HOLDER);
                    }
                }
                mEditText.getEditableText().insert(start, s);
            } else {
                mEditText.getEditableText().insert(0, s);
            }
        } finally {
            EditGuard.getInstance().addToWindow(EditGuard.GUARD_EXIT);
        }
    }

    /**
     * Draws nothing; the span affects only spacing, through getSize.
     */
    private void drawWidget(Canvas canvas, Paint paint, float x, int y, int top, int bottom) {}

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        drawWidget(canvas, paint, x, y, top, bottom);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            fm.descent += mHeight;
            fm.bottom += mHeight;
        }
        return PIXEL;
    }

    /**
     * Animates the height from mOriginalHeight to height over 483 ms. Each frame notifies the
     * listener, then sets the EditText to its own editable so the layout is rebuilt and getSize is
     * asked again. The holder is attached at insertIndex only on a forward start. It is removed on
     * both end and cancel; because cancel is followed by onAnimationEnd, remove runs twice, and
     * the second call finds no span and returns.
     */
    public ObjectAnimator pulseDecrease(int insertIndex, int height, SpanAnimateListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofInt(
                this, "height", mOriginalHeight, height);
        animator.setDuration(483);
        animator.setInterpolator(new PathInterpolator(0.27f, 0.04f, 0.18f, 1f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (listener != null) {
                    listener.onUpdate(animation);
                }
                EditGuard.getInstance().addToWindow(EditGuard.GUARD_ENTER);
                mEditText.setText(mEditText.getEditableText());
                EditGuard.getInstance().addToWindow(EditGuard.GUARD_EXIT);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                LogUtils2.debug(TAG, "<pulse onAnimationCancel>: ");
                remove();
            }

            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                super.onAnimationStart(animation, isReverse);
                LogUtils2.debug(TAG, "<pulse onAnimationStart> isReverse: " + isReverse);
                if (!isReverse) {
                    attach(insertIndex);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                LogUtils2.debug(TAG, "<pulse onAnimationEnd> isReverse: " + isReverse);
                remove();
                if (listener != null) {
                    listener.onEnd(isReverse);
                }
            }
        });
        animator.start();
        return animator;
    }

    /**
     * Works like pulseDecrease, except that the insert position is read when the animation starts:
     * the end of paragraphSpan's range in the text at that moment.
     */
    public ObjectAnimator pulseIncrease(NotesParagraphSpan paragraphSpan, int height,
                                        SpanAnimateListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofInt(
                this, "height", mOriginalHeight, height);
        animator.setDuration(483);
        animator.setInterpolator(new PathInterpolator(0.27f, 0.04f, 0.18f, 1f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (listener != null) {
                    listener.onUpdate(animation);
                }
                EditGuard.getInstance().addToWindow(EditGuard.GUARD_ENTER);
                mEditText.setText(mEditText.getEditableText());
                EditGuard.getInstance().addToWindow(EditGuard.GUARD_EXIT);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                LogUtils2.debug(TAG, "<pulse onAnimationCancel>: ");
                remove();
            }

            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                super.onAnimationStart(animation, isReverse);
                LogUtils2.debug(TAG, "<pulse onAnimationStart> isReverse: " + isReverse);
                if (!isReverse) {
                    Point point = paragraphSpan.getScope(mEditText.getEditableText());
                    int insertIndex = point.y;
                    attach(insertIndex);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                LogUtils2.debug(TAG, "<pulse onAnimationEnd> isReverse: " + isReverse);
                remove();
                if (listener != null) {
                    listener.onEnd(isReverse);
                }
            }
        });
        animator.start();
        return animator;
    }

    /**
     * Deletes the holder, and also the single space right after it unless that space is followed
     * by one of the two listed characters. The space is deleted before the holder so that the
     * holder's start and end stay valid. For example, with "ab", the holder, then " cd" and the
     * span at 2..3, the two following characters are " c", so the space at 3 goes first, then
     * 2..3, leaving "abcd".
     */
    private void remove() {
        try {
            EditGuard.getInstance().addToWindow(EditGuard.GUARD_ENTER);
            Point point = getScope(mEditText.getEditableText());
            if (point.x == -1) {
                return;
            }
            if (point.y == -1) {
                return;
            }
            int end = point.y + 1;
            int actualEnd = Math.min(end, mEditText.getText().length());
            // A pair can be compared only when two characters follow the span; otherwise only the
            // single next character, if any, is checked.
            if (end + PIXEL <= mEditText.getText().length()) {
                String subsequent = mEditText.getEditableText().toString()
                        .substring(point.y, end + PIXEL);
                if (!(" \u2a3c".equals(subsequent)
                        || " \u25b6".equals(subsequent))) {
                    String space = mEditText.getEditableText().toString()
                            .substring(point.y, actualEnd);
                    if (HOLDER.equals(space)) {
                        LogUtils2.info(TAG, "removePulse delete space--");
                        mEditText.getEditableText().delete(point.y, actualEnd);
                    }
                }
            } else {
                String space = mEditText.getEditableText().toString()
                        .substring(point.y, actualEnd);
                if (HOLDER.equals(space)) {
                    LogUtils2.info(TAG, "removePulse delete space--");
                    mEditText.getEditableText().delete(point.y, actualEnd);
                }
            }
            mEditText.getEditableText().delete(point.x, point.y);
        } finally {
            EditGuard.getInstance().addToWindow(EditGuard.GUARD_EXIT);
        }
    }

    @Keep
    public void setHeight(int height) {
        this.mHeight = height;
    }
}

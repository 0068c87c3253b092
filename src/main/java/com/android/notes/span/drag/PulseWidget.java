/*
 * A zero-width span on a one-character holder that sets its line's height to an animated value.
 * pulse animates mHeight from the starting height to a target over 350 ms. On a forward start,
 * attach inserts the holder just before the end of a paragraph span's range. Each frame resets the
 * EditText to its own editable so lines are measured again, and end or cancel deletes the holder
 * through remove.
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
import android.text.style.UpdateLayout;
import android.widget.EditText;

import com.android.notes.utils.LogUtils2;

import androidx.annotation.Keep;

/**
 * Pulse Widget, to make the hole or expand the hole in a paragraph.
 */
public final class PulseWidget extends ReplacementSpan implements UpdateLayout {

    private static final String TAG = "PulseWidget";

    /**
     * Used as the span's width, drawable bounds and ascent, so the span takes no horizontal space.
     */
    private static final int PIXEL = 0;

    public static final String HOLDER = "\u0fe0";

    private EditText mEditText;

    private final Drawable mDrawable;

    /**
     * Set to the starting height at construction, so the first layout already uses it.
     */
    private int mHeight;

    private int mOriginalHeight;

    private PulseWidget(EditText editText, int height) {
        this.mOriginalHeight = height;
        this.mHeight = height;
        this.mEditText = editText;
        mDrawable = new ColorDrawable(Color.BLUE);
        mDrawable.setBounds(0, 0, PIXEL, PIXEL);
    }

    public static PulseWidget obtain(EditText editText, int height) {
        return new PulseWidget(editText, height);
    }

    private Point getScope(Editable editable) {
        Point point = new Point();
        point.x = editable.getSpanStart(this);
        point.y = editable.getSpanEnd(this);
        return point;
    }

    /**
     * Inserts the holder one position before the end of paragraphSpan's range; a range ending at
     * 20 gets it at 19. If that end is below 1, the holder goes to index 0.
     */
    public void attach(NotesParagraphSpan paragraphSpan) {
        LogUtils2.debug(TAG, "attach: ");
        SpannableStringBuilder s = new SpannableStringBuilder(HOLDER);
        s.setSpan(this, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Point point = paragraphSpan.getScope(mEditText.getEditableText());
        int insertIndex = point.y;
        if (insertIndex >= 1) {
            mEditText.getEditableText().insert(point.y - 1, s);
        } else {
            mEditText.getEditableText().insert(0, s);
        }
    }

    private void drawWidget(Canvas canvas, Paint paint, float x, int y) {}

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        drawWidget(canvas, paint, x, y);
    }

    /**
     * Replaces the metrics rather than adding to them: ascent and top become 0, and descent and
     * bottom become mHeight.
     */
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            fm.ascent = PIXEL;
            fm.top = PIXEL;
            fm.descent = mHeight;
            fm.bottom = mHeight;
        }
        return PIXEL;
    }

    /**
     * Each frame calls the listener before resetting the text. onEnd fires while the holder is
     * still in the text, and removal follows it.
     */
    public ObjectAnimator pulse(NotesParagraphSpan paragraphSpan, int height, SpanAnimateListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofInt(
                this, "height", mOriginalHeight, height);
        animator.setDuration(350);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if(listener != null) {
                    listener.onUpdate(animation);
                }
                mEditText.setText(mEditText.getEditableText());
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
                    attach(paragraphSpan);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                super.onAnimationEnd(animation, isReverse);
                LogUtils2.debug(TAG, "<pulse onAnimationEnd> isReverse: " + isReverse);
                if(listener != null) {
                    listener.onEnd(isReverse);
                }
                remove();
            }
        });
        animator.start();
        return animator;
    }

    public void remove() {
        LogUtils2.debug(TAG, "removePulse: ");
        Point point = getScope(mEditText.getEditableText());
        // not attached (e.g. already removed on cancel)
        if (point.x == -1 || point.y == -1) {
            return;
        }
        mEditText.getEditableText().delete(point.x, point.y);
    }

    @Keep
    public void setHeight(int height) {
        this.mHeight = height;
    }
}

/*
 * A text view for app widgets that fades text in by animating a per-character alpha held in a
 * custom span. Both setResultText overloads wrap the string in a SpannableString and attach
 * MutableForegroundColorSpan objects, whose alpha is applied to the paint when drawing. Each then
 * drives that alpha with an ObjectAnimator whose update listener calls setText again, so the view
 * redraws. The one-argument form fades in only the appended tail. The two-argument form fades
 * every character in, one after another, over five seconds and then runs a callback. Only one
 * animator is kept, and starting a new one cancels the old.
 */
package com.android.notes.appwidget.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.util.AttributeSet;
import android.widget.RemoteViews;

import androidx.appcompat.widget.AppCompatTextView;

import androidx.annotation.Keep;

import java.util.ArrayList;

import widget.AppWidgetUtils;

/**
 * 自定义TextView
 */
@RemoteViews.RemoteView
public class TypeWriterTextView extends AppCompatTextView {

    /**
     * Holds the running animation. Each setResultText call cancels the previous one before storing
     * its own, so an older animation stops rewriting the text.
     */
    private ObjectAnimator mAnimator;

    public TypeWriterTextView(Context context) {
        this(context, null);

    }

    public TypeWriterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypeWriterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(AppWidgetUtils.wrapContext(context), attrs, defStyleAttr);
    }

    /**
     * 设置结果文本
     * 新增的文字以淡入动画显示
     */
    public void setResultText(String text) {
        String oldText = getText().toString();
        // num is how many trailing characters fade in: the whole text when the view was empty, the
        // added length when the text grew, and zero when the text is equal or shorter. Example:
        // old "ab" and new "abcd" give num 2, so indices 2 to 4 fade in over 200 ms.
        int num;
        if (TextUtils.isEmpty(oldText)) {
            num = text.length();
        } else if (TextUtils.equals(text, oldText)) {
            num = 0;
        } else if (text.length() > oldText.length()) {
            num = text.length() - oldText.length();
        } else {
            num = 0;
        }
        // 1.自定义可变透明的ForegroundColorSpan
        MutableForegroundColorSpan mutableForegroundColorSpan = new MutableForegroundColorSpan();
        // 2.SpannableString附加span
        SpannableString spannableString = new SpannableString(text);
        // The span starts at length minus num, so it covers only the appended tail and leaves
        // earlier characters at full opacity.
        spannableString.setSpan(
                mutableForegroundColorSpan,
                spannableString.length() - num,
                spannableString.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        );
        // 3.修改span实现动画效果
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(mutableForegroundColorSpan, "alpha", 0,
                255);
        // Changing the span's alpha does not repaint the view by itself, so every frame sets the
        // same spannable again to draw with the new value.
        objectAnimator.addUpdateListener(animation -> setText(spannableString));
        int animDuration = 100;
        // The duration is 100 ms per new character, so a num of 0 gives a zero-length animation.
        objectAnimator.setDuration(num * animDuration);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = objectAnimator;
        objectAnimator.start();
    }

    /**
     * 设置结果文本
     * 打字机动画：逐字淡入，结束后执行animEndRun
     */
    public void setResultText(String text, Runnable animEndRun) {
        SpannableString spannableString = new SpannableString(text);
        // The group starts at alpha 0, so every span added below begins fully transparent.
        TypeWriterSpanGroup typeWriterSpanGroup = new TypeWriterSpanGroup(0f);
        for (int i = 0; i <= text.length() - 1; i++) {
            TypeWriterTextView.MutableForegroundColorSpan mutableForegroundColorSpan =
                    new TypeWriterTextView.MutableForegroundColorSpan();
            // 设置spannableString包含的span0，1，2...，后续透明度动画都在设置这些span的透明度
            spannableString.setSpan(
                    mutableForegroundColorSpan,
                    i,
                    i + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            // 记录这些span
            typeWriterSpanGroup.addSpan(mutableForegroundColorSpan);
        }
        // Animating the group's alpha from 0 to 1 reveals the characters in order, through
        // TypeWriterSpanGroup.setAlpha.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(typeWriterSpanGroup, "alpha", 0f,
                1f);
        // 修改span实现动画效果
        objectAnimator.addUpdateListener(animation -> setText(spannableString));
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            // This flag is set on cancel so that animEndRun is skipped, because ObjectAnimator
            // still calls onAnimationEnd after a cancel.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (animEndRun != null && !mCanceled) {
                    animEndRun.run();
                }
            }
        });
        // The duration is a fixed five seconds whatever the text length, so longer text reveals
        // more characters per second.
        int animDuration = 5000;
        objectAnimator.setDuration(animDuration);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = objectAnimator;
        objectAnimator.start();
    }

    // 记录span，方便修改它们的透明度
    class TypeWriterSpanGroup {
        /**
         * Holds the spans in character order; setAlpha relies on this order to light them from
         * left to right.
         */
        private final ArrayList<TypeWriterTextView.MutableForegroundColorSpan> mSpans;
        /**
         * The starting alpha applied to spans as they are added. setAlpha never changes it, so
         * getAlpha keeps returning this value.
         */
        private final float alpha;

        TypeWriterSpanGroup(float alpha) {
            this.alpha = alpha;
            mSpans = new ArrayList<>();
        }

        public void addSpan(TypeWriterTextView.MutableForegroundColorSpan mutableForegroundColorSpan) {
            // A group alpha in the range 0 to 1 is scaled to the paint range 0 to 255.
            mutableForegroundColorSpan.setAlpha((int) (alpha * 255));
            mSpans.add(mutableForegroundColorSpan);
        }

        public float getAlpha() {
            return alpha;
        }

        @Keep
        public void setAlpha(float alpha) {
            int size = mSpans.size();
            // leftOpt counts how many spans are still to be lit: whole units make a span opaque,
            // the fractional remainder goes to the next span, and the rest get 0. Example: 4 spans
            // at alpha 0.625 give 2.5, so spans 0 and 1 get 255, span 2 gets (int)(0.5*255) = 127,
            // and span 3 gets 0.
            float leftOpt = 1.0f * size * alpha;
            for (int i = 0; i < size; i++) {
                TypeWriterTextView.MutableForegroundColorSpan mutableForegroundColorSpan = mSpans.get(i);
                if (leftOpt >= 1) {
                    mutableForegroundColorSpan.setAlpha(255);
                    leftOpt--;
                } else {
                    mutableForegroundColorSpan.setAlpha((int) (leftOpt * 255));
                    leftOpt = 0f;
                }
            }
        }
    }

    // 可变透明的ForegroundColorSpan
    class MutableForegroundColorSpan extends CharacterStyle implements UpdateAppearance {
        /**
         * Starts at 0 (transparent). updateDrawState puts it on the paint, overriding the alpha of
         * the text color for the covered range.
         */
        private int alpha = 0;

        public int getAlpha() {
            return alpha;
        }

        /**
         * This is the reflective target of the "alpha" animator in the one-argument setResultText,
         * and it is kept for that reason.
         */
        @Keep
        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setAlpha(alpha);
        }
    }

}

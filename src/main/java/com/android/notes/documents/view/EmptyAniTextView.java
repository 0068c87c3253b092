package com.android.notes.documents.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashSet;
import java.util.Set;

public class EmptyAniTextView extends AppCompatTextView {
    private static final String TAG = EmptyAniTextView.class.getSimpleName();
    private ValueAnimator animator;
    // 标签集合：记录所有处于活跃状态的标签
    private static final Set<String> activeTags = new HashSet<>();
    // 当前控件的标签
    private String aniTag;


    public EmptyAniTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyAniTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fades text alpha from 0 to 76 out of 255 (about 30% opacity) over 1000 ms; when not current,
     * it sets that alpha at once.
     */
    private void animateTextColor(boolean isCurrentAni) {
        int color = getCurrentTextColor();
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        // Index 1 of getCompoundDrawables() is the top drawable (left, top, right, bottom).
        Drawable drawable = getCompoundDrawables()[1];
        if (!isCurrentAni){
            setTextColor(Color.argb(76, red, green, blue));
            setFinalFrame(drawable);
            return;
        }
        // 启动Drawable动画（如果是可动画的Drawable）
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
        // The update listener reuses the RGB captured above, so a text color set during the fade
        // is overwritten with the old RGB.
        animator = ValueAnimator.ofInt(0, 76);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) animation.getAnimatedValue();
                int newColor = Color.argb(alpha, red, green, blue);
                setTextColor(newColor);
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        // 停止Drawable动画
        Drawable drawable = getCompoundDrawables()[1];
        if (drawable instanceof Animatable) {
            if (((Animatable) drawable).isRunning()) {
                ((Animatable) drawable).stop();
            }
        }
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
    }

    private void setFinalFrame(Drawable drawable) {
        // 获取动画的最后一帧并显示
        if (drawable instanceof AnimatedVectorDrawable) {
            AnimatedVectorDrawable avd = (AnimatedVectorDrawable) drawable;
            avd.start();
            avd.stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }


    /**
     * A null or empty tag means the view always animates on becoming visible and is never added to
     * activeTags.
     */
    public void setAniTag(String aniTag) {
        this.aniTag = aniTag;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // 检查是否可启动动画
            if (TextUtils.isEmpty(aniTag) || !activeTags.contains(aniTag)) {
                animateTextColor(true);
                // 加入活跃集合
                if (!TextUtils.isEmpty(aniTag)) {
                    activeTags.add(aniTag);
                }
            } else {
                animateTextColor(false);
            }
        } else {
            // 停止动画并从集合中移除
            stopAnimation();
            // Removing the tag lets the next view with this tag animate again.
            if (!TextUtils.isEmpty(aniTag)) {
                activeTags.remove(aniTag);
            }
        }

    }
}

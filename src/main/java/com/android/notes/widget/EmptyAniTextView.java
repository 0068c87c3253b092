/*
 * Shows hint text, usually with a top icon, that fades in when the view becomes visible. A static
 * set of tags, shared by all instances, records which tags have already played. The first show for
 * a tag starts the icon animation after layout plus a 1000 ms text alpha fade; later shows jump
 * straight to the end state. Hiding stops the animations and forgets the tag. Without a tag, every
 * show animates.
 */
package com.android.notes.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.notes.R;
import com.android.notes.utils.AppSettingsUtils;
import com.android.notes.utils.DensityUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 空页面提示文本view，按标签首次显示时播放图标与文字渐显动画
 */

public class EmptyAniTextView extends AppCompatTextView {
    /**
     * Shared by every instance and only changed in setVisibility. A tag is added right after its
     * animation starts and removed when the view is hidden.
     */
    private static final Set animatedTags = new HashSet<>();

    private static final String TAG = EmptyAniTextView.class.getSimpleName();
    private static final int RES_DARK_MODE_TEXT_COLOR = R.color.note_recycle_item_title_color;
    private static final int DURATION = 1000;
    private static final int TEXT_ALPHA_START = 0;
    /**
     * End alpha 76 of 255, about 30% opacity. Both the fade and the no-animation path finish at
     * this value.
     */
    private static final int TEXT_ALPHA_END = 76;
    private static final int DRAWABLE_WIDTH = 60;

    private ValueAnimator colorAnimator;
    private String aniTag;

    public EmptyAniTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EmptyAniTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AppSettingsUtils.switchNightmode(this, 0);
        if (AppSettingsUtils.sIsNightMode) {
            // Only the night-mode branch sets a color; otherwise the color from the layout or
            // style stays.
            setTextColor(getResources().getColor(RES_DARK_MODE_TEXT_COLOR, null));
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // 如果当前 View 是可见的
        if (visibility == VISIBLE) {
            // Example: with tag "A" not yet recorded, the first VISIBLE call animates and records
            // "A". A second VISIBLE call before any hide takes the else branch and shows the end
            // state at once.
            if (TextUtils.isEmpty(aniTag) || !animatedTags.contains(aniTag)) {
                startTextAnimation(true);
                if (!TextUtils.isEmpty(aniTag)) animatedTags.add(aniTag);
            } else {
                startTextAnimation(false);
            }
        } else {
            stopAnimations();
            // Forgetting the tag here means the next show after a hide animates again.
            if (!TextUtils.isEmpty(aniTag)) animatedTags.remove(aniTag);
        }
    }

    private void startTextAnimation(boolean isShanrming) {
        // 使用 Animatable 接口处理所有可动画的 Drawable
        int textColor = getCurrentTextColor();
        int red = Color.red(textColor);
        int green = Color.green(textColor);
        int blue = Color.blue(textColor);
        // Index 1 of getCompoundDrawables is the top drawable; drawables on the other sides are
        // not animated.
        Drawable drawable = getCompoundDrawables()[1];

        // Named as it stands: true plays the animations, false sets the end state directly.
        if (isShanrming) {
            if (drawable instanceof Animatable) {
                // 监听视图布局完成事件
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // 移除监听器防止重复调用
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // 在布局完成后启动动画
                        ((Animatable) drawable).stop();
                        ((Animatable) drawable).start();
                    }
                });
            }
            // 启动文本渐显动画
            if (colorAnimator != null && colorAnimator.isStarted()) {
                // Cancels a fade that is still running so that two animators do not write the text
                // color at once.
                colorAnimator.cancel();
            }
            colorAnimator = ValueAnimator.ofInt(TEXT_ALPHA_START, TEXT_ALPHA_END);
            colorAnimator.setDuration(DURATION);
            colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int alpha = (int) animation.getAnimatedValue();
                    int newColor = Color.argb(alpha, red, green, blue);
                    setTextColor(newColor);
                }
            });
            colorAnimator.start();
        } else {
            // Applies the same end color as the fade, in one step.
            setTextColor(Color.argb(TEXT_ALPHA_END, red, green, blue));
            setFinalFrame(drawable);
        }
    }

    private void stopAnimations() {
        Drawable drawable = getCompoundDrawables()[1];
        if (drawable instanceof Animatable) {
            Animatable animatable = (Animatable) drawable;
            if (animatable.isRunning()) {
                animatable.stop();
            }
        }
        if (colorAnimator != null && colorAnimator.isStarted()) {
            colorAnimator.cancel();
        }
    }

    /**
     * Only an AnimatedVectorDrawable is forced to its last frame; other Animatable drawables are
     * left as they are.
     */
    private void setFinalFrame(Drawable drawable) {
        if (drawable instanceof AnimatedVectorDrawable) {
            AnimatedVectorDrawable animatedDrawable = (AnimatedVectorDrawable) drawable;
            // 启动并立即结束动画以显示最终帧
            animatedDrawable.start();
            animatedDrawable.stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 清理动画资源
        super.onDetachedFromWindow();
        // Stops the animations but keeps the tag in animatedTags; only setVisibility with a hidden
        // state removes it.
        stopAnimations();
    }

    /**
     * Takes effect on the next setVisibility call. A null or empty tag means the view animates on
     * every show.
     */
    public void setAniTag(String aniTag) {
        this.aniTag = aniTag;
    }

    @Override
    public void setCompoundDrawables(@Nullable Drawable leftDrawable, @Nullable Drawable topDrawable, @Nullable Drawable rightDrawable, @Nullable Drawable bottomDrawable) {
        // Gives every non-null drawable, on any side, a square of 60 dp converted to pixels,
        // replacing whatever bounds the caller set.
        int width = DensityUtils.dp2px(DRAWABLE_WIDTH);
        if (null != leftDrawable) {
            leftDrawable.setBounds(0, 0, width, width);
        }
        if (null != topDrawable) {
            topDrawable.setBounds(0, 0, width, width);
        }
        if (null != rightDrawable) {
            rightDrawable.setBounds(0, 0, width, width);
        }
        if (null != bottomDrawable) {
            bottomDrawable.setBounds(0, 0, width, width);
        }
        super.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
    }
}

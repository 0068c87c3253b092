/*
 * Gives a LinearLayout press feedback: on touch down it builds and starts a press AnimatorSet, and
 * on up, cancel or outside it builds a release set that returns from the last animated values to
 * the resting state. The bits of animType pick the effects, with 1 for scale, 2 for background
 * tint, 4 for alpha and 8 for stroke width, and the stroke itself is painted in onDraw. Update
 * listeners record animated values into fields, which the release animators read as their start
 * values. Both sets are rebuilt on each gesture, so setter changes take effect at the next touch.
 */
package com.torviria.widget.button;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VPixelUtils;

/**
 * <h>线性布局添加缩放和阴影动画</h>
 *
 * <p>AnimLayout样式自定义属性说明</p>
 *
 * <p> scaleX：缩放后x轴缩放大小</p>
 * <p> scaleY：缩放后y轴缩放大小</p>
 * <p> alpahEnd：缩放后的透明度</p>
 * <p> shadowColorEnd：缩放后的背景色</p>
 * <p> strokeEndWidth：缩放后的描边宽度</p>
 * <p> strokeEnable：是否启用描边</p>
 * <p> strokeAnimEnable：是否启用描边宽度动画</p>
 * <p> strokeColor：描边的颜色</p>
 * <p> durationUp：动画松手执行时间</p>
 * <p> durationDown：动画按下执行时间</p>
 * <p> interpolatorUp：动画松手插值器</p>
 * <p> interpolatorDown：动画按下插值器</p>
 * <p> animType：动画效果类型（1=缩放动画，2=背景色动画，4=透明度动画，8=描边动画）</p>
 */
@Deprecated
public class VAnimLinearLayout extends LinearLayout {
    /**
     * Created lazily on the first stroke draw and reused afterwards; its style, color and width
     * are set again on every draw.
     */
    private Paint strokePaint;

    /**
     * Last color produced by a tint animator; the release tint animation starts from it.
     */
    private int animatedColor;

    //动画期望缩放
    private float scaleXEnd = 0.95F;
    private float scaleYEnd = 0.95F;
    //动画期望透明度
    private float alphaEnd = 0.3f;
    //动画起始阴影颜色
    private static final int DEFAULT_SHADOW_COLOR = Color.parseColor("#B2B2B2");
    //动画阴影颜色终值
    private int shadowColorEnd;
    //抬起动画执行时长
    private int durationUp;
    //按下动画执行时长
    private int durationDown;
    //抬起动画插值器
    private Interpolator interpolatorUp;
    //按下动画插值器
    private Interpolator interpolatorDown;
    // 按下动画
    private AnimatorSet pressAnimator;
    // 抬起动画
    private AnimatorSet releaseAnimator;
    //记录缩放动画值
    private float scaleXValue;
    private float scaleYValue;
    //记录透明动画值
    private float alphaValue;
    //记录描边动画值
    private float currentStrokeWidth;
    //抬起时按下动画已播放的时长
    private long pausedPlayTime;
    //是否开启描边
    private boolean strokeEnable = false;
    //是否开启描边动画
    private boolean strokeAnimEnable = false;

    /**
     * Default stroke color, kept when the strokeColor attribute is absent.
     */
    private int strokeColor = 0xFF579CF8;
    //动画起始描边宽度
    private int strokeWidth = VPixelUtils.dp2Px(3);
    //动画期望描边宽度
    private int strokeEndWidth = VPixelUtils.dp2Px(2);
    //描边圆角
    private int cornerRadius = 0;
    //是否开启圆角弧度
    private boolean filletEnable = false;
    //圆角弧度
    private int cornerFillet = 0;

    //是否启用动画
    private boolean animEnable;
    //动画效果类型
    private int animType = 0;

    public VAnimLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VAnimLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.AnimLayout);
    }

    /**
     * Attributes are read from the AnimLayout styleable with the AnimLayout style as fallback, so
     * the shorter constructors still get their defaults from that style. animEnable defaults to
     * false, so nothing animates unless the attribute or setAnimEnable turns it on.
     */
    public VAnimLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // 获取属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnimLayout,
                defStyleAttr, defStyleRes);
        durationDown = typedArray.getInteger(R.styleable.AnimLayout_durationDown, 200);
        durationUp = typedArray.getInteger(R.styleable.AnimLayout_durationUp, 200);

        // Below API 21 the interpolator resources are not loaded, and both directions use a linear
        // interpolator instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interpolatorDown = AnimationUtils
                    .loadInterpolator(context,
                            typedArray.getResourceId(R.styleable.AnimLayout_interpolatorDown,
                                    R.anim.torviria_anim_touch_down_interpolator_rom13_0));
            interpolatorUp = AnimationUtils
                    .loadInterpolator(context,
                            typedArray.getResourceId(R.styleable.AnimLayout_interpolatorUp,
                                    R.anim.torviria_anim_touch_up_interpolator_rom13_0));
        } else {
            interpolatorDown = new LinearInterpolator();
            interpolatorUp = new LinearInterpolator();
        }
        scaleXEnd = typedArray.getFloat(R.styleable.AnimLayout_scaleX, 0.95f);
        scaleYEnd = typedArray.getFloat(R.styleable.AnimLayout_scaleY, 0.95f);
        animEnable = typedArray.getBoolean(R.styleable.AnimLayout_enableAnim, false);
        alphaEnd = typedArray.getFloat(R.styleable.AnimLayout_alpahEnd, 0.3f);
        // The fallback equals DEFAULT_SHADOW_COLOR, so without this attribute the tint animation
        // runs between two equal colors and shows no change.
        shadowColorEnd = typedArray.getColor(R.styleable.AnimLayout_shadowColorEnd, Color.parseColor("#b2b2b2"));
        animType = typedArray.getInt(R.styleable.AnimLayout_animType, 0);

        strokeWidth = typedArray.getDimensionPixelSize(R.styleable.AnimLayout_strokeWidth, VPixelUtils
                .dp2Px(3));
        // Falls back to the field's initial 2 dp value.
        strokeEndWidth = typedArray.getDimensionPixelSize(R.styleable.AnimLayout_strokeEndWidth, strokeEndWidth);
        strokeEnable = typedArray.getBoolean(R.styleable.AnimLayout_strokeEnable, false);
        strokeAnimEnable = typedArray.getBoolean(R.styleable.AnimLayout_strokeAnimEnable, false);
        // The stroke starts at its resting width, so any draw before the first touch uses
        // strokeWidth.
        currentStrokeWidth = strokeWidth;

        cornerRadius = typedArray.getDimensionPixelSize(R.styleable.AnimLayout_cornerRadius, 0);
        filletEnable = typedArray.getBoolean(R.styleable.AnimLayout_filletEnable, false);
        cornerFillet = typedArray.getDimensionPixelSize(R.styleable.AnimLayout_cornerFillet, 0);

        strokeColor = typedArray.getColor(R.styleable.AnimLayout_strokeColor, strokeColor);
        // All values are read before recycling, since the TypedArray can't be used after recycle.
        typedArray.recycle();
        // onDraw draws the stroke, so it has to run even without a background.
        setWillNotDraw(false);

        adaptForVivo();
    }

    /**
     * 适配vivo手机
     */
    private void adaptForVivo() {
        if (VDeviceUtils.isVivoPhone()) {
            getRomVersion();
        }
    }

    private float getRomVersion() {
        return 0f;
    }

    /**
     * 触摸事件处理：按下时执行按下动画，抬起、取消或触摸到外部时执行抬起动画
     */
    private void handleTouch(MotionEvent event) {
        // The mask keeps only the four effect bits. A type with none of them, such as 0x10, skips
        // all animation, as does a disabled view or animEnable being false.
        if (!isEnabled() || !animEnable || (animType & 0xF) == 0) {
            return;
        }
        // Only these exact action codes are handled. Other actions, including secondary-pointer
        // ones, fall to default and leave any running animation as it is.
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startPressAnimation();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // 立即启动抬起动画
                startReleaseAnimation();
                break;

            default:
                break;
        }
    }

    private void startPressAnimation() {
        // Cancelling first stops a release that is still running, so the new press is the only set
        // changing the properties.
        cancelRunningAnimators(); // 立即取消

        pressAnimator = createPressAnimator();
        if (pressAnimator != null) {
            pressAnimator.start();
        }
    }

    private void startReleaseAnimation() {
        if (pressAnimator != null) {
            // AnimatorSet.getCurrentPlayTime is used only from API 26. The time is read before
            // cancel and becomes the release duration, so releasing 120 ms into a 200 ms press
            // gives a 120 ms release.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pausedPlayTime = pressAnimator.getCurrentPlayTime();
            } else {
                pausedPlayTime = 0;
            }
        } else {
            pausedPlayTime = 0;
        }
        // Cancel leaves the properties at their current values, and the release animators start
        // from those values through the recorded fields.
        cancelRunningAnimators(); // 立即取消

        releaseAnimator = createReleaseAnimator();
        if (releaseAnimator != null) {
            releaseAnimator.start();
        }
    }

    /**
     * 绘制描边
     */
    private void drawStroke(Canvas canvas) {
        if (!strokeEnable) return;
        if (strokePaint == null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        strokePaint.setStyle(Paint.Style.STROKE);
        // A disabled view draws the stroke at 30% of its alpha; with the default color 0xFF579CF8,
        // alpha 255 becomes 76, giving 0x4C579CF8.
        strokePaint.setColor(isEnabled() ? strokeColor : withAlpha(strokeColor, 0.3f));
        strokePaint.setStrokeWidth(currentStrokeWidth);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The rectangle is inset by half of the resting strokeWidth, using integer division,
            // so a centred stroke of that width stays inside the view; for example, 9 px gives a 4
            // px inset. Below API 21 a square-cornered rect is drawn instead and cornerRadius is
            // not used.
            canvas.drawRoundRect(strokeWidth / 2, strokeWidth / 2,
                    getWidth() - strokeWidth / 2,
                    getHeight() - strokeWidth / 2,
                    cornerRadius, cornerRadius, strokePaint);
        } else {
            canvas.drawRect(strokeWidth / 2, strokeWidth / 2,
                    getWidth() - strokeWidth / 2,
                    getHeight() - strokeWidth / 2, strokePaint);
        }
    }


    private int withAlpha(int color, float alpha) {
        // The scaled alpha is truncated to an int and shifted into the top byte, while the mask
        // keeps the RGB bytes. An alpha factor between 0 and 1 keeps the new alpha within 0..255.
        return ((int) (Color.alpha(color) * alpha) << 24) | (0x00FFFFFF & color);
    }

    /**
     * 取消正在执行的动画
     */
    private void cancelRunningAnimators() {
        if (pressAnimator != null && pressAnimator.isRunning()) {
            pressAnimator.cancel();
        }
        if (releaseAnimator != null && releaseAnimator.isRunning()) {
            releaseAnimator.cancel();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The animation hook runs before normal dispatch and does not change its result, so it
        // fires even when a child consumes the touch.
        handleTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 创建按下动画
     */
    protected AnimatorSet createPressAnimator() {
        // Every effect's animator is built up front, but only those whose animType bit is set join
        // the set. Separate playTogether calls add nodes with no ordering between them, so every
        // chosen effect starts at the same moment.
        AnimatorSet pressAnimator = new AnimatorSet();

        ValueAnimator shadowColorAnim = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            shadowColorAnim = ValueAnimator.ofArgb(DEFAULT_SHADOW_COLOR, shadowColorEnd);
        }
        ValueAnimator strokeWidthAnim = ValueAnimator.ofFloat(strokeWidth, strokeEndWidth);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", 1f, scaleXEnd);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", 1f, scaleYEnd);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", 1f, alphaEnd);
        if ((animType & 0x01) != 0) {
            pressAnimator.playTogether(scaleXAnim);
            pressAnimator.playTogether(scaleYAnim);
        }
        if ((animType & 0x04) != 0) {
            pressAnimator.playTogether(alphaAnim);
        }
        if ((animType & 0x02) != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pressAnimator.playTogether(shadowColorAnim);
        }

        // The stroke width animates only when the stroke bit is set and both stroke flags are on.
        if ((animType & 0x08) != 0 && strokeEnable && strokeAnimEnable) {
            pressAnimator.playTogether(strokeWidthAnim);
        }

        // The set's duration and interpolator override those of each child animator.
        pressAnimator.setDuration(durationDown);
        pressAnimator.setInterpolator(interpolatorDown);

        // Update listeners store each latest value in a field so that a following release can
        // start from it. The tint listener also applies the color, and the stroke listener asks
        // for a redraw because the stroke is painted in onDraw.
        shadowColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedColor = (int) animation.getAnimatedValue();
                setTintColor(animatedColor);
            }
        });
        strokeWidthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentStrokeWidth = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        scaleXAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleXValue = (float) animation.getAnimatedValue();
            }
        });

        scaleYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleYValue = (float) animation.getAnimatedValue();
            }
        });

        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alphaValue = (float) animation.getAnimatedValue();
            }
        });

        return pressAnimator;
    }

    /**
     * 创建抬起动画
     */
    protected AnimatorSet createReleaseAnimator() {
        AnimatorSet releaseAnimator = new AnimatorSet();

        ValueAnimator shadowColorAnim = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The tint goes back from the last applied color to DEFAULT_SHADOW_COLOR.
            shadowColorAnim = ValueAnimator.ofArgb(animatedColor, DEFAULT_SHADOW_COLOR);
        }
        // Start values come from the fields written by the press listeners, so a cut-short press
        // releases from its partial scale, alpha and width instead of jumping to the end values.
        ValueAnimator strokeWidthAnim = ValueAnimator.ofFloat(currentStrokeWidth, strokeWidth);
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(this, "scaleX", scaleXValue, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(this, "scaleY", scaleYValue, 1f);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha", alphaValue, 1f);
        if ((animType & 0x01) != 0) {
            releaseAnimator.playTogether(scaleXAnim);
            releaseAnimator.playTogether(scaleYAnim);
        }
        if ((animType & 0x04) != 0) {
            releaseAnimator.playTogether(alphaAnim);
        }
        if ((animType & 0x02) != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            releaseAnimator.playTogether(shadowColorAnim);
        }

        if ((animType & 0x08) != 0 && strokeEnable && strokeAnimEnable) {
            releaseAnimator.playTogether(strokeWidthAnim);
        }
        // A zero recorded time, from an API level below 26 or no earlier press, falls back to
        // durationUp.
        if (pausedPlayTime > 0) {
            releaseAnimator.setDuration(pausedPlayTime);
        } else {
            releaseAnimator.setDuration(durationUp);
        }
        releaseAnimator.setInterpolator(interpolatorUp);

        // Only tint and stroke width get listeners here, so scaleXValue, scaleYValue and
        // alphaValue keep their press values after a release.
        shadowColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedColor = (int) animation.getAnimatedValue();
                setTintColor(animatedColor);
            }
        });
        strokeWidthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentStrokeWidth = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        return releaseAnimator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Because the stroke is drawn in onDraw, it lands after the background and dividers but
        // beneath the children, which ViewGroup draws afterwards.
        super.onDraw(canvas);
        drawStroke(canvas);
    }

    /**
     * 设置背景染色
     */
    public void setTintColor(int color) {
        // Background tint affects only the background drawable, so the view needs a background for
        // any visible change; MULTIPLY blends that drawable with the color. Below API 21 this does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setBackgroundTintList(ColorStateList.valueOf(color));
            setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * 设置是否开启动画
     */
    public void setAnimEnable(boolean animEnable) {
        this.animEnable = animEnable;
    }

    public void setAnimType(int animType) {
        // The type is read on each touch and in each build of the animator sets, so a new value
        // applies from the next press.
        this.animType = animType;
    }

    public void setStrokeAnimEnable(boolean strokeAnimEnable) {
        this.strokeAnimEnable = strokeAnimEnable;
    }

    public void setStrokeColor(int strokeColor) {
        // No redraw is requested here, so the new color shows on the next draw.
        this.strokeColor = strokeColor;
    }

    public void setStrokeEnable(boolean strokeEnable) {
        // Read in drawStroke and when the sets are built; the stroke appears or disappears on the
        // next draw, which this setter does not request.
        this.strokeEnable = strokeEnable;
    }
}

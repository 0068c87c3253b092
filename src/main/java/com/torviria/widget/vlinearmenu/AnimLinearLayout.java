/*
 * Gives a LinearLayout a press animation and an optional rounded stroke. dispatchTouchEvent passes
 * every event to handleTouch before normal dispatch. A down builds and starts a fresh down set,
 * while up, cancel or outside builds an up set that runs from the values the down listeners last
 * stored back to the resting ones. animType is a bit mask choosing the effects (1 scale, 2
 * background tint, 4 alpha, 8 stroke width), and the stroke animators invalidate so onDraw
 * repaints the stroke at strokeCurrentWidth. The corner radius comes from a screen-level dimension
 * when filletEnable is set and is refreshed on configuration changes.
 */
package com.torviria.widget.vlinearmenu;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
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
import android.widget.LinearLayout;

import com.torviria.core.utils.VResUtils;
import uiutils.ScreenLevelResolver;

/*包含五种动画：横向伸缩、纵向伸缩、透明度、描边、背景变色*/
public class AnimLinearLayout extends LinearLayout {

    /**横向按压动画值*/
    private float pressScaleX = 0.95f;
    /**纵向按压动画值*/
    private float pressScaleY = 0.95f;
    /**透明度按压动画值*/
    private float pressAlpha = 0.2f;
    /**缩小动效持续时间*/
    private int durationDown;
    /**回弹动效持续时间*/
    private int durationUp;
    /**按下动画的插值器*/
    private Interpolator downInterpolator;
    /**回弹动画的插值器*/
    private Interpolator upInterpolator;
    /**是否启用按压动画*/
    private boolean animEnable;
    /**阴影颜色终止值*/
    private int shadowColorEnd;
    /**按下动画*/
    private AnimatorSet downAnimSet;
    /**回弹动画*/
    private AnimatorSet upAnimSet;
    /**
     * Bit mask of enabled effects: 1 scales both axes, 2 tints the background, 4 fades alpha and 8
     * animates stroke width, so 5 gives scale plus fade; a value with none of the four low bits
     * set disables all touch handling.
     */
    private int animType = 0;
    private Context context;
    /**
     * Last tint written by a tint animator; the up set starts its tint from here.
     */
    private int tintColor;
    /**
     * Scale and alpha last reached by the down set's listeners; buildUpAnimSet uses them as
     * starting points so a release continues from the pressed pose.
     */
    private float scaleXValue, scaleYValue, alphaValue;

    private boolean strokeEnable = false;
    private boolean strokeAnimEnable = false;
    /**
     * Stroke color; drawStroke uses 30% of its alpha when the view is disabled.
     */
    private int strokeColor = 0xFF579CF8;
    /**
     * Resting stroke width in pixels and the basis of the stroke inset; strokeEndWidth is the
     * width reached at the end of a press.
     */
    private int strokeWidth = 9;
    private int strokeEndWidth = 3;
    private Paint strokePaint;
    /**
     * Width actually painted by drawStroke, moved by the stroke animators between strokeWidth and
     * strokeEndWidth.
     */
    private float strokeCurrentWidth;


    /**
     * Resting tint: the down tint animation starts here and the up tint animation returns here.
     */
    private static final int WHITE = Color.parseColor("#ffffff");
    /**
     * Radius in pixels of the stroke's rounded rectangle.
     */
    private int cornerRadius = 0;
    private boolean filletEnable = true;
    private int cornerFillet = 0;
    /**按下动画已播放的时长，用作回弹动效的时长*/
    private long savedPlayTime;

    public AnimLinearLayout(Context context) {
        this(context, null);
    }

    public AnimLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.VAnimLayout);
    }

    public AnimLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.AnimLinearLayout, defStyleAttr, defStyleRes);


        //按下动画持续时间
        durationDown = ta.getInteger(R.styleable.AnimLinearLayout_durationDown, 250);

        //弹回动画持续时间
        durationUp = ta.getInteger(R.styleable.AnimLinearLayout_durationUp, 250);

        //按下动画插值器
        int interpolatorDownRes = ta.getResourceId(R.styleable.AnimLinearLayout_interpolatorDown, R.anim.torviria_vlinearmenu_anim_layout_touch_down_interpolator_rom13_5);
        downInterpolator = AnimationUtils.loadInterpolator(context, interpolatorDownRes);

        //弹回动画插值器
        int interpolatorUpRes = ta.getResourceId(R.styleable.AnimLinearLayout_interpolatorUp, R.anim.torviria_vlinearmenu_anim_layout_touch_up_interpolator_rom13_5);
        upInterpolator = AnimationUtils.loadInterpolator(context, interpolatorUpRes);

        //横向动画变化值
        pressScaleX = ta.getFloat(R.styleable.AnimLinearLayout_scaleX, pressScaleX);
        //纵向动画变化值
        pressScaleY = ta.getFloat(R.styleable.AnimLinearLayout_scaleY, pressScaleY);
        //是否启用动画
        animEnable = ta.getBoolean(R.styleable.AnimLinearLayout_enableAnim, false);

        //透明度动画变化值
        pressAlpha = ta.getFloat(R.styleable.AnimLinearLayout_alpahEnd, pressAlpha);

        //阴影终止色
        shadowColorEnd = ta.getColor(R.styleable.AnimLinearLayout_shadowColorEnd, Color.parseColor("#b2b2b2"));

        animType = ta.getInt(R.styleable.AnimLinearLayout_animLayoutType, animType);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.AnimLinearLayout_strokeWidth, strokeWidth);
        strokeEndWidth = ta.getDimensionPixelSize(R.styleable.AnimLinearLayout_strokeEndWidth, strokeEndWidth);
        strokeEnable = ta.getBoolean(R.styleable.AnimLinearLayout_strokeEnable, strokeEnable);
        strokeAnimEnable = ta.getBoolean(R.styleable.AnimLinearLayout_strokeAnimEnable, strokeAnimEnable);
        // The painted width begins at the resting width, so the first frame shows the full stroke.
        strokeCurrentWidth = strokeWidth;

        filletEnable = ta.getBoolean(R.styleable.AnimLinearLayout_filletEnable, true);
        // With fillet enabled, the radius follows the current screen level and the cornerRadius
        // attribute is ignored; otherwise the attribute values are used as given.
        if (filletEnable) {
            int cornerRadiusLevelResId = ScreenLevelResolver.pickByLevel(R.dimen.torviria_vlinearmenu_corner_radius_leve0_rom13_5,
                    R.dimen.torviria_vlinearmenu_corner_radius_leve1_rom13_5,
                    R.dimen.torviria_vlinearmenu_corner_radius_leve2_rom13_5,
                    R.dimen.torviria_vlinearmenu_corner_radius_leve3_rom13_5);
            cornerRadius = VResUtils.getDimensionPixelSize(context, cornerRadiusLevelResId);
        } else {
            cornerRadius = ta.getDimensionPixelSize(R.styleable.AnimLinearLayout_cornerRadius, cornerRadius);
            cornerFillet = ta.getDimensionPixelSize(R.styleable.AnimLinearLayout_cornerFillet, cornerFillet);
        }

        strokeColor = ta.getColor(R.styleable.AnimLinearLayout_strokeColor, strokeColor);
        ta.recycle();
        // onDraw draws the stroke, so it has to run even without a background.
        setWillNotDraw(false);
    }

    /**
     * 处理触摸事件，启动按下/回弹动画
     */
    private void handleTouch(MotionEvent event) {

        if (!isEnabled()) {
            return; // 控件未启用，不处理触摸事件
        }
        // 检查是否启用动画
        if (!animEnable) {
            return;
        }

        // Only the four low bits choose effects; if none is set there is nothing to animate and
        // the event is left alone.
        if ((animType & 0xf) == 0) {
            return;
        }

        // Actions other than those listed, such as moves, fall through without changing the
        // animation.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下时启动缩小动画
                startDownAnim();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // 抬起或取消时启动回弹动画
                startUpAnim();
                break;
        }
    }

    /**
     * 启动按下动画
     */
    private void startDownAnim() {
        // 取消正在执行的动画
        cancelAnims();
        // A new set is built for each press, so it picks up the current animType, durations and
        // stroke flags.
        downAnimSet = buildDownAnimSet();
        if (downAnimSet != null) {
            downAnimSet.start();
        }
    }

    /**
     * 启动回弹动画
     */
    private void startUpAnim() {
        // The rebound lasts as long as the down set had played, read before cancelAnims, so a
        // release 120 ms into a 250 ms press gives a 120 ms rebound.
        // AnimatorSet.getCurrentPlayTime exists only from API 26, so older devices and the
        // no-press case store 0, which makes buildUpAnimSet fall back to durationUp.
        if (downAnimSet != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                savedPlayTime = downAnimSet.getCurrentPlayTime();
            } else {
                savedPlayTime = 0;
            }
        } else {
            savedPlayTime = 0;
        }

        // 取消正在执行的动画
        cancelAnims();
        // 构建并启动回弹动画
        upAnimSet = buildUpAnimSet();
        if (upAnimSet != null) {
            upAnimSet.start();
        }
    }

    private void drawStroke(Canvas canvas) {
        if (!strokeEnable) return;

        if (strokePaint == null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        strokePaint.setStyle(Paint.Style.STROKE);
        // A disabled view draws the stroke at 30% of its alpha through withAlpha.
        strokePaint.setColor(isEnabled() ? strokeColor : withAlpha(strokeColor, 0.3f));
        strokePaint.setStrokeWidth(strokeCurrentWidth);

        // Integer division, so a 9 px stroke gives an inset of 4. The stroke is centred on the
        // path, so insetting by half the resting width keeps it inside the view bounds; the inset
        // stays fixed while the painted width shrinks.
        float inset = strokeWidth / 2;

        canvas.drawRoundRect(
                inset,
                inset,
                getWidth() - strokeWidth / 2,
                getHeight() - strokeWidth / 2,
                cornerRadius,
                cornerRadius,
                strokePaint
        );
    }

    private int withAlpha(int color, float fraction) {
        // Scales only the alpha byte and keeps the RGB bits; alpha 200 with fraction 0.3 gives 60,
        // which is shifted back into the top eight bits.
        int alpha = (int) (Color.alpha(color) * fraction);
        return (color & 0x00FFFFFF) | (alpha << 24);
    }


    /**
     * 取消所有正在执行的动画
     */
    private void cancelAnims() {
        // Only running sets are cancelled, which lets a new press or release interrupt the other
        // direction mid-way.
        if (downAnimSet != null && downAnimSet.isRunning()) {
            downAnimSet.cancel();
        }

        if (upAnimSet != null) {
            if (upAnimSet.isRunning()) {
                upAnimSet.cancel();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before normal dispatch, so the press animation starts even when a child consumes
        // the event; the dispatch result is returned unchanged.
        handleTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 构建按下动画集合（缩小效果）
     */
    protected AnimatorSet buildDownAnimSet() {
        // 创建动画集合，用于组合多个动画
        AnimatorSet animatorSet = new AnimatorSet();

        // All five animators are built every time, but only those whose bit is set are added to
        // the set; the rest never run, so their listeners never fire.
        ValueAnimator tintAnimator = ValueAnimator.ofArgb(WHITE, shadowColorEnd);
        ValueAnimator strokeAnimator = ValueAnimator.ofFloat(strokeWidth, strokeEndWidth);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, pressScaleX);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, pressScaleY);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, pressAlpha);

        // Each playTogether call adds to the same set, so the chosen effects share one start, and
        // the set-wide duration and interpolator below apply to all of them.
        if ((animType & 1) != 0) {
            animatorSet.playTogether(scaleXAnimator);
            animatorSet.playTogether(scaleYAnimator);
        }
        if ((animType & 4) != 0) {
            animatorSet.playTogether(alphaAnimator);
        }
        if ((animType & 2) != 0) {
            animatorSet.playTogether(tintAnimator);
        }
        // The stroke effect also needs both strokeEnable and strokeAnimEnable.
        if ((animType & 8) != 0 && strokeEnable && strokeAnimEnable) {
            animatorSet.playTogether(strokeAnimator);
        }

        // 设置动画持续时间
        animatorSet.setDuration(durationDown);

        // 设置动画插值器
        animatorSet.setInterpolator(downInterpolator);

        tintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Stores the tint so a release can reverse from the exact color reached.
                tintColor = (int) animation.getAnimatedValue();
                applyBackgroundTint(tintColor);
            }
        });

        strokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                strokeCurrentWidth = (float) animation.getAnimatedValue();
                // A width change does not trigger a redraw by itself, so invalidate is needed for
                // onDraw to repaint the stroke.
                invalidate();
            }
        });

        scaleXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ObjectAnimator already sets scaleX on the view; this listener only records the
                // value for buildUpAnimSet.
                scaleXValue = (float) animation.getAnimatedValue();
            }
        });

        scaleYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleYValue = (float) animation.getAnimatedValue();
            }
        });

        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alphaValue = (float) animation.getAnimatedValue();
            }
        });

        // 返回构建好的动画集合
        return animatorSet;
    }

    /**
     * 构建回弹动画集合（恢复原始大小）
     */
    protected AnimatorSet buildUpAnimSet() {
        // 创建动画集合，用于组合多个动画
        AnimatorSet animatorSet = new AnimatorSet();

        // Each animator starts from the value last stored by the down listeners, so an early
        // release shrinks back from where the press stopped instead of jumping to the fully
        // pressed state.
        ValueAnimator tintAnimator = ValueAnimator.ofArgb(tintColor, WHITE);
        ValueAnimator strokeAnimator = ValueAnimator.ofFloat(strokeCurrentWidth, strokeWidth);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", scaleXValue, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", scaleYValue, 1.0f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", alphaValue, 1.0f);

        if ((animType & 1) != 0) {
            animatorSet.playTogether(scaleXAnimator);
            animatorSet.playTogether(scaleYAnimator);
        }
        if ((animType & 4) != 0) {
            animatorSet.playTogether(alphaAnimator);
        }
        if ((animType & 2) != 0) {
            animatorSet.playTogether(tintAnimator);
        }
        if ((animType & 8) != 0 && strokeEnable && strokeAnimEnable) {
            animatorSet.playTogether(strokeAnimator);
        }

        // A positive savedPlayTime replaces durationUp, making the rebound as long as the press
        // had played.
        if (savedPlayTime > 0) {
            animatorSet.setDuration(savedPlayTime);
        } else {
            animatorSet.setDuration(durationUp);
        }
        animatorSet.setInterpolator(upInterpolator);

        tintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tintColor = (int) animation.getAnimatedValue();
                applyBackgroundTint(tintColor);
            }
        });

        strokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                strokeCurrentWidth = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        // 返回构建好的动画集合
        return animatorSet;
    }


    /**
     * 应用背景Tint
     */
    public void applyBackgroundTint(int color) {
        // MULTIPLY with WHITE leaves the background colors as they are; moving toward
        // shadowColorEnd darkens them.
        setBackgroundTintList(ColorStateList.valueOf(color));
        setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the screen-level radius can change here; a radius taken from attributes stays
        // fixed.
        if (filletEnable) {
            // 按当前等级重新获取圆角半径
            int cornerRadiusLevelResId = ScreenLevelResolver.pickByLevel(R.dimen.torviria_vlinearmenu_corner_radius_leve0_rom13_5,
                    R.dimen.torviria_vlinearmenu_corner_radius_leve1_rom13_5,
                    R.dimen.torviria_vlinearmenu_corner_radius_leve2_rom13_5,
                    R.dimen.torviria_vlinearmenu_corner_radius_leve3_rom13_5);
            int cornerRadiusPx = VResUtils.getDimensionPixelSize(context, cornerRadiusLevelResId);
            // Redraws only when the resolved radius actually differs.
            if (cornerRadius != cornerRadiusPx) {
                cornerRadius = cornerRadiusPx;
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // View draws the background before onDraw and the children after it, so the stroke lies
        // over the background and under the children.
        drawStroke(canvas);
    }

    public void setAnimEnable(boolean enable) {
        animEnable = enable;
    }

    public void setAnimType(int animType) {
        // Takes effect on the next touch, since each animation set is built per event.
        this.animType = animType;
    }

    public void setStrokeAnimEnable(boolean strokeAnimEnable) {
        this.strokeAnimEnable = strokeAnimEnable;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setStrokeEnable(boolean enable) {
        this.strokeEnable = enable;
    }

}

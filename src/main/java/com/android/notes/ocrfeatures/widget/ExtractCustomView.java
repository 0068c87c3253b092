/*
 * Draws a text button with two concentric stroked rings centered on the view, and animates the
 * rings on touch. initView sets up both paints and the spacing values, and splits the button text
 * over two lines. A touch-down starts a press animation that shrinks the shared scale from 1.0 to
 * 0.95 and halves both stroke widths. Up or cancel runs the reverse. onDraw sizes both circles
 * from scale, outerInset, innerGap and ringSpacing, so each animation frame changes only those
 * values and the paints, then asks for a redraw.
 */
package com.android.notes.ocrfeatures.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.notes.R;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;

import java.util.Locale;

public class ExtractCustomView extends AppCompatTextView {

    /**
     * Kept from the constructor because initView and the stroke animators need it for dpToPx and
     * the string lookup, so both constructors assign it before calling initView.
     */
    private Context context;
    private Paint outerPaint ;
    private float outerStrokeWidth ;
    private float outerInset ;
    private Paint innerPaint ;
    private float innerStrokeWidth ;
    private float innerGap ;
    private float ringSpacing ;
    /**
     * Radius multiplier shared by both rings: 1 at rest and 0.95 when fully pressed.
     */
    private float scale = 1 ;
    private long animDuration = 200 ;

    public ExtractCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context ;
        initView();
    }

    public ExtractCustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context ;
        initView();
    }

    // 按下动画
    private void startPressAnimation() {

        // Both animators share this interpolator and duration, so they finish together. The scale
        // listener never calls invalidate, and the new radius reaches the screen only because the
        // stroke listener invalidates on the same frames.
        PathInterpolator interpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1.0f, 0.95f);
        scaleAnimator.setInterpolator(interpolator);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue() ;
                scale = value ;
            }
        });
        scaleAnimator.setDuration(animDuration);

        ValueAnimator strokeAnimator = ValueAnimator.ofFloat(1.0f, 0.5f);
        strokeAnimator.setInterpolator(interpolator);
        strokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue() ;
                // Widths are recomputed from the base dp values, not from the current width. At
                // value 0.5 the outer ring is exactly half of dpToPx(4) and the inner ring half of
                // dpToPx(2), with no drift over repeated presses.
                outerStrokeWidth = DisplayUtils.dpToPx(context , 4) * value ;
                innerStrokeWidth = DisplayUtils.dpToPx(context , 2) * value ;
                outerPaint.setStrokeWidth(outerStrokeWidth);
                innerPaint.setStrokeWidth(innerStrokeWidth);
                invalidate();
            }
        });
        strokeAnimator.setDuration(animDuration);

        AnimatorSet animatorSet = new AnimatorSet() ;
        animatorSet.playTogether(scaleAnimator , strokeAnimator);
        animatorSet.start();
    }

    // 释放动画
    private void startReleaseAnimation() {

        PathInterpolator interpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
        // Mirror of the press animation. Scale goes from 0.95 back to 1.0 and strokes from half to
        // full width, always starting from the fully pressed values whatever the current scale is.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.95f, 1.0f);
        scaleAnimator.setInterpolator(interpolator);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue() ;
                scale = value ;
            }
        });
        scaleAnimator.setDuration(animDuration);

        ValueAnimator strokeAnimator = ValueAnimator.ofFloat(0.5f, 1f);
        strokeAnimator.setInterpolator(interpolator);
        strokeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue() ;
                outerStrokeWidth = DisplayUtils.dpToPx(context , 4) * value ;
                innerStrokeWidth = DisplayUtils.dpToPx(context , 2) * value ;
                outerPaint.setStrokeWidth(outerStrokeWidth);
                innerPaint.setStrokeWidth(innerStrokeWidth);
                invalidate();
            }
        });
        strokeAnimator.setDuration(animDuration);

        AnimatorSet animatorSet = new AnimatorSet() ;
        animatorSet.playTogether(scaleAnimator , strokeAnimator);
        animatorSet.start();
    }

    public void initView() {
        // 外描边
        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG) ;
        outerPaint.setAntiAlias(true);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerStrokeWidth = DisplayUtils.dpToPx(context , 4) ;
        outerInset = DisplayUtils.dpToPx(context , 4) ;
        outerPaint.setStrokeWidth(outerStrokeWidth);
        outerPaint.setColor(Color.WHITE);

        // 内描边
        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStyle(Paint.Style.STROKE);
        innerStrokeWidth = DisplayUtils.dpToPx(context , 2) ;
        innerGap = DisplayUtils.dpToPx(context , 2) ;
        innerPaint.setStrokeWidth(innerStrokeWidth);
        innerPaint.setColor(getResources().getColor(R.color.ocr_extract_auto_bg));

        // Extra distance between the two rings on top of innerGap; onDraw subtracts both from the
        // outer radius.
        ringSpacing = DisplayUtils.dpToPx(context , 3);

        // 中文在前两个字后换行，其他语言在空格处换行
        String text = context.getString(R.string.ocr_extract_auto) ;
        String currentLanguage = Locale.getDefault().getLanguage() ;
        // Chinese locales break after the second character, so "abcd" becomes "ab\ncd"; this needs
        // at least two characters or substring throws StringIndexOutOfBoundsException. Other
        // languages turn every space into a line break, so "A B C" becomes three lines.
        if ("zh".equalsIgnoreCase(currentLanguage)) {
            String left = text.substring(0 , 2);
            String right = text.substring(2) ;
            text = left +"\n"+ right;
        }else {
            text = text.replace(" " , "\n");
        }
        setText(text);

        FontUtils.setFontWeight(this , FontUtils.FontWeight.LEGACY_W550);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 外圈半径：高度的一半减去外圈内缩距离，绘制时乘以缩放比例
        float scaleOuterRadius  = (getHeight() / 2.0f) - outerInset;
        canvas.drawCircle(getWidth() / 2.0f , getHeight() / 2.0f , scaleOuterRadius * scale , outerPaint);

        // 内圈半径=(外圈半径 - 内圈间隔距离 - 圈间距) * 缩放比例

        float innerGapRadius = (scaleOuterRadius - innerGap - ringSpacing) * scale ;
        canvas.drawCircle(getWidth() / 2.0f , getHeight() / 2.0f , innerGapRadius  , innerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is compared directly, so only these three plain actions start animations;
        // moves and other actions leave the rings as they are.
        int action = event.getAction() ;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                startPressAnimation();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startReleaseAnimation();
                break;
        }
        // Returning super's result keeps normal click and press handling, since the animations
        // consume nothing.
        return super.onTouchEvent(event);
    }
}

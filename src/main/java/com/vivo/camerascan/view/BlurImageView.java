/*
 * An ImageView that holds a blurred bitmap and can fade it away. The hide animation takes alpha
 * from 1 to 0 over 100 ms. When it ends, it hides the view, clears the image and recycles the
 * stored bitmap under a lock. onDraw catches any exception from drawing and logs it instead of
 * failing the frame.
 */
package com.vivo.camerascan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.android.notes.utils.NoteLog;

public class BlurImageView extends ImageView {

    private static final String TAG = "BlurImageView";

    /**
     * Guards blurBitmap while the animation-end callback clears and recycles it.
     */
    private final Object lock = new Object();
    private Bitmap blurBitmap = null;

    public BlurImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private AlphaAnimation getHideBlurAnimator() {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(100);
        animation.setAnimationListener(new AlphaAnimation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                NoteLog.info(TAG, "onAnimationEnd: animation end");
                // GONE drops the view from layout as well as hiding it.
                BlurImageView.this.setVisibility(View.GONE);
                synchronized (lock) {
                    // The image is cleared before recycling, so the view no longer references the
                    // bitmap that is about to be freed.
                    BlurImageView.this.setImageBitmap(null);
                    // The isRecycled check keeps a bitmap from being recycled twice.
                    if(blurBitmap != null && !blurBitmap.isRecycled()) {
                        blurBitmap.recycle();
                    }
                    blurBitmap = null;
                }
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing can throw if the current drawable's bitmap was recycled elsewhere. The exception
        // is logged at debug level and the frame is skipped.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            NoteLog.debug(TAG, "onDraw: try to use a recycled bitmap");
        }
    }

}

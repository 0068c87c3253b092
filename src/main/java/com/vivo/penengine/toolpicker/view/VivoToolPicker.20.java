package com.vivo.penengine.toolpicker.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;
import com.vivo.penengine.common.util.CubicInterpolator;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;
import com.vivo.penengine.toolpicker.animation.FlingAnimation;
import com.vivo.penengine.toolpicker.animation.FloatPropertyCompat;
import com.vivo.penengine.toolpicker.springkit.scorller.ReboundOverScroller;

public class VivoToolPicker extends FrameLayout implements View.OnClickListener,
        DrawStatusListener, VivoStylusGestureManager.OnGestureCallback,
        PenDataManager.PenDataChangedListener {
    private ValueAnimator mTranslationAnimator;
    private ValueAnimator mZoomInAnimator;
    private ValueAnimator mZoomOutAnimator;

    private float xVelocity;
    private float yVelocity;

    private ValueAnimator mNarrowAnimator;
    private ValueAnimator mExpandAnimator;
    private ValueAnimator mAlphaAnimator;
    private ValueAnimator mRotationAnimator;

    private FlingAnimation mXFlingAnimation;
    private FlingAnimation mYFlingAnimation;
    private ReboundOverScroller mScrollerX;
    private ReboundOverScroller mScrollerY;
    private ShadowLayout mShadowLayout;
    private InterceptFrameLayout mRootLayout;
    /**
     * The hash code tells apart log lines from several pickers that exist at once.
     */
    private final String TAG = "VivoToolPicker_" + hashCode();

    public enum PickerMoveLocation {
        // 左
        LEFT_CENTER,
        // 上
        TOP_CENTER,
        // 右
        RIGHT_CENTER,
        // 下
        BOTTOM_CENTER,
        // 左上
        LEFT_TOP,
        // 置中
        CENTER_CENTER,
        // 左下
        LEFT_BOTTOM,
        // 右上
        RIGHT_TOP,
        // 右下
        RIGHT_BOTTOM
    }

    /**
     * Animates a fraction from 0 to 1, and updateTranslation maps it between the start translation
     * captured here and the target. Later changes to the root layout's translation do not move the
     * start point.
     */
    private void startTranslationAnimator(float targetTranslationX, float targetTranslationY,
                                          int duration, int startDelay) {
        float currentTranslationX = mRootLayout.getTranslationX();
        float currentTranslationY = mRootLayout.getTranslationY();
        mTranslationAnimator = ValueAnimator.ofFloat(0, 1f);
        mTranslationAnimator.addUpdateListener(animation ->
                updateTranslation(currentTranslationX, targetTranslationX,
                        currentTranslationY, targetTranslationY, animation));
        mTranslationAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Android calls onAnimationEnd after onAnimationCancel, so this flag makes the end
                // handler skip the rebound finishing steps for a cancelled run.
                mIsTranslationCanceled = true;
                mRootLayout.setIntercept(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                releaseValueAnimator(mTranslationAnimator);
                // The shared end callback fires only once no other picker animator is running. It
                // fires even for a cancelled translation, because this check comes before the
                // cancel check.
                if (!checkPickerAnimatorRunning()) {
                    mAnimatorEndCallback.onAnimatorEnd();
                }
                if (mIsTranslationCanceled) {
                    return;
                }
                mRootLayout.setIntercept(false);
                finishRebound();
                endReboundState();
                if (mExtraEndCallback != null) {
                    mExtraEndCallback.onAnimatorEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Touch interception stays on for the whole move and is turned off on both cancel
                // and normal end.
                mRootLayout.setIntercept(true);
            }
        });
        mTranslationAnimator.setDuration(duration);
        mTranslationAnimator.setStartDelay(startDelay);
        mTranslationAnimator.setInterpolator(new CubicInterpolator(0.21f, 0.01f, 0.29f, 1.0f));
        mTranslationAnimator.start();
    }

    private void startTranslationWithRebound(float translationXDistance, float translationYDistance,
                                             float borderX, float borderY,
                                             PickerMoveLocation startLocation,
                                             PickerMoveLocation targetLocation,
                                             boolean isFling) {
        // A translation already in progress wins, and this request is dropped.
        if (isTranslationAnimationRunning()) {
            return;
        }
        float currentTranslationX = mRootLayout.getTranslationX();
        float currentTranslationY = mRootLayout.getTranslationY();
        // 考虑到滑动速度偶尔可能有微小偏差，目标位置附近矫正一下速度方向
        LogUtil.d(TAG, "startTranslationWithRebound: " +
                "translationDx=" + translationXDistance +
                ", translationDy=" + translationYDistance +
                ", curLocation=" + startLocation +
                ", targetLocation=" + targetLocation +
                ", curTranslationX=" + currentTranslationX +
                ", curTranslationY=" + currentTranslationY);
        // When the picker settles back on its own edge, the velocity is forced to point toward
        // that edge. This stops a small opposite sign from flinging it away.
        if (startLocation == targetLocation) {
            if (startLocation == PickerMoveLocation.RIGHT_CENTER) {
                if (xVelocity < 0) {
                    LogUtil.d(TAG, "startTranslationWithRebound: correct xVelocity to right center");
                    xVelocity = -xVelocity;
                }
            } else if (startLocation == PickerMoveLocation.LEFT_CENTER) {
                if (xVelocity > 0) {
                    LogUtil.d(TAG, "startTranslationWithRebound: correct xVelocity to left center");
                    xVelocity = -xVelocity;
                }
            } else if (startLocation == PickerMoveLocation.TOP_CENTER) {
                if (yVelocity > 0) {
                    LogUtil.d(TAG, "startTranslationWithRebound: correct yVelocity to top center");
                    yVelocity = -yVelocity;
                }
            } else if (startLocation == PickerMoveLocation.BOTTOM_CENTER) {
                if (yVelocity < 0) {
                    LogUtil.d(TAG, "startTranslationWithRebound: correct yVelocity to bottom center");
                    yVelocity = -yVelocity;
                }
            }
        }
        float vX;
        float vY;
        if (translationXDistance == 0f) {
            vX = 0;
            vY = (float) Math.sqrt(xVelocity * xVelocity + yVelocity * yVelocity);
        } else {
            // 根据distance调整velocity(xVelocity, yVelocity)的正负值
            float totalVelocity = (float) Math.sqrt(xVelocity * xVelocity + yVelocity * yVelocity);
            float k = Math.abs(translationYDistance / translationXDistance);
            vX = (float) (totalVelocity / Math.sqrt(k * k + 1));
            vY = k * vX;
            // For a same-edge move on the left or right, the corrected gesture sign decides the x
            // direction instead of the distance sign.
            if (startLocation == targetLocation &&
                    (startLocation == PickerMoveLocation.LEFT_CENTER
                            || startLocation == PickerMoveLocation.RIGHT_CENTER)) {
                if (xVelocity < 0) {
                    vX = -vX;
                }
            } else if (translationXDistance < 0) {
                vX = -vX;
            }
            if (translationYDistance < 0) {
                vY = -vY;
            }
        }
        LogUtil.d(TAG, "startTranslationWithRebound: vx=" + vX + ", vy=" + vY);
        // 根据手势速度调整飞行速度
        float reboundFactor = 0.25f;
        float realXVelocity = 0;
        float realYVelocity = 0;
        if (vX == 0f) {
            // A fling always travels at the fixed speed 2100, whatever the gesture speed.
            if (isFling) {
                realYVelocity = 2100f;
                if (vY < 0) {
                    realYVelocity = -realYVelocity;
                }
            } else {
                if (Math.abs(vY) < 4161f) {
                    realYVelocity = 4161f;
                    if (vY < 0) {
                        realYVelocity = -realYVelocity;
                    }
                } else if (Math.abs(vY) > 5300f) {
                    realYVelocity = 5300f;
                    if (vY < 0) {
                        realYVelocity = -realYVelocity;
                    }
                    reboundFactor += 0.05f;
                } else {
                    // 根据手势速度计算回弹系数
                    reboundFactor += (Math.abs(vY) - 4161f) / (5300f - 4161f) * (0.3f - 0.25f);
                    realYVelocity = vY;
                }
            }
        } else {
            float k = vY / vX;
            // a equals |vX|/speed, so a*magnitude is the x part of a vector with the new
            // magnitude. realYVelocity = vY*realX/vX then keeps the original slope. For example,
            // vX=3000 and vY=4000 with fling give about 1260 and 1680.
            double a = Math.sqrt(1 / (k * k + 1));
            if (isFling) {
                realXVelocity = (float) a * 2100f;
                if (vX < 0) {
                    realXVelocity = -(realXVelocity);
                }
                realYVelocity = vY * realXVelocity / vX;
            } else {
                // This compares squared speeds against squared limits, so a square root is taken
                // only in the middle band.
                float speed = vX * vX + vY * vY;
                if (speed < 4161f * 4161f) {
                    realXVelocity = (float) a * 4161f;
                    if (vX < 0) {
                        realXVelocity = -(realXVelocity);
                    }
                    realYVelocity = vY * realXVelocity / vX;
                } else if (speed > 5300f * 5300f) {
                    realXVelocity = (float) a * 5300f;
                    if (vX < 0) {
                        realXVelocity = -(realXVelocity);
                    }
                    realYVelocity = vY * realXVelocity / vX;
                    reboundFactor += 0.05f;
                } else {
                    double factor = (Math.sqrt(speed) - 4161.0) / (5300.0 - 4161.0);
                    realXVelocity = vX;
                    realYVelocity = vY;
                    reboundFactor += (float) (factor * (0.3f - 0.25f));
                }
            }
        }
        LogUtil.d(TAG, "startTranslationWithRebound: realXVelocity=" + realXVelocity
                + ", realYVelocity=" + realYVelocity + ", reboundFactor=" + reboundFactor);
        // Interception is enabled before the fling starts, so touches cannot move the root layout
        // mid-flight.
        mRootLayout.setIntercept(true);
        mXFlingAnimation = new FlingAnimation(mRootLayout, new FloatPropertyCompat<View>("") {
            @Override
            public float getValue(View object) {
                return object.getTranslationX();
            }

            @Override
            public void setValue(View target, float value) {
                target.setTranslationX(value);
            }
        });
        mYFlingAnimation = new FlingAnimation(mRootLayout, new FloatPropertyCompat<View>("") {
            @Override
            public float getValue(View object) {
                return object.getTranslationY();
            }

            @Override
            public void setValue(View target, float value) {
                target.setTranslationY(value);
            }
        });
        // The lambda below needs an effectively final copy, because reboundFactor is reassigned
        // above.
        float finalReboundFactor = reboundFactor;
        // X and Y run as two independent flings with the same friction. The start velocity ratio
        // is what keeps the path aimed at the target.
        mXFlingAnimation.setStartVelocity(realXVelocity).setMinimumVisibleChange(1.0f)
                .setFriction(0.12f).addUpdateListener(new ReboundUpdateListener(
                this, startLocation, targetLocation,
                borderX, currentTranslationX, translationXDistance, finalReboundFactor,
                currentTranslationY, translationYDistance)).start();
        mYFlingAnimation.setStartVelocity(realYVelocity).setMinimumVisibleChange(1.0f)
                .setFriction(0.12f).addUpdateListener((animation, value, velocity) ->
                        updateYFling(startLocation, targetLocation, borderY, currentTranslationY,
                                translationYDistance, currentTranslationX, translationXDistance,
                                finalReboundFactor, animation, value, velocity)).start();
    }

    private void startZoomInAnimator() {
        // Zoom-out is stopped first so the two scale animators never drive the view at the same
        // time.
        releaseValueAnimator(mZoomOutAnimator);
        if (isAnimatorRunning(mZoomInAnimator)) {
            return;
        }
        // A scale left on the shadow layout by an interrupted zoom-out is moved onto the root
        // layout. Zoom-in then continues from the visible size without a jump.
        if (mShadowLayout.getScaleX() != 1f) {
            float scale = mShadowLayout.getScaleX();
            mRootLayout.setScaleX(scale);
            mRootLayout.setScaleY(scale);
            mShadowLayout.setScaleX(1f);
            mShadowLayout.setScaleY(1f);
        }

        // Zoom-in starts from the root layout's current scale, not from 1.
        mZoomInAnimator = ValueAnimator.ofFloat(mRootLayout.getScaleX(), 0.85294116F);
        mZoomInAnimator.addUpdateListener(this::updateZoomIn);
        mZoomInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                releaseValueAnimator(mZoomInAnimator);
                if (!checkPickerAnimatorRunning()) {
                    mAnimatorEndCallback.onAnimatorEnd();
                }
            }
        });
        mZoomInAnimator.setDuration(283L);
        mZoomInAnimator.setInterpolator(new CubicInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        mZoomInAnimator.start();
    }

    /**
     * delayTime is used as the animation duration, not as a start delay.
     */
    private void startZoomOutAnimator(int delayTime) {
        releaseValueAnimator(mZoomInAnimator);
        if (isAnimatorRunning(mZoomOutAnimator)) {
            return;
        }
        float scale = mShadowLayout.getScaleX();
        // Zoom-out starts from the shadow layout's scale. This is the counterpart of zoom-in,
        // which reads the root layout.
        mZoomOutAnimator = ValueAnimator.ofFloat(scale, 1f);
        mZoomOutAnimator.addUpdateListener(this::updateZoomOut);
        mZoomOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                releaseValueAnimator(mZoomOutAnimator);
                // On end the scale is handed back to the root layout and the shadow layout returns
                // to 1. This is the state zoom-in expects.
                float scale = mShadowLayout.getScaleX();
                mShadowLayout.setScaleX(1f);
                mShadowLayout.setScaleY(1f);
                mRootLayout.setScaleX(scale);
                mRootLayout.setScaleY(scale);
                if (!checkPickerAnimatorRunning()) {
                    mAnimatorEndCallback.onAnimatorEnd();
                }
            }
        });
        mZoomOutAnimator.setDuration(delayTime);
        mZoomOutAnimator.setInterpolator(new CubicInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        mZoomOutAnimator.start();
    }

    /**
     * Stops every picker animation. Fling animations are cleared only when they were running, and
     * the scrollers are aborted but kept.
     */
    private void stopAllAnimator() {
        releaseValueAnimator(mNarrowAnimator);
        releaseValueAnimator(mExpandAnimator);
        releaseValueAnimator(mAlphaAnimator);
        releaseValueAnimator(mRotationAnimator);
        releaseValueAnimator(mTranslationAnimator);
        releaseValueAnimator(mZoomInAnimator);
        releaseValueAnimator(mZoomOutAnimator);

        if (mXFlingAnimation != null && mXFlingAnimation.isRunning()) {
            mXFlingAnimation.cancel();
            mXFlingAnimation = null;
        }
        if (mYFlingAnimation != null && mYFlingAnimation.isRunning()) {
            mYFlingAnimation.cancel();
            mYFlingAnimation = null;
        }

        if (mScrollerX != null && !mScrollerX.isFinished()) {
            mScrollerX.abortAnimation();
        }
        if (mScrollerY != null && !mScrollerY.isFinished()) {
            mScrollerY.abortAnimation();
        }
    }

}

/*
 * Moves a docked window along one or two axes and settles it at a screen edge, using a tween, a
 * fling with a spring rebound, or a two-axis tween, plus damped dragging that can break away from
 * the edge. Every frame goes to the AnimViewBean update listeners as (x, y, type), with
 * Integer.MAX_VALUE for the coordinate a given animation does not drive; settle motion reports
 * type 1 and drag or suction motion type 2. BarAnchorHelper end listeners are told once every
 * settle animation is idle, and canEndCallback limits that to one report per run. Bounds come from
 * the display's real size, swapped to match the current rotation, or from setScreenSize. Docked
 * targets sit mEdgeSize inside the left or top bound, or the window size plus mEdgeSize inside the
 * right or bottom bound.
 */
package com.vivo.penengine.toolpicker.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.vivo.springkit.wrapper.SpringValueHolder;

import config.WaterSlideConfig;

import listener.BarAnchorHelper;
import listener.AnimViewBean;

import java.util.ArrayList;

import fling.FlingAnimation;

import spring.SpringHelper;
import spring.SpringListener;

import util.ListUtils;

// Directions: 0 = left, 1 = right, 2 = top, 3 = bottom.
public class CustomWaterSlideAnimEdge {
    private final Context mContext;
    /**
     * Window size; it is subtracted from the right and bottom bounds, so targets and limits are
     * expressed as the window's left or top coordinate.
     */
    private int mWindowW;
    private int mWindowH;

    /**
     * Gap kept between the docked window and the bound, in the same units as the positions;
     * initParams sets 30 and setEdgeSize changes it for later targets.
     */
    private float mEdgeSize;
    /**
     * Friction of the main-axis fling and damping of its rebound spring; initParams clamps it to
     * at least 0.1.
     */
    private float mFrictionEdge;
    private float mEdgeLeft;
    private float mEdgeTop;
    private float mEdgeRight;
    private float mEdgeBottom;
    /**
     * Friction of the cross-axis fling started by fling(); it is raised while the edge spring is
     * still moving.
     */
    private float mFrictionFling;
    /**
     * Display density from the real metrics; it scales the 37 and 33 distance thresholds.
     */
    private float mDensity;
    /**
     * Start and end values for both axes of the two-axis tween; rollBackToEdge sets them before
     * starting that animator.
     */
    private float mFirstStart;
    private float mFirstEnd;
    private float mSecondStart;
    private float mSecondEnd;
    /**
     * Last position computed by a tween or by drag damping; several paths write it.
     */
    private float mPos;

    private final ValueAnimator mEdgeSuctionAnimator;
    private final SpringValueHolder mValueHolderEdge;
    private final SpringValueHolder mValueHolderFling;
    private FlingAnimation mFlingAnimationEdge;
    private FlingAnimation mFlingAnimationFling;
    private final SpringHelper mReboundEdge;
    private final SpringHelper mReboundFling;
    /**
     * Tells the spring update callbacks whether to report getX or getY.
     */
    private boolean mReboundEdgeOnX;
    private boolean mReboundFlingOnX;
    /**
     * Set just before a bounds check cancels a fling, so the fling's end listener skips the end
     * report and leaves it to the spring that takes over; that end listener clears it again.
     */
    private boolean isInitiativeEndEdge = false;
    private boolean isInitiativeEndFling = false;
    private final ValueAnimator mAnimatorToEdge;
    /**
     * Axis selector shared by the three ValueAnimators; each method that starts one overwrites it
     * first.
     */
    private int mDirection = 0;
    private final ValueAnimator mTwoDirectionAnimatorToEdge;
    /**
     * Allows one end report per run: entry points set it true and animEndListenerInternal sets it
     * false after notifying.
     */
    private volatile boolean canEndCallback = true;
    /**
     * Entries may be null; they are skipped during dispatch and purged afterwards.
     */
    private final ArrayList<BarAnchorHelper> mEndListeners = new ArrayList<>();
    private final ArrayList<AnimViewBean> mUpdateListeners = new ArrayList<>();

     //Rollback to edge
     public void rollBackToEdge(float firstPos, float secondPos, int firstDirection, int secondDirection) {
        // Two-axis settle: the first position moves to its edge target while the second moves to
        // its own target over the same 280 ms tween.
        canEndCallback = true;

        int firstPosEnd;
        float deltaDistanceFirst = 0;
        // Delta is positive when the window is on the inner side of its target. Example: left 0,
        // edge size 30, firstPos 130 gives delta 100 and target 30. On the right with bound 1080,
        // width 200 and pos 700, the target is 850 and delta is 150.
        if (firstDirection == 0) {
            deltaDistanceFirst = firstPos - mEdgeLeft - mEdgeSize;
            firstPosEnd = (int) (mEdgeLeft + mEdgeSize + 0.5f);
        } else if (firstDirection == 1) {
            deltaDistanceFirst = mEdgeRight - mWindowW - firstPos - mEdgeSize;
            firstPosEnd = (int) (mEdgeRight - mWindowW - mEdgeSize + 0.5f);
        } else if (firstDirection == 2) {
            deltaDistanceFirst = firstPos - mEdgeTop - mEdgeSize;
            firstPosEnd = (int) (mEdgeTop + mEdgeSize + 0.5f);
        } else {
            deltaDistanceFirst = mEdgeBottom - mWindowH - firstPos - mEdgeSize;
            firstPosEnd = (int) (mEdgeBottom - mWindowH - mEdgeSize + 0.5f);
        }

        mFirstStart = firstPos;
        mFirstEnd = firstPosEnd;

        int secondPosEnd;
        if (secondDirection == 0) {
            secondPosEnd = (int) (mEdgeLeft + mEdgeSize + 0.5f);
        } else if (secondDirection == 1) {
            secondPosEnd = (int) (mEdgeRight - mWindowW - mEdgeSize + 0.5f);
        } else if (secondDirection == 2) {
            secondPosEnd = (int) (mEdgeTop + mEdgeSize + 0.5f);
        } else {
            secondPosEnd = (int) (mEdgeBottom - mWindowH - mEdgeSize + 0.5f);
        }

        mSecondStart = secondPos;
        mSecondEnd = secondPosEnd;

        // Only the first delta decides whether the tween starts, so a run with the first position
        // already on target moves neither axis.
        if (deltaDistanceFirst != 0) {
            mDirection = firstDirection;
            mTwoDirectionAnimatorToEdge.setFloatValues(0, 1);
            mTwoDirectionAnimatorToEdge.start();
        }
    }

    /**
     * One-axis settle: far positions fling toward the edge with no initial velocity and bounce in
     * on the spring; near ones tween. Example at density 3 (threshold 111): delta 150 flings and
     * delta 50 tweens. A negative delta, meaning the window is past its target, also tweens.
     */
    public void rollBackToEdge(float pos, int direction) {
        canEndCallback = true;

        int position;
        float deltaDistance = 0;
        if (direction == 0) {
            deltaDistance = pos - mEdgeLeft - mEdgeSize;
            position = (int) (mEdgeLeft + mEdgeSize + 0.5f);
        } else if (direction == 1) {
            deltaDistance = mEdgeRight - mWindowW - pos - mEdgeSize;
            position = (int) (mEdgeRight - mWindowW - mEdgeSize + 0.5f);
        } else if (direction == 2) {
            deltaDistance = pos - mEdgeTop - mEdgeSize;
            position = (int) (mEdgeTop + mEdgeSize + 0.5f);
        } else {
            deltaDistance = mEdgeBottom - mWindowH - pos - mEdgeSize;
            position = (int) (mEdgeBottom - mWindowH - mEdgeSize + 0.5f);
        }

        if (deltaDistance > mDensity * 37) {
            // The scaled distance becomes the fling's starting speed in flingToEdge.
            flingToEdge(pos, deltaDistance * WaterSlideConfig.rollbackDistanceScale, 0, position, direction);
        } else if (deltaDistance != 0) {
            animToEdge((int) (pos + 0.5f), position, direction);
        }
    }

    /**
     * Bounds come from the display before initParams sets the frictions; the animators built below
     * are created once and reused by every run.
     */
    public CustomWaterSlideAnimEdge(Context context, int windowW, int windowH) {
        mContext = context;
        mWindowW = windowW;
        mWindowH = windowH;
        initScreenSize();
        initParams();

        //Edge suction animation
        mEdgeSuctionAnimator = new ValueAnimator();
        // Suction follows the finger linearly over 220 ms and reports type 2, the same type as
        // drag updates.
        mEdgeSuctionAnimator.setDuration(220).setInterpolator(new LinearInterpolator());
        mEdgeSuctionAnimator.addUpdateListener(animation -> {
            mPos = (float) animation.getAnimatedValue();
            if (mDirection == 0 || mDirection == 1) {
                animUpdateListenerInternal((int) (mPos + 0.5f), Integer.MAX_VALUE, 2);
            } else {
                animUpdateListenerInternal(Integer.MAX_VALUE, (int) (mPos + 0.5f), 2);
            }
        });

        //FlingAnimation
        mValueHolderEdge = new SpringValueHolder();
        mValueHolderFling = new SpringValueHolder();
        mReboundEdge = new SpringHelper(context);
        mReboundFling = new SpringHelper(context);
        // When the main-axis spring settles, any cross-axis fling still running is stopped, so the
        // end report is not held back by slow sideways drift.
        mReboundEdge.addListener(new SpringListener() {
            @Override
            public void stop() {
                if (mFlingAnimationFling != null && mFlingAnimationFling.isRunning()) {
                    mFlingAnimationFling.cancel();
                }
                if (isAnimFinished() && canEndCallback) {
                    animEndListenerInternal(false);
                }
            }

            @Override
            public void update() {
                if (mReboundEdgeOnX) {
                    // Spring values are already integers, so no rounding is applied here.
                    animUpdateListenerInternal(mReboundEdge.getX(), Integer.MAX_VALUE, 1);
                } else {
                    animUpdateListenerInternal(Integer.MAX_VALUE, mReboundEdge.getY(), 1);
                }
            }
        });
        mReboundFling.addListener(new SpringListener() {
            @Override
            public void stop() {
                if (isAnimFinished() && canEndCallback) {
                    animEndListenerInternal(false);
                }
            }

            @Override
            public void update() {
                if (mReboundFlingOnX) {
                    animUpdateListenerInternal(mReboundFling.getX(), Integer.MAX_VALUE, 1);
                } else {
                    animUpdateListenerInternal(Integer.MAX_VALUE, mReboundFling.getY(), 1);
                }
            }
        });

        //Animation returning to the edge
        mAnimatorToEdge = new ValueAnimator();
        // Single-axis settle tween of 280 ms with a decelerating curve; the config factor sets how
        // sharply it slows.
        mAnimatorToEdge.setDuration(280).setInterpolator(new DecelerateInterpolator(WaterSlideConfig.decelerateFactor));
        mAnimatorToEdge.addUpdateListener(animation -> {
            mPos = (float) animation.getAnimatedValue();
            if (mDirection == 0 || mDirection == 1) {
                animUpdateListenerInternal((int) (mPos + 0.5f), Integer.MAX_VALUE, 1);
            } else {
                animUpdateListenerInternal(Integer.MAX_VALUE, (int) (mPos + 0.5f), 1);
            }
        });
        mAnimatorToEdge.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Several animations can overlap, so the end is reported only when every settle
                // animation is idle.
                if (isAnimFinished() && canEndCallback) {
                    animEndListenerInternal(false);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        //Two-way animation returning to the edge
        mTwoDirectionAnimatorToEdge = new ValueAnimator();
        mTwoDirectionAnimatorToEdge.setDuration(280).setInterpolator(new DecelerateInterpolator(WaterSlideConfig.decelerateFactor));
        mTwoDirectionAnimatorToEdge.addUpdateListener(animation -> {
            float animPct = (float) animation.getAnimatedValue();
            // Both axes are interpolated from one fraction. Example: first 130 to 30 at fraction
            // 0.5 gives 80.
            mPos = (mFirstEnd - mFirstStart) * animPct + mFirstStart;
            float pos2 = (mSecondEnd - mSecondStart) * animPct + mSecondStart;
            // mDirection names the axis of the first position; the second position fills the other
            // coordinate.
            if (mDirection == 0 || mDirection == 1) {
                animUpdateListenerInternal((int) (mPos + 0.5f), (int) (pos2 + 0.5f), 1);
            } else {
                animUpdateListenerInternal((int) (pos2 + 0.5f), (int) (mPos + 0.5f), 1);
            }

        });
        mTwoDirectionAnimatorToEdge.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAnimFinished() && canEndCallback) {
                    animEndListenerInternal(false);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Adding the same listener twice has no effect; the method returns this for chaining.
     */
    public CustomWaterSlideAnimEdge addEndListener(BarAnchorHelper listener) {
        if (!mEndListeners.contains(listener)) {
            mEndListeners.add(listener);
        }
        return this;
    }

    public CustomWaterSlideAnimEdge addUpdateListener(AnimViewBean listener) {
        if (!mUpdateListeners.contains(listener)) {
            mUpdateListeners.add(listener);
        }
        return this;
    }

    /**
     * Tweens from the first argument to the second, despite the names; callers pass the current
     * position first and then the target. canEndCallback is not reset here.
     */
    public void animToEdge(int pos, int startPosition, int direction) {
        mDirection = direction;
        mAnimatorToEdge.setFloatValues(pos, startPosition);
        mAnimatorToEdge.start();
    }

    /**
     * Stops every running animation and spring, including suction; resetting canEndCallback
     * afterwards lets the next run report its end whether or not the cancels above triggered one.
     */
    public void cancel() {
        if (mEdgeSuctionAnimator != null && mEdgeSuctionAnimator.isRunning()) {
            mEdgeSuctionAnimator.cancel();
        }

        if (mFlingAnimationEdge != null && mFlingAnimationEdge.isRunning()) {
            mFlingAnimationEdge.cancel();
        }

        if (mFlingAnimationFling != null && mFlingAnimationFling.isRunning()) {
            mFlingAnimationFling.cancel();
        }

        if (mReboundEdge != null && !mReboundEdge.isAtRest()) {
            mReboundEdge.cancel();
        }

        if (mReboundFling != null && !mReboundFling.isAtRest()) {
            mReboundFling.cancel();
        }

        if (mAnimatorToEdge != null && mAnimatorToEdge.isRunning()) {
            mAnimatorToEdge.cancel();
        }

        if (mTwoDirectionAnimatorToEdge != null && mTwoDirectionAnimatorToEdge.isRunning()) {
            mTwoDirectionAnimatorToEdge.cancel();
        }

        canEndCallback = true;

    }

    /**
     * Go by argument position: the first two arguments are a coordinate pair and the last two are
     * their velocities. The pair member on the direction's axis settles at the edge, and the other
     * member coasts as a free fling. Example: with direction 2 the main axis uses the second
     * argument and the fourth argument's velocity.
     */
    public void fling(float startPosition, float friction, float startVelocity, float endPosition,
            int direction) {
        canEndCallback = true;

        float startPos;
        float endPos;
        float velocity;
        float flingVelocity;
        if (direction == 0 || direction == 1) {
            startPos = startPosition;
            velocity = startVelocity;
            endPos = friction;
            flingVelocity = endPosition;
        } else {
            startPos = friction;
            velocity = endPosition;
            endPos = startPosition;
            flingVelocity = startVelocity;
        }

        float deltaDistance = 0;
        int position = 0;
        // Unlike rollBackToEdge, delta here is measured to the bound itself, without the edge
        // size, while the target still includes it.
        if (direction == 0) {
            deltaDistance = startPos - mEdgeLeft;
            position = (int) (mEdgeLeft + mEdgeSize + 0.5f);
        } else if (direction == 1) {
            deltaDistance = mEdgeRight - mWindowW - startPos;
            position = (int) (mEdgeRight - mWindowW - mEdgeSize + 0.5f);
        } else if (direction == 2) {
            deltaDistance = startPos - mEdgeTop;
            position = (int) (mEdgeTop + mEdgeSize + 0.5f);
        } else {
            deltaDistance = mEdgeBottom - mWindowH - startPos;
            position = (int) (mEdgeBottom - mWindowH - mEdgeSize + 0.5f);
        }

        float flingDistance = deltaDistance * WaterSlideConfig.edgeDistanceScale;
        // Far from the edge the window always flings toward it. Near the edge it flings only when
        // released toward the edge faster than 1000, and otherwise tweens. Past the edge (negative
        // delta), a fast release toward it goes straight to the spring with the velocity scaled
        // down, and anything else tweens.
        if (deltaDistance > mDensity * 37) {
            flingToEdge(startPos, flingDistance, velocity, position, direction);
        } else if (deltaDistance > 0) {
            if (direction == 0 || direction == 2) {
                if (velocity < 0 && Math.abs(velocity) > 1000) {
                    flingToEdge(startPos, flingDistance, velocity, position, direction);
                } else {
                    animToEdge((int) (startPos + 0.5f), position, direction);
                }
            } else {
                if (velocity > 0 && Math.abs(velocity) > 1000) {
                    flingToEdge(startPos, flingDistance, velocity, position, direction);
                } else {
                    animToEdge((int) (startPos + 0.5f), position, direction);
                }
            }
        } else if (deltaDistance < 0) {
            if (direction == 0 || direction == 2) {
                if (velocity < 0 && Math.abs(velocity) > 1000) {
                    reboundToEdgeAnim((int) (startPos + 0.5f), position,
                            (int) (velocity / WaterSlideConfig.velocityDivisor), direction);
                } else {
                    animToEdge((int) (startPos + 0.5f), position, direction);
                }
            } else {
                if (velocity > 0 && Math.abs(velocity) > 1000) {
                    reboundToEdgeAnim((int) (startPos + 0.5f), position,
                            (int) (velocity / WaterSlideConfig.velocityDivisor), direction);
                } else {
                    animToEdge((int) (startPos + 0.5f), position, direction);
                }
            }
        } else {
            animToEdge((int) (startPos + 0.5f), position, direction);
        }

        // Cross-axis coast begins here. At this point reboundToEdgeAnim may have just started the
        // edge spring; it adjusted only the previous cross fling, so the friction is chosen again
        // below.
        mValueHolderFling.setValue(endPos);
        mFlingAnimationFling = new FlingAnimation(mValueHolderFling);
        // If the edge spring is already moving, the cross fling gets the boosted friction and
        // stops sooner.
        mFlingAnimationFling.setMinimumVisibleChange(1.0f)
                .setFriction(mReboundEdge.isAtRest() ? mFrictionFling
                        : mFrictionFling * WaterSlideConfig.frictionBoostScale * 0.1f)
                .setStartVelocity(flingVelocity)
                .addUpdateListener((animation, value, velocity1) -> {
                    // For vertical directions the cross axis is x, so the value is reported as x;
                    // otherwise it is reported as y.
                    if (direction != 0 && direction != 1) {
                        int newValue = (int) (value + 0.5f);
                        animUpdateListenerInternal(newValue, Integer.MAX_VALUE, 1);
                        // Leaving the range the window can occupy ends the coast: the fling is
                        // cancelled and a spring carries it, at its current velocity, back to the
                        // nearer docked target.
                        if (value < mEdgeLeft || value > mEdgeRight - mWindowW) {
                            isInitiativeEndFling = true;
                            animation.cancel();
                            if (value < mEdgeLeft) {
                                mReboundFling.reboundX(newValue, (int) (mEdgeLeft + mEdgeSize + 0.5f),
                                        (int) velocity1);
                            } else {
                                mReboundFling.reboundX(newValue, (int) (mEdgeRight - mWindowW - mEdgeSize + 0.5f),
                                        (int) velocity1);
                            }
                            // Damping uses the config default rather than the clamped
                            // mFrictionFling field.
                            mReboundFling.setDamping(
                                    WaterSlideConfig.defaultFrictionFling * WaterSlideConfig.reboundScale * 0.1f);
                            mReboundFlingOnX = true;
                        }
                    } else {
                        int newValue = (int) (value + 0.5f);
                        animUpdateListenerInternal(Integer.MAX_VALUE, newValue, 1);
                        if (value < mEdgeTop || value > mEdgeBottom - mWindowH) {
                            isInitiativeEndFling = true;
                            animation.cancel();
                            if (value < mEdgeTop) {
                                mReboundFling.reboundY(newValue, (int) (mEdgeTop + mEdgeSize + 0.5f),
                                        (int) velocity1);
                            } else {
                                mReboundFling.reboundY(newValue, (int) (mEdgeBottom - mWindowH - mEdgeSize + 0.5f),
                                        (int) velocity1);
                            }
                            mReboundFling.setDamping(
                                    WaterSlideConfig.defaultFrictionFling * WaterSlideConfig.reboundScale * 0.1f);
                            mReboundFlingOnX = false;
                        }
                    }
                }).addEndListener((animation, canceled, value, velocity1) -> {
            // A cancel caused by the bounds check is skipped here, because the rebound spring's
            // stop callback reports the end instead.
            if (!isInitiativeEndFling) {
                if (isAnimFinished() && canEndCallback) {
                    animEndListenerInternal(false);
                }
            }
            isInitiativeEndFling = false;
        });
        mFlingAnimationFling.start();
    }

    /**
     * The distance becomes the start velocity, signed toward the edge. A release toward the edge
     * that is faster than the distance is averaged in. Example: distance 200 with velocity -1000
     * on the left gives (1000 + 200) / 2 = 600, so the start velocity is -600.
     */
    public void flingToEdge(float startPos, float deltaDistance, float velocity, int position,
            int direction) {
        float friction;
        if (direction == 0 || direction == 2) {
            if (velocity < 0 && Math.abs(velocity) > deltaDistance) {
                deltaDistance = (Math.abs(velocity) + deltaDistance) / 2;
            }
            friction = -deltaDistance;
        } else {
            if (velocity > 0 && Math.abs(velocity) > deltaDistance) {
                deltaDistance = (Math.abs(velocity) + deltaDistance) / 2;
            }
            friction = deltaDistance;
        }

        // Each call replaces the fling object; an earlier fling still running is not cancelled
        // here.
        mValueHolderEdge.setValue(startPos);
        mFlingAnimationEdge = new FlingAnimation(mValueHolderEdge);
        mFlingAnimationEdge.setMinimumVisibleChange(1.0f)
                .setFriction(mFrictionEdge).setStartVelocity(friction)
                .addUpdateListener((animation, value, velocity1) -> {
                    if (direction == 0 || direction == 1) {
                        animUpdateListenerInternal((int) (value + 0.5f), Integer.MAX_VALUE, 1);
                    } else {
                        animUpdateListenerInternal(Integer.MAX_VALUE, (int) (value + 0.5f), 1);
                    }
                    // Once the value crosses the docked target line, the fling hands its position
                    // and velocity to the edge spring, which overshoots and settles at the target.
                    if (direction == 0) {
                        if (value < mEdgeLeft + mEdgeSize) {
                            isInitiativeEndEdge = true;
                            animation.cancel();
                            reboundToEdgeAnim((int) (value + 0.5f), position, (int) velocity1,
                                    0);
                        }
                    } else if (direction == 1) {
                        if (value > mEdgeRight - mWindowW - mEdgeSize) {
                            isInitiativeEndEdge = true;
                            animation.cancel();
                            reboundToEdgeAnim((int) (value + 0.5f), position, (int) velocity1,
                                    1);
                        }
                    } else if (direction == 2) {
                        if (value < mEdgeTop + mEdgeSize) {
                            isInitiativeEndEdge = true;
                            animation.cancel();
                            reboundToEdgeAnim((int) (value + 0.5f), position, (int) velocity1,
                                    2);
                        }
                    } else {
                        if (value > mEdgeBottom - mWindowH - mEdgeSize) {
                            isInitiativeEndEdge = true;
                            animation.cancel();
                            reboundToEdgeAnim((int) (value + 0.5f), position, (int) velocity1,
                                    3);
                        }
                    }

                }).addEndListener((animation, canceled, value, velocity1) -> {
                    // Same handover rule as the cross fling: a cancel caused by the crossing does
                    // not report an end.
                    if (!isInitiativeEndEdge) {
                        if (isAnimFinished() && canEndCallback) {
                            animEndListenerInternal(false);
                        }
                    }
                    isInitiativeEndEdge = false;
                });
        mFlingAnimationEdge.start();
    }

    public float getEdgeSize() {
        return mEdgeSize;
    }

    public ValueAnimator getEdgeSuctionAnimator() {
        return mEdgeSuctionAnimator;
    }

    public float getFrictionEdge() {
        // Returns the latest fling's current friction, which reboundToEdgeAnim may have raised, or
        // the configured value before any fling exists.
        return mFlingAnimationEdge == null ? mFrictionEdge : mFlingAnimationEdge.getFriction();
    }

    public float getFrictionFling() {
        return mFlingAnimationFling == null ? mFrictionFling : mFlingAnimationFling.getFriction();
    }

    /**
     * Slows any cross-axis fling, then springs the main axis from startPos to endPos with the
     * given velocity truncated to int, and records which axis the spring update callbacks should
     * report.
     */
    public void reboundToEdgeAnim(int startPos, int endPos, float velocity, int direction) {
        if (mFlingAnimationFling != null) {
            mFlingAnimationFling.setFriction(mFrictionFling * WaterSlideConfig.frictionBoostScale * 0.1f);
        }
        if (direction == 0 || direction == 1) {
            mReboundEdge.reboundX(startPos, endPos, (int) velocity);
        } else {
            mReboundEdge.reboundY(startPos, endPos, (int) velocity);
        }
        mReboundEdge.setDamping(mFrictionEdge);
        mReboundEdgeOnX = direction == 0 || direction == 1;
    }

    /**
     * Non-positive config frictions are replaced with 0.1.
     */
    private void initParams() {
        mEdgeSize = 30.0f;
        mFrictionEdge = WaterSlideConfig.defaultFrictionEdge;
        mFrictionFling = WaterSlideConfig.defaultFrictionFling;
        if (mFrictionEdge <= 0) {
            mFrictionEdge = 0.1f;
        }
        if (mFrictionFling <= 0) {
            mFrictionFling = 0.1f;
        }

    }

    /**
     * Reads the full physical display size and density; width and height are swapped when needed
     * so they match the current rotation, and the left and top bounds start at 0.
     */
    private void initScreenSize() {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getRealMetrics(metric);
        int width = metric.widthPixels;
        int height = metric.heightPixels;
        mDensity = metric.density;
        // In portrait the width is kept as the shorter side and in landscape as the longer one.
        // Example: 2400x1080 at rotation 0 becomes 1080x2400.
        if (isPortrait(wm)) {
            if (width > height) {
                int temp = width;
                width = height;
                height = temp;
            }
        } else {
            if (width < height) {
                int temp = width;
                width = height;
                height = temp;
            }
        }
        mEdgeLeft = 0;
        mEdgeTop = 0;
        mEdgeRight = width;
        mEdgeBottom = height;
    }

    /**
     * True when no fling is running, neither spring is moving and neither settle tween is running;
     * the suction animator is not part of this check.
     */
    private boolean isAnimFinished() {
        if ((mFlingAnimationEdge == null || !mFlingAnimationEdge.isRunning())
                && (mFlingAnimationFling == null || !mFlingAnimationFling.isRunning())
                && (mReboundEdge == null || mReboundEdge.isAtRest())
                && (mReboundFling == null || mReboundFling.isAtRest())
                && (mAnimatorToEdge == null || !mAnimatorToEdge.isRunning())
                && (mTwoDirectionAnimatorToEdge == null || !mTwoDirectionAnimatorToEdge.isRunning())) {
            return true;
        }
        return false;
    }

    /**
     * Notifies every non-null end listener with the given flag, then blocks further end reports
     * until an entry point resets canEndCallback.
     */
    private void animEndListenerInternal(boolean canceled) {
        for (int i = 0; i < mEndListeners.size(); i++) {
            if (mEndListeners.get(i) != null) {
                mEndListeners.get(i).onEnd(canceled);
            }
        }
        ListUtils.purgeNulls(mEndListeners);
        canEndCallback = false;
    }

    /**
     * Dispatches one frame to every non-null update listener and then drops null entries.
     */
    private void animUpdateListenerInternal(int x, int y, int type) {
        for (int i = 0; i < mUpdateListeners.size(); i++) {
            if (mUpdateListeners.get(i) != null) {
                mUpdateListeners.get(i).onUpdate(x, y, type);
            }
        }
        ListUtils.purgeNulls(mUpdateListeners);
    }

    /**
     * A missing WindowManager or display leaves the rotation at 0, which counts as portrait.
     */
    private boolean isPortrait(WindowManager wm) {
        int screen = 0;
        Display display;
        if (wm != null && (display = wm.getDefaultDisplay()) != null) {
            screen = display.getRotation();
        }
        return screen == Surface.ROTATION_0 || screen == Surface.ROTATION_180;
    }

    /**
     * Removal is delegated to ListUtils; the method returns this for chaining.
     */
    public CustomWaterSlideAnimEdge removeEndListener(BarAnchorHelper listener) {
        ListUtils.remove(mEndListeners, listener);
        return this;
    }

    public CustomWaterSlideAnimEdge removeUpdateListener(AnimViewBean listener) {
        ListUtils.remove(mUpdateListeners, listener);
        return this;
    }

    /**
     * Targets computed after this call use the new gap; animations already running keep theirs.
     */
    public CustomWaterSlideAnimEdge setEdgeSize(float edgeSize) {
        this.mEdgeSize = edgeSize;
        return this;
    }

    /**
     * Equal bounds on either axis throw, and reversed bounds are swapped. Example: (100, 0, 20,
     * 50) stores left 20 and right 100.
     */
    public CustomWaterSlideAnimEdge setScreenSize(float left, float top, float right, float bottom) {
        if (left == right || top == bottom) {
            throw new IllegalArgumentException("The left and right boundaries cannot be the same, "
                    + "and the upper and lower boundaries cannot be the same.");
        }
        if (left > right) {
            float tempLeft = right;
            right = left;
            left = tempLeft;
        }

        if (top > bottom) {
            float tempTop = bottom;
            bottom = top;
            top = tempTop;
        }

        mEdgeLeft = left;
        mEdgeTop = top;
        mEdgeRight = right;
        mEdgeBottom = bottom;
        return this;
    }

    /**
     * Changes the size subtracted from the right and bottom bounds in later calculations.
     */
    public CustomWaterSlideAnimEdge setWindowSize(int windowW, int windowH) {
        this.mWindowW = windowW;
        this.mWindowH = windowH;
        return this;
    }

    /**
     * Damps a drag away from a docked edge and decides when the window breaks loose. Moves toward
     * the edge are reported unchanged, and the passed-in result is returned. Moves away are
     * reported at reduced distance, and past a threshold the suction animator snaps the window to
     * the finger and the method returns false.
     */
    public boolean touchEdgeDragSuction(float pos, float centerPos, int direction, boolean result) {
        if (pos == centerPos) {
            return result;
        }

        float tranDist = pos - centerPos;
        boolean resultBack = result;
        // For right and bottom docking, a positive offset means moving toward the edge; for left
        // and top, a negative one does.
        if (direction != 0 && direction != 2) {
            if (tranDist > 0) {
                if (direction == 1) {
                    animUpdateListenerInternal((int) (pos + 0.5f), Integer.MAX_VALUE, 2);
                } else {
                    animUpdateListenerInternal(Integer.MAX_VALUE, (int) (pos + 0.5f), 2);
                }
                return result;
            }
        } else {
            if (tranDist < 0) {
                if (direction == 0) {
                    animUpdateListenerInternal((int) (pos + 0.5f), Integer.MAX_VALUE, 2);
                } else {
                    animUpdateListenerInternal(Integer.MAX_VALUE, (int) (pos + 0.5f), 2);
                }
                return result;
            }
        }

        // The denominator evaluates to 2, so the window covers half the finger's travel. Example:
        // center 30 and pos 130 give mPos 80.
        mPos = centerPos + tranDist / ((float) Math
                .pow(Math.abs(tranDist) / 33.0f * mDensity, 2) * 0.0f + 2);
        if (direction == 0 || direction == 1) {
            animUpdateListenerInternal((int) (mPos + 0.5f), Integer.MAX_VALUE, 2);
        } else {
            animUpdateListenerInternal(Integer.MAX_VALUE, (int) (mPos + 0.5f), 2);
        }

        // The break-loose threshold is 33 density units of damped travel. At density 3 that is 99,
        // so the finger must move about 199 from center before suction starts.
        if (direction != 0 && direction != 2) {
            if (mPos < centerPos - mDensity * 33) {
                edgeDragSuctionAnimator(mPos, pos, direction);
                resultBack = false;
            }
        } else {
            if (mPos > centerPos + mDensity * 33) {
                edgeDragSuctionAnimator(mPos, pos, direction);
                resultBack = false;
            }
        }
        return resultBack;
    }

    /**
     * Maps an overscroll position to a damped offset: the distance past minPos is halved and
     * shifted by maxPadding. Example: min 100, max 300, padding 10 and scroll 160 give 100 - 10 +
     * 30 = 120. A scroll equal to minPos, or an empty range, returns the scroll position minus the
     * padding.
     */
    public int touchEdgeOverScroll(float scrollPos, float minPos, float maxPos, float maxPadding) {
        if (scrollPos == minPos) {
            return (int) (scrollPos - maxPadding + 0.5f);
        }

        float distance = scrollPos - minPos;
        float ratio = Math.abs(minPos - maxPos);
        if (ratio == 0) {
            return (int) (scrollPos - maxPadding + 0.5f);
        }

         return (int) (minPos - maxPadding + distance / ((
                float)Math.pow(Math.abs(distance) / ratio, 2) * 0.0f + 2) + 0.5f);
    }

    /**
     * Tweens from the damped position to the finger position; mDirection tells the suction update
     * listener which axis to report.
     */
    private void edgeDragSuctionAnimator(float start, float end, int direction) {
        mDirection = direction;
        mEdgeSuctionAnimator.setFloatValues(start, end);
        mEdgeSuctionAnimator.start();
    }

}

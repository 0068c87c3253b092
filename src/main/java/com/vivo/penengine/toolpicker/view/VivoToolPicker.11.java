package com.vivo.penengine.toolpicker.view;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.FrameLayout;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.penengine.common.manager.FilletManager;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.FreeFormUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.MathUtil;
import com.vivo.penengine.common.view.BaseHoverLayout;
import com.vivo.penengine.common.view.ShadowLayout;
import com.vivo.penengine.engine.listener.DrawStatusListener;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.manager.VivoStylusGestureManager;

public class VivoToolPicker extends FrameLayout implements View.OnClickListener, DrawStatusListener,
        VivoStylusGestureManager.OnGestureCallback, PenDataManager.PenDataChangedListener {

    private static final int ANIM_DURATION = 283;
    private static final int EXPAND_ANIM_DURATION = 417;
    private static final int MSG_HIDE = 8;

    /**
     * NARROWING and EXPANDING are in-progress states. NARROWED and EXPANDED are the settled ends
     * of each animation.
     */
    public enum PickerStatus {
        NARROWING,
        // 收缩动画结束
        NARROWED,
        EXPANDING,
        // 展开动画结束
        EXPANDED
    }

    public enum PickerLocation {
        NONE,
        LEFT_CENTER,
        TOP_CENTER,
        RIGHT_CENTER,
        BOTTOM_CENTER
    }

    /**
     * hashCode in the tag tells apart log lines from different picker instances.
     */
    private final String TAG = "VivoToolPicker_" + hashCode();
    private InterceptFrameLayout mRootLayout;
    private BaseHoverLayout mTargetImgLayout;
    private FrameLayout mTargetLayout;
    private ShadowLayout mShadowLayout;
    private VelocityTracker mVelocityTracker;
    private float mCurrentX;
    private float mCurrentY;
    private float mLastX;
    private float mLastY;

    private final Context mContext;
    private final MainHandler mMainHandler;
    private PickerStatus mPickerStatus;
    private boolean mIsViewVisible;
    private float mMiniPickerDownX;
    private float mMiniPickerDownY;

    private PickerLocation mCurPickerLocation;
    private boolean mIsAutoMiniSwitchOn;
    private boolean mMiniPickerIsClicked;

    private long mContentDownTime;
    private float mContentDownX;
    private float mContentDownY;
    private int mDownPointId;
    private boolean mIsContentClick;
    private boolean mIsEnteredPickerDownLogic;
    private boolean mHasEnteredContentMoveLogic;
    private boolean mIsContentCanMove;

    private boolean mInterceptTouchEvent;
    private Pair<Rect, Float> mFreeformTaskInfo;
    private long mPopupWindowDownTime;
    private MotionEvent mLastMoveEvent;
    private Pen mCurrentPen;
    private float xVelocity;
    private float yVelocity;
    private boolean mNeedUpdateRebound;
    private ValueAnimator mRotationAnimator;
    private OnAnimatorEndCallback mRotationEndCallback;
    private AnimatorSet mPenAnimatorSet;
    private ValueAnimator mNarrowAnimator;

    private void updateFilletView() {
        FilletManager.getInstance().updateFilletView(mShadowLayout);
    }

    // target layout
    private void onTargetClick(View v) {
        LogUtil.d(TAG, "click target layout");
        // Clicks are ignored while expanded or mid-animation. Only a fully narrowed picker
        // expands.
        if (mPickerStatus == PickerStatus.NARROWED) {
            expandMiniPicker();
        }
    }

    private void onContentClick(View v) {
        LogUtil.d(TAG, "click content layout");
    }

    private boolean handlePickerTouch(final View v, MotionEvent inEvent) {
        // This flag is checked before the DOWN branch, so while it is set every event is rejected
        // here, a new DOWN included.
        if (mInterceptTouchEvent) {
            return false;
        }
        MotionEvent event;
        if (inEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (isPickerAnimatorRunning()) {
                mInterceptTouchEvent = true;
                mIsEnteredPickerDownLogic = false;
                return false;
            } else {
                mInterceptTouchEvent = false;
            }
        } else if (!mIsEnteredPickerDownLogic) {
            return false;
        }

        if (!canDragPicker()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain(); // 初始化速度追踪器
        }

        // Obtain FreeForm Mode Task Info
        if (inEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (mContext instanceof Activity) {
                mFreeformTaskInfo = FreeFormUtil.getFocusFreeFormTaskInfo(mContext);
            } else {
                mFreeformTaskInfo = null;
            }
        }

        // Freeform task bounds and scale are read only on ACTION_DOWN and reused for the rest of
        // the gesture. Raw screen coordinates map into the task's unscaled space: with rawX 600,
        // left 200 and scale 0.5, x becomes (600 - 200) / 0.5 = 800.
        if (mFreeformTaskInfo != null && mFreeformTaskInfo.first != null && mFreeformTaskInfo.second != null) {
            // Convert Motion Event to FreeForm Mode
            float x = (inEvent.getRawX() - (mFreeformTaskInfo.first.left)) / (mFreeformTaskInfo.second);
            float y = (inEvent.getRawY() - (mFreeformTaskInfo.first.top)) / (mFreeformTaskInfo.second);

            // The obtained copy holds only the converted point. mCurrentX/Y are read back from
            // this copy, so they share the freeform space when that mode is active.
            event = MotionEvent.obtain(
                    inEvent.getDownTime(),
                    inEvent.getEventTime(),
                    inEvent.getAction(),
                    x,
                    y,
                    inEvent.getMetaState()
            );
        } else {
            // Obtain Raw Motion Event
            event = MotionEvent.obtain(
                    inEvent.getDownTime(),
                    inEvent.getEventTime(),
                    inEvent.getAction(),
                    inEvent.getRawX(),
                    inEvent.getRawY(),
                    inEvent.getMetaState()
            );
        }

        // Velocity is sampled only for single-pointer input.
        if (inEvent.getPointerCount() <= 1) {
            mVelocityTracker.addMovement(event);
        }

        mCurrentX = event.getRawX();
        mCurrentY = event.getRawY();

        int pointerId = inEvent.getPointerId(inEvent.getActionIndex());

        switch (inEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared on a new gesture so a cancel never picks up a move event from an earlier
                // gesture.
                mLastMoveEvent = null;
                // fall through
            case MotionEvent.ACTION_POINTER_DOWN:
                // A down restarts click detection and makes this pointer the tracked one.
                mDownPointId = pointerId;
                mPopupWindowDownTime = System.currentTimeMillis();
                mIsEnteredPickerDownLogic = true;
                mContentDownX = mCurrentX;
                mContentDownY = mCurrentY;
                mContentDownTime = System.currentTimeMillis();
                mIsContentClick = true;
                mHasEnteredContentMoveLogic = false;
                mIsContentCanMove = true;

                onDown(mCurrentX, mCurrentY, true);
                updatePressState(event);

                break;

            case MotionEvent.ACTION_MOVE:
                if (mDownPointId != pointerId) {
                    break;
                }
                float dx = Math.abs(mCurrentX - mContentDownX);
                float dy = Math.abs(mCurrentY - mContentDownY);
                long elapseTime = System.currentTimeMillis() - mContentDownTime;
                // Counts as a click while the tracked pointer stays under 20 px on both axes and
                // under 500 ms since down. For example, a 15 px drift after 300 ms is still a
                // click, but a 25 px drift or a hold past 500 ms is not.
                if (dx < 20 && dy < 20 && elapseTime < 500L) {
                    // Any move of the tracked pointer removes a pending hide message, so the
                    // picker is not hidden while it is being handled.
                    mMainHandler.removeMessages(MSG_HIDE);
                    mIsContentClick = true;
                } else {
                    mMainHandler.removeMessages(MSG_HIDE);
                    mIsContentClick = false;
                    // The first move past the click threshold calls onDown at the current point
                    // instead of onMove. If the pen animation is running at that moment, dragging
                    // stays disabled for the rest of this gesture.
                    if (!mHasEnteredContentMoveLogic) {
                        mHasEnteredContentMoveLogic = true;
                        if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
                            mIsContentCanMove = false;
                        } else {
                            mIsContentCanMove = true;

                            onDown(mCurrentX, mCurrentY, true);
                        }
                    } else {
                        if (mIsContentCanMove) {
                            onMove(mCurrentX, mCurrentY);
                        }
                    }
                }

                // A copy of each move is kept so a later CANCEL can be handled at the last move
                // position.
                mLastMoveEvent = MotionEvent.obtain(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                // An up from any pointer other than the tracked one is ignored. CANCEL is always
                // handled.
                if (event.getAction() != MotionEvent.ACTION_CANCEL && mDownPointId != pointerId) {
                    break;
                }
                // A CANCEL reuses the last move event with its action set to CANCEL. If no move
                // happened since the down, the cancel event itself is used.
                if (event.getAction() == MotionEvent.ACTION_CANCEL && mLastMoveEvent != null) {
                    mLastMoveEvent.setAction(MotionEvent.ACTION_CANCEL);
                    event = mLastMoveEvent;
                }
                mMainHandler.removeMessages(MSG_HIDE);
                updateRedoAndUndo();

                // 计算初速度
                mVelocityTracker.computeCurrentVelocity(1000);
                xVelocity = mVelocityTracker.getXVelocity();
                yVelocity = mVelocityTracker.getYVelocity();
                LogUtil.d(TAG, "xVelocity=" + xVelocity + ", yVelocity=" + yVelocity);

                if (mIsContentClick) {
                    dispatchClickEvent(event);
                } else {
                    if (mIsContentCanMove) {
                        onMove(event.getRawX(), event.getRawY());

                        onUp(event);
                        toolPickChangeLocNotify();
                    }
                }

                // 回收速度追踪器
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker.clear();
                    // Nulling the tracker makes the next accepted DOWN obtain a new one.
                    mVelocityTracker = null;
                }
                break;

            default:
                break;
        }

        mLastX = mCurrentX;
        mLastY = mCurrentY;
        return true;
    }

    private boolean handleMiniPickerTouch(final View v, MotionEvent inEvent) {
        // Unlike the full picker, the mini picker rejects every event while the pen animation
        // runs, not just the drag.
        if (mPenAnimatorSet != null && mPenAnimatorSet.isRunning()) {
            return false;
        }

        if (mInterceptTouchEvent) {
            return false;
        }

        MotionEvent event;
        if (inEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (isPickerAnimatorRunning()) {
                mInterceptTouchEvent = true;
                mIsEnteredPickerDownLogic = false;
                return false;
            } else {
                mInterceptTouchEvent = false;
            }
        } else if (!mIsEnteredPickerDownLogic) {
            return false;
        }

        if (!canDragPicker()) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain(); // 初始化速度追踪器
        }

        if (inEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (mContext instanceof Activity) {
                mFreeformTaskInfo = FreeFormUtil.getFocusFreeFormTaskInfo(mContext);
            } else {
                mFreeformTaskInfo = null;
            }
        }

        if (mFreeformTaskInfo != null && mFreeformTaskInfo.first != null && mFreeformTaskInfo.second != null) {
            float x = (inEvent.getRawX() - (mFreeformTaskInfo.first.left)) / (mFreeformTaskInfo.second);
            float y = (inEvent.getRawY() - (mFreeformTaskInfo.first.top)) / (mFreeformTaskInfo.second);
            event = MotionEvent.obtain(
                    inEvent.getDownTime(),
                    inEvent.getEventTime(),
                    inEvent.getAction(),
                    x,
                    y,
                    inEvent.getMetaState()
            );
        } else {
            event = MotionEvent.obtain(
                    inEvent.getDownTime(),
                    inEvent.getEventTime(),
                    inEvent.getAction(),
                    inEvent.getRawX(),
                    inEvent.getRawY(),
                    inEvent.getMetaState()
            );
        }

        if (inEvent.getPointerCount() <= 1) {
            mVelocityTracker.addMovement(event); // 追踪拖动手势
        }

        mCurrentX = event.getRawX();
        mCurrentY = event.getRawY();
        switch (inEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mMiniPickerIsClicked = true;

                mMiniPickerDownX = mCurrentX;
                mMiniPickerDownY = mCurrentY;
                mIsEnteredPickerDownLogic = true;
                onDown(mMiniPickerDownX, mMiniPickerDownY, false);
                break;

            case MotionEvent.ACTION_MOVE:
                // The press stays a click while movement is at most 8 dp on each axis. This is
                // recomputed on every move, so drifting back inside 8 dp turns the press into a
                // click again.
                mMiniPickerIsClicked = !(Math.abs(mCurrentX - mMiniPickerDownX) > DisplayUtil.dp2px(getContext(), 8f))
                        && !(Math.abs(mCurrentY - mMiniPickerDownY) > DisplayUtil.dp2px(getContext(), 8f));

                onMove(mCurrentX, mCurrentY);

                if (!mMiniPickerIsClicked) {
                    // The root's current scale moves onto the shadow layout only while the shadow
                    // is still at 1.0, so the visible size stays the same when the root is reset.
                    // For example, a root scale of 0.8 becomes a shadow scale of 0.8 with the root
                    // back at 1.0.
                    if (mShadowLayout.getScaleX() == 1.0f) {
                        float currentScale = mRootLayout.getScaleX();
                        mShadowLayout.setScaleX(currentScale);
                        mShadowLayout.setScaleY(currentScale);

                        mRootLayout.setScaleX(1.0f);
                        mRootLayout.setScaleY(1.0f);
                    }
                    startZoomOutAnimator(ANIM_DURATION);
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 计算速度
                mVelocityTracker.computeCurrentVelocity(1000); // 1000 表示一秒
                xVelocity = mVelocityTracker.getXVelocity();
                yVelocity = mVelocityTracker.getYVelocity();

                LogUtil.d(TAG, "xVelocity=" + xVelocity + ", yVelocity=" + yVelocity);

                // A click expands the mini picker. A drag applies the final position and then
                // onUp. Both paths notify the location change.
                if (mMiniPickerIsClicked) {
                    expandMiniPicker();

                    toolPickChangeLocNotify();
                } else {
                    onMove(mCurrentX, mCurrentY);
                    onUp(event);

                    toolPickChangeLocNotify();
                }

                // 回收速度追踪器
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker.clear();
                    mVelocityTracker = null;
                }

                break;

            default:
                break;
        }

        mLastX = mCurrentX;
        mLastY = mCurrentY;

        return true;
    }

    private void applyHideTranslation(float startTranslationY, float startTranslationX, ValueAnimator animation) {
        float translation = (float) animation.getAnimatedValue();
        // When expanded at top or bottom center, the animated offset goes on Y. At any other
        // location it goes on X. When not expanded, it always goes on Y.
        if (mPickerStatus == PickerStatus.EXPANDED) {
            if (mCurPickerLocation == PickerLocation.TOP_CENTER || mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                mRootLayout.setTranslationY(startTranslationY + translation);
            } else {
                mRootLayout.setTranslationX(startTranslationX + translation);
            }
        } else {
            mRootLayout.setTranslationY(startTranslationY + translation);
        }
    }

    private void applyHideAlpha(ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();
        mRootLayout.setAlpha(alpha);
    }

    private void applyShowTranslation(float startTranslationY, float startTranslationX, ValueAnimator animation) {
        float translation = (float) animation.getAnimatedValue();
        if (mPickerStatus == PickerStatus.EXPANDED) {
            if (mCurPickerLocation == PickerLocation.TOP_CENTER || mCurPickerLocation == PickerLocation.BOTTOM_CENTER) {
                mRootLayout.setTranslationY(startTranslationY + translation);
            } else {
                mRootLayout.setTranslationX(startTranslationX + translation);
            }
        } else {
            mRootLayout.setTranslationY(startTranslationY + translation);
        }
    }

    private void applyShowAlpha(ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();
        mRootLayout.setAlpha(alpha);
    }

    /**
     * Only stamps the down time and returns false, so the event still reaches the view's other
     * handlers.
     */
    private boolean recordPopupDownTime10(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    private boolean recordPopupDownTime11(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    private boolean recordPopupDownTime12(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    private boolean recordPopupDownTime13(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    private boolean recordPopupDownTime14(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    private boolean recordPopupDownTime15(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    private boolean recordPopupDownTime16(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    private boolean recordPopupDownTime17(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }


    private boolean recordPopupDownTime18(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    private boolean recordPopupDownTime19(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    private boolean recordPopupDownTime20(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPopupWindowDownTime = System.currentTimeMillis();
        }
        return false;
    }

    // 旋转动画运行时, 等动画结束后再展开到上方中间
    private void expandToCenterTopAfterRotation(boolean bottomBtnOn, boolean hasPkg) {
        // While a rotation is running, it is reversed by the current rotation (truncated to int,
        // e.g. 90 gives -90), and the expand is deferred to the rotation-end callback.
        if (isAnimatorRunning(mRotationAnimator)) {
            mRotationEndCallback = () -> onCenterTopRotationEnd(bottomBtnOn, hasPkg);
            startRotationAnimator(-(int) mRootLayout.getRotation(), false);
        } else {
            // With no rotation running, both layouts are straightened right away and the expand
            // runs at once.
            mTargetImgLayout.setRotation(0);
            mRootLayout.setRotation(0);
            doExpandToCenterTop(bottomBtnOn, hasPkg);
        }
    }

    private void resetCenterTopRotation(boolean bottomBtnOn, boolean hasPkg) {
        mTargetImgLayout.setRotation(0);
        mRootLayout.setRotation(0);

        doExpandToCenterTop(bottomBtnOn, hasPkg);
    }

    private void expandAtLeftCenter() {
        // The rotation is applied even when a translation animation is running and the expand is
        // skipped. Left center uses 90 degrees, right center -90, and the target image always
        // stays at 0.
        mRootLayout.setRotation(90);
        mTargetImgLayout.setRotation(0);
        if (isTranslationAnimationRunning()) {
            return;
        }
        startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
        translationAfterRebound(PickerLocation.LEFT_CENTER);
    }

    private void expandAtRightCenter() {
        mRootLayout.setRotation(-90);
        mTargetImgLayout.setRotation(0);
        if (isTranslationAnimationRunning()) {
            return;
        }
        startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
        translationAfterRebound(PickerLocation.RIGHT_CENTER);
    }

    private void saveRecentColor(int color) {
        PenDataManager.addRecentColor(mContext, color);
    }

    /**
     * 画布触摸回调: 笔类工具时通知侧边栏, 笔迹靠近工具栏时降低其透明度
     */
    private void handleCanvasTouch(Rect doodleRect, MotionEvent event, float penSize) {
        // 判断是否显示
        if (!mIsViewVisible || getVisibility() != VISIBLE) {
            LogUtil.d(TAG, "touch callback: view is not visible");
            return;
        }
        final int action = event.getAction();
        final int toolType = event.getToolType(event.getActionIndex());

        // Auto-mini is posted 50 ms after a down from a non-finger tool, or from a finger when
        // handwriting is allowed. Only CANCEL removes it here.
        if (action == MotionEvent.ACTION_DOWN && mIsAutoMiniSwitchOn && (toolType != MotionEvent.TOOL_TYPE_FINGER || isCanHandWriting())) {
            mMainHandler.postDelayed(mDoMiniRunnable, 50L);
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mMainHandler.removeCallbacks(mDoMiniRunnable);
        }

        // Pen types 1 to 5 count as drawing pens. The side view is notified before the animator
        // check, so it also receives strokes during picker animations.
        boolean isPenType = mCurrentPen.getPenType() == 1 || mCurrentPen.getPenType() == 2
                || mCurrentPen.getPenType() == 4 || mCurrentPen.getPenType() == 5
                || mCurrentPen.getPenType() == 3;
        if (isPenType) {
            notifySideViewOnDraw(doodleRect, event);
        }
        if (isPickerAnimatorRunning()) {
            return;
        }

        if (!isPenType) {
            return;
        }

        if (toolType == MotionEvent.TOOL_TYPE_FINGER && !isCanHandWriting()) {
            return;
        }

        if (action == MotionEvent.ACTION_DOWN) {
            mRootLayout.setAlpha(1f);
        } else if (action == MotionEvent.ACTION_MOVE) {
            int[] location = new int[2];
            mTargetLayout.getLocationInWindow(location);
            RectF targetRect = new RectF();
            // Under a 90 or -90 degree rotation, width and height swap around the reported window
            // location. For example, a 300x60 target at 90 degrees spans 60 px to the left of
            // location[0] and 300 px down from location[1]. Any other rotation leaves the rect at
            // all zeros.
            if (mRootLayout.getRotation() == 0) {
                targetRect.left = location[0];
                targetRect.top = location[1];
                targetRect.right = location[0] + mTargetLayout.getWidth();
                targetRect.bottom = location[1] + mTargetLayout.getHeight();
            } else if (mRootLayout.getRotation() == 90) {
                targetRect.left = location[0] - mTargetLayout.getHeight();
                targetRect.top = location[1];
                targetRect.right = location[0];
                targetRect.bottom = location[1] + mTargetLayout.getWidth();
            } else if (mRootLayout.getRotation() == -90) {
                targetRect.left = location[0];
                targetRect.top = location[1] - mTargetLayout.getWidth();
                targetRect.right = location[0] + mTargetLayout.getHeight();
                targetRect.bottom = location[1];
            }
            // Event coordinates are offset by doodleRect's left/top so they can be compared with
            // targetRect.
            int eventX = (int) event.getX() + doodleRect.left;
            int eventY = (int) event.getY() + doodleRect.top;
            float dis = MathUtil.getDistanceBetweenPointAndRect(new Point(eventX,eventY) , targetRect);
            // Fades to half alpha when the stroke comes within half the pen size of the target,
            // e.g. within 20 px for penSize 40. Full alpha returns only on down, up or cancel, not
            // when the stroke moves away.
            if (doodleRect.contains(eventX, eventY) && dis < penSize / 2f) {
                mRootLayout.setAlpha(0.5f);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mRootLayout.setAlpha(1f);
        }
    }

    private void clearPickerRotation() {
        mTargetImgLayout.setRotation(0);
        mRootLayout.setRotation(0);
    }

    private void expandAfterFlingToLeftCenter1() {
        // This expand runs only when neither the narrow nor the translation animation is active.
        // Otherwise the call does nothing, including leaving mNeedUpdateRebound unchanged.
        if (!isAnimatorRunning(mNarrowAnimator) && !isTranslationAnimationRunning()) {
            mNeedUpdateRebound = false;
            mRootLayout.setRotation(90);
            mTargetImgLayout.setRotation(0);
            startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
            translationAfterRebound(PickerLocation.LEFT_CENTER);
        }
    }

    private void expandAfterFlingToLeftCenter2() {
        if (!isAnimatorRunning(mNarrowAnimator) && !isTranslationAnimationRunning()) {
            mNeedUpdateRebound = false;
            mRootLayout.setRotation(90);
            mTargetImgLayout.setRotation(0);
            startExpandAnimator(false, true, 0, EXPAND_ANIM_DURATION, 0);
            translationAfterRebound(PickerLocation.LEFT_CENTER);
        }
    }

    private final Runnable mDoMiniRunnable;

}

package com.android.notes.appwidgets.appwidget.effectwidget.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.android.notes.appwidget.effectwidget.EffectTodoAppWidgetProvider;
import com.android.notes.appwidgets.R;
import com.android.notes.appwidgets.appwidget.effectwidget.entity.EffectTodoWidgetBean;
import com.android.notes.utils.ResourceUtils2;
import com.evmerel.widget.common.IVivoWidgetBase;
import com.vivo.framework.themeicon.ThemeIconManager;

import bridge.WidgetBridge;

import common.AppLogger;
import common.BundleUtils;
import common.ConfigChangeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;

import theme.ThemeColorManager;

import voice.TrackReporter;
import voice.VoiceTextUtils;

import vivo.app.themeicon.IconColorListener;

import widget.AppWidgetUtils;
import widget.ColorParameter;

@RemoteViews.RemoteView
public class PullDownView extends RelativeLayout implements EffectTodoContentView.OnAnimatorEndListener, EffectTodoContentView.OnContentChangeListener, IVivoWidgetBase {
    private static String TAG = "EFFECT-PullDownView";

    private static final long VOICE_CREATE_DOWN_DURATION = 400;

    /**
     * Context given to the constructor; used to send the broadcasts to
     * EffectTodoAppWidgetProvider.
     */
    private Context mContext;

    private EffectTodoContentView mContentView;

    private EffectCreateView mCreateView;

    private EffectTodoVoiceCreateView mPullToCreate;

    /**
     * A third of the measured height, recomputed on each onMeasure. handleUp() compares the
     * content's translation with it to choose between opening and closing, and setDeltaY() uses it
     * as the drag distance at which the hint reaches full alpha.
     */
    private float mReleaseHeight;

    /**
     * Resting translation of the voice-create panel: minus the card height plus the default offset
     * dimension. The panel is placed here when hidden, and setDeltaY() never lets it go higher.
     */
    private float mStartTranslateY;

    private float mDefaultTranslationY;

    /**
     * Raw screen coordinates of the gesture's ACTION_DOWN. Both touch handlers measure move deltas
     * from this point.
     */
    private float mEventY;

    private float mEventX;

    // 卡片最大高度
    private int mMaxHeight;

    /**
     * mHasIntercept latches the intercept decision once per gesture, and mIntercept holds that
     * decision. Later moves in the same gesture return it without measuring again.
     */
    private boolean mIntercept;

    private boolean mHasIntercept;

    /**
     * True from the end of a successful open animation, when voice create has been requested,
     * until reset(). While it is true, drags are not handled here and events go to the children.
     */
    private boolean mIsVoiceCreateShow;

    private int mTouchSlop;

    private ValueAnimator mResetAnimator;

    private ValueAnimator mMoveUpAnimator;

    private boolean mHasShowToast;

    private AnimatorSet mMoveDownAnimatorSet;

    /**
     * Bound to the main looper, so posted list steps, flag clears and delayed broadcasts all run
     * on the UI thread. onDetachedFromWindow() clears its queue.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set while the open animation runs. It is cleared on end or cancel, and also by a delayed
     * runnable after the same duration.
     */
    private AtomicBoolean mMoveDownAnimatorSetRunning = new AtomicBoolean(false);

    private AtomicBoolean mMoveUpAnimatorRunning = new AtomicBoolean(false);

    private int mWidgetId;

    private boolean mIsVoiceEnable;

    /**
     * FIFO queue of lists received by updateViews() and not yet shown. doNext() always takes the
     * head.
     */
    private List<ArrayList<EffectTodoWidgetBean>> mTargetTodoLists = new ArrayList<>();

    private ArrayList<EffectTodoWidgetBean> mCurrentTodoList;

    /**
     * True while queued lists are being applied or animated. The compareAndSet in updateViews()
     * and onAttachedToWindow() lets only one caller start doNext(). It is cleared once the queue
     * drains.
     */
    private AtomicBoolean mIsAnimating = new AtomicBoolean(false);

    private AtomicBoolean mIsReseting = new AtomicBoolean(false);

    //listview 对应的每个 item 高度
    public static int sOneItemHeight;

    public static int sTwoItemHeight;

    public static int sThreeItemHeight;

    private final IconColorListener mIconColorListener = new IconColorListener() {
        @Override
        public void onIconColorChanged(int mode, int backColor, int foreColor, int mainColor, boolean isBackColorBright, boolean isMonoStyle) {
            AppLogger.debug(TAG, "onIconColorChanged"
                    + " mode:" + mode
                    + ", backColor:" + Integer.toHexString(backColor)
                    + ", foreColor:" + Integer.toHexString(foreColor)
                    + ", mainColor:" + Integer.toHexString(mainColor)
                    + ", isBackColorBright:" + isBackColorBright
                    + ", isMonoStyle:" + isMonoStyle);
            mHandler.post(() -> {
                ColorParameter parameter = new ColorParameter(mode, backColor, foreColor, mainColor, isBackColorBright, isMonoStyle);
                ThemeColorManager.getInstance().setParameter(parameter);
                updateSimpleModeColor();
            });
        }
    };

    private Animator.AnimatorListener mResetAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // While this is set, both touch handlers swallow events and resetEfficientWidget()
            // ignores further requests.
            mIsReseting.set(true);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            AppLogger.info(TAG, "mResetAnimatorListener, onAnimationEnd: ");
            // A finished reset returns the panel to its hidden start state. A cancelled one only
            // clears the flag and leaves the views where the animation stopped.
            reset();
            mPullToCreate.stopVoiceAnim();
            mIsReseting.set(false);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            AppLogger.info(TAG, "mResetAnimatorListener, onAnimationCancel: ");
            mIsReseting.set(false);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    private Animator.AnimatorListener mMoveUpAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            mMoveUpAnimatorRunning.set(true);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The move-up animation has already driven the content back to 0 through setDeltaY().
            // At the end, the panel itself is restored and its voice animation stopped.
            reset();
            mPullToCreate.stopVoiceAnim();
            mMoveUpAnimatorRunning.set(false);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mMoveUpAnimatorRunning.set(false);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    public PullDownView(Context context) {
        super(context);
        init(context);
    }

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PullDownView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Shared by all four constructors. The touch slop is the distance a finger must move before a
     * gesture counts as a drag.
     */
    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        AppLogger.debug(TAG, " onFinishInflate: ");
        // These three ids must exist in the inflated layout. Every later method uses the views
        // without checking them for null, except the null checks in setDeltaY(), resetViews() and
        // updateSimpleModeColor().
        mContentView = (EffectTodoContentView) findViewById(R.id.content);
        mCreateView = (EffectCreateView) findViewById(R.id.create);
        mPullToCreate = (EffectTodoVoiceCreateView) findViewById(R.id.voice_create);
        mContentView.setOnAnimatorEndListener(this);
        mContentView.setOnContentChangeListener(this);
        mContentView.setCreateView(mCreateView);
        // At inflation mStartTranslateY is still 0, because onMeasure sets it. The posted runnable
        // applies the hidden position later, instead of at once.
        mPullToCreate.post(new Runnable() {
            @Override
            public void run() {
                mPullToCreate.setVisibility(GONE);
                mPullToCreate.setTranslationY(mStartTranslateY);
            }
        });
        updateSimpleModeColor();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example with a measured height of 301: mReleaseHeight is about 100.33. The shared
        // heights become 301, ceil(150.5) = 151 and ceil(100.33) = 101. mStartTranslateY becomes
        // -301 plus the default offset.
        mReleaseHeight = getMeasuredHeight() / 3.f;
        mMaxHeight = getMeasuredHeight();
        mDefaultTranslationY = getResources().getDimension(R.dimen.appwidgets_effect_todo_voice_default_translation_y);
        if (sOneItemHeight != mMaxHeight) {
            sOneItemHeight = mMaxHeight;
            sTwoItemHeight = (int) Math.ceil(mMaxHeight / 2.0f);
            sThreeItemHeight = (int) Math.ceil(mMaxHeight / 3.0f);
        }
        mStartTranslateY = -mMaxHeight + mDefaultTranslationY;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any running animation makes this view take the whole gesture, so children never see
        // touches mid-animation, and onTouchEvent() swallows them too.
        if (mMoveDownAnimatorSetRunning.get()) {
            return true;
        }
        if (mMoveUpAnimatorRunning.get()) {
            return true;
        }
        if (mIsAnimating.get()) {
            return true;
        }

        if (mIsReseting.get()) {
            return true;
        }

        // With the voice panel open, this method only watches the gesture and never intercepts it
        // itself. Any vertical move beyond the slop is reported through
        // VoiceTextUtils.handleMoveDuringVoice() with the widget id.
        if (mIsVoiceCreateShow) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mEventY = ev.getRawY();
                    mEventX = ev.getRawX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float moveY = ev.getRawY();
                    final float currentDeltaY = moveY - mEventY;
                    if (Math.abs(currentDeltaY) > mTouchSlop) {
                        VoiceTextUtils.handleMoveDuringVoice(this, mWidgetId);
                    }
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture clears the latch and records the origin that onTouchEvent()
                // will also use.
                mHasIntercept = false;
                mEventY = ev.getRawY();
                mEventX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mHasIntercept) {
                    return mIntercept;
                }
                final float moveY = ev.getRawY();
                final float moveX = ev.getRawX();
                final float currentDeltaY = moveY - mEventY;
                final float currentDeltaX = moveX - mEventX;
                // Example with a slop of 8: a move of dx=20, dy=5 is horizontal, so the gesture is
                // left to the children for the rest of it. A move of dx=3, dy=12 is vertical past
                // the slop, so it is intercepted.
                if (Math.abs(currentDeltaX) > Math.abs(currentDeltaY) && Math.abs(currentDeltaX) > mTouchSlop) {
                    mHasIntercept = true;
                    //左右滑动
                    return mIntercept = false;
                }

                // Moves still inside the slop make no decision. The next move is measured again
                // from the same origin.
                if (Math.abs(currentDeltaY) < mTouchSlop) {
                    return super.onInterceptTouchEvent(ev);
                }
                mHasIntercept = true;
                return mIntercept = true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMoveDownAnimatorSetRunning.get()) {
            return true;
        }

        if (mMoveUpAnimatorRunning.get()) {
            return true;
        }

        if (mIsAnimating.get()) {
            return true;
        }

        if (mIsReseting.get()) {
            return true;
        }

        // While the voice panel is shown, drags do not move the content.
        if (mIsVoiceCreateShow) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                final float moveY = event.getRawY();
                final float moveX = event.getRawX();
                final float currentDeltaY = moveY - mEventY;
                final float currentDeltaX = moveX - mEventX;
                // An upward drag past the slop while the content sits at rest is handed to the
                // launcher, and the view returns false. Once the content has been pulled down,
                // upward moves instead feed setDeltaY() and close it.
                if (Math.abs(currentDeltaX) < Math.abs(currentDeltaY) && currentDeltaY < -mTouchSlop) {
                    if (((RelativeLayout) mContentView).getTranslationY() == 0f) {
                        AppWidgetUtils.notifyLauncherToHandle(this, mWidgetId);
                        return false;
                    }
                }
                setDeltaY(currentDeltaY);
                break;
            // A cancelled gesture is settled exactly like a release, so the content never stays
            // stuck at a partial offset.
            case MotionEvent.ACTION_CANCEL:
                AppLogger.debug(TAG, "onTouchEvent:ACTION_CANCAL");
                handleUp();
                break;
            case MotionEvent.ACTION_UP:
                AppLogger.debug(TAG, "onTouchEvent:ACTION_UP");
                handleUp();
                break;
        }
        return true;
    }

    /**
     * Positions everything for a drag distance clamped to [0, mMaxHeight]. The move-up animator
     * also calls it on each frame, so animated closing follows the same geometry.
     */
    private void setDeltaY(float currentDeltaY) {
        //handle top
        if (currentDeltaY < 0) {
            currentDeltaY = 0;
        }
        if (currentDeltaY > mMaxHeight) {
            currentDeltaY = mMaxHeight;
        }

        if (currentDeltaY == 0.0f) {
            mPullToCreate.setVisibility(GONE);
        } else {
            mPullToCreate.setVisibility(VISIBLE);
        }

        // Example with a height of 300 and a delta of 50: the panel's translation is -250, raised
        // to mStartTranslateY if that is higher. The hint alpha is 50/100 = 0.5.
        float pullToCreateTranslationY = -mMaxHeight + currentDeltaY;
        pullToCreateTranslationY = Math.max(pullToCreateTranslationY, mStartTranslateY);
        mPullToCreate.setTranslationY(pullToCreateTranslationY);

        final float pullAlpha = currentDeltaY / mReleaseHeight;
        if (currentDeltaY < mReleaseHeight) {
            mPullToCreate.setPullDownDescAlpha(pullAlpha);
        } else {
            mPullToCreate.setPullDownDescAlpha(1.0f);
        }

        //pull description view 向上移动，距离 = 1/2 *（currentDeltaY - mDefaultTranslationY）
        if (currentDeltaY > mDefaultTranslationY) {
            mPullToCreate.setPullDownDescTranslateY(- (currentDeltaY - mDefaultTranslationY) / 2);
        }

        ((RelativeLayout) mContentView).setTranslationY(currentDeltaY);

        // Only runs when the list is non-empty. The factor falls linearly with the drag: with a
        // height of 300, it is 1 at delta 0, about 0.667 at 50, 0 at 150 and -1 at 300.
        if (mCreateView != null && mContentView != null && mContentView.getCurrentTodoList() != null
                && !mContentView.getCurrentTodoList().isEmpty()) {
            float adjustFactor = 1.0f - currentDeltaY * 2 / mMaxHeight;
            mCreateView.setProgress(adjustFactor);
        }
    }

    /**
     * Settles a released drag. Strictly past a third of the height, the panel and the content
     * animate open. Otherwise the content animates back to 0.
     */
    private synchronized void handleUp() {
        final float translateY = ((RelativeLayout) mContentView).getTranslationY();
        AppLogger.info(TAG, "handleUp translateY = " + translateY + ", mReleaseHeight = " + mReleaseHeight);
        if (translateY > mReleaseHeight) {
            TrackReporter.report(getContext(), "040|78|2|12", true);
            // Only one open animation may run. Cancelling the old one triggers its own listener,
            // which marks it cancelled so it sends no broadcast.
            if (mMoveDownAnimatorSet != null && mMoveDownAnimatorSet.isRunning()) {
                mMoveDownAnimatorSet.cancel();
            }

            // Starts from the panel's own animator list, then adds the panel moving to 0 and the
            // content moving down to the full card height. All of them run together for 400 ms.
            List<Animator> animatorList = mPullToCreate.createScrollAnimatorList();
            animatorList.add(ObjectAnimator.ofFloat(mPullToCreate, "translationY",
                    mPullToCreate.getTranslationY(), 0f));
            animatorList.add(ObjectAnimator.ofFloat(((RelativeLayout) mContentView), "translationY", translateY, mMaxHeight));

            mMoveDownAnimatorSet = new AnimatorSet();
            mMoveDownAnimatorSet.setDuration(VOICE_CREATE_DOWN_DURATION);
            mMoveDownAnimatorSet.addListener(new Animator.AnimatorListener() {
                // Held per listener instance, so each AnimatorSet tracks its own cancellation.
                // onAnimationEnd() also fires after a cancel, so it checks this flag before
                // sending anything.
                private boolean mCanceled;

                @Override
                public void onAnimationStart(Animator animation) {
                    mMoveDownAnimatorSetRunning.set(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mCanceled) {
                        mMoveDownAnimatorSetRunning.set(false);
                        return;
                    }
                    // Re-arms the once-per-session over-length handling in showFeedbackView().
                    mHasShowToast = false;
                    AppLogger.info(TAG, "handleUp onAnimationEnd start voice create todo mWidgetId = " + mWidgetId + " , mIsVoiceEnable = " + mIsVoiceEnable);
                    if (mIsVoiceEnable) {
                        Intent i = new Intent();
                        i.setAction("com.android.notes.action.VOICE_CREATE_TODO");
                        i.setPackage("com.android.notes");
                        i.setComponent(new ComponentName(mContext, EffectTodoAppWidgetProvider.class));
                        i.putExtra("widget", mWidgetId);
                        mContext.sendBroadcast(i);
                        mIsVoiceCreateShow = true;
                    } else {
                        Intent i = new Intent();
                        i.setAction("com.android.notes.action.CANCEL_CREATE_TODO");
                        i.setPackage("com.android.notes");
                        i.setComponent(new ComponentName(mContext, EffectTodoAppWidgetProvider.class));
                        mContext.sendBroadcast(i);
                        showVoiceDisablePrompt();
                    }
                    mMoveDownAnimatorSetRunning.set(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    AppLogger.info(TAG, "handleUp onAnimationCancel");
                    mCanceled = true;
                    mMoveDownAnimatorSetRunning.set(false);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            mMoveDownAnimatorSet.playTogether(animatorList);
            mMoveDownAnimatorSet.start();
            mPullToCreate.startBlurAnim();
            // Clears the running flag after the animation's duration whether or not the end
            // callback has already done so. This keeps touch input from staying blocked.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMoveDownAnimatorSetRunning.set(false);
                }
            }, VOICE_CREATE_DOWN_DURATION);
        } else {
            if (mMoveUpAnimator != null && mMoveUpAnimator.isRunning()) {
                mMoveUpAnimator.cancel();
            }

            // Closing animates the content's current offset to 0, with setDeltaY() on every frame,
            // so the panel, the hint and the create view retrace the drag in reverse.
            mMoveUpAnimator = ValueAnimator.ofFloat(translateY, 0.0f);
            mMoveUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float deltaY = (float) animation.getAnimatedValue();
                    setDeltaY(deltaY);
                }
            });
            mMoveUpAnimator.addListener(mMoveUpAnimatorListener);
            mMoveUpAnimator.setDuration(VOICE_CREATE_DOWN_DURATION);
            mMoveUpAnimator.start();
        }
    }

    /**
     * Returns the voice panel to its hidden start position and state, and allows drags again by
     * clearing mIsVoiceCreateShow.
     */
    private void reset() {
        AppLogger.info(TAG, "reset mStartTranslateY = " + mStartTranslateY);
        mPullToCreate.setTranslationY(mStartTranslateY);
        mPullToCreate.reset();
        mPullToCreate.setVisibility(GONE);
        mIsVoiceCreateShow = false;
    }

    @Override
    public void onAnimatorEnd() {
        reset();
        mPullToCreate.stopVoiceAnim();

    }

    @Override
    public void onContentChangeEnd() {
        if (mTargetTodoLists.size() == 0) {
            mIsAnimating.set(false);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doNext();
                }
            }, 1000);
        }
    }

    /**
     * Takes the queue head, marks each item's expired flag, and applies it if it differs from what
     * is shown. An identical list is dropped, and the method recurses to the next one. Example: a
     * queue of [A, A, B] with A shown drops A twice and applies B. When the queue empties,
     * mIsAnimating is cleared.
     */
    private synchronized void doNext() {
        if (mTargetTodoLists.size() == 0) {
            mIsAnimating.set(false);
            return;
        }
        ArrayList<EffectTodoWidgetBean> targetList = mTargetTodoLists.get(0);
        setTodoListExpired(targetList);

        if (mCurrentTodoList == null) {
            mCurrentTodoList = targetList;
            mTargetTodoLists.remove(targetList);
            mContentView.setTodoList(mCurrentTodoList);
        } else {
            if (!isSameList(mCurrentTodoList, targetList)) {
                mCurrentTodoList = targetList;
                mTargetTodoLists.remove(targetList);
                mContentView.setTodoList(mCurrentTodoList);
            } else {
                mTargetTodoLists.remove(targetList);
                doNext();
            }
        }
    }

    /**
     * Sets expired to 1 for each item whose createTime is earlier than the current millisecond
     * time, and to 0 otherwise, including an exactly equal time.
     */
    private void setTodoListExpired(ArrayList<EffectTodoWidgetBean> list) {
        for (EffectTodoWidgetBean item : list) {
            if (System.currentTimeMillis() - item.createTime > 0) {
                item.expired = 1;
            } else {
                item.expired = 0;
            }
        }
    }

    /**
     * Order-sensitive comparison that relies on EffectTodoWidgetBean.equals(). Lists of different
     * sizes are unequal at once, and two empty lists count as the same.
     */
    private boolean isSameList(ArrayList<EffectTodoWidgetBean> list, ArrayList<EffectTodoWidgetBean> list2) {
        int length1 = list.size();
        int length2 = list2.size();
        if (length1 != length2) {
            return false;
        }
        for (int i = 0; i < length1; i++) {
            EffectTodoWidgetBean bean1 = list.get(i);
            EffectTodoWidgetBean bean2 = list2.get(i);
            if (!bean1.equals(bean2)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        WidgetBridge.register(mContext, this);
        registerIconColorObserver();
        // Lists that arrived while the view was detached, or were left queued by a detach, start
        // showing now, unless a run is already active.
        if (!mTargetTodoLists.isEmpty() && mIsAnimating.compareAndSet(false, true)) {
            doNext();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Posted work (the next list, the flag clear, the delayed text broadcast) is dropped, and
        // running animators are cancelled, so nothing touches this view after detach. Queued
        // lists are shown again on the next attach or update.
        WidgetBridge.unregister(mContext, this);
        super.onDetachedFromWindow();
        mHandler.removeCallbacksAndMessages(null);
        mIsAnimating.set(false);
        if (mResetAnimator != null && mResetAnimator.isRunning()) {
            mResetAnimator.cancel();
        }

        if (mMoveUpAnimator != null && mMoveUpAnimator.isRunning()) {
            mMoveUpAnimator.cancel();
        }

        if (mMoveDownAnimatorSet != null && mMoveDownAnimatorSet.isRunning()) {
            mMoveDownAnimatorSet.cancel();
        }

        try {
            ThemeIconManager.getInstance().unregisterIconColorChangeListener(mIconColorListener);
        } catch (Error | Exception error) {
            AppLogger.error(TAG, "registerIconColorObserver error" + error.getMessage());
        }
    }

    @RemotableViewMethod
    public synchronized void updateViews(Bundle bundle) {
        if (bundle == null) {
            AppLogger.error(TAG, "<updateViews> bundle is null");
            return;
        }
        AppLogger.warn(TAG, "updateViews1111>>>>>>>>>" + this);
        // Set before reading so the bundle's values resolve with this class's class loader.
        bundle.setClassLoader(getClass().getClassLoader());
        if (!bundle.containsKey("effectTodoList")) {
            AppLogger.warn(TAG, "updateViews not contain effectTodoList" + this);
            return;
        }
        String todoStr = BundleUtils.getString(bundle, "effectTodoList", null);
        ArrayList<EffectTodoWidgetBean> todoList = getTodoListFromBundle(todoStr);
        mWidgetId = BundleUtils.getInt(bundle, "bundle_key_widget_id", 0);
        mIsVoiceEnable = BundleUtils.getBoolean(bundle, "bundle_key_voice_enable", true);
        mContentView.setWidgetId(mWidgetId);
        mTargetTodoLists.add(todoList);
        AppLogger.debug(TAG, "<updateViews> todoList.size == " + todoList.size() + " , mTargetTodoLists.size == " + mTargetTodoLists.size());
        AppLogger.debug(TAG, "<updateViews> mWidgetId = " + mWidgetId + " , mIsVoiceEnable = " + mIsVoiceEnable);
        // Only starts the queue when nothing is being applied. Otherwise the list waits for
        // onContentChangeEnd().
        if (mIsAnimating.compareAndSet(false, true)) {
            doNext();
        }

        if (BundleUtils.getBoolean(bundle, "updateSimpleMode", false)) {
            updateSimpleModeColor();
        }
    }

    /**
     * Builds beans from a JSON array string. On a JSONException, the items parsed before the
     * failure are kept and the partial or empty list is returned, so updateViews() always gets a
     * non-null list.
     */
    private ArrayList<EffectTodoWidgetBean> getTodoListFromBundle(String jsonData) {
        ArrayList<EffectTodoWidgetBean> todoList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(jsonData);
            for (int i = 0; i < array.length(); i++) {
                todoList.add(EffectTodoWidgetBean.fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            AppLogger.exception(TAG, "getTodoListFromBundleError", e);
        }
        return todoList;
    }

    @RemotableViewMethod
    public void resetEfficientWidget(boolean finish) {
        AppLogger.debug(TAG, "resetEfficientWidget");
        // A reset already in progress is not restarted. Calls made while it runs are only logged.
        if (mIsReseting.get()) {
            AppLogger.info(TAG, "resetEfficientWidget, is resetting");
        } else {
            resetViews();
        }
    }

    @Override
    public void updateWidgetId(int widgetId) {

    }

    @RemotableViewMethod
    public void showFeedbackView(String gdaData) {
        boolean bysteErrorCode = false;
        if (gdaData != null) {
            bysteErrorCode = VoiceTextUtils.getTextLength(gdaData) > 400;
        }
        if (!bysteErrorCode) {
            mPullToCreate.showFeedbackView(gdaData);
        } else {
            // Only the first over-length result per open session is handled: a cancel-voice
            // broadcast is sent now, and after 2 seconds a text-create broadcast carries the
            // trimmed text. Later ones are ignored until the open animation ends again and clears
            // mHasShowToast.
            if (!mHasShowToast) {
                mHasShowToast = true;
                String realText = VoiceTextUtils.getRealText(gdaData);
                mPullToCreate.showFeedbackView(realText);
                Intent intent = new Intent();
                intent.setAction("com.android.notes.action.CANCEL_VOICE");
                intent.setPackage("com.android.notes");
                intent.setComponent(new ComponentName(mContext, EffectTodoAppWidgetProvider.class));
                mPullToCreate.showTextReachMaxError();
                mContext.sendBroadcast(intent);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = new Intent();
                        i.setAction("com.android.notes.action.VOICE_CREATE_TODO_BY_TEXT_ACTION");
                        i.setPackage("com.android.notes");
                        i.setComponent(new ComponentName(mContext, EffectTodoAppWidgetProvider.class));
                        i.putExtra("widget", mWidgetId);
                        i.putExtra("voiceText", realText);
                        mPullToCreate.showTextReachMaxError();
                        mContext.sendBroadcast(i);
                    }
                }, 2000);
            }
        }
    }

    @RemotableViewMethod
    public void showNetWorkError(boolean showNetWorkError) {
        AppLogger.debug(TAG, "showNetWorkError");
        mPullToCreate.showNetWorkError();
    }

    /**
     * Starts the activity only when the intent resolves, so a missing activity is logged instead
     * of startActivity() throwing.
     */
    private void showVoiceDisablePrompt() {
        String shorthandBridgeClassName = "com.android.notes.appwidget.shorthand.ShorthandBridgeActivity";
        Intent intent = new Intent();
        intent.setClassName("com.android.notes", shorthandBridgeClassName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("action", 13);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
        ComponentName componentName = intent.resolveActivity(getContext().getPackageManager());
        if (componentName != null) {
            getContext().startActivity(intent);
        } else {
            AppLogger.info(TAG, "<showVoiceDisablePrompt> resolveActivity == null");
        }
    }

    /**
     * Does nothing when the content is already at rest. Otherwise it animates the content back to
     * 0 over 400 ms; the reset listener then restores the panel.
     */
    private void resetViews() {
        final float currentContentTranslateY = ((RelativeLayout) mContentView).getTranslationY();
        AppLogger.info(TAG, "resetViews currentContentTranslateY = " + currentContentTranslateY);
        if (currentContentTranslateY != 0) {
            if (mResetAnimator != null && mResetAnimator.isRunning()) {
                mResetAnimator.cancel();
            }
            mResetAnimator = ObjectAnimator.ofFloat(mContentView, "translationY", currentContentTranslateY, 0);
            mResetAnimator.setDuration(VOICE_CREATE_DOWN_DURATION);
            mResetAnimator.addListener(mResetAnimatorListener);
            mResetAnimator.start();
            AppLogger.info(TAG, "resetViews mCreateView = " + mCreateView + ", mContentView = " + mContentView);
            // The create view is faded back in only when its alpha is below 0.5 and the content
            // has no EmptyEffectTodoView child.
            if (mCreateView != null && mContentView != null) {
                boolean hasEmptyEffectTodoView = false;
                int childCount = mContentView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View view = ((RelativeLayout) mContentView).getChildAt(i);
                    if (view instanceof EmptyEffectTodoView) {
                        AppLogger.error(TAG, "resetViews hasEmptyEffectTodoView is true");
                        hasEmptyEffectTodoView = true;
                        break;
                    }

                }
                if (hasEmptyEffectTodoView) {
                    return;
                }

                if (mCreateView.getAlpha() < 0.5f) {
                    mCreateView.getShowAni().start();
                }
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only changes that ConfigChangeUtils marks as needing a refresh send the broadcast asking
        // the provider to reload the widget data.
        if (ConfigChangeUtils.needsRefresh(newConfig)) {
            Intent intent = new Intent("com.android.notes.FORCE_REFRESH_WIDGET_DATA");
            intent.setComponent(new ComponentName("com.android.notes", EffectTodoAppWidgetProvider.class.getName()));
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Seeds ThemeColorManager with the current icon colors, with both flags set to true, before
     * any listener callback arrives. Error as well as Exception is caught, so a failed
     * registration is only logged.
     */
    private void registerIconColorObserver() {
        int iconForeColor = ThemeIconManager.getInstance().getIconForeColor();
        int iconMainColor = ThemeIconManager.getInstance().getIconMainColor();
        int iconBackColor = ThemeIconManager.getInstance().getIconBackColor();
        int iconColorMode = ThemeIconManager.getInstance().getIconColorMode();
        AppLogger.debug(TAG, "init "
                + " onIconColorChanged"
                + " mode:" + iconColorMode
                + ", backColor:" + iconBackColor
                + ", foreColor:" + iconForeColor
                + ", mainColor:" + iconMainColor);
        ColorParameter parameter = new ColorParameter(iconColorMode, iconBackColor, iconForeColor, iconMainColor, true, true);
        ThemeColorManager.getInstance().setParameter(parameter);
        try {
            AppLogger.debug(TAG, "registerIconColorObserver mThemeIconManager != null");
            ThemeIconManager.getInstance().registerIconColorChangeListener(mIconColorListener);
        } catch (Error | Exception error) {
            AppLogger.error(TAG, "registerIconColorObserver error" + error.getMessage());
        }
    }

    private void updateSimpleModeColor() {
        ThemeColorManager.getInstance().getParameter();
        AppLogger.debug(TAG, "updateSimpleModeColor");
        // Without a stored color parameter, the child views keep their colors.
        if (ThemeColorManager.getInstance().getParameter() == null) {
            AppLogger.debug(TAG, "updateSimpleModeColor   parameter is null");
            return;
        }

        if (mContentView != null) {
            mContentView.updateSimpleModeColor();
        }
        if (mPullToCreate != null) {
            mPullToCreate.updateSimpleModeColor();
        }
        if (mCreateView != null) {
            mCreateView.updateSimpleModeColor();

            ImageView todoAdd = (ImageView) mCreateView.findViewById(R.id.appwidgets_vd_create_view_add);
            if (todoAdd != null) {
                // Rebuilds the add icon's drawable with a fresh content description, so the create
                // button follows the current theme.
                String description = ResourceUtils2.getSymbolString(getContext(), R.string.symbol_level_large, R.string.symbol_create);
                todoAdd.setImageDrawable(ResourceUtils2.getSymbolDrawable(mContext, R.dimen.symbol_todo_widget_create_size, 800,
                        R.color.record_pause_symbol_color, null, description, R.drawable.appwidgets_vd_create_view_add));
            }
        }
    }

    @Override
    public String getWidgetDeepShortcutsData() {
        return "";
    }

    @Override
    public void onCommandToWidgetExtra(int command, Bundle extra) {
        WidgetBridge.onCommand(command, extra);
    }

    @Override
    public void onWidgetColorChange(String s, Bundle bundle) {
        WidgetBridge.onColorChange(s, bundle);
    }

    @Override
    public void onWidgetStateChange(int state, Bundle extra) {
        WidgetBridge.onStateChange(state, extra);
        // For state 30, the widget id is also sent to the provider in a broadcast. A failure to
        // send is logged.
        if (state == 30) {
            AppLogger.debug(TAG, "onWidgetStateChange " + state + " , mWidgetId =" + mWidgetId);
            try {
                Intent deleteIntent = new Intent("com.widget.color.changed.notes.inner");
                deleteIntent.setComponent(new ComponentName(mContext, EffectTodoAppWidgetProvider.class));
                deleteIntent.putExtra("intent_key_widget_id", mWidgetId);
                mContext.sendBroadcast(deleteIntent);
            } catch (Exception e) {
                AppLogger.exception(TAG, "onWidgetStateChange ", e);
            }
        }
    }
}

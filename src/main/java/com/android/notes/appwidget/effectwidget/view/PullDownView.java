/*
 * Hosts a widget view with a to-do list view above a voice-create panel that starts hidden at the
 * top. Dragging down shifts the list and reveals the panel. Releasing past one third of the view's
 * height plays a slide animation, then broadcasts a voice-create request, or a cancel plus a
 * prompt when voice is disabled. Lists arriving through updateViews are queued and shown one at a
 * time by doNext, and onContentChangeEnd pulls the next one after a one-second delay. Atomic flags
 * for the drag-down, spring-back, queue and reset animations make both touch handlers swallow
 * events while any of them is set. onMeasure supplies the release threshold, maximum offset and
 * hidden panel position that dragging relies on.
 */
package com.android.notes.appwidget.effectwidget.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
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
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.android.notes.appwidget.effectwidget.EffectTodoAppWidgetProvider;
import com.android.notes.appwidget.effectwidget.entity.EffectTodoWidgetBean;
import com.android.notes.appwidget.shorthand.ShorthandBridgeActivity;
import com.android.notes.utils.DarkModeUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.BundleUtils;
import com.vivo.connect.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;


import effecthelper.EventTracker;
import widget.EffectWidgetActions;

/**
 * 下拉语音创建布局控件
 */
@RemoteViews.RemoteView
public class PullDownView extends RelativeLayout implements EffectTodoContentView.OnAnimatorEndListener,
        EffectTodoContentView.OnContentChangeListener {
    private static String TAG = "EFFECT-PullDownView";

    /**
     * Scaled system touch slop from init; a move must exceed it before the drag direction is
     * decided.
     */
    private int mTouchSlop;

    /**
     * Main-thread handler for the delayed queue step, the flag clear after the drag-down and the
     * long-text follow-up; onDetachedFromWindow removes all of its callbacks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private EffectTodoContentView mContentView;

    private EffectTodoVoiceCreateView mPullToCreate;

    /**
     * Computed in onMeasure as -mMaxHeight + mDefaultTranslationY; for example, height 600 and a
     * default of 40 give -560.
     */
    private float mStartTranslateY;// 头部translate，将其设置隐藏到顶部，随下拉产生偏移量可显示
    private float mEventY;// 手指y坐标
    private float mEventX;// 手指x坐标
    /**
     * Only meaningful once mHasIntercept is true; it is then returned for every later MOVE of the
     * same gesture.
     */
    private boolean mIntercept;//是否拦截
    /**
     * One third of the measured height, so a 600 px view needs an offset above 200 to trigger
     * creation.
     */
    private float mReleaseHeight;//触发语音创建view 高度
    private int mMaxHeight;//整个控件高度
    /**
     * Panel text starts moving up only after the offset passes this value.
     */
    private float mDefaultTranslationY;
    private static final long VOICE_CREATE_DOWN_DURATION = 400; // 动画下拉时间

    /**
     * Cleared on each ACTION_DOWN and set by the first MOVE that decides the direction, which
     * makes that decision last for the whole gesture.
     */
    private boolean mHasIntercept = false;
    private boolean mIsDarkMode;

    /**
     * Set only after the voice-create broadcast is sent and cleared by reset(); while true, both
     * touch handlers defer to the default layout handling.
     */
    private boolean mIsVoiceCreateShow;// 浮窗控件是否展示

    private Context mContext;

    private ValueAnimator mResetAnimator;
    private ValueAnimator mMoveUpAnimator;
    private AnimatorSet mMoveDownAnimatorSet;
    private int mWidgetId;
    private boolean mIsVoiceEnable;

    /**
     * Static fields shared by every instance and recomputed in onMeasure when the height changes,
     * as ceil(height/n); for example 601 gives 601, 301 and 201.
     */
    public static int sOneItemHeight;
    public static int sTwoItemHeight;
    public static int sThreeItemHeight;

    /**
     * Set and cleared by the animator listeners; while either flag is true, all touch events are
     * swallowed.
     */
    private AtomicBoolean mMoveDownAnimatorSetRunning = new AtomicBoolean(false);
    private AtomicBoolean mMoveUpAnimatorRunning = new AtomicBoolean(false);

    /**
     * FIFO of lists received by updateViews; doNext always consumes index 0.
     */
    private List<ArrayList<EffectTodoWidgetBean>> mTargetTodoLists = new ArrayList<>();
    /**
     * compareAndSet(false, true) lets only one drain chain start; doNext or onContentChangeEnd
     * clears the flag when the queue is empty.
     */
    private AtomicBoolean mIsAnimating = new AtomicBoolean(false); //是否正在播放未完成动画
    private AtomicBoolean mIsReseting = new AtomicBoolean(false);

    /**
     * Each queued list is compared with this one so that an identical update is dropped without
     * being redrawn.
     */
    private ArrayList<EffectTodoWidgetBean> mCurrentTodoList; //记录当前显示列表，提前比对结果
    /**
     * Makes the over-length handling in showFeedbackView run once per pull; it is cleared when a
     * drag-down animation completes.
     */
    private boolean mHasShowToast; // 是否显示超过200字toast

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
     * onDetachedFromWindow clears mIsAnimating and drops the delayed doNext, so lists queued
     * meanwhile are drained again here.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mTargetTodoLists.isEmpty() && mIsAnimating.compareAndSet(false, true)) {
            doNext();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes every pending runnable, including queued doNext steps and the delayed text
        // broadcast.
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
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Events only reach this method after onInterceptTouchEvent returns true or no child
        // consumed them; while an animation runs, they are consumed and ignored.
        if (mMoveDownAnimatorSetRunning.get()) {
            return true;//当下拉动画正在进行，不响应触摸滑动事件
        }

        if (mMoveUpAnimatorRunning.get()) {
            return true;//当回弹动画正在进行，不响应触摸滑动事件
        }

        if (mIsAnimating.get()) {
            return true;//当未完成动画播放完成时，不响应触摸事件
        }

        if (mIsReseting.get()) {
            return true;//重置动画正在进行，不响应触摸滑动事件
        }


        if(mIsVoiceCreateShow) {
            return super.onTouchEvent(event);
        }

        // ACTION_DOWN is not handled here because mEventX and mEventY were recorded by
        // onInterceptTouchEvent.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float nowY = event.getRawY();
                float nowX = event.getRawX();
                float deltaY = nowY - mEventY;

                //滑动角度小于45°判定为上滑
                if ((Math.abs(nowX - mEventX) < Math.abs(deltaY)) && deltaY < -mTouchSlop) {
                    // An upward swipe, such as dx 5 and dy -30 with a slop of 16, is handed to
                    // handleSwipeUp only when the list is at rest. Otherwise it goes to setDeltaY
                    // and shrinks the current offset.
                    float translationY = mContentView.getTranslationY();
                    if (translationY == 0) {
                        EffectWidgetActions.handleSwipeUp(this, mWidgetId);
                        return false;
                    }
                }

                // deltaY is the total distance from the DOWN point, not a per-event step;
                // setDeltaY clamps it to 0..mMaxHeight.
                setDeltaY(deltaY);
                break;
            case MotionEvent.ACTION_UP:
                LogUtils2.debug(TAG, "onTouchEvent:ACTION_UP");
                // UP and CANCEL both settle the drag through handleUp.
                handleUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                LogUtils2.debug(TAG, "onTouchEvent:ACTION_CANCAL");
                handleUp();
                break;
            default:
                break;
        }

        return true;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (mMoveDownAnimatorSetRunning.get()) {
            return true;//当下拉动画正在进行，不响应触摸滑动事件
        }

        if (mMoveUpAnimatorRunning.get()) {
            return true;//当回弹动画正在进行，不响应触摸滑动事件
        }


        if (mIsAnimating.get()) {
            return true;//当未完成动画播放完成时，不响应下拉触摸事件
        }

        if (mIsReseting.get()) {
            return true;//重置动画正在进行，不响应触摸滑动事件
        }

        // While the panel is shown, each MOVE beyond the slop from the DOWN point calls
        // handleVerticalMove, and interception is left to the default implementation.
        if (mIsVoiceCreateShow) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mEventY = ev.getRawY();
                    mEventX = ev.getRawX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float nowY = ev.getRawY();
                    if (Math.abs(nowY - mEventY) > mTouchSlop) {
                        EffectWidgetActions.handleVerticalMove(this, mWidgetId);
                    }
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //DOWN时初始化是否拦截状态
                mHasIntercept = false;
                mEventY = ev.getRawY();
                mEventX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:

                // Repeats the first decision for the rest of the gesture.
                if (mHasIntercept) {
                    return mIntercept;
                }

                float nowY = ev.getRawY();
                float nowX = ev.getRawX();
                float deltaY = nowY - mEventY;


                // A mainly horizontal move past the slop, such as dx 30 and dy 10, is left to the
                // children for the whole gesture.
                if (Math.abs(nowX - mEventX) > Math.abs(deltaY) && Math.abs(nowX - mEventX) > mTouchSlop) {
                    //首次拦截水平方向滑动事件
                    mIntercept = false;
                    mHasIntercept = true;
                    return false; // onInterceptTouchEvent return value 首次决定了由其中的一个view 处理所有的手势
                }

                //首次判定滑动距离小于mTouchSlop，交由Content处理
                if (Math.abs(deltaY) < mTouchSlop) {
                    // Under the slop nothing is decided yet, so the next MOVE is checked again.
                    return super.onInterceptTouchEvent(ev);
                }

                //滑动方向大于45°判定为下拉，拦截
                mIntercept = true;
                // A vertical move past the slop in either direction is intercepted; upward ones
                // then reach the swipe-up check in onTouchEvent.
                mHasIntercept = true;
                return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every value that setDeltaY and handleUp use is derived from the measured height on each
        // pass.
        mReleaseHeight = getMeasuredHeight() / 3.0f;
        mMaxHeight = getMeasuredHeight();
        mDefaultTranslationY = getResources().getDimension(2131165546);
        // The static heights change only when this instance's height differs from the stored one.
        if (sOneItemHeight != mMaxHeight) {
            sOneItemHeight = mMaxHeight;
            sTwoItemHeight = (int) Math.ceil(mMaxHeight / 2f);
            sThreeItemHeight = (int) Math.ceil(mMaxHeight / 3f);
        }
        mStartTranslateY = -mMaxHeight + mDefaultTranslationY;
    }

    /**
     * 更新列表数据
     */
    @RemotableViewMethod
    public synchronized void updateViews(Bundle options) {
        if(options == null) {
            return;
        }
        LogUtils2.info(TAG, "updateViews1111>>>>>>>>>" + this);
        // Lets the bundle unmarshal values with this class's loader.
        options.setClassLoader(getClass().getClassLoader());
        if (options.containsKey("effectTodoList")) {
            String todoListJson = BundleUtils.getString(options,
                    "effectTodoList", null);
            ArrayList<EffectTodoWidgetBean> todoList =
                    getTodoListFromBundle(todoListJson);

            // 设置widgetId给content
            mWidgetId = BundleUtils.getInt(options, "bundle_key_widget_id", 0);
            // Voice creation counts as enabled when the key is missing.
            mIsVoiceEnable = BundleUtils.getBoolean(options,
                    "bundle_key_voice_enable", true);
            mContentView.setWidgetId(mWidgetId);

            // Every list is queued, even a duplicate; doNext drops lists equal to the one shown.
            mTargetTodoLists.add(todoList);
            LogUtils2.debug(TAG, "todoList.size == " + todoList.size());
            LogUtils2.debug(TAG, "mTargetTodoLists.size == " + mTargetTodoLists.size());

            if (mIsAnimating.compareAndSet(false, true)) {
                doNext();
            }
        } else {
            LogUtils2.info(TAG, "updateViews not contain effectTodoList" + this);
        }
    }

    /**
     * On JSONException, the entries parsed before the failure are kept, so a malformed string
     * yields a shorter or empty list.
     */
    private ArrayList<EffectTodoWidgetBean> getTodoListFromBundle(String todoListJson) {
        ArrayList<EffectTodoWidgetBean> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(todoListJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                EffectTodoWidgetBean todoWidgetBean = EffectTodoWidgetBean.fromJson(jsonArray.getJSONObject(i));
                list.add(todoWidgetBean);
            }
        } catch (JSONException e) {
            LogUtils2.error(TAG, "getTodoListFromBundleError", e);
        }

        return list;
    }


    /**
     * Takes the head of the queue. When there is no current list or the head differs from it, the
     * head is shown and the chain waits for onContentChangeEnd; an equal head is discarded and the
     * next one is tried at once. For example, current A and queue [A, A, B] drops both A entries
     * and shows B.
     */
    private synchronized void doNext() {
        if (mTargetTodoLists.size() == 0) {
            mIsAnimating.set(false);
            return;
        }

        ArrayList<EffectTodoWidgetBean> todoList = mTargetTodoLists.get(0);
        if (mCurrentTodoList == null) { // 当前显示列表为null
            mCurrentTodoList = todoList;
            mTargetTodoLists.remove(todoList);
            // 更新UI
            mContentView.setTodoList(todoList);
        } else {
            if (!isSameList(mCurrentTodoList, todoList)) {
                mCurrentTodoList = todoList;
                mTargetTodoLists.remove(todoList);
                // 更新UI
                mContentView.setTodoList(todoList);
            } else { // 如果在这个地方匹配则递归查询下一条
                mTargetTodoLists.remove(todoList);
                doNext();
            }
        }
    }

    /**
     * Lists match only with equal size and equal elements at each index, so the same items in
     * another order count as different.
     */
    private boolean isSameList(ArrayList<EffectTodoWidgetBean> currentTodoList, ArrayList<EffectTodoWidgetBean> todoList) {
        if (currentTodoList.size() != todoList.size()) {
            return false;
        }

        for (int i = 0; i < currentTodoList.size(); i++) {
            if (!currentTodoList.get(i).equals(todoList.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * mIsReseting blocks touch and further resets while the list slides back; the panel is hidden
     * only when the animation ends, not when it is cancelled.
     */
    private Animator.AnimatorListener mResetAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            mIsReseting.set(true);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            reset();
            mPullToCreate.stopVoiceAnim();
            mIsReseting.set(false);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mIsReseting.set(false);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private void resetViews() {
        float fromOffset = mContentView.getTranslationY();
        // Nothing is animated when the list is already at 0, so the listener does not run.
        if (fromOffset != 0) {
            // Cancelling the previous reset first keeps a single animator driving translationY.
            if (mResetAnimator != null && mResetAnimator.isRunning()) {
                mResetAnimator.cancel();
            }
            mResetAnimator = ObjectAnimator.ofFloat(mContentView, "translationY", fromOffset, 0f);

            mResetAnimator.setDuration(VOICE_CREATE_DOWN_DURATION);
            mResetAnimator.addListener(mResetAnimatorListener);
            mResetAnimator.start();
        }
    }

    /**
     * On end, the panel is hidden and stopped after the list has sprung back; a cancel only clears
     * the running flag.
     */
    private Animator.AnimatorListener mMoveUpAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            mMoveUpAnimatorRunning.set(true);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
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

    /**
     * 处理手指抬起时动作
     */
    private synchronized void handleUp() {
        float helperTranslateY = mContentView.getTranslationY();
        // The offset is read from the list's translationY, so with a 600 px view a release at 250
        // triggers creation and one at 150 springs back.
        if (helperTranslateY > mReleaseHeight) {

            // 埋点
            EventTracker.report(getContext(), "040|78|2|12", true);

            if (mMoveDownAnimatorSet != null && mMoveDownAnimatorSet.isRunning()) {
                mMoveDownAnimatorSet.cancel();
            }

            // The panel's own scroll animators, the panel sliding to 0 and the list moving fully
            // down to mMaxHeight all run together for 400 ms.
            List<Animator> animatorList = mPullToCreate.createScrollAnimatorList();
            animatorList.add(ObjectAnimator.ofFloat(mPullToCreate, "translationY",
                    mPullToCreate.getTranslationY(), 0f));

            animatorList.add(ObjectAnimator.ofFloat(mContentView, "translationY",
                    helperTranslateY, mMaxHeight));
            mMoveDownAnimatorSet = new AnimatorSet();
            mMoveDownAnimatorSet.playTogether(animatorList);
            mMoveDownAnimatorSet.setDuration(VOICE_CREATE_DOWN_DURATION);
            mMoveDownAnimatorSet.addListener(new Animator.AnimatorListener() {
                // Kept per listener instance, so a cancelled run returns at end without sending
                // any broadcast.
                private boolean mCancelled;

                @Override
                public void onAnimationStart(Animator animation) {
                    mMoveDownAnimatorSetRunning.set(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mCancelled) {
                        mMoveDownAnimatorSetRunning.set(false);
                        return;
                    }
                    //动画完成后，抬起手指触发 语音创建
                    mHasShowToast = false;
                    LogUtils2.info(TAG, "start voice create todo");
                    // The enabled path broadcasts to the widget provider with the widget id, then
                    // marks the panel as shown so touch handling switches modes.
                    if (mIsVoiceEnable) {
                        //启动 语音创建办事项
                        Intent service = new Intent();
                        service.setAction("com.android.notes.action.VOICE_CREATE_TODO");
                        service.setPackage("com.android.notes");
                        service.setComponent(new ComponentName(mContext, EffectTodoAppWidgetProvider.class));
                        service.putExtra("widget", mWidgetId);
                        mContext.sendBroadcast(service);
                        mIsVoiceCreateShow = true;
                    } else {
                        //通知取消创建，并提示语音不可用
                        Intent service = new Intent();
                        service.setAction("com.android.notes.action.CANCEL_CREATE_TODO");
                        service.setPackage("com.android.notes");
                        service.setComponent(new ComponentName(mContext, EffectTodoAppWidgetProvider.class));
                        mContext.sendBroadcast(service);

                        showVoiceDisablePrompt();
                    }
                    mMoveDownAnimatorSetRunning.set(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCancelled = true;
                    mMoveDownAnimatorSetRunning.set(false);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            mMoveDownAnimatorSet.start();

            // The handler clears the running flag after the same 400 ms, independently of the
            // animator callbacks.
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

            // Below the threshold, the offset is animated back to 0 through setDeltaY, so the
            // panel position and text alpha follow each frame.
            mMoveUpAnimator = ValueAnimator.ofFloat(helperTranslateY, 0);
            mMoveUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float ft = (float) animation.getAnimatedValue();
                    setDeltaY(ft);
                }
            });
            mMoveUpAnimator.addListener(mMoveUpAnimatorListener);
            mMoveUpAnimator.setDuration(VOICE_CREATE_DOWN_DURATION);
            mMoveUpAnimator.start();
        }
    }

    @RemotableViewMethod
    public void resetEfficientWidget(boolean isFromDelete) {
        LogUtils2.debug(TAG, "resetEfficientWidget");
        if(mIsReseting.get()) {
            return;
        }
        resetViews();
    }

    @RemotableViewMethod
    public void showFeedbackView(String text) {
        if (text != null && EffectWidgetActions.getTextLength(text) > 200) { // 大于200字提示
            if (!mHasShowToast) {
                mHasShowToast = true;
                String realText = EffectWidgetActions.truncateText(text);
                mPullToCreate.showFeedbackView(realText);

                Intent service = new Intent();
                service.setAction("com.android.notes.action.CANCEL_VOICE");
                service.setPackage("com.android.notes");
                service.setComponent(new ComponentName(mContext, "com.android.notes.appwidget.effectwidget.EffectTodoAppWidgetProvider"));
                mPullToCreate.showTextReachMaxError();
                mContext.sendBroadcast(service);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent serviceNew = new Intent();
                        serviceNew.setAction("com.android.notes.action.VOICE_CREATE_TODO_BY_TEXT_ACTION");
                        serviceNew.setPackage("com.android.notes");
                        serviceNew.setComponent(new ComponentName(mContext, "com.android.notes.appwidget.effectwidget.EffectTodoAppWidgetProvider"));
                        serviceNew.putExtra("widget", mWidgetId);
                        serviceNew.putExtra("voiceText", realText);
                        mPullToCreate.showTextReachMaxError();
                        mContext.sendBroadcast(serviceNew);
                    }
                }, 2000L);
            }
        } else {
            mPullToCreate.showFeedbackView(text);
        }
    }

    @RemotableViewMethod
    public void showNetWorkError(boolean isFromDelete) {
        LogUtils2.debug(TAG, "showNetWorkError");
        mPullToCreate.showNetWorkError();
    }

    /**
     * 下拉事件更改语音创建view和事项列表控件的位置
     *
     * @param offset 下拉偏移量
     */
    private void setDeltaY(float offset) {

        if (offset < 0) {
            offset = 0;
        }

        if (offset > mMaxHeight) {
            offset = mMaxHeight;
        }

        // The panel is visible only while the list is offset.
        if (offset == 0) {
            mPullToCreate.setVisibility(GONE);
        } else {
            mPullToCreate.setVisibility(VISIBLE);
        }

        float translationY = Math.max((-mMaxHeight + offset), mStartTranslateY);
        mPullToCreate.setTranslationY(translationY);

        if (offset < mReleaseHeight) {
            mPullToCreate.setPullDownDescAlpha(offset / mReleaseHeight);
        } else {
            mPullToCreate.setPullDownDescAlpha(1.0f);
        }

        if (offset > mDefaultTranslationY) {
            mPullToCreate.setPullDownDescTranslateY(-(offset - mDefaultTranslationY) / 2);
        }

        mContentView.setTranslationY(offset);

    }

    private void reset() {
        // Returns the panel to its hidden position and state; the list's own translation is left
        // unchanged.
        mPullToCreate.setTranslationY(mStartTranslateY);
        mPullToCreate.reset();
        mPullToCreate.setVisibility(GONE);
        mIsVoiceCreateShow = false;
    }

    private void init(Context context) {
        // Every constructor calls this to cache the touch slop, context and current dark-mode
        // state.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mContext = context;
        mIsDarkMode = DarkModeUtils.isDarkMode(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain children with these ids and types; the casts fail otherwise.
        mContentView = (EffectTodoContentView) findViewById(R.id.content);
        mPullToCreate = (EffectTodoVoiceCreateView) findViewById(R.id.pull_to_create);
        mContentView.setOnAnimatorEndListener(this);
        mContentView.setOnContentChangeListener(this);
        // Posted so that it runs later instead of during inflation; mStartTranslateY stays 0 until
        // onMeasure sets it.
        mPullToCreate.post(new Runnable() {
            @Override
            public void run() {
                mPullToCreate.setVisibility(GONE);
                mPullToCreate.setTranslationY(mStartTranslateY);
            }
        });

    }

    @Override
    public void onAnimatorEnd() {
        reset();
        mPullToCreate.stopVoiceAnim();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A refresh broadcast is sent only when the dark-mode state actually flips, and the stored
        // state is updated first so the next change is compared against it.
        if (DarkModeUtils.hasNightModeInfo(newConfig)) {
            boolean isDarkMode = DarkModeUtils.isDarkModeFromConfig(newConfig);
            if (isDarkMode != mIsDarkMode) {
                mIsDarkMode = isDarkMode;
                Intent updateIntent = new Intent("com.android.notes.FORCE_REFRESH_WIDGET_DATA");
                updateIntent.setComponent(new ComponentName("com.android.notes", "com.android.notes.appwidget.effectwidget.EffectTodoAppWidgetProvider"));
                mContext.sendBroadcast(updateIntent);
            }
        }
    }

    /**
     * Opens the bridge activity with action 13 and the widget id, and only logs a warning when no
     * activity resolves.
     */
    private void showVoiceDisablePrompt() {
        Intent intent = new Intent();
        intent.setClassName("com.android.notes", ShorthandBridgeActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("action", 13);
        intent.putExtra("appWidgetId", mWidgetId);
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(intent);
        } else {
            LogUtils2.warn(TAG, "<showVoiceDisablePrompt> resolveActivity == null");
        }
    }

    @Override
    public void onContentChangeEnd() { // 添加延迟防止连续播完动画
        if (mTargetTodoLists.size() == 0) {
            mIsAnimating.set(false);
            return;
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doNext();
            }
        }, 1000L);
    }
}

/*
 * Renders one to-do entry of an effect widget and lets the user finish it by swiping right.
 * setEffectTodoWidgetBean binds an entry, picks its colour resources from ITEM_COLOR_MAP and, when
 * a reminder is set, starts a progress bar and Lottie notice that advance in tenth steps through
 * mFirstNoticeRunnable, mNoticeRunnable and updateNoticeState on a main-looper Handler.
 * onTouchEvent feeds horizontal drags to setDeltaX, and on release handleUp animates the entry
 * fully open or closed; a release past halfway also posts mScrollRunnable, which broadcasts the
 * finish request after a delay. setOne, setOneInit, setThreeOrTwo and setAnimateValue switch
 * between a single-entry layout and a compact list layout, and mStyleFlag skips repeated work.
 * Detaching clears pending callbacks and the progress animator.
 */
package com.android.notes.appwidgets.appwidget.effectwidget.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.PathInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.notes.appwidget.effectwidget.EffectTodoAppWidgetProvider;
import com.android.notes.appwidgets.R;
import com.android.notes.appwidgets.appwidget.effectwidget.entity.EffectTodoWidgetBean;
import com.android.notes.appwidgets.appwidget.views.LottieRemoteView;
import com.android.notes.appwidgets.utils.FontUtils;
import com.vivo.common.widget.BBKAnimWidgetBase;

import e3.TimeFormatUtils;

import f3.AppLogger;
import f3.AppSettingsUtils;
import f3.HandwrittenPageEventListener;
import f3.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import r2.TrackReporter;
import r2.VoiceTextUtils;

/**
 * Marked so the class can be inflated inside RemoteViews.
 */
@RemoteViews.RemoteView
public class EffectTodoItemView extends RelativeLayout implements BBKAnimWidgetBase {
    /**
     * Values for useState; binding an entry in setEffectTodoWidgetBean sets STATE_USED.
     */
    public static final int STATE_UNUSED = 0;
    public static final int STATE_USED = 1;
    //ItemView item底下颜色容器对应的map
    public static final Map<String, Integer> ITEM_COLOR_MAP = new HashMap<String, Integer>() {
        {
            // Keys are the entry's color string, alone for the background colour or followed by
            // PROGRESS_BACKGROUND, NOTICE_COLOR or UNDERLINE_COLOR for the progress drawable,
            // notice animation and underline colour; for example "color2" plus "_underline" finds
            // the green underline colour. Unknown keys fall back through getItemColor or
            // getItemColors.
            put("color1", R.color.appwidgets_memo_item_background_color_yellow);
            put("color2", R.color.appwidgets_memo_item_background_color_green);
            put("color3", R.color.appwidgets_memo_item_background_color_blue);
            put("color4", R.color.appwidgets_memo_item_background_color_orange);
            put("color5", R.color.appwidgets_memo_item_background_color_pink);
            put("color1_progress_background", R.drawable.appwidgets_todo_widget_progress_bg_yellow);
            put("color2_progress_background", R.drawable.appwidgets_todo_widget_progress_bg_green);
            put("color3_progress_background", R.drawable.appwidgets_todo_widget_progress_bg);
            put("color4_progress_background", R.drawable.appwidgets_todo_widget_progress_bg_orange);
            put("color5_progress_background", R.drawable.appwidgets_todo_widget_progress_bg_pink);
            put("color1_notice", R.raw.todo_notice_yellow);
            put("color2_notice", R.raw.todo_notice_green);
            put("color3_notice", R.raw.todo_notice_blue);
            put("color4_notice", R.raw.todo_notice_orange);
            put("color5_notice", R.raw.todo_notice_pink);
            put("color1_underline", R.color.appwidgets_memo_item_underline_color_yellow);
            put("color2_underline", R.color.appwidgets_memo_item_underline_color_green);
            put("color3_underline", R.color.appwidgets_memo_item_underline_color_blue);
            put("color4_underline", R.color.appwidgets_memo_item_underline_color_orange);
            put("color5_underline", R.color.appwidgets_memo_item_underline_color_pink);
        }
    };
    private static String TAG = "EFFECT-EffectTodoItemView";
    /**
     * Milliseconds between releasing past halfway and sending the finish broadcast; a new drag
     * inside this window removes the pending runnable, so the user can pull the entry back.
     */
    private static final int FINISH_TODO_DELAY = 1500;
    private static final String PROGRESS_BACKGROUND = "_progress_background";
    private static final String NOTICE_COLOR = "_notice";
    private static final String UNDERLINE_COLOR = "_underline";

    /**
     * Values of mStyleFlag, which records the layout last applied: ONE by setOne, TWO and THREE by
     * setThreeOrTwo, UNDEFINED before either runs.
     */
    private static final int STYLE_FLAG_UNDEFINED = 0;
    private static final int STYLE_FLAG_ONE = 1;

    private static final int STYLE_FLAG_TWO = 2;

    private static final int STYLE_FLAG_THREE = 3;

    private TextView mFinishTodoTip;

    /**
     * Set in onMeasure to the measured width, so a full swipe moves mTodo exactly one view width;
     * mDoneTranslateX is half of that and marks where a release finishes the entry.
     */
    private int mMaxTranslateX;
    private int mDoneTranslateX;

    /**
     * Raw screen coordinates at ACTION_DOWN; every move and up delta is measured from them.
     */
    private float mEventY;
    private float mEventX;
    private int mTouchSlop;
    /**
     * 左右移动
     */
    private boolean mIsMoving;

    private EffectTodoWidgetBean mEffectTodoWidgetBean;
    /**
     * True when the gesture began with mTodo at translation 0 (closed); setDeltaX and handleUp use
     * it to choose how the finish tip fades.
     */
    private boolean mIsSwipeRight;
    private Context mContext;
    /**
     * Kept exactly mMaxTranslateX to the left of mTodo, so it slides in by the same amount that
     * mTodo moves right.
     */
    private View mFinishBgView;
    private View mDone;
    private View mTodo;
    private View mDividerView;


    private EffectPathView mPathView;
    private EffectTodoContentTextView mNoteContent;
    private EffectTodoContentTextView mNoteContentOne;
    private int mPosition;

    /**
     * Sent in the finish broadcast and passed to dispatchToLauncher.
     */
    private int mWidgetId;
    /**
     * Set by onActive and cleared by onInactive; updateNoticeState plays the Lottie animation only
     * while it is true.
     */
    private boolean mIsActive;

    private ProgressBar mProgressNotice;
    private ObjectAnimator mProgressNoticeAnimator;

    private LottieRemoteView mLottieRemoteView;
    /**
     * Starts from a dimension and is recomputed in onMeasure once the height is known; it is the
     * full upward shift of the notice in the single-entry layout.
     */
    private float mLottieRemoteViewMaxTranslationY;
    private float mProgressNoticeMaxTranslationY;

    private int mSpanHeight;

    /**
     * Bound to the main looper; every runnable in this view is posted here, and
     * onDetachedFromWindow clears it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One-shot first step of the notice progress, timed to the next tenth boundary; removed
     * whenever a new entry is bound.
     */
    private Runnable mFirstNoticeRunnable;
    /**
     * Ensures the Lottie end listener is added only once per view, even though updateNoticeState
     * can reach the due branch again after a rebind.
     */
    private boolean mLottieEndListenerAdded;

    private long mDownMillis;//down事件的时间
    private List<EffectTodoWidgetBean> mEffectTodoWidgetBeanList = new ArrayList<>();

    /**
     * mTodo's translation at ACTION_DOWN; setDeltaX adds the drag distance to it, so a drag that
     * starts on an open entry continues from the open position.
     */
    private float mTranslateX;
    private boolean mContentOneTranslateXFlag = true;//是否需要重新计算动画参数

    /**
     * Start and end of the progress span; a zero createTime is replaced by the entry timestamp in
     * setEffectTodoWidgetBean.
     */
    private long mCreateTime;
    private long mReminderTime;

    private int mStyleFlag = 0;

    private int useState;//卡片使用状态

    /**
     * Cleared once this view takes a drag, so a later leftward move in the same gesture stays here
     * instead of going to the launcher.
     */
    private boolean mCanPostToLauncher = true; //当前事件是否可以传递给RecyclerView拦截判断

    /**
     * Horizontal offset for the cross-fade in setAnimateValue, computed at the start of each run.
     */
    private float mContentOneTranslateX;

    /**
     * Receives mTodo's current translation on every drag step and every handleUp frame, except
     * frames of an animation started by ACTION_CANCEL.
     */
    interface OnDeltaXChangeListener {
        void onDeltaXChangeListener(EffectTodoItemView itemView, float deltaX);
    }

    private OnDeltaXChangeListener mOnDeltaXChangeListener;

    /**
     * Each constructor inflates the same layout through initLayout.
     */
    public EffectTodoItemView(Context context) {
        super(context);
        initLayout(context);
    }

    public EffectTodoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public EffectTodoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    public EffectTodoItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    /**
     * Inflates with attachToRoot true so the children sit directly under this layout, then caches
     * the children that the rest of the class uses.
     */
    private void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.appwidgets_effect_todo_item_layout, this, true);
        mContext = context;
        mNoteContent = findViewById(R.id.note_content);
        mNoteContentOne = findViewById(R.id.note_content_one);
        // The single-entry text starts hidden; setAnimateValue fades it in.
        mNoteContentOne.setAlpha(0);

        mFinishTodoTip = findViewById(R.id.finish_todo_tip);
        AppSettingsUtils.applyTextStyle(mFinishTodoTip);
        FontUtils.setPaintTypeface(context, mFinishTodoTip.getPaint(), FontUtils.FontWeight.LEGACY_W750);

        mPathView = findViewById(R.id.path_animate);
        mProgressNotice = findViewById(R.id.notice_progress);
        mLottieRemoteView = findViewById(R.id.todo_notice);
        mLottieRemoteViewMaxTranslationY = getResources().getDimension(R.dimen.appwidgets_one_todo_notice_translationY);
        mProgressNoticeMaxTranslationY = getResources().getDimension(R.dimen.appwidgets_one_todo_progress_translationY);
        mTodo = findViewById(R.id.todo);
        mDone = findViewById(R.id.done);
        mDividerView = findViewById(R.id.item_divider);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mFinishBgView = findViewById(R.id.finish_bg_view);
        // Deferred with post so it runs after the constructor returns, when onMeasure may have set
        // mMaxTranslateX; during construction the field is still 0, so the background would not be
        // moved off to the left.
        mFinishBgView.post(new Runnable() {
            @Override
            public void run() {
                mFinishBgView.setTranslationX(-mMaxTranslateX);
            }
        });
        HandwrittenPageEventListener.adjustTextSize(context, 5, mFinishTodoTip);

        // A click opens the note only while mTodo is closed, so tapping an opened entry does
        // nothing, and only when AppSettingsUtils.isClickEnabled allows clicks.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppSettingsUtils.isClickEnabled && mTodo.getTranslationX() == 0) {
                    gotoNotes();
                }
            }
        });

    }

    /**
     * Hands the open request to ThreadUtils.execute with the bound entry's guid;
     * setEffectTodoWidgetBean must have run first.
     */
    private void gotoNotes() {
        ThreadUtils.execute(() -> VoiceTextUtils.openNote(mContext, mEffectTodoWidgetBean.guid));
    }

    public void setUseState(int useState) {
        this.useState = useState;
    }

    public void setWidgetId(int id) {
        mWidgetId = id;
    }


    /**
     * Only clears mIsActive; position is not used.
     */
    public void onInactive(int position) {
        mIsActive = false;
    }

    /**
     * Replays the notice animation when the reminder is already due (bar at 100) but the Lottie
     * view is still on its first frame; state is not used.
     */
    public void onActive(int position, int state) {
        mIsActive = true;
        AppLogger.debug(TAG, "onActive mLottieRemoteView = " + mLottieRemoteView.getProgress() + ", mProgressNotice = " + mProgressNotice.getProgress());
        if (mLottieRemoteView != null && mLottieRemoteView.getProgress() == 0f && mProgressNotice.getProgress() == 100) {
            AppLogger.debug(TAG, "onActive playAnimation");
            mLottieRemoteView.playAnimation();
        }
    }

    /**
     * Rebinds a reused view: pending notice runnables of the previous entry are removed first so
     * their timers cannot update this entry. position must be a valid index of the list.
     */
    public void setEffectTodoWidgetBean(List<EffectTodoWidgetBean> effectTodoWidgetBeanList, int position) {
        AppLogger.debug(TAG, "setEffectTodoWidgetBean");
        mHandler.removeCallbacks(mNoticeRunnable);
        if (mFirstNoticeRunnable != null) {
            mHandler.removeCallbacks(mFirstNoticeRunnable);
        }
        mEffectTodoWidgetBean = effectTodoWidgetBeanList.get(position);
        // Runs before content is read, so the accessibility text and both text views get the
        // converted mark.
        replaceSymbol();
        mCreateTime = mEffectTodoWidgetBean.createTime;
        mReminderTime = mEffectTodoWidgetBean.reminderTime;
        mLottieRemoteView.setVisibility(View.GONE);


        StringBuilder contentDescription = new StringBuilder();
        contentDescription.append(mEffectTodoWidgetBean.content);
        // Only a reminderTime above 1000 counts as a reminder; 0 and other small values mean none.
        if (mReminderTime > 1000) {
            contentDescription.append(",").append(TimeFormatUtils.formatReminderTime(mContext, mReminderTime, mEffectTodoWidgetBean.alarmRepeatRule));
        }
        contentDescription.append(",").append(mContext.getResources().getString(R.string.double_finger_to_finish));
        mNoteContent.setContentDescription(contentDescription.toString());

        // Notice animation by color plus NOTICE_COLOR, yellow when the key is unknown.
        mLottieRemoteView.setAnimation(getItemColors(mEffectTodoWidgetBean.color+NOTICE_COLOR, R.raw.todo_notice_yellow));

        if (mCreateTime == 0) {
            //createTime为空时使用备用时间
            AppLogger.debug(TAG, "createTime = 0");
            mCreateTime = mEffectTodoWidgetBean.timestamp;
        }

        if (mReminderTime > 1000) {//有提醒时间
            mProgressNotice.setVisibility(View.VISIBLE);
            mLottieRemoteView.setVisibility(View.VISIBLE);
            // Reminder already passed: the bar is full and the Lottie view jumps to its last frame
            // without playing.
            if (System.currentTimeMillis() > mReminderTime) {//已经过了提醒时间
                mProgressNotice.setProgress(100);
                mLottieRemoteView.setProgress(1);
            } else {
                // Integer maths truncates to whole tenths and then scales to a percentage; for
                // example create 0, reminder 1000, now 349 gives 3490 / 1000 = 3, then 30.
                long progress = ((System.currentTimeMillis() - mCreateTime)*10 / (mReminderTime - mCreateTime)) * 10;
                AppLogger.debug(TAG, "createTime = "+mCreateTime+" ; mReminderTime = " + mReminderTime + " ; progress = " + progress);
                mProgressNotice.setProgress((int) progress);
                mLottieRemoteView.setProgress(0);
                mFirstNoticeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Animates from the shown tenth step to the exact percentage, for example
                        // 40 at time 400, then hands over to updateNoticeState.
                        int startProgress = mProgressNotice.getProgress();
                        int targetProgress = (int) ((System.currentTimeMillis() - mCreateTime) * 100.0 / (mReminderTime - mCreateTime));
                        mProgressNoticeAnimator = ObjectAnimator.ofInt(mProgressNotice, "Progress", startProgress, targetProgress);
                        // Same easing curve as the swipe animation in handleUp.
                        mProgressNoticeAnimator.setInterpolator(new PathInterpolator(0.25f, 0.7f, 0.3f, 1f));
                        mProgressNoticeAnimator.setDuration(300);
                        mProgressNoticeAnimator.start();
                        AppLogger.debug(TAG, "createTime = "+mCreateTime+" ; mReminderTime = " + mReminderTime + " ; progress = " + targetProgress);
                        updateNoticeState();
                    }
                };
                // Delay until the next tenth boundary: create + span / 10 * (progress / 10 + 1) -
                // now; with the numbers above, 100 * 4 - 349 = 51 ms, so the step fires when
                // elapsed time reaches 400.
                mHandler.postDelayed(mFirstNoticeRunnable, mCreateTime + (mReminderTime - mCreateTime)/10 * (progress/10+1) - System.currentTimeMillis());
            }
        } else {
            mProgressNotice.setVisibility(View.GONE);
            mLottieRemoteView.setVisibility(View.GONE);
        }

        // Both text views learn whether the notice icon is shown.
        mNoteContent.setHasNotice(mLottieRemoteView.getVisibility() == View.VISIBLE);
        mNoteContentOne.setHasNotice(mLottieRemoteView.getVisibility() == View.VISIBLE);

        // getTextSize passes MATCH_PARENT when the list has a single entry and 14 otherwise.
        mNoteContent.setContentText(getContext(), mEffectTodoWidgetBean.content, getTextSize(effectTodoWidgetBeanList.size()));
        mNoteContentOne.setContentText(getContext(), mEffectTodoWidgetBean.content, getTextSize(effectTodoWidgetBeanList.size()));

        // Views are reused, so the swipe position and the hidden finish background are reset for
        // the new entry.
        mTodo.setTranslationX(0);
        mFinishBgView.setTranslationX(-mMaxTranslateX);
        mTodo.setBackgroundColor(getResources().getColor(getItemColor(mEffectTodoWidgetBean.color), null));
        // Progress drawable by color plus PROGRESS_BACKGROUND, yellow when the key is unknown.
        mProgressNotice.setProgressDrawable(getResources().getDrawable(getItemColors(mEffectTodoWidgetBean.color+PROGRESS_BACKGROUND,
                R.drawable.appwidgets_todo_widget_progress_bg_yellow)));
        setUseState(STATE_USED);
        // The guid tag lets callers find the view bound to a given entry.
        setTag(mEffectTodoWidgetBean.guid);
    }

    /**
     * 将末尾的英文!替换为中文！
     */
    private void replaceSymbol() {
        // Only a single trailing '!' is replaced, for example "Buy milk!" becomes "Buy milk"
        // followed by the full-width mark; null and empty content stay unchanged. The bean is
        // changed in place, so every later read sees the new text.
        String content = mEffectTodoWidgetBean.content;
        if (content != null) {
            if (!content.isEmpty()) {
                if ('!' == (content.charAt(content.length() - 1))) {
                    mEffectTodoWidgetBean.content = content.substring(0, content.length() - 1) + "\uff01";
                }
            }
        }
    }

    /**
     * Treats the reminder as due from 10 ms before it; when due it fills the bar, adds the end
     * listener once, stops the periodic runnable, plays the notice only while active and reports
     * the event. Otherwise it posts mNoticeRunnable a tenth of the span later, so the two form a
     * loop that ends when the reminder is due.
     */
    private void updateNoticeState() {
        AppLogger.debug(TAG, "updateNoticeState" + mReminderTime + ", " + System.currentTimeMillis() + ", " + mLottieRemoteView.getProgress() + ", isActive" + mIsActive);
        if (System.currentTimeMillis() >= (mReminderTime - 10)) {
            mProgressNotice.setProgress(100);
            if (!mLottieEndListenerAdded) {
                mLottieRemoteView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        AppLogger.debug(TAG, "LottieRemoteView onAnimationStart");
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        AppLogger.debug(TAG, "LottieRemoteView onAnimationEnd");
                        // Leaves the notice on its last frame after it plays.
                        mLottieRemoteView.setProgress(1);
                    }
                });
                mLottieEndListenerAdded = true;
            }
            mHandler.removeCallbacks(mNoticeRunnable);

            if (mIsActive) {
                mLottieRemoteView.playAnimation();
            }
            TrackReporter.report(getContext(), "040|78|4|12", true);
        } else {
            mHandler.postDelayed(mNoticeRunnable, (mReminderTime - mCreateTime) / 10);
        }
    }

    /**
     * Each tick animates the bar over 300 ms from its shown value to the exact percentage, then
     * asks updateNoticeState to stop or repost; with a 1000 ms span it runs every 100 ms.
     */
    private final Runnable mNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            mProgressNoticeAnimator = ObjectAnimator.ofInt(mProgressNotice, "Progress", mProgressNotice.getProgress(),
                    (int) ((System.currentTimeMillis() - mCreateTime) * 100.0 / (mReminderTime - mCreateTime)));
            mProgressNoticeAnimator.setDuration(300);
            mProgressNoticeAnimator.start();
            updateNoticeState();
        }
    };

    /**
     * Posted by ACTION_UP or ACTION_CANCEL when the entry is released past halfway; it broadcasts
     * the finish request with the widget id, guid and repeat rule, then stops the notice loop.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.info(TAG, "onTouchEvent:setTodoDone");
            Intent intent = new Intent();
            intent.setAction("com.android.notes.action.FINISH_TODO").setPackage("com.android.notes");
            // The component makes the broadcast explicit to EffectTodoAppWidgetProvider.
            intent.setComponent(new ComponentName(mContext, EffectTodoAppWidgetProvider.class));
            intent.putExtra("widget", mWidgetId);
            intent.putExtra("guid", mEffectTodoWidgetBean.guid);
            intent.putExtra("alarm_repeat_rule", mEffectTodoWidgetBean.alarmRepeatRule);
            mContext.sendBroadcast(intent);


            mHandler.removeCallbacks(mNoticeRunnable);

            //彻底完成待办通知item埋点
            TrackReporter.report(getContext(), "040|78|1|12", true, "btm_name", "2");
        }
    };


    public void setOnDeltaXChangeListener(OnDeltaXChangeListener onDeltaXChangeListener) {
        mOnDeltaXChangeListener = onDeltaXChangeListener;
    }



    /**
     * Calls super first so the click listener still sees the events, and returns true on every
     * path so the rest of the gesture keeps coming to this view.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                AppLogger.info(TAG, "onTouchEvent:ACTION_DOWN");
                mIsMoving = false;
                mEventY = event.getRawY();
                mEventX = event.getRawX();
                mTranslateX = mTodo.getTranslationX();
                // A gesture that starts with mTodo at 0 is an opening swipe.
                mIsSwipeRight = mTodo.getTranslationX() == 0;
                mDownMillis = System.currentTimeMillis();
                mCanPostToLauncher = true;
            }

            break;
            case MotionEvent.ACTION_MOVE: {
                float deltaX = event.getRawX() - mEventX;
                float deltaY = event.getRawY() - mEventY;
                // && binds tighter than ||: a drag starts when the horizontal move passes the slop
                // and is larger than the vertical move, and continues while mIsMoving is set.
                if (Math.abs(deltaX) > mTouchSlop && Math.abs(deltaX) > Math.abs(deltaY) || mIsMoving) {
                    // A leftward drag on a closed entry is handed to the launcher through
                    // dispatchToLauncher, and the entry does not move.
                    if (mTodo.getTranslationX() == 0 && deltaX < -mTouchSlop && mCanPostToLauncher) {
                        //未右滑时左滑不处理，交给外部处理
                        VoiceTextUtils.dispatchToLauncher(this, mWidgetId);
                        return true;
                    }
                    mIsMoving = true;
                    mFinishBgView.setVisibility(View.VISIBLE);
                    setDeltaX(deltaX);
                    mCanPostToLauncher = false;
                    // Dragging again inside the FINISH_TODO_DELAY window cancels a pending finish.
                    mHandler.removeCallbacks(mScrollRunnable);
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                float deltaX = event.getRawX() - mEventX;
                float deltaY = event.getRawY() - mEventY;
                // A tap is a press that stays within the touch slop on both axes and lasts less
                // than twice the tap timeout. It returns before handleUp, so no snap-back
                // animation runs; the click listener opens the note.
                if (Math.abs(deltaX) < mTouchSlop && Math.abs(deltaY) < mTouchSlop
                        && (System.currentTimeMillis() - mDownMillis) < ViewConfiguration.getTapTimeout() * 2L) {
                    return true;
                }
                AppLogger.info(TAG, "onTouchEvent:ACTION_UP");
                // Released past halfway: the finish broadcast is scheduled and handleUp animates
                // to the fully open position.
                if (mTodo.getTranslationX() > mDoneTranslateX) {
                    mHandler.postDelayed(mScrollRunnable, FINISH_TODO_DELAY);
                }
                handleUp(MotionEvent.ACTION_UP);
            }
            break;
            // Same as ACTION_UP without the tap check; handleUp then skips the listener callbacks.
            case MotionEvent.ACTION_CANCEL: {
                AppLogger.info(TAG, "onTouchEvent:ACTION_CANCEL");
                if (mTodo.getTranslationX() > mDoneTranslateX) {
                    mHandler.postDelayed(mScrollRunnable, FINISH_TODO_DELAY);
                }
                handleUp(MotionEvent.ACTION_CANCEL);
            }
            break;
            default:
                break;
        }

        return true;
    }

    /**
     * True whenever mTodo is off zero, including while handleUp is still animating.
     */
    public boolean hasSwipeRight() {
        return mTodo.getTranslationX() != 0;
    }

    /**
     * Animates over 400 ms from the current translation to mMaxTranslateX when beyond
     * mDoneTranslateX, else to 0; with a width of 300 the threshold is 150, so a release at 200
     * opens fully and one at 120 closes.
     */
    private void handleUp(final int action) {
        AppLogger.info(TAG, "handleUp");
        final float translateX = mTodo.getTranslationX();
        final float finalTargetTranslateX = translateX > mDoneTranslateX ? mMaxTranslateX : 0;
        // Reports when a drag that began on an open entry is released below halfway, so the entry
        // closes again.
        if (translateX < mDoneTranslateX && !mIsSwipeRight) {
            TrackReporter.report(getContext(), "040|78|1|12", true, "btm_name", "1");
        }
        final float pathTranslateX = mPathView.getTranslationX();
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(400);
        valueAnimator.setInterpolator(new PathInterpolator(0.25f, 0.7f, 0.3f, 1));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                float currentTranslateX = translateX + (finalTargetTranslateX - translateX) * progress;
                mTodo.setTranslationX(currentTranslateX);
                mFinishBgView.setTranslationX(-mMaxTranslateX + currentTranslateX);

                // When the drag began closed, the tip alpha follows the animation progress from 0
                // to 1; otherwise it stays 0 below halfway and rises linearly to 1 at full width,
                // for example 225 of 300 gives 225 * 2 / 300 - 1 = 0.5.
                if (mIsSwipeRight) {
                    mFinishTodoTip.setAlpha(progress);
                } else {
                    float alpha = currentTranslateX >= mMaxTranslateX / 2.0 ? currentTranslateX * 2f / mMaxTranslateX - 1f : 0;
                    mFinishTodoTip.setAlpha(alpha);
                }
                // After a finishing release the path slides to its start-margin dimension;
                // otherwise it stays centred on the uncovered strip.
                if (translateX > mDoneTranslateX) {
                    mPathView.setTranslationX(pathTranslateX + (getResources().getDimension(R.dimen.appwidgets_todo_path_animation_margin_start) - pathTranslateX) * progress);
                } else {
                    mPathView.setTranslationX((currentTranslateX - mPathView.getWidth()) / 2);
                }
                // Path progress is twice the open fraction, reaching 1 at halfway and 2 fully
                // open.
                mPathView.setProgress(currentTranslateX / mMaxTranslateX * 2);
                if (mOnDeltaXChangeListener != null && action != MotionEvent.ACTION_CANCEL) {
                    mOnDeltaXChangeListener.onDeltaXChangeListener(EffectTodoItemView.this, currentTranslateX);
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Clamps mTranslateX + deltaX to 0..mMaxTranslateX; for example from 0 with a 350 px drag and
     * a width of 300 the entry stops at 300. A drag that began closed keeps the tip hidden and the
     * path centred; one that began open fades the tip from halfway and moves the path only below
     * halfway.
     */
    private void setDeltaX(float deltaX) {
        float currentTranslateX = mTranslateX + deltaX;
        if (currentTranslateX < 0) {
            currentTranslateX = 0;
        }
        if (currentTranslateX > mMaxTranslateX) {
            currentTranslateX = mMaxTranslateX;
        }
        mTodo.setTranslationX(currentTranslateX);
        mFinishBgView.setTranslationX(-mMaxTranslateX + currentTranslateX);

        if (mIsSwipeRight) {
            mFinishTodoTip.setAlpha(0f);

            mPathView.setProgress(currentTranslateX / mMaxTranslateX * 2);
            mPathView.setTranslationX((currentTranslateX - mPathView.getWidth()) / 2);
        } else {
            mFinishTodoTip.setAlpha(currentTranslateX >= mMaxTranslateX / 2.0 ? currentTranslateX * 2f / mMaxTranslateX - 1f : 0);
            mPathView.setProgress(currentTranslateX / mMaxTranslateX * 2);
            if (currentTranslateX < mMaxTranslateX / 2.0) {
                mPathView.setTranslationX((currentTranslateX - mPathView.getWidth()) / 2);
            }
        }
        if (mOnDeltaXChangeListener != null) {
            mOnDeltaXChangeListener.onDeltaXChangeListener(EffectTodoItemView.this, currentTranslateX);
        }
    }

    /**
     * Removing every callback also drops a finish broadcast still waiting out its delay, so
     * detaching within that window stops the entry from being finished.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacksAndMessages(null);
        if (mProgressNoticeAnimator != null) {
            mProgressNoticeAnimator.cancel();
        }
    }

    /**
     * The measured width defines the full swipe distance and half of it the finish threshold. The
     * notice shift becomes (height - notice width) / 2 - notice width, for example (200 - 40) / 2
     * - 40 = 40, and is applied again only when the notice is visible and already shifted.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMaxTranslateX = getMeasuredWidth();
        mDoneTranslateX = mMaxTranslateX / 2;
        float height = getMeasuredHeight();
        if (height>0){
            mLottieRemoteViewMaxTranslationY = (height - getResources().getDimension(R.dimen.appwidgets_one_todo_notice_width)) / 2
                    -getResources().getDimension(R.dimen.appwidgets_one_todo_notice_width);
            if (mLottieRemoteView != null && mLottieRemoteView.getVisibility()!= View.GONE&& mLottieRemoteView.getTranslationY()!=0){
                mLottieRemoteView.setTranslationY(-mLottieRemoteViewMaxTranslationY);
            }
        }
    }


    /**
     * The divider is hidden after the last entry and shown only between consecutive entries of the
     * same color; it compares with this view's bound entry, so setEffectTodoWidgetBean must run
     * first.
     */
    public void setItemDivider(List<EffectTodoWidgetBean> effectTodoWidgetBeanList, int position) {
        if (effectTodoWidgetBeanList.size() - 1 == position) {
            mDividerView.setVisibility(View.GONE);
        } else {
            EffectTodoWidgetBean effectTodoWidgetBean = effectTodoWidgetBeanList.get(position + 1);
            if (TextUtils.equals(mEffectTodoWidgetBean.color, effectTodoWidgetBean.color)) {
                mDividerView.setVisibility(View.VISIBLE);
            } else {
                mDividerView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Cross-fades for value going from 0 to 1: the single-entry text takes alpha value squared and
     * the list text the rest, for example 0.25 and 0.75 at 0.5. The horizontal offset is computed
     * once per run, the padding dimension when the text is wider than 60 dp and 0 otherwise, and
     * the text and notice shifts apply only while the progress bar is shown.
     */
    public void setAnimateValue(float value) {
        if (mContentOneTranslateXFlag){
            mContentOneTranslateX = getTextWidth(mNoteContent)>dpToPx(60)?(int)getResources().getDimension(R.dimen.appwidgets_two_todo_content_padding_start):0;
            mNoteContentOne.setContentText(getContext(), mEffectTodoWidgetBean.content, getTextSize(1));
            mContentOneTranslateXFlag = false;
        }
        mNoteContentOne.setAlpha(value*value);
        mNoteContent.setAlpha(1-value*value);
        if (mProgressNotice.getVisibility() != View.GONE) {
            mNoteContentOne.setTranslationX(mContentOneTranslateX * (1 - value));
            mNoteContent.setTranslationX(-mContentOneTranslateX * value);
            mLottieRemoteView.setTranslationY(-mLottieRemoteViewMaxTranslationY * value);
            mProgressNotice.setTranslationY(mProgressNoticeMaxTranslationY * value);
        }

        // Exact comparison: the single-entry layout is committed, and the flag reset for the next
        // run, only when the last frame delivers exactly 1.
        if (value == 1f) {
            mNoteContent.setMaxWidth((int) getResources().getDimension(R.dimen.appwidgets_one_todo_content_width));
            mNoteContent.setTranslationX(0);
            mNoteContentOne.setTranslationX(0);
            mLottieRemoteView.setTranslationY(-mLottieRemoteViewMaxTranslationY);
            mProgressNotice.setTranslationY(mProgressNoticeMaxTranslationY);
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) mNoteContent.getLayoutParams();
            layoutParams.removeRule(END_OF);
            layoutParams.addRule(CENTER_HORIZONTAL);
            layoutParams.setMarginStart(0);
            layoutParams.setMarginEnd(0);
            mNoteContent.setLayoutParams(layoutParams);
            mNoteContent.setMaxLines(3);
            mNoteContent.setContentText(getContext(), mEffectTodoWidgetBean.content, getTextSize(1));
            setSpanVisibility();
            mNoteContent.setAlpha(1);
            mNoteContentOne.setAlpha(0);

            mContentOneTranslateXFlag = true;

        }
    }

    /**
     * The underline shows only when no reminder bar is shown.
     */
    private void setSpanVisibility() {
        if (mProgressNotice.getVisibility() == View.GONE){
            addContentUnderLineSpan();
        }else {
            removeContentUnderLineSpan();
        }
    }


    /**
     * MATCH_PARENT for a single entry, 14 otherwise; setContentText decides what each value means.
     */
    private float getTextSize(int size) {
        return size == 1 ? MATCH_PARENT : 14;
    }

    /**
     * Spans the whole text with an underline in the entry's UNDERLINE_COLOR (yellow when the key
     * is unknown) and a height from getSpanHeight, then puts the same text on both views.
     */
    private void addContentUnderLineSpan(){
    AppLogger.debug(TAG, "addContentUnderLineSpan");
        SpannableString notePad = new SpannableString(mNoteContent.getText());
        TodoUnderLineSpan underLineSpan = new TodoUnderLineSpan(getResources().getColor(getItemColors(mEffectTodoWidgetBean.color+UNDERLINE_COLOR,
                R.color.appwidgets_memo_item_underline_color_yellow),null),getSpanHeight());
        notePad.setSpan(underLineSpan, 0, notePad.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mNoteContent.setText(notePad);
        mNoteContentOne.setText(notePad);
    }

    private void removeContentUnderLineSpan(){
        AppLogger.debug(TAG, "removeContentUnderLineSpan");
        SpannableString notePad = new SpannableString(mNoteContent.getText());
        TodoUnderLineSpan[] underLineSpans = notePad.getSpans(0, notePad.length(), TodoUnderLineSpan.class);
        if (underLineSpans != null && underLineSpans.length>0){
            int length = underLineSpans.length;
            for (int i = 0; i < length; i++) {
                notePad.removeSpan(underLineSpans[i]);
            }
        }
        mNoteContentOne.setText(notePad);
        mNoteContent.setText(notePad);
    }
    /**
     * Underline height by text length: up to 4 characters 12 dp, up to 10 characters 10 dp, longer
     * 8 dp; for example 7 characters gives 10 dp.
     */
    private int getSpanHeight() {
        int limit = mNoteContent.getText().toString().length();
        final int TWO_LIMITS = 4;
        if (limit <= TWO_LIMITS) {
            return dpToPx(12);
        } else if (limit <= 10) {
            return dpToPx(10);
        } else {
            return dpToPx(8);
        }
    }

    private int dpToPx(float dpValue){
       return VoiceTextUtils.dpToPx(getContext(),dpValue);
    }

    /**
     * Puts the view straight into the single-entry layout without animation, reaching the state
     * that setAnimateValue commits at 1; setOne may return early, but the text, margins and shifts
     * below are set on every call.
     */
    public void setOneInit(){
        AppLogger.debug(TAG, "setOneInit");
        mNoteContent.setContentText(getContext(), mEffectTodoWidgetBean.content, getTextSize(1));
        setOne();
        mNoteContent.setMaxLines(3);
        mProgressNotice.setTranslationY(mProgressNoticeMaxTranslationY);
        mLottieRemoteView.setTranslationY(-mLottieRemoteViewMaxTranslationY);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) mNoteContent.getLayoutParams();
        layoutParams.removeRule(END_OF);
        layoutParams.addRule(CENTER_HORIZONTAL);
        layoutParams.setMarginStart(0);
        layoutParams.setMarginEnd(0);
        mNoteContent.setMaxWidth((int) getResources().getDimension(R.dimen.appwidgets_one_todo_content_width));
        mNoteContent.setLayoutParams(layoutParams);
    }

    /**
     * The underline state is refreshed on every call; the rest runs only when switching from
     * another style: the bar is anchored to the bottom, the notice is unscaled from its top-left
     * corner and both texts become dark grey in the heavier weight.
     */
    public void setOne(){
        setSpanVisibility();
        if (mStyleFlag == STYLE_FLAG_ONE) {
            return;
        }
        AppLogger.debug(TAG, "setOne");
        RelativeLayout.LayoutParams progressParams = (LayoutParams) mProgressNotice.getLayoutParams();
        RelativeLayout.LayoutParams contentParams = (LayoutParams)mNoteContentOne.getLayoutParams();

        mLottieRemoteView.setPivotX(0);
        mLottieRemoteView.setPivotY(0);
        mLottieRemoteView.setScaleX(1f);
        mLottieRemoteView.setScaleY(1f);
        progressParams.height = (int) getResources().getDimension(R.dimen.appwidgets_one_todo_progress_height);
        progressParams.width = (int) getResources().getDimension(R.dimen.appwidgets_one_todo_progress_special_width);
        progressParams.removeRule(RelativeLayout.BELOW);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressParams.bottomMargin = dpToPx(27);
        progressParams.setMarginStart(dpToPx(6));
        mNoteContent.setTextColor(Color.parseColor("#FF333333"));
        mNoteContentOne.setTextColor(Color.parseColor("#FF333333"));
        FontUtils.setPaintTypeface(getContext(), mNoteContent.getPaint(), FontUtils.FontWeight.LEGACY_W850);
        FontUtils.setPaintTypeface(getContext(), mNoteContentOne.getPaint(), FontUtils.FontWeight.LEGACY_W850);

        mProgressNotice.setLayoutParams(progressParams);
        mStyleFlag = STYLE_FLAG_ONE;
    }

    /**
     * Non-AOD form of the two-argument overload.
     */
    public void setThreeOrTwo(boolean oneToThree){
        setThreeOrTwo(oneToThree,false);
    }


    /**
     * Widths and margins are recomputed on every call because they depend on the current text: the
     * bar width is text width plus notice width plus 2 dp, capped at the maximum, and AOD adds 30
     * dp end margins. The remaining layout changes only when mStyleFlag differs, and oneToThree
     * only decides which flag is stored.
     */
    public void setThreeOrTwo(boolean oneToThree, boolean isAodState){
        mNoteContent.setMaxWidth((int) getResources().getDimension(R.dimen.appwidgets_two_todo_progress_width_max));

        RelativeLayout.LayoutParams progressParams = (LayoutParams) mProgressNotice.getLayoutParams();
        progressParams.width = (int) Math.min(getTextWidth(mNoteContent) + getResources().getDimension(R.dimen.appwidgets_two_todo_notice_width)
                + dpToPx(2), getResources().getDimension(R.dimen.appwidgets_two_todo_progress_width_max));
        RelativeLayout.LayoutParams contentParams = (LayoutParams) mNoteContent.getLayoutParams();
        if(mProgressNotice.getVisibility() == View.GONE) {
            contentParams.setMarginStart(dpToPx(2));
        } else {
            contentParams.setMarginStart(dpToPx(0));
        }
        if(isAodState){
            progressParams.setMarginEnd(dpToPx(30));
            contentParams.setMarginEnd(dpToPx(30));
        } else{
            progressParams.setMarginEnd(0);
            contentParams.setMarginEnd(dpToPx(2));
        }
        mProgressNotice.setLayoutParams(progressParams);
        mNoteContent.setLayoutParams(contentParams);

        if (oneToThree) {
            if (mStyleFlag == STYLE_FLAG_THREE) {
                return;
            }
        } else {
            if (mStyleFlag == STYLE_FLAG_TWO) {
                return;
            }
        }
        mNoteContent.setTranslationY(-1);
        mLottieRemoteView.setTranslationY(0);
        mProgressNotice.setTranslationY(0);
        mLottieRemoteView.setPivotX(0);
        // The notice is shrunk to 0.875 around a pivot 24 px down its left edge.
        mLottieRemoteView.setPivotY(24);
        mLottieRemoteView.setScaleX(0.875f);
        mLottieRemoteView.setScaleY(0.875f);

        // The text is placed after the notice icon and the bar below the text, undoing the
        // single-entry layout.
        contentParams.addRule(RelativeLayout.END_OF, R.id.todo_notice);
        contentParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        progressParams.height = (int) getResources().getDimension(R.dimen.appwidgets_two_todo_progress_height);
        progressParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressParams.addRule(RelativeLayout.BELOW, R.id.note_content);
        progressParams.topMargin = dpToPx(2);
        progressParams.bottomMargin = 0;
        progressParams.setMarginStart(dpToPx(2));
        mNoteContent.setTextColor(Color.parseColor("#FF000000"));
        mNoteContentOne.setTextColor(Color.parseColor("#FF000000"));

        mNoteContent.setContentText(getContext(), mEffectTodoWidgetBean.content,
                getTextSize(3));
        FontUtils.setPaintTypeface(getContext(), mNoteContent.getPaint(), FontUtils.FontWeight.LEGACY_W750);

        mNoteContent.setMaxLines(1);
        mNoteContent.setLayoutParams(contentParams);
        mProgressNotice.setLayoutParams(progressParams);
        removeContentUnderLineSpan();

        if (oneToThree) {
            mStyleFlag = STYLE_FLAG_THREE;
        } else {
            mStyleFlag = STYLE_FLAG_TWO;
        }
    }

    /**
     * Measures with a new Paint at the view's text size, so the view's typeface is not used, and
     * counts a trailing full-width '!' at half its width. The text must be non-empty, since the
     * last character is read.
     */
    private int getTextWidth(TextView textView){
        int length;
        Paint paint = new Paint();
        paint.setTextSize(textView.getTextSize());
        String content = textView.getText().toString();
        length = (int) paint.measureText(textView.getText().toString());
        char contentLast = content.charAt(content.length()-1);
        if ('\uff01'==contentLast){
            length = (int) (length-paint.measureText("\uff01")/2);
        }
        return length;
    }

    /**
     * Background colour for the entry's color, yellow when the key is unknown.
     */
    private int getItemColor(String color) {
        if (ITEM_COLOR_MAP.containsKey(color)) {
            return ITEM_COLOR_MAP.get(color);
        }
        return R.color.appwidgets_memo_item_background_color_yellow;
    }

    /**
     * Looks up a suffixed key and returns the caller's fallback resource when it is unknown.
     */
    private int getItemColors(String color, int resId) {
        if (ITEM_COLOR_MAP.containsKey(color)) {
            return ITEM_COLOR_MAP.get(color);
        }
        return resId;
    }
}

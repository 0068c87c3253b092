/*
 * Renders one to-do entry of a home-screen widget as a color-keyed row with an optional reminder
 * progress ring, and lets the user swipe the row right to mark the entry done.
 * setEffectTodoWidgetBean binds an entry: its text, colors, ring progress and the timed progress
 * ticks. setOne/setOneInit or setThreeOrTwo then choose the layout for a list of one entry or of
 * several, and setAnimateValue drives the enter transition between the two text views. Touch
 * handling moves the content area, the done background and the check-mark path together, using the
 * measured width from onMeasure as the full swipe distance and half of it as the done threshold. A
 * release past the threshold settles the row fully right and, after a delay, broadcasts a finish
 * request to the widget provider; a leftward drag from rest is instead handed to the launcher. One
 * Handler carries the finish request and the progress ticks, and it is cleared on detach.
 */
package com.android.notes.appwidget.effectwidget.view;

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

import com.android.notes.R;
import com.android.notes.appwidget.effectwidget.entity.EffectTodoWidgetBean;
import com.android.notes.appwidget.views.LottieRemoteView;
import com.android.notes.TextStyleUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ViewUtils;
import com.android.notes.utils.MainThreadRunner;
import com.vivo.common.widget.BBKAnimWidgetBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import todoutils.ColorKeyAllocator;

import todo.BaseTodoBean;
import effecthelper.EventTracker;
import widget.EffectWidgetActions;

/**
 * Marks the class as one that RemoteViews layouts may inflate, so the widget host can place it in
 * a widget layout.
 */
@RemoteViews.RemoteView
public class EffectTodoItemView extends RelativeLayout implements BBKAnimWidgetBase {
    /**
     * Milliseconds mScrollRunnable waits after a release past the done threshold; a new drag
     * inside that window removes the callback, so the finish is never sent.
     */
    private static final int FINISH_TODO_DELAY = 1500;
    /**
     * Layout modes kept in mStyleFlag; it stays UNDEFINED until setOne or setThreeOrTwo runs, and
     * both skip their relayout when the flag already matches.
     */
    private final static int STYLE_FLAG_UNDEFINED = 0;
    private final static int STYLE_FLAG_ONE = 1;
    private final static int STYLE_FLAG_TWO = 2;
    private final static int STYLE_FLAG_THREE = 3;
    /**
     * Values for setUseState; setEffectTodoWidgetBean sets STATE_USED on each bind.
     */
    public final static int STATE_UNUSED = 0;
    public final static int STATE_USED = 1;
    /**
     * Suffixes appended to an entry's color key to look up related resources, e.g. "color2" +
     * NOTICE_COLOR gives the key "color2_notice".
     */
    private static final String NOTICE_COLOR = "_notice";
    private static final String UNDERLINE_COLOR = "_underline";
    private static final String PROGRESS_BACKGROUND = "_progress_background";

    /**
     * A plain key maps to the row background color, the progress-background suffix to the ring's
     * progress drawable, the notice suffix to the outer ring animation and the underline suffix to
     * the underline color; every lookup default used below equals the matching "color1" value, so
     * unknown keys fall back to the first palette.
     */
    public static final Map<String, Integer> ITEM_COLOR_MAP = new HashMap<String, Integer>() {
        {
            put("color1", 2131100250);
            put("color2", 2131100249);
            put("color3", 2131100248);
            put("color1" + EffectTodoItemView.PROGRESS_BACKGROUND, 2131232746);
            put("color2" + EffectTodoItemView.PROGRESS_BACKGROUND, 2131232745);
            put("color3" + EffectTodoItemView.PROGRESS_BACKGROUND, 2131232744);
            put("color1" + EffectTodoItemView.NOTICE_COLOR, 2131689502);
            put("color2" + EffectTodoItemView.NOTICE_COLOR, 2131689501);
            put("color3" + EffectTodoItemView.NOTICE_COLOR, 2131689500);
            put("color1" + EffectTodoItemView.UNDERLINE_COLOR, 2131100263);
            put("color2" + EffectTodoItemView.UNDERLINE_COLOR, 2131100262);
            put("color3" + EffectTodoItemView.UNDERLINE_COLOR, 2131100261);
        }
    };
    private static String TAG = "EFFECT-EffectTodoItemView";
    private ProgressBar mProgressNotice;//内部圆环进度条
    private EffectTodoContentTextView mNoteContent;//内容（a）
    private EffectTodoContentTextView mNoteContentOne;//内容控件（b）
    private LottieRemoteView mLottieRemoteView;//外圆环动画
    /**
     * Holds the most recent progress tween started by a tick, so onDetachedFromWindow can cancel
     * it.
     */
    private ObjectAnimator mProgressNoticeAnimator;
    private View mDone;//完成控件
    private EffectPathView mPathView;//完成动画
    private TextView mFinishTodoTip;//"完成"字样
    private View mTodo;//待办内容区域总控件
    private View mFinishBgView;//对勾背景
    /**
     * Horizontal offset the second text slides in from during the enter animation; computed once
     * at the start of each run.
     */
    private float mContentOneTranslateX;
    private float mLottieRemoteViewMaxTranslationY;//外圆环Y轴位移
    /**
     * Vertical offset the inner ring ends at in the single-entry layout; read from a dimension in
     * initLayout and never recomputed.
     */
    private float mProgressNoticeMaxTranslationY;

    /**
     * Touch state captured on ACTION_DOWN; drag positions are applied relative to mTranslateX, the
     * row offset when the gesture began.
     */
    private long mDownMillis;
    private float mEventX;
    private float mEventY;
    private float mTranslateX;
    private Context mContext;
    private int mTouchSlop;
    private long mCreateTime;//待办创建时间
    private long mReminderTime;// 待办提醒时间
    private boolean mContentOneTranslateXFlag = true;//进入事件执行开关
    /**
     * True from each ACTION_DOWN until the row itself starts moving, so only a drag that begins
     * leftward from rest reaches the launcher.
     */
    private boolean mCanPostToLauncher = true;

    /**
     * Both stay 0 until the first onMeasure; mMaxTranslateX is the full measured width and
     * mDoneTranslateX is half of it.
     */
    private int mDoneTranslateX;
    private int mMaxTranslateX;

    /**
     * Bound to the constructing thread's looper; it runs the finish request and the progress
     * ticks, and onDetachedFromWindow removes everything queued on it.
     */
    private Handler mHandler = new Handler();

    /**
     * Set on ACTION_DOWN to whether the row was at rest; a gesture from rest can only move right,
     * while one from an offset row can move back left.
     */
    private boolean mIsSwipeRight;//是向右滑还是向左滑

    /**
     * Value runs from 0 to 1; the two text views cross-fade on value squared, and only the exact
     * final value 1.0 commits the single-entry layout.
     */
    @Override
    public void setAnimateValue(float value) {//进入动画
        if (mContentOneTranslateXFlag) {
            // Only text wider than 60 dp gets a slide offset; shorter text cross-fades in place.
            mContentOneTranslateX = (getTextWidth(mNoteContent) > dpToPx(60)) ? (int) getResources().getDimension(2131166969) : 0;
            mNoteContentOne.setContentText(getContext(), mEffectTodoWidgetBean.content, getTextSize(1));
            mContentOneTranslateXFlag = false;
        }
        // Squaring delays the swap: at value 0.5 the incoming text is at alpha 0.25 and the
        // outgoing one at 0.75.
        mNoteContentOne.setAlpha(value * value);
        mNoteContent.setAlpha(1 - value * value);
        // The ring is visible only for entries with a reminder, so entries without one skip all
        // sliding and ring movement.
        if (mProgressNotice.getVisibility() != GONE) {
            mNoteContentOne.setTranslationX(mContentOneTranslateX * (1 - value));
            mNoteContent.setTranslationX(-mContentOneTranslateX * value);
            mLottieRemoteView.setTranslationY(-mLottieRemoteViewMaxTranslationY * value);
            mProgressNotice.setTranslationY(mProgressNoticeMaxTranslationY * value);
        }

        // Cleanup needs the last frame to deliver exactly 1.0; it then matches setOneInit's
        // layout, so mNoteContent ends centered, with no margins and up to four lines.
        if (value == 1.0) {//进入动画执行结束后执行如下代码
            mNoteContent.setMaxWidth((int) getResources().getDimension(2131166192));
            mNoteContent.setTranslationX(0);
            mNoteContentOne.setTranslationX(0);
            mLottieRemoteView.setTranslationY(-mLottieRemoteViewMaxTranslationY);
            mProgressNotice.setTranslationY(mProgressNoticeMaxTranslationY);
            RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) mNoteContent.getLayoutParams();
            textLayoutParams.removeRule(END_OF);
            textLayoutParams.addRule(CENTER_HORIZONTAL);
            textLayoutParams.setMarginStart(0);
            textLayoutParams.setMarginEnd(0);
            mNoteContent.setLayoutParams(textLayoutParams);
            mNoteContent.setMaxLines(4);
            // Resetting the text drops any span, so setSpanVisibility must come after it to put
            // the underline back on rows without a reminder.
            mNoteContent.setContentText(getContext(), mEffectTodoWidgetBean.content, getTextSize(1));
            setSpanVisibility();
            mNoteContent.setAlpha(1);
            mNoteContentOne.setAlpha(0);
            // Re-arms the one-time setup for the next enter animation.
            mContentOneTranslateXFlag = true;
        }
    }

    /**
     * 设置单行样式
     */
    public void setOne() {
        // Runs before the early return so the underline follows the current ring visibility even
        // when the layout is already in single mode.
        setSpanVisibility();
        if (mStyleFlag == STYLE_FLAG_ONE) {
            return;
        }
        LogUtils2.i(TAG, "setOne");
        RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) mProgressNotice.getLayoutParams();
        RelativeLayout.LayoutParams contentOneParams = (RelativeLayout.LayoutParams) mNoteContentOne.getLayoutParams();
        // Undoes the pivot and 0.875 scale that setThreeOrTwo applies to the outer ring.
        mLottieRemoteView.setPivotX(0);
        mLottieRemoteView.setPivotY(0);
        mLottieRemoteView.setScaleX(1);
        mLottieRemoteView.setScaleY(1);
        progressParams.height = (int) getResources().getDimension(2131166197);
        progressParams.width = (int) getResources().getDimension(2131166199);
        // In single mode the ring is anchored to the parent's bottom instead of below the text.
        progressParams.removeRule(BELOW);
        progressParams.addRule(ALIGN_PARENT_BOTTOM);
        progressParams.bottomMargin = dpToPx(22);
        progressParams.setMarginStart(dpToPx(6));
        // Single mode uses dark gray and a heavier weight; multi mode switches to black and a
        // lighter weight.
        mNoteContent.setTextColor(Color.parseColor("#FF333333"));
        mNoteContentOne.setTextColor(Color.parseColor("#FF333333"));
        FontUtils.setFontWeight(mNoteContent.getPaint(), FontUtils.FontWeight.LEGACY_W850);
        FontUtils.setFontWeight(mNoteContentOne.getPaint(), FontUtils.FontWeight.LEGACY_W850);
        mProgressNotice.setLayoutParams(progressParams);
        mStyleFlag = STYLE_FLAG_ONE;
    }

    /**
     * 设置单行初始布局
     */
    public void setOneInit() {
        LogUtils2.i(TAG, "setOneInit");
        // The text must be set before setOne, because setOne's underline step copies whatever text
        // mNoteContent holds at that moment.
        mNoteContent.setContentText(getContext(), mEffectTodoWidgetBean.content, getTextSize(1));
        setOne();
        mNoteContent.setMaxLines(4);
        // Puts both rings straight at the end positions of the enter animation, with no animation.
        mProgressNotice.setTranslationY(mProgressNoticeMaxTranslationY);//内部圆环的Y轴位移
        mLottieRemoteView.setTranslationY(-mLottieRemoteViewMaxTranslationY);//外部圆环的Y轴位移
        //内容属性有 对齐 最大宽度 行数
        RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) mNoteContent.getLayoutParams();
        textLayoutParams.removeRule(END_OF);
        textLayoutParams.addRule(CENTER_HORIZONTAL);
        textLayoutParams.setMarginStart(0);
        textLayoutParams.setMarginEnd(0);
        mNoteContent.setMaxWidth((int) getResources().getDimension(2131166192));
        mNoteContent.setLayoutParams(textLayoutParams);
    }

    /**
     * 设置多行多行
     * @param three 判断多行中的三行或者两行
     */
    public void setThreeOrTwo(boolean three) {//内容二
        // Width, ring width and margin are recomputed on every call, even when the mode is
        // unchanged, because they depend on the current text.
        mNoteContent.setMaxWidth((int) getResources().getDimension(2131166972));
        RelativeLayout.LayoutParams progressParams = (RelativeLayout.LayoutParams) mProgressNotice.getLayoutParams();
        // The ring bar spans the measured text plus a dimension and 2 dp, capped at the max text
        // width; e.g. 80 px of text, a 20 px dimension and 2 dp of 6 px give 106 px unless the cap
        // is smaller.
        progressParams.width = (int) Math.min(getTextWidth(mNoteContent) + getResources().getDimension(2131166970) + dpToPx(2), getResources().getDimension(2131166972));
        mProgressNotice.setLayoutParams(progressParams);
        RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) mNoteContent.getLayoutParams();
        // Without a reminder the text gets a 2 dp start margin; with one it gets none.
        if (mProgressNotice.getVisibility() == GONE) {
            textLayoutParams.setMarginStart(dpToPx(2));
        } else {
            textLayoutParams.setMarginStart(dpToPx(0));
        }
        mNoteContent.setLayoutParams(textLayoutParams);
        // The rest of the setup runs only when switching into a mode different from the current
        // one.
        if (three) {
            if (mStyleFlag == STYLE_FLAG_THREE) {
                return;
            }
        } else {
            if (mStyleFlag == STYLE_FLAG_TWO) {
                return;
            }
        }
        // 进行多行初始化处理
        // 内容属性有 最大宽度 间距 行数 加粗 对齐 padding
        // 圆环属性有   宽高 边距
        mNoteContent.setTranslationY(-1);
        mLottieRemoteView.setTranslationY(0);
        mProgressNotice.setTranslationY(0);
        // A pivot at (0, 24) with a 0.875 scale shrinks the outer ring toward its left edge;
        // setOne resets both.
        mLottieRemoteView.setPivotX(0);
        mLottieRemoteView.setPivotY(24);
        mLottieRemoteView.setScaleX(0.875f);
        mLottieRemoteView.setScaleY(0.875f);
        // Multi mode puts the text after the outer ring and the progress bar below the text, the
        // reverse of single mode's centered text with a bottom-anchored ring.
        textLayoutParams.addRule(END_OF, R.id.lottie_view);
        textLayoutParams.removeRule(CENTER_HORIZONTAL);
        textLayoutParams.setMarginEnd(dpToPx(2));
        progressParams.height = (int) getResources().getDimension(2131166971);
        progressParams.removeRule(ALIGN_PARENT_BOTTOM);
        progressParams.addRule(BELOW, R.id.note_content);
        progressParams.topMargin = dpToPx(2);
        progressParams.bottomMargin = 0;
        progressParams.setMarginStart(dpToPx(2));
        mNoteContent.setTextColor(Color.parseColor("#FF000000"));
        mNoteContentOne.setTextColor(Color.parseColor("#FF000000"));
        // Multi mode uses size 14 from getTextSize(3) and a single line.
        mNoteContent.setContentText(getContext(), mEffectTodoWidgetBean.content, getTextSize(3));
        FontUtils.setFontWeight(mNoteContent.getPaint(), FontUtils.FontWeight.LEGACY_W750);
        mNoteContent.setMaxLines(1);
        mNoteContent.setLayoutParams(textLayoutParams);
        mProgressNotice.setLayoutParams(progressParams);
        // Rows in multi mode never keep the underline.
        removeContentUnderLineSpan();
        if (three) {
            mStyleFlag = STYLE_FLAG_THREE;
        } else {
            mStyleFlag = STYLE_FLAG_TWO;
        }
    }

    /**
     * Rows without a reminder ring are underlined in its place; rows with a ring have the
     * underline removed.
     */
    private void setSpanVisibility() {
        if (mProgressNotice.getVisibility() == GONE) {
            addContentUnderLineSpan();
        } else {
            removeContentUnderLineSpan();
        }
    }

    /**
     * Measures with a new Paint that carries only the view's text size, not its typeface or
     * weight. It expects non-empty text, because it reads the last character.
     */
    private int getTextWidth(TextView textView) {
        Paint paint = new Paint();
        paint.setTextSize(textView.getTextSize());
        String text = textView.getText().toString();
        int numWidth = (int) paint.measureText(textView.getText().toString());
        // replaceSymbol turns a trailing '!' into the full-width '！', so a trailing exclamation
        // mark always reaches this check in full-width form and counts as half its width.
        if (text.charAt(text.length() - 1) == '！') {
            numWidth -= paint.measureText("！") / 2f;
        }
        return numWidth;
    }

    /**
     * Settles the row after a release or cancel by animating from its current offset to either
     * full width or rest over 400 ms.
     */
    private void handleUp() {
        LogUtils2.d(TAG, "handleUp");
        float translationX = mTodo.getTranslationX();
        // With a 400 px width the threshold is 200: released at 250 the row goes to 400, released
        // at 150 it returns to 0.
        float finalTargetTranslation = translationX > mDoneTranslateX ? mMaxTranslateX : 0;

        // Reports value 1 when a gesture that began with the row offset ends below the threshold
        // and returns it to rest; mScrollRunnable reports the same event with value 2 when it
        // finishes the entry.
        if (translationX < mDoneTranslateX && !mIsSwipeRight) {
            EventTracker.report(getContext(), "040|78|1|12", true, "btm_name", "1");
        }

        // Captured so a done settle glides the check mark from where the drag left it.
        float startTranslation = mPathView.getTranslationX();

        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(400);
        animator.setInterpolator(new PathInterpolator(0.25f, 0.7f, 0.3f, 1f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                float translation = translationX + (finalTargetTranslation - translationX) * value;
                mTodo.setTranslationX(translation);
                // Keeps the done background's right edge on the row's left edge: at offset t it
                // sits at t minus the width.
                mFinishBgView.setTranslationX(-mMaxTranslateX + translation);
                if (mIsSwipeRight) {
                    mFinishTodoTip.setAlpha(value);
                } else {
                    // The tip fades in over the second half only; at t = 300 of 400 its alpha is
                    // 300 * 2 / 400 - 1 = 0.5.
                    mFinishTodoTip.setAlpha(translation >= mMaxTranslateX / 2.0f ? (translation * 2.0f / mMaxTranslateX - 1.0f) : 0);
                }
                // Past the threshold the check mark moves to a fixed offset; otherwise it stays
                // centered in the uncovered strip at (t - path width) / 2.
                if (translationX > mDoneTranslateX) {
                    mPathView.setTranslationX(startTranslation + (getResources().getDimension(2131166936) - startTranslation) * value);
                } else {
                    mPathView.setTranslationX((translation - mPathView.getWidth()) / 2);
                }
                // The ratio reaches 1 at the done threshold and 2 at full width.
                mPathView.setProgress(translation / mMaxTranslateX * 2);
            }
        });
        animator.start();
    }

    /**
     * Replays the outer ring animation only while the ring is fully opaque at 100 progress. That
     * holds after updateNoticeState reaches the reminder but before the fade to 0.3; entries
     * already overdue when bound start at 0.3 and do not replay.
     */
    @Override
    public void onActive(int currentItem, int viewCount) {
        mIsActive = true;
        if (mLottieRemoteView != null && mLottieRemoteView.getAlpha() == 1 && mProgressNotice.getProgress() == 100) {
            mLottieRemoteView.playAnimation();
        }
    }

    /**
     * Clearing the flag stops updateNoticeState from playing the ring animation while the item is
     * not shown.
     */
    public void onInactive(int motionX) {
        mIsActive = false;
    }


    /**
     * Every constructor only delegates and then runs initLayout.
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
     * 字体类型标志
     */
    private int mStyleFlag = STYLE_FLAG_UNDEFINED;//STYLE_FLAG_UNDEFINED = 0;未定义
    private List<EffectTodoWidgetBean> mEffectTodoWidgetBeanList = new ArrayList<>();//小部件待办实体集合
    private EffectTodoWidgetBean mEffectTodoWidgetBean;//单个小部件待办实体
    private View mDividerView;

    /**
     * True for any offset of the row, including one partway through a settle.
     */
    public boolean hasSwipeRight() {
        return mTodo.getTranslationX() != 0;
    }


    /**
     * Opens the bound entry by its guid through MainThreadRunner.
     */
    private void gotoNotes() {
        MainThreadRunner.run(() -> EffectWidgetActions.openNote(mContext, mEffectTodoWidgetBean.todoGuid));
    }

    private void initLayout(Context context) {
        // Inflates into this view, so every findViewById below searches the inflated children.
        LayoutInflater.from(context).inflate(2131493082, this, true);
        mContext = context;
        mNoteContent = findViewById(R.id.note_content);//内容（a）
        mNoteContentOne = findViewById(R.id.note_content_one);//内容控件（b）
        // The second text starts hidden; only the enter animation fades it in.
        mNoteContentOne.setAlpha(0);
        mFinishTodoTip = findViewById(R.id.finish_todo_tip);//"完成"字样
        ViewUtils.applyTextStyle(mFinishTodoTip);
        FontUtils.setFontWeight(mFinishTodoTip.getPaint(), FontUtils.FontWeight.LEGACY_W750);
        mPathView = findViewById(R.id.path);//完成动画
        mProgressNotice = findViewById(R.id.progress_notice);//内部圆环进度条
        mLottieRemoteView = findViewById(R.id.lottie_view);//外圆环动画
        mLottieRemoteViewMaxTranslationY = getResources().getDimension(2131166195);//外圆环Y轴位移
        mProgressNoticeMaxTranslationY = getResources().getDimension(2131166198);
        mTodo = findViewById(R.id.todo);//待办内容区域总控件
        mDone = findViewById(R.id.done);
        mDividerView = findViewById(R.id.todo_effect_divider);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mFinishBgView = findViewById(R.id.todo_done_bg);//对勾背景
        // Deferred through post because mMaxTranslateX is still 0 during construction and is set
        // only by onMeasure.
        mFinishBgView.post(new Runnable() {
            @Override
            public void run() {
                mFinishBgView.setTranslationX(-mMaxTranslateX);
            }
        });

        TextStyleUtils.applyTextStyle(mContext, 5, mFinishTodoTip);

        // A click opens the note only while clicks are globally enabled and the row is at rest, so
        // tapping a swiped row does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ViewUtils.sClickEnabled) {
                    return;
                }
                if (mTodo.getTranslationX() == 0) {
                    gotoNotes();
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Calling super first lets the view's own click handling see every event, which is how a
        // tap reaches the click listener; the method itself consumes every event.
        super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtils2.d(TAG, "onTouchEvent:ACTION_DOWN");
                mIsMoving = false;
                mEventY = event.getRawY();
                mEventX = event.getRawX();
                mTranslateX = mTodo.getTranslationX();
                mIsSwipeRight = mTodo.getTranslationX() == 0;
                mDownMillis = System.currentTimeMillis();
                mCanPostToLauncher = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                float moveDeltaX = event.getRawX() - mEventX;
                float moveDeltaY = event.getRawY() - mEventY;

                // Because && binds tighter than ||, a drag starts when the horizontal move exceeds
                // the slop and the vertical one, e.g. dx 30 against dy 10 with a slop of 24; once
                // started, every later move counts.
                if (Math.abs(moveDeltaX) > mTouchSlop && Math.abs(moveDeltaX) > Math.abs(moveDeltaY) || mIsMoving) {
                    // A leftward drag from rest is given to the launcher before mIsMoving is set,
                    // so the row never moves for it.
                    if (mTodo.getTranslationX() == 0 && moveDeltaX < -mTouchSlop && mCanPostToLauncher) {
                        EffectWidgetActions.postWidgetToLauncher(this, mWidgetId);
                        return true;
                    }
                    mIsMoving = true;
                    mFinishBgView.setVisibility(VISIBLE);
                    setDeltaX(moveDeltaX);
                    mCanPostToLauncher = false;
                    // Dragging again cancels a pending finish, which turns the delay into an undo
                    // window.
                    mHandler.removeCallbacks(mScrollRunnable);
                }
                break;
            // A cancel is handled like a release; it schedules the finish if the row is past the
            // threshold, then settles.
            case MotionEvent.ACTION_CANCEL:
                LogUtils2.d(TAG, "onTouchEvent:ACTION_CANCEL");
                if (mTodo.getTranslationX() > mDoneTranslateX) {
                    mHandler.postDelayed(mScrollRunnable, FINISH_TODO_DELAY);
                }
                handleUp();
                break;
            case MotionEvent.ACTION_UP:
                float upDeltaX = event.getRawX() - mEventX;
                float upDeltaY = event.getRawY() - mEventY;
                // A tap means staying within the touch slop on both axes and lifting within twice
                // the tap timeout. The click listener opens the note, and a tap skips the
                // swipe settle.
                if (Math.abs(upDeltaX) < mTouchSlop && Math.abs(upDeltaY) < mTouchSlop && System.currentTimeMillis() - mDownMillis < ViewConfiguration.getTapTimeout() * 2) {
                    break;
                }
                LogUtils2.d(TAG, "onTouchEvent:ACTION_UP");
                // The finish is queued before the settle starts, and the settle carries the row to
                // full width in 400 ms, well inside the delay.
                if (mTodo.getTranslationX() > mDoneTranslateX) {
                    mHandler.postDelayed(mScrollRunnable, FINISH_TODO_DELAY);
                }
                handleUp();
                break;
        }
        return true;
    }

    /**
     * The new offset is the offset at the down event plus the drag distance, clamped to [0,
     * width]; e.g. a start of 0 and a drag of 500 on a 400 px row give 400.
     */
    private void setDeltaX(float deltaX) {
        float translateX = mTranslateX + deltaX;
        if (translateX < 0) {
            translateX = 0;
        }
        if (translateX > mMaxTranslateX) {
            translateX = mMaxTranslateX;
        }
        mTodo.setTranslationX(translateX);
        mFinishBgView.setTranslationX(-mMaxTranslateX + translateX);
        // From rest the tip stays hidden and the check mark follows the finger; from an offset row
        // the tip fades by the same formula handleUp uses, and the check mark stops following past
        // halfway.
        if (mIsSwipeRight) {
            mFinishTodoTip.setAlpha(0);
            mPathView.setProgress(translateX / mMaxTranslateX * 2);
            mPathView.setTranslationX((translateX - mPathView.getWidth()) / 2);
        } else {
            mFinishTodoTip.setAlpha(translateX >= mMaxTranslateX / 2.0f ? (translateX * 2.0f / mMaxTranslateX - 1.0f) : 0);
            mPathView.setProgress(translateX / mMaxTranslateX * 2);
            if (translateX < mMaxTranslateX / 2.0f) {
                mPathView.setTranslationX((translateX - mPathView.getWidth()) / 2);
            }
        }
    }

    private boolean mIsMoving;
    private int useState;
    private int mWidgetId;
    private int mPosition;
    private int mSpanHeight;

    private int dpToPx(float dp) {
        return EffectWidgetActions.dpToPx(getContext(), dp);
    }

    /**
     * Sends the finish request for the bound entry as an explicit broadcast to the widget
     * provider, carrying the widget id, the guid and the repeat mode, then stops the notice ticks.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {

            LogUtils2.d(TAG, "onTouchEvent:setTodoDone");
            Intent intent = new Intent();
            intent.setAction("com.android.notes.action.FINISH_TODO").setPackage("com.android.notes");

            // Naming the component makes the broadcast go only to that provider class in this
            // package.
            ComponentName name = new ComponentName(mContext, "com.android.notes.appwidget.effectwidget.EffectTodoAppWidgetProvider");

            intent.setComponent(name);
            intent.putExtra("widget", mWidgetId);
            intent.putExtra("guid", mEffectTodoWidgetBean.todoGuid);
            intent.putExtra("alarm_repeat_rule", mEffectTodoWidgetBean.repeatMode);

            mContext.sendBroadcast(intent);
            mHandler.removeCallbacks(mNoticeRunnable);
            EventTracker.report(getContext(), "040|78|1|12", true, "btm_name", "2");
        }
    };

    /**
     * Reads mEffectTodoWidgetBean, so it must run after setEffectTodoWidgetBean; a divider shows
     * only between consecutive entries sharing a color key. With keys color1, color1, color2 only
     * the first row shows one, and the last row never does.
     */
    public void setItemDivider(List<EffectTodoWidgetBean> effectTodoWidgetBeanList, int position) {
        if (effectTodoWidgetBeanList.size() - 1 == position) {
            mDividerView.setVisibility(GONE);
        } else {
            BaseTodoBean effectTodoWidgetBean = effectTodoWidgetBeanList.get(position + 1);
            if (TextUtils.equals(mEffectTodoWidgetBean.colorKey, effectTodoWidgetBean.colorKey)) {
                mDividerView.setVisibility(VISIBLE);
            } else {
                mDividerView.setVisibility(GONE);
            }
        }
    }

    /**
     * mLottieEndListenerAdded makes updateNoticeState attach the ring's end listener at most once
     * per view, because the flag is never reset.
     */
    private boolean mIsActive;
    private Runnable mProgressTickRunnable;
    private boolean mLottieEndListenerAdded;

    public void setEffectTodoWidgetBean(List<EffectTodoWidgetBean> effectTodoWidgetBeanList, int position) {
        LogUtils2.i(TAG, "setEffectTodoWidgetBean");
        // Pending ticks from a previous entry are removed first, because the same view can be
        // rebound to another entry.
        mHandler.removeCallbacks(mNoticeRunnable);
        if (mProgressTickRunnable != null) {
            mHandler.removeCallbacks(mProgressTickRunnable);
        }
        mEffectTodoWidgetBean = effectTodoWidgetBeanList.get(position);
        // Runs before the text is set, so both text views and later measurements see the
        // full-width mark.
        replaceSymbol();
        // The text size comes from the entry count: a single entry gets getTextSize's -1 code, and
        // more entries get 14.
        mNoteContent.setContentText(getContext(), mEffectTodoWidgetBean.content, getTextSize(effectTodoWidgetBeanList.size()));
        mNoteContentOne.setContentText(getContext(), mEffectTodoWidgetBean.content, getTextSize(effectTodoWidgetBeanList.size()));
        mCreateTime = mEffectTodoWidgetBean.createTime;//待办创建时间
        mReminderTime = mEffectTodoWidgetBean.reminderTime;// 待办提醒时间
        mLottieRemoteView.setVisibility(GONE);
        // The accessibility description is the content, then the formatted reminder if there is
        // one, then a fixed string, joined by commas.
        StringBuilder notchContent = new StringBuilder();
        notchContent.append(mEffectTodoWidgetBean.content);
        if (mReminderTime != 0) {
            notchContent.append(",").append(ColorKeyAllocator.formatReminderTime(mContext, mReminderTime, mEffectTodoWidgetBean.repeatMode));
        }
        notchContent.append(",").append(mContext.getResources().getString(2131755750));
        mNoteContent.setContentDescription(notchContent.toString());
        // The ring animation is chosen by the color key plus NOTICE_COLOR and falls back to
        // color1's.
        mLottieRemoteView.setAnimation(getItemColors(mEffectTodoWidgetBean.colorKey + NOTICE_COLOR, 2131689502));
        if (mCreateTime == 0) {
            LogUtils2.i(TAG, "createTime = 0");
            mCreateTime = mEffectTodoWidgetBean.createTime;
        }

        if (mReminderTime != 0) {
            mProgressNotice.setVisibility(VISIBLE);
            mLottieRemoteView.setVisibility(VISIBLE);
            // Past the reminder the ring is filled and dimmed at once, with no ticks scheduled.
            if (System.currentTimeMillis() > mReminderTime) {
                mProgressNotice.setProgress(100);
                mLottieRemoteView.setAlpha(0.3f);
            } else {
                mLottieRemoteView.setAlpha(1f);
                // Long division rounds down to whole tens: created at 0, reminder at 1000 and now
                // 370 give 370 * 10 / 1000 = 3, times 10 = 30.
                long progress = (System.currentTimeMillis() - mCreateTime) * 10 / (mReminderTime - mCreateTime) * 10;
                LogUtils2.i(TAG, "createTime = " + mCreateTime + " ; mReminderTime = " + mReminderTime + " ; progress = " + progress);
                mProgressNotice.setProgress((int) progress);
                // The tick computes the exact percentage, animates from the shown value over 300
                // ms, then lets updateNoticeState finish or schedule the next step.
                mProgressTickRunnable = new Runnable() {
                    @Override
                    public void run() {
                        int progress = mProgressNotice.getProgress();
                        int updateProgress =
                                (int)
                                        (
                                                100.0
                                                        *
                                                        (System.currentTimeMillis() - mCreateTime)
                                                        /
                                                        (mReminderTime - mCreateTime
                                                        )
                                        );
                        mProgressNoticeAnimator =
                                ObjectAnimator.ofInt(
                                        mProgressNotice,
                                        "Progress",
                                        progress,
                                        updateProgress);
                        mProgressNoticeAnimator.setInterpolator(new PathInterpolator(0.25f, 0.7f, 0.3f, 1f));
                        mProgressNoticeAnimator.
                                setDuration(300);
                        mProgressNoticeAnimator.start();
                        LogUtils2.i(TAG, "createTime = " + mCreateTime + " ; mReminderTime = " + mReminderTime + " ; progress = " + updateProgress);
                        updateNoticeState();
                    }
                };
                // The first tick waits until the next tenth of the span: 0 + 1000 / 10 * (30 / 10
                // + 1) - 370 = 30 ms in the example above.
                mHandler.postDelayed(mProgressTickRunnable, mCreateTime + (mReminderTime - mCreateTime) / 10 * (progress / 10 + 1) - System.currentTimeMillis());
            }
        } else {
            mProgressNotice.setVisibility(GONE);
            mLottieRemoteView.setVisibility(GONE);
        }
        // Binding always resets any swipe, putting the row at rest and the done background fully
        // off to the left.
        mTodo.setTranslationX(0);
        mFinishBgView.setTranslationX(-mMaxTranslateX);
        mTodo.setBackgroundColor(getResources().getColor(getItemColor(mEffectTodoWidgetBean.colorKey), null));
        mProgressNotice.setProgressDrawable(getResources().getDrawable(getItemColors(mEffectTodoWidgetBean.colorKey + PROGRESS_BACKGROUND,
                2131232746)));
        setUseState(STATE_USED);
        // The guid tag lets the widget's own views be identified by entry.
        setTag(mEffectTodoWidgetBean.todoGuid);
    }

    /**
     * Repeating progress step scheduled by updateNoticeState. It matches the first tick but uses
     * the default interpolator.
     */
    private final Runnable mNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            int progress = mProgressNotice.getProgress();
            int updateProgress =
                    (int)
                            (
                                    100.0
                                            *
                                            (System.currentTimeMillis() - mCreateTime)
                                            /
                                            (mReminderTime - mCreateTime)
                            );
            mProgressNoticeAnimator =
                    ObjectAnimator.ofInt(
                            mProgressNotice,
                            "Progress",
                            progress,
                            updateProgress);
            mProgressNoticeAnimator.setDuration(300);
            mProgressNoticeAnimator.start();
            updateNoticeState();
        }
    };

    /**
     * At or after the reminder time it fills the ring, plays the outer ring animation if the item
     * is active and reports once; the 200 ms fade from 1 to 0.3 starts when that animation ends.
     * Before the reminder it queues mNoticeRunnable a tenth of the span later, e.g. every 100 ms
     * for a 1000 ms span.
     */
    private void updateNoticeState() {
        if (System.currentTimeMillis() >= mReminderTime) {
            mProgressNotice.setProgress(100);
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.3f);
            valueAnimator.setDuration(200); // 设置时长
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    mLottieRemoteView.setAlpha(progress);
                }
            });
            // The listener starts the fade animator created on its first call, so later calls
            // reuse that same fade.
            if (!mLottieEndListenerAdded) {
                mLottieRemoteView.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        LogUtils2.i(TAG, "LottieRemoteView onAnimationEnd");
                        valueAnimator.start(); // lottie动画结束后将纯色外环显示
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        LogUtils2.i(TAG, "LottieRemoteView onAnimationStart");
                    }
                });
                mLottieEndListenerAdded = true;
            }
            // Removes any queued notice step so no ticks continue after completion.
            mHandler.removeCallbacks(mNoticeRunnable); // 删除定时runnable
            if (mIsActive) { // 如果widget的EffectTodoItemView处于前台则播放lottie动画
                mLottieRemoteView.playAnimation();
            }
            EventTracker.report(getContext(), "040|78|4|12", true);
        } else {
            mHandler.postDelayed(mNoticeRunnable, (mReminderTime - mCreateTime) / 10);
        }
    }

    public void setUseState(int useState) {
        this.useState = useState;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The full swipe distance is the whole measured width, and the done threshold is half of
        // it, in integer pixels.
        mMaxTranslateX = getMeasuredWidth();
        mDoneTranslateX = mMaxTranslateX / 2;
        float itemViewHeight = getMeasuredHeight();
        if (itemViewHeight > 0) {
            // With item height h and dimension d the outer ring rises (h - d) / 2 - d; e.g. h 300
            // and d 40 give 130 - 40 = 90.
            mLottieRemoteViewMaxTranslationY = (itemViewHeight - getResources().getDimension(2131166196)) / 2 - getResources().getDimension(2131166196);
            // The new offset is reapplied only to a visible ring that has already been moved, so
            // the multi-entry layout, whose offset is 0, is left untouched.
            if (mLottieRemoteView != null && mLottieRemoteView.getVisibility() != GONE && mLottieRemoteView.getTranslationY() != 0) {
                mLottieRemoteView.setTranslationY(-mLottieRemoteViewMaxTranslationY);
            }
        }

    }

    /**
     * Used when handing a drag to the launcher and in the finish broadcast.
     */
    public void setWidgetId(int widgetId) {
        mWidgetId = widgetId;
    }

    /**
     * Changes the bound entry's content itself, e.g. "buy milk!" becomes "buy milk！"; null or
     * empty content is left alone.
     */
    private void replaceSymbol() {
        String content = mEffectTodoWidgetBean.content;
        if (content == null || content.isEmpty()) {
            return;
        }
        if ('!' == content.charAt(content.length() - 1)) {
            mEffectTodoWidgetBean.content = content.substring(0, content.length() - 1) + '！';
        }
    }

    /**
     * Wraps the whole current text of mNoteContent in one underline span and gives the same text
     * to both views; the color comes from the key plus UNDERLINE_COLOR, falling back to color1's.
     */
    private void addContentUnderLineSpan() {
        LogUtils2.i(TAG, "addContentUnderLineSpan");
        SpannableString s =
                new SpannableString(mNoteContent.getText());
        TodoUnderLineSpan todoUnderLineSpan =
                new TodoUnderLineSpan(getResources().
                        getColor(getItemColors(mEffectTodoWidgetBean.colorKey + UNDERLINE_COLOR,
                                2131100263), null),
                        getSpanHeight());
        s.setSpan(todoUnderLineSpan, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mNoteContent.setText(s);
        mNoteContentOne.setText(s);
    }

    /**
     * Shorter text gets a taller underline: "call" with 4 characters gets 12 dp, 7 characters get
     * 10 dp and 11 or more get 8 dp.
     */
    private int getSpanHeight() {
        int length = mNoteContent.getText().toString().length();
        int spanHeight;
        if (length <= 4) {
            spanHeight = dpToPx(12);
        } else if (length <= 10) {
            spanHeight = dpToPx(10);
        } else {
            spanHeight = dpToPx(8);
        }

        return spanHeight;
    }

    private void removeContentUnderLineSpan() {
        LogUtils2.i(TAG, "removeContentUnderLineSpan");
        SpannableString s =
                new SpannableString(mNoteContent.getText());
        int end = s.length();
        TodoUnderLineSpan[] strikethroughSpan =
                s.getSpans(0, end, TodoUnderLineSpan.class);
        if (strikethroughSpan != null && strikethroughSpan.length > 0) {
            for (int i = 0, length = strikethroughSpan.length; i < length; i++) {
                s.removeSpan(strikethroughSpan[i]);
            }
        }
        mNoteContentOne.setText(s);
        mNoteContent.setText(s);
    }

    /**
     * The argument is the entry count, or the literal 1 or 3 the layout methods pass; only a count
     * of 1 yields -1, and every other count yields 14.
     */
    private float getTextSize(int length) {

        return length == 1 ? -1 : 14;
    }

    /**
     * An unknown or null key falls back to color1's background color.
     */
    private int getItemColor(String colorString) {
        return ITEM_COLOR_MAP.containsKey(colorString) ? ITEM_COLOR_MAP.get(colorString) : 2131100250;
    }

    private int getItemColors(String colorString, int defaultColorRes) {
        return ITEM_COLOR_MAP.containsKey(colorString) ? ITEM_COLOR_MAP.get(colorString) : defaultColorRes;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A null token removes every queued callback, so a detached view stops its ticks and any
        // pending finish request.
        super.onDetachedFromWindow();
        mHandler.removeCallbacksAndMessages(null);
        if (null != mProgressNoticeAnimator) {
            mProgressNoticeAnimator.cancel();
        }
    }
}

/*
 * Shows the empty state of an effect to-do widget. It inflates the empty layout into this
 * LinearLayout, wires its text and "create" row to VoiceTextUtils actions, and handles raw touches
 * on the container itself. A mostly horizontal drag past the touch slop goes to
 * VoiceTextUtils.dispatchToLauncher with the id from setWidgetId. A short, still tap opens the app
 * on a ThreadUtils worker. updateSimpleModeColor reads the shared ThemeColorManager color
 * parameter and either tints icons and text with its foreground color or restores resource colors.
 * mWidgetId stays 0 until setWidgetId is called, so any dispatch before that carries 0.
 */
package com.android.notes.appwidgets.appwidget.effectwidget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;

import com.android.notes.appwidgets.R;
import com.android.notes.appwidgets.appwidget.formatwidget.AdaptiveTextView;

import f3.AppLogger;
import f3.EnvironmentUtils;
import f3.HandwrittenPageEventListener;
import f3.ThreadUtils;

import k2.ColorParameter;

import r2.VoiceTextUtils;

import a3.ThemeColorManager;

/**
 * 背景待办空界面EmptyEffectTodoView
 */
@RemoteViews.RemoteView
public class EmptyEffectTodoView extends LinearLayout {
    private static final String TAG = "EFFECT-EmptyEffectTodoView";
    AdaptiveTextView emptyView;
    AdaptiveTextView clickCreateView;
    ImageView mIvClick;
    ImageView mIvVoice;
    /**
     * Scaled touch slop in pixels; ACTION_MOVE and ACTION_UP compare finger travel against it to
     * tell a drag from a tap.
     */
    private int mTouchSlop;
    /**
     * Raw screen coordinates and wall-clock time recorded at ACTION_DOWN; the later MOVE and UP
     * events of the same gesture measure against them.
     */
    private float mEventX;
    private float mEventY;
    private long mDownMillis;
    private int mWidgetId;
    private Context mContext;
    private LinearLayout mEmptyView;
    private LinearLayout mLlCreateTodo;

    public EmptyEffectTodoView(Context context) {
        super(context);
        initLayout(context);
    }

    public EmptyEffectTodoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public EmptyEffectTodoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    public EmptyEffectTodoView(Context context, AttributeSet attrs, int defStyle, int defStyleAttr) {
        super(context, attrs, defStyle, defStyleAttr);
        initLayout(context);
    }

    /**
     * Every constructor calls this. Because inflate attaches the layout to this view, dealView is
     * this view, so lookups through dealView or this search the same tree.
     */
    private void initLayout(Context context) {
        mContext = context;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        View dealView = LayoutInflater.from(context).inflate(R.layout.appwidgets_effect_todo_empty_layout, this, true);
        emptyView = dealView.findViewById(R.id.empty_text_view);
        mIvClick = dealView.findViewById(R.id.iv_click);
        mIvVoice = dealView.findViewById(R.id.iv_voice);
        clickCreateView = dealView.findViewById(R.id.click_create_todo);
        mEmptyView = dealView.findViewById(R.id.empty_content);
        // When EnvironmentUtils.isSupported() is false, both text views get their size adjusted
        // through HandwrittenPageEventListener with the argument 5.
        if (!EnvironmentUtils.isSupported()) {
            HandwrittenPageEventListener.adjustTextSize(context, 5, emptyView);
            HandwrittenPageEventListener.adjustTextSize(context, 5, clickCreateView);
        }
        // The lambdas read mWidgetId when they fire, not when they are registered, so a later
        // setWidgetId still takes effect here. Opening the app runs through ThreadUtils.execute
        // rather than on the calling thread.
        emptyView.setOnDispatchToLauncherListener(() -> {
            VoiceTextUtils.dispatchToLauncher(this, mWidgetId);
        });
        emptyView.setOnDispatchToUpListener(() -> {
            ThreadUtils.execute(() -> VoiceTextUtils.openApp(mContext, null));
        });
        mLlCreateTodo = findViewById(R.id.ll_create_todo);
        mLlCreateTodo.setOnClickListener(view -> {
            VoiceTextUtils.createTodo(mContext);
        });

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        AppLogger.log(TAG, " onFinishInflate: ");
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppLogger.log(TAG, "onTouchEvent here! event.getAction() =" + event.getAction());
        switch (event.getAction()) {
            // Returning true on DOWN keeps this view as the receiver of the rest of the gesture,
            // which the MOVE and UP branches rely on.
            case MotionEvent.ACTION_DOWN:
                mDownMillis = System.currentTimeMillis();
                mEventY = event.getRawY();
                mEventX = event.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float yMove = event.getRawY() - mEventY;
                float xMove = event.getRawX() - mEventX;
                // Example with slop 24: dx 30, dy 10 dispatches, while dx 30, dy 40 does nothing
                // because it is mostly vertical. The check runs on every MOVE past the threshold,
                // so one drag can dispatch several times.
                if (Math.abs(xMove) > mTouchSlop && Math.abs(xMove) > Math.abs(yMove)) {
                    VoiceTextUtils.dispatchToLauncher(this, mWidgetId);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float upX = event.getRawX() - mEventX;
                float upY = event.getRawY() - mEventY;
                // A tap must stay under the slop on both axes and lift within twice the tap
                // timeout; if getTapTimeout() returns 100, that is under 200 ms. Anything else
                // goes to the default handling.
                if (Math.abs(upX) < mTouchSlop && Math.abs(upY) < mTouchSlop
                        && System.currentTimeMillis() - mDownMillis < ViewConfiguration.getTapTimeout() * 2) {
                    // The app opens only when emptyView has no horizontal translation; a tap while
                    // it is shifted is consumed without action.
                    if (emptyView.getTranslationX() == 0) {
                        ThreadUtils.execute(() -> VoiceTextUtils.openApp(mContext, null));
                    }
                } else {
                    return super.onTouchEvent(event);
                }
                return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setWidgetId(int id) {
        mWidgetId = id;
    }

    /**
     * If there is no color parameter, the method returns and the current colors stay. Otherwise
     * the icons are reset first, so the tints below apply to the base drawables.
     */
    public void updateSimpleModeColor() {
        AppLogger.log(TAG, "updateSimpleModeColor   22222 ");
        ColorParameter parameter = ThemeColorManager.getInstance().getColorParameter();
        if (parameter == null) {
            AppLogger.log(TAG, "updateSimpleModeColor   parameter is null");
            return;
        }
        if (mIvVoice != null) {
            mIvVoice.setImageResource(R.drawable.appwidgets_vd_effect_todo_arrow);
        }
        if (mIvClick != null) {
            mIvClick.setImageResource(R.drawable.appwidgets_vd_effect_todo_create);
        }
        int emptyBgType = parameter.mode;
        int textFgColor = parameter.foregroundColor;
        AppLogger.log(TAG, "updateSimpleModeColor   parameter:" + parameter + " ,mIvVoice = " + mIvVoice + ", mIvClick = " + mIvClick);
        // Modes 1 and 2 use the parameter's foreground color at 0.6 alpha and its background
        // color. Every other mode restores resource colors and alpha 1, which undoes a previous
        // 0.6 setting.
        if (emptyBgType == 1 || emptyBgType == 2) {
            if (mIvVoice != null) {
                mIvVoice.setColorFilter(textFgColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (emptyView != null) {
                emptyView.setTextColor(textFgColor);
                emptyView.setAlpha(0.6f);
            }

            if (mIvClick != null) {
                mIvClick.setColorFilter(textFgColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (clickCreateView != null) {
                clickCreateView.setTextColor(textFgColor);
                clickCreateView.setAlpha(0.6f);
            }

            if (mEmptyView != null) {
                mEmptyView.setBackgroundColor(parameter.backgroundColor);
            }
        } else {
            if (emptyView != null) {
                emptyView.setTextColor(getContext().getColor(R.color.appwidgets_empty_effect_todo_text_color));
                emptyView.setAlpha(1f);
            }
            if (clickCreateView != null) {
                clickCreateView.setTextColor(getContext().getColor(R.color.appwidgets_empty_effect_todo_text_color));
                clickCreateView.setAlpha(1f);
            }
            if (mIvVoice != null) {
                mIvVoice.setColorFilter(getContext().getColor(R.color.effect_yellow), PorterDuff.Mode.SRC_ATOP);
            }
            if (mIvClick != null) {
                mIvClick.setColorFilter(getContext().getColor(R.color.effect_yellow), PorterDuff.Mode.SRC_ATOP);
            }
            if (mEmptyView != null) {
                mEmptyView.setBackgroundColor(getContext().getColor(R.color.appwidgets_effect_todo_bg_color));
            }
        }
    }


}

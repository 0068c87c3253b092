package com.android.notes.appwidget.effectwidget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.android.notes.R;
import com.android.notes.appwidget.formatwidget.AdaptiveTextView;
import com.android.notes.TextStyleUtils;
import com.android.notes.utils.DeviceStateUtils;
import com.android.notes.utils.LogUtils;
import com.android.notes.utils.MainThreadRunner;

import widget.EffectWidgetActions;

@RemoteViews.RemoteView
public class EmptyEffectTodoView extends RelativeLayout {
    private static final String TAG = "EFFECT-EmptyEffectTodoView";
    AdaptiveTextView emptyView;

    private Context mContext;
    private float mEventX;
    private float mEventY;
    private long mDownMillis;
    /**
     * Stays 0 until setWidgetId is called, and is read each time a gesture is handed to the
     * launcher.
     */
    private int mWidgetId;
    /**
     * Distance in pixels a touch may move before it stops counting as a tap.
     */
    private int mTouchSlop;

    public EmptyEffectTodoView(Context context) {
        super(context);
        initLayout(context);
    }

    public EmptyEffectTodoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public EmptyEffectTodoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    public EmptyEffectTodoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    private void initLayout(Context context) {
        mContext = context;
        ViewConfiguration mViewConfiguration = ViewConfiguration.get(mContext);
        mTouchSlop = mViewConfiguration.getScaledTouchSlop();
        emptyView = (AdaptiveTextView) LayoutInflater.from(context).inflate(R.layout.effect_todo_empty_layout, this, true)
                .findViewById(R.id.empty_view);
        // The text style is skipped in the device state reported by DeviceStateUtils.
        if (!DeviceStateUtils.shouldSkipTextStyle()) {
            TextStyleUtils.applyTextStyle(context, 5, emptyView);
        }
        emptyView.setOnDispatchToLauncherListener(() -> {
            EffectWidgetActions.dispatchToLauncher(EmptyEffectTodoView.this, mWidgetId);
        });
        emptyView.setOnDispatchToUpListener(() -> {
            // The click action is run through MainThreadRunner, as on a plain tap.
            MainThreadRunner.run(() -> {
                EffectWidgetActions.handleClick(context, null);
            });
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtils.log(TAG, "onTouchEvent here! event.getAction() =" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownMillis = System.currentTimeMillis();
                mEventY = event.getRawY();
                mEventX = event.getRawX();

                // Returning true on DOWN claims the gesture, so MOVE and UP events keep arriving
                // here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float detailY = event.getRawY() - mEventY;
                float detailX = event.getRawX() - mEventX;
                // The movement must pass the slop and be more horizontal than vertical: with slop
                // 24, dx 30 and dy 10 hands off, while dx 30 and dy 40 does not; each such MOVE
                // hands off again.
                if (Math.abs(detailX) > mTouchSlop && Math.abs(detailX) > Math.abs(detailY)) {
                    EffectWidgetActions.dispatchToLauncher(EmptyEffectTodoView.this, mWidgetId);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float upDetailX = event.getRawX() - mEventX;
                float upDetailY = event.getRawY() - mEventY;

                // A tap stays within the slop on both axes and lasts less than twice the tap
                // timeout. CANCEL is handled like UP, but a cancelled gesture meeting these limits
                // does not count as a click.
                if (Math.abs(upDetailX) < mTouchSlop && Math.abs(upDetailY) < mTouchSlop &&
                    (System.currentTimeMillis() - mDownMillis < ViewConfiguration.getTapTimeout() * 2L)) {
                    // The click fires only on a real UP and only while the empty text view is not
                    // shifted sideways.
                    if (emptyView.getTranslationX() == 0 && event.getAction() == MotionEvent.ACTION_UP) {
                        MainThreadRunner.run(() -> {
                            EffectWidgetActions.handleClick(mContext, null);
                        });
                    }
                    return true;
                }
                // Gestures that are not taps fall back to RelativeLayout's default handling.
                return super.onTouchEvent(event);

            default:
                return super.onTouchEvent(event);
        }
    }
    public void setWidgetId(int widgetId){
        mWidgetId = widgetId;
    }
}

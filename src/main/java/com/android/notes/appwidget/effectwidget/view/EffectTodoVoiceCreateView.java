package com.android.notes.appwidget.effectwidget.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.TextStyleUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 待办widget语音新建待办View
 */
@RemoteViews.RemoteView
public class EffectTodoVoiceCreateView extends RelativeLayout {

    private static final String TAG = "EFFECT-EffectTodoVoiceCreateView";
    private TextView mGuideView;
    private TextView mFeedbackText;
    private TextView mIdentifyErrorText;
    private TextView mNetWork;
    private TextView mCancelView;
    private View mCancelBtn;
    private TextView mPullDownDescTextView;
    private View mVoiceCreateTodo;
    private VoiceAnimatedView mVoiceAnimatedView;

    /**
     * Updated on every measure pass and 0 before the first one, so scroll animators built earlier
     * slide the tip only half of mDefaultTranslationY.
     */
    private int mMaxHeight;
    private float mDefaultTranslationY;
    private Context mContext;
    /**
     * Holds the delayed auto-cancel clicks posted by error states, and is cleared so a queued
     * click cannot fire after a manual cancel or detach.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    //避免重复点击
    private long mClickTimeMillis;

    public EffectTodoVoiceCreateView(Context context) {
        super(context);
        initLayout(context);
    }

    public EffectTodoVoiceCreateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public EffectTodoVoiceCreateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    public EffectTodoVoiceCreateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    /**
     * Starts settings only when some activity resolves the intent, and NEW_TASK allows starting it
     * from a non-Activity context.
     */
    private void goToSettings() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    private void initLayout(Context context) {
        mContext = context;
        NotesApplication.ensureInitialized(context);
        LayoutInflater.from(context).inflate(R.layout.effect_todo_voice_create_layout, this, true);
        mPullDownDescTextView = findViewById(R.id.tips);
        mVoiceCreateTodo = findViewById(R.id.voice_create_todo_layout);
        // The voice panel starts fully transparent and is faded in by the scroll animators.
        mVoiceCreateTodo.setAlpha(0);
        mGuideView = (TextView) findViewById(R.id.title_text);
        FontUtils.setFontWeight(mGuideView.getPaint(), FontUtils.FontWeight.LEGACY_W650);
        mFeedbackText = (TextView) findViewById(R.id.feedbabck_text);
        FontUtils.setFontWeight(mFeedbackText.getPaint(), FontUtils.FontWeight.LEGACY_W600);
        mCancelView = (TextView) findViewById(R.id.card_text);
        FontUtils.setFontWeight(mCancelView.getPaint(), FontUtils.FontWeight.LEGACY_W700);
        mNetWork = findViewById(R.id.network_text);
        FontUtils.setFontWeight(mNetWork.getPaint(), FontUtils.FontWeight.LEGACY_W650);
        mNetWork.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSettings();
            }
        });
        mIdentifyErrorText = findViewById(R.id.identify_error_base_text);
        FontUtils.setFontWeight(mIdentifyErrorText.getPaint(), FontUtils.FontWeight.LEGACY_W600);
        mVoiceAnimatedView = findViewById(R.id.voice_animated_view);
        mCancelBtn = findViewById(R.id.cancel);
        mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                long curTimeMillis = System.currentTimeMillis();
                // Debounce with a 500 ms gap: taps at 1000 and 1300 ms send one broadcast, and a
                // tap at 1600 ms sends another; the first tap always passes because the stored
                // time starts at 0.
                if (curTimeMillis - mClickTimeMillis > 500) {
                    mClickTimeMillis = curTimeMillis;
                    // Drops any pending auto-cancel so this cancel is not followed by a second
                    // broadcast.
                    mHandler.removeCallbacksAndMessages(null);
                    Intent intent = new Intent();
                    intent.setAction("com.android.notes.action.CANCEL_CREATE_TODO");
                    intent.setPackage("com.android.notes");
                    intent.setComponent(new ComponentName(mContext, "com.android.notes.appwidget.effectwidget.EffectTodoAppWidgetProvider"));
                    mContext.sendBroadcast(intent);
                }
            }
        });
        mDefaultTranslationY = context.getResources().getDimension(R.dimen.todo_card_expanding_gap);
        // Applies the same text style level to every text on the card.
        TextStyleUtils.applyTextStyle(mContext, 5, mPullDownDescTextView, mGuideView,
            mFeedbackText, mCancelView, mNetWork, mIdentifyErrorText);
    }

    /**
     * Returns unstarted animators for the caller to run: the tip slides from its current offset to
     * -(height - gap)/2 and fades out while the voice panel fades in; with height 400 and gap 40
     * the tip ends at -180.
     */
    public List<Animator> createScrollAnimatorList() {
        List<Animator> animatorList = new ArrayList<>();
        float startTranslationY = mPullDownDescTextView.getTranslationY();
        float endTranslationY = -(mMaxHeight - mDefaultTranslationY) / 2;
        animatorList.add(ObjectAnimator.ofFloat(mPullDownDescTextView, "translationY", startTranslationY, endTranslationY));
        animatorList.add(ObjectAnimator.ofFloat(mVoiceCreateTodo, "alpha", 0f, 1f));
        animatorList.add(ObjectAnimator.ofFloat(mPullDownDescTextView, "alpha", 1f, 0f));
        return animatorList;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mMaxHeight = this.getMeasuredHeight();
    }

    /**
     * Restores the guide state and re-enables the cancel button that showTextReachMaxError
     * disables.
     */
    public void reset() {
        mPullDownDescTextView.setTranslationY(0);
        mPullDownDescTextView.setAlpha(1);
        mVoiceCreateTodo.setAlpha(0);
        mGuideView.setVisibility(VISIBLE);
        mFeedbackText.setVisibility(GONE);
        mNetWork.setVisibility(GONE);
        mCancelView.setVisibility(VISIBLE);
        mIdentifyErrorText.setVisibility(GONE);
        mCancelBtn.setClickable(true);
    }

    /**
     * Reports the error text as clickable and, 100 ms later, once it is shown, sends a hover-enter
     * event so accessibility services move to it.
     */
    public void setAccessibilityInfo() {
        mIdentifyErrorText.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                if (info != null) {
                    info.setClickable(true);
                }
            }
        });
        mIdentifyErrorText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIdentifyErrorText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            }
        }, 100);
    }

    public void setPullDownDescAlpha(float alpha) {
        mPullDownDescTextView.setAlpha(alpha);
    }

    public void setPullDownDescTranslateY(float translationY) {
        mPullDownDescTextView.setTranslationY(translationY);
    }

    public void showFeedbackView(String text) {
        LogUtils.log(TAG, "showFeedbackView");
        mGuideView.setVisibility(GONE);
        // Empty text means recognition failed: the error is shown and the card cancels itself
        // after 2 s through the cancel button's own click path.
        if (TextUtils.isEmpty(text)) {
            mFeedbackText.setVisibility(GONE);
            mCancelView.setVisibility(GONE);
            mIdentifyErrorText.setText(getContext().getResources().getString(R.string.voice_identify_error));
            mIdentifyErrorText.setVisibility(VISIBLE);
            setAccessibilityInfo();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCancelBtn.performClick();
                }
            }, 2000L);
        } else {
            mFeedbackText.setVisibility(VISIBLE);
            mIdentifyErrorText.setVisibility(GONE);
            mCancelView.setVisibility(VISIBLE);
            mFeedbackText.setText(text);
        }
    }

    /**
     * Shows the network hint, makes the settings link visible and cancels automatically after 2 s.
     */
    public void showNetWorkError() {
        mGuideView.setVisibility(GONE);
        mFeedbackText.setVisibility(GONE);
        mIdentifyErrorText.setVisibility(VISIBLE);
        mIdentifyErrorText.setText(mContext.getResources().getString(R.string.network_set));
        mCancelView.setVisibility(GONE);
        mNetWork.setVisibility(VISIBLE);
        setAccessibilityInfo();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCancelBtn.performClick();
            }
        }, 2000L);
    }

    /**
     * Unlike the other error states, this one posts no auto-cancel and makes the cancel button
     * non-clickable until reset() runs.
     */
    public void showTextReachMaxError() {
        mGuideView.setVisibility(GONE);
        mFeedbackText.setVisibility(GONE);
        mIdentifyErrorText.setVisibility(VISIBLE);
        mIdentifyErrorText.setText(mContext.getResources().getString(R.string.voice_text_reach_max_hint));
        mCancelView.setVisibility(GONE);
        mNetWork.setVisibility(GONE);
        stopVoiceAnim();
        mCancelBtn.setClickable(false);
    }

    public void stopVoiceAnim() {
        mVoiceAnimatedView.stopVoiceAnim(0);
    }
}

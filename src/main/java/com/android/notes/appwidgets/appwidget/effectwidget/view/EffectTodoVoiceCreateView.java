/*
 * Runs the panel for creating a to-do by voice inside an effect widget: it inflates a pad or phone
 * layout, then swaps between a guide prompt, recognized-text feedback, a recognition error, a
 * network error and a word-limit error. A host drives the pull-down reveal, either step by step
 * through setPullDownDescTranslateY and setPullDownDescAlpha or with the animators from
 * createScrollAnimatorList, whose end point uses the height stored by onMeasure. Cancelling goes
 * through the cancel button, which broadcasts a cancel action to EffectTodoAppWidgetProvider. The
 * recognition-error and network-error paths click that button themselves after two seconds through
 * a main-looper Handler, whose pending tasks are dropped on a manual cancel and on detach. reset
 * returns the views to the guide state, and updateSimpleModeColor recolours them from
 * ThemeColorManager.
 */
package com.android.notes.appwidgets.appwidget.effectwidget.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.notes.appwidget.effectwidget.EffectTodoAppWidgetProvider;
import com.android.notes.appwidgets.R;
import com.android.notes.appwidgets.utils.FontUtils;
import com.torviria.widget.soundwave.nonrealtime.VSoundWaveView;

import common.AnimUtils;
import common.AppLogger;
import common.DeviceUtils;
import common.HandwrittenPageEventListener;

import java.util.ArrayList;
import java.util.List;

import model.ColorParameter;

import theme.ThemeColorManager;

/**
 * The annotation declares the class as one that RemoteViews may inflate from a layout.
 */
@RemoteViews.RemoteView
public class EffectTodoVoiceCreateView extends RelativeLayout {

    private static final String TAG = "EFFECT-EffectTodoVoiceCreateView";

    private TextView mFeedbackText;
    private TextView mGuideView;
    private TextView mCancelView;
    private TextView mPullDownDescTextView;
    private ImageView mIvPullDown;
    private TextView mNetWork;
    private TextView mIdentifyErrorText;
    private VSoundWaveView mVoiceAnimatedView;
    private LinearLayout mPullDownDescLayout;
    /**
     * Height from the latest measure pass. It stays 0 until the first onMeasure, and
     * createScrollAnimatorList uses it as the scroll range.
     */
    private int mMaxHeight;
    private Context mContext;
    private View mVoiceCreateTodo;
    /**
     * Read from a dimension resource in initLayout and subtracted from mMaxHeight to size the
     * scroll distance.
     */
    private float mDefaultTranslationY;
    private View mCancelBtn;
    /**
     * Time of the last accepted cancel click. Starting at 0, the first click always passes the 500
     * ms check.
     */
    private long mClickTimeMillis;

    /**
     * Bound to the main looper so the delayed auto-cancel runs on the UI thread. Clearing it with
     * a null token drops every pending auto-cancel at once.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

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

    public EffectTodoVoiceCreateView(Context context, AttributeSet attrs, int defStyleAttr,
                                     int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    /**
     * Keeps only the views whose visibility must change: visible ones when hiding, non-visible
     * ones when showing. Views to show are made VISIBLE at alpha 0 right away so the fade starts
     * transparent. For example, hiding mGuideView (GONE) and mCancelView (VISIBLE) returns only
     * mCancelView.
     */
    private ArrayList<View> getAnimViews(boolean show, View... views) {
        ArrayList<View> animViews = new ArrayList<>();
        for (View view : views) {
            if ((!show && view.getVisibility() == View.VISIBLE)
                    || (show && view.getVisibility() != View.VISIBLE)) {
                animViews.add(view);
                if (show) {
                    view.setAlpha(0f);
                    view.setVisibility(VISIBLE);
                }
            }
        }
        return animViews;
    }


    /**
     * Opens system settings only if an activity resolves for the intent, so startActivity is never
     * reached with nothing to handle it. NEW_TASK is required when starting an activity from a
     * non-Activity context.
     */
    private void goToSettings() {
        Intent networkIntent = new Intent(Settings.ACTION_SETTINGS);
        ComponentName networkComponentName = networkIntent.resolveActivity(mContext.getPackageManager());
        if (networkComponentName != null) {
            networkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(networkIntent);
        }
    }

    /**
     * All four constructors end here, so every instance has the same children, fonts, listeners
     * and dimension.
     */
    private void initLayout(Context context) {
        mContext = context;
        int layoutId;
        if (DeviceUtils.isPad()) {
            layoutId = R.layout.appwidgets_effect_todo_voice_create_pad;
        } else {
            layoutId = R.layout.appwidgets_effect_todo_voice_create;
        }
        // attachToRoot is true, so the inflated children become children of this view and the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(layoutId, this, true);
        mPullDownDescTextView = findViewById(R.id.pull_down_desc);
        mPullDownDescLayout = findViewById(R.id.ll_pull_down);
        mVoiceCreateTodo = findViewById(R.id.voice_create_todo);
        // The to-do panel starts transparent and only appears through the alpha animator in
        // createScrollAnimatorList.
        mVoiceCreateTodo.setAlpha(0f);
        mIvPullDown = findViewById(R.id.iv_pull_down);
        mGuideView = findViewById(R.id.voice_to_create_todo);
        FontUtils.setPaintTypeface(context, mGuideView.getPaint(), FontUtils.FontWeight.LEGACY_W650);
        mFeedbackText = findViewById(R.id.feed_back);
        FontUtils.setPaintTypeface(context, mFeedbackText.getPaint(), FontUtils.FontWeight.LEGACY_W600);
        mCancelView = findViewById(R.id.click_to_cancel);
        FontUtils.setPaintTypeface(context, mCancelView.getPaint(), FontUtils.FontWeight.LEGACY_W700);
        mNetWork = findViewById(R.id.set_up_network);
        FontUtils.setPaintTypeface(context, mNetWork.getPaint(), FontUtils.FontWeight.LEGACY_W650);
        mNetWork.setOnClickListener((v) ->
                goToSettings());
        mIdentifyErrorText = findViewById(R.id.identify_error);
        FontUtils.setPaintTypeface(context, mIdentifyErrorText.getPaint(), FontUtils.FontWeight.LEGACY_W600);
        mVoiceAnimatedView = findViewById(R.id.voice_animator);
        mCancelBtn = findViewById(R.id.cancel_btn);
        mCancelBtn.setOnClickListener((v)->{
            // 防快速点击
            if (System.currentTimeMillis() - mClickTimeMillis > 500) {
                mClickTimeMillis = System.currentTimeMillis();
                // Drops any pending two-second auto-cancel, so a manual cancel is not followed by
                // a second cancel broadcast.
                mHandler.removeCallbacksAndMessages(null);
                Intent intent = new Intent();
                intent.setAction("com.android.notes.action.CANCEL_CREATE_TODO");
                intent.setPackage("com.android.notes");
                // The explicit component sends the cancel action only to the widget provider.
                intent.setComponent(new ComponentName(mContext, EffectTodoAppWidgetProvider.class));
                mContext.sendBroadcast(intent);
            }
        });
        mDefaultTranslationY = mContext.getResources().getDimension(R.dimen.appwidgets_effect_todo_voice_default_translation_y);
        HandwrittenPageEventListener.limitFontLevel(mContext, 5, mPullDownDescTextView, mGuideView, mFeedbackText, mCancelView, mNetWork, mIdentifyErrorText);
    }

    /**
     * Cross-fades two view sets with blur. Views to show get alpha value and blur 20 - 20*value,
     * and views to hide get the reverse. At value 0.5, both sets sit at alpha 0.5 and blur 10.
     * setRenderEffect exists only from Android 12 (S), so older devices get the fade alone.
     */
    private void startFeedbackAnim(ArrayList<View> gone, ArrayList<View> visible) {
        AnimUtils.createAnim(0.25f,
                (anim, value, fraction) -> {
                    for (View show : visible) {
                        show.setAlpha(value);
                        if (Build.VERSION.SDK_INT >= VERSION_CODES.S) {
                            show.setRenderEffect(AnimUtils.createBlurEffect(20.0f - value * 20.0f));
                        }
                    }
                    for (View show : gone) {
                        show.setAlpha(1.0f - value);
                        if (Build.VERSION.SDK_INT >= VERSION_CODES.S) {
                            show.setRenderEffect(AnimUtils.createBlurEffect(value * 20.0f));
                        }
                    }
                },
                (anim, isReverse, value, fraction) -> {
                    // When the animation ends, hidden views go GONE but get alpha 1 and no blur
                    // back. This lets the direct setVisibility calls in the error methods show
                    // them fully opaque later.
                    for (View hide : gone) {
                        hide.setVisibility(View.GONE);
                        hide.setAlpha(1f);
                        if (Build.VERSION.SDK_INT >= VERSION_CODES.S) {
                            hide.setRenderEffect(AnimUtils.createBlurEffect(0));
                        }
                    }
                    for (View show : visible) {
                        show.setVisibility(View.VISIBLE);
                        show.setAlpha(1f);
                        if (Build.VERSION.SDK_INT >= VERSION_CODES.S) {
                            show.setRenderEffect(AnimUtils.createBlurEffect(0));
                        }
                    }

                }).start();
    }

    /**
     * Returns three animators that are not yet started and have no duration set: the pull-down row
     * slides up and fades out while the to-do panel fades in. The slide goes from the current
     * translationY to -(mMaxHeight - mDefaultTranslationY) / 2. For example, 600 and 100 give
     * -250. Called before any measure, with 0 and 100, it gives +50.
     */
    public List<Animator> createScrollAnimatorList() {
        List<Animator> animators = new ArrayList<>();
        float value = mPullDownDescLayout.getTranslationY();
        float translateValue = -(mMaxHeight - mDefaultTranslationY) / 2.0f;
        Animator pullDownTranslationYAnimator = ObjectAnimator.ofFloat(mPullDownDescLayout, "translationY", value, translateValue);
        Animator voiceCreateTodoAlphaAnimator = ObjectAnimator.ofFloat(mVoiceCreateTodo, "alpha", 0.0f, 1.0f);
        Animator pullDownAlphaAnimator = ObjectAnimator.ofFloat(mPullDownDescLayout, "alpha", 1.0f, 0.0f);
        animators.add(pullDownTranslationYAnimator);
        animators.add(voiceCreateTodoAlphaAnimator);
        animators.add(pullDownAlphaAnimator);
        return animators;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending auto-cancel from clicking the button after the view has left the window.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //动画最大不能超过这个值
        mMaxHeight = getMeasuredHeight();
    }

    /**
     * Puts back the state that initLayout and the guide prompt start from. It also makes the
     * cancel button clickable again after showTextReachMaxError turned that off.
     */
    public void reset() {
        mPullDownDescLayout.setTranslationY(0.0f);
        mPullDownDescLayout.setAlpha(1f);
        mVoiceCreateTodo.setAlpha(0.0f);
        mGuideView.setVisibility(VISIBLE);
        mFeedbackText.setVisibility(GONE);
        mNetWork.setVisibility(GONE);
        mCancelView.setVisibility(VISIBLE);
        mIdentifyErrorText.setVisibility(GONE);
        mCancelBtn.setClickable(true);
    }

    /**
     * Marks the error text's accessibility node as clickable. 100 ms later it sends a hover-enter
     * event for the text. This uses the view's own postDelayed, not mHandler, so clearing mHandler
     * does not cancel it.
     */
    public void setAccessibilityInfo() {
        mIdentifyErrorText.setAccessibilityDelegate(new AccessibilityDelegate() {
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

    /**
     * Logs instead of throwing when the row is missing.
     */
    public void setPullDownDescAlpha(float alpha) {
        if (mPullDownDescLayout != null) {
            mPullDownDescLayout.setAlpha(alpha);
        } else {
            AppLogger.error(TAG, "setPullDownDescAlpha  mPullDownDescLayout is null");
        }
    }

    public void setPullDownDescTranslateY(float translateY) {
        mPullDownDescLayout.setTranslationY(translateY);
    }

    /**
     * A null or empty message means nothing was recognized. Then the error text fades in, the
     * guide, cancel hint and feedback fade out, and a cancel follows after two seconds. A
     * non-empty message fades in the cancel hint and feedback and fades out the guide and error.
     */
    public void showFeedbackView(String feedbackMsg) {
        AppLogger.info(TAG, "showFeedbackView");
        //没识别到语音
        if (TextUtils.isEmpty(feedbackMsg)) {
            // The cross-fade runs only on the first switch into this state. Later calls just set
            // the text.
            if (mIdentifyErrorText.getVisibility() != VISIBLE) {
                startFeedbackAnim(
                        getAnimViews(false, mGuideView, mCancelView, mFeedbackText),
                        getAnimViews(true, mIdentifyErrorText));
            }
            // The text is set even when the animation is skipped, because getAnimViews has already
            // made the error view visible at alpha 0 on the animated path.
            mIdentifyErrorText.setText(getContext().getResources().getString(R.string.sorry_identify_failed));
            setAccessibilityInfo();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //2s后触发取消事件
                    mCancelBtn.performClick();
                }
            }, 2000);
        } else {
            //识别到语音
            if (mFeedbackText.getVisibility() != VISIBLE) {
                // getAnimViews leaves out mCancelView when it is already visible, so only views
                // that actually change are animated.
                startFeedbackAnim(
                        getAnimViews(false, mGuideView, mIdentifyErrorText),
                        getAnimViews(true, mCancelView, mFeedbackText));
            }
            mFeedbackText.setText(feedbackMsg);
        }
    }

    /**
     * Switches to the network error without animation. It shows the link that opens system
     * settings and posts the same two-second auto-cancel as a failed recognition.
     */
    public void showNetWorkError() {
        mGuideView.setVisibility(GONE);
        mFeedbackText.setVisibility(GONE);
        mIdentifyErrorText.setVisibility(VISIBLE);
        mIdentifyErrorText.setText(mContext.getResources().getString(R.string.voice_to_create_todo_without_network));
        mCancelView.setVisibility(GONE);
        mNetWork.setVisibility(VISIBLE);
        setAccessibilityInfo();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //2s后触发取消事件
                mCancelBtn.performClick();
            }
        }, 2000);
    }

    //字数超过最大时的报错处理
    public void showTextReachMaxError() {
        // Unlike the other errors, this one posts no auto-cancel. It stops the sound wave and
        // makes the cancel button unclickable until reset, so a tap cannot dismiss the message.
        mGuideView.setVisibility(GONE);
        mFeedbackText.setVisibility(GONE);
        mIdentifyErrorText.setVisibility(VISIBLE);
        mIdentifyErrorText.setText(mContext.getResources().getString(R.string.reach_max_words));
        mCancelView.setVisibility(GONE);
        mNetWork.setVisibility(GONE);
        stopVoiceAnim();
        mCancelBtn.setClickable(false);
    }

    /**
     * Cross-blurs the two layers: the pull-down row blurs from 0 to 20 while the to-do panel
     * sharpens from 20 to 0. Both blurs are cleared at the end, so no render effect stays. Below
     * Android 12 the animation still runs but changes nothing.
     */
    public void startBlurAnim() {
        AnimUtils.createAnim(0.25f,
                (anim, value, fraction) -> {
                    if (Build.VERSION.SDK_INT >= VERSION_CODES.S) {
                        float blurValue = value * 20.0f;
                        mPullDownDescLayout.setRenderEffect(AnimUtils.createBlurEffect(blurValue));
                        mVoiceCreateTodo.setRenderEffect(AnimUtils.createBlurEffect(20.0f - blurValue));
                    }
                },
                (anim, isReverse, value, fraction) -> {
                    if (Build.VERSION.SDK_INT >= VERSION_CODES.S) {
                        mPullDownDescLayout.setRenderEffect(AnimUtils.createBlurEffect(0));
                        mVoiceCreateTodo.setRenderEffect(AnimUtils.createBlurEffect(0));
                    }

                }).start();
    }

    public void stopVoiceAnim() {
        mVoiceAnimatedView.stopSoundWaveAnim();
    }

    public void updateSimpleModeColor() {
        AppLogger.info(TAG, "updateSimpleModeColor ");
        ColorParameter colorParameter = ThemeColorManager.getInstance().getColorParameter();
        // Without a colour parameter, the views keep whatever colours they had.
        if (colorParameter == null) {
            AppLogger.info(TAG, "updateSimpleModeColor   parameter is null");
            return;
        }
        int colorMode = colorParameter.colorMode;
        int simpleModeTextColor = colorParameter.textColor;
        // 模式 1、2 使用自定义颜色，其余使用默认资源颜色
        if (colorMode == 1 || colorMode == 2) {
            if (mPullDownDescTextView != null) {
                mPullDownDescTextView.setTextColor(simpleModeTextColor);
                // Secondary texts get alpha 0.6 and the error and network texts 0.8 in this mode.
                // mFeedbackText's alpha is not set in either branch.
                mPullDownDescTextView.setAlpha(0.6f);
            }
            if (mIvPullDown != null) {
                // SRC_ATOP paints the colour over the icon's opaque pixels only, so the icon keeps
                // its shape but takes the text colour.
                mIvPullDown.setColorFilter(simpleModeTextColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (mGuideView != null) {
                mGuideView.setTextColor(simpleModeTextColor);
                mGuideView.setAlpha(0.6f);
            }
            if (mIdentifyErrorText != null) {
                mIdentifyErrorText.setTextColor(simpleModeTextColor);
                mIdentifyErrorText.setAlpha(0.8f);
            }
            if (mNetWork != null) {
                mNetWork.setTextColor(simpleModeTextColor);
                mNetWork.setAlpha(0.8f);
            }
            if (mFeedbackText != null) {
                mFeedbackText.setTextColor(simpleModeTextColor);
            }
            if (mCancelView != null) {
                mCancelView.setTextColor(simpleModeTextColor);
                mCancelView.setAlpha(0.6f);
            }
            if (mVoiceAnimatedView != null) {
                mVoiceAnimatedView.setSoundWaveColor(simpleModeTextColor);
            }
            // The panel background also follows the theme here, so custom text colours sit on a
            // matching background.
            setBackgroundColor(colorParameter.backgroundColor);
        } else {
            // Default resource colours, with alpha set back to 1, undo any alphas left by an
            // earlier pass in modes 1 or 2.
            if (mPullDownDescTextView != null) {
                mPullDownDescTextView.setTextColor(getContext().getColor(R.color.appwidgets_pull_down_desc_text_color));
                mPullDownDescTextView.setAlpha(1.0f);
            }
            if (mIvPullDown != null) {
                mIvPullDown.setColorFilter(getContext().getColor(R.color.pull_down_icon), PorterDuff.Mode.SRC_ATOP);
            }
            if (mGuideView != null) {
                mGuideView.setTextColor(getContext().getColor(R.color.voice_to_create_todo_text_color));
                mGuideView.setAlpha(1.0f);
            }
            if (mIdentifyErrorText != null) {
                mIdentifyErrorText.setTextColor(getContext().getColor(R.color.identify_error_text_color));
                mIdentifyErrorText.setAlpha(1.0f);
            }
            if (mNetWork != null) {
                mNetWork.setTextColor(getContext().getColor(R.color.net_error));
                mNetWork.setAlpha(1.0f);
            }
            if (mFeedbackText != null) {
                mFeedbackText.setTextColor(getContext().getColor(R.color.identify_error_text_color));
            }
            if (mCancelView != null) {
                mCancelView.setTextColor(getContext().getColor(R.color.click_to_cancel_text_color));
                mCancelView.setAlpha(1.0f);
            }
            if (mVoiceAnimatedView != null) {
                mVoiceAnimatedView.setSoundWaveColor(getContext().getColor(R.color.appwidgets_voice_animator_color));
            }
            // Restores the widget's default background colour to match the default text colours.
            setBackgroundColor(getContext().getColor(R.color.appwidgets_effect_todo_bg_color));
        }
    }
}

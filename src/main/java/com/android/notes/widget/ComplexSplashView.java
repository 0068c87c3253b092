/*
 * Shows the app icon as a splash overlay, then either cross-fades to the activity's content view
 * or switches to a privacy-agreement screen with agree and disagree buttons. The host sets the
 * content view and calls initTimer. The first pre-draw records when the splash appeared. The first
 * of onDataLoaded, the 2100 ms timeout or showAgreeView(true) goes through onLoadCompleted, which
 * posts doTransitionAnim so the splash stays up at least getDisplayedDuration. The flags
 * splashShowing, inAnimation, postedToAnim, agreeViewShown and dataReady are shared by these paths
 * and by the animator and main-looper handler callbacks.
 */
package com.android.notes.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FtFeature;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import com.android.notes.Notes;
import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.handwritten.utils.NoteSettings;
import com.android.notes.setting.UserInstructionsActivity;
import com.android.notes.synergy.NoteSynergyHelper;
import com.android.notes.db.DatabaseManager;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.ActivityPermissionUtils;
import com.android.notes.utils.AgreeStateUtils;
import com.android.notes.utils.BillStateUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.FeatureConfig;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PrivacyTextUtils;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.ProductUtils;
import com.android.notes.utils.SettingsUtil;
import com.android.notes.vcd.NotesStatistics;
import com.torviria.widget.privacycompliance.VPrivacyComplianceView;
import com.torviria.widget.privacycompliance.e_2;
import com.vivo.penengine.common.manager.GlobalConfigManager;

import broadcast.BroadcastSender;

import theme.ThemeColorManager;

import ai.AiSessionManager;

import command.CameraCommandHandler;

import appstate.AppStateUtils;

import dialog.PrivacyDialog;


public class ComplexSplashView extends VPrivacyComplianceView {
    /**
     * Curve for the 250 ms content cross-fade; fadeInterpolator uses the same control points for
     * the 300 ms fade-out after a privacy choice.
     */
    private static final PathInterpolator CONTENT_FADE_INTERPOLATOR = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    private final PathInterpolator fadeInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    private VisibilityChangeListener visibilityChangeListener;
    private boolean splashShowing = false;
    /**
     * Uptime in ms of the first pre-draw after initTimer. It stays 0 until then, so a load
     * completing before any frame gets a gap equal to the whole uptime and takes the short 20 ms
     * path.
     */
    private long firstDisplayTimestamp = 0L;
    private boolean agreeViewShown = false;
    /**
     * Set by the first onLoadCompleted; later calls may only report fully drawn and never post a
     * second transition.
     */
    private boolean postedToAnim = false;
    /**
     * True while a cross-fade, fade-out or the 400 ms agree-view step runs; the step methods
     * return early while it is set, and isAnimating reports it.
     */
    private boolean inAnimation = false;
    /**
     * Latches true once event 1001 arrives and is never reset, so a timeout or agree event after
     * it cannot clear it.
     */
    private boolean dataReady = false;
    private View contentView;
    /**
     * Main-looper handler for the timeout, the delayed transition and the delays that clear
     * inAnimation.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String userExperiencePlanText;
    private boolean userExperiencePlanChecked = false;
    /**
     * Wall-clock times used only for the timing log lines.
     */
    private long loadStartTime = 0;
    private long contentStepTime = 0;

    public ComplexSplashView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Drawable icon = null;
        // The feature-config icon is used only when the feature is supported and it returns a
        // drawable; otherwise the packaged app icon is loaded.
        if (FtFeature.isFeatureSupport("vivo.cold_iconstyle_follow")) {
            icon = FeatureConfig.getIconDrawable(true, false, R.drawable.app_icon);
        }

        if (icon == null) {
            icon = context.getDrawable(R.drawable.app_icon);
        }
        // Two separate inflations are needed because a view can have only one parent, and the
        // center and content slots each take one.
        View customView = inflateSplashView(icon);
        setAppCustomContentCenterView(customView);
        View customView2 = inflateSplashView(icon);
        setAppCustomContentView(customView2);

        // Starts in splash mode with the buttons hidden and no privacy text until showAgreeView
        // switches modes.
        configurePrivacyButtons(false);

        if (DeviceUtils3.isExperiencePlanSupported()) {
            userExperiencePlanText = a.getString(R.string.user_experience_plan);
            // The label is kept so the checkbox callback can match this checkbox by its text.
            setCheckbox(new String[]{userExperiencePlanText});
        }

        AccessibilityUtils.setup(getRootView());

        setNotImmersion(false);
        // The window background is set only when the view is hosted directly by an Activity.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setBackgroundDrawableResource(R.drawable.background_colorful);
        }

    }

    public ComplexSplashView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    private View inflateSplashView(Drawable icon) {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.agree_privacy_app_icon, null, false);
        // The layout root may itself be the icon; only then is it given a square
        // startup_icon_size, otherwise the icon is looked up inside it.
        if (inflate.getId() == R.id.app_icon) {
            ((ImageView) inflate).setImageDrawable(icon);
            int iconSize = getResources().getDimensionPixelSize(R.dimen.startup_icon_size);
            inflate.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));
        } else {
            ((ImageView) inflate.findViewById(R.id.app_icon)).setImageDrawable(icon);
        }
        return inflate;
    }

    private SpannableStringBuilder buildAgreementLinkText() {
        String userServiceAgreement = getResources().getString(R.string.user_service_agreement);
        String privacyPolicyTitle = getResources().getString(R.string.user_privacy_policy_title);
        // Both titles are formatted into the content string, then located by indexOf so each can
        // be made clickable; the span ranges assume both titles appear verbatim in the result.
        String splashContent = getResources().getString(R.string.splash_agree_privacy_content, userServiceAgreement, privacyPolicyTitle);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(splashContent);

        LogUtils2.d("ComplexSplashView", "splashContent = " + splashContent);

        int startServiceAgreementIndex = splashContent.indexOf(userServiceAgreement);
        int startPrivacyPolicyIndex = splashContent.indexOf(privacyPolicyTitle);
        int endServiceAgreementIndex = startServiceAgreementIndex + userServiceAgreement.length();
        int endPrivacyPolicyIndex = startPrivacyPolicyIndex + privacyPolicyTitle.length();

        // One Intent is shared by both spans; each click sets both extras, so the values left by
        // the previous click are overwritten before launch.
        Intent intent = new Intent(getContext(), UserInstructionsActivity.class);

        if (!TextUtils.isEmpty(splashContent)) {
            spannableStringBuilder.setSpan(new ResourceClickableSpan(NotesBaseApplication.getInstance().getResources()) {
                @Override
                public void onClick(View view) {
                    intent.putExtra("is_serviceAgreement", true);
                    intent.putExtra("is_privacyPolicy", false);
                    getContext().startActivity(intent);
                }
            }, startServiceAgreementIndex, endServiceAgreementIndex, 33);

            spannableStringBuilder.setSpan(new ResourceClickableSpan(NotesBaseApplication.getInstance().getResources()) {
                @Override
                public void onClick(View view) {
                    intent.putExtra("is_privacyPolicy", true);
                    intent.putExtra("is_serviceAgreement", false);
                    getContext().startActivity(intent);
                }
            }, startPrivacyPolicyIndex, endPrivacyPolicyIndex, 33);
        }

        return spannableStringBuilder;
    }

    /**
     * false hides both buttons and clears the privacy text. true shows them, themes the positive
     * button, sets the texts and wires a listener whose three callbacks go to onAgreed,
     * onDisagreed and the checkbox state.
     */
    private void configurePrivacyButtons(boolean agreeViewMode) {
        if (!agreeViewMode) {
            getNegativeButton().setVisibility(View.GONE);
            getPositiveButton().setVisibility(View.GONE);
            setPrivacyState("");
        } else {
            getNegativeButton().setVisibility(View.VISIBLE);
            getPositiveButton().setVisibility(View.VISIBLE);
            e_2 listener = new e_2() {
                @Override
                public void a() {
                    onAgreed();
                }

                @Override
                public void b() {
                    onDisagreed();
                }

                @Override
                public void c(String text, boolean checked) {
                    LogUtils2.d("ComplexSplashView", "onCheckBoxSelect: " + text + ", " + checked + " , UserExperiencePlanCheckBox=" + userExperiencePlanText);
                    // Only the experience-plan checkbox is tracked; its last state is applied in
                    // onAgreed.
                    if (TextUtils.equals(text, userExperiencePlanText)) {
                        userExperiencePlanChecked = checked;
                    }

                }
            };
            getPositiveButton().setFillColor(ThemeColorManager.getInstance().getThemeColor(false));
            setPositiveButtonText(getResources().getString(R.string.agree));
            setNegativeButtonText(getResources().getString(R.string.cancel_button));
            SpannableStringBuilder privacyTextEnd = buildPrivacyText();
            setPrivacyState(privacyTextEnd);
            C(listener);
        }
    }

    /**
     * Uses the linked agreement text when permission reasons are supported or links are enabled,
     * otherwise the text from PrivacyTextUtils. The context must be an Activity for the cast to
     * succeed.
     */
    public SpannableStringBuilder buildPrivacyText() {
        SpannableStringBuilder privacyTextEnd;
        boolean reason = ActivityPermissionUtils.isSupportShowPermReason((Activity) getContext());
        LogUtils2.d("ComplexSplashView", "splashContentLink: isSupportShowPermReason = " + reason);
        if (reason || AppStateUtils.shouldShowLinks()) {
            privacyTextEnd = buildAgreementLinkText();
        } else {
            privacyTextEnd = PrivacyTextUtils.build(getContext());
        }
        return privacyTextEnd;
    }

    /**
     * Minimum time in ms the splash stays up before the transition. Base is 300 with the
     * experience plan, else 220 on lite devices, else 320. On the agree view, a lite device and a
     * longer-splash product each add 150. For example, a lite device without the plan that needs
     * the longer splash gets 220 + 150 + 150 = 520.
     */
    private long getDisplayedDuration() {
        long displayedDuration;
        if (DeviceUtils3.isExperiencePlanSupported()) {
            displayedDuration = 300;
        } else if (ProductUtils.isLiteDevice()) {
            displayedDuration = 220;
            displayedDuration = Math.max(displayedDuration, 50);
        } else {
            displayedDuration = 320;
        }
        if (agreeViewShown) {
            if (ProductUtils.isLiteDevice()) {
                displayedDuration += 150;
            }
            if (ProductUtils.needsLongerSplash()) {
                displayedDuration += 150;
            }
        }
        return displayedDuration;
    }

    private void showContentView() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * fromAnim only affects the log; the report is made only when the context is an Activity.
     */
    private void reportFullyDrawn(boolean fromAnim) {
        LogUtils2.i("ComplexSplashView", "reportFullyDrawn: normal = " + fromAnim);
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.reportFullyDrawn();
        }
    }

    /**
     * Reveals the content if it was gone and records full authorization and agreement in several
     * stores. It then starts the splash fade-out and asks widgets to refresh through an
     * APPWIDGET_UPDATE broadcast to this package. Finally it initializes the consent-dependent
     * SDKs and broadcasts the inner full-privacy action.
     */
    public void onAgreed() {
        LogUtils2.d("ComplexSplashView", "<agree> ");
        if (contentView.getVisibility() == View.GONE) {
            contentView.setVisibility(View.VISIBLE);
        }
        PrivacyUtils.setAuthState(getContext(), PrivacyUtils.AuthState.FULL_MODE);
        NotesUtils.onAgreementAccepted(getContext());
        NotesUtils.setAgreementAccepted(getContext(), true);
        NoteSynergyHelper.getInstance().enableLinkNet();
        NotesStatistics.init(getContext());
        BillStateUtils.setEnabled(getContext(), true);

        DatabaseManager.getInstance().update(getContext(), 1, 1);
        AgreeStateUtils.update(getContext(), 1);

        fadeOutSplash();
        Intent intent = new Intent();
        intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
        intent.setPackage("com.android.notes");
        getContext().sendBroadcast(intent);

        NotesBaseApplication.getInstance().initProtocolSdk();
        NotesBaseApplication.getInstance().initAccountManager();

        if (DeviceUtils3.isExperiencePlanSupported() && AiSessionManager.getInstance().isActive()) {
            CameraCommandHandler.handle();
        }
        NotesBaseApplication.getInstance().initPrivacyDependentSdk();
        BroadcastSender.getInstance(getContext()).sendBroadcast(new Intent("com.android.notes.inner.agree.full.privacy"));

        if (getContext() instanceof Notes) {
            LogUtils2.d("ComplexSplashView", "<agree> tryNotifyIntentForSynergy ");
            ((Notes) getContext()).tryNotifyIntentForSynergy();
        }

        if (DeviceUtils3.isExperiencePlanSupported()) {
            // The checkbox state from the agree view decides both the user-experience setting and
            // pen-engine debug support.
            NoteSettings.setUserExperienceEnabled(userExperiencePlanChecked);
            GlobalConfigManager.getInstance().setSupportDebug(userExperiencePlanChecked);
        }
        NotesUtils.setAgreementConfirmed(getContext(), true);
        SettingsUtil.setUserAgreed(getContext(), true);
    }

    /**
     * Fades this view to transparent over 300 ms, then sets it gone. inAnimation is cleared both
     * by the animator's end and by a 300 ms handler post, whichever runs first.
     */
    private void fadeOutSplash() {
        ObjectAnimator fade = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0.0f);
        fade.setDuration(300);
        fade.setInterpolator(fadeInterpolator);
        fade.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
                inAnimation = false;
            }
        });
        fade.start();

        inAnimation = true;
        handler.postDelayed(() -> onFadeOutDelayDone(), 300);
    }

    public boolean isAnimating() {

        LogUtils2.i("ComplexSplashView", "animatingContentView: mSplashShowing = " + splashShowing + ",animating = " + inAnimation);
        // splashShowing is true from initTimer until the content cross-fade starts and is not
        // cleared on the agree path; inAnimation covers any running step.
        return splashShowing || inAnimation;
    }

    public void onDisagreed() {
        // 不同意
        LogUtils2.d("ComplexSplashView", "<disAgree> ");
        // The basic and full function choices both reveal the content, fade out the splash and
        // notify the Notes activity for synergy. The negative and cancel choices leave the agree
        // view up.
        NotesUtils.showDisagreeDialog((Activity) getContext(), false, null, new PrivacyDialog.OnFunctionClickListener() {
            @Override
            public void onBasicFunctionClick() {
                if (contentView.getVisibility() == View.GONE) {
                    contentView.setVisibility(View.VISIBLE);
                }
                fadeOutSplash();

                if (getContext() instanceof Notes) {
                    LogUtils2.d("ComplexSplashView", "<onBasicFunctionClick> tryNotifyIntentForSynergy ");
                    ((Notes) getContext()).tryNotifyIntentForSynergy();
                }
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onAllFunctionClick() {
                if (contentView.getVisibility() == View.GONE) {
                    contentView.setVisibility(View.VISIBLE);
                }
                fadeOutSplash();

                if (getContext() instanceof Notes) {
                    LogUtils2.d("ComplexSplashView", "<onAllFunctionClick> tryNotifyIntentForSynergy ");
                    ((Notes) getContext()).tryNotifyIntentForSynergy();
                }
            }
        });
    }

    /**
     * Hover is consumed so nothing under the splash reacts while it covers the screen.
     */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return true;
    }

    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        // Keeps the plain arrow pointer over the splash.
        return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_ARROW);
    }

    /**
     * Consumes every touch for the same reason as onHoverEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }


    /**
     * Records the first frame's uptime once and removes itself so later frames skip it; returning
     * true lets that frame draw.
     */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (firstDisplayTimestamp == 0) {
                firstDisplayTimestamp = SystemClock.uptimeMillis();
                LogUtils2.i("ComplexSplashView", "onPreDraw: mSplashDisplayedTimestamp = " + firstDisplayTimestamp);
            }
            LogUtils2.i("ComplexSplashView", "onPreDraw: first frame pre...");
            getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
    };

    /**
     * Entry for events 1001 (data loaded), 1002 (timeout) and 1003 (agree view with animation).
     * Only the first call schedules doTransitionAnim, delayed by the remaining display time. For
     * example, with 320 ms required and the first frame 100 ms ago, the delay is 220 ms; at 400 ms
     * it falls to 20 ms.
     */
    private void onLoadCompleted(int event) {
        loadStartTime = System.currentTimeMillis();
        long diff = SystemClock.uptimeMillis() - firstDisplayTimestamp;
        long displayedDuration = getDisplayedDuration();
        LogUtils2.i("ComplexSplashView", "onLoadCompleted: source = " + event +
                ",firstDisplayTime = " + firstDisplayTimestamp +
                ",cur = " + SystemClock.uptimeMillis() +
                ",gap = " + diff + ",showing = " + splashShowing +
                ",mStepToAgreeView = " + agreeViewShown + ",mPostToAnim = " + postedToAnim +
                ",mDataReady = " + dataReady + ",displayedDuration = " + displayedDuration);

        if (!dataReady) {
            dataReady = (event == 1001);
        }
        // A later data-loaded event reports fully drawn directly when no agree view is up, nothing
        // is animating and the handler has no message 1000.
        if (postedToAnim) {
            if (!agreeViewShown && event == 1001 && !inAnimation && !handler.hasMessages(1000)) {
                reportFullyDrawn(false);
            }
            return;
        }
        postedToAnim = true;
        // The agree view ignores elapsed time and waits the full displayed duration.
        if (event == 1003) {
            diff = 0;
        }

        // The token overload of postDelayed used below exists only from API 28, so earlier
        // versions post no transition here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 28
            if (diff >= displayedDuration) {
                LogUtils2.d("ComplexSplashView", "---NPF--- Time  onLoadCompleted 111 costTime = " + (System.currentTimeMillis() - loadStartTime) + " ,delay = 20");
                // Posted with 1000 as the token object.
                handler.postDelayed(() -> doTransitionAnim(), 1000, 20);
            } else {
                long costTime = System.currentTimeMillis() - loadStartTime;
                long x = displayedDuration - diff;
                LogUtils2.d("ComplexSplashView", "---NPF--- Time  onLoadCompleted 222 costTime = " + costTime + " ,delay = " + x);
                handler.postDelayed(() -> doTransitionAnim(), 1000, x);
            }
            contentStepTime = System.currentTimeMillis();
        }
    }

    /**
     * Fires 2100 ms after initTimer and completes as event 1002 whether or not data has loaded.
     */
    private void onSplashTimeout() {
        onLoadCompleted(1002);
    }

    /**
     * Clears inAnimation 300 ms after fadeOutSplash starts, matching the fade length.
     */
    private void onFadeOutDelayDone() {
        inAnimation = false;
    }

    public void onDataLoaded() {
        onLoadCompleted(1001);
    }

    private void onAgreeViewDelayDone() {
        inAnimation = false;
    }

    private void registerPreDrawListener() {
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * onAgreed and the dialog callbacks dereference this view, so it must be set before they run;
     * stepContentView only hides the splash when it is null.
     */
    public void setContentView(View view) {
        contentView = view;
    }

    /**
     * Marks the splash showing, waits for the first-frame timestamp and arms the 2100 ms timeout.
     */
    public void initTimer() {
        LogUtils2.i("ComplexSplashView", "initTimer...");
        splashShowing = true;
        registerPreDrawListener();

        handler.postDelayed(() -> onSplashTimeout(), 2100);
    }

    /**
     * Content alpha follows the animated value and the splash takes the complement; at 0.4 the
     * content is 0.4 and the splash 0.6.
     */
    private void updateContentAlpha(ValueAnimator va) {
        float alpha = (float) va.getAnimatedValue();
        if (contentView != null) {
            contentView.setAlpha(alpha);
        }
        setAlpha(1f - alpha);
    }

    /**
     * Cross-fades from splash to content over 250 ms. It is skipped if the splash is no longer
     * showing, another animation runs or the agree view took over; with no content view the splash
     * is simply hidden.
     */
    private void stepContentView() {
        LogUtils2.d("ComplexSplashView", "---NPF--- Time  stepContentView 1111  = " + (System.currentTimeMillis() - contentStepTime));
        if (contentView == null) {
            setVisibility(View.GONE);
            LogUtils2.e("ComplexSplashView", "splash2ContentView: successor is null...");
            return;
        }

        if (!splashShowing || inAnimation) {
            LogUtils2.e("ComplexSplashView", "splash2ContentView: showing = " + splashShowing);
            return;
        }

        if (agreeViewShown) {
            LogUtils2.e("ComplexSplashView", "stepContentView: mStatusAgreeView = true");
            return;
        }

        if (!splashShowing) {
            LogUtils2.e("ComplexSplashView", "stepContentView: mSplashShowing = false");
            return;
        }

        ValueAnimator va = ValueAnimator.ofFloat(0, 1.0f);
        va.setDuration(250);
        va.setInterpolator(CONTENT_FADE_INTERPOLATOR);
        va.addUpdateListener(this::updateContentAlpha);
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                LogUtils2.d("ComplexSplashView", "doTransitionAnim: anim cancel...");
                super.onAnimationCancel(animation);
                inAnimation = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                LogUtils2.d("ComplexSplashView", "doTransitionAnim: anim end...");
                LogUtils2.d("ComplexSplashView", "---NPF--- Time  stepContentView onAnimationEnd   = " + (System.currentTimeMillis() - contentStepTime));
                setVisibility(View.GONE);
                inAnimation = false;
                // Fully drawn is reported here only if data had already loaded; otherwise the
                // later data-loaded event reports it through onLoadCompleted.
                if (!agreeViewShown && dataReady) {
                    reportFullyDrawn(true);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                LogUtils2.d("ComplexSplashView", "doTransitionAnim: anim start...");
                LogUtils2.d("ComplexSplashView", "---NPF--- Time  stepContentView onAnimationStart   = " + (System.currentTimeMillis() - contentStepTime));
                // Clearing splashShowing at the start leaves isAnimating to rely on inAnimation
                // for the rest of the fade.
                splashShowing = false;
                if (contentView != null) {
                    contentView.setVisibility(View.VISIBLE);
                }
            }
        });
        va.start();
        LogUtils2.d("ComplexSplashView", "---NPF--- Time  stepContentView 2222  = " + (System.currentTimeMillis() - contentStepTime));
        inAnimation = true;
    }

    /**
     * Moves to the agree view unless an animation is running, then blocks other steps for 400 ms.
     */
    private void stepAgreeView() {
        LogUtils2.d("ComplexSplashView", "stepAgreeView: " + inAnimation);
        if (inAnimation) {
            LogUtils2.w("ComplexSplashView", "splash2AgreeView: isInAnimation,return.");
            return;
        }

        G();

        inAnimation = true;
        handler.postDelayed(() -> onAgreeViewDelayDone(), 400);
    }

    /**
     * Handler target posted by onLoadCompleted; the branch depends on whether showAgreeView has
     * run by the time it fires.
     */
    private void doTransitionAnim() {
        LogUtils2.d("ComplexSplashView", "doTransitionAnim: mStatusAgreeView = " + agreeViewShown);
        if (agreeViewShown) {
            stepAgreeView();
        } else {
            stepContentView();
        }
    }

    /**
     * Without animation, the content view is shown at once. With animation, the call goes through
     * onLoadCompleted as event 1003. If an earlier completion already posted the transition, that
     * post takes the agree branch when it runs.
     */
    public void showAgreeView(boolean anim) {
        LogUtils2.d("ComplexSplashView", "showAgreeView: withAnim = " + anim);
        // 显示用户协议弹框，并显示activity
        configurePrivacyButtons(true);
        agreeViewShown = true;
        if (!anim) {
            showContentView();
        } else {
            onLoadCompleted(1003);
        }
    }

    public void setVisibilityChangeListener(VisibilityChangeListener listener) {
        this.visibilityChangeListener = listener;
    }

    /**
     * Every visibility change, including the GONE set at the end of each fade, is logged with a
     * stack trace and passed to the listener as a visible flag.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        LogUtils2.logStack("ComplexSplashView", "setVisibility: " + visibility, new Throwable("setVisibility"));
        if (visibilityChangeListener != null) {
            visibilityChangeListener.onVisibilityChanged(visibility == View.VISIBLE);
        }
    }

    /**
     * True only after showAgreeView while this view is visible, so it turns false once a fade-out
     * hides it.
     */
    public boolean isAgreeViewVisible() {
        return agreeViewShown && getVisibility() == View.VISIBLE;
    }

    public interface VisibilityChangeListener {
        void onVisibilityChanged(boolean isVisible);
    }
}

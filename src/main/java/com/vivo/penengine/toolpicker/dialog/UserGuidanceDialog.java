/*
 * A centered overlay dialog showing a heading, a description, a looping Lottie animation, a finish
 * button and a close button, styled for day or night. Callers set the animation and text resource
 * ids before showing it, because onCreate binds the views and bindView calls updateUI, which reads
 * them. After creation, setIsNightMode restyles the views through the same updateUI. On API 33 and
 * up, show registers a broadcast receiver that dismisses the dialog on a navigation gesture or a
 * close-system-dialogs broadcast, and dismiss unregisters it.
 */
package com.vivo.penengine.toolpicker.dialog;

import com.torviria.core.utils.VReflectionUtils;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.toolpicker.receiver.NavigationGestureReceiver;

import blur.BlurOptions;
import blur.BlurRadiusConfig;

public class UserGuidanceDialog extends Dialog {
    private boolean mIsNightMode;
    private String mAnimation;
    private final Context mContext;
    private int mHeadingResId;
    private int mDescriptionResId;
    private LottieAnimationView mAnimationView;
    private TextView mDescriptionTextView;
    private TextView mHeadingTextView;
    private TextView mFinishGuidanceButton;
    private ImageView mCloseButton;
    /**
     * This stays false until bindView has found the views, and updateUI does nothing while it is
     * false.
     */
    private boolean mHasInitView;
    private View mRootLayout;
    private Window mWindow;
    /**
     * This is non-null only while the receiver is registered.
     */
    private NavigationGestureReceiver mReceiver;

    public UserGuidanceDialog(Context context) {
        super(context, R.style.Vigour_VDialog_Alert);
        mContext = context;
    }

    private void bindEvent(){
        // Both buttons go through dismiss, which also unregisters the receiver.
        mFinishGuidanceButton.setOnClickListener(v -> dismiss());
        mCloseButton.setOnClickListener(v -> dismiss());
    }

    private void bindView() {
        mHeadingTextView = findViewById(R.id.guidance_heading);
        mDescriptionTextView = findViewById(R.id.guidance_description);
        mAnimationView = findViewById(R.id.animation_view);
        mFinishGuidanceButton = findViewById(R.id.finish_guidance);
        mRootLayout = findViewById(R.id.root_layout);
        mCloseButton = findViewById(R.id.close_button);
        // The system night mode read here replaces any value given to setIsNightMode before the
        // dialog was created.
        mIsNightMode = VivoNightModeUtils.isNightMode(getContext());
        mHasInitView = true;
        updateUI();
    }

    private void registerListeners() {
        mReceiver = new NavigationGestureReceiver();
        mReceiver.setNavigationGestureCallback(() -> {
            // This check skips a second dismiss when the dialog is no longer showing.
            if (isShowing()) {
                dismiss();
            }
        });
        IntentFilter inf = new IntentFilter();
        inf.addAction("com.vivo.upslide.intent.action.GESTURE_START");
        inf.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // The receiver is registered on the application context, and dismiss unregisters it from
        // that same context. The RECEIVER_NOT_EXPORTED flag was added in API 33, which matches the
        // version check in show.
        mContext.getApplicationContext().registerReceiver(mReceiver, inf, Context.RECEIVER_NOT_EXPORTED);
    }

    private void setWindowBlur() {
        // Without system blur support, the dialog keeps just its plain background and dim.
        if (!VBlurUtils.isSystemSupportBlur(getContext())) {
            return;
        }
        int radius = mContext.getResources().getDimensionPixelSize(R.dimen.common_guidance_dialog_radius);
        final BlurRadiusConfig config = new BlurRadiusConfig(radius);
        BlurOptions blurParams = new BlurOptions();
        blurParams.setBlurRadiusConfig(config);
        VBlurUtils.setBlurEffect(mRootLayout, 6, blurParams, true, true, false, false, null);
    }

    private void updateUI() {
        if (!mHasInitView) {
            return;
        }

        // setText(int) throws Resources.NotFoundException for id 0, so setGuidanceTextResId has to
        // be called before the dialog is first shown.
        mHeadingTextView.setText(mHeadingResId);
        mDescriptionTextView.setText(mDescriptionResId);

        int headingTextColor = mContext.getColor(mIsNightMode ? R.color.user_guidance_heading_color_night
                : R.color.user_guidance_heading_color);
        mHeadingTextView.setTextColor(headingTextColor);

        int contentTextColor = mContext.getColor(mIsNightMode ? R.color.user_guidance_description_color_night
                : R.color.user_guidance_description_color);
        mDescriptionTextView.setTextColor(contentTextColor);

        int buttonTextColor = VThemeIconUtils.getThemeMainColor(mContext);
        mFinishGuidanceButton.setTextColor(buttonTextColor);

        mRootLayout.setBackgroundResource(mIsNightMode
                ? R.drawable.user_guidance_bg_night
                : R.drawable.user_guidance_bg);

        mAnimationView.setAnimation(mAnimation);
        VReflectionUtils.setNightMode(mAnimationView, 0);
        mAnimationView.playAnimation();
        // INFINITE keeps the animation looping. It is set on every updateUI, together with a fresh
        // playAnimation.
        mAnimationView.setRepeatCount(ValueAnimator.INFINITE);

        mCloseButton.setImageResource(mIsNightMode ? R.drawable.guidance_close_night : R.drawable.guidance_close);

        if (mWindow != null) {
            // The background dims at 0.6 at night and 0.3 by day.
            float alpha = mIsNightMode ? 0.6f : 0.3f;
            mWindow.setDimAmount(alpha);
        }

        // The blur is applied again on every restyle.
        setWindowBlur();
    }

    @Override
    public void dismiss() {
        // The null check skips unregistering when nothing is registered: below API 33, before
        // show, or on a second dismiss. A second unregisterReceiver call would throw
        // IllegalArgumentException.
        if (mReceiver != null) {
            mContext.getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_guidance_layout);

        mWindow = getWindow();
        if (mWindow != null) {
            mWindow.setGravity(Gravity.CENTER);
            // The overlay window type lets the dialog appear above other apps, and it needs the
            // SYSTEM_ALERT_WINDOW permission.
            mWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            mWindow.setWindowAnimations(R.style.VAnimation_Dialog_Center);
        }
        setCanceledOnTouchOutside(false);
        // bindView has to run before bindEvent, because the listeners are set on the views it
        // finds.
        bindView();
        bindEvent();
    }

    public void setAnimation(String animation) {
        mAnimation = animation;
    }


    public void setGuidanceTextResId(int headingResId, int descriptionResId) {
        mHeadingResId = headingResId;
        mDescriptionResId = descriptionResId;
    }

    public void setIsNightMode(boolean isNightMode) {
        // An unchanged mode returns early, so no animation restarts.
        if (mIsNightMode == isNightMode) {
            return;
        }

        mIsNightMode = isNightMode;
        updateUI();
    }

    @Override
    public void show() {
        super.show();

        // Gesture and system-dialog dismissal exists only on API 33 and up. Below that, only the
        // two buttons close the dialog, since touches outside it are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerListeners();
        }
    }
}

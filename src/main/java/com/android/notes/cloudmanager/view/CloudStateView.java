/*
 * Shows one of three status panels inside a single frame: failure, loading or no network, each
 * with an animated image, chosen through setState. setState records the state, hides every panel,
 * makes the frame visible, then shows the matching panel and starts its drawable animation. The
 * no-data and data-finished states leave every panel hidden. One animation field holds whichever
 * animatable was started last, and it is stopped when the view is detached or set GONE. Both retry
 * buttons share one listener, and the settings button opens CloudUpgradeLauncher.
 */
package com.android.notes.cloudmanager.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.notes.R;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.vivo.vivowidget.AnimRoundRectButton;

import java.lang.reflect.Method;

import cloudupgrade.CloudUpgradeLauncher;

public class CloudStateView extends FrameLayout {
    private LinearLayout failLayout;
    private LinearLayout loadingLayout;
    private LinearLayout noNetLayout;
    private ImageView failImage, loadingImage, noNetImage;
    private AnimRoundRectButton failRetryButton, noNetRetryButton, settingsButton;
    /**
     * Holds only the most recently started drawable, and stopAnimation acts on this one alone.
     */
    private Animatable animation;
    /**
     * getState reports this until setState is first called; the initializer does not change any
     * panel's visibility.
     */
    private State state = State.LOAD_NO_DATA;

    public CloudStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CloudStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void startFailAnimation() {
        // The instanceof check below means a non-animatable resource just shows as a still image.
        Drawable drawable = failImage.getContext().getDrawable(R.drawable.loading_animation);
        failImage.setImageDrawable(drawable);
        if (drawable instanceof Animatable) {
            animation = (Animatable) drawable;
            // The isRunning check keeps a running animation from being restarted on a repeated
            // setState.
            if(!animation.isRunning()) {
                animation.start();
            }

        }
    }

    private void startLoadingAnimation() {
        Drawable drawable = loadingImage.getContext().getDrawable(R.drawable.notes_cloudmanager_loading);

        loadingImage.setImageDrawable(drawable);
        try {
            // getDeclaredMethod only finds a setRepeat(boolean) declared directly on the
            // drawable's runtime class. If there is none, the missing method is logged and the
            // drawable plays with its default repeat behaviour. Any other reflection error is
            // ignored.
            Method method = drawable.getClass().getDeclaredMethod("setRepeat", boolean.class);
            method.invoke(drawable, true);
        } catch (NoSuchMethodException e) {
            LogUtils2.info(CloudStateView.class.getSimpleName(), "noSuchMethodException:" + e);
        } catch (Exception ignored) {
        }
        // Unlike the fail animation this cast is unguarded, so the loading resource must be an
        // Animatable.
        animation = (Animatable) drawable;
        if(!animation.isRunning()) {
            animation.start();
        }
    }

    private void startNoNetAnimation() {
        Drawable drawable = noNetImage.getContext().getDrawable(R.drawable.no_net_animation);

        noNetImage.setImageDrawable(drawable);
        animation = (Animatable) drawable;
        if(!animation.isRunning()) {
            animation.start();
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.notes_cloudmanager_state_cloud_layout, this, true);
        failLayout = findViewById(R.id.fail_layout);
        loadingLayout = findViewById(R.id.loading_layout);
        noNetLayout = findViewById(R.id.no_net_layout);
        failRetryButton = findViewById(R.id.fail_retry_button);
        FontUtils.applyDefaultFontToTextView(failRetryButton, FontUtils.FontWeight.LEGACY_W850);
        failImage = findViewById(R.id.fail_image);
        // Every button gets the same outline colour and font weight.
        failRetryButton.setBgLineColor(getResources().getColor(R.color.vigour_button_outline_color));

        noNetRetryButton = findViewById(R.id.no_net_retry_button);
        FontUtils.applyDefaultFontToTextView(noNetRetryButton, FontUtils.FontWeight.LEGACY_W850);
        settingsButton = findViewById(R.id.setting_button);
        FontUtils.applyDefaultFontToTextView(settingsButton, FontUtils.FontWeight.LEGACY_W850);
        noNetImage = findViewById(R.id.no_net_image);
        noNetRetryButton.setBgLineColor(getResources().getColor(R.color.vigour_button_outline_color));
        settingsButton.setBgLineColor(getResources().getColor(R.color.vigour_button_outline_color));

        loadingImage = findViewById(R.id.loading_image);
        // A static method reference, so the click uses no state of this view.
        settingsButton.setOnClickListener(CloudStateView::onSettingsClick);
    }

    private static void onSettingsClick(View v) {
        CloudUpgradeLauncher.launch();
    }

    private void stopAnimation() {
        // Stopping is wrapped so that an exception from the drawable during teardown is only
        // logged.
        try {
            if (animation != null) {
                animation.stop();
            }
        } catch (Exception e) {
            LogUtils2.warn(CloudStateView.class.getSimpleName(), "release:" + e);
        }
    }

    private void hideAllLayouts() {
        failLayout.setVisibility(GONE);
        loadingLayout.setVisibility(GONE);
        noNetLayout.setVisibility(GONE);

        // Every setState call, including LOAD_DATA_FINISH, therefore leaves this frame VISIBLE.
        // The overridden setVisibility stops nothing for VISIBLE.
        setVisibility(View.VISIBLE);
    }

    private void showFailLayout() {
        failLayout.setVisibility(VISIBLE);
        startFailAnimation();
    }

    private void showLoadingLayout() {
        loadingLayout.setVisibility(VISIBLE);
        startLoadingAnimation();
    }

    private void showNoNetLayout() {
        noNetLayout.setVisibility(VISIBLE);
        startNoNetAnimation();
    }

    public State getState() {
        return state;
    }

    public enum State {
        LOAD_FAIL,
        LOADING,
        LOAD_NO_NET,
        LOAD_NO_DATA,
        LOAD_DATA_FINISH,
    }


    @Override
    protected void onDetachedFromWindow() {
        // The animation is stopped before the view leaves the window.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    public void setLoadFailRetryListener(OnClickListener listener) {
        failRetryButton.setOnClickListener(listener);
        // One listener serves both retry buttons; the caller can tell the cases apart by the
        // clicked view or by getState.
        noNetRetryButton.setOnClickListener(listener);
    }

    public void setState(State s) {
        state = s;
        hideAllLayouts();
        // LOAD_NO_DATA and LOAD_DATA_FINISH have no case, so after hideAllLayouts nothing is shown
        // and no animation starts.
        switch (s) {
            case LOAD_FAIL:
                showFailLayout();
                break;
            case LOAD_NO_NET:
                showNoNetLayout();
                break;
            case LOADING:
                showLoadingLayout();
                break;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Only GONE stops the animation; INVISIBLE leaves it running.
        if (visibility == GONE) {
            stopAnimation();
        }
        super.setVisibility(visibility);
    }
}

/*
 * Shows an overlay for a note in one of three panels chosen by setState: load failure with an
 * animated picture and a retry button, loading with a looping progress animation, or an
 * unsupported note type with an update button. setState hides all panels, makes the mask visible,
 * then shows one. The drawable that is running is kept in animatable and stopped when the mask is
 * set GONE or detached. The update button's state depends on handwritten preview mode, privacy
 * full mode, the version codes and a static enable flag shared by every instance.
 */
package com.android.notes.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.notes.common.R;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.PrivacyUtils;
import com.android.notes.utils.ViewUtils2;

import theme.ThemeColorManager;

public class NoteMaskView extends FrameLayout {
    /**
     * Static, so the value last passed to setUpdateVersionEnable by any instance is what each mask
     * reapplies when it shows the new-type panel.
     */
    private static boolean updateVersionEnable = false;
    private State state;
    private boolean isHandwrittenPreview = false;
    /**
     * With the defaults -1 and 0, a handwritten preview counts as below the supported version
     * until setVersionCode sets a code of at least supportPreviewVersion, so its enabled update
     * button stays hidden.
     */
    private int versionCode = -1;
    private int supportPreviewVersion = 0;
    public enum State {
        LOAD_FIAL, LOADING, NEW_TYPE_NOTE;
    }
    private ImageView backButton,failImage,loadingImage,newTypeNoteImage;
    private Button retryButton,updateButton;
    private TextView pocketText;
    /**
     * The drawable last started by either animation helper; stopAnimation stops only this one, and
     * each panel that starts an animation replaces it.
     */
    private Animatable animatable;
    private LinearLayout loadFailLayout,loadingLayout,newTypeNoteLayout;
    protected int themeColor;
    public NoteMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoteMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void showEmptyAnimation() {
        Drawable drawable = this.failImage.getContext().getDrawable(R.drawable.vd_note_empty);
        this.failImage.setImageDrawable(drawable);
        this.animatable = (Animatable) drawable;
        // The cast assumes the drawable is Animatable; checking isRunning keeps a running
        // animation from being restarted.
        if (!this.animatable.isRunning()) {
            this.animatable.start();
        }
    }


    private void showLoadingAnimation() {
        Drawable drawable = this.loadingImage.getContext().getDrawable(R.drawable.vigour_progress);
        this.loadingImage.setImageDrawable(drawable);
        // A drawable without setRepeat logs a warning and any other reflective failure is
        // swallowed; in both cases the animation still starts, just without looping.
        try {
            // 通过反射让加载动画循环播放
            drawable.getClass().getDeclaredMethod("setRepeat", boolean.class).invoke(drawable, Boolean.TRUE);
        } catch (NoSuchMethodException e) {
            LogUtils2.logWarning("NoteMaskView", "noSuchMethodException:" + e);
        } catch (Exception ignored) {
        }
        this.animatable = (Animatable) drawable;
        if (!this.animatable.isRunning()) {
            this.animatable.start();
        }
    }
    private void init(Context context) {
        this.themeColor = ThemeColorManager.getInstance().getThemeColor(false);
        // Inflating with this view as the attached root must come before the findViewById lookups
        // below, which search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_note_mask, this, true);
        this.loadFailLayout = (LinearLayout) findViewById(R.id.ll_load_fail);
        this.loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        this.newTypeNoteLayout = (LinearLayout) findViewById(R.id.ll_new_type_note);
        // Setting a listener makes the panel clickable, so taps on it are consumed even though the
        // handler does nothing.
        this.newTypeNoteLayout.setOnClickListener(view -> onNewTypeNoteClick(view));
        this.retryButton = (Button) findViewById(R.id.retry);
          FontUtils.applyDefaultFontToTextView(retryButton, FontUtils.FontWeight.LEGACY_W850);
          retryButton.setTextColor(themeColor);
        this.failImage = (ImageView) findViewById(R.id.iv_fail);
        this.updateButton = (Button) findViewById(R.id.bt_new_type);
        FontUtils.applyDefaultFontToTextView(updateButton,FontUtils.FontWeight.LEGACY_W850);
        updateButton.getBackground().setTint(themeColor);
        updateButton.setTextColor(themeColor);
        ViewUtils2.applyViewStyle(updateButton);
        this.newTypeNoteImage = (ImageView) findViewById(R.id.new_type_note_img);
        ViewUtils2.applyViewStyle(newTypeNoteImage);
        this.loadingImage = (ImageView) findViewById(R.id.iv_loading);
        this.backButton = (ImageView) findViewById(R.id.back_btn);
        this.pocketText = (TextView) findViewById(R.id.pocket_txt);
        FontUtils.applyDefaultFontToTextView(pocketText,FontUtils.FontWeight.LEGACY_W600);
    }
    private static void onNewTypeNoteClick(View view) {
    }
    private void stopAnimation() {
        // Failures while stopping are only logged, so detaching or hiding the mask does not throw
        // from here.
        try {
            if (this.animatable != null) {
                this.animatable.stop();
            }
        } catch (Exception e) {
            LogUtils2.logInfo("NoteMaskView", "release:" + e);
        }
    }
    private void hideAllLayouts() {
        this.loadFailLayout.setVisibility(GONE);
        this.loadingLayout.setVisibility(GONE);
        this.newTypeNoteLayout.setVisibility(GONE);
        // The mask itself is made visible here, so each setState call shows it whichever panel
        // follows.
        setVisibility(VISIBLE);
    }
    private void showLoadFailLayout() {
        this.loadFailLayout.setVisibility(VISIBLE);
        showEmptyAnimation();
    }
    private void showLoadingLayout() {
        this.loadingLayout.setVisibility(VISIBLE);
        showLoadingAnimation();
    }

    private void showNewTypeNoteLayout() {
        this.newTypeNoteLayout.setVisibility(VISIBLE);
        // Reapplies the shared static flag so the button reflects the latest enable value together
        // with the current preview settings.
        setUpdateVersionEnable(updateVersionEnable);
    }
    public void setBackVisible(boolean show) {
        if (show) {
            this.backButton.setVisibility(VISIBLE);
        } else {
            this.backButton.setVisibility(GONE);
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }
    public void setBackListener(OnClickListener onClickListener) {

        this.backButton.setOnClickListener(onClickListener);
    }
    public void setIsHandwrittenPreview(boolean isPreview) {
        this.isHandwrittenPreview = isPreview;
    }
    public void setLoadFailRetryListener(OnClickListener onClickListener) {
        this.retryButton.setOnClickListener(onClickListener);
    }
    public void setState(State state) {
        this.state = state;
        hideAllLayouts();
        switch (state) {
            case LOAD_FIAL:
                showLoadFailLayout();
                return;
            case LOADING:
                showLoadingLayout();
                return;
            case NEW_TYPE_NOTE:
                showNewTypeNoteLayout();
                return;
            default:
                return;
        }
    }
    /** A compact mask (small windows, the recycle bin) leaves out the pictures and keeps the texts and buttons. */
    public void setCompactMode(boolean compact) {
        int visibility = compact ? GONE : VISIBLE;
        this.failImage.setVisibility(visibility);
        this.loadingImage.setVisibility(visibility);
        this.newTypeNoteImage.setVisibility(visibility);
    }
    public void setSupportPreviewVersion(int supportPreviewVersion) {
        this.supportPreviewVersion = supportPreviewVersion;
    }
    public void setUpdateClickListener(OnClickListener onClickListener) {
        this.updateButton.setOnClickListener(onClickListener);
    }
    /**
     * Decides the update button in order. A handwritten preview outside privacy full mode is
     * hidden and disabled whatever enable says. Otherwise enable true shows the button opaque and
     * enabled, unless a handwritten preview's versionCode is below supportPreviewVersion, which
     * hides it. Enable false dims a normal note's button to 0.3 alpha and disables it, and hides a
     * preview's. Example: a preview in full mode with enable true, code 3 and supported 5 is
     * hidden.
     */
    public void setUpdateVersionEnable(boolean enable) {
        updateVersionEnable = enable;
        if (isHandwrittenPreview && !PrivacyUtils.isFullMode(getContext())) {
            this.updateButton.setEnabled(false);
            this.updateButton.setVisibility(View.INVISIBLE);
        } else if (enable) {
            if (isHandwrittenPreview && versionCode < supportPreviewVersion) {
                this.updateButton.setEnabled(false);
                this.updateButton.setVisibility(View.INVISIBLE);
                return;
            }
            this.updateButton.setVisibility(VISIBLE);
            this.updateButton.setAlpha(1.0F);
            this.updateButton.setEnabled(true);
        } else if (!isHandwrittenPreview) {
            this.updateButton.setVisibility(VISIBLE);
            this.updateButton.setAlpha(0.3F);
            this.updateButton.setEnabled(false);
        } else {
            this.updateButton.setEnabled(false);
            this.updateButton.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Changing the code, the supported version or the preview flag does not refresh the button;
     * the change shows on the next setUpdateVersionEnable call or NEW_TYPE_NOTE state.
     */
    public void setVersionCode(int code) {
        this.versionCode = code;
    }
    @Override
    public void setVisibility(int visibility) {
        // Only GONE stops the animation; INVISIBLE leaves it running, and the VISIBLE set by
        // hideAllLayouts passes straight through.
        if (visibility == GONE) {
            stopAnimation();
        }
        super.setVisibility(visibility);
    }
}

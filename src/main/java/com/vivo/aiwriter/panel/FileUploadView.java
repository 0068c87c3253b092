/*
 * Shows file upload progress or an upload error inside one layout, switched by an integer state.
 * State 0 shows the progress area, state 1 is a network error with retry and settings buttons, and
 * state 2 is a parse error with only a tip. noticeError turns an error code into state 1 or 2, and
 * updateProgress refreshes the bar and returns to state 0. Button clicks go to the
 * FileUploadManager singleton, using the stored errorCode to choose the retry call. The child
 * views are only bound in onFinishInflate, so the state and progress methods must be called after
 * inflation.
 */
package com.vivo.aiwriter.panel;

import com.vivo.aiwriter.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.UnitUtil;

import com.torviria.widget.button.VButton;
import com.torviria.widget.components.progress.VProgressBar;
import com.vivo.aiwriter.fileupload.FileUploadManager;

import util.DensityUtils;
import utils.DeviceUtil2;
import utils.Logger;

import vivo.util.VLog;

import anim.ViewAnimUtils;

public class FileUploadView extends RelativeLayout {
    /**
     * Starts at 0, and setState ignores a state equal to the current one. Until another state is
     * set, visibility is whatever the inflated layout declares.
     */
    public int state = 0;
    public ViewGroup uploadLayout;
    public ViewGroup networkLayout;
    public RelativeLayout buttonLayout;
    public VButton retryButton;
    public VButton setNetworkButton;
    public VProgressBar progressBar;
    public ImageView errorIcon;
    public TextView tipText;
    public TextView progressText;
    /**
     * Kept so a later retry click can choose between the network-error retry and the plain retry.
     */
    public int errorCode;


    public FileUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileUploadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void hide() {
        Logger.info("FileUploadPanel", "hide: ");
        // Fades the whole view out over a 250 ms animation.
        ViewAnimUtils.animateVisible(this, false, 250);
    }

    public void noticeError(int errorCode) {
        VLog.e("FileUploadPanel", "noticeError error = " + errorCode);
        this.errorCode = errorCode;
        // Codes -300 and -2 count as network errors (state 1); every other code, for example -1,
        // gives the parse-error state 2.
        if (errorCode != -300 && errorCode != -2) {
            setState(2);
        } else {
            setState(1);
        }
    }

    public void updateProgress(int progress) {
        UnitUtil.logInt("updateProgress progress = ", progress, "FileUploadPanel");
        // A negative progress leaves the bar and text unchanged but still switches back to state
        // 0.
        if (progress >= 0) {
            progressBar.setProgress(progress);
            String text = String.format(getContext().getString(R.string.ai_summarize_progress), progress);
            progressText.setText(text);
        }
        setState(0);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The layout is inflated with this view as its parent, so the lookups below find the
        // children inside it.
        View view = View.inflate(this.getContext(), R.layout.file_upload_layout, this);
        progressBar = (VProgressBar) view.findViewById(R.id.progress);
        progressText = (TextView) view.findViewById(R.id.text);
        uploadLayout = view.findViewById(R.id.upload_layout);
        networkLayout = view.findViewById(R.id.network_layout);
        retryButton = view.findViewById(R.id.retry);
        setNetworkButton = view.findViewById(R.id.set_network);
        errorIcon = view.findViewById(R.id.iv);
        tipText = view.findViewById(R.id.tip);
        buttonLayout = view.findViewById(R.id.btn_layout);
        // On a pad, both buttons are resized to 120x42 dp with an 8 dp margin on their facing
        // sides. The pad error icon is used and the tip text is set to 16 dp.
        if (DeviceUtil2.isPad()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) retryButton.getLayoutParams();
            layoutParams.height = DensityUtils.dipToPx(this.getContext(), FileUploadView.TABLE_BUTTON_HEIGHT);
            layoutParams.width = DensityUtils.dipToPx(this.getContext(), FileUploadView.TABLE_BUTTON_WIDTH);
            layoutParams.setMarginEnd(DensityUtils.dipToPx(this.getContext(), FileUploadView.TABLE_BUTTON_MARGIN));
            layoutParams = (RelativeLayout.LayoutParams) setNetworkButton.getLayoutParams();
            layoutParams.height = DensityUtils.dipToPx(this.getContext(), FileUploadView.TABLE_BUTTON_HEIGHT);
            layoutParams.width = DensityUtils.dipToPx(this.getContext(), FileUploadView.TABLE_BUTTON_WIDTH);
            layoutParams.setMarginStart(DensityUtils.dipToPx(this.getContext(), FileUploadView.TABLE_BUTTON_MARGIN));
            errorIcon.setImageResource(R.drawable.ic_network_exception_pad);
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FileUploadView.TABLE_TIP_TEXT_SIZE);
        }
        // clickListener is a field initializer, so it is already set by the time onFinishInflate
        // runs after construction.
        retryButton.setOnClickListener(this.clickListener);
        setNetworkButton.setOnClickListener(this.clickListener);
    }

    public OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.retry) {
                // Only -300 uses the network-error retry; -2 also shows the retry button but goes
                // through the plain retry.
                if (errorCode == -300) {
                    FileUploadManager.getInstance().retryAfterNetworkError();
                } else {
                    FileUploadManager.getInstance().retry();
                }
            } else if (v.getId() == R.id.set_network) {
                // Opens the system settings screen, and only when the context is an Activity; with
                // any other context the click does nothing.
                Intent intent = new Intent("android.settings.SETTINGS");
                Context context = FileUploadView.this.getContext();
                if (context instanceof Activity) {
                    ((Activity) context).startActivity(intent);
                }
            }
        }
    };

    /**
     * Sizes in dp, applied only on pads.
     */
    private static final int TABLE_BUTTON_HEIGHT = 42;
    private static final int TABLE_BUTTON_WIDTH = 120;
    private static final int TABLE_BUTTON_MARGIN = 8;
    private static final int TABLE_TIP_TEXT_SIZE = 16;


    public void setState(int state) {
        UnitUtil.logInt("setState: state = ", state, "FileUploadPanel");
        // Setting the same state twice does nothing, so views changed by hand are not restored.
        if (this.state == state) {
            return;
        }
        this.state = state;
        // State 0 changes only the two top-level layouts, so the buttons and tip keep whatever an
        // error state last set. Values other than 0, 1 and 2 are stored but change no view.
        if (state != 0) {
            if (state != 1) {
                if (state == 2) {
                    uploadLayout.setVisibility(View.GONE);
                    networkLayout.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    setNetworkButton.setVisibility(View.GONE);
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(R.string.ai_parse_error);
                }
            } else {
                uploadLayout.setVisibility(View.GONE);
                networkLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                setNetworkButton.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.ai_recommend_network_error);
            }
        } else {
            uploadLayout.setVisibility(VISIBLE);
            networkLayout.setVisibility(GONE);
        }
    }

    public void setCallback(FileUploadView.FileUploadCallback callback) {
    }

    public interface FileUploadCallback {
    }
}

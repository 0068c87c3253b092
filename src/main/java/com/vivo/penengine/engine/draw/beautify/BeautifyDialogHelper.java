/*
 * Builds, reuses and dismisses the dialogs used while changing the beautify font: a download
 * dialog whose title, message and confirm text come from the caller, a network-error prompt, a
 * progress dialog and a font-adjusting notice. Each dialog is built on its first show and cached
 * in its own field. Every show method uses the given context if it is an Activity; otherwise it
 * uses the application context and switches the window type to TYPE_APPLICATION_OVERLAY. Button
 * and back-press events are forwarded to a caller-supplied DialogOperationListener. The dismiss
 * methods hide whatever is showing, and release drops every cached reference so the next show
 * builds fresh dialogs.
 */
package com.vivo.penengine.engine.draw.beautify;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.o_2;
import com.torviria.widget.dialog.q_2;
import com.vivo.penengine.R;

/**
 * beautify字体修改的一些Dialog的辅助类
 */
public class BeautifyDialogHelper {

    /**
     * These two are only hidden by dismissAllDialog and are reused on the next show; only release
     * sets them back to null.
     */
    private VDialog mDownloadFontDialog;
    private VDialog mNetworkErrorDialog;

    /**
     * The progress bar and both text views are taken from the same builder as mProgressDialog.
     * They are valid only while it is non-null, and dismissProgressDialog clears all four
     * together.
     */
    private VDialog mProgressDialog;
    private VProgressBar mProgressBar;
    private TextView mProgressTextView;
    private TextView mProgressPercentTextView;

    private VDialog mAdjustingDialog;

    public void dismissAdjustingDialog() {
        if (mAdjustingDialog != null && mAdjustingDialog.isShowing()) {
            mAdjustingDialog.dismiss();
        }
        // Nulling the field after dismissal makes the next showAdjustingDialog build a new dialog,
        // possibly with a different context.
        mAdjustingDialog = null;
    }

    public void dismissAllDialog() {
        if (mDownloadFontDialog != null && mDownloadFontDialog.isShowing()) {
            mDownloadFontDialog.dismiss();
        }
        if (mNetworkErrorDialog != null && mNetworkErrorDialog.isShowing()) {
            mNetworkErrorDialog.dismiss();
        }
        dismissProgressDialog();
        dismissAdjustingDialog();
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        mProgressBar = null;
        mProgressTextView = null;
        mProgressPercentTextView = null;
    }

    /**
     * Dismisses first, then drops references. A second call only passes through the null checks.
     */
    public void release(){
        dismissAllDialog();
        mDownloadFontDialog = null;
        mNetworkErrorDialog = null;
        mProgressDialog = null;
        mProgressBar = null;
        mProgressTextView = null;
        mProgressPercentTextView = null;
        mAdjustingDialog = null;
    }

    public void showAdjustingDialog(Context context) {
        if (mAdjustingDialog == null) {
            // An Activity context is used as is. Anything else is replaced by the application
            // context, which then needs the overlay window type set below.
            Context realContext = context instanceof Activity ? context : context.getApplicationContext();
            o_2 builder = new o_2(realContext, -1);

            builder.O0(context.getString(R.string.adjusting_font));
            mAdjustingDialog = builder.c();
            if (!(realContext instanceof Activity)) {
                // This is set before the first show() so the window is added with this type.
                mAdjustingDialog.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            mAdjustingDialog.setCanceledOnTouchOutside(false);
        }
        // Called on every invocation, so repeated calls re-show the cached instance without
        // rebuilding it.
        mAdjustingDialog.show();
    }

    public void showDownloadFontDialog(final Context context, String title, String confirmText, String message, final DialogOperationListener listener) {
        if (mDownloadFontDialog == null) {
            Context realContext = context instanceof Activity ? context : context.getApplicationContext();
            mDownloadFontDialog = new o_2(realContext, -2)
                    .c();
            if (!(realContext instanceof Activity)) {
                mDownloadFontDialog.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            mDownloadFontDialog.setCanceledOnTouchOutside(false);
        }
        // Title, message, buttons and back-press handling are reapplied on every call, even for a
        // reused dialog, so each call can change the text and the listener.
        mDownloadFontDialog.setTitle(title);
        mDownloadFontDialog.setMessage2(message);
        // Both buttons dismiss the dialog before notifying the listener. With a null listener they
        // only dismiss.
        mDownloadFontDialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmText, (dialog, which) -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClickPositive();
            }
        });
        mDownloadFontDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClickNegative();
            }
        });
        mDownloadFontDialog.setBackPressListener(() -> {
            if (listener != null) {
                listener.onBackPressed();
            }
            return false;
        });
        mDownloadFontDialog.show();
    }

    public void showNetworkErrorDialog(final Context context, final DialogOperationListener listener) {
        if (mNetworkErrorDialog == null) {
            Context realContext = context instanceof Activity ? context : context.getApplicationContext();
           mNetworkErrorDialog = new o_2(realContext, -2)
                    .c();
            if (!(realContext instanceof Activity)) {
                mNetworkErrorDialog.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            mNetworkErrorDialog.setCanceledOnTouchOutside(false);
        }
        // The title and message come from fixed resources here, so between calls only the listener
        // changes.
        mNetworkErrorDialog.setTitle(R.string.network_error_dialog_title);
        mNetworkErrorDialog.setMessage2(context.getString(R.string.network_error_dialog_content));
        mNetworkErrorDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.set_network), (dialog, which) -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClickPositive();
            }
        });
        mNetworkErrorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClickNegative();
            }
        });
        mNetworkErrorDialog.setBackPressListener(()-> {
            if (listener != null) {
                listener.onBackPressed();
            }
            return false;
        });
        mNetworkErrorDialog.show();
    }

    /**
     * The first call builds the dialog and later calls only update it, so this can be called
     * repeatedly with new progress values.
     */
    public void showProgressDialog(final Context context, final int progress, final DialogOperationListener listener) {
        if (mProgressDialog  == null) {
            Context realContext = context instanceof Activity ? context : context.getApplicationContext();
            o_2 builder = new o_2(realContext, -2);
            builder.Q(R.string.downloading);
            builder.d0();
            // These views are kept so that later calls can update the progress without rebuilding
            // the dialog.
            mProgressBar = builder.m();
            mProgressTextView = builder.i();
            mProgressPercentTextView = builder.h();
            mProgressDialog  = builder.c();
            if (!(realContext instanceof Activity)) {
                mProgressDialog.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            mProgressDialog .setCanceledOnTouchOutside(false);
        }

        // Unlike the other dialogs, this cancel button only notifies the listener and does not
        // dismiss. Closing is left to the caller, for example through dismissProgressDialog.
        mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), (dialog, which) -> {
            if (listener != null) {
                listener.onClickNegative();
            }
        });

        mProgressDialog.setBackPressListener(() -> {
            if (listener != null) {
                listener.onBackPressed();
            }
            return false;
        });

        // The guard keeps repeated progress updates from calling show() on a dialog that is
        // already visible.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        // The progress value is passed through unclamped. The label text comes from q_2.i using
        // both views' text sizes (0 when the percent view is absent) and the same value.
        mProgressBar.setProgress(progress);
        mProgressTextView.setText(q_2.i(
                (int) mProgressTextView.getTextSize(),
                (int) (mProgressPercentTextView != null ? mProgressPercentTextView.getTextSize() : 0),
                progress
        ));
        // The percent view is hidden only after its text size has been read above.
        if (mProgressPercentTextView != null) {
            mProgressPercentTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The progress dialog sets no positive button, so from it only onClickNegative and
     * onBackPressed can arrive.
     */
    public interface DialogOperationListener {
        void onClickPositive();
        void onClickNegative();
        void onBackPressed();
    }

}

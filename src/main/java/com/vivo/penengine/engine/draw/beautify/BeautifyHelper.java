/*
 * Runs handwriting beautification for the strokes inside a lasso selection. executeBeautifyStroke
 * checks the network and asks DownloadFileHelper for the server's font-asset md5 and size.
 * Comparing that md5 with the local one, the flow either offers a download or opens
 * BeautifyStrokePopupWindow next to the lasso bound. Opening the popup, and every font or level
 * change in it, reaches the callback's beautifyStrokeList through realBeautifyStroke.
 * beautifyStrokeList sends the strokes to BeautifyStrokeManager and swaps the originals for the
 * results in the shared stroke list, recording an undo step. Any manager work first connects the
 * service if needed, through a one-shot connected callback that posts to mMainHandler.
 */
package com.vivo.penengine.engine.draw.beautify;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.vivo.doodle.engine.entity.Pen;
import com.vivo.doodle.engine.entity.Point;
import com.vivo.doodle.engine.entity.Stroke;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.NetworkUtil;
import com.vivo.penengine.common.util.ToastUtil;
import com.vivo.penengine.common.util.VivoUtil;
import com.vivo.penengine.engine.entity.BeautifyStrokeResult;
import com.vivo.penengine.engine.entity.step.BeautifyStep;
import com.vivo.penengine.engine.popupwindow.BeautifyStrokePopupWindow;
import com.vivo.penengine.engine.util.DoodleUtil;
import com.vivo.penengine.engine.util.StrokeIdBuilder;
import com.vivo.penengine.manager.BeautifyStrokeManager;
import com.vivo.penengine.toolpicker.util.VCodeUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the popup, dialog and download state for one content view. mBeautifyCallback links it to
 * the host drawing code and may be null at any time.
 */
public class BeautifyHelper implements IBeautifyHelper {

    private static final String TAG = "BeautifyHelper";
    /**
     * The bucket and key together name the font zip for both the info request and the download.
     */
    private static final String BUCKET_NAME = "beautify-assets";
    private static final String KEY_NAME = "beautify_fonts.zip";
    private static final String BEAUTIFY_FONT_ASSETS_DOWNLOAD_DIR =
            "sdcard" + File.separator + "Download" + File.separator;
    /**
     * Downloads land at this temp path and are renamed to BEAUTIFY_FONT_ASSETS_DOWNLOAD_PATH only
     * in onSuccess. Error codes -1000 and -1004 from beautification delete both files.
     */
    private static final String BEAUTIFY_TEMP_FONT_ASSETS_DOWNLOAD_PATH =
            BEAUTIFY_FONT_ASSETS_DOWNLOAD_DIR + "beautify_fonts_temp.zip";
    private static final String BEAUTIFY_FONT_ASSETS_DOWNLOAD_PATH =
            BEAUTIFY_FONT_ASSETS_DOWNLOAD_DIR + "beautify_fonts.zip";
    private final Context mContext;
    /**
     * The host's live stroke list. beautifyStrokeList appends result strokes to it and flags the
     * replaced ones instead of removing them.
     */
    private final List<Stroke> mCurStrokeList;
    private final StrokeIdBuilder mStrokeIdBuilder;
    /**
     * Receives UI work posted from the service-connected callbacks and from beautifyStrokeList,
     * plus the delayed adjusting dialog.
     */
    private final Handler mMainHandler;
    /**
     * Every use is guarded by a null check, because releaseFromDrawThread can clear it while flows
     * are still running.
     */
    private OnBeautifyOperationCallback mBeautifyCallback;

    private boolean mIsNightMode;
    private final View mContentView;
    /**
     * Created lazily on the first show and reused after that. releaseFromMainThread sets it back
     * to null so the next show builds a new one.
     */
    private BeautifyStrokePopupWindow mBeautifyStrokePopupWindow;

    private final BeautifyDialogHelper mBeautifyDialogHelper = new BeautifyDialogHelper();
    /**
     * One instance serves the first download and every retry, so a retry started from the failure
     * dialog reports back into these same methods.
     */
    private final DownloadFileHelper.DownloadFileCallback mDownloadFileCallback =
            new DownloadFileHelper.DownloadFileCallback() {

                @Override
                public void downloading(int progress) {
                    // Called once per progress update; each call passes the new value to
                    // showProgressDialog.
                    showProgressDialog(progress);
                }

                @Override
                public void onFailed(int errorCode) {
                    LogUtil.d(TAG, "failed to download, error code=" + errorCode);
                    VCodeUtils.simpleUploadVCodeEvent("status", "0", "S664|10029", System.currentTimeMillis(), mContext);
                    mBeautifyDialogHelper.dismissProgressDialog();
                    // No network, or error code -100, goes to the network dialog. Any other code
                    // gets the failure dialog with a retry button.
                    if (!NetworkUtil.isNetworkConnected(mContext) || errorCode == -100) {
                        showNetworkErrorDialog();
                        return;
                    }

                    final String dialogTitle = mContext.getString(R.string.failed_to_download);
                    final String dialogContent = mContext.getString(R.string.download_failed_dialog_content);
                    final String dialogPositiveText = mContext.getString(R.string.download_again);
                    mBeautifyDialogHelper.showDownloadFontDialog(mContext, dialogTitle, dialogPositiveText,
                            dialogContent, new BeautifyDialogHelper.DialogOperationListener() {

                                @Override
                                public void onClickPositive() {
                                    // Retries write to the same temp path with the same callback,
                                    // so the path and callback stay the same however many times
                                    // the user retries.
                                    DownloadFileHelper.downloadFile(mContext, BUCKET_NAME, KEY_NAME,
                                            BEAUTIFY_TEMP_FONT_ASSETS_DOWNLOAD_PATH, mDownloadFileCallback);
                                }

                                @Override
                                public void onClickNegative() {
                                    // Declining a retry or pressing back returns the user to the
                                    // lasso menu and does not open the popup.
                                    if (mBeautifyCallback != null) {
                                        mBeautifyCallback.showLastLassoMenu();
                                    }
                                }

                                @Override
                                public void onBackPressed() {
                                    if (mBeautifyCallback != null) {
                                        mBeautifyCallback.showLastLassoMenu();
                                    }
                                }
                            });
                }

                @Override
                public void onStart() {
                    LogUtil.d(TAG, "start to download");
                    showProgressDialog(0);
                }

                @Override
                public void onSuccess(String filePath, String md5) {
                    LogUtil.d(TAG, "success to download, path=" + filePath + ", md5=" + md5);
                    mBeautifyDialogHelper.dismissProgressDialog();
                    // Moves the finished temp zip onto the final path, where the assets are
                    // expected after download.
                    new File(filePath).renameTo(new File(BEAUTIFY_FONT_ASSETS_DOWNLOAD_PATH));

                    if (mBeautifyCallback != null) {
                        // A fresh download is by definition current, so the popup opens without
                        // the update tip.
                        showBeautifyStrokePopupWindow(false, 0, mBeautifyCallback.getLassoPathBound());
                    }
                    VCodeUtils.simpleUploadVCodeEvent("status", "1", "S664|10029", System.currentTimeMillis(), mContext);
                }
            };
    private final DownloadFileHelper.RequestFileInfoCallback mRequestFileInfoCallback =
            new DownloadFileHelper.RequestFileInfoCallback() {
                // If local assets exist (non-empty md5), a failed info request still opens the
                // popup with what is on the device. Without local assets, only code -100 gets a
                // dialog; other codes end the flow with nothing shown.
                private void processOnFailed(int errorCode) {
                    String localMd5 = mBeautifyStrokeManager.getLocalBeautifyAssetsMd5();
                    LogUtil.d(TAG, "processOnFailed: local file md5=" + localMd5);
                    if (!TextUtils.isEmpty(localMd5)) {
                        if (mBeautifyCallback != null) {
                            showBeautifyStrokePopupWindow(false, 0, mBeautifyCallback.getLassoPathBound());
                        }
                        return;
                    }

                    if (errorCode == -100) {
                        showNetworkErrorDialog();
                    }
                }

                // An empty local md5 offers the download sized by serverSize. A matching md5 opens
                // the popup plainly. A different md5 opens it with an update tip showing
                // serverSize.
                private void processOnSuccess(String serverMd5, long serverSize) {
                    String localMd5 = mBeautifyStrokeManager.getLocalBeautifyAssetsMd5();
                    LogUtil.d(TAG, "processOnSuccess: local file md5=" + localMd5 +
                            ", server file md5=" + serverMd5 + ", server file size=" + serverSize);

                    if (TextUtils.isEmpty(localMd5)) {
                        showDownloadFontDialog(serverSize);
                        return;
                    }

                    // The popup needs the lasso bound from the callback, so nothing can be shown
                    // without it.
                    if (mBeautifyCallback == null) {
                        return;
                    }

                    if (localMd5.equals(serverMd5)) {
                        showBeautifyStrokePopupWindow(false, 0, mBeautifyCallback.getLassoPathBound());
                    } else {
                        showBeautifyStrokePopupWindow(true, serverSize, mBeautifyCallback.getLassoPathBound());
                    }
                }

                @Override
                public void onFailed(int errorCode) {
                    LogUtil.d(TAG, "requestFileInfo: failed, error code=" + errorCode);
                    // The local md5 is read through the manager, so the service must be connected
                    // before processOnFailed runs.
                    if (mBeautifyStrokeManager.isServiceConnected()) {
                        processOnFailed(errorCode);
                        return;
                    }

                    LogUtil.d(TAG, "requestFileInfo: failed, beautify service not connected, so try to connect");
                    // One-shot: the listener clears itself before posting, so a later connection
                    // does not replay this request. The post moves the dialog or popup work onto
                    // mMainHandler.
                    mBeautifyStrokeManager.setOnBeautifyServiceConnectedCallback(() -> {
                        LogUtil.d(TAG, "requestFileInfo: failed, success to connect beautify service");
                        mBeautifyStrokeManager.setOnBeautifyServiceConnectedCallback(null);
                        mMainHandler.post(() -> processOnFailed(errorCode));
                    });
                    mBeautifyStrokeManager.create();
                }

                @Override
                public void onSuccess(String serverMd5, long size) {
                    LogUtil.d(TAG, "requestFileInfo: success, serverFileMd5=" + serverMd5 + ", serverFileSize=" + size);
                    if (mBeautifyStrokeManager.isServiceConnected()) {
                        processOnSuccess(serverMd5, size);
                        return;
                    }

                    LogUtil.d(TAG, "requestFileInfo: success, beautify service not connected, so try to connect");
                    mBeautifyStrokeManager.setOnBeautifyServiceConnectedCallback(() -> {
                        LogUtil.d(TAG, "requestFileInfo: success, success to connect beautify service");
                        mBeautifyStrokeManager.setOnBeautifyServiceConnectedCallback(null);
                        mMainHandler.post(() -> processOnSuccess(serverMd5, size));
                    });
                    mBeautifyStrokeManager.create();
                }
            };
    private final BeautifyStrokeManager mBeautifyStrokeManager;
    /**
     * Posted with a 400 ms delay by beautifyStrokeList and cancelled by hideAdjustingDialog, so a
     * beautify that finishes within 400 ms shows no dialog at all.
     */
    private final Runnable mShowAdjustingDialogRunnable = new Runnable() {

        @Override
        public void run() {
            mBeautifyDialogHelper.showAdjustingDialog(mContext);
        }
    };

    /**
     * The context is taken from contentView; the same view later anchors and positions the popup.
     * The manager is a shared instance obtained from that context.
     */
    public BeautifyHelper(View contentView, List<Stroke> strokeList, StrokeIdBuilder strokeIdBuilder, Handler mainHandler) {
        mContentView = contentView;
        mContext = contentView.getContext();
        mStrokeIdBuilder = strokeIdBuilder;
        mCurStrokeList = strokeList;
        mMainHandler = mainHandler;
        mBeautifyStrokeManager = BeautifyStrokeManager.getInstance(mContext);
    }

    /**
     * Reads font, level and id from the popup at call time, before any wait for the connection.
     * The posted call therefore uses the selection made when the change happened. The popup must
     * already exist.
     */
    private void beautifyStroke(boolean isFromShowWindow) {
        long beautifyId = mBeautifyStrokePopupWindow.getBeautifyId();
        String selectedFontName = mBeautifyStrokePopupWindow.getSelectedFontName();
        int selectedBeautifyLevel = mBeautifyStrokePopupWindow.getSelectedBeautifyLevel();
        if (mBeautifyStrokeManager.isServiceConnected()) {
            realBeautifyStroke(isFromShowWindow, beautifyId, selectedFontName, selectedBeautifyLevel);
            return;
        }

        mBeautifyStrokeManager.setOnBeautifyServiceConnectedCallback(() -> {
            mBeautifyStrokeManager.setOnBeautifyServiceConnectedCallback(null);
            mMainHandler.post(() -> realBeautifyStroke(isFromShowWindow, beautifyId, selectedFontName,
                    selectedBeautifyLevel));
        });
        mBeautifyStrokeManager.create();
    }

    /**
     * Removing the pending runnable stops a dialog that has not appeared yet. The dismiss is
     * posted on the same handler, so a show that already ran is dismissed after it.
     */
    private void hideAdjustingDialog() {
        this.mMainHandler.removeCallbacks(this.mShowAdjustingDialogRunnable);
        this.mMainHandler.post(new Runnable() {

            @Override
            public void run() {
                BeautifyHelper.this.mBeautifyDialogHelper.dismissAdjustingDialog();
            }
        });
    }

    /**
     * A font or level change with no local assets restarts the info/download flow. Calls made
     * while showing the popup always forward to the callback with the given selection.
     */
    private void realBeautifyStroke(boolean isFromShowWindow, long beautifyId, String fontName, int level) {
        LogUtil.d(TAG, "realBeautifyStroke: beautifyId=" + beautifyId + ", fontName=" + fontName + ", level=" + level);
        String md5 = this.mBeautifyStrokeManager.getLocalBeautifyAssetsMd5();
        // font assets are missing locally, go through the request/download flow first
        if (!isFromShowWindow && TextUtils.isEmpty(md5)) {
            executeBeautifyStroke();
        } else if (this.mBeautifyCallback != null) {
            this.mBeautifyCallback.beautifyStrokeList(beautifyId, fontName, level);
        }
    }

    /**
     * Rotates and then scales every point of each stroke about pointF, in place. Pen size and
     * scale factor are multiplied by scale. With rotateStroke set, pen type 3 strokes also add
     * rotation to their stored angle. Nothing happens if pointF is null or the transform is
     * identity. Example: rotation 90, scale 2, pivot (0,0) maps point (1,0) to (0,1) and then to
     * (0,2).
     */
    private void rotateAndScaleStrokeList(List<Stroke> list, PointF pointF, float rotation, float scale,
            boolean rotateStroke) {
        if (pointF != null) {
            if (rotation != 0.0f || scale != 1.0f) {
                Matrix matrix = new Matrix();
                if (rotation != 0.0f) {
                    matrix.postRotate(rotation, pointF.x, pointF.y);
                }
                if (scale != 1.0f) {
                    matrix.postScale(scale, scale, pointF.x, pointF.y);
                }
                // Rotation and scaling about one pivot commute, so calling with (-r, 1/z) and
                // later (r, z) returns the points to where they started.
                for (Stroke stroke : list) {
                    Pen pen = stroke.getPen();
                    pen.setPenSize(pen.getPenSize() * scale);
                    if (rotateStroke && pen.getPenType() == 3) {
                        stroke.setRotation(stroke.getRotation() + rotation);
                    }
                    stroke.setScaleFactor(stroke.getScaleFactor() * scale);
                    for (Point point : stroke.getPoints(false)) {
                        float[] coords = new float[]{point.getX(), point.getY()};
                        matrix.mapPoints(coords);
                        point.setX(coords[0]);
                        point.setY(coords[1]);
                    }
                }
            }
        }
    }

    /**
     * Shown at 0 on start and called again for each progress value. Cancel and back both abort the
     * download and return to the lasso menu.
     */
    private void showProgressDialog(int progress) {
        this.mBeautifyDialogHelper.showProgressDialog(this.mContext, progress, new BeautifyDialogHelper.DialogOperationListener() {

            @Override
            public void onClickPositive() {
            }

            @Override
            public void onClickNegative() {
                LogUtil.d(BeautifyHelper.TAG, "showProgressDialog: cancel to download");
                DownloadFileHelper.cancel(BeautifyHelper.this.mContext);
                if (BeautifyHelper.this.mBeautifyCallback != null) {
                    BeautifyHelper.this.mBeautifyCallback.showLastLassoMenu();
                }
            }

            @Override
            public void onBackPressed() {
                LogUtil.d(BeautifyHelper.TAG, "showProgressDialog: back pressed");
                DownloadFileHelper.cancel(BeautifyHelper.this.mContext);
                if (BeautifyHelper.this.mBeautifyCallback != null) {
                    BeautifyHelper.this.mBeautifyCallback.showLastLassoMenu();
                }
            }
        });
    }

    /**
     * A non-Activity context cannot host the dialog, so a toast is shown instead. Lasso mode is
     * cleared only if no popup is on screen.
     */
    private void showNetworkErrorDialog() {
        LogUtil.d(TAG, "showNetworkErrorDialog");
        if (!(this.mContext instanceof Activity)) {
            ToastUtil.showToast(this.mContext, R.string.toast_beautify_no_network);
            if (this.mBeautifyStrokePopupWindow == null || !this.mBeautifyStrokePopupWindow.isShowing()) {
                if (this.mBeautifyCallback != null) {
                    this.mBeautifyCallback.clearLassoMode();
                }
            }
            return;
        }
        this.mBeautifyDialogHelper.showNetworkErrorDialog(this.mContext, new BeautifyDialogHelper.DialogOperationListener() {

            @Override
            public void onClickNegative() {
                // While the popup is visible it stays up, and the lasso menu is not brought back.
                if (BeautifyHelper.this.mBeautifyStrokePopupWindow == null || !BeautifyHelper.this.mBeautifyStrokePopupWindow.isShowing()) {
                    if (BeautifyHelper.this.mBeautifyCallback != null) {
                        BeautifyHelper.this.mBeautifyCallback.showLastLassoMenu();
                    }
                }
            }

            @Override
            public void onClickPositive() {
                Intent intent = new Intent();
                // Opens the system Settings home screen. NEW_TASK lets the start succeed from a
                // non-Activity context.
                intent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.homepage.SettingsHomepageActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BeautifyHelper.this.mContext.startActivity(intent);
            }

            @Override
            public void onBackPressed() {
                if (BeautifyHelper.this.mBeautifyStrokePopupWindow == null || !BeautifyHelper.this.mBeautifyStrokePopupWindow.isShowing()) {
                    if (BeautifyHelper.this.mBeautifyCallback != null) {
                        BeautifyHelper.this.mBeautifyCallback.showLastLassoMenu();
                    }
                }
            }
        });
    }

    /**
     * Any popup already on screen is dismissed first. Its dismiss listener destroys the manager
     * and clears the saved lasso ids, so the ids must be saved after the dismiss. The popup is
     * then positioned and a first beautify runs with its default selection.
     */
    private void showBeautifyStrokePopupWindow(boolean hasUpdate, long fontSize, RectF lassoPathBound) {
        int popupWindowY;
        if (lassoPathBound == null || lassoPathBound.isEmpty()) {
            return;
        }
        int popupWindowX;
        if (!(this.mBeautifyStrokePopupWindow == null || !this.mBeautifyStrokePopupWindow.isShowing())) {
            this.mBeautifyStrokePopupWindow.dismiss();
        }

        if (this.mBeautifyCallback != null) {
            this.mBeautifyCallback.saveLassoStrokeIdListForBeautify();
        }

        // Listeners are attached only when the popup is created, so the reused instance keeps
        // them.
        if (this.mBeautifyStrokePopupWindow == null) {
            this.mBeautifyStrokePopupWindow = new BeautifyStrokePopupWindow(this.mContext, false);
            this.mBeautifyStrokePopupWindow.setAnimationStyle(R.style.PopWindowAnimation_FromCenter);
            this.mBeautifyStrokePopupWindow.setOperateCallback(new BeautifyStrokePopupWindow.OperateCallback() {

                // Both changes ignore their arguments, because beautifyStroke reads the current
                // selection back from the popup.
                @Override
                public void onFontTypeChanged(long beautifyId, String fontName) {
                    BeautifyHelper.this.beautifyStroke(false);
                }

                @Override
                public void onAdjustLevelChanged(long beautifyId, int adjustLevel) {
                    BeautifyHelper.this.beautifyStroke(false);
                }

                @Override
                public void onClickDownload() {
                    // The update download from the tip needs a connection; without one the network
                    // error flow runs instead.
                    if (!NetworkUtil.isNetworkConnected(BeautifyHelper.this.mContext)) {
                        BeautifyHelper.this.showNetworkErrorDialog();
                        return;
                    }
                    DownloadFileHelper.downloadFile(BeautifyHelper.this.mContext, BeautifyHelper.BUCKET_NAME, BeautifyHelper.KEY_NAME,
                            BeautifyHelper.BEAUTIFY_TEMP_FONT_ASSETS_DOWNLOAD_PATH, BeautifyHelper.this.mDownloadFileCallback);
                }
            });
            this.mBeautifyStrokePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Destroying the manager on every dismiss means the next beautify reconnects
                    // through create().
                    BeautifyHelper.this.mBeautifyStrokeManager.destroy();
                    if (BeautifyHelper.this.mBeautifyCallback != null) {
                        BeautifyHelper.this.mBeautifyCallback.clearLassoStrokeIdListForBeautify();
                    }
                }

            });
        }

        // The tip appears only with a real update and a positive size; otherwise it is reset to
        // hidden.
        if (hasUpdate && fontSize > 0) {
            this.mBeautifyStrokePopupWindow.setShowUpdateTipView(true, fontSize);
        } else {
            this.mBeautifyStrokePopupWindow.setShowUpdateTipView(false, 0);
        }

        // The visible rect is in the view's own coordinates, while location holds the view's
        // offset in the window. showAtLocation needs both to place the popup.
        Rect mContentVisibleRect = new Rect();
        this.mContentView.getLocalVisibleRect(mContentVisibleRect);

        int[] location = new int[2];
        this.mContentView.getLocationInWindow(location);

        // try to show popup window on the right side of lasso path, if space is not enough,
        // show it on the left side
        float visibleRightX = mContentVisibleRect.right;
        // Example: with visible right at 1080, lasso right at 600 and popup width 400, the 480 px
        // of space fits, so x is location[0] + 600. With lasso right at 800 only 280 px remain, so
        // x is location[0] + lasso left - 400.
        if (visibleRightX - lassoPathBound.right > mBeautifyStrokePopupWindow.getWidth()) {
            popupWindowX = location[0] + (int)lassoPathBound.right;
        } else {
            popupWindowX = location[0] + (int)lassoPathBound.left - mBeautifyStrokePopupWindow.getWidth();
        }
        // Moving up by the top shadow padding lines the popup's visible body up with the lasso
        // top.
        popupWindowY = location[1] + (int)lassoPathBound.top - mBeautifyStrokePopupWindow.getTopShadowPadding();

        mBeautifyStrokePopupWindow.setIsNightMode(mIsNightMode);
        // Gravity 0 places the popup at absolute window coordinates x and y.
        mBeautifyStrokePopupWindow.showAtLocation(mContentView, 0, popupWindowX, popupWindowY);
        // true marks this as the popup-opening call, so realBeautifyStroke forwards even without
        // local assets.
        beautifyStroke(true);
    }

    private void showDownloadFontDialog(long fontSize) {
        final String title = mContext.getString(R.string.beautify_stroke);
        final String dialogPositiveText = mContext.getString(R.string.agree);
        BigDecimal fontSizeDecimal = new BigDecimal(fontSize);
        // Converts bytes to megabytes, rounded half-up to two places. Example: 3,000,000 /
        // 1,048,576 = 2.861..., which formats as 2.86.
        fontSizeDecimal = fontSizeDecimal.divide(new BigDecimal(1024 * 1024), 2, RoundingMode.HALF_UP);
        final String dialogContent = String.format(VivoUtil.getCurrentLocale(mContext),
                mContext.getString(R.string.download_font_dialog_content),
                fontSizeDecimal.doubleValue());
        mBeautifyDialogHelper.showDownloadFontDialog(mContext, title, dialogPositiveText, dialogContent, new BeautifyDialogHelper.DialogOperationListener() {

            @Override
            public void onClickPositive() {
                LogUtil.d(TAG, "showDownloadFontDialog: click to download");
                DownloadFileHelper.downloadFile(mContext, BUCKET_NAME, KEY_NAME,
                        BEAUTIFY_TEMP_FONT_ASSETS_DOWNLOAD_PATH, mDownloadFileCallback);
            }

            @Override
            public void onClickNegative() {
                if (mBeautifyCallback != null) {
                    mBeautifyCallback.showLastLassoMenu();
                }
            }

            @Override
            public void onBackPressed() {
                if (mBeautifyCallback != null) {
                    mBeautifyCallback.showLastLassoMenu();
                }
            }
        });
    }

    /**
     * Does nothing if the popup was never created. func_status is 1 when the update tip is shown
     * and 2 otherwise. status is 1 only for code 0, and fail_reason holds the code on failure.
     */
    private void uploadBeautifyVCodeEvent(int returnCode) {
        if (mBeautifyStrokePopupWindow == null) {
            return;
        }

        boolean hasUpdateTipView = mBeautifyStrokePopupWindow.hasUpdateTipView();
        int selectedFontType = mBeautifyStrokePopupWindow.getSelectedFontType();

        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("func_status", hasUpdateTipView ? "1" : "2");
        paramsMap.put("operate", "" + selectedFontType);
        paramsMap.put("status", returnCode == 0 ? "1" : "0");
        paramsMap.put("fail_reason", returnCode == 0 ? "" : String.valueOf(returnCode));
        VCodeUtils.uploadVCodeEvent(paramsMap, "S664|10030", System.currentTimeMillis(), mContext);
    }

    /**
     * Replaces the lasso strokes with beautified ones and reports the outcome. Failures before the
     * replacement only hide the adjusting dialog and report a code; some also show a toast or
     * dialog. On success it mutates strokeIdListForBeautify, curLassoStrokeIdList and
     * mCurStrokeList, and records an undo step.
     */
    @Override
    public void beautifyStrokeList(long beautifyId, List<Long> strokeIdListForBeautify,
            String fontName, int selectedAdjustLevel, float rotation, float zoom, PointF retrievePoint,
            RectF lassoPathBound, List<Long> curLassoStrokeIdList, float penSizeRatio) {

        LogUtil.d(TAG, "beautifyStrokeList: beautifyId=" + beautifyId +
                ", originLassoIdList size=" + strokeIdListForBeautify.size() +
                ", fontName=" + fontName +
                ", level=" + selectedAdjustLevel);

        mMainHandler.postDelayed(mShowAdjustingDialogRunnable, 400L);

        List<Stroke> lassoStrokeList = DoodleUtil.findStrokeListById(mCurStrokeList, strokeIdListForBeautify, true);
        if (lassoStrokeList.isEmpty()) {
            LogUtil.d(TAG, "beautifyStrokeList: lasso stroke is 0");
            hideAdjustingDialog();
            uploadBeautifyVCodeEvent(-100);
            return;
        }
        LogUtil.d(TAG, "beautifyStrokeList: lasso stroke size=" + lassoStrokeList.size());

        // The manager works on untransformed strokes. Example: rotation 30 and zoom 2 turn the
        // strokes by -30 degrees and halve them about retrievePoint.
        rotateAndScaleStrokeList(lassoStrokeList, retrievePoint, -rotation, 1 / zoom, false);
        BeautifyStrokeResult r = mBeautifyStrokeManager.beautifyStrokeList(lassoStrokeList, mStrokeIdBuilder, fontName, selectedAdjustLevel, penSizeRatio);
        // The inverse transform is undone right away, before any result check, so the originals
        // end up as they were on every path.
        rotateAndScaleStrokeList(lassoStrokeList, retrievePoint, rotation, zoom, false);
        if (r == null) {
            LogUtil.d(TAG, "beautifyStrokeList: handwriting result is null");
            hideAdjustingDialog();
            uploadBeautifyVCodeEvent(-101);
            return;
        }

        int errorCode = r.getErrorCode();
        LogUtil.d(TAG, "beautifyStrokeList: result code=" + errorCode);

        // Code -2000 is handled like a network failure: the network dialog is posted instead of a
        // toast.
        if (errorCode == -2000) {
            hideAdjustingDialog();
            mMainHandler.post(this::showNetworkErrorDialog);

            uploadBeautifyVCodeEvent(errorCode);
            return;
        }

        if (errorCode != 0) {
            uploadBeautifyVCodeEvent(errorCode);
            // Codes -1000 and -1004 delete both the temp and the final zip, then fall through to
            // the generic failure toast. Code -2001 gets its own timeout toast. Every nonzero code
            // has already been reported above.
            if (errorCode == -1000 || errorCode == -1004) {
                File file = new File(BEAUTIFY_TEMP_FONT_ASSETS_DOWNLOAD_PATH);
                if (file.exists()) {
                    file.delete();
                }

                file = new File(BEAUTIFY_FONT_ASSETS_DOWNLOAD_PATH);
                if (file.exists()) {
                    file.delete();
                }
            } else if (errorCode == -2001) {
                hideAdjustingDialog();
                mMainHandler.post(() -> ToastUtil.showToast(mContext, R.string.beautify_timeout_tip));
                return;
            }

            hideAdjustingDialog();
            mMainHandler.post(() -> ToastUtil.showToast(mContext, R.string.failed_to_adjust));
            return;
        }
        List<Stroke> beautifyStrokeList = r.getStrokeList();
        if (beautifyStrokeList == null || beautifyStrokeList.isEmpty()) {
            LogUtil.d(TAG, "beautifyStrokeList: beautify list is null");
            hideAdjustingDialog();
            mMainHandler.post(() -> ToastUtil.showToast(mContext, R.string.failed_to_adjust));
            uploadBeautifyVCodeEvent(errorCode);
            return;
        }
        LogUtil.d(TAG, "beautifyStrokeList: beautify list size=" + beautifyStrokeList.size());

        List<Long> removeStrokeIdList = new ArrayList<>();
        List<Long> unSupportedStrokeIdList = r.getUnSupportedStrokeIdList();
        // Only supported strokes are replaced. Example: ids [1,2,3] with unsupported [2] gives a
        // remove list of [1,3], and stroke 2 stays in the selection. A null list means all ids are
        // replaced.
        if (unSupportedStrokeIdList == null) {
            LogUtil.d(TAG, "beautifyStrokeList: unsupported list is null");
            removeStrokeIdList.addAll(strokeIdListForBeautify);
        } else {
            LogUtil.d(TAG, "beautifyStrokeList: unsupported list size=" + unSupportedStrokeIdList.size());
            for (Long id : strokeIdListForBeautify) {
                if (!unSupportedStrokeIdList.contains(id)) {
                    removeStrokeIdList.add(id);
                }
            }
        }

        if (removeStrokeIdList.isEmpty()) {
            LogUtil.d(TAG, "beautifyStrokeList: need remove id list is null");
            hideAdjustingDialog();
            uploadBeautifyVCodeEvent(-102);
            return;
        }

        List<Stroke> removeStrokeList = DoodleUtil.findStrokeListById(mCurStrokeList, removeStrokeIdList);
        if (removeStrokeList == null || removeStrokeList.isEmpty()) {
            LogUtil.d(TAG, "beautifyStrokeList: need remove stroke list is null");
            hideAdjustingDialog();
            uploadBeautifyVCodeEvent(-103);
            return;
        }

        LogUtil.d(TAG, "beautifyStrokeList: stroke size=" + r.getStrokeList().size() +
                ", remove id list size=" + removeStrokeIdList.size() +
                ", remove stroke list size=" + removeStrokeList.size());
        // Fewer strokes than ids means some ids were not found in the current list. The method
        // then returns without changing anything.
        if (removeStrokeIdList.size() != removeStrokeList.size()) {
            LogUtil.d(TAG, "beautifyStrokeList: id list size != stroke list size");
            hideAdjustingDialog();
            uploadBeautifyVCodeEvent(-104);
            return;
        }

        // A stroke ratio of -1 means the result has no ratio of its own, so the caller's
        // penSizeRatio is used. Example: pen size 4 with ratio 1.5 gives a depPenSize of 6 for
        // point filtering.
        for (Stroke stroke : beautifyStrokeList) {
            Pen pen = stroke.getPen();
            float tempPenSizeRatio = stroke.getPenSizeRatio();
            if (tempPenSizeRatio == -1) {
                tempPenSizeRatio = penSizeRatio;
            }
            float depPenSize = pen.getPenSize() * tempPenSizeRatio;
            DoodleUtil.filterPointListIfNeed(stroke.getPoints(false), tempPenSizeRatio, depPenSize, pen.getPenType());
        }

        for (int i = 0; i < removeStrokeList.size(); i++) {
            Stroke originStroke = removeStrokeList.get(i);
            // Pen type 100 originals are left unflagged and keep their ids in the selection,
            // although the step's origin list still includes them.
            if (originStroke.getPen().getPenType() == 100) {
                continue;
            }

            // Originals are only flagged, not removed from mCurStrokeList.
            originStroke.setClearByDelete(true);
            strokeIdListForBeautify.remove(Long.valueOf(originStroke.getId()));
        }

        // Results join the shared list, and their ids join the selection, so the new strokes stay
        // lassoed.
        mCurStrokeList.addAll(beautifyStrokeList);
        for (int i = 0; i < beautifyStrokeList.size(); i++) {
            strokeIdListForBeautify.add(beautifyStrokeList.get(i).getId());
        }

        // The caller's list is refilled in place, so any reference it holds sees the new
        // selection.
        curLassoStrokeIdList.clear();
        curLassoStrokeIdList.addAll(strokeIdListForBeautify);
        LogUtil.d(TAG, "beautifyStrokeList: final lasso id list=" + curLassoStrokeIdList.size());

        BeautifyStep step = new BeautifyStep();
        step.setBeautifyId(beautifyId);
        step.setOriginStrokeIdList(removeStrokeIdList);
        step.setBeautifyStrokeList(beautifyStrokeList);

        // The old step with the same beautifyId is removed before the new one is added. Repeated
        // font or level changes on one selection therefore leave a single undo entry.
        if (mBeautifyCallback != null) {
            mBeautifyCallback.redrawWithLassoBound(lassoPathBound);
            mBeautifyCallback.removeBeautifyStepIfNeed(beautifyId);
            mBeautifyCallback.addStepToUndoStepList(step, true);
        }

        // Results come back in untransformed space and are mapped into the current rotation and
        // zoom. rotateStroke is true here, so pen type 3 results also get their angle updated.
        rotateAndScaleStrokeList(beautifyStrokeList, retrievePoint, rotation, zoom, true);
        hideAdjustingDialog();
        uploadBeautifyVCodeEvent(0);
    }

    @Override
    public void dismissPopupWindow() {
        // Dismissing fires the dismiss listener, which destroys the manager and clears the saved
        // lasso ids.
        if (mBeautifyStrokePopupWindow != null && mBeautifyStrokePopupWindow.isShowing()) {
            mBeautifyStrokePopupWindow.dismiss();
        }
        mBeautifyDialogHelper.dismissAllDialog();
    }

    @Override
    public void executeBeautifyStroke() {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            LogUtil.d(TAG, "executeBeautifyStroke: showNetworkErrorDialog");
            showNetworkErrorDialog();
            return;
        }

        LogUtil.d(TAG, "executeBeautifyStroke: requestFileInfo");
        DownloadFileHelper.requestFileInfo(mContext, BUCKET_NAME, KEY_NAME, mRequestFileInfoCallback);
    }

    @Override
    public void releaseFromDrawThread() {
        mBeautifyCallback = null;
    }

    @Override
    public void releaseFromMainThread() {
        // Releasing and nulling the popup makes the next show create a new one with fresh
        // listeners.
        if (mBeautifyStrokePopupWindow != null) {
            mBeautifyStrokePopupWindow.release();
            mBeautifyStrokePopupWindow = null;
        }

        if (mMainHandler != null) {
            // Cancels a pending adjusting dialog so it cannot appear after release.
            mMainHandler.removeCallbacks(mShowAdjustingDialogRunnable);
        }

        mBeautifyStrokeManager.destroy();
        mBeautifyDialogHelper.release();
    }

    @Override
    public void setIsNightMode(boolean isNightMode) {
        // The stored value is also applied to the popup before every show, so a popup created
        // later still gets the current mode.
        if (mIsNightMode == isNightMode) {
            return;
        }

        mIsNightMode = isNightMode;
        if (mBeautifyStrokePopupWindow != null) {
            mBeautifyStrokePopupWindow.setIsNightMode(isNightMode);
        }
    }

    @Override
    public void setOnBeautifyOperationCallback(OnBeautifyOperationCallback callback) {
        mBeautifyCallback = callback;
    }
}

/*
 * Passes progress and title on to the WebCallBack and runs the page's file chooser round trip.
 * onShowFileChooser stores the page's callback, then opens the chooser at once unless
 * checkCameraPermission reports a request in progress. In that case onCameraPermissionGranted
 * opens it later. openChooser offers a picked image or a camera shot written to mCameraUri.
 * onActivityResult answers the stored callback and clears it, so the hosting activity must pass
 * its results in, as CommonWebView.onActivityResult does.
 */
package com.vivo.ic.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;

/**
 * Chrome client of the app's pages: passes progress and title on to a {@link WebCallBack} and
 * serves the page's file chooser (a picked file or a camera picture).
 */
public class HtmlWebChromeClient extends WebChromeClient {
    /**
     * Results with any other request code are ignored by onActivityResult.
     */
    public static final int REQUEST_FILE_CHOOSER = 0x7e01;

    protected Activity mActivity;
    private WebCallBack mWebCallBack;
    /**
     * The page's unanswered chooser callback; it is non-null from onShowFileChooser until it is
     * answered.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Where the camera was asked to save its picture; used as the result when the chooser returns
     * OK without data.
     */
    private Uri mCameraUri;

    public HtmlWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    public void setWebCallBack(WebCallBack callBack) {
        mWebCallBack = callBack;
    }

    /**
     * Sets or clears full screen on the activity's window.
     */
    public static void fullScreen(Activity activity, boolean full, View view) {
        if (activity == null) {
            return;
        }
        // FLAG_FULLSCREEN is added or cleared on the window; the optional view is shown when full
        // and set GONE otherwise.
        if (full) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (view != null) {
            view.setVisibility(full ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mWebCallBack != null) {
            mWebCallBack.onProgressChanged(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (mWebCallBack != null) {
            mWebCallBack.onReceivedTitle(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // A chooser request that is still open gets null, the cancel answer, before the new one
        // replaces it, so the earlier callback is answered too.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        // true: the permission is being asked for, onCameraPermissionGranted opens the chooser.
        if (!checkCameraPermission()) {
            openChooser();
        }
        // true tells WebView that this client will answer the callback itself.
        return true;
    }

    /**
     * Returns true while the camera permission is being requested.
     */
    protected boolean checkCameraPermission() {
        // Default: no permission step, so onShowFileChooser opens the chooser at once.
        return false;
    }

    public void onCameraPermissionGranted() {
        // Nothing to open if the request was already answered or cancelled.
        if (mFilePathCallback != null) {
            openChooser();
        }
    }

    /**
     * The address the camera writes its picture to.
     */
    protected Uri generateFileUri(File file) {
        return Uri.fromFile(file);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || mFilePathCallback == null) {
            return;
        }
        // Stays null, which cancels, for any result other than RESULT_OK, and when OK comes back
        // with neither data nor a camera address.
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK) {
            // A picked file wins over the camera picture. For example, OK with data gives that
            // data's Uri, while OK with no data gives mCameraUri.
            if (data != null && data.getData() != null) {
                result = new Uri[]{data.getData()};
            } else if (mCameraUri != null) {
                result = new Uri[]{mCameraUri};
            }
        }
        mFilePathCallback.onReceiveValue(result);
        mFilePathCallback = null;
        mCameraUri = null;
    }

    private void openChooser() {
        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.addCategory(Intent.CATEGORY_OPENABLE);
        content.setType("image/*");
        Intent chooser = Intent.createChooser(content, null);
        File dir = mActivity.getExternalCacheDir() != null ? mActivity.getExternalCacheDir() : mActivity.getCacheDir();
        // The current time in the name gives each capture its own file in the external cache, or
        // in the app cache when there is none.
        mCameraUri = generateFileUri(new File(dir, "web_capture_" + System.currentTimeMillis() + ".jpg"));
        // A subclass's generateFileUri may return null; the chooser then offers picking only, with
        // no camera entry.
        if (mCameraUri != null) {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        try {
            mActivity.startActivityForResult(chooser, REQUEST_FILE_CHOOSER);
        } catch (Exception e) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }
}

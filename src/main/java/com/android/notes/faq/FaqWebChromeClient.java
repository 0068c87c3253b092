/*
 * Chrome client that gives the web layer file URIs and camera permission checks. On Android N and
 * later, generateFileUri tries a FileProvider content URI and falls back to a file URI. On Android
 * M and later, checkCameraPermission requests CAMERA with request code 1 when it is not granted
 * and returns true; FAQActivity then reports a grant back through onCameraPermissionGranted.
 */
package com.android.notes.faq;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.android.notes.NotesFileProvider;
import com.android.notes.utils.NoteLog;
import com.vivo.ic.webview.HtmlWebChromeClient;

import java.io.File;

public class FaqWebChromeClient extends HtmlWebChromeClient {
    private static final String TAG = "CommonWebChromeClient";

    private Activity activity;
    public FaqWebChromeClient(Activity activity) {
        super(activity);
        this.activity=activity;
    }

    @Override
    protected Uri generateFileUri(File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // getUriForFile succeeds only if this authority matches a declared provider that
                // covers the file; any exception is logged and the file URI fallback is used.
                uri = NotesFileProvider.getUriForFile(activity, "com.android.notes.fileprovider", file);
            } catch (Exception e) {
                NoteLog.errorWithTrace(TAG, "<generateFileUri> Exception --- ", e);
            }

            if (null != uri) {
                return uri;
            }
        }

        uri = Uri.fromFile(file);
        return uri;
    }


    @Override
    protected boolean checkCameraPermission() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1);
                // true means a request was just started; false means the permission is already
                // held.
                return true;
            }
            return false;
        }
        return super.checkCameraPermission();
    }
}

package camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.notes.utils.ApplicationUtils;
import com.android.notes.utils.LogUtils2;

import java.io.File;
import java.lang.ref.WeakReference;

import broadcast.BroadcastSender;

/**
 * The camera another device asked this one to open: it keeps the activity on top (the one that
 * can show the capture page), hands the captured photo or the failure on as an in-app broadcast
 * for the link to that device, and removes the photo's cache file and media row.
 */
public class CameraController {
    private static final String TAG = "CameraController";
    /** In-app broadcast with EXTRA_DEVICE_ID, EXTRA_PHOTO_PATH and EXTRA_PHOTO_URI. */
    public static final String ACTION_PHOTO_CAPTURED = "com.android.notes.camera.PHOTO_CAPTURED";
    /** In-app broadcast with EXTRA_DEVICE_ID. */
    public static final String ACTION_CAPTURE_FAILED = "com.android.notes.camera.CAPTURE_FAILED";
    public static final String EXTRA_DEVICE_ID = "deviceId";
    public static final String EXTRA_PHOTO_PATH = "photoPath";
    public static final String EXTRA_PHOTO_URI = "photoUri";

    private static volatile CameraController sInstance;
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    public static CameraController getInstance() {
        if (sInstance == null) {
            synchronized (CameraController.class) {
                if (sInstance == null) {
                    sInstance = new CameraController();
                }
            }
        }
        return sInstance;
    }

    /** The activity now on top; null when none is left. */
    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private Context context() {
        Activity activity = activityRef.get();
        return activity != null ? activity.getApplicationContext() : ApplicationUtils.getApplication();
    }

    public void sendCapturedPhoto(String deviceId, String photoPath, Uri photoUri) {
        LogUtils2.d(TAG, "sendCapturedPhoto " + deviceId + " " + photoPath);
        Context context = context();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_PHOTO_CAPTURED);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        intent.putExtra(EXTRA_PHOTO_PATH, photoPath);
        intent.putExtra(EXTRA_PHOTO_URI, photoUri);
        BroadcastSender.getInstance(context).sendBroadcast(intent);
    }

    public void notifyCaptureFailed(String deviceId) {
        LogUtils2.d(TAG, "notifyCaptureFailed " + deviceId);
        Context context = context();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_CAPTURE_FAILED);
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        BroadcastSender.getInstance(context).sendBroadcast(intent);
    }

    /** Removes the photo of a capture that gave nothing: its media row and its file. */
    public void deleteTransparentPagePic(Uri photoUri, String photoPath) {
        deleteCachePhotoUri(photoUri);
        deleteCachePhotoFile(photoPath);
    }

    public void deleteCachePhotoUri(Uri photoUri) {
        Context context = context();
        if (photoUri == null || context == null) {
            return;
        }
        try {
            context.getContentResolver().delete(photoUri, null, null);
        } catch (RuntimeException e) {
            LogUtils2.w(TAG, "delete uri failed: " + e);
        }
    }

    public void deleteCachePhotoFile(String photoPath) {
        if (TextUtils.isEmpty(photoPath)) {
            return;
        }
        File file = new File(photoPath);
        if (file.exists() && !file.delete()) {
            LogUtils2.w(TAG, "delete file failed: " + photoPath);
        }
    }
}

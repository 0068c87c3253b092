package camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.android.notes.utils.ApplicationUtils;
import com.android.notes.utils.LogUtils2;
import com.vivo.cowork.callback.IClientServiceListener;
import com.vivo.cowork.components.ComponentsManager;
import com.vivo.cowork.constant.ComponentsConstant;
import com.vivo.cowork.constant.Constants;
import com.vivo.cowork.sdk.CoWorkClient;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import broadcast.BroadcastSender;

/**
 * The camera another device asked this one to open: it keeps the activity on top (the one that
 * can show the capture page), hands the captured photo or the failure on as an in-app broadcast
 * for the link to that device, and removes the photo's cache file and media row. Its receiver of
 * that broadcast sends the result to the asking device through the distributed service's remote
 * components: the photo's path here, which that device reads through the distributed file system.
 * A result that comes while the service is not linked is sent once the link is up.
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
    /** Results waiting for the link to the distributed service: the asking device and the result. */
    private final List<Pair<String, Bundle>> pendingResults = new ArrayList<>();

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean captured = ACTION_PHOTO_CAPTURED.equals(intent.getAction());
            Bundle result = new Bundle();
            result.putInt(ComponentsConstant.Key.CMD, captured ? ComponentsConstant.Cmd.CALL_UP_SUCCESS
                    : ComponentsConstant.Cmd.CALL_UP_FAIL);
            result.putInt(ComponentsConstant.Key.OPERATE_TYPE, ComponentsConstant.Type.TAKE_CAMERA);
            if (captured) {
                ArrayList<String> photos = new ArrayList<>();
                photos.add(intent.getStringExtra(EXTRA_PHOTO_PATH));
                result.putStringArrayList(ComponentsConstant.Key.DATA_LIST, photos);
            }
            sendToDevice(context, intent.getStringExtra(EXTRA_DEVICE_ID), result);
        }
    };

    private CameraController() {
        Context context = ApplicationUtils.getApplication();
        if (context != null) {
            IntentFilter filter = new IntentFilter(ACTION_PHOTO_CAPTURED);
            filter.addAction(ACTION_CAPTURE_FAILED);
            BroadcastSender.getInstance(context).registerReceiver(resultReceiver, filter);
        }
    }

    private void sendToDevice(Context context, String deviceId, Bundle result) {
        CoWorkClient client = CoWorkClient.getInstance();
        if (client.init(context.getApplicationContext(), Constants.BusinessType.BUSINESS_DISTRIBUTED) != 0) {
            LogUtils2.w(TAG, "sendToDevice: no distributed service for " + deviceId);
            return;
        }
        client.setServiceListener(new IClientServiceListener() {
            @Override
            public void onServiceConnected() {
                List<Pair<String, Bundle>> waiting;
                synchronized (pendingResults) {
                    waiting = new ArrayList<>(pendingResults);
                    pendingResults.clear();
                }
                for (Pair<String, Bundle> pending : waiting) {
                    ComponentsManager.getInstance().sendRemoteData(pending.first, ComponentsConstant.Type.TAKE_CAMERA,
                            pending.second);
                }
            }

            @Override
            public void onServiceDisconnected() {
            }
        });
        synchronized (pendingResults) {
            // -10: not linked yet; the client links now and the result goes out from onServiceConnected
            if (ComponentsManager.getInstance().sendRemoteData(deviceId, ComponentsConstant.Type.TAKE_CAMERA, result) == -10) {
                pendingResults.add(Pair.create(deviceId, result));
            }
        }
    }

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

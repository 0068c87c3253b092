package g5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.notes.R;
import com.android.notes.utils.LogUtils2;
import com.vivo.cowork.callback.IClientServiceListener;
import com.vivo.cowork.callback.IComponentsCallback;
import com.vivo.cowork.components.ComponentsManager;
import com.vivo.cowork.components.ResultData;
import com.vivo.cowork.constant.ComponentsConstant;
import com.vivo.cowork.constant.Constants;
import com.vivo.cowork.sdk.CoWorkClient;
import com.vivo.proxy.bean.DdsDeviceInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The asking side of a photo taken with another device's camera (the other side is
 * camera.CameraController): it asks the device through the distributed service's remote
 * components to open its camera, and hands the answer (the photo's path, or the failure) to the
 * callback. One photo is asked for at a time; a failed camera disables the controller until it is
 * reset.
 */
public class CameraController {
    private static final String TAG = "CameraController";
    /** The capability bit of a device that has a camera to lend. */
    public static final int CAPABILITY_CAMERA = 1;
    private static volatile CameraController sInstance;

    private boolean enabled = true;
    private CameraCallback callback;
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    private final IComponentsCallback resultCallback = new IComponentsCallback() {
        @Override
        public void onResultData(ResultData resultData, Bundle param) {
            onResult(param);
        }
    };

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

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Whether the device can lend its camera. */
    public boolean supportsDevice(DdsDeviceInfo deviceInfo) {
        return deviceInfo != null && (deviceInfo.getCapability() & CAPABILITY_CAMERA) != 0;
    }

    /**
     * Asks the device to take a photo; false when the controller is disabled or the distributed
     * service cannot be reached (the callback hears nothing then).
     */
    public boolean takePhoto(Activity activity, DdsDeviceInfo deviceInfo, CameraCallback cameraCallback) {
        if (!enabled || deviceInfo == null) {
            return false;
        }
        CoWorkClient client = CoWorkClient.getInstance();
        if (client.init(activity.getApplicationContext(), Constants.BusinessType.BUSINESS_DISTRIBUTED) != 0) {
            LogUtils2.w(TAG, "takePhoto: no distributed service");
            return false;
        }
        activityRef = new WeakReference<>(activity);
        callback = cameraCallback;
        Bundle request = new Bundle();
        request.putInt(ComponentsConstant.Key.CMD, ComponentsConstant.Cmd.CALL_UP);
        request.putInt(ComponentsConstant.Key.OPERATE_TYPE, ComponentsConstant.Type.TAKE_CAMERA);
        // -10: not linked yet; the request goes out once the client is linked
        if (ask(deviceInfo.getDeviceId(), request) == -10) {
            client.setServiceListener(new IClientServiceListener() {
                @Override
                public void onServiceConnected() {
                    ask(deviceInfo.getDeviceId(), request);
                }

                @Override
                public void onServiceDisconnected() {
                }
            });
        }
        return true;
    }

    private int ask(String deviceId, Bundle request) {
        ComponentsManager.getInstance().registerRemoteCallback(ComponentsConstant.Type.TAKE_CAMERA, resultCallback);
        return ComponentsManager.getInstance().sendRemoteData(deviceId, ComponentsConstant.Type.TAKE_CAMERA, request);
    }

    /** The device's answer: a photo (its path in the data list), a cancel or a failure. */
    void onResult(Bundle result) {
        CameraCallback target = callback;
        if (target == null || result == null
                || result.getInt(ComponentsConstant.Key.OPERATE_TYPE, -1) != ComponentsConstant.Type.TAKE_CAMERA) {
            return;
        }
        int cmd = result.getInt(ComponentsConstant.Key.CMD, -1);
        if (cmd == ComponentsConstant.Cmd.CALL_UP_SUCCESS) {
            ArrayList<String> photos = result.getStringArrayList(ComponentsConstant.Key.DATA_LIST);
            if (photos != null && !photos.isEmpty()) {
                target.onCameraResult(true, photos.get(0), 0);
            } else {
                target.onCameraResult(false, null, ComponentsConstant.Cmd.CALL_UP_FAIL);
            }
        } else if (cmd == ComponentsConstant.Cmd.CALL_UP_CANCEL || cmd == ComponentsConstant.Cmd.CALL_UP_PASSIVE_CANCEL) {
            target.onCameraResult(false, null, ComponentsConstant.Cmd.CALL_UP_CANCEL);
        } else if (cmd == ComponentsConstant.Cmd.CALL_UP_FAIL) {
            target.onCameraResult(false, null, ComponentsConstant.Cmd.CALL_UP_FAIL);
        } else {
            return;
        }
        target.onCameraDismissed();
    }

    /** Enabled again for a new try. */
    public void resetCamera() {
        enabled = true;
    }

    /** Stops listening for the device's answer. */
    public void cleanUpCamera() {
        ComponentsManager.getInstance().unRegisterRemoteCallback(ComponentsConstant.Type.TAKE_CAMERA, resultCallback);
        callback = null;
    }

    /** Tells that the device's camera failed; with retry, its button asks again through the listener. */
    public void showCameraErrorDialog(boolean showRetry, String deviceName, DialogInterface.OnClickListener retryListener) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.vdfs_take_photo_fail, deviceName))
                .setNegativeButton(R.string.cancel, null);
        if (showRetry) {
            builder.setPositiveButton(R.string.handwritten_retry, retryListener);
        }
        builder.show();
    }
}

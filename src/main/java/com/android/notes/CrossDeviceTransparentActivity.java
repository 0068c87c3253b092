/*
 * Opens the camera on behalf of another device, named by the "deviceId" extra, and reports either
 * the captured photo or a failure through CameraController. onCreate and onNewIntent read the id,
 * register receivers for an in-app close action, home or recents dialog closing, and screen off,
 * and then launch the camera for request 100 with output into a freshly created file.
 * isActivityResultReceived records that an outcome was handled; onActivityResult, the close
 * receiver, the return check run from onStart, and onDestroy use it to decide whether a failure
 * still has to be reported. onDestroy also removes leftover camera tasks, unregisters the
 * receivers and deletes an empty photo file.
 */
package com.android.notes;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.notes.utils.ApplicationHolder;
import com.android.notes.utils.FileUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.MainThreadRunner;
import com.android.notes.utils.ReportUtils;
import com.android.notes.utils.ReceiverRegistrar;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.BundleUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import com.android.notes.utils.AppContextHolder;

import broadcast.BroadcastSender;

import camera.CameraController;

public class CrossDeviceTransparentActivity extends Activity {

    private BroadcastSender localBroadcastManager;

    private Uri photoUri;
    private String photoPath;
    private String deviceId;
    private boolean isActivityResultReceived = false;
    /**
     * Posts the return-from-camera check onto the main looper from onStart.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The first onStart belongs to the launch itself, before the camera appears. Any later onStart
     * means the user came back from the camera.
     */
    private boolean isFirstStart = true;

    /**
     * Only an existing zero-length file is removed, because launchCamera creates the file empty
     * before the camera writes into it.
     */
    private void deletePhotoIfEmpty() {
        if (!TextUtils.isEmpty(photoPath)) {
            File photo = new File(photoPath);
            if (photo.exists() && photo.length() == 0) {
                CameraController.getInstance().deleteTransparentPagePic(photoUri, photoPath);
                LogUtils2.debug("CrossDeviceTransparentActivity", "checkFile: deleteTransparentPagePic");
            }
        }
    }

    /**
     * The cache URI and file are deleted on a background thread, and the fields are cleared there
     * so a second call skips them. finish is posted back to the main thread.
     */
    private void cleanupAndFinish(boolean needFinishPage) {
        LogUtils2.debug("CrossDeviceTransparentActivity", "deleteCameraCachePhoto  needFinishPage：" + needFinishPage);

        ThreadUtils.runInBackground(new Runnable() {
            private void finishActivity() {
                CrossDeviceTransparentActivity.this.finish();
            }

            @Override
            public void run() {
                if (photoUri != null) {
                    CameraController.getInstance().deleteCachePhotoUri(photoUri);
                    photoUri = null;
                }
                if (!TextUtils.isEmpty(photoPath)) {
                    CameraController.getInstance().deleteCachePhotoFile(photoPath);
                    photoPath = "";
                }
                if (needFinishPage) {
                    MainThreadRunner.post(this::finishActivity);
                }
            }
        });
    }

    /**
     * Returning without a result counts as a capture that ended without a photo. The failure is
     * reported, the cache files are removed and the activity finishes.
     */
    private void onResumeFromCamera() {
        // Because the check is posted rather than run inside onStart, a result delivered in the
        // same lifecycle pass can set the flag first, making this a no-op.
        LogUtils2.debug("CrossDeviceTransparentActivity", "onStart mIsOnActivityResult: " + isActivityResultReceived);
        if (isActivityResultReceived) {
            return;
        }

        // Set before reporting, so onDestroy does not report the same failure again.
        isActivityResultReceived = true;
        CameraController.getInstance().notifyCaptureFailed(deviceId);
        cleanupAndFinish(true);
    }

    private void registerReceivers() {
        // 注册操作类广播接收器
        localBroadcastManager = BroadcastSender.getInstance(this);
        final IntentFilter intentFilter = new IntentFilter("com.android.notes.ACTION_CLOSE");
        localBroadcastManager.registerReceiver(closeActionReceiver, intentFilter);

        // 注册系统广播接收器CLOSE_SYSTEM_DIALOGS
        final IntentFilter dialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        ReceiverRegistrar.register(this, systemDialogReceiver, dialogFilter, true);

        // 注册系统广播接收器SCREEN_OFF
        final IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        ReceiverRegistrar.register(this, screenOffReceiver, screenFilter, true);
    }

    private BroadcastReceiver closeActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils2.info("CrossDeviceTransparentActivity", "Receiver： " + intent.getAction());
            if ("com.android.notes.ACTION_CLOSE".equals(intent.getAction())) {
                // Setting the flag makes onDestroy skip its failure report; cleanup here removes
                // the cache files instead.
                isActivityResultReceived = true;
                Toast.makeText(ApplicationHolder.getAppContext(null),
                        ApplicationHolder.getAppContext(null).getString(2131757937),
                        Toast.LENGTH_SHORT).show();
                cleanupAndFinish(true);
            }
        }
    };

    private BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils2.debug("CrossDeviceTransparentActivity", "onReceive" + action);
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = BundleUtils.getStringExtra(intent, "reason", "");
                // Only the home-key and recent-apps reasons close the page; any other reason, or a
                // missing one (default ""), is ignored.
                if (reason != null && (reason.equals("homekey") || reason
                        .equals("recentapps"))) {
                    Toast.makeText(ApplicationHolder.getAppContext(null),
                            ApplicationHolder.getAppContext(null).getString(2131757937),
                            Toast.LENGTH_SHORT).show();
                    // The flag stays false on this path, so onDestroy still reports a capture
                    // failure.
                    cleanupAndFinish(true);
                }
            }
        }
    };

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils2.debug("CrossDeviceTransparentActivity", "onReceive" + action);
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Toast.makeText(ApplicationHolder.getAppContext(null),
                        ApplicationHolder.getAppContext(null).getString(2131757937),
                        Toast.LENGTH_SHORT).show();
                cleanupAndFinish(true);
            }
        }
    };

    protected void launchCamera() {
        Intent intent;
        // While the user is still locked, the screen is woken and the secure capture action is
        // used; otherwise the device's own capture action is used.
        if (!StaticUtils.isUserUnlocked(AppContextHolder.getContext())) {
            turnScreenOn();
            intent = new Intent("android.media.action.IMAGE_CAMERA_SECURE_CAPTURE");
        } else {
            intent = new Intent("android.media.action.VIVO_IMAGE_CAPTURE");
        }
        intent.putExtra("need_camera_module",
                new String[] {"normalModule"});
        // The camera opens in a separate document task, which onDestroy later finds by affinity
        // and removes.
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        FileUtils fileUtils = FileUtils.getInstance(this);
        // The path is the cross-device photo directory plus a generated image name with a
        // "_camara.jpg" suffix.
        photoPath = fileUtils.getCrossDevicePhotoPath() + "/" + FileUtils.createImageFileName(this) + "_camara.jpg";
        LogUtils2.print("CrossDeviceTransparentActivity", "launchCamara: mPhotoPath=" + photoPath);
        File photoFile = new File(photoPath);
        // The file is created empty beforehand. A creation failure is only logged and the launch
        // goes on.
        if (!photoFile.exists()) {
            try {
                photoFile.createNewFile();
            } catch (IOException e) {
                LogUtils2.error("CrossDeviceTransparentActivity", "---mPhotoFile.createNewFile() Exception !---", e);
            }
        }
        // If no URI can be made, EXTRA_OUTPUT is left out and the camera chooses where the image
        // goes.
        photoUri = fileUtils.createPhotoUri(this, intent, photoFile, 2);
        if (photoUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }
        try {
            // Request code 100 is the only code onActivityResult acts on.
            startActivityForResult(intent, 100);

            //更改转场效果
            overridePendingTransition(2130772042, 2130772043);
        } catch (Exception e) {
            ReportUtils.reportError("10065_6", 2, 1, "10065_6_8",
                    "android.media.action.VIVO_IMAGE_CAPTURE", 8, "Launch Camera Fail! " + StatisticsUtils.getExceptionInfo(e));
            LogUtils2.error("CrossDeviceTransparentActivity", "---<launchCamara> can't find app under AFW Exception !---", e);
            // The launch failure is reported here and the flag is set, so onDestroy does not
            // report it again; the empty file created above is removed by deletePhotoIfEmpty in
            // onDestroy.
            isActivityResultReceived = true;
            CameraController.getInstance().notifyCaptureFailed(deviceId);
            finish();
        }
    }

    /* Wakes the screen for a short time if it is not interactive. */
    public void turnScreenOn() {
        LogUtils2.print("CrossDeviceTransparentActivity", "turnScreenOn...");
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return;
        }
        boolean result = powerManager.isInteractive();
        if (result) {
            return;
        }
        //此处直接使用1秒的时间
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SmartKey");
        // The timed acquire releases the lock by itself after 1000 ms, so no release call is
        // needed.
        wakeLock.acquire(1000);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set before branching, so any delivered result, even one with an unknown request code,
        // counts as handled.
        isActivityResultReceived = true;
        LogUtils2.debug("CrossDeviceTransparentActivity", "onActivityResult: requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    LogUtils2.debug("CrossDeviceTransparentActivity", "onActivityResult: mPhotoPath = " + photoPath);
                    CameraController.getInstance().sendCapturedPhoto(deviceId, photoPath, photoUri);
                    break;
                default:
                    break;
            }
        } else {
            // A cancelled or failed capture is reported and the prepared picture is deleted before
            // finishing.
            CameraController.getInstance().notifyCaptureFailed(deviceId);
            CameraController.getInstance().deleteTransparentPagePic(photoUri, photoPath);
        }
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (getIntent() != null) {
                // The id may stay null when the extra is missing; it is passed on to
                // CameraController as it is.
                deviceId = getIntent().getStringExtra("deviceId");
            }
        } catch (Exception e) {
            LogUtils2.info("CrossDeviceTransparentActivity", "getIntent with Exception" + e);
        }

        registerReceivers();
        launchCamera();
    }

    @Override
    public void onDestroy() {
        LogUtils2.debug("CrossDeviceTransparentActivity", "onDestroy mIsOnActivityResult: " + isActivityResultReceived);
        // Covers exits that recorded no outcome, such as screen off or home key, by reporting
        // failure and deleting the prepared picture.
        if (!isActivityResultReceived) {
            CameraController.getInstance().notifyCaptureFailed(deviceId);
            CameraController.getInstance().deleteTransparentPagePic(photoUri, photoPath);
        } else {
            isActivityResultReceived = false;
        }

        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        PackageManager pm = getPackageManager();
        if (activityManager != null) {
            // Each of this app's tasks whose base activity has the camera-proxy or camera affinity
            // is finished and removed. A lookup error on one task is logged and the loop
            // continues.
            List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();

            for (ActivityManager.AppTask appTask : appTasks) {
                try {
                    String affinity;
                    ComponentName baseComponent = appTask.getTaskInfo().baseActivity;
                    LogUtils2.debug("CrossDeviceTransparentActivity", "baseComponent = " + baseComponent);
                    if (null == baseComponent) {
                        continue;
                    }

                    ActivityInfo activityInfo = pm.getActivityInfo(baseComponent, 0);
                    affinity = activityInfo.taskAffinity;
                    LogUtils2.debug("CrossDeviceTransparentActivity", "affinity = " + affinity);
                    if ("com.android.notes.camera_proxy".equals(affinity)) {
                        appTask.finishAndRemoveTask();
                    } else if ("com.android.camera".equals(affinity)) {
                        appTask.finishAndRemoveTask();
                    }
                } catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
                    LogUtils2.error("CrossDeviceTransparentActivity", "onDestroy: ", e);
                }
            }
        }

        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(closeActionReceiver);
        }
        unregisterReceiver(systemDialogReceiver);
        unregisterReceiver(screenOffReceiver);
        // Runs after the receivers are removed, as the last cleanup before the superclass
        // teardown.
        deletePhotoIfEmpty();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        try {
            if (intent != null) {
                // A new intent replaces the device id and starts a fresh capture, registering the
                // receivers again.
                deviceId = intent.getStringExtra("deviceId");
            }
        } catch (Exception e) {
            LogUtils2.info("CrossDeviceTransparentActivity", "getIntent with Exception" + e);
        }

        registerReceivers();
        launchCamera();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFirstStart) {
            isFirstStart = false;
            return;
        }
        // Later starts are treated as returns from the camera and checked once the current pass
        // ends.
        mainHandler.post(this::onResumeFromCamera);
    }

}

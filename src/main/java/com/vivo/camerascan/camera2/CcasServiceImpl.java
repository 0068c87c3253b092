/*
 * Runs a camera preview on a TextureView and reports its progress to an AutoFocusManager. setup
 * stores that callback and builds the surface listener, createCameraManager picks a Camera2 or
 * Camera1 backend, and setDisplay either starts the preview at once or waits for the listener to
 * queue startPreview through cameraHandler. startPreview starts the backend and spawns a watcher
 * thread that raises a preview error if the listener counts no frames within monitorWaitSeconds.
 * stopPreview interrupts that watcher, releases the backend and resets the shared flags and
 * counters. handleCreate must run before the surface events can start anything, and setup must run
 * before setDisplay, or a null listener is registered.
 */
package com.vivo.camerascan.camera2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Size;
import android.view.TextureView;

import com.android.notes.utils.NoteLog;
import com.vivo.camerascan.camera2.cameralayer.Camera1Manager;
import com.vivo.camerascan.camera2.cameralayer.Camera2Manager;
import com.vivo.camerascan.camera2.cameralayer.CameraHandler;
import com.vivo.camerascan.camera2.cameralayer.CameraLayer;
import com.vivo.camerascan.camera2.focus.AutoFocusManager;
import com.vivo.camerascan.camera2.focus.CameraError;
import com.vivo.camerascan.utils.Camera2Utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CcasServiceImpl extends CcasService {
    private CameraLayer cameraManager;
    private AutoFocusManager analysisCallback;
    private TextureView textureView;

    /**
     * Volatile because the watcher thread reads it after its wait.
     */
    private volatile boolean monitorEnabled;
    private Context context;

    /**
     * Incremented by the surface listener for every frame and read by the watcher thread, hence
     * atomic. startPreview and onSurfaceAvailable reset it to zero.
     */
    private AtomicInteger frameCount;
    /**
     * Upper bound of one-second sleeps the watcher makes before checking for frames; handleCreate
     * can replace it from a bundle.
     */
    private long monitorWaitSeconds;
    private boolean previewing;
    /**
     * Wall-clock milliseconds taken in onSurfaceAvailable, used only to log how long the first
     * frame took.
     */
    private long lastOpenTime;

    private SurfaceTexture surfaceTexture;
    private TextureView.SurfaceTextureListener surfaceTextureListener;

    private Thread monitorThread;
    /**
     * Held by each watcher for its whole run, so a new watcher cannot start counting until the
     * previous one exits.
     */
    private final Object monitorLock;

    private Size previewSize;
    private Size thumbnailSize;
    private Size captureSize;
    /**
     * Uptime in milliseconds of the latest startPreview. It is zeroed by handleCreate and
     * handleDestroy and passed on as the focus delay in setup.
     */
    private long lastStartTime;
    private boolean torchOn;
    /**
     * Makes onSurfaceAvailable act once per surface until stopPreview clears it.
     */
    private boolean surfaceSet;
    /**
     * False until the first frame after a reset has been reported and the buffer sized.
     */
    private boolean previewCallbackSet;

    /**
     * Starts with no backend, view or texture; setup, createCameraManager and setDisplay fill
     * these in. The watcher is enabled with a five-second wait.
     */
    CcasServiceImpl(Context context) {
        this.analysisCallback = null;
        this.frameCount = new AtomicInteger(0);
        this.lastOpenTime = 0;
        monitorLock = new Object();

        this.context = context;
        cameraManager = null;

        textureView = null;
        surfaceTexture = null;
        NoteLog.i("CCASServiceImpl", "mSurfaceTexture set null");

        frameCount.getAndSet(0);

        monitorWaitSeconds = 5;
        monitorEnabled = true;
        previewing = false;

        torchOn= false;
        surfaceSet = false;
        previewCallbackSet = false;
    }

    @Override
    public void setup(Context context, AutoFocusManager mAutoFocusCameraManager) {
        NoteLog.d("CCASServiceImpl", "[setup]  setup");
        // With a null context the callback and surface listener stay unset, so later frame reports
        // and setDisplay get nulls.
        if (context == null) {
            return;
        }
        this.analysisCallback = mAutoFocusCameraManager;
        this.surfaceTextureListener = new SurfaceCallback();
        // Passes 0 after handleCreate, or the uptime of the last preview start if one has happened
        // since.
        this.analysisCallback.setFocusDelay(lastStartTime);
    }

    /**
     * The backend is built once and cached; later calls return the same instance whatever context
     * they pass. Camera2 is chosen only when Camera2Utils reports support.
     */
    @Override
    public CameraLayer createCameraManager(Context context) {
        if (cameraManager == null) {
            if (Camera2Utils.isCamera2Supported(context)) {
                cameraManager = new Camera2Manager(context,previewSize,captureSize,thumbnailSize);
                NoteLog.d("CCASServiceImpl", "");
            } else {
                cameraManager = new Camera1Manager(context,null,null,null);
            }
        }
        return cameraManager;
    }

    /**
     * Asks the backend directly; the previewing field is not consulted, so this is false whenever
     * no backend exists.
     */
    @Override
    public boolean isPreviewing() {
        return cameraManager!=null && cameraManager.isPreviewRunning();
    }

    @Override
    public void setPreviewCallback2() {

        NoteLog.d("CCASServiceImpl", "[setPreviewCallback]  setPreviewCallback()");
        if (cameraManager == null) {
            return;
        }
        // Registers the focus manager as the backend's frame callback; with no manager the backend
        // keeps whatever callback it had.
        if (analysisCallback != null) {
            NoteLog.d("CCASServiceImpl", "[setPreviewCallback]  requestPreviewFrameWithBuffer");
            cameraManager.setCallback(analysisCallback);
        } else {
            NoteLog.e("CCASServiceImpl", "[setPreviewCallback]  mAnalysisController is null");
        }
    }

    @Override
    public boolean isSurfaceAvailable() {
        return textureView != null && textureView.isAvailable();
    }

    /**
     * Returns null both when no view was set and when the view yields no bitmap, for example
     * before its surface exists.
     */
    @Override
    public Bitmap getPreviewBitmap() {
        if(textureView!= null){
            Bitmap bitmap = textureView.getBitmap();
            if(bitmap != null){
                NoteLog.d("CCASServiceImpl","bitmap size:"+bitmap.getWidth()+"x"+bitmap.getHeight());
                return bitmap;
            }
        }
        return null;
    }

    @Override
    public void setDisplay(TextureView textureView) {
        if(textureView !=null){
            NoteLog.d("CCASServiceImpl","[setDisplay]  mSurfaceCallback:"+this.surfaceTextureListener);
            // The listener is attached before the availability check, so a surface that appears
            // later still reaches onSurfaceTextureAvailable.
            textureView.setSurfaceTextureListener(this.surfaceTextureListener);
            // An already available surface raises no later available event, so the preview is
            // started here instead.
            boolean isAvailable = textureView.isAvailable();
            if(isAvailable){
                surfaceTexture = textureView.getSurfaceTexture();
                startPreview();
                NoteLog.d("CCASServiceImpl","mSurfaceTexture set "+ surfaceTexture);
            }else{
                surfaceTexture = null;
                NoteLog.d("CCASServiceImpl","mSurfaceTexture set null");
            }
            NoteLog.d("CCASServiceImpl","[setDisplay]  texture.isAvailable(): "+isAvailable+",surfaceTexture is "+ surfaceTexture+",mSurfaceCallback: "+ surfaceTextureListener);

            // Stored only after any immediate startPreview has run.
            this.textureView = textureView;
        } else {
            // A null view detaches the listener from the previously stored view but keeps the
            // reference.
            if (this.textureView != null) {
                this.textureView.setSurfaceTextureListener(null);
            }
        }
    }

    /**
     * Synchronized on this, the same monitor stopPreview takes, so a start and a stop never
     * interleave.
     */
    public synchronized void startPreview() {
        NoteLog.d("CCASServiceImpl","[startPreview]  start");

        String message = null;
        // Both early returns happen before the try block, so they skip the failure handling and
        // report no error.
        if(cameraManager == null){
            NoteLog.e("CCASServiceImpl", "[startPreview]  mCameraManager is null");
            return;
        }
        if(isPreviewing()) {
            NoteLog.e("CCASServiceImpl","[startPreview]  camera is previewing");
            return;
        }
        // Zeroing the counter makes the new watcher see only frames that arrive after this start.
        frameCount.getAndSet(0);
        lastStartTime = SystemClock.uptimeMillis();
        NoteLog.e("CCASServiceImpl","[startPreview]  camera "+surfaceTexture);

        try {
            cameraManager.setPreviewTexture(surfaceTexture);

            NoteLog.e("CCASServiceImpl","[startPreview]  camera is open: "+cameraManager.isOpened());

            // A backend that is not yet open is started and the callback told the camera opened.
            // An open one gets stopPreview instead.
            if (!cameraManager.isOpened()) {
                cameraManager.startPreview();
                analysisCallback.onCameraOpened();
            }else{
                cameraManager.stopPreview();
            }

            if(cameraManager instanceof Camera1Manager){
                NoteLog.e("CCASServiceImpl","[startPreview]  mCameraManager is  Camera1Manager");
                cameraManager.setPreviewTexture(surfaceTexture);
                cameraManager.stopPreview();
            }

            // previewing must be true before onSurfaceAvailable below, which acts only while it is
            // set.
            setPreviewCallback2();
            previewing = true;

            // The sizes are read from the backend after start and cleared again in the finally
            // block if the start failed.
            previewSize = cameraManager.getVideoSize();
            captureSize = cameraManager.getPreviewSize();
            thumbnailSize = cameraManager.getPictureSize();
            NoteLog.d("CCASServiceImpl","mSurfaceTexture "+surfaceTexture);

            if(surfaceTexture != null){
                onSurfaceAvailable();
            }

            if (monitorEnabled) {
                // Interrupting an earlier watcher makes its sleep throw, so it returns without
                // reporting and releases monitorLock for the new one.
                if (monitorThread != null) {
                    if (monitorThread.isAlive() || !monitorThread.isInterrupted()) {
                        monitorThread.interrupt();
                    }
                }
                // Reports a preview error when no frame arrives within monitorWaitSeconds.
                monitorThread = new Thread("PreviewMonitorThread") {
                    @Override
                    public void run() {
                        super.run();
                        // A new watcher waits on this lock until the interrupted previous one has
                        // exited.
                        synchronized (monitorLock) {
                            // Worked example with a wait of 5: with no frames the loop sleeps five
                            // times, about five seconds, and exits when waitSeconds reaches 5. A
                            // frame counted during the second second ends it after two sleeps. A
                            // wait of 0 or 1 still sleeps once.
                            int waitSeconds = 0;
                            try {
                                do {
                                    TimeUnit.SECONDS.sleep(1);
                                } while (++waitSeconds < monitorWaitSeconds && frameCount.get() == 0);
                            } catch (Exception e) {
                                // An interrupt from stopPreview or a newer start lands here, so
                                // that watcher never reports.
                                NoteLog.e("CCASServiceImpl", e.getMessage(), e);
                                return;
                            }
                            if (monitorEnabled) {
                                NoteLog.d("CCASServiceImpl", "[startPreview]  the statisticCamera is " + frameCount.get());
                                if (frameCount.get() == 0) {
                                    NoteLog.d("CCASServiceImpl", "isCameraPreview:" + isPreviewing());
                                }
                                // The error needs no frames, a callback and a backend still
                                // previewing; a stopped preview is not reported.
                                if (frameCount.get() == 0 && analysisCallback!= null && isPreviewing()) {
                                    if (textureView.getSurfaceTextureListener() != surfaceTextureListener) {
                                        NoteLog.e("CCASServiceImpl", "surface callback is null");
                                    }
                                    analysisCallback.onError(new CameraError(2, "preview_error"));
                                }
                            } else {
                                NoteLog.d("CCASServiceImpl", "[startPreview]  isEnableCameraOpenWatcher is false, not check camera open status");
                            }
                        }
                    }
                };
                monitorThread.start();
            }
        } catch (Throwable e) {
            // Any throwable counts as a failed start, and its message is kept for the error report
            // below.
            previewing = false;
            message = e.getMessage();
            NoteLog.e("CCASServiceImpl","[startPreview]  camera open error",e);
        }finally {
            // A backend that did not end up open counts as a failure even when nothing was thrown.
            if (cameraManager == null || !cameraManager.isOpened()) {
                previewing = false;
                NoteLog.e("CCASServiceImpl","[startPreview]  camera open false");
            }

            // On failure the sizes are cleared and the callback gets error code 2 with the
            // exception message, or an empty string when there was none.
            if (!previewing) {
                previewSize = null;
                captureSize = null;
                thumbnailSize = null;

                if (analysisCallback != null) {
                    if (monitorEnabled) {
                        analysisCallback.onError(new CameraError(2, message == null ? "" : message));
                    }
                }
            }
        }

    }

    /**
     * Acts only on the first call per surface, with a texture, a backend and a running preview. It
     * then clears previewCallbackSet and the frame counter so the next frame is reported as the
     * first one shown.
     */
    @Override
    public void onSurfaceAvailable() {
        NoteLog.d("CCASServiceImpl","[onSurfaceAvailable]  surfaceTexture:"+(surfaceTexture == null)+", is surfaceAvailable "+surfaceTexture
                +", isSurfaceAlreadySet:"+surfaceSet);

        if (surfaceTexture != null){
            if(!surfaceSet){
                if (cameraManager != null && previewing){
                    surfaceSet = true;

                    try {
                        // Only the time is stored; the counters are reset only when a callback is
                        // present.
                        lastOpenTime = System.currentTimeMillis();
                        if (analysisCallback != null) {
                            previewCallbackSet = false;
                            frameCount.getAndSet(0);
                        }
                    } catch (Exception e) {
                        NoteLog.e("CCASServiceImpl", "[onSurfaceAvailable]  Set Preview Exception : " + e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void enableShutterSound(boolean enable) {
        if(cameraManager != null){
            NoteLog.d("CCASServiceImpl","[enableShutterSound]  enabled:"+enable);
            cameraManager.setFlash(enable);
        }
    }


    /**
     * Interrupts the watcher first, so it cannot report an error about a backend that is being
     * released.
     */
    @Override
    public void stopPreview() {
        synchronized (CcasServiceImpl.this) {
            if (monitorThread != null) {
                if (monitorThread.isAlive() || !monitorThread.isInterrupted()) {
                    monitorThread.interrupt();
                }
            }
            if (cameraManager != null) {
                try {
                    // The frame callback is detached before release, so the focus manager gets no
                    // frames from the closing backend.
                    cameraManager.setCallback(null);
                    cameraManager.startRecording();
                    // Clearing surfaceSet and the texture lets onSurfaceAvailable act again after
                    // the next start.
                    surfaceSet = false;
                    surfaceTexture = null;
                    NoteLog.d("CCASServiceImpl", "mSurfaceTexture set null");
                    cameraManager.release();
                } catch (Throwable e) {
                    NoteLog.e("CCASServiceImpl", "[stopPreview]  camera stopPreview error: " + e.getMessage());
                }
            }

            // This reset runs even when the backend calls above threw, because those errors are
            // only logged.
            previewing = false;
            previewCallbackSet = false;
            // Without the listener, surface events no longer start previews or count frames;
            // setDisplay must be called again to reattach it.
            if (textureView != null) {
                textureView.setSurfaceTextureListener(null);
            }

            torchOn = false;
            frameCount.getAndSet(0);

            // onCameraClosed fires on every call when a callback exists, even if no preview was
            // running.
            if(analysisCallback!=null){
                analysisCallback.onCameraClosed();
            }
        }
    }

    /**
     * Acts only on an open backend and only when the requested state differs from torchOn. torchOn
     * changes only after the backend call succeeds, and stopPreview resets it to false.
     */
    @Override
    public void setTorch(boolean enabled) {
        if (cameraManager != null && cameraManager.isOpened() && torchOn != enabled) {
            try {
                cameraManager.setFocus(enabled);
                torchOn = enabled;
            } catch (Exception e) {
                NoteLog.e("CCASServiceImpl", "[setTorch]  setTorch exception");
            }
        }
    }

    /**
     * Zoom reaches only an open backend; a failing backend call is logged and otherwise ignored.
     */
    @Override
    public void setZoom(float zoom) {
        if (cameraManager != null && cameraManager.isOpened()) {
            try {
                cameraManager.setZoom(zoom);
            } catch (Exception e) {
                NoteLog.e("CCASServiceImpl", "[setZoom]  setZoom exception");
            }
        }
    }

    /**
     * Keys are compared with TextUtils.equals, so a null or unknown key falls through to -1.
     * Frame_Gap always yields -1, and the other keys yield -1 without a backend or when the
     * backend call throws. The -1 is returned as a boxed Integer.
     */
    @Override
    public Object getParameter(String key) {

        if(TextUtils.equals(key,"Preview_Height")){
            if(cameraManager != null) {
                try {
                    return cameraManager.getPreviewHeight();
                } catch (Exception e) {
                    return -1;
                }
            }
            return -1;
        }else if(TextUtils.equals(key, "Preview_Width")){
            if(cameraManager != null){
                try {
                    return cameraManager.getPreviewWidth();
                } catch (Exception e) {
                    return -1;
                }
            }
            return -1;
        }else if (TextUtils.equals(key,"Frame_Gap")) {
            return -1;
        }else if (TextUtils.equals(key,"Preview_Format")) {
            if(cameraManager != null){
                try {
                    return cameraManager.getPreviewFormat();
                } catch (Exception e) {
                    return -1;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Builds a fresh CameraHandler bound to this service. The surface listener ignores available
     * events until this has run, because it checks cameraHandler for null first.
     */
    protected void handleCreate(Bundle bundle) {
        NoteLog.d("CCASServiceImpl", "[onCreate]  onCreate");

        // Without a bundle, or without the key, the wait stays at 5 seconds.
        if(bundle != null){
            monitorWaitSeconds = bundle.getInt("camera_monitor_wait_seconds", 5);
        }

        this.cameraHandler = new CameraHandler();
        this.cameraHandler.setCamera(this);

        lastStartTime = 0;
        previewSize = null;
        thumbnailSize = null;
        captureSize = null;

    }

    /**
     * Must follow handleCreate, because cameraHandler is used without a null check. The handler is
     * muted only when the bundle carries a true quit-safely flag. Preview is not stopped here.
     */
    protected void handleDestroy(Bundle bundle) {

        if(bundle != null && bundle.getBoolean("camera_handler_quit_safely", false)){
            cameraHandler.setMuted(true);
        }else{
            cameraHandler.setMuted(false);
        }

        lastStartTime = 0;
        previewSize = null;
        captureSize = null;
        thumbnailSize = null;

    }

    /**
     * Registered on the view by setDisplay. It turns surface events into preview starts and frame
     * counts that the watcher thread reads.
     */
    private class SurfaceCallback implements TextureView.SurfaceTextureListener {

        /**
         * The preview start is handed to cameraHandler.runWhenOpened. The callback hears
         * onCameraReady only after startPreview has run.
         */
        @Override
        public void onSurfaceTextureAvailable(final SurfaceTexture surface, int width, int height) {

            NoteLog.d("CCASServiceImpl","[CCASSurfaceCallback:onSurfaceTextureAvailable]  surface: "+surface+", width: "+width+", height: "+height);

            // Without a handler the event is dropped, and the preview cannot start from this
            // surface.
            if(cameraHandler != null) {
                cameraHandler.runWhenOpened(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned before startPreview, which hands this texture to the backend.
                        surfaceTexture = surface;
                        startPreview();
                        NoteLog.d("CCASServiceImpl", "mSurfaceTexture set " + surfaceTexture);

                        if(analysisCallback != null){
                            analysisCallback.onCameraReady();
                        }
                    }
                });
            }
        }

        /**
         * Size changes are only logged; the buffer size is set on the first reported frame
         * instead.
         */
        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            NoteLog.d("CCASServiceImpl","[CCASSurfaceCallback:onSurfaceTextureSizeChanged]  "+surfaceTexture);
        }

        /**
         * Returning true leaves the release of the SurfaceTexture to the TextureView.
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            NoteLog.d("CCASServiceImpl","[CCASSurfaceCallback:onSurfaceTextureDestroyed]  "+surface);
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Frames are counted even when no preview is running; startPreview zeroes the count
            // before its watcher reads it.
            frameCount.getAndIncrement();

            // A one-time step after each reset that reports the first shown frame and sets the buffer size. The
            // flag is set only after success, so a failure or a missing analysis callback retries
            // on the next frame.
            if(!previewCallbackSet && isPreviewing()) {
                try {
                    if(analysisCallback!=null){
                        analysisCallback.onPreviewFrameShow();
                        NoteLog.d("CCASServiceImpl","CameraOpenConsume: "+ (System.currentTimeMillis() - lastOpenTime)
                                + ",mCameraManager.getPreviewSize: "
                                + cameraManager.getPreviewWidth() + " x " + cameraManager.getPreviewHeight());

                        // Sizes the surface buffer to the backend's preview width and height, so
                        // the view matches the camera output.
                        surface.setDefaultBufferSize(cameraManager.getPreviewWidth(), cameraManager.getPreviewHeight());
                        previewCallbackSet = true;
                    }
                } catch (Exception e) {
                    NoteLog.e("CCASServiceImpl",e.getMessage(),e);
                }
            }
        }
    }
}

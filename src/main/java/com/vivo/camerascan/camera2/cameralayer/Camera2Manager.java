/*
 * Drives a back-facing Camera2 device for a scanning preview. startPreview picks the first camera
 * id whose lens faces back or reports no facing, sizes the preview and picture from its stream
 * configuration and the focused display, and then opens the device asynchronously on the camera
 * thread's handler. When the device opens, the state callback stores it and calls stopPreview,
 * which builds a capture session. That session's repeating request feeds both the preview
 * SurfaceTexture and a YUV ImageReader, and each reader frame goes to the AutoFocusManager
 * callback. setPreviewTexture must be called before the device opens, or no session is built. Zoom
 * and torch changes edit the shared previewRequestBuilder and resubmit it as the repeating
 * request, and release tears down the reader, session and device.
 */
package com.vivo.camerascan.camera2.cameralayer;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.notes.utils.NoteLog;
import com.vivo.camerascan.camera2.focus.AutoFocusManager;
import com.vivo.camerascan.camera2.focus.CameraError;
import com.vivo.camerascan.utils.Camera2Utils;
import com.vivo.camerascan.utils.CameraThread;
import com.vivo.camerascan.utils.MeteringRectHelper;
import com.vivo.camerascan.utils.ScreenUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class Camera2Manager extends CameraLayer {

    /**
     * Target for preview frames, set by setPreviewTexture and resized to previewSize each time
     * stopPreview builds a session.
     */
    private SurfaceTexture previewTexture;
    /**
     * Non-null only between onOpened and a disconnect, error or release; isOpened checks this
     * field alone.
     */
    private CameraDevice cameraDevice;

    private ImageReader imageReader;
    private CaptureRequest.Builder previewRequestBuilder;
    private CaptureRequest previewRequest;
    private CameraCaptureSession captureSession;
    /**
     * True from a configured session's first repeating request until startRecording stops it or
     * release runs.
     */
    private boolean previewing;
    /**
     * Makes setZoom return early while another call is inside it; volatile so a call on another
     * thread sees the flag.
     */
    private volatile boolean zooming;

    /**
     * One handler receives the camera open, session and ImageReader callbacks as well as the
     * delayed retry and surface-available posts, so they run one at a time on its looper thread.
     */
    private Handler backgroundHandler = CameraThread.getInstance().getHandler();
    private Context context;
    private Size screenSize;
    private Size pictureSize;
    private Size previewSize;
    private AutoFocusManager previewCallback = null;
    /**
     * Stays empty until setupCamera picks a camera; openCamera returns early while it is empty,
     * and the zoom lookups query characteristics by this id.
     */
    private String cameraId = "";
    /**
     * Only read by setPreviewParameters; no method here assigns it, so it keeps 0 and the swap
     * test there takes the 0/2 branch.
     */
    private int displayRotation = 0;
    /**
     * Taken from FLASH_INFO_AVAILABLE, with a missing value counted as false; it gates the torch
     * in setFocus and the AE step in applyAutoFlash.
     */
    private boolean flashAvailable;
    private CameraCharacteristics cameraCharacteristics = null;
    private StreamConfigurationMap streamConfigMap;
    /**
     * Last zoom applied by setZoom, starting at 1; setZoom measures each request against it and
     * only moves in the direction the request asks for.
     */
    private Float currentZoom = 1f;


    /**
     * Receives device lifecycle events on backgroundHandler; errorCount counts consecutive errors
     * and is reset by a successful open or a disconnect.
     */
    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

        int errorCount = 0;

        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            errorCount = 0;
            NoteLog.debug("Camera2Manager", "[onOpened] onOpened :" + cameraDevice.getId());
            // Stored before the next call because stopPreview creates the capture request and
            // session from this field.
            setCameraDevice(cameraDevice);
            // stopPreview builds the capture session and starts the repeating preview request for
            // the newly opened device.
            stopPreview();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            errorCount = 0;
            // The device is closed and dropped with no reopen attempt; the callback is then told
            // the camera is gone.
            cameraDevice.close();
            Camera2Manager.this.cameraDevice = null;

            if (null != previewCallback) {
                previewCallback.onCameraClosed();
            }
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            NoteLog.debug("Camera2Manager", "[onError] onError :" + error + ",cameraId:" + cameraId);
            cameraDevice.close();
            // Errors 1 to 4 in a row each schedule a full reopen through startPreview 100 ms
            // later; a fifth consecutive error schedules nothing more.
            errorCount++;
            if (errorCount < 5) {
                // Retry after a short delay
                backgroundHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPreview();
                    }
                }, 100);
            }
            // Cleared after the retry is scheduled, so isOpened stays false until onOpened runs
            // again.
            Camera2Manager.this.cameraDevice = null;

            if (previewCallback != null) {
                // Every error, retried or not, reaches the callback as CameraError code 2 with the
                // platform error code in the message.
                previewCallback.onError(new CameraError(2, "errorCode is " + error));
            }
        }
    };

    /**
     * The sizes passed in are only starting values: setupCamera replaces screenSize and
     * pictureSize, and usually previewSize, from the chosen camera. meteringHelper is created here
     * because setPreviewParameters configures it without a null check.
     */
    public Camera2Manager(Context context, Size screenSize, Size previewSize, Size pictureSize) {
        this.context = context;
        this.screenSize = screenSize;
        this.pictureSize = pictureSize;
        this.previewSize = previewSize;
        meteringHelper = new PreviewTransform();
    }

    public void setCameraDevice(CameraDevice cameraDevice) {
        this.cameraDevice = cameraDevice;
    }

    @Override
    public int getPreviewHeight() {
        // -1 means no preview size is known yet; getPreviewWidth follows the same rule.
        if (previewSize == null) {
            return -1;
        }
        return previewSize.getHeight();
    }

    @Override
    public void setPreviewTexture(SurfaceTexture textureSurface) {
        previewTexture = textureSurface;
        NoteLog.debug("Camera2Manager", "[setPreviewTexture]   : " + previewTexture);
    }

    @Override
    public void startPreview() {
        // Always opens a back-facing camera.
        setupCamera(CameraCharacteristics.LENS_FACING_BACK);
    }

    /**
     * Created in the constructor and configured by setPreviewParameters for each chosen camera.
     */
    private PreviewTransform meteringHelper;

    /**
     * Derives the screen, picture and preview sizes, plus flash and metering data, for the chosen
     * camera; streamConfigMap must already hold that camera's map. Any exception is logged, and
     * the fields not yet reached keep their old values.
     */
    private void setPreviewParameters(CameraCharacteristics characteristics) {
        try {
            screenSize = new Size(ScreenUtils.getWidth(ScreenUtils.getFocusedDisplayId(context)), ScreenUtils.getHeight(ScreenUtils.getFocusedDisplayId(context)));
            // Largest JPEG output by pixel area: for example 4000x3000 (12,000,000) wins over
            // 4032x2268 (9,144,576).
            pictureSize = Collections.max(
                    Arrays.asList(streamConfigMap.getOutputSizes(ImageFormat.JPEG)),
                    new Comparator<Size>() {
                        @Override
                        public int compare(Size o1, Size o2) {
                            return compareByArea(o1, o2);
                        }

                        public int compareByArea(Size lhs, Size rhs) {
                            return Long.signum(lhs.getWidth() * lhs.getHeight() - rhs.getHeight() * rhs.getWidth());
                        }
                    });

            if (characteristics != null) {
                Integer sForIntegerOreitationManager = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                // Without a sensor orientation the method stops here, after the screen and picture
                // sizes are set but before previewSize, flash and metering are updated and before
                // onCameraOpened is sent.
                if (sForIntegerOreitationManager == null) {
                    NoteLog.info("Camera2Manager", "-setPreviewParameters characteristics.get null");
                    return;
                }
                int sForIntegerOreitationManagerValue = sForIntegerOreitationManager.intValue();

                int displayRotation = this.displayRotation;
                boolean swappedDimensions = false;
                // The screen bounds are swapped when the sensor is a quarter turn from the
                // display. With displayRotation 0 and a sensor orientation of 90, a 1080x2400
                // screen gives bounds 2400 wide by 1080 high, matching the sensor's landscape
                // output sizes.
                switch (displayRotation) {
                    case 0:
                    case 2:
                        if (sForIntegerOreitationManagerValue == 90 || sForIntegerOreitationManagerValue == 270) {
                            swappedDimensions = true;
                        }
                        break;
                    case 1:
                    case 3:
                        if (sForIntegerOreitationManagerValue == 0 || sForIntegerOreitationManagerValue == 180) {
                            swappedDimensions = true;
                        }
                        break;
                    // Rotations outside 0..3 are only logged, and the unswapped bounds are kept.
                    default:
                        NoteLog.debug("Camera2Manager", "Display rotation is invalid: " + this.displayRotation);
                }

                int maxPreviewWidth = screenSize.getWidth();
                int maxPreviewHeight = screenSize.getHeight();

                if (swappedDimensions) {
                    maxPreviewWidth = screenSize.getHeight();
                    maxPreviewHeight = screenSize.getWidth();
                }
                Size[] outputSizes = streamConfigMap.getOutputSizes(SurfaceTexture.class);
                if (outputSizes != null) {
                    previewSize = Camera2Utils.chooseBestPreviewSize(outputSizes, maxPreviewWidth, maxPreviewHeight);
                } else {
                    // Without SurfaceTexture output sizes, the preview falls back to the raw
                    // focused-display size.
                    previewSize = new Size(ScreenUtils.getWidth(ScreenUtils.getFocusedDisplayId(context)), ScreenUtils.getHeight(ScreenUtils.getFocusedDisplayId(context)));
                }

                if (null != previewCallback) {
                    NoteLog.debug("Camera2Manager", "[onOpened] mPreviewCallback");
                    // onCameraOpened fires once sizes are chosen, which is before openCamera has
                    // even requested the device.
                    previewCallback.onCameraOpened();
                }

                Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                flashAvailable = available == null ? false : available;

                // The rect MeteringRectHelper computes for these characteristics becomes the
                // PreviewTransform's starting bounds.
                Rect firstBound = MeteringRectHelper.Companion.getInstance().computeFocusRect(characteristics, 1f);
                meteringHelper.configure(characteristics, new RectF(firstBound));

            }
        } catch (Exception e) {
            NoteLog.errorWithTrace("Camera2Manager", "setPreviewParameters", e);
        }
    }

    /**
     * Creates the reader only once, sized to the current previewSize, so an existing reader keeps
     * its old size until releaseImageReader clears it. At most 2 images can be acquired at a time.
     */
    private void setupImageReader() {
        if (imageReader == null) {
            imageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 2);
            if (imageListener == null) {
                // The listener is built once and reused by every later reader.
                imageListener = new ImageReader.OnImageAvailableListener() {
                    @Override
                    public void onImageAvailable(ImageReader reader) {
                        Image image = reader.acquireNextImage();
                        if (previewCallback != null) {
                            previewCallback.onImageAvailable(image);
                        }
                        // Each image is closed right after the callback returns, so the callback
                        // must copy what it needs. With only 2 slots, leaving images open would
                        // make acquireNextImage fail once both are held.
                        image.close();
                    }
                };
            }
            imageReader.setOnImageAvailableListener(imageListener, backgroundHandler);
        }
    }

    private void releaseImageReader() {
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    private ImageReader.OnImageAvailableListener imageListener;

    /**
     * Requests other than front or back facing become back facing. The first camera id whose
     * facing matches, or whose facing is unreported, is sized and opened, and later ids are not
     * examined.
     */
    public void setupCamera(int cameraIndex) {
        Camera2Utils.isCamera2Supported(context);

        if (cameraIndex != CameraCharacteristics.LENS_FACING_FRONT && CameraCharacteristics.LENS_FACING_BACK != cameraIndex) {
            cameraIndex = CameraCharacteristics.LENS_FACING_BACK;
        }

        CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cm == null) {
            NoteLog.debug("Camera2Manager", "[setupCamera] the devices is not support camera2 , return ");
            return;
        }
        try {
            // With an empty id list, cameraId and the reader are left untouched.
            if (cm.getCameraIdList().length <= 0) {
                NoteLog.debug("Camera2Manager", "[setupCamera] the devices has non camera , return ");
                return;
            }
            for (String id : cm.getCameraIdList()) {
                NoteLog.debug("Camera2Manager", "[openDriver] cameraId :" + id);
                // After the loop this field holds the chosen camera's characteristics, or those of
                // the last skipped id if none matched.
                cameraCharacteristics = cm.getCameraCharacteristics(id);

                Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing != cameraIndex) {
                    continue;
                }

                streamConfigMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // A camera without a stream configuration map is still opened, keeping the
                // previous sizes.
                if (streamConfigMap != null) {
                    setPreviewParameters(cameraCharacteristics);
                }

                cameraId = id;
                // openCamera only requests the open; the device arrives later through
                // stateCallback on backgroundHandler.
                openCamera();

                break;
            }
            // Runs even if no camera matched, using whatever previewSize is current; stopPreview
            // also creates the reader if the open completes first.
            setupImageReader();
        } catch (Exception e) {
            NoteLog.errorWithTrace("Camera2Manager", "openDriver", e);
        }
    }

    /**
     * Needs cameraId set by setupCamera. A null context throws, while an empty id, a missing
     * camera service or a missing CAMERA permission return silently with no callback.
     */
    public void openCamera() {
        if (context == null) {
            throw new IllegalStateException("Context is null,Please init the Camera2Manager first");
        }

        if (TextUtils.isEmpty(cameraId)) {
            NoteLog.debug("Camera2Manager", "[openCamera] not found camera :" + cameraId);
            return;
        }

        CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cm == null) {
            return;
        }
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            NoteLog.debug("Camera2Manager", "[openCamera] openCamera :" + cameraId);
            cm.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (Exception e) {
            NoteLog.errorWithTrace("Camera2Manager", "openCamera", e);
        }
    }

    @Override
    public boolean isOpened() {
        return cameraDevice != null;
    }

    /**
     * With no device open, only the reader and session fields are dropped. Otherwise capture is
     * halted, and the device and session are closed in finally even if aborting throws.
     * previewTexture and the callback are kept for a later startPreview.
     */
    @Override
    public void release() {
        releaseImageReader();
        if (cameraDevice == null) {
            captureSession = null;
            previewRequestBuilder = null;
            previewRequest = null;
            return;
        }
        previewing = false;
        try {
            if (captureSession != null) {
                // abortCaptures discards in-flight requests before the repeating request is
                // stopped.
                captureSession.abortCaptures();
                captureSession.stopRepeating();
            }
        } catch (Exception e) {
            NoteLog.errorWithTrace("Camera2Manager", "closeDriver", e);
        } finally {
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
        }
    }

    /**
     * Called from onOpened. It builds a fresh session each time, with the preview texture and the
     * ImageReader surface as outputs, and needs cameraDevice, previewSize and previewTexture to be
     * set. Exceptions while creating the request or session are logged and leave the preview
     * stopped.
     */
    @Override
    public void stopPreview() {
        if (previewTexture == null) {
            NoteLog.debug("Camera2Manager", "startPreview.mSurfaceTexture is null");
            return;
        }

        if (imageReader == null) {
            NoteLog.debug("Camera2Manager", "startPreview.mImageReader is null");
            setupImageReader();
        }

        final int w = previewSize.getWidth();
        final int h = previewSize.getHeight();
        // The camera fills the texture at its default buffer size, so that size is set to
        // previewSize before the Surface wraps the texture.
        previewTexture.setDefaultBufferSize(w, h);

        Surface previewSurface = new Surface(previewTexture);
        try {
            NoteLog.debug("Camera2Manager", "startPreview");
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(previewSurface);
            // Both surfaces are targets of every repeating frame, so each preview frame also
            // reaches onImageAvailable.
            previewRequestBuilder.addTarget(imageReader.getSurface());

            // Limit the auto-exposure frame rate to 15-30 fps
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(15, 30));

            // A session's outputs must include every surface its requests target, hence the same
            // two surfaces.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                            try {
                                NoteLog.debug("Camera2Manager", "startPreview --> onConfigured");
                                captureSession = cameraCaptureSession;
                                // Focus and exposure settings are applied only once the session
                                // exists; then the request is built and repeated.
                                applyPreviewSettings(previewRequestBuilder);
                                previewRequest = previewRequestBuilder.build();
                                captureSession.setRepeatingRequest(previewRequest, null, backgroundHandler);
                                previewing = true;
                                // onSurfaceAvailable is posted on the same handler 100 ms after
                                // the repeating request starts.
                                backgroundHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (previewCallback != null) {
                                            previewCallback.onSurfaceAvailable();
                                        }
                                    }
                                }, 100);
                            } catch (Exception e) {
                                NoteLog.errorWithTrace("Camera2Manager", "startPreview", e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                            NoteLog.debug("Camera2Manager", "[startPreview] startPreview error");
                            // A failed configuration clears the session and builder, so setFocus
                            // and setZoom find null until a new session is built.
                            captureSession = null;
                            previewRequestBuilder = null;
                            previewRequest = null;
                        }
                    }, backgroundHandler);
        } catch (Exception e) {
            NoteLog.errorWithTrace("Camera2Manager", "startPreview", e);
        }
    }

    public void applyPreviewSettings(CaptureRequest.Builder previewRequestBuilder) {
        // Continuous-picture AF refocuses on its own, and no AF trigger is sent anywhere in this
        // class.
        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

        // Flash/auto-focus/auto-exposure
        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        // Must stay last. With a flash present it sets the AE mode to ON, and Camera2
        // honours FLASH_MODE (the torch in setFocus) only when the AE mode is ON or OFF.
        applyAutoFlash(previewRequestBuilder);
    }

    private void applyAutoFlash(CaptureRequest.Builder previewRequestBuilder) {
        if (flashAvailable) {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON);
        }
    }

    /**
     * Halts the repeating request but keeps the session and builder. A later setZoom or setFocus
     * that resubmits a request therefore resumes frames while previewing stays false.
     */
    @Override
    public void startRecording() {
        if (captureSession != null && previewing) {
            try {
                NoteLog.debug("Camera2Manager", "stopPreview");
                previewing = false;
                captureSession.stopRepeating();
            } catch (Exception e) {
                NoteLog.errorWithTrace("Camera2Manager", "stopPreview", e);
            }
        }
    }

    @Override
    public boolean isPreviewRunning() {
        return previewing;
    }

    /**
     * Rebuilds the request from the shared builder so any setting changed on it takes effect. It
     * does nothing without a session and builder, and failures are only logged.
     */
    private void updatePreviewRequest() {
        try {
            if (captureSession != null && null != previewRequestBuilder) {
                captureSession.setRepeatingRequest(previewRequestBuilder.build(), null,
                        backgroundHandler);
            }
        } catch (Exception e) {
            NoteLog.info("Camera2Manager", "requestSession e=" + e.toString());
        }
    }

    @Override
    public void setFlash(boolean torchOn) {
    }

    /**
     * Turns the torch on or off when the camera device has a flash.
     *
     * @param isFlashAuto true for torch, false for off
     */
    @Override
    public void setFocus(boolean isFlashAuto) {
        // previewRequestBuilder is non-null only after stopPreview has configured a session, so on
        // a camera with a flash this call needs that to have happened first.
        if (flashAvailable) {
            if (isFlashAuto) {
                previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else {
                previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }
            updatePreviewRequest();
        }
    }

    @Override
    public void setCallback(AutoFocusManager previewCallback) {
        this.previewCallback = previewCallback;
    }

    public boolean isZoomSupported() {
        // getMaxZoom2 returns -1 on any failure, so a failed lookup reads as unsupported.
        return getMaxZoom2() > 1f;
    }

    @Override
    public int getPreviewFormat() {
        // Fixed value: the format of the preview ImageReader.
        return ImageFormat.YUV_420_888;
    }

    /**
     * Reads the maximum digital zoom for cameraId from CameraManager on every call; -1 stands for
     * no camera service, no value or a failed lookup.
     */
    public float getMaxZoom2() {
        CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cm == null) {
            NoteLog.debug("Camera2Manager", "[setupCamera] the devices is not support camera2 , return ");
            return -1.0f;
        }
        try {
            CameraCharacteristics characteristics = cm.getCameraCharacteristics(cameraId);
            Float availableMaxDigitalZoom =
                    characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            if (availableMaxDigitalZoom == null) {
                return -1.0f;
            }
            return availableMaxDigitalZoom;

        } catch (Exception e) {
            NoteLog.errorWithTrace("Camera2Manager", "getMaxZoom", e);
            return -1.0f;
        }
    }

    /**
     * Maps the requested zoom onto the sensor crop region; calls made while a zoom is in progress are ignored.
     */
    @Override
    public void setZoom(float zoomNum) {
        // Calls that arrive while another is inside this method return at once without applying
        // their zoom.
        if (zooming) return;
        zooming = true;
        float zoom = zoomNum;
        float objectZoom;
        try {
            NoteLog.debug("Camera2Manager", "[setZoomParameter]   zoom: " + zoom);

            float maxZoom = getMaxZoom2();
            NoteLog.debug("Camera2Manager", "[setZoomParameter]   maxZoom: " + maxZoom);

            // Requests at or above 1 map the range 1..2 linearly onto 1..maxZoom, and inputs above
            // 2 clamp to maxZoom. With maxZoom 4 and zoom 1.5, (0.5 * 3) + 1 gives 2.5, which is
            // then raised to currentZoom if that is higher, so these requests never zoom out.
            if (zoom >= 1.0f) {
                objectZoom = Math.min((zoom - 1.0f) * (maxZoom - 1) + 1.0f, maxZoom);
                objectZoom = Math.max(objectZoom, currentZoom);
            } else {
                // Requests below 1 map the range 0.5..1 onto 0..maxZoom, floored at 1, so inputs
                // at or below 0.5 give 1. With maxZoom 4 and zoom 0.75, 0.25 / 0.5 * 4 gives 2,
                // which is then lowered to currentZoom if that is lower, so these requests never
                // zoom in.
                objectZoom = Math.max((zoom - 0.5f) / 0.5f * maxZoom, 1.0f);
                objectZoom = Math.min(objectZoom, currentZoom);
            }

            NoteLog.debug("Camera2Manager", "[setZoomParameter]   objectZoom: " + objectZoom + " mCurrentZoom: " + currentZoom);

            // With maxZoom at most 1, including the -1 failure value, nothing is sent and
            // currentZoom keeps its value.
            if (maxZoom > 1f) {
                currentZoom = objectZoom;
                // At objectZoom exactly 1, computeZoomRect returns the full sensor rect and that is
                // what gets set as the crop region.
                Rect rect = computeZoomRect(objectZoom, maxZoom);
                previewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect);
                // A null builder or session throws here; the catch logs it, and zooming is still
                // cleared below.
                captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
            }
        } catch (Exception e) {
            NoteLog.debug("Camera2Manager", "[setZoomParameter]  SetZoomParameters : " + zoom);
        }
        zooming = false;
    }

    /**
     * Returns a crop of the active array whose margin on each side grows linearly with zoomLevel.
     * For a 4000x3000 array, maxZoom 4 and zoomLevel 2.5, the side margin is 3000 * 1.5 / 3 / 2 =
     * 750, giving Rect(750, 562, 3250, 2438). Above maxZoom, or when the array size or lookup is
     * unavailable, it returns null.
     */
    private Rect computeZoomRect(float zoomLevel, float maxZoom) {
        try {
            CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics info;
            info = cm.getCameraCharacteristics(cameraId);
            Rect mSensorRect = info.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (mSensorRect == null) {
                return null;
            }
            Rect zoomRect;
            if (zoomLevel <= maxZoom && zoomLevel > 1f) {
                int cropW, cropH, cropX, cropY, cropWidth, cropHeight;
                // cropW by cropH is the crop at maximum zoom, and cropX, cropY are the total
                // margin that crop leaves on each axis.
                cropW = (int) (mSensorRect.width() / maxZoom);
                cropH = (int) (mSensorRect.height() / maxZoom);
                cropX = (mSensorRect.width() - cropW);
                cropY = (mSensorRect.height() - cropH);
                cropWidth = (int) (cropX * (zoomLevel - 1) / (maxZoom - 1) / 2);
                cropHeight = (int) (cropY * (zoomLevel - 1) / (maxZoom - 1) / 2);
                NoteLog.debug("Camera2Manager", "getZoomRect: zoomLevel: " + zoomLevel + " maxZoom: " + maxZoom);
                // Edges are measured from 0,0 using only the array's width and height, so at
                // zoomLevel equal to maxZoom the crop is exactly 1/maxZoom of each side.
                zoomRect = new Rect(cropWidth, cropHeight, mSensorRect.width() - cropWidth, mSensorRect.height() - cropHeight);
            } else if (zoomLevel <= 1f) {
                zoomRect = new Rect(0, 0, mSensorRect.width(), mSensorRect.height());
            } else {
                zoomRect = null;
            }
            return zoomRect;
        } catch (Exception e) {
            NoteLog.error("Camera2Manager", "Error during camera init");
            return null;
        }
    }

    @Override
    public int getPreviewWidth() {
        if (previewSize == null) {
            return -1;
        }
        return previewSize.getWidth();
    }

    @Override
    public Size getPreviewSize() {
        return previewSize;
    }

    @Override
    public Size getPictureSize() {
        return pictureSize;
    }

    /**
     * Returns screenSize, the display size found by setPreviewParameters.
     */
    @Override
    public Size getVideoSize() {
        return screenSize;
    }
}

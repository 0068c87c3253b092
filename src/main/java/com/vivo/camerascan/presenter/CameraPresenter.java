package com.vivo.camerascan.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.Image;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Size;
import android.view.TextureView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.notes.utils.ApplicationHolder;
import com.android.notes.utils.NoteLog;
import com.vivo.camerascan.CameraScanActivity;
import com.vivo.camerascan.ExtractWordResult;
import com.vivo.camerascan.R;
import com.vivo.camerascan.ai.NoteDocumentHandler;
import com.vivo.camerascan.ai.ResultCallback;
import com.vivo.camerascan.bus.RxBus;
import com.vivo.camerascan.bus.event.CameraEvent;
import com.vivo.camerascan.camera2.CcasService;
import com.vivo.camerascan.camera2.cameralayer.CameraLayer;
import com.vivo.camerascan.camera2.focus.AutoFocusCallbacks;
import com.vivo.camerascan.camera2.focus.AutoFocusManager;
import com.vivo.camerascan.camera2.focus.CameraError;
import com.vivo.camerascan.presenter.FrameFilter.FrameData;
import com.vivo.camerascan.sensor.MotionDetector;
import com.vivo.camerascan.state.BooleanState;
import com.vivo.camerascan.utils.BitmapUtils;
import com.vivo.camerascan.utils.CameraScanFiles;
import com.vivo.camerascan.utils.CommonUtils;
import com.vivo.camerascan.utils.DocumentUtil;
import com.vivo.camerascan.utils.HeavyWorker;
import com.vivo.camerascan.utils.ImageConverter;
import com.vivo.camerascan.utils.QuadValidator;
import com.vivo.camerascan.utils.ScreenUtils;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public class CameraPresenter implements MotionDetector.RotationListener,ResultCallback{
    private TextureView textureView;
    private CcasService cameraService;
    private CameraLayer cameraLayer;
    private MotionDetector motionDetector;
    private CameraScanActivity activity;
    // 预览图像数据引用
    private Bitmap lastBitmap = null;

    private final Object lock = new Object();
    /**
     * Latest snapped device orientation from MotionDetector, one of 0, 90, 180 or 270 degrees.
     */
    private int rotation = 0;
    /**
     * Orientation captured at the shutter press; -1 until the first takePicture, which
     * getPictureRotation reports as 0.
     */
    private int pictureRotation = -1;
    /**
     * Main-looper handler created in attach; release removes every pending callback and message
     * from it.
     */
    private Handler handler = null;
    private boolean inProgress = false;
    /**
     * Preview size and ImageFormat code read from the camera service once the camera opens;
     * nextCallbackBuffer sizes its buffers from these, so they must be read before the first frame
     * needs a buffer.
     */
    private int previewHeight = -1;
    private int previewWidth = -1;
    private int previewFormat = -1;
    /**
     * Number of frames the filter chose to keep on the two-buffer path; its parity picks which of
     * the two buffers the next frame is written into.
     */
    private int frameCount = 0;
    /**
     * Id (1 to 3) of the buffer nextCallbackBuffer handed out last, passed to
     * FrameProcessor.process so it knows which buffer holds the frame.
     */
    private int bufferIndex = 0;
    /**
     * Replaced by the array FrameProcessor.process returns; nextCallbackBuffer reads each slot as
     * the id of a buffer still held, 1 to 3, or 0, and picks an id that matches neither slot.
     */
    private volatile int[] bufferUsage = new int[] { 0, 0 }; //内部两个buffer的使用情况，0标识未使用
    /**
     * One descriptor reused for every frame; only its fields are rewritten per frame.
     */
    private FrameData frameData;
    /**
     * Allocated lazily by nextCallbackBuffer, all with the same size, and dropped by release; the
     * third is only used on the three-buffer path.
     */
    private byte[] frameBuffer1;
    private byte[] frameBuffer2;
    private byte[] frameBuffer3;
    private FrameFilter frameFilter;
    /**
     * Shared singleton, so init in attach and release here act on the same instance other
     * presenters use.
     */
    private NoteDocumentHandler recognizer = NoteDocumentHandler.INSTANCE;
    /**
     * Chooses the three-buffer path through FrameProcessor.process over the two-buffer path
     * through FrameFilter.accept.
     */
    private boolean useCamera2;
    /**
     * Stores the activity only; attach has to follow before any camera call.
     */
    public CameraPresenter(CameraScanActivity activity)
    {
        this.activity=activity;
    }
    /**
     * cameraListener is a field initializer, so it already exists when init3 receives it here.
     */
    public void attach(TextureView textureView,CcasService cameraService)
    {
        this.textureView=textureView;
        this.cameraService=cameraService;
        this.cameraService.getCameraHandler().init3(activity,cameraListener);
        Context context=ApplicationHolder.getAppContext(activity);
        this.cameraLayer=cameraService.createCameraManager(context);
        this.motionDetector=new MotionDetector(context);
        motionDetector.setRotationListener(this);
        this.handler = new Handler(activity.getMainLooper());
        recognizer.init();
        NoteLog.debug("CameraPresenter","onActivityCreate");
    }
    /**
     * Camera callbacks that bind the preview, enable the shutter button and feed preview frames
     * into the frame buffers.
     */
    private AutoFocusManager cameraListener= new AutoFocusCallbacks(){
        boolean ready = false;
        @Override
        public void setFocusDelay(long delay) {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restartPreview();;
                    }
                });
            }
        }
        @Override
        public void onSurfaceAvailable() {
            NoteLog.info("CameraPresenter", "onSurfaceAvaliable");
            cameraService.getCameraHandler().onSurfaceViewAvailable2();
        }
        @Override
        public void onCameraReady()
        {
            super.onCameraReady();
            NoteLog.info("CameraPresenter", "onCameraReady");
            cameraService.getCameraHandler().setEnabled(false);// shutter sound off while scanning; release turns it back on
            // Event codes posted by this class: 0 when the camera is ready, 1 on resume and 2 on
            // pause.
            RxBus.getInstance().post(new CameraEvent(0));
        }
        @Override
        public void onCameraOpened()
        {
            super.onCameraOpened();
            NoteLog.info("CameraPresenter","onCameraOpened");
            // Preview size and format must be known before nextCallbackBuffer allocates its
            // buffers.
            readPreviewParams();
        }
        @Override
        public void onError(CameraError error){
            super.onError(error);
            NoteLog.debug("CameraPresenter",error.message);
        }
        @Override
        public void onPreviewFrameShow()
        {
            super.onPreviewFrameShow();
            NoteLog.debug("CameraPresenter","onPreviewFrameShow");
            if(activity!=null)
            {
                // The shutter click is wired only after a preview frame is on screen.
                activity.bindShutterClick();
            }
        }
        // 反馈实时预览帧数据
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (null == camera || frameFilter == null) {
                return;
            }

            try {
                if(null == frameData) {
                    frameData = new FrameData();
                }
                frameData.data = data;
                Camera.Parameters parameters = camera.getParameters();
                if (parameters!= null) {
                    frameData.format = parameters.getPreviewFormat();
                    if(parameters.getPreviewSize() != null) {
                        frameData.width = parameters.getPreviewSize().width;
                        frameData.height = parameters.getPreviewSize().height;
                    }
                }
                // Stride is set equal to the width, so each row is treated as width bytes with no
                // padding.
                frameData.stride = frameData.width;
                if(useCamera2)
                {
                    if(frameFilter != null) {
                        if (frameFilter instanceof FrameProcessor) {
                            // The returned usage array replaces bufferUsage and steers the next
                            // nextCallbackBuffer pick.
                            bufferUsage = ((FrameProcessor) frameFilter).process(frameData, bufferIndex);
                        } else {
                            NoteLog.debug("CameraPresenter", "interface type error");
                        }
                    }
                    // A buffer from nextCallbackBuffer is queued back to the camera for the next
                    // frame.
                    camera.addCallbackBuffer(nextCallbackBuffer());
                }
                else {
                    boolean isSave = false;
                    if (frameFilter != null) {
                        isSave = frameFilter.accept(frameData);
                    }
                    // When the filter keeps this frame, a buffer picked by frameCount parity is
                    // queued instead and frameCount advances, so consecutive kept frames alternate
                    // between the two buffers; otherwise the same array is re-queued.
                    if (isSave) {
                        data = nextCallbackBuffer();
                        ++frameCount;
                    }
                    camera.addCallbackBuffer(data);
                }
            }
            catch (Exception ex) {
                NoteLog.debug("CameraPresenter", "onPreviewFrame.exception = " + ex);
            }
        }

        // 反馈实时预览帧数据
        @Override
        public void onImageAvailable(Image image) {
            if (image == null || frameFilter == null) {
                return;
            }

            boolean isSave = false;

            try {
                if(useCamera2)
                {
                    if (null == frameData) {
                        // FrameDataCamera2 is created only when no descriptor exists yet; one
                        // created earlier on the other path is reused as is.
                        frameData = new FrameProcessor.FrameDataCamera2();
                    }
                    // The converter's return value replaces frameData, so the descriptor may be a
                    // different object afterwards.
                    frameData = ImageConverter.fillFrameNv21(frameData, image, nextCallbackBuffer());
                    if (frameFilter != null) {
                        if (frameFilter instanceof FrameProcessor) {
                            bufferUsage=((FrameProcessor)frameFilter).process(frameData,bufferIndex);
                        } else {
                            NoteLog.debug("CameraPresenter", "interface type error");
                        }
                    }
                }
                else
                {
                    if(null == frameData) {
                        frameData = new FrameData();
                    }
                    // nextCallbackBuffer is called for every image but frameCount changes only
                    // when a frame is kept, so the same buffer is overwritten until the filter
                    // keeps one.
                    frameData = ImageConverter.fillFrame(frameData, image, nextCallbackBuffer());
                    if (frameFilter != null) {
                        isSave = frameFilter.accept(frameData);
                    }
                    if (isSave) {
                        ++frameCount;
                    }
                }
            }
            catch (Exception ex) {
                NoteLog.debug("CameraPresenter", "onPreviewFrameForCamera2.exception = " + ex);
            }
        }
    };
    /**
     * onPause undoes these steps in the same order, except that the display binding is kept.
     */
    public void onResume() {
        cameraService.getCameraHandler().setDisplay(textureView);
        cameraService.getCameraHandler().openCamera2();
        RxBus.getInstance().post(new CameraEvent(1));
        RxBus.getInstance().post(new BooleanState(true));
        ScreenUtils.keepScreenOn(activity, true);
        motionDetector.start();
        ScreenUtils.setCameraBrightnessMode(activity.getContentResolver(), true);
    }
    public void onPause() {
        cameraService.getCameraHandler().closeCamera2();
        RxBus.getInstance().post(new CameraEvent(2));
        RxBus.getInstance().post(new BooleanState(false));
        ScreenUtils.keepScreenOn(activity, false);
        motionDetector.stop();
        ScreenUtils.setCameraBrightnessMode(activity.getContentResolver(), false);
    }
    /**
     * Frees the buffers, re-enables the shutter sound turned off in onCameraReady, drops pending
     * handler work and nulls the activity; cameraService is kept, so later camera calls still
     * reach it.
     */
    public void release() {
        frameBuffer1 = null;
        frameBuffer2 = null;
        frameBuffer3 = null;
        cameraService.getCameraHandler().setEnabled(true);
        handler.removeCallbacksAndMessages(null); //清除所有未完成的任务
        frameFilter = null;
        activity=null;
        recognizer.release();
    }
    /**
     * The flag only switches the torch.
     */
    public void setScanEnabled(boolean enable) {
        cameraService.setTorch(enable);
    }
    @Override
    public void onRotation(int orientation) {
        this.rotation=orientation;
    }
    public void setZoom(float zoom)
    {
        cameraService.setZoom(zoom);
    }
    /**
     * Re-binding the texture view to the camera handler is what restarts the preview here.
     */
    private void restartPreview() {
        cameraService.getCameraHandler().setDisplay(textureView);
    }
    private void readPreviewParams() {
        previewHeight = (int)cameraService.getParameter("Preview_Height");
        previewWidth = (int)cameraService.getParameter("Preview_Width");
        previewFormat = (int)cameraService.getParameter("Preview_Format");
    }
    /**
     * Size per buffer is height × width × bits per pixel / 8; for a 1920×1080 NV21 preview that is
     * 1920·1080·12/8 = 3,110,400 bytes.
     */
    private byte[] nextCallbackBuffer() {
        byte[] data = null;
        if(useCamera2)
        {
            if (null == frameBuffer1) {
                frameBuffer1 = new byte[previewHeight * previewWidth * ImageFormat.getBitsPerPixel(previewFormat) / 8];;
            }
            if (null == frameBuffer2) {
                frameBuffer2 = new byte[previewHeight * previewWidth * ImageFormat.getBitsPerPixel(previewFormat) / 8];;
            }
            if (null == frameBuffer3) {
                frameBuffer3 = new byte[previewHeight * previewWidth * ImageFormat.getBitsPerPixel(previewFormat) / 8];;
            }
            if(bufferUsage[0]*bufferUsage[1]==0)//说明内部有buffer是可以用的
            {
                // With a slot free, the sum equals the one held id; 0 means none held, so buffer 1
                // is used.
                if(bufferUsage[0]+bufferUsage[1]==0)
                {
                    bufferIndex=1;
                    data=frameBuffer1;
                }
                else if(bufferUsage[0]+bufferUsage[1]==1)
                {
                    // Sum 1: buffer 1 is held, so buffer 2 is used.
                    bufferIndex=2;
                    data=frameBuffer2;
                }
                else if(bufferUsage[0]+bufferUsage[1]==2)
                {
                    // Sum 2 with a free slot: buffer 2 is held, so buffer 3 is used.
                    bufferIndex=3;
                    data=frameBuffer3;
                }
                else if(bufferUsage[0]+bufferUsage[1]==3)
                {
                    // Sum 3 with a free slot: buffer 3 is held, so the pick wraps to buffer 1.
                    bufferIndex=1;
                    data=frameBuffer1;
                }
                else
                {
                    // Any other sum is outside the id range; it is logged and buffer 1 is used.
                    bufferIndex=1;
                    data=frameBuffer1;
                    NoteLog.debug("CameraPresenter", "buffer use error");
                }
            }
            else//说明两个buffer都在使用中
            {
                // Both slots held: sum 2 means {1,1}, so buffer 2.
                if(bufferUsage[0]+bufferUsage[1]==2)
                {
                    bufferIndex=2;
                    data=frameBuffer2;
                }
                else if(bufferUsage[0]+bufferUsage[1]==3)
                {
                    // Sum 3 means {1,2}, so buffer 3.
                    bufferIndex=3;
                    data=frameBuffer3;
                }
                else if(bufferUsage[0]+bufferUsage[1]==4)
                {
                    // Sum 4 is either {2,2}, answered with buffer 3, or {1,3}, answered with
                    // buffer 2.
                    if(bufferUsage[0]==bufferUsage[1])
                    {
                        bufferIndex=3;
                        data=frameBuffer3;
                    }
                    else
                    {
                        bufferIndex=2;
                        data=frameBuffer2;
                    }


                }
                else if(bufferUsage[0]+bufferUsage[1]==5)
                {
                    // Sum 5 means {2,3}, so buffer 1.
                    bufferIndex=1;
                    data=frameBuffer1;
                }
                else if(bufferUsage[0]+bufferUsage[1]==6)
                {
                    // Sum 6 means {3,3}, so buffer 1.
                    bufferIndex=1;
                    data=frameBuffer1;
                }
                else
                {
                    NoteLog.debug("CameraPresenter", "buffer use error");
                    bufferIndex=1;
                    data=frameBuffer1;
                }
            }
        }
        else
        {
            // Two-buffer path: only buffers 1 and 2 are used.
            if (null == frameBuffer1) {
                frameBuffer1 = new byte[previewHeight * previewWidth * ImageFormat.getBitsPerPixel(previewFormat) / 8];
            }
            if (null == frameBuffer2) {
                frameBuffer2 = new byte[previewHeight * previewWidth * ImageFormat.getBitsPerPixel(previewFormat) / 8];
            }

            // Even frameCount gives buffer 1, odd gives buffer 2; after the first kept frame
            // frameCount is 1 and the next frame goes into buffer 2.
            data = frameCount % 2 == 0 ? frameBuffer1 : frameBuffer2;
        }

        return data;
    }
    //减少SimulateTakePicture主线程耗时的阻塞
    public boolean takePicture()
    {
        {
            // Ready means only that the surface is available; otherwise a toast is shown and
            // nothing is captured.
            if (!this.isCameraReady()) {
                Toast.makeText(this.activity, activity.getString(R.string.camera_is_ready_for_take_picture), Toast.LENGTH_SHORT).show();
                return false;
            }

            // Rotation is frozen at the press so turning the phone while the worker runs does not
            // change the result.
            this.pictureRotation = this.rotation;
            // The camera is closed here, before the worker reads the last preview bitmap.
            cameraService.getCameraHandler().closeCamera2();
            NoteLog.info("CameraPresenter", "takePicture: timeObserve: TAKE_PICTURE_SIMULATE post:" + System.currentTimeMillis());
            HeavyWorker.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Bitmap thumbnailBitmap=cameraService.getPreviewBitmap();
                    NoteLog.debug("CameraPresenter", "try to save bitmap");
                    // Rotates by the negative of the captured angle, e.g. 90 becomes -90; skipped
                    // for 0 or a missing or recycled bitmap.
                    if (getPictureRotation() != 0 && thumbnailBitmap != null && !thumbnailBitmap.isRecycled() ) {
                       thumbnailBitmap = BitmapUtils.rotate(thumbnailBitmap, -getPictureRotation());
                    }
                    float width= ScreenUtils.getWidth();
                    float height=ScreenUtils.getHeight();
                    // Scaled to fit the full screen size; a blurred copy of it becomes the
                    // background.
                    Bitmap showBitmap= CommonUtils.INSTANCE.scaleBitmapToFit(thumbnailBitmap,width,height);
                    Bitmap background=CommonUtils.INSTANCE.createBlurBitmap(showBitmap);
                    // The activity is copied to a local because release may null the field while
                    // this runs on the worker.
                    CameraScanActivity act = activity;
                    if (act == null) {
                        return;
                    }
                    float top=act.getResources().getDimension(R.dimen.camera_scan_top_layout_height);
                    float bottom=act.getResources().getDimension(R.dimen.camera_scan_bottom_layout_height);
                    // Display area is the screen height minus both bar heights, at 95%: with a
                    // 2400 px screen and 200 px plus 300 px bars, (2400 − 500) × 0.95 = 1805 px.
                    float destHeight=(height-(top+bottom))*0.95f;
                    float destWidth=width*0.95f;
                    Size size= CommonUtils.INSTANCE.calculateFitSize(showBitmap,destWidth,destHeight);
                    String savePath = CameraScanFiles.nextFileName();
                    // Detection runs asynchronously and its corners reach the activity through
                    // onResult or onError, independently of the crop preview call below.
                    recognizer.detect(showBitmap,CameraPresenter.this);
                    if(activity!=null)
                        activity.showCropPreview(showBitmap,size,background,savePath);
                }
            });

            return true;
        }
    }

    /**
     * The continuation sets no dispatcher, so resumeWith runs on whatever thread the analysis
     * resumes it on.
     */
    public void extractWords(String[] words)
    {
        DocumentUtil.INSTANCE.ocrAnalysis(words, new Continuation<ExtractWordResult>() {
            @NonNull
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(@NonNull Object outcome) {
                NoteLog.debug("CameraPresenter","extraWord word:" + outcome);
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // Anything other than an ExtractWordResult, such as a failure wrapper, only hides
                // the progress indicator, posted to the UI thread.
                if (!(outcome instanceof ExtractWordResult)) {
                    activity.runOnUiThread(activity::hideProgress);
                    return;
                }
                ExtractWordResult result=(ExtractWordResult) outcome;
                activity.showExtractResult(result);
            }
        });
    }

    /**
     * Without corners the bitmap is saved unchanged; otherwise the corners are checked against the
     * bitmap bounds, revised by reviseImage, and the revised copy is saved.
     */
    public void cropAndSave(String path,Bitmap bitmap,Point[] points)
    {
        if(points==null)
        {
            saveBitmap(path,bitmap);
            return;
        }
        //校验边角
        QuadValidator.INSTANCE.ensureValidQuad(
                points,
                bitmap.getWidth(),bitmap.getHeight()
        );
        DocumentUtil.INSTANCE.reviseImage(bitmap, points, new Continuation<Bitmap>() {
            @NonNull
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(@NonNull Object outcome) {
                if (outcome instanceof Bitmap) {
                    Bitmap bitmap= (Bitmap)outcome;
                    // The revised image is written before the activity check, so it is saved even
                    // if the screen has gone.
                    String savedPath = CameraScanFiles.savePicture(path, bitmap);
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }
                    activity.onPictureCaptured(savedPath);
                } else {
                    NoteLog.debug("CameraPresenter", "reviseImage failed: " + outcome);
                    // On failure the original bitmap parameter is saved instead.
                    saveBitmap(path, bitmap);
                }
            }
        });
    }
    /**
     * A null bitmap or empty path is ignored; otherwise the write happens on the worker and the
     * saved path goes to the activity only if it is still alive.
     */
    public void saveBitmap(String path,Bitmap bitmap)
    {
        if (bitmap != null && !TextUtils.isEmpty(path)) {
            HeavyWorker.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    String savedPath = CameraScanFiles.savePicture(path, bitmap);
                    CameraScanActivity act = activity;
                    if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                        act.onPictureCaptured(savedPath);
                    }

                }
            });
        }
    }
    /**
     * An empty or null path is ignored.
     */
    public void deleteImage(String path)
    {
        if (!TextUtils.isEmpty(path)) {
            CameraScanFiles.deletePicture(path);
        }
    }
    /**
     * Readiness depends only on surface availability; when not ready the service state is logged.
     */
    private boolean isCameraReady() {
        boolean ready = cameraService != null && cameraService.isSurfaceAvailable();
        if (!ready && cameraService != null) {
            NoteLog.debug("CameraPresenter", "mCCASService(" + cameraService + ") mCCASService.isLastPreviewBitmapReady(" + cameraService.isSurfaceAvailable() + ") mCCASService.isCameraPreview(" + cameraService.isPreviewing());
        }
        return ready;
    }
    public int getPictureRotation()
    {
        return this.pictureRotation == -1 ? 0 : this.pictureRotation;
    }
    @Override
    public void onResult(Object o) {
        if (o instanceof Point[]) {
            Point[] result=(Point[])o;
            activity.setCropRegion(result);
        }



    }

    @Override
    public void onError(int code) {
        activity.setCropRegion((Point[]) null);
    }
}

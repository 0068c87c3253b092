/*
 * Hosts one zoomable note page: the background template view, a container of stacked layer views,
 * an editable container, an AI preview container and a preview image, all sized from
 * ScaleLocationUtils and zoomed together through this view's own scale and translation. After
 * inflation binds the child views, initController builds the layer, graffiti, insert and touch
 * controllers that most methods delegate to, and initLayout or initLayoutWithAnim, then initPage,
 * size the page and load its layers. Touches pass through TouchHelper and the current
 * LayerAdapter, and stylus events from other views are rescaled into this view's coordinates
 * first. Page thumbnails render on a worker executor and report back through a Handler, sharing
 * thumbnailLock, thumbnailCounter and the pending view indices. PDF backgrounds get a sharper part
 * of the page from DocumentManager for the visible region once zoom passes 1.2.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.NoteSaver;
import com.android.notes.handwritten.data.bean.HandwrittenDataBean;
import com.android.notes.handwritten.data.bean.HandwrittenElement;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.HandwrittenPage;
import com.android.notes.handwritten.ui.adapter.LayerAdapter;
import com.android.notes.handwritten.ui.adapter.PageAdapter;
import com.android.notes.handwritten.ui.adapter.mulitpage.ui.OverlayLayer;
import com.android.notes.handwritten.ui.adapter.mulitpage.ui.PagePreviewImageView;
import com.android.notes.handwritten.ui.view.LayerView;
import com.android.notes.handwritten.utils.DimenUtils;
import com.android.notes.handwritten.utils.DisplayUtils;
import com.android.notes.handwritten.utils.HandwrittenFileUtils;
import com.android.notes.handwritten.utils.MatrixUtils;
import com.android.notes.handwritten.utils.ScaleLocationUtils;
import com.android.notes.tuya.NotesCanvasView;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.AppLog;
import com.android.notes.utils.BitmapUtils;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.ReportUtils;
import com.android.notes.utils.RtlUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.ViewUtils2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.torviria.core.utils.VViewUtils;

import android.graphics.BitmapFactory;

import canvasconfig.CurrentPageTracker;

import controller.GraffitiController;
import controller.InsertController;
import controller.MultiLayersController;
import controller.ThumbnailRenderer;
import controller.TouchHelper;

import event.ActionEvent;

import eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import layerop.BarAnchorHelper;

import motion.SpringAnims;

import db.NoteDbHelper;

import notefile.BaseLayerFile;
import notefile.LayerFile;
import notefile.PaperBackground;

import pdf.DocumentManager;

import pdf.PdfPagePart;

import spring.BaseAnim;
import spring.FloatValue;
import spring.SpringAnim;

import thumbnail.LayerLoadCallback;
import s7.ThumbnailCallback;

import viewstate.ViewStateDelegate;

public class HandwrittenScaleView extends FrameLayout {
    /**
     * Byte cap for the paper background drawable, counting 4 bytes per pixel: 1024 * 1024 * 100 =
     * 104,857,600 bytes, checked in loadPaperBackgroundAsync.
     */
    private static final int MAX_BITMAP_SIZE = 1024 * 1024 * 100;

    /**
     * Guards thumbnailFuture and thumbnailCallback, which requestPageThumbnail and
     * cancelThumbnailTask write and the Handler-posted completion methods clear.
     */
    private final Object thumbnailLock = new Object();
    private ContentChangeListener contentListener;
    /**
     * Set back to true by showPreview and resetLayersState and read through isLayersNeedSet, so
     * callers know the layers must be set up again.
     */
    private boolean layersNeedSet = true;
    public String requestId;
    private Path lassoPath;                 // lasso selection path
    private List lassoPoints;               // lasso selection points
    private boolean useNormalAnim = true;   // scale anim type
    private boolean isAiPainting;
    private boolean isKeyboardShow;
    private String thumbnail;

    private ScaleLocationUtils scaleLocationUtils;

    private HandwrittenTemplateView templateView;
    /**
     * Set by initPage; refreshAdapter passes it back to the page adapter together with
     * currentPageIndex.
     */
    private HandwrittenPage currentPage = null; //record current page
    /**
     * Index used for every page-size and scale lookup in ScaleLocationUtils; it stays 0 until
     * initPage runs, so earlier lookups read page 0.
     */
    private int currentPageIndex = 0; //record current pageIndex
    /**
     * Screen size in dp from the last layout pass; 0 means not yet recorded, and the layout
     * listener then only stores the size without dropping the sharp PDF part.
     */
    private int screenWidthDp = 0;
    private int screenHeightDp = 0;
    /**
     * These hold the unscaled layout size from onSizeChanged, which matches coordinates after
     * convertEventToScaled has divided by the view scale.
     */
    private int viewWidth, viewHeight;  // Record view size to check whether a pen event lies on the view

    private long enterMillis;

    private FrameLayout aiPreviewContainer; // AI create element preview container
    private FrameLayout editableContainer;  // Editable element container

    private GraffitiController graffitiController;
    private InsertController insertController;  // Insert element controller
    private HandwrittenNote.MultiLayerManager noteMultilayerInfo;
    private TouchHelper touchHelper;
    private MultiLayersController multiLayersManager;
    private PageAdapter.PageViewHolder viewHolder;
    private PageAdapter handwrittenAdapter;

    /**
     * Cubic easing curve with control points (0.33, 0) and (0.67, 1), used by animateAlpha for the
     * layer fades.
     */
    private final PathInterpolator interpolator = new PathInterpolator(0.33f, 0f, 0.67f, 1f);
    /**
     * Spring created anew by each initLayoutWithAnim call; cancelUnboundAnim stops it while it is
     * running.
     */
    private SpringAnim animator;
    private ViewStateDelegate scaleViewStateDelegate;

    // page thumbnail related
    private Future thumbnailFuture;         // Current thumbnail task's future
    /**
     * requestPageThumbnail stores this with the future; cancelThumbnailTask calls its onCancel,
     * and completion clears it only when the stored future is done.
     */
    private ThumbnailCallback thumbnailCallback; // Current thumbnail task's callback
    /**
     * Raised once per render task and lowered once when it finishes; hideOldPictureViews checks
     * that no other task is still running.
     */
    private volatile AtomicInteger thumbnailCounter = new AtomicInteger(0); // Ensure that only the latest thumbnail task takes effect.
    /**
     * Child index of a picture view that a thumbnail task made visible, kept until no thumbnail
     * task is running; -1 means none is pending.
     */
    private int pendingPictureIndex = -1;
    /**
     * Same as pendingPictureIndex, for a view in the edit text frame.
     */
    private int pendingEditTextIndex = -1;

    /**
     * Written by setInteracting and returned by isScaling; nothing in this class changes it on its
     * own.
     */
    private boolean interacting;

    private final float maxScale = 3.0f;

    private FrameLayout layersContainer;
    private PagePreviewImageView previewImage;
    /**
     * Created with no explicit Looper, so it posts to the looper of the thread that built the
     * view; thumbnail results reach the views through it.
     */
    private final Handler handler = new Handler();

    /**
     * Switches sizing, thumbnail and background capture from whole-page bitmaps to captured
     * regions; set by setIsUnbounded, which also passes it on to the template view and
     * TouchHelper.
     */
    private boolean isUnbounded;
    /**
     * Whether a synthetic ACTION_DOWN has already been sent for the current stylus stream in
     * dispatchPenTouchFromOutside; an ACTION_DOWN outside the view clears it.
     */
    private boolean touchConsumed = false;
    private Path tempPath = new Path();
    /**
     * True from the start of initLayoutWithAnim until its end listener runs; dispatchTouchEvent
     * swallows all touches while it is set.
     */
    private boolean initAnimRunning;
    /**
     * Region most recently sent to DocumentManager for a sharp PDF part, compared in
     * requestHighResPagePart so the same request is not sent twice.
     */
    private Rect lastPdfRect = new Rect();
    /**
     * Field rather than local so the anonymous visitor in checkLayersEmpty can update it across
     * layers.
     */
    boolean hasNoLayers = false;

    public HandwrittenScaleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HandwrittenScaleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs on the thumbnail or IO executor. It prepares the per-layer thumbnail files, raises
     * thumbnailCounter, re-renders only the layers that need it through createMultiLayerThumbnail,
     * and posts the target layer's bitmap or a failure back to the Handler thread. Either posted
     * method lowers the counter again, so each call must end in exactly one of them, which both
     * return paths do.
     */
    private void renderPageThumbnail(HandwrittenPage currentPage,
                                     String targetLayerId,
                                     ThumbnailTaskData taskData,
                                     boolean isExportUnboundBitmap) {
        ThumbnailRenderer renderer = new ThumbnailRenderer(getNoteGuid(), currentPage, this);

        // For a bounded page whose target is the default layer id, the files are prepared and the
        // default thumbnail copied; any other bounded target clears the thumbnails first.
        // Unbounded pages skip both steps.
        if (!isUnbounded() && targetLayerId.equals("default38baf784f486bfa736515da81ffb80be18aa4c96")) {
            renderer.prepareThumbnails();
            ThumbnailRenderer.copyDefaultThumbnail(getNoteGuid(), currentPage.getGuid(), targetLayerId);
        } else if (!isUnbounded()) {
            renderer.clearThumbnails();
            renderer.prepareThumbnails();
        }
        boolean isPaperGroupByDefault = ThumbnailRenderer.hasThumbnail(getNoteGuid(), currentPage.getGuid(),
                "default38baf784f486bfa736515da81ffb80be18aa4c96");
        // A page that has the default layer but no thumbnail for that id gets one copied, so later
        // recomposition finds a file for it.
        if (currentPage.hasDefaultLayer() && !isPaperGroupByDefault) {
            ThumbnailRenderer.copyDefaultThumbnail(getNoteGuid(), currentPage.getGuid(),
                    "default38baf784f486bfa736515da81ffb80be18aa4c96");
        }
        // Each task raises the counter before rendering. The counter is lowered again in
        // onThumbnailReady or onThumbnailFailed, and hideOldPictureViews checks it.
        final int currentTaskId = thumbnailCounter.incrementAndGet();
        // A null or empty element list is reported as a failure with the message "page layer is
        // empty" instead of rendering anything.
        if (currentPage.getElements() != null && !currentPage.getElements().isEmpty()) {
            Bitmap result = null;
            for (HandwrittenElement guid : currentPage.getElements()) {
                // Layers that are neither dirty nor the requested target keep their saved
                // thumbnails; only changed layers and the target are drawn again.
                if (!guid.isDirty() && !targetLayerId.equals(guid.getId())) {
                    continue;
                }
                Bitmap layerThumbnail = createMultiLayerThumbnail(
                        currentPage, guid.getId(), taskData, isExportUnboundBitmap);
                // createMultiLayerThumbnail has already saved every layer's bitmap, so only the
                // target's is kept for the receiver and the others are recycled at once. If the
                // target id is not among the elements, result stays null and the success path
                // delivers null.
                if (targetLayerId.equals(guid.getId())) {
                    result = layerThumbnail;
                } else if (layerThumbnail != null && !layerThumbnail.isRecycled()) {
                    layerThumbnail.recycle();
                }
            }
            AppLog.debug("HandwrittenScaleView", "reportSuccessOnMainThread");
            postThumbnailSuccess(taskData, targetLayerId, currentTaskId, result);
            return;
        }
        AppLog.debug("HandwrittenScaleView", "reportFailureOnMainThread");
        postThumbnailFailure(taskData, targetLayerId, currentTaskId, "page layer is empty");
    }

    /**
     * Receiver used by unbounded and export tasks: the rendered layer bitmap goes straight to the
     * callback, with no recomposition of other layers.
     */
    private static void deliverThumbnail(ThumbnailCallback callback, Bitmap thumbnail) {
        callback.onThumbnailReady(thumbnail);
    }

    /**
     * Resizes and rescales every layer's containers and the page views to the page at the given index.
     */
    private void relayoutLayers(int pageScale, int width, int height) {
        // Without ScaleLocationUtils there is no page size to apply, so nothing is resized.
        // Otherwise every child frame gets the unscaled page size and is then scaled about its
        // top-left corner, so a 1000 x 1400 page at scale 0.5 fills a 500 x 700 view.
        if (scaleLocationUtils == null) return;
        float scale = scaleLocationUtils.getScale(pageScale);
        int w = scaleLocationUtils.getPageWidth(pageScale);
        int h = scaleLocationUtils.getPageHeight(pageScale);

        int childrenCount = layersContainer.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            // The cast requires every child of the layers container to be a LayerView.
            LayerView layerView = (LayerView) layersContainer.getChildAt(i);
            if (layerView != null) {
                if (layerView.getPictureFrameLayout() != null) {
                    DisplayUtils.setViewSize(layerView.getPictureFrameLayout(), w, h);
                    DisplayUtils.setViewScale(layerView.getPictureFrameLayout(), 0, 0, scale);
                }
                // Adjust the available region of the text box
                if (layerView.getEditTextFrameLayout() != null) {
                    DisplayUtils.setViewSize(layerView.getEditTextFrameLayout(), w, h);
                    DisplayUtils.setViewScale(layerView.getEditTextFrameLayout(), 0, 0, scale);
                }
                // Scale preview
                if (layerView.getPreview() != null) {
                    DisplayUtils.setViewSize(layerView.getPreview(), w, h);
                    DisplayUtils.setViewScale(layerView.getPreview(), 0, 0, scale);
                }
            }
        }
        // The editable, AI preview, template and preview views get the same unscaled size and
        // scale as the layer frames, so every overlay shares one page coordinate system.
        DisplayUtils.setViewSize(editableContainer, w, h);
        DisplayUtils.setViewSize(aiPreviewContainer, w, h);
        DisplayUtils.setViewSize(templateView, w, h);
        DisplayUtils.setViewSize(previewImage, w, h);
        DisplayUtils.setViewScale(editableContainer, 0, 0, scale);
        DisplayUtils.setViewScale(aiPreviewContainer, 0, 0, scale);
        DisplayUtils.setViewScale(templateView, 0, 0, scale);
        DisplayUtils.setViewScale(previewImage, 0, 0, scale);
    }

    private boolean onEditTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN changes the decision, and the point comes from the current layer
        // adapter's stored down event rather than from this event. Edit touches are intercepted
        // while the layer is editing and the point is off the pictures and text or off the edit
        // frame; returning false lets the touch carry on to the container.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN
                && multiLayersManager.getCurrentLayerAdapter() != null) {
            PointF touchPoint = new PointF(multiLayersManager.getCurrentLayerAdapter().getDownEvent().getX(),
                    multiLayersManager.getCurrentLayerAdapter().getDownEvent().getY());
            graffitiController.setInterceptEditTouch(multiLayersManager.getCurrentLayerAdapter().isEditing()
                    &&
                    (!isPointInPicOrText(touchPoint, false) ||
                            !isPointOnEditFrame(touchPoint)));
        }
        return false;
    }

    private void addAiPicLayer(RectF normalPosition, String mutilayerGuid) {
        // The first argument selects the kind of AI layer: addAiPicLayer passes 0 and
        // addAiTextLayer passes 1.
        insertController.insertAiLayer(0, normalPosition, mutilayerGuid);
    }

    private void addAiTextLayer(RectF normalPosition, String mutilayerGuid) {
        insertController.insertAiLayer(1, normalPosition, mutilayerGuid);
    }

    private void applyAiPreview(String path, boolean needSave, Bitmap bitmap) {
        // Acts only when the first child of the AI container is an AiPicPreviewLayout. For preview
        // type 0 the layers are faded to 0.3 when they are still fully opaque, so a second call
        // does not start another fade.
        if (aiPreviewContainer.getChildCount() > 0 && aiPreviewContainer.getChildAt(0) instanceof AiPicPreviewLayout) {
            ((AiPicPreviewLayout) aiPreviewContainer.getChildAt(0)).loadPreview(path, needSave, bitmap);
            if (layersContainer.getAlpha() == 1f && ((AiPicPreviewLayout) aiPreviewContainer.getChildAt(0)).getType() == 0) {
                animateAlpha(layersContainer, false);
            }
        }
    }

    /**
     * Finds the top-left of the visible PDF area on the zoomed canvas. Zooming about the centre
     * pushes content out by size * (scale - 1) / 2 on each side, capped by the PDF padding. For
     * example, width 1000 at scale 2 gives 500, capped to a padding of 300, and with translationX
     * -200 the left edge is 200 - 300 = -100.
     */
    private Point computePdfOffset() {
        float scaleX = getScaleX();
        int[] pdfSize = scaleLocationUtils.getPdfPadding(currentPageIndex);
        int[] recyclerViewSize = scaleLocationUtils.getBaseOffset();
        int pdfHeight = recyclerViewSize[1];

        int paddingOffsetX = Math.min(pdfSize[0], (int) (getWidth() * (scaleX - 1) * 0.5f));
        // The vertical cap is the second padding value minus the second base offset value from
        // ScaleLocationUtils; the horizontal step uses the same getScaleX factor.
        int paddingOffsetY = Math.min(pdfSize[1] - pdfHeight, (int) (getHeight() * (scaleX - 1) * 0.5f));
        int rectLeft = (int) (-getTranslationX() - paddingOffsetX);
        int rectTop = (int) (-getTranslationY() - paddingOffsetY);
        AppLog.info("HandwrittenScaleView", "getPdfRectOnScaledCanvas, paddingOffsetX " + paddingOffsetX + ", paddingOffsetY "
                + paddingOffsetY + "rectLeft " + rectLeft + ", rectTop " + rectTop);
        return new Point(rectLeft, rectTop);
    }

    private void clearAiPreviewViews() {
        if (aiPreviewContainer != null && aiPreviewContainer.getChildCount() > 0) {
            aiPreviewContainer.removeAllViews();
        }
    }

    /**
     * Measures with the screen width as an AT_MOST limit and no height limit, giving a width even
     * when the view has not yet been laid out after becoming visible; initLayoutWithAnim uses it
     * for bounded pages.
     */
    private int measureViewWidth(View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                getResources().getDisplayMetrics().widthPixels,
                View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredWidth();
    }

    private void replaceAiLayerNow(RectF normalPosition, String mutilayerGuid, long delay) {
        // Replaces with type 1, and the delay passed on is the lasso deletion duration that
        // replaceAiPicLayer collected.
        insertController.replaceAiLayer(1, normalPosition, mutilayerGuid, delay);
    }

    /**
     * Cancels the currently executing thumbnail task to prevent resource waste.
     * Used when a new task is about to start.
     */
    private void cancelThumbnailTask() {
        // Interrupting the running task makes the Thread.interrupted checks in
        // createMultiLayerThumbnail return null early. onCancel goes to whatever callback is still
        // stored, even when the future had already finished.
        synchronized (thumbnailLock) {
            if (thumbnailFuture != null && !thumbnailFuture.isDone()) {
                boolean cancelled = thumbnailFuture.cancel(true); // Interrupt if running
                AppLog.debug("HandwrittenScaleView", "Previous thumbnail task canceled: " + cancelled);
            }
            thumbnailFuture = null; // Clear reference after cancellation
            ThumbnailCallback callback = thumbnailCallback;
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    /**
     * Handles the failure of thumbnail generation.
     * Cleans up resources, logs the error, and notifies the task's receiver.
     *
     * @param errorMessage The reason for failure.
     */
    private void onThumbnailFailed(ThumbnailTaskData taskData, String targetLayerId, int taskId, String errorMessage) {
        // Runs on the Handler thread. The future and callback are cleared only when the stored
        // future is done, so a newer task that is still running keeps its references.
        synchronized (thumbnailLock) {
            // Check if the task has already been completed
            if (thumbnailFuture != null && thumbnailFuture.isDone()) {
                thumbnailFuture = null;
                thumbnailCallback = null; // Release callback reference
            }
        }
        // The counter is lowered before hideOldPictureViews, which hides the temporarily shown
        // views only once the counter is back at 0.
        thumbnailCounter.decrementAndGet();
        hideOldPictureViews(taskData, targetLayerId, taskId);

        // The receiver gets null; for bounded task data this still starts the recomposition, which
        // then works only with the saved layer files and the template.
        taskData.receiver.onBitmap(null);
        AppLog.warn("HandwrittenScaleView", "thumbnail generation failed\uff1a" + errorMessage);
    }

    /**
     * Handles successful thumbnail generation.
     * Cleans up resources, logs success, and delivers the result.
     *
     * @param resultBitmap The successfully generated bitmap thumbnail.
     */
    private void onThumbnailReady(ThumbnailTaskData taskData, String targetLayerId, int taskId, Bitmap resultBitmap) {
        // Mirror of onThumbnailFailed on the success path: the stored future is cleared when done,
        // the counter is lowered, the temporary views are handled, and the bitmap goes to the
        // task's receiver.
        synchronized (thumbnailLock) {
            // Reset state after successful completion
            if (thumbnailFuture != null && thumbnailFuture.isDone()) {
                thumbnailFuture = null;
                thumbnailCallback = null; // Release callback reference
            }
        }
        thumbnailCounter.decrementAndGet();
        hideOldPictureViews(taskData, targetLayerId, taskId);
        // For bounded pages this receiver merges all visible layers on the executor; for unbounded
        // pages it calls the callback directly.
        taskData.receiver.onBitmap(resultBitmap);
        AppLog.debug("HandwrittenScaleView", "thumbnail generated successfully");
    }

    private void setAiPreviewAspectRatio(int mWidthMultipleHeight) {
        if (aiPreviewContainer.getChildCount() > 0 && aiPreviewContainer.getChildAt(0) instanceof AiPicPreviewLayout) {
            ((AiPicPreviewLayout) aiPreviewContainer.getChildAt(0)).setAspectRatio(mWidthMultipleHeight);
        }
    }

    /**
     * The template view calls this through the ViewStateDelegate. A part counts as valid only when
     * its offsets equal the current computePdfOffset origin; otherwise a new request is sent and
     * lastPdfRect is cleared, so the next request is not taken for a duplicate.
     */
    private boolean isHighResPartValid(PdfPagePart highResPart) {
        if (highResPart == null) {
            return false;
        }
        int offsetX = highResPart.getOffsetX();
        int offsetY = highResPart.getOffsetY();

        Point pdfRectStartPoint = computePdfOffset();
        boolean isPointValid = (offsetX == pdfRectStartPoint.x) && (offsetY == pdfRectStartPoint.y);
        if (!isPointValid) {
            AppLog.debug("HandwrittenScaleView", "checkHighResPagePartValid offsetX " + offsetX + ", offsetY " + offsetY +
                    ", pdfRectStartPoint.x " + pdfRectStartPoint.x + ", pdfRectStartPoint.y " + pdfRectStartPoint.y);
            requestHighResPagePart();
            lastPdfRect = null; // reset for valid check
        }
        return isPointValid;
    }

    /**
     * Applies the given drawable as the background to the template view,
     * and executes the provided callback after the operation.
     *
     * @param drawable the background drawable to apply
     * @param onDone   Runnable to be executed on completion, may be null
     */
    private void applyPaperDrawable(HandwrittenPage.PaperAttributes paperAttrs, Drawable drawable, float startWidth, float startHeight, Runnable onDone) {
        // Runs on the UI thread through templateView.post, because the drawable is built on a
        // worker thread.
        templateView.applyTemplate(paperAttrs.getType(), paperAttrs.getBackgroundColor(), paperAttrs.getLineColor(),
                paperAttrs.getLineSpacing(), drawable, startWidth, startHeight);
        if (onDone != null) {
            onDone.run();
        }
    }

    private void loadPaperBackgroundAsync(String pageDirPath, String pageId, HandwrittenPage.PaperAttributes paperAttrs,
                                          float startWidth, float drawScale, float startHeight, Runnable onDone) {
        // Runs on a worker thread from setPaperBackground, so decoding the drawable stays off the
        // UI thread.
        PaperBackground paperBackground = new PaperBackground(pageDirPath, pageId, paperAttrs);
        // Keep the drawable below the maximum bitmap size
        if (startWidth * drawScale * startHeight * drawScale * 4 > MAX_BITMAP_SIZE) {
            // The new scale makes width * height * scale^2 * 4 equal the cap. For example, a 2000
            // x 3000 page at scale 3 needs 216,000,000 bytes, so the scale drops to sqrt(104857600
            // / 24000000) ≈ 2.09 and the drawable is about 4180 x 6270.
            drawScale = (float) Math.sqrt(MAX_BITMAP_SIZE / (startWidth * startHeight * 4));
        }
        Drawable drawable = paperBackground.createDrawable(startWidth * drawScale, drawScale * startHeight);
        templateView.post(() -> applyPaperDrawable(paperAttrs, drawable, startWidth, startHeight, onDone));
    }

    /**
     * Moves the event from eventView's window position to this view's, then divides by this view's
     * scale to get unscaled local coordinates. For example, x 300 in an eventView whose left is 0,
     * with this view drawn from 100 at scale 2, becomes (300 - 100) / 2 = 100. It changes the
     * event in place, so callers pass a copy.
     */
    private void convertEventToScaled(View eventView, MotionEvent event) {
        int[] locationEvent = new int[2];
        eventView.getLocationInWindow(locationEvent);
        int[] locationCurrent = new int[2];
        getLocationInWindow(locationCurrent);
        float offsetX = locationEvent[0] - locationCurrent[0];
        float offsetY = locationEvent[1] - locationCurrent[1];
        event.offsetLocation(offsetX, offsetY);

        float scaleX = event.getX() / getScaleX();
        float scaleY = event.getY() / getScaleY();
        event.setLocation(scaleX, scaleY);
    }

    private void showAiPreviewNow(int type, RectF aiCreateTextRect, AiCreateAreaView.AreaChangeListener listener, int mWidthMultipleHeight) {
        AppLog.debug("HandwrittenScaleView", "getScaleX() = " + getScaleX());
        // An existing AiPicPreviewLayout is rebound instead of adding a second one. Type 1 dims
        // the layers at once, while type 0 dims them later in applyAiPreview.
        if (aiPreviewContainer.getChildCount() > 0 && aiPreviewContainer.getChildAt(0) instanceof AiPicPreviewLayout) {
            ((AiPicPreviewLayout) (aiPreviewContainer.getChildAt(0))).bindPreview(type, aiCreateTextRect, this, listener);
        } else {
            AiPicPreviewLayout aiPreviewLayout = new AiPicPreviewLayout(getContext(), type, mWidthMultipleHeight,
                    aiCreateTextRect, HandwrittenScaleView.this, aiPreviewContainer, listener);
            aiPreviewContainer.addView(aiPreviewLayout);
        }
        if (type == 1) {
            animateAlpha(layersContainer, false);
        }
    }

    private void refreshAllLayers() {
        refreshLayerPages();
    }

    private Runnable createThumbnailTask(HandwrittenPage currentPage, String targetLayerId, ThumbnailTaskData taskData, boolean isExportUnboundBitmap) {
        // Wraps the render so it can be handed to an executor; it runs on that executor's thread,
        // never on the caller's.
        return () -> renderPageThumbnail(currentPage, targetLayerId, taskData, isExportUnboundBitmap);
    }

    /**
     * Fades between 0.3 and 1 over 200 ms; showAiPreviewOrigin compares the alpha with exactly
     * 0.3f, the value left when a fade-out ends.
     */
    private void animateAlpha(View view, boolean fadeIn) {
        ObjectAnimator g = ObjectAnimator.ofFloat(view, "alpha",
                fadeIn ? 0.3f : 1f,
                fadeIn ? 1f : 0.3f);

        g.setDuration(200L);
        g.setInterpolator(interpolator);
        g.start();
    }

    /**
     * Loads the saved page thumbnail for a PDF page into DocumentManager's thumbnail store under
     * the page position, then redraws the template, which can use it.
     */
    private void loadPdfThumbnail(String requestId, String pageGuid, int position) {
        File thumbnailFile = new File(NoteSaver.getThumbnailPath(requestId, pageGuid));
        // The Glide signature follows the file's last change, so a rewritten thumbnail is loaded
        // again.
        String stableKey = "key_" + thumbnailFile.lastModified();
        AppLog.debug("HandwrittenScaleView",
                "pdfThumbnailLoadDelayTask start to load thumbnail for position: " + position + ", key=" + stableKey);

        // The bitmap arrives asynchronously; a recycled resource is dropped, and the template is
        // only invalidated when it still exists.
        Glide.with(mContext)
                .asBitmap()
                .load(thumbnailFile)
                .signature(new ObjectKey(stableKey))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(
                            @NonNull Bitmap resource,
                            @Nullable Transition<? super Bitmap> transition) {
                        if (resource.isRecycled()) {
                            return;
                        }
                        DocumentManager manager = DocumentManager.getInstance();
                        manager.putThumbnail(position, resource);
                        if (templateView != null) {
                            templateView.postInvalidate();
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Minimum page size for the given orientation, read from the dimension resources.
     */
    private PageSize getMinPageSize(int pageOrientation) {
        // Reads the pad or phone dimension resources for the orientation. An orientation other
        // than portrait or landscape, or a missing resource, gives null, and callers must handle
        // that.
        int widthResId, heightResId;
        boolean isPad = DeviceTypeChecker.isPad();

        switch (pageOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                widthResId = isPad
                        ? R.dimen.handwritten_page_pad1_width_page_vertical
                        : R.dimen.handwritten_page_width_page_vertical;
                heightResId = isPad
                        ? R.dimen.handwritten_page_pad1_height_page_vertical
                        : R.dimen.handwritten_page_height_page_vertical;
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                widthResId = isPad
                        ? R.dimen.handwritten_page_pad1_width_page_horizontal
                        : R.dimen.handwritten_page_width_page_horizontal;
                heightResId = isPad
                        ? R.dimen.handwritten_page_pad1_height_page_horizontal
                        : R.dimen.handwritten_page_height_page_horizontal;
                break;

            default:
                AppLog.warn("HandwrittenScaleView", "getMinPageSize: Unsupported orientation: " + pageOrientation);
                return null;
        }

        try {
            int pageWidth = getResources().getDimensionPixelSize(widthResId);
            int pageHeight = getResources().getDimensionPixelSize(heightResId);
            return new PageSize(pageWidth, pageHeight);
        } catch (Exception e) {
            AppLog.error("HandwrittenScaleView", "getMinPageSize: Resource not found", e);
            return null;
        }
    }

    /**
     * Grows the content rect by the 20 dp PageSize padding on each side, clamped to the page. For
     * example, content (100, 100, 500, 400) with 40 px of padding on a 1000 x 1400 page gives (60,
     * 60, 540, 440), and a content left of 10 is clamped to 0.
     */
    private RectF expandPageRect(RectF contentRect, RectF pageRect) {
        // Orientation comes from the page's own size: landscape only when its width is greater
        // than its height, so a square page counts as portrait.
        PageSize pageSize = getMinPageSize(getPageCreateWidth() > getPageCreateHeight() ?
                Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
        if (pageSize == null) {
            AppLog.warn("HandwrittenScaleView",
                    "getPageSize: Failed to get min page size, return default size");
            // Without a PageSize, the content rect is returned unexpanded rather than failing.
            return contentRect;
        }
        int adjustWidth = pageSize.padding;

        float targetLeft = Math.max(contentRect.left - adjustWidth, pageRect.left);
        float targetTop = Math.max(contentRect.top - adjustWidth, pageRect.top);
        float targetRight = Math.min(contentRect.right + adjustWidth, pageRect.right);
        float targetBottom = Math.min(contentRect.bottom + adjustWidth, pageRect.bottom);
        return new RectF(targetLeft, targetTop, targetRight, targetBottom);
    }

    /**
     * Builds task data for a bounded page. While the current layer is editing, hidden picture and
     * text views are made visible so the capture includes them; only the last hidden index of each
     * frame is recorded, for hideOldPictureViews to hide again. The receiver then rebuilds the
     * whole page thumbnail.
     */
    private ThumbnailTaskData buildThumbnailTaskData(boolean sizeCorrected, RectF pageRect, ThumbnailCallback callback) {
        ThumbnailTaskData taskData = new ThumbnailTaskData();
        taskData.sizeCorrected = sizeCorrected;
        taskData.rect = pageRect;
        // Scale holds only this view's own zoom here, while the unbounded variant also multiplies
        // in the scale set by the RecyclerView.
        taskData.scale = getScaleX();

        LayerAdapter layerAdapter = multiLayersManager.getCurrentLayerAdapter();
        FrameLayout pictureFramelayout = layerAdapter.getLayerView().getPictureFrameLayout();

        if (sizeCorrected && ((pictureFramelayout.getChildCount() != 0))) {
            for (int i = 0; i < pictureFramelayout.getChildCount(); i++) {
                if (pictureFramelayout.getChildAt(i).getVisibility() != View.VISIBLE
                        && layerAdapter.isEditing()) {
                    taskData.pictureIndex = i;
                    pictureFramelayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }
        FrameLayout editTextFrameLayout = layerAdapter.getLayerView().getEditTextFrameLayout();

        if (sizeCorrected && ((editTextFrameLayout.getChildCount() != 0))) {
            for (int i = 0; i < editTextFrameLayout.getChildCount(); i++) {
                if (editTextFrameLayout.getChildAt(i).getVisibility() != View.VISIBLE
                        && layerAdapter.isEditing()) {
                    taskData.editTextIndex = i;
                    editTextFrameLayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }
        // Called with the current layer's rendered bitmap, or null on failure. The merge runs on
        // the thumbnail executor and the final bitmap goes back to the callback through the
        // Handler.
        taskData.receiver = (bitmap) -> {
            ThreadUtils.getThumbnailExecutor().execute(new Runnable() {
                // Sorts layers by ascending order value, and a layer with no MultiLayerState
                // counts as order 0, so the lowest order becomes the base image.
                private static int compareByOrder(HandwrittenNote.MultiLayerManager noteMultiLayerInfo, Map.Entry<String, LayerAdapter> entry1, Map.Entry<String, LayerAdapter> entry2) {
                    HandwrittenNote.MultiLayerState layerInfo1 = noteMultiLayerInfo.findLayer(entry1.getValue().getLayerData().getId());
                    HandwrittenNote.MultiLayerState layerInfo2 = noteMultiLayerInfo.findLayer(entry2.getValue().getLayerData().getId());
                    int order1 = layerInfo1 != null ? layerInfo1.getOrder() : 0;
                    int order2 = layerInfo2 != null ? layerInfo2.getOrder() : 0;
                    return order1 - order2;
                }

                @Override
                public void run() {
                    HandwrittenNote.MultiLayerManager noteMultiLayerInfo = getNoteMultilayerInfo();
                    AppLog.debug("HandwrittenScaleView", "recompose page thumb pic");

                    Map<String, LayerAdapter> mlAdapterMap = multiLayersManager.getLayerAdapterMap();
                    List<Map.Entry<String, LayerAdapter>> entries = new ArrayList<>(mlAdapterMap.entrySet());
                    // The map's own order is not used; the copied entries are sorted so layers are
                    // stacked by their stored order.
                    Collections.sort(entries, (o1, o2) -> compareByOrder(noteMultiLayerInfo, o1, o2));

                    Bitmap mergedBitmap = null;
                    for (Map.Entry<String, LayerAdapter> entry : entries) {
                        LayerAdapter layerAdapter = entry.getValue();
                        AppLog.debug("HandwrittenScaleView", "recompose pic adapter" + layerAdapter.getLayerData().getId());

                        HandwrittenNote.MultiLayerState layerInfo = noteMultiLayerInfo.findLayer(layerAdapter.getLayerData().getId());
                        // Hidden layers, and layers with no state entry, add nothing to the
                        // thumbnail.
                        boolean displayActived = layerInfo != null && layerInfo.isVisible();
                        if (!displayActived) {
                            continue;
                        }
                        if (mergedBitmap == null) {
                            // The current layer uses the freshly rendered bitmap. Other layers are
                            // decoded from their saved file, preferring the file built with the
                            // extra true flag and falling back to the plain one; a failed decode
                            // leaves the base null so the next visible layer becomes the base.
                            if (layerAdapter.getLayerData().getId().equals(multiLayersManager.getCurrentLayerId())) {
                                mergedBitmap = bitmap;
                            } else {
                                LayerFile layerFile = new LayerFile(getNoteGuid(), getPageGuid(), layerAdapter.getLayerData().getId(), true);
                                if (!layerFile.getFile().exists()) {
                                    layerFile = new LayerFile(getNoteGuid(), getPageGuid(), layerAdapter.getLayerData().getId());
                                }
                                mergedBitmap = BitmapFactory.decodeFile(layerFile.getDirPath() + File.separator + layerFile.getFileName() + layerFile.getSuffix());
                            }
                        } else {
                            Bitmap layerBitmap;
                            if (layerAdapter.getLayerData().getId().equals(multiLayersManager.getCurrentLayerId())) {
                                layerBitmap = bitmap;
                            } else {
                                LayerFile layerFile = new LayerFile(getNoteGuid(), getPageGuid(), layerAdapter.getLayerData().getId(), true);
                                if (!layerFile.getFile().exists()) {
                                    layerFile = new LayerFile(getNoteGuid(), getPageGuid(), layerAdapter.getLayerData().getId());
                                }
                                layerBitmap = BitmapFactory.decodeFile(layerFile.getDirPath() + File.separator + layerFile.getFileName() + layerFile.getSuffix());
                            }
                            if (layerBitmap != null && !layerBitmap.isRecycled()) {
                                // Each next layer is passed first and the accumulated image
                                // second, the same order createMultiLayerThumbnail uses to put
                                // pictures, text and graffiti onto the background. The old
                                // accumulated bitmap is then recycled.
                                Bitmap newBitmap = BitmapUtils.merge(layerBitmap, mergedBitmap);
                                if (!mergedBitmap.isRecycled()) {
                                    mergedBitmap.recycle();
                                }
                                mergedBitmap = newBitmap;
                            }
                            if (layerBitmap != null && !layerBitmap.isRecycled()) {
                                layerBitmap.recycle();
                            }
                        }
                    }

                    // The template is captured at page size and goes under the layers; if no
                    // visible layer gave a bitmap, the template alone is the thumbnail.
                    Bitmap templateBitmap = BitmapUtils.captureView(templateView, getPageCreateWidth(), getPageCreateHeight());
                    if (mergedBitmap != null) {
                        Bitmap newBitmap = BitmapUtils.merge(mergedBitmap, templateBitmap);
                        if (templateBitmap != null && !templateBitmap.isRecycled()) {
                            templateBitmap.recycle();
                        }
                        templateBitmap = newBitmap;
                    }

                    // Frees the rendered current-layer bitmap unless it is itself the bitmap being
                    // delivered.
                    if (templateBitmap != bitmap && bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    Bitmap finalBitmap = templateBitmap;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onThumbnailReady(finalBitmap);
                        }
                    });
                }
            });
        };
        return taskData;
    }

    private RectF getGraffitiArea() {
        // Null when there is no controller or no graffiti area, so callers fall back to strokes or
        // the whole page.
        if (graffitiController == null || graffitiController.isGraffitiAreaEmpty()) {
            return null;
        }
        RectF graffiti = graffitiController.getGraffitiAreaRect();
        if (graffiti == null || graffiti.isEmpty()) {
            return null;
        }
        // Converts from on-screen size to page units by dividing by the view zoom times the
        // RecyclerView scale. For example, left 300 at zoom 1.5 and scale 0.5 becomes 300 / 0.75 =
        // 400.
        float scale = getScaleX() * getScaleByRecyclerView();
        return new RectF(graffiti.left / scale, graffiti.top / scale, graffiti.right / scale, graffiti.bottom / scale);
    }

    private int getPageCreateHeight() {
        // Both page-size getters read the entry for currentPageIndex, so they need
        // ScaleLocationUtils and initPage to have set the index.
        return scaleLocationUtils.getPageHeight(currentPageIndex);
    }

    private int getPageCreateWidth() {
        return scaleLocationUtils.getPageWidth(currentPageIndex);
    }

    /**
     * The origin comes from computePdfOffset and the size is the PDF rect capped by the zoomed
     * view size. For example, a PDF 2000 wide in an 800 wide view at zoom 2 gives 1600.
     */
    private Rect getPdfRectOnScaledCanvas() {
        Point pdfRectOnScaledCanvas = computePdfOffset();
        float scaleX = getScaleX();
        int transX = pdfRectOnScaledCanvas.x;
        int transY = pdfRectOnScaledCanvas.y;
        Rect pdfRect = scaleLocationUtils.getPdfRect();
        int pdfWidth = Math.min(pdfRect.width(), (int) (getWidth() * scaleX));
        int pdfHeight = Math.min(pdfRect.height(), (int) (getHeight() * scaleX));
        return new Rect(transX, transY, pdfWidth + transX, pdfHeight + transY);
    }

    /**
     * Starts from an inverted box (left at the page's right edge, right at 0) so the first element
     * overwrites it. If no element of type 2 or 3 has a rect, the box stays inverted and the page
     * rect is returned.
     */
    private RectF unionGraffitiRect(CopyOnWriteArrayList<HandwrittenDataBean> lines, RectF pageRect) {
        float left = pageRect.right;
        float top = pageRect.bottom;
        float right = 0f;
        float bottom = 0f;
        for (HandwrittenDataBean line : lines) {
            if (line == null || line.getRect() == null) {
                continue;
            }
            RectF lineRect = line.getRect();
            int type = line.getType();
            // Type 2 elements add their stored rect unchanged.
            if (type == 2) {
                left = Math.min(lineRect.left, left);
                top = Math.min(lineRect.top, top);
                right = Math.max(lineRect.right, right);
                bottom = Math.max(lineRect.bottom, bottom);
            } else if (type == 3) {
                Matrix matrix = line.getMatrix();
                RectF originRect = line.getRect();
                RectF rectF = line.getPathRect();
                RectF strokeRect = line.getStrokeRect();

                // Calculate the scale and rotation Angle of the Matrix
                float[] m = new float[9];
                matrix.getValues(m);
                // Scale and rotation are read from the element's 3x3 matrix values through
                // MatrixUtils.
                float scaleX = MatrixUtils.getScaleX(m);
                float scaleY = MatrixUtils.getScaleY(m);
                float rotation = MatrixUtils.getRotation(m);

                Matrix unscaleMatrix = new Matrix();
                unscaleMatrix.postScale(scaleX, scaleY);
                unscaleMatrix.postRotate(rotation);

                // Store the inverse of the matrix into unscaleMatrix
                matrix.invert(unscaleMatrix);

                // Extract translation part
                matrix.getValues(m);
                float translateX = MatrixUtils.getTranslateX(m);
                float translateY = MatrixUtils.getTranslateY(m);

                RectF writePathRect = new RectF(originRect.left + rectF.left + translateX, originRect.top + rectF.top + translateY,
                        originRect.left + rectF.right + translateX, originRect.top + rectF.bottom + translateY);

                // Scale around the center of the rectangle
                Matrix centerScale = new Matrix();
                centerScale.postScale(scaleX, scaleY, (writePathRect.left + writePathRect.right) / 2,
                        (writePathRect.top + writePathRect.bottom) / 2);
                centerScale.mapRect(writePathRect);

                RectF allWritePathRect = new RectF(strokeRect.left, strokeRect.top, strokeRect.right, strokeRect.bottom);
                // The four corners of the stroke rect, stored as x, y pairs in clockwise order
                // from top-left, so they can be rotated as points.
                float arrRotate[] = new float[8];
                arrRotate[0] = allWritePathRect.left;
                arrRotate[1] = allWritePathRect.top;
                arrRotate[2] = allWritePathRect.right;
                arrRotate[3] = allWritePathRect.top;
                arrRotate[4] = allWritePathRect.right;
                arrRotate[5] = allWritePathRect.bottom;
                arrRotate[6] = allWritePathRect.left;
                arrRotate[7] = allWritePathRect.bottom;

                Matrix pathRotation = new Matrix();
                // Rotates the corners about the rect's centre and takes their axis-aligned bounds.
                // For example, 0,0,100,50 turned 90 degrees about (50, 25) spans 25..75 across and
                // -25..75 down.
                pathRotation.postRotate(rotation, (allWritePathRect.left + allWritePathRect.right) / 2, (allWritePathRect.top + allWritePathRect.bottom) / 2);
                pathRotation.mapPoints(arrRotate);

                float tempLeft = arrRotate[0];
                float tempTop = arrRotate[1];
                float tempRight = arrRotate[0];
                float tempBottom = arrRotate[1];

                for (int i = 1; i < 4; i++) {
                    tempLeft = Math.min(tempLeft, arrRotate[2 * i]);
                    tempTop = Math.min(tempTop, arrRotate[2 * i + 1]);
                    tempRight = Math.max(tempRight, arrRotate[2 * i]);
                    tempBottom = Math.max(tempBottom, arrRotate[2 * i + 1]);
                }

                left = Math.min(tempLeft, left);
                top = Math.min(tempTop, top);
                right = Math.max(tempRight, right);
                bottom = Math.max(tempBottom, bottom);
            }
        }
        // An inverted result means nothing was added, so the whole page is used instead.
        if (left > right || top > bottom) {
            return pageRect;
        }
        return new RectF(left, top, right, bottom);
    }

    /**
     * Task data for unbounded pages and for export: the scale includes the RecyclerView scale, and
     * the receiver hands the bitmap straight to the callback. Hidden picture and text views of an
     * editing layer are shown for the capture, as in buildThumbnailTaskData.
     */
    private ThumbnailTaskData buildPdfThumbnailTaskData(boolean sizeCorrected, RectF thumbnailRect, ThumbnailCallback callback) {
        LayerAdapter layerAdapter = multiLayersManager.getCurrentLayerAdapter();
        FrameLayout pictureLayout = layerAdapter.getLayerView().getPictureFrameLayout();

        ThumbnailTaskData taskData = new ThumbnailTaskData();
        taskData.sizeCorrected = sizeCorrected;
        taskData.rect = thumbnailRect;
        taskData.scale = getScaleX() * getScaleByRecyclerView();
        taskData.receiver = (bitmap) -> deliverThumbnail(callback, bitmap);

        if (sizeCorrected && ((pictureLayout.getChildCount() != 0))) {
            for (int i = 0; i < pictureLayout.getChildCount(); i++) {
                if (pictureLayout.getChildAt(i).getVisibility() != View.VISIBLE
                        && layerAdapter.isEditing()) {
                    taskData.pictureIndex = i;
                    pictureLayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }
        FrameLayout textLayout = layerAdapter.getLayerView().getEditTextFrameLayout();
        if (sizeCorrected && ((textLayout.getChildCount() != 0))) {
            for (int i = 0; i < textLayout.getChildCount(); i++) {
                if (textLayout.getChildAt(i).getVisibility() != View.VISIBLE
                        && layerAdapter.isEditing()) {
                    taskData.editTextIndex = i;
                    textLayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }
        return taskData;
    }

    private void postThumbnailFailure(ThumbnailTaskData taskData, String targetLayerId, int taskId, String failureMsg) {
        // Both post methods move completion onto the Handler thread, since the completion methods
        // change view visibility.
        handler.post(() -> onThumbnailFailed(taskData, targetLayerId, taskId, failureMsg));
    }

    private void postThumbnailSuccess(ThumbnailTaskData taskData, String targetLayerId, int taskId, Bitmap bitmap) {
        handler.post(() -> onThumbnailReady(taskData, targetLayerId, taskId, bitmap));
    }

    /**
     * Each call adds another listener. A change in screen dp size after the first one drops the
     * PDF's sharp part, redraws, and asks for a new part 200 ms later; the first recorded size
     * only stores the values.
     */
    private void initLayoutListener() {
        // Listen for screen size changes
        addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Configuration configuration = getResources().getConfiguration();
                int screenWidthDp = configuration.screenWidthDp;
                int screenHeightDp = configuration.screenHeightDp;

                if (HandwrittenScaleView.this.screenWidthDp != screenWidthDp
                        || HandwrittenScaleView.this.screenHeightDp != screenHeightDp) {
                    if (HandwrittenScaleView.this.screenWidthDp != 0 && HandwrittenScaleView.this.screenHeightDp != 0) {
                        DocumentManager manager = DocumentManager.getInstance();
                        int changePosition = templateView.getPosition();
                        manager.releaseHighResPart(changePosition);
                        HandwrittenScaleView.this.postInvalidate();
                        delayRequestHighRes();
                    }
                    HandwrittenScaleView.this.screenWidthDp = screenWidthDp;
                    HandwrittenScaleView.this.screenHeightDp = screenHeightDp;
                }
            }
        });
    }

    private void delayRequestHighRes() {
        // Asks for the sharp part after a fixed 200 ms delay, so the request uses the size and
        // scale in place at that time.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                requestHighResPagePart();
            }
        }, 200);
    }

    /**
     * Hides the picture and text views that were made visible for the thumbnail,
     * once the latest thumbnail task has finished.
     *
     * @param taskData        Task information
     * @param targetLayerId   layer id of the task
     * @param currentTaskId   task id
     */
    private void hideOldPictureViews(ThumbnailTaskData taskData, String targetLayerId, int currentTaskId) {
        // Runs on the Handler thread after the task has lowered thumbnailCounter. The indices are
        // hidden again only while the layer is still editing.
        LayerAdapter layerAdapter = multiLayersManager.getLayerAdapter(targetLayerId);
        // The views are hidden again only when no task is still running after this task's own
        // decrement. Views an earlier task showed are kept for then, since a later task finds
        // them visible and does not record them.
        if (taskData.sizeCorrected && taskData.pictureIndex != -1) {
            pendingPictureIndex = taskData.pictureIndex;
        }
        if (taskData.sizeCorrected && taskData.editTextIndex != -1) {
            pendingEditTextIndex = taskData.editTextIndex;
        }
        // Example: tasks A and B overlap, and A shows picture 2 while B finds it visible and
        // records nothing. When A ends the counter is 1, so index 2 stays pending; when B ends it
        // is 0, and picture 2 is hidden.
        if (thumbnailCounter.get() != 0) {
            return;
        }
        // The pending indices are taken and reset together, so a later task starts with none.
        int pictureViewIndex = pendingPictureIndex;
        int editTextIndex = pendingEditTextIndex;
        pendingPictureIndex = -1;
        pendingEditTextIndex = -1;

        // hide picture view
        if (pictureViewIndex != -1 && layerAdapter.isEditing()) {
            layerAdapter.getLayerView().getPictureFrameLayout().getChildAt(pictureViewIndex).setVisibility(View.INVISIBLE);
        }

        // hide edit view
        if (editTextIndex != -1 && layerAdapter.isEditing()) {
            layerAdapter.getLayerView().getEditTextFrameLayout().getChildAt(editTextIndex).setVisibility(View.INVISIBLE);
        }
    }

    private void bindViews() {
        // The layout must contain all these ids; the other methods reach these fields without null
        // checks.
        layersContainer = findViewById(R.id.handwritten_layers_container);
        aiPreviewContainer = findViewById(R.id.handwritten_ai_preview_container);
        editableContainer = findViewById(R.id.handwritten_editable_container);
        // The editable container's listener only sets the graffiti controller's intercept flag and
        // never consumes the touch.
        editableContainer.setOnTouchListener((v, event) -> onEditTouch(v, event));
        templateView = findViewById(R.id.handwritten_background);
        ViewUtils2.setViewMode(templateView, 0);
        previewImage = findViewById(R.id.handwritten_preview);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Whether the page position should be corrected: the footer view is visible,
     * or more than one item of the outer list is visible.
     *
     * @param mHandwrittenRecyclerView the outer RecyclerView
     * @return {@code true} if the position should be adjusted; {@code false} otherwise
     */
    private boolean isPageLocationNeedCorrect(HandwrittenRecyclerView mHandwrittenRecyclerView) {
        // Example: a LinearLayoutManager showing items 3 through 4 gives true, items 3 through 3
        // gives false, and any other layout manager gives false unless the footer is visible.
        if (mHandwrittenRecyclerView != null) {
            RecyclerView.LayoutManager layoutManager = mHandwrittenRecyclerView.getLayoutManager();

            if (mHandwrittenRecyclerView.isFooterViewVisible()) {
                AppLog.debug("HandwrittenScaleView", "isPageLocationNeedCorrect footerViewVisible");
                return true;
            }
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                AppLog.debug("HandwrittenScaleView", "isPageLocationNeedCorrect :firstVisible = "
                        + firstVisibleItemPosition + ";lastVisible = " + lastVisibleItemPosition);
                return firstVisibleItemPosition != lastVisibleItemPosition;
            }
        }
        return false;
    }

    /**
     * Builds the visible part of the page in page units, widened by 20 percent, and tests whether
     * the rect meets it. With no ScaleLocationUtils every rect counts as visible.
     */
    public boolean isRectVisible(RectF rectF) {
        if (scaleLocationUtils == null) {
            return true;
        }
        int pageCreateWidth = scaleLocationUtils.getPageWidth(currentPageIndex);
        int pageCreateHeight = scaleLocationUtils.getPageHeight(currentPageIndex);
        float scaleByRecyclerView = scaleLocationUtils.getScale(currentPageIndex);
        float scaleFactorX = getScaleX();
        float scaleFactorY = getScaleY();
        float documentWidth = pageCreateWidth * scaleByRecyclerView;
        float documentHeight = pageCreateHeight * scaleByRecyclerView;

        float offsetX = getTranslationX();
        float offsetY = getTranslationY();
        // Example: a 1000 wide page at RecyclerView scale 0.8 is 800 wide; zoom 2 adds a 400
        // margin, and translationX -200 gives left = (200 - 400) / 1.6 = -125.
        float leftMargin = (documentWidth * scaleFactorX - documentWidth) / 2;
        float left = (-offsetX - leftMargin) / (scaleFactorX * scaleByRecyclerView);
        float topMargin = (documentHeight * scaleFactorY - documentHeight) / 2;
        float top = (-offsetY - topMargin) / (scaleByRecyclerView * scaleFactorY);
        // With an 800 wide view in that example, right = 800 / 1.6 - 125 = 375, and the 20 percent
        // margin of 100 widens the range to -225..475.
        float right = getWidth() / (scaleFactorX * scaleByRecyclerView) + left;
        float bottom = getHeight() / (scaleByRecyclerView * scaleFactorY) + top;
        float tolerance = 0.2f;
        float marginX = (right - left) * tolerance;
        float marginY = (bottom - top) * tolerance;
        RectF currentViewRect = new RectF(left - marginX, top - marginY, right + marginX, bottom + marginY);
        return RectF.intersects(currentViewRect, rectF);
    }

    /**
     * Hides the preview and shows the layers.
     */
    public void showPreviewHideLayers() {
        // Despite its name, this shows the layers and hides the preview, undoing showPreview.
        previewImage.setVisibility(GONE);
        layersContainer.setVisibility(View.VISIBLE);
        AppLog.debug("HandwrittenScaleView", "mPreView visibility: " + GONE);
    }

    public boolean isScaleLocationReady() {
        return scaleLocationUtils != null && scaleLocationUtils.isReady();
    }

    public void setInteracting(boolean interacting) {
        this.interacting = interacting;
    }

    /** Whether the page is being zoomed or moved by a gesture now. */
    public boolean isScaling() {
        return interacting;
    }

    /**
     * Whether pictures out of sight load as thumbnails: on a zoomed or unbounded page most of it
     * lies outside the view.
     */
    public boolean shouldLoadThumbnail() {
        // Reads isUnbounded and the live zoom on each call.
        return isUnbounded || getScaleX() > 1f;
    }

    public boolean isTouchHelperBusy() {
        return touchHelper != null && touchHelper.isBusy();
    }

    /**
     * Shows the preview and hides the layers.
     *
     * @param load whether to reload the preview image
     */
    public void showPreview(boolean load) {
        // Unbounded pages never switch to the preview. Otherwise layersNeedSet is raised, the
        // preview is optionally reloaded at LARGE size, and the layers become INVISIBLE so they
        // keep their layout.
        AppLog.debug("HandwrittenScaleView", "mPreView showPreview");
        if (isUnbounded) {
            return;
        }
        layersNeedSet = true;
        AppLog.debug("HandwrittenScaleView", "mPreView.load in HandwrittenAdapter");
        previewImage.setNeedKeepForLast(false);
        if (load) {
            previewImage.show(getNoteMultilayerInfo(),
                    getNoteGuid(), getPageGuid(), false, true,
                    OverlayLayer.RequireSize.LARGE);
        }
        previewImage.setVisibility(View.VISIBLE);
        layersContainer.setVisibility(View.INVISIBLE);
    }

    public boolean isLayersNeedSet() {
        return layersNeedSet;
    }

    /**
     * Turns touch off on every layer first. Layers that had touch enabled get their touch mode
     * updated, passing whether they are the default layer id, and only then does the controller
     * switch to the given layer.
     */
    public void switchMultiLayerTouch(String guid) {
        final MultiLayersController multiLayersController = getMultiLayersManager();
        multiLayersController.forEachLayer(new MultiLayersController.LayerVisitor() {
            @Override
            public void visit(LayerAdapter adapter) {
                if (adapter == null || adapter.getLayerView() == null) {
                    return;
                }

                boolean wasEnabled = adapter.getLayerView().getTouchEnable();
                adapter.getLayerView().setTouchEnable(false);

                String adapterId = adapter.getLayerId();
                if (wasEnabled) {
                    boolean isDefault = "default38baf784f486bfa736515da81ffb80be18aa4c96".equals(adapterId);
                    adapter.getLayerView().updateTouchMode(isDefault);
                }
            }
        });
        multiLayersController.switchLayer(guid, false);
    }

    public boolean isUnbounded() {
        return isUnbounded;
    }

    public void refreshLayerPages() {
        // Copied to a local and null-checked, so calling this before initController does nothing.
        final MultiLayersController mm = multiLayersManager;
        if (mm == null) {
            return;
        }
        mm.forEachLayer(new MultiLayersController.LayerVisitor() {
            @Override
            public void visit(LayerAdapter adapter) {
                adapter.refreshPage();
            }
        });
    }

    public void lockViewHolder() {
        // Keeps the RecyclerView from recycling this page's holder until unlockViewHolder;
        // setViewHolder must have been called first.
        if (viewHolder.isRecyclable()) {
            viewHolder.setIsRecyclable(false);
        }
    }

    /**
     * The new adapter gets the same insert and graffiti controllers and pen config as every other
     * layer. Its state is inserted at the anchor's index only when the layer list already has
     * entries, so an empty or null list gets no entry.
     */
    public HandwrittenElement addLayerAdapter(BarAnchorHelper layerAnchorHelper) {
        LayerAdapter adapter = multiLayersManager.addLayerAdapter(this, editableContainer, layersContainer, layerAnchorHelper.getLayerData());
        adapter.setInsertController(insertController);
        adapter.setGraffitiController(graffitiController);
        adapter.setPenConfig(handwrittenAdapter.getPenConfig());
        List<HandwrittenNote.MultiLayerState> mlList = noteMultilayerInfo.getLayers();

        if (mlList != null && !mlList.isEmpty()) {
            mlList.add(layerAnchorHelper.getInsertIndex(), layerAnchorHelper.getLayerInfo());
        }
        return layerAnchorHelper.getLayerData();
    }

    public void restoreLocation(HandwrittenPage.PageLocation pageLocation, int pos) {
        // A null location leaves the current zoom and position in place.
        if (pageLocation == null) {
            AppLog.debug("HandwrittenScaleView", "restoreByScaleView pageLocation is NULL");
            return;
        }
        // The same value goes to X and Y, so the page always zooms evenly; the saved location is
        // then marked as unchanged.
        setScaleX(pageLocation.getScale());
        setScaleY(pageLocation.getScale());
        setTranslationX(pageLocation.getTranslationX());
        setTranslationY(pageLocation.getTranslationY());
        graffitiController.restoreState(pageLocation.getGraffitiState(), pos);
        pageLocation.setChanged(false);
        onRestoreComplete();
    }

    /**
     * Forwards a change of a layer element to the insert controller.
     *
     * @param guid layer id
     */
    public void refreshLayerCanvas(String guid, HandwrittenDataBean lineInfo, int action, boolean scale) {
        // All layer edits in this group of methods pass straight to InsertController, which holds
        // the element views.
        insertController.refreshLayerCanvas(guid, lineInfo, action, scale);
    }

    public void updateViewSizeAndScale(HandwrittenPage.PageLocation pageLocation, int rvDefaultScale) {
        AppLog.debug("HandwrittenScaleView", "updateViewSizeAndScale");
        if (scaleLocationUtils == null) {
            return;
        }
        // The view is sized to page size times RecyclerView scale, rounded by adding 0.5. For
        // example, 1001 * 0.55 = 550.55 becomes 551, while the children keep 1001 unscaled and are
        // scaled by 0.55 in relayoutLayers.
        int width = scaleLocationUtils.getPageWidth(rvDefaultScale);
        int height = scaleLocationUtils.getPageHeight(rvDefaultScale);
        float sizeScale = scaleLocationUtils.getScale(rvDefaultScale);
        DisplayUtils.setViewSize(this,
                (int) (width * sizeScale + 0.5f),
                (int) (height * sizeScale + 0.5f));
        relayoutLayers(rvDefaultScale, width, height);
        // Restoring comes after resizing, so the saved translation applies to the new size.
        restoreLocation(pageLocation, rvDefaultScale);

        // When the size changes, the photo pop-up window also needs to refresh
        EventBus.getInstance().post(new ActionEvent("action_picture_popwindow_refresh", null));
        if (isUnbounded) {
            // Unbounded pages refresh every layer 100 ms later, after the new size has been laid
            // out.
            postDelayed(() -> refreshAllLayers(), 100);
        }
    }

    public HandwrittenElement addNewMultiLayer() {
        // Layer state gets order max + 1 and the name string max + 2. It is inserted at the
        // selected layer's list position, or at 0 when no layer is selected or the selection is
        // not found; for orders 0, 1 and 2 the new layer has order 3 and name "4".
        LayerAdapter adapter = multiLayersManager.createLayerAdapter(
                getPageGuid(), this, editableContainer, layersContainer);
        adapter.setInsertController(insertController);
        adapter.setGraffitiController(graffitiController);
        adapter.setPenConfig(handwrittenAdapter.getPenConfig());
        List<HandwrittenNote.MultiLayerState> mlList = noteMultilayerInfo.getLayers();
        if (mlList != null && !mlList.isEmpty()) {
            // The stream's max is always present here, because this branch only runs on a
            // non-empty list.
            HandwrittenNote.MultiLayerState maxOrderLayer = mlList.stream().max(new Comparator<HandwrittenNote.MultiLayerState>() {
                @Override
                public int compare(HandwrittenNote.MultiLayerState o1, HandwrittenNote.MultiLayerState o2) {
                    return o1.getOrder() - o2.getOrder();
                }
            }).get();
            int selectIndex = 0;
            if (!TextUtils.isEmpty(noteMultilayerInfo.getSelectedLayerName())) {
                for (int i = 0; i < mlList.size(); i++) {
                    if (noteMultilayerInfo.getSelectedLayerName().equals(mlList.get(i).getMultiLayerId())) {
                        selectIndex = i;
                        break;
                    }
                }
            }
            HandwrittenNote.MultiLayerState layer = new HandwrittenNote.MultiLayerState(
                    adapter.getLayerData().getId(), true, maxOrderLayer.getOrder() + 1, String.valueOf(maxOrderLayer.getOrder() + 2));
            mlList.add(selectIndex, layer);
        } else {
            // A null list is created and stored on the info, and the first layer gets order 0 and
            // name "1".
            if (mlList == null) {
                mlList = new ArrayList<>();
                noteMultilayerInfo.setLayers(mlList);
            }
            mlList.add(0, new HandwrittenNote.MultiLayerState(adapter.getLayerData().getId(),
                            true,
                            0,
                            "1")
            );
        }
        // A clone is returned, so callers changing it do not touch the adapter's own layer data.
        return adapter.getLayerData().clone();
    }

    public void onRestoreComplete() {

    }

    public void setViewHolder(PageAdapter.PageViewHolder holder) {
        this.viewHolder = holder;
    }

    /**
     * Cancel the unbounded version of the zoom animation
     */
    public void cancelUnboundAnim() {
        AppLog.debug("HandwrittenScaleView", "cancelUnboundChangeAnim");
        // Only a running spring is cancelled; a finished or never-started one is left alone.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    /**
     * Forwards an index change of a layer element to the insert controller.
     */
    public void updateLayerIndex(String guid, HandwrittenDataBean lineInfo, int action) {
        insertController.updateLayerIndex(guid, lineInfo, action);
    }

    public void notifyContentState() {
        // Nothing happens without a listener; otherwise isCanvasEmpty decides which of the two
        // calls is made.
        if (contentListener != null) {
            if (!isCanvasEmpty()) {
                contentListener.onContentNotEmpty();
            } else {
                contentListener.onContentEmpty();
            }
        }
    }

    /**
     * Create a layer thumbnail and save it
     */
    public Bitmap createMultiLayerThumbnail(HandwrittenPage hp, String mutilayerGuid, ThumbnailTaskData taskData, boolean isExportUnboundBitmap) {
        // Renders one layer and saves it through NoteDbHelper: a background (a template region for
        // unbounded pages, a blank page-sized bitmap otherwise), then pictures, text and finished
        // graffiti. When graffiti is still being edited, a second copy with that overlay is saved
        // under the editing flag. Returns the bitmap, or null on interruption, timeout, unloaded
        // paths or any exception.
        AppLog.debug("HandwrittenScaleView", "createAndSaveMultiLayerThumbnail start mIsUnbounded = " + isUnbounded + ";isExportUnboundBitmap = " + isExportUnboundBitmap);
        AtomicReference<Bitmap> graffitiBitmap = new AtomicReference<>();
        AtomicReference<Bitmap> graffitiEditBitmap = new AtomicReference<>();
        AtomicReference<RectF> contentRect = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        Bitmap picTag = null;
        Bitmap textTag = null;
        Bitmap bitmap = null;
        try {
            // Check for interruption status
            if (Thread.interrupted()) {
                // Thread.interrupted also clears the flag, so each later check sees only an
                // interrupt that arrived after the previous one.
                AppLog.debug("HandwrittenScaleView", "Task canceled before starting bitmap generation.");
                return null;
            }

            // Step 1: Generate graffiti bitmap
            boolean hasEditingGraffiti;
            // Unbounded pages draw graffiti only for the task's rect and page width; when
            // exporting, the editing overlay is not drawn separately.
            if (graffitiController != null && !graffitiController.isGraffitiEmpty(mutilayerGuid)) {
                hasEditingGraffiti = graffitiController.hasEditingGraffiti(mutilayerGuid);
                if (isUnbounded) {
                    RectF targetRect = taskData.rect;
                    int pageWidth = getPageCreateWidth();
                    if (isExportUnboundBitmap) {
                        graffitiBitmap.set(graffitiController.createUnboundedGraffitiBitmap(mutilayerGuid, targetRect, pageWidth, true, false));
                    } else {
                        graffitiBitmap.set(graffitiController.createUnboundedGraffitiBitmap(mutilayerGuid, targetRect, pageWidth, false, false));
                        if (hasEditingGraffiti) {
                            graffitiEditBitmap.set(graffitiController.createUnboundedGraffitiBitmap(mutilayerGuid, targetRect, pageWidth, false, true));
                        }
                    }
                    latch.countDown();
                } else {
                    // Bounded pages take the controller's whole-layer bitmaps. With no editing
                    // graffiti, the layer's saved file (the flagged one if present, else the plain
                    // one) is deleted.
                    graffitiBitmap.set(graffitiController.getGraffitiBitmap(mutilayerGuid));
                    if (hasEditingGraffiti) {
                        graffitiEditBitmap.set(graffitiController.getEditingGraffitiBitmap(mutilayerGuid));
                    } else {
                        BaseLayerFile layerFile = new LayerFile(getNoteGuid(), getPageGuid(), mutilayerGuid, true);
                        if (!layerFile.getFile().exists()) {
                            layerFile = new LayerFile(getNoteGuid(), getPageGuid(), mutilayerGuid);
                        }
                        File thumbnailTmp = layerFile.getFile();
                        if (layerFile.getFile().exists()) {
                            thumbnailTmp.delete();
                        }
                    }
                    latch.countDown();
                }
            } else {
                AppLog.debug("HandwrittenScaleView", "createAndSaveMultiLayerThumbnail mGraffitiController is null or isGraffitiEmpty");
                // With no graffiti for this layer, its saved file is deleted the same way before
                // the other content is drawn.
                BaseLayerFile layerFile = new LayerFile(getNoteGuid(), getPageGuid(), mutilayerGuid, true);
                if (!layerFile.getFile().exists()) {
                    layerFile = new LayerFile(getNoteGuid(), getPageGuid(), mutilayerGuid);
                }
                File thumbnailTmp = layerFile.getFile();
                if (layerFile.getFile().exists()) {
                    thumbnailTmp.delete();
                }
                latch.countDown();
                hasEditingGraffiti = false;
            }

            // Wait for graffiti bitmap generation to complete (with timeout)
            try {
                // Every branch above counts the latch down before this point, so the wait returns
                // at once.
                if (!latch.await(10, TimeUnit.SECONDS)) {
                    AppLog.warn("HandwrittenScaleView", "Graffiti bitmap generation timeout");
                    return null;
                }
            } catch (InterruptedException e) {
                AppLog.debug("HandwrittenScaleView", "Task interrupted while waiting for graffiti generation");
                return null;
            }
            Bitmap graffiti = graffitiBitmap.get();
            RectF bitmapRect = contentRect.get();
            // Stops when graffiti exists but no bitmap came back, or when the graffiti layer's
            // path has not loaded yet, so a half-loaded layer is not saved as its thumbnail.
            if (graffitiController != null &&
                    ((graffiti == null && !graffitiController.isGraffitiEmpty(mutilayerGuid)) ||
                            graffitiController.getGraffitiLayer(mutilayerGuid) != null
                                    && !graffitiController.getGraffitiLayer(mutilayerGuid).isPathLoaded())) {
                AppLog.warn("HandwrittenScaleView", "isPathLoaded() false");
                return null; // Return null if the layer path is not loaded
            }
            if (isExportUnboundBitmap && bitmapRect != null && !bitmapRect.isEmpty()) {
                RectF originalRect = taskData.rect;
                taskData.rect = new RectF(
                        Math.min(bitmapRect.left, originalRect.left),
                        Math.min(bitmapRect.top, originalRect.top),
                        Math.max(bitmapRect.right, originalRect.right),
                        Math.max(bitmapRect.bottom, originalRect.bottom)
                );
            }
            if (Thread.interrupted()) {
                AppLog.debug("HandwrittenScaleView", "Task canceled during bitmap generation.");
                return null;
            }

            // Step 2: Generate layer thumbnail
            synchronized (this) {
                // Holds the view's monitor while capturing, so two threads running this method
                // capture and save layers one at a time.
                LayerAdapter layerAdapter = multiLayersManager.getLayerAdapter(mutilayerGuid);
                // Draw background
                Bitmap layerBitmap = isUnbounded
                        ? templateView.viewToBitmap(taskData.rect)
                        : BitmapUtils.createBitmap(getPageCreateWidth(), getPageCreateHeight());
                // Draw pictures
                picTag = isUnbounded
                        ? BitmapUtils.captureViewRegion(layerAdapter.getLayerView().getPictureFrameLayout(), taskData.rect, isExportUnboundBitmap)
                        : BitmapUtils.captureView(layerAdapter.getLayerView().getPictureFrameLayout(), getPageCreateWidth(), getPageCreateHeight());
                // Each piece is merged over the accumulated bitmap and recycled right after; the
                // finally block's checks skip bitmaps that are already recycled.
                if (picTag != null) {
                    layerBitmap = BitmapUtils.merge(picTag, layerBitmap);
                    picTag.recycle();
                }
                // Draw text box
                textTag = isUnbounded
                        ? BitmapUtils.captureViewRegion(layerAdapter.getLayerView().getEditTextFrameLayout(), taskData.rect, isExportUnboundBitmap)
                        : BitmapUtils.captureView(layerAdapter.getLayerView().getEditTextFrameLayout(), getPageCreateWidth(), getPageCreateHeight());
                if (textTag != null) {
                    layerBitmap = BitmapUtils.merge(textTag, layerBitmap);
                    textTag.recycle();
                }
                // Draw graffiti
                if (graffiti != null) {
                    layerBitmap = BitmapUtils.merge(graffiti, layerBitmap);
                    graffiti.recycle();
                }

                // Save layer thumbnail
                NoteDbHelper.getInstance().saveLayerThumbnail(getNoteGuid(),
                        hp, mutilayerGuid, layerBitmap, false);

                // Step 3: Save thumbnail with the editing graffiti
                if (hasEditingGraffiti && graffitiEditBitmap.get() != null) {
                    // The editing overlay goes on top of the saved layer bitmap and is saved under
                    // the flag true, next to the plain copy saved just above.
                    Bitmap picPath = graffitiEditBitmap.get();
                    layerBitmap = BitmapUtils.merge(picPath, layerBitmap);
                    if (picPath != null && !picPath.isRecycled()) {
                        picPath.recycle();
                    }
                    NoteDbHelper.getInstance().saveLayerThumbnail(getNoteGuid(), hp, mutilayerGuid, layerBitmap, true);
                } else if (hasEditingGraffiti) {
                    // With editing graffiti but no overlay bitmap, the plain bitmap is also saved
                    // under the editing flag, so both files stay present.
                    NoteDbHelper.getInstance().saveLayerThumbnail(getNoteGuid(), hp, mutilayerGuid, layerBitmap, true);
                }
                bitmap = layerBitmap;
            }

            // Final interruption check
            if (Thread.interrupted()) {
                // A cancellation after drawing frees the result and returns null, so the caller
                // delivers nothing stale.
                AppLog.debug("HandwrittenScaleView", "Task canceled after bitmap generation.");
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                return null;
            }

            AppLog.debug("HandwrittenScaleView", "createAndSaveMultiLayerThumbnail success end");
            return bitmap;
        } catch (Exception e) {
            AppLog.error("HandwrittenScaleView", "Error generating thumbnail", e);
            return null;
        } finally {
            // Intermediate bitmaps are freed on every exit path, including the early returns and
            // exceptions.
            recycleBitmap(picTag);
            recycleBitmap(textTag);
            recycleBitmap(graffitiBitmap.get());
            recycleBitmap(graffitiEditBitmap.get());
            if (Thread.interrupted() && bitmap != null) {
                recycleBitmap(bitmap); // Recycle partial result if interrupted
            }
        }
    }

    /**
     * Handle touch events containing Stylus data
     */
    public boolean dispatchPenTouchFromOutside(View eventView, MotionEvent event) {
        // Replays stylus events from another view into this page. Non-stylus tools and
        // ACTION_CANCEL are refused, and the event is copied before rescaling so the caller's
        // event stays unchanged.
        if (event == null || eventView == null) {
            AppLog.debug("HandwrittenScaleView", "<dispatchTouchFromOutsideOfView> event or eventView NULL");
            return false;
        }

        // Only stylus events are handled.
        int eventSource = event.getToolType(event.getActionIndex());
        if (eventSource != MotionEvent.TOOL_TYPE_STYLUS) {
            AppLog.debug("HandwrittenScaleView", "<dispatchTouchFromOutsideOfView> not pen touch");
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            return false;
        }

        final MotionEvent newEvent = MotionEvent.obtain(event);
        convertEventToScaled(eventView, newEvent);

        // The bounds use the unscaled size from onSizeChanged, matching the rescaled coordinates.
        boolean eventXOnView = newEvent.getX() >= 0 && newEvent.getX() <= viewWidth;
        boolean eventYOnView = newEvent.getY() >= 0 && newEvent.getY() <= viewHeight;
        if (newEvent.getAction() == MotionEvent.ACTION_DOWN && (!eventXOnView || !eventYOnView)) {
            touchConsumed = false;
        }

        // An event is dropped only when both axes fall outside; an event outside on one axis is
        // still dispatched.
        if (!eventYOnView && !eventXOnView) {
            newEvent.recycle();
            return false;
        }

        // When a stylus stream enters from outside, its first in-bounds MOVE or UP is preceded by
        // a synthetic ACTION_DOWN, so receivers see a complete gesture. For example, a pen put
        // down outside and moved inside gets DOWN then MOVE.
        if (!touchConsumed && eventXOnView && eventYOnView) {
            if (newEvent.getAction() == MotionEvent.ACTION_MOVE
                    || newEvent.getAction() == MotionEvent.ACTION_UP
                    || newEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                touchConsumed = true;
                MotionEvent downEv = MotionEvent.obtain(newEvent);
                downEv.setAction(MotionEvent.ACTION_DOWN);
                dispatchTouchEvent(downEv);
                downEv.recycle();
            }
        }

        boolean result = dispatchTouchEvent(newEvent);
        newEvent.recycle();
        return result;
    }

    public void loadAiPreview(String path, boolean needSave, Bitmap bitmap) {
        AppLog.debug("HandwrittenScaleView", "loadAiPreview");
        // Posted so the preview change runs on the UI thread after any pending layout.
        post(() -> applyAiPreview(path, needSave, bitmap));
    }

    /**
     * Allows the RecyclerView to recycle the holder again; setViewHolder must have set it.
     */
    public void unlockViewHolder() {
        viewHolder.setIsRecyclable(true);
    }

    /**
     * Gives the template its position, has DocumentManager load the PDF page into it at the given
     * size, and loads the saved thumbnail as well; isLoadComplete is only logged.
     */
    public void loadPdfBackground(int position, String dirPath, String pageGuid, int width, int height) {
        templateView.setPosition(position);
        DocumentManager manager = DocumentManager.getInstance();
        boolean isLoadComplete = manager.isLoadComplete(dirPath);
        DocumentManager.getInstance().loadPage(position, width, height, dirPath, templateView);
        AppLog.debug("HandwrittenScaleView", "loadPdfBackground isLoadComplete:" + isLoadComplete + ", position:" + position);
        loadPdfThumbnail(dirPath, pageGuid, position);
    }

    /**
     * Whether the point lies on a picture or text view.
     */
    public boolean isPointInPicOrText(PointF touchLocation, boolean showTextFrame) {
        // Touch points here and in isPointOnEditFrame are in the coordinates InsertController
        // expects; onEditTouch passes the layer adapter's down event.
        boolean isInPicOrTextView = insertController.isPointInPicOrText(touchLocation, showTextFrame);
        AppLog.debug("HandwrittenScaleView", "enterToEdit point is in PicOrTextView = "
                + isInPicOrTextView);
        return isInPicOrTextView;
    }

    public void clearSelection() {
        insertController.clearSelection();
    }

    public void updateLayer(String guid, HandwrittenDataBean lineInfo) {
        insertController.updateLayer(guid, lineInfo);
    }

    public View findViewAtPoint(PointF touchLocation) {
        return insertController.findViewAtPoint(touchLocation);
    }

    public boolean isPointOnEditFrame(PointF touchLocation) {
        boolean isPointOnEditFrame = insertController.isPointOnEditFrame(touchLocation);
        AppLog.debug("HandwrittenScaleView", "pointOnEditFrame = " + isPointOnEditFrame);
        return isPointOnEditFrame;
    }

    /**
     * get tag canvas
     */
    public com.android.notes.tuya.NotesCanvasView getGraffitiCanvas(String mutilayerGuid) {
        // Null when initController has not run yet.
        if (multiLayersManager != null) {
            return multiLayersManager.getCanvasView(mutilayerGuid);
        } else {
            AppLog.debug("HandwrittenScaleView", "getGraffitiCanvasView GraffitiController is NULL");
            return null;
        }
    }

    public void removeLayer(String layerGuid, HandwrittenDataBean layerBean) {
        insertController.removeLayer(layerGuid, layerBean);
    }

    /**
     * Returns the page rect with no current layer. If the layer's elements are more than a single
     * type 1 element, the union of type 2 and 3 bounds and the graffiti area is used; otherwise
     * only the graffiti area is. Expansion adds padding and clamps to the page.
     */
    public RectF computeContentRect(boolean needExpandAndAlignPage) {
        int pageW = getPageCreateWidth();
        int pageH = getPageCreateHeight();
        RectF allContentInPageRect = new RectF(0f, 0f, pageW, pageH);
        final LayerAdapter selectLayerAdapter = multiLayersManager.getCurrentLayerAdapter();
        if (selectLayerAdapter == null) {
            return allContentInPageRect; // Return page dimensions when layer adapter is null
        }

        RectF graffitiRect = getGraffitiArea();
        boolean outOfScreenOrNoGraffiti = (graffitiRect == null) || graffitiRect.isEmpty();

        CopyOnWriteArrayList<HandwrittenDataBean> lineInfos = selectLayerAdapter.getDataBeans();
        // A layer holding only one element of type 1 counts as having no elements, and falls
        // through to the graffiti-only path.
        if (lineInfos != null && !lineInfos.isEmpty()
                && (lineInfos.size() != 1 || lineInfos.get(0).getType() != 1)) {
            RectF resultRect = unionGraffitiRect(lineInfos, allContentInPageRect);
            if (resultRect != null && !resultRect.isEmpty()) {
                float left;
                float top;
                float right;
                float bottom;
                if (graffitiRect != null) {
                    left = Math.min(graffitiRect.left, resultRect.left);
                    top = Math.min(graffitiRect.top, resultRect.top);
                    right = Math.max(graffitiRect.right, resultRect.right);
                    bottom = Math.max(graffitiRect.bottom, resultRect.bottom);
                } else {
                    left = resultRect.left;
                    top = resultRect.top;
                    right = resultRect.right;
                    bottom = resultRect.bottom;
                }
                RectF contentRect = new RectF(left, top, right, bottom);
                if (!needExpandAndAlignPage) {
                    return contentRect;
                }
                RectF expandedRect = expandPageRect(contentRect, allContentInPageRect);
                // The expanded rect is used only when the combined bounds are not inverted;
                // otherwise the whole page is returned.
                if (!(left > right) && !(top > bottom)) {
                    return expandedRect;
                }
            }
            return allContentInPageRect;
        }
        // Without strokes, only the graffiti area is considered
        if (!outOfScreenOrNoGraffiti) {
            if (!needExpandAndAlignPage) {
                return graffitiRect;
            }
            return expandPageRect(graffitiRect, allContentInPageRect);
        }
        return allContentInPageRect;
    }

    public void refreshOverlay() {
        // Reload the preview image
        previewImage.show(getNoteMultilayerInfo(), getNoteGuid(), getPageGuid(),
                false, true, OverlayLayer.RequireSize.LARGE);
    }

    public void refreshUIs(String selectMutilayerId) {
        AppLog.debug("HandwrittenScaleView", "<refreshUIs>");
        // The unbounded flag is passed along, so the layer controller refreshes in the matching
        // mode.
        multiLayersManager.refreshUIs(isUnbounded, selectMutilayerId);
    }

    /**
     * reset
     */
    public void resetLayersState() {
        // Graffiti state is reset before the layers, and layersNeedSet is raised so the page sets
        // its layers up again.
        if (graffitiController != null) {
            graffitiController.reset();
        }
        multiLayersManager.reset();
        setShouldSetLayers(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * During the opening animation every touch is swallowed and the parent may intercept. A stylus
     * ACTION_DOWN is also dropped when the outer list shows the footer or more than one page,
     * leaving the gesture to the list; other events go to TouchHelper, then to the current layer
     * adapter, then to normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (initAnimRunning) { // When the initialization animation is in progress, disable gesture interactions.
            getParent().requestDisallowInterceptTouchEvent(false);
            return true; // Consume and discard the event.
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                && (getParent().getParent() instanceof HandwrittenRecyclerView)) {
            boolean isPenTouch = ev.getToolType(ev.getActionIndex()) == MotionEvent.TOOL_TYPE_STYLUS;
            boolean isPageLocationNeedCorrect =
                    isPageLocationNeedCorrect((HandwrittenRecyclerView) getParent().getParent());
            AppLog.debug("HandwrittenScaleView",
                    "dispatchTouchEvent isPenTouch:" + isPenTouch + " isPageLocationNeedCorrect:" + isPageLocationNeedCorrect);
            if (isPenTouch && isPageLocationNeedCorrect) {
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            }
        }
        // TouchHelper sees each event before the layer adapter and the children, so initController
        // must have run before the first touch.
        touchHelper.onDispatchTouchEvent(ev);
        if (multiLayersManager.getCurrentLayerAdapter() != null) {
            multiLayersManager.getCurrentLayerAdapter().onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void removeAiPreview(long delay) {
        AppLog.debug("HandwrittenScaleView", "removeAiPreview");
        // The layers fade back in at once, while the preview views are removed only after the
        // delay.
        animateAlpha(layersContainer, true);
        if (aiPreviewContainer != null) {
            aiPreviewContainer.postDelayed(() -> clearAiPreviewViews(), delay);
        }
    }

    /**
     * Get mutilayer information
     */
    public HandwrittenNote.MultiLayerState getLayerInfo(String mutilayerGuid) {
        // Null when no layer state has this id.
        return noteMultilayerInfo.findLayer(mutilayerGuid);
    }

    public void updateLayerCanvas(String rasterSpellID, HandwrittenDataBean copyPath) {
        insertController.updateLayerCanvas(rasterSpellID, copyPath);
    }

    /**
     * A zero-size view reports null at once. For bounded pages the capture rect is the view
     * bounds; for unbounded pages it is the expanded content rect. With isPageBgDraw only the
     * background is captured, synchronously; otherwise any running task is cancelled and a new one
     * for the current layer is submitted.
     */
    public void requestPageThumbnail(HandwrittenPage childHandwrittenPage,
                                     boolean sizeCorrected,
                                     boolean isPageBgDraw,
                                     ThumbnailCallback callback) {
        AppLog.debug("HandwrittenScaleView", "getPageThumbnailByExecutor invoked");

        final int width = getWidth();
        final int height = getHeight();
        if (width == 0 || height == 0) {
            callback.onThumbnailReady(null);
            return;
        }

        final RectF bitmapRect = isUnbounded ? computeContentRect(true)
                : new RectF(0, 0, getWidth(), getHeight());
        if (isPageBgDraw) {
            callback.onThumbnailReady(isUnbounded
                    ? BitmapUtils.captureViewRegion(templateView, bitmapRect, false)
                    : BitmapUtils.captureView(templateView, getPageCreateWidth(), getPageCreateHeight()));
            return;
        }

        ThumbnailTaskData taskData;
        if (isUnbounded) {
            taskData = buildPdfThumbnailTaskData(sizeCorrected, bitmapRect, callback);
        } else {
            taskData = buildThumbnailTaskData(sizeCorrected, bitmapRect, callback);
            AppLog.debug("HandwrittenScaleView", "getMultiThumbnailTaskData task created");
        }
        // Cancelling comes after the new task data is built, so the old callback's onCancel runs
        // before the new callback is stored.
        cancelThumbnailTask();
        Runnable renderTask = createThumbnailTask(childHandwrittenPage, multiLayersManager.getCurrentLayerId(), taskData, false);
        // Future and callback are stored together under the lock, so completion methods always see
        // a matching pair.
        synchronized (thumbnailLock) {
            thumbnailFuture = ThreadUtils.getThumbnailExecutor().submit(renderTask);
            thumbnailCallback = callback;
        }
    }

    /**
     * Removes the given layer and returns the id of the layer that is current afterwards.
     */
    public String switchToNextLayer(String currentLayerId) {
        // Removes a layer when more than one exists and returns the id that is selected
        // afterwards, or an empty string when there is one layer or the id is unknown. Removing
        // the selected layer selects list index 1 if it was at index 0, otherwise index 0; other
        // removals keep the selection.
        MultiLayersController mm = getMultiLayersManager();
        if (mm.getLayerCount() > 1) {
            if (mm.getLayerAdapter(currentLayerId) == null) {
                return "";
            }
            String nextLayerId;
            if (noteMultilayerInfo.getSelectedLayerName().equals(currentLayerId)) {
                List<HandwrittenNote.MultiLayerState> layerInfoList = noteMultilayerInfo.getLayers();
                int index = -1;
                for (int i = 0; i < layerInfoList.size(); i++) {
                    if (layerInfoList.get(i).getMultiLayerId().equals(currentLayerId)) {
                        index = i;
                        break;
                    }
                }

                // Example: layers [A, B, C] with A selected and A removed selects B; with B
                // selected and B removed, A is selected. An id not in the list leaves index at -1
                // and also selects index 0.
                if (index == 0) {
                    nextLayerId = noteMultilayerInfo.getLayers().get(1).getMultiLayerId();
                    AppLog.debug("HandwrittenScaleView", "1 nextMutilayerId:" + nextLayerId);
                    noteMultilayerInfo.setSelectedLayerName(nextLayerId);
                    switchMultiLayerTouch(nextLayerId);
                } else {
                    nextLayerId = noteMultilayerInfo.getLayers().get(0).getMultiLayerId();
                    AppLog.debug("HandwrittenScaleView", "2 nextMutilayerId:" + nextLayerId);
                    noteMultilayerInfo.setSelectedLayerName(nextLayerId);
                    switchMultiLayerTouch(nextLayerId);
                }

            } else {
                nextLayerId = noteMultilayerInfo.getSelectedLayerName();
                noteMultilayerInfo.setSelectedLayerName(nextLayerId);
            }
            mm.removeLayer(currentLayerId);
            return nextLayerId;
        }
        return "";
    }

    /**
     * Always returns null.
     */
    @Deprecated
    public CopyOnWriteArrayList<HandwrittenDataBean> getAllLayersData() {
        return null;
    }

    /**
     * Obtains the data of all layers of the current page.
     */
    @NonNull
    public List<HandwrittenElement> getAllMultiLayersData() {
        // Skips deleted layers. A layer still loading is added with skipSave set and its data left
        // alone; a loaded layer with no data gets skipSave and is left out. Otherwise its data
        // list is replaced by the adapter's elements and it is marked dirty when any element has
        // changed.
        final List<HandwrittenElement> lRes = new ArrayList<>();
        multiLayersManager.forEachLayer(new MultiLayersController.LayerVisitor() {
            @Override
            public void visit(LayerAdapter adapter) {
                if (adapter.isDeleted()) {
                    return;
                }
                AppLog.debug("HandwrittenScaleView", "adapter read");
                boolean isLoadFinished = adapter.isLoadFinished();
                if (!isLoadFinished) {
                    AppLog.debug("HandwrittenScaleView", "isLoadFinished false");
                    HandwrittenElement mlAdapterInfo = adapter.getLayerData();
                    mlAdapterInfo.setSkipSave(true);
                    lRes.add(mlAdapterInfo);
                    return;
                }
                // Marks the adapter's data as read before it is copied, so this runs only for
                // layers that have finished loading.
                adapter.setDataRead(true);
                HandwrittenElement mlAdapterInfo = adapter.getLayerData();
                mlAdapterInfo.setSkipSave(false);
                List<HandwrittenDataBean> handwrittenDataBeans = adapter.getDataBeans();
                if (handwrittenDataBeans == null || handwrittenDataBeans.size() == 0) {
                    mlAdapterInfo.setSkipSave(true);
                    return;
                }

                AppLog.debug("HandwrittenScaleView", "layers.getLayers():" + handwrittenDataBeans.size());
                // The data for this layer
                boolean hasDirty = false;
                for (HandwrittenDataBean bean : handwrittenDataBeans) {
                    if (bean == null) {
                        continue;
                    }
                    if (bean.isChanged()) {
                        hasDirty = true;
                        break;
                    }
                }
                AppLog.debug("HandwrittenScaleView", "hasDirty:" + hasDirty);
                mlAdapterInfo.setDirty(hasDirty);
                mlAdapterInfo.getDataList().clear();
                mlAdapterInfo.getDataList().addAll(handwrittenDataBeans);
                lRes.add(mlAdapterInfo);
            }
        });
        AppLog.debug("HandwrittenScaleView", "getAllMultiLayersData finished");
        return lRes;
    }

    public Bitmap getBackgroundBitmap() {
        // Unbounded pages capture only the expanded content region of the template, and bounded
        // pages capture it at full page size.
        if (isUnbounded) {
            RectF contentRect = computeContentRect(true);
            return BitmapUtils.captureViewRegion(templateView, contentRect, false);
        } else {
            return BitmapUtils.captureView(templateView, getPageCreateWidth(), getPageCreateHeight());
        }
    }

    /**
     * Get the canvas of all graffiti layers.
     */
    public Map<String, NotesCanvasView> getCanvases() {
        // Null when initController has not run.
        if (multiLayersManager != null) {
            return multiLayersManager.getCanvasViews();
        } else {
            AppLog.debug("HandwrittenScaleView", "getGraffitiCanvasView GraffitiController is NULL");
        }
        return null;
    }

    public LayerAdapter getCurrentOpLayerAdapter() {
        return multiLayersManager.getCurrentLayerAdapter();
    }

    /**
     * operation mutilayerGuid
     */
    public String getCurrentOpLayerId() {
        return multiLayersManager.getCurrentLayerId();
    }

    /**
     * Guid of the current page, or an empty string
     */
    public String getCurrentPageGuid() {
        // An empty string stands for a missing ScaleLocationUtils.
        String pageId = "";
        if (scaleLocationUtils != null) {
            pageId = scaleLocationUtils.getPageGuid();
        }
        return pageId;
    }

    /**
     * Drawing panel
     */
    public com.android.notes.tuya.NotesCanvasView getGraffitiCanvasView() {
        if (multiLayersManager != null) {
            return multiLayersManager.getCurrentCanvasView();
        } else {
            AppLog.debug("HandwrittenScaleView", "getGraffitiCanvasView GraffitiController is NULL");
        }
        return null;
    }

    public GraffitiController getGraffitiController() {
        return graffitiController;
    }

    public PageAdapter getHandwrittenAdapter() {
        return handwrittenAdapter;
    }

    public GraffitiController getHandwrittenGraffitiController() {
        return graffitiController;
    }

    public HandwrittenTemplateView getHandwrittenTemplateView() {
        return templateView;
    }

    public boolean getIsAIPainting() {
        return isAiPainting;
    }

    public LayerAdapter getLayerAdapter() {
        return multiLayersManager.getCurrentLayerAdapter();
    }

    public MultiLayersController getMultiLayersManager() {
        return multiLayersManager;
    }

    /**
     * Obtain the nodeGuid of this note
     */
    public String getNoteGuid() {
        // Note and page guids both come from InsertController, so these getters need
        // initController to have run.
        return insertController.getNoteGuid();
    }

    /**
     * Obtain noteMultilayerInfo
     */
    public HandwrittenNote.MultiLayerManager getNoteMultilayerInfo() {
        return noteMultilayerInfo;
    }

    public HandwrittenRecyclerView getOutRecyclerView() {
        return handwrittenAdapter.getRecyclerView();
    }

    /**
     * Get the transformation matrix that adjusts for padding.
     */
    public Matrix getPaddingAdjustMatrix() {
        // Combines the template's matrix with this view's, then shifts by the same capped padding
        // offsets as computePdfOffset. The template reads it through the ViewStateDelegate to
        // place the sharp PDF part.
        Matrix m = new Matrix();
        m.postConcat(templateView.getMatrix());
        m.postConcat(getMatrix());
        if (scaleLocationUtils != null) {
            int[] pdfSize = scaleLocationUtils.getPdfPadding(currentPageIndex);
            int[] recyclerViewSize = scaleLocationUtils.getBaseOffset();
            int pdfHeight = recyclerViewSize[1];
            int paddingOffsetX = Math.min(pdfSize[0], (int) (getWidth() * (getScaleX() - 1) * 0.5f));
            int paddingOffsetY = Math.min(pdfSize[1] - pdfHeight, (int) (getHeight() * (getScaleX() - 1) * 0.5f));
            m.postTranslate(paddingOffsetX, paddingOffsetY);
        }
        return m;
    }

    /**
     * Layout pageId
     */
    public String getPageGuid() {
        return insertController.getPageGuid();
    }

    public PagePreviewImageView getPreview() {
        return previewImage;
    }

    public float getScaleByRecyclerView() {
        // Needs ScaleLocationUtils to be set; there is no null check here.
        return scaleLocationUtils.getScale(currentPageIndex);
    }

    public ScaleLocationUtils getScaleViewLocationUtils() {
        return scaleLocationUtils;
    }

    public ViewStateDelegate getScaleViewStateDelegate() {
        return scaleViewStateDelegate;
    }

    public TouchHelper getTouchHelper() {
        return touchHelper;
    }

    public PageAdapter.PageViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * replace picture
     *
     * @param cropRect      area of the new layer
     * @param mutilayerGuid layer id of the new insert
     */
    public void replaceAiPicLayer(RectF cropRect, String mutilayerGuid) {
        // The lasso's delete animation returns its duration; after 350 ms the replace runs and
        // passes that duration on.
        AppLog.debug("HandwrittenScaleView", "replaceAIPicLayer");
        // Delete the drawn lasso trace
        long duration = getGraffitiCanvasView().deleteLasso();
        postDelayed(() -> replaceAiLayerNow(cropRect, mutilayerGuid, duration), 350);
    }

    public void initController(PageAdapter adapter) {
        AppLog.debug("HandwrittenScaleView", "initController");
        this.handwrittenAdapter = adapter;

        // The layer controller is built first because the graffiti and insert controllers take it,
        // and TouchHelper takes the graffiti controller. It receives the multilayer info held at
        // this moment.
        multiLayersManager = new MultiLayersController(
                getContext(), layersContainer, noteMultilayerInfo, this);
        graffitiController = new GraffitiController(
                getContext(), this, multiLayersManager);
        insertController = new InsertController(getContext(), this, multiLayersManager);
        touchHelper = new TouchHelper(this, graffitiController);

        // Lets the template view ask this page for its adjust matrix, whether a sharp PDF part
        // still matches, and the current zoom.
        scaleViewStateDelegate = new ViewStateDelegate() {
            @Override
            public Matrix getAdjustMatrix() {
                return HandwrittenScaleView.this.getPaddingAdjustMatrix();
            }

            @Override
            public boolean isPartValid(PdfPagePart part) {
                return HandwrittenScaleView.this.isHighResPartValid(part);
            }

            @Override
            public float getScale() {
                return HandwrittenScaleView.this.getScaleX();
            }
        };
        templateView.setViewStateDelegate(scaleViewStateDelegate);
        initLayoutListener();
    }

    public void initLayout(ScaleLocationUtils viewLUtils, HandwrittenPage.PageLocation pageLocation, int position) {
        AppLog.debug("HandwrittenScaleView", "--------->initLayout scaleViewLocationUtils = "
                + viewLUtils + ";pageLocation = " + pageLocation);

        // A null ScaleLocationUtils leaves the current layout untouched.
        if (viewLUtils == null) {
            return;
        }
        this.scaleLocationUtils = viewLUtils;

        final float scaleByRV = viewLUtils.getScale(position);
        // The RecyclerView scale is shared with the page tracker and InsertController so they
        // convert coordinates the same way.
        CurrentPageTracker.getInstance(AppContextHolder.get().getApplicationContext()).setScaleByRecyclerView(scaleByRV);
        insertController.setScaleByRecyclerView(scaleByRV);

        // Zoom and translation are reset before sizing, so restoreLocation starts from a clean
        // state.
        DisplayUtils.setViewScale(this, 0, 0, 1);
        setTranslationX(0);
        setTranslationY(0);

        updateViewSizeAndScale(pageLocation, position);
        // Posted so unbounded pages refresh TouchHelper and redraw the template after the new size
        // is laid out.
        post(new Runnable() {
            @Override
            public void run() {
                if (isUnbounded) {
                    getTouchHelper().refresh();
                    templateView.invalidate();
                }
            }
        });
    }

    public void requestHighResPagePart() {
        // Only PDF backgrounds with ScaleLocationUtils set take part.
        if (!templateView.getIsPdfBackground()) {
            return;
        }
        if (scaleLocationUtils == null) {
            return;
        }
        float currentScale = getScaleX();
        // At zoom 1.2 or below the sharp part is dropped and the template redraws with the base
        // page.
        if (currentScale <= 1.2f) {
            DocumentManager manager = DocumentManager.getInstance();
            int pdfPosition = templateView.getPosition();
            manager.releaseHighResPart(pdfPosition);
            templateView.postInvalidate();
            return;
        }

        Rect pdfRect = getPdfRectOnScaledCanvas();
        // Skip the request if the same area has already been requested
        DocumentManager manager = DocumentManager.getInstance();
        // A request is skipped only when a part already exists and the visible rect equals the one
        // last asked for.
        if (manager.getHighResPagePart(templateView.getPosition()) != null && pdfRect.equals(lastPdfRect)) {
            AppLog.debug("HandwrittenScaleView", "requestHighResPagePart ignored, duplicate request");
            return;
        }
        lastPdfRect = pdfRect;

        // The sharp part is capped at the zoomed view size; for example, an 800 x 1000 view at
        // zoom 2 allows 1600 x 2000.
        int maxWidth = (int) (getWidth() * currentScale);
        int maxHeight = (int) (getHeight() * currentScale);
        DocumentManager.getInstance().requestHighResPart(templateView.getPosition(), pdfRect, maxWidth, maxHeight, getNoteGuid(), templateView);
    }

    /**
     * initLayout with anim
     */
    public void initLayoutWithAnim(ScaleLocationUtils viewLUtils,
                                   HandwrittenPage defaultPage,
                                   int pageIndex, HandwrittenPage.PageLocation pageLocation,
                                   PagingBarView pagingBar, View recyclerView, Runnable action,
                                   int defaultWidth, int defaultHeight) {
        // Plays the page's opening spring from 0 to 1 while touches are blocked. Bounded pages
        // grow from their layout size to page size times RecyclerView scale while the paging bar
        // slides in and the RecyclerView fades in; unbounded pages run the other way. The end
        // listener saves the centred location, lays out, loads the paper background, restores the
        // side views and runs action.
        AppLog.debug("HandwrittenScaleView", "--------->initLayoutWithAnim scaleViewLocationUtils = " + viewLUtils + ";pageLocation = " + pageLocation);
        initAnimRunning = true;
        this.scaleLocationUtils = viewLUtils;

        float scaleByRecyclerView = viewLUtils.getScale(pageIndex);
        CurrentPageTracker.getInstance(AppContextHolder.get().getApplicationContext()).setScaleByRecyclerView(scaleByRecyclerView);
        insertController.setScaleByRecyclerView(scaleByRecyclerView);
        cancelUnboundAnim();
        if (!isUnbounded) {
            templateView.setPageSize(defaultWidth, defaultHeight);
        }

        ViewGroup.LayoutParams viewParams = getLayoutParams();
        float scaleWidth = viewParams.width;
        float scaleHeight = viewParams.height;

        // The paging bar's slide distance is 280 dp for the normal animation and 900 dp otherwise;
        // RTL flips its direction.
        int rvWidth = DimenUtils.dp2px(mContext, useNormalAnim ? 280f : 900f);
        float rvOriginX = RtlUtils.isRtl() ? -1.0f : 1.0f;
        pagingBar.setTranslationX(isUnbounded ? 0 : rvWidth * rvOriginX);

        // For bounded pages this is the distance from the current width to the target width. For
        // example, a target of 1200 * 0.5 = 600 from a current 400 gives 200, so the width is 500
        // halfway through.
        float rvViewTransX = isUnbounded ? rvWidth : defaultWidth * scaleByRecyclerView - scaleWidth;
        float rvViewTransY = isUnbounded ? rvWidth : defaultHeight * scaleByRecyclerView - scaleHeight;
        pagingBar.setVisibility(View.VISIBLE);
        float rvViewOriginX = pagingBar.getTranslationX();

        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAlpha(isUnbounded ? 1 : 0);
        View recyclerParentView = (View) recyclerView.getParent();
        // Bounded pages measure the RecyclerView because it has just been made visible; unbounded
        // pages use its laid-out width.
        int rpvViewWidth = isUnbounded ? recyclerView.getWidth() : measureViewWidth(recyclerView);
        int rpvParentViewWidth = recyclerParentView.getWidth();
        float scaleX0 = getScaleX();
        float offset0 = (1 - scaleX0);
        // Removes the part of the translation that centre zooming explains, leaving only the
        // user's pan offset, which then fades to zero as value rises.
        float transX0 = getTranslationX() - scaleWidth / 2 * offset0;
        float transY0 = getTranslationY() - scaleHeight / 2 * offset0;

        boolean directScale = getScaleX() < 1.0f;

        boolean isMoveStart = Math.abs(transX0) == 0 && Math.abs(transY0) == 0;
        // The size animation is skipped only when the page is not panned and the starting size at
        // the current zoom already exceeds the page plus the template margins on both axes;
        // unbounded pages compare a fortieth of the default size.
        boolean needScaleAnim = !(isMoveStart
                &&
                ((isUnbounded ? defaultWidth * 1.0f / 40 : defaultWidth) * scaleX0
                        > getPageCreateWidth() * scaleByRecyclerView + templateView.getMarginLeft() * 2.0f)
                &&
                ((isUnbounded ? defaultHeight * 1.0f / 40 : defaultHeight) * scaleX0
                        > getPageCreateHeight() * scaleByRecyclerView + templateView.getTopMargin() * 2.0f));

        // A starting zoom below 1 animates toward 1; any other zoom is kept.
        float directScaleValue = directScale ? 1.0f : getScaleX();

        float defaultElevation = DimenUtils.dp2px(mContext, 20f);
        float defaultTransZ = DimenUtils.dp2px(mContext, 5f);

        // Each call creates a new spring; unbounded pages use a softer spring and a larger stop
        // threshold.
        animator = SpringAnims.create(new FloatValue(0.0f));
        SpringAnim springAnim = animator
                .setSpring(null, 1.0f, isUnbounded ? 0.6f : 0.8f, 0)
                .setStartVelocity(null, 0)
                .setThreshold(null, isUnbounded ? 0.0001f : 0.00001f);
        springAnim.addUpdateListener(null, new BaseAnim.UpdateListener() {
                    // Elevation rises for bounded pages and falls for unbounded ones, each
                    // proportional to value.
                    @Override
                    public void onAnimationUpdate(BaseAnim anim, float value, float velocity) {
                        float elevationValue;
                        float transZValue;
                        if (isUnbounded) {
                            elevationValue = defaultElevation * (1 - value);
                            transZValue = defaultTransZ * (1 - value);
                        } else {
                            elevationValue = defaultElevation * value;
                            transZValue = defaultTransZ * value;
                        }
                        setElevation(elevationValue);
                        setTranslationZ(transZValue);

                        float childWidthRatio = scaleWidth + rvViewTransX * value;
                        float childHeightRatio = scaleHeight + rvViewTransY * value;

                        float parentViewTranX;
                        float pvWidth;
                        float recyclerViewAlpha;
                        // View zoom
                        float scaleValue;
                        if (isUnbounded) {
                            parentViewTranX = rvOriginX * value * rvWidth - rvViewOriginX;
                            pvWidth = rpvParentViewWidth - rpvViewWidth * value;
                            recyclerViewAlpha = Math.max(1 - value, 0);
                            scaleValue = directScaleValue;
                        } else {
                            parentViewTranX = rvViewOriginX - rvWidth * value * rvOriginX;
                            pvWidth = rpvParentViewWidth + rpvViewWidth * value;
                            recyclerViewAlpha = Math.min(value, 1);
                            if (directScale) {
                                // Bounded pages below zoom 1 interpolate linearly; for example, a
                                // start of 0.6 reaches 0.8 at value 0.5.
                                scaleValue = scaleX0 + (directScaleValue - scaleX0) * value;
                            } else {
                                scaleValue = directScaleValue;
                            }
                        }
                        // Adds the centre-zoom translation for the current size and zoom, size / 2
                        // * (1 - zoom), to the fading pan offset.
                        float scaleXValue = 1.0f - scaleValue;
                        float translationXV = childWidthRatio / 2 * scaleXValue;
                        float translationYV = childHeightRatio / 2 * scaleXValue;
                        float transX = transX0 - value * transX0 + translationXV;
                        float transY = transY0 - value * transY0 + translationYV;

                        pagingBar.setTranslationX(parentViewTranX);
                        VViewUtils.setWidth(recyclerParentView, (int) pvWidth);
                        VViewUtils.setViewAlpha(recyclerView, recyclerViewAlpha);

                        if (needScaleAnim) {
                            DisplayUtils.setViewSize(HandwrittenScaleView.this,
                                    (int) (childWidthRatio + 0.5f),
                                    (int) (childHeightRatio + 0.5f));
                            // The template's page size is capped at the default for unbounded
                            // pages and never falls below it for bounded ones.
                            if (isUnbounded) {
                                templateView.setPageSize(Math.min((childWidthRatio / scaleByRecyclerView), defaultWidth), Math.min((childHeightRatio / scaleByRecyclerView), defaultHeight));
                            } else {
                                templateView.setPageSize(Math.max((childWidthRatio / scaleByRecyclerView), defaultWidth), Math.max((childHeightRatio / scaleByRecyclerView), defaultHeight));
                            }

                            DisplayUtils.setViewSize(templateView,
                                    (int) ((childWidthRatio / scaleByRecyclerView) + 0.5f),
                                    (int) ((childHeightRatio / scaleByRecyclerView) + 0.5f));
                            // The template is laid out at the size divided by the RecyclerView
                            // scale and scaled back up about its top-left, so it fills this view.
                            DisplayUtils.setViewScale(templateView, 0, 0, scaleByRecyclerView);
                            setScaleX(scaleValue);
                            setScaleY(scaleValue);
                            setTranslationX(transX);
                            setTranslationY(transY);
                        }
                    }
                })
                .addEndListener(null, new BaseAnim.EndListener() {
                    @Override
                    public void onAnimationEnd(BaseAnim anim, boolean canceled, float value, float velocity) {
                        templateView.setUnboundedAnimRunning(false);

                        // Reset the elevation and translationZ
                        setElevation(isUnbounded ? 0 : defaultElevation);
                        setTranslationZ(isUnbounded ? 0 : defaultTransZ);
                        // Stores the centred translation for the saved zoom: size * scale / 2 * (1
                        // - zoom). For example, 1000 * 0.8 / 2 * (1 - 2) = -400.
                        pageLocation.setTranslationX(scaleLocationUtils.getPageWidth(pageIndex) * scaleByRecyclerView / 2 * (1 - pageLocation.getScale()));
                        pageLocation.setTranslationY(scaleLocationUtils.getPageHeight(pageIndex) * scaleByRecyclerView / 2 * (1 - pageLocation.getScale()));
                        updateViewSizeAndScale(pageLocation, pageIndex);
                        setPaperBackground(getNoteGuid(), defaultPage.getGuid(),
                                handwrittenAdapter.getPagePosition(defaultPage, pageIndex),
                                defaultPage.getPaperAttributes(),
                                scaleLocationUtils.getPageWidth(pageIndex),
                                scaleLocationUtils.getPageHeight(pageIndex),
                                defaultPage.getPageLocation().getScale(), null);
                        if (touchHelper != null) {
                            touchHelper.setInitFinished(true);
                        }
                        initAnimRunning = false;

                        pagingBar.setVisibility(isUnbounded ? GONE : View.VISIBLE);
                        recyclerView.setAlpha(!isUnbounded ? 1 : 0);
                        recyclerView.setVisibility(isUnbounded ? GONE : View.VISIBLE);
                        // The RecyclerView's parent goes back to wrap-content width after the
                        // animation fixed its width on every frame.
                        ViewGroup.LayoutParams parentParams = recyclerParentView.getLayoutParams();
                        parentParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        parentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        recyclerParentView.setLayoutParams(parentParams);
                        action.run();
                    }
                });
        // The template is flagged as animating, and the start elevation is set, before the first
        // frame runs.
        templateView.setUnboundedAnimRunning(true);
        setElevation(isUnbounded ? defaultElevation : 0);
        setTranslationZ(isUnbounded ? defaultTransZ : 0);
        animator.start();
    }

    public void insertAiPicLayer(int type, RectF normalPosition, String mutilayerGuid) {
        AppLog.debug("HandwrittenScaleView", "insertAIPicLayer");
        // Type 0 plays the preview's shift animation and inserts after 350 ms, type 1 only waits
        // 350 ms, and any other type does nothing.
        if (type == 0) {
            if (aiPreviewContainer.getChildCount() > 0 && aiPreviewContainer.getChildAt(0) instanceof AiPicPreviewLayout) {
                ((AiPicPreviewLayout) (aiPreviewContainer.getChildAt(0))).animateShift();
            }
            postDelayed(() -> addAiPicLayer(normalPosition, mutilayerGuid), 350);
        } else if (type == 1) {
            postDelayed(() -> addAiTextLayer(normalPosition, mutilayerGuid), 350);
        }
    }

    public void updateLayerText(String layerGuid, String text) {
        insertController.updateLayerText(layerGuid, text);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are bound once the children are inflated, so the layout must contain every id that
        // bindViews looks up.
        bindViews();
    }

    /**
     * TouchHelper alone decides interception, so it must exist before the first touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchHelper.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stores the new size for the stylus bounds check in dispatchPenTouchFromOutside.
        viewWidth = w;
        viewHeight = h;
    }

    public void addTextLayer(String path, String content) {
        insertController.addTextLayer(path, content, 0, 1, false, true);
    }

    public void flushGraffiti() {
        // Safe before initController, which is when insertController is still null.
        if (insertController != null) {
            insertController.flush();
        }
    }

    /**
     * set layer list
     */
    public void setLayerList(List layerList) {
        insertController.setLayerList(layerList);
    }

    /**
     * Makes hidden picture and text views of the current layer visible again when it is not editing.
     */
    public void showAllLayerViews() {
        // Undoes temporary hiding by showing every hidden picture and text view of the current
        // layer, but only while that layer is not editing.
        LayerAdapter selectAdapter = getCurrentOpLayerAdapter();
        if (selectAdapter == null) {
            return;
        }
        if (selectAdapter.getLayerView() == null) {
            return;
        }
        FrameLayout pictureFramelayout = selectAdapter.getLayerView().getPictureFrameLayout();
        if (pictureFramelayout != null && (pictureFramelayout.getChildCount() != 0)) {
            for (int i = 0; i < pictureFramelayout.getChildCount(); i++) {
                if (pictureFramelayout.getChildAt(i).getVisibility() != View.VISIBLE
                        && !selectAdapter.isEditing()) {
                    pictureFramelayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }

        FrameLayout editFramelayout = selectAdapter.getLayerView().getEditTextFrameLayout();
        if (editFramelayout != null && (editFramelayout.getChildCount() != 0)) {
            for (int i = 0; i < editFramelayout.getChildCount(); i++) {
                if (editFramelayout.getChildAt(i).getVisibility() != View.VISIBLE
                        && !selectAdapter.isEditing()) {
                    editFramelayout.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void clearLayers() {
        // Remove the layer information.
        insertController.clearLayers();
    }

    public void initPage(HandwrittenPage hp, int pageIndex, String pageDirPath, LayerLoadCallback callback) {
        // Layers are marked not ready before loading, and the page and index stored here drive
        // later page-size lookups; the callback reports when loading ends.
        multiLayersManager.setLayersReady(false);
        this.currentPage = hp;
        this.currentPageIndex = pageIndex;
        multiLayersManager.initLayers(pageDirPath, hp.getElements(),
                noteMultilayerInfo, this, editableContainer, layersContainer, insertController, graffitiController, callback);
    }

    /**
     * remove layer
     */
    public void removeGraffitiLayer(String layerGuid) {
        insertController.removeGraffitiLayer(layerGuid);
    }

    public void setLayerLocked(String id, boolean isLocked) {
        // Both the stored layer state and the live adapter are updated, and either may be absent.
        HandwrittenNote.MultiLayerState layer = noteMultilayerInfo.findLayer(id);
        if (layer != null) {
            layer.setLocked(isLocked);
        }
        if (getMultiLayersManager() != null) {
            LayerAdapter adapter = getMultiLayersManager().getLayerAdapter(id);
            if (adapter != null) {
                adapter.setLocked(isLocked);
            }
        }
    }

    public void setClearLayerList(LayerAdapter adapter) {
        // Gives the adapter a new empty list rather than clearing its existing one.
        adapter.setDataBeans(new ArrayList<>());
    }

    public void setContentChangeListener(ContentChangeListener listener) {
        contentListener = listener;
    }

    /**
     * set aspect ratio
     */
    public void setCreateAspectRatio(int mWidthMultipleHeight) {
        AppLog.debug("HandwrittenScaleView", "setCreateAspectRatio");
        // Posted because the AI preview may not have been added to its container yet.
        post(() -> setAiPreviewAspectRatio(mWidthMultipleHeight));
    }

    public void setEnterHandwrittenMills(long mEnterHandwrittenMills) {
        this.enterMillis = mEnterHandwrittenMills;
    }

    public void setIsAIPainting(boolean AIPainting) {
        this.isAiPainting = AIPainting;
    }

    public void setIsKeyboardShow(boolean isShow) {
        this.isKeyboardShow = isShow;
    }

    public void setIsUnbounded(boolean isUnboundedScale) {
        // Needs bindViews and initController to have run, because both the template view and
        // TouchHelper are used here.
        this.isUnbounded = isUnboundedScale;
        templateView.setIsUnbounded(isUnboundedScale);
        touchHelper.setUnbounded(isUnboundedScale);
    }

    /**
     * use default bg or use old bg
     */
    public void setIsUseOldBackground(boolean isOldBackground) {
        templateView.setUseOldTemplate(isOldBackground);
    }

    public void setLassoSelectPoints(List<List<PointF>> lassoSelectPoints) {
        this.lassoPoints = lassoSelectPoints;
        invalidate();
    }

    public void setLassoSelectPointsPath(Path lassoSelectPointsPath) {
        this.lassoPath = lassoSelectPointsPath;
        invalidate();
    }

    /**
     * Sets the multilayer info; falls back to the first layer, or the default layer,
     * when its current layer id is not among its layers.
     */
    public void setNoteMultiInfo(HandwrittenNote.MultiLayerManager info) {
        // Example: with selected id "x" missing and layers [A, B], A becomes selected; with no
        // layers the default layer id is used. A null info is stored as null without checks.
        if (info != null) {
            String currentLayerId = info.getSelectedLayerName();
            List<HandwrittenNote.MultiLayerState> list = info.getLayers();
            boolean hasCurrentLayerId = false;
            HandwrittenNote.MultiLayerState tempInfo;

            if (!TextUtils.isEmpty(currentLayerId) && list != null) {
                for (int i = 0; i < list.size(); i++) {
                    tempInfo = list.get(i);
                    if (tempInfo == null) {
                        continue;
                    }
                    if (currentLayerId.equals(tempInfo.getMultiLayerId())) {
                        hasCurrentLayerId = true;
                        break;
                    }
                }
            }
            if (!hasCurrentLayerId && list != null && !list.isEmpty()) {
                info.setSelectedLayerName(list.get(0).getMultiLayerId());
            } else if (!hasCurrentLayerId) {
                info.setSelectedLayerName("default38baf784f486bfa736515da81ffb80be18aa4c96");
            }
        }
        this.noteMultilayerInfo = info;
    }

    /**
     * set request id
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setScaleViewLocationUtils(ScaleLocationUtils scaleViewLocationUtils) {
        this.scaleLocationUtils = scaleViewLocationUtils;
    }

    public void setShouldSetLayers(boolean shouldSetLayers) {
        this.layersNeedSet = shouldSetLayers;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * anim setting
     */
    public void setUseAnimNormalType(boolean isAnimNormal) {
        this.useNormalAnim = isAnimNormal;
    }

    /**
     * Check whether all layers are empty.
     */
    public boolean checkLayersEmpty() {
        // Adapters with no canvas are skipped, so with no usable layers the result is true. Each
        // counted layer must have empty canvas content and no picture or text views, and the
        // editable container must be empty.
        hasNoLayers = true;
        multiLayersManager.forEachLayer(new MultiLayersController.LayerVisitor() {
            @Override
            public void visit(LayerAdapter adapter) {
                if (adapter == null || adapter.getLayerView() == null || adapter.getLayerView().getCanvasView() == null) {
                    return;
                }
                hasNoLayers = hasNoLayers && adapter.getLayerView().getCanvasView().isContentEmpty() &&
                        (adapter.getLayerView().getPictureFrameLayout().getChildCount() == 0) &&
                        (adapter.getLayerView().getEditTextFrameLayout().getChildCount() == 0) &&
                        (editableContainer.getChildCount() == 0);
            }
        });
        return hasNoLayers;
    }

    public void setNormalPagerBackground(float startWidth, float startHeight) {
        AppLog.debug("HandwrittenScaleView", "<setNormalPagerBackground>");
        // Applies template type 0 with colour -1, line colour -1, spacing 0 and no drawable.
        templateView.applyTemplate(0, -1, -1, 0, null, startWidth, startHeight);
    }

    public boolean isInitLayout() {
        // Despite its name, this reports whether the opening animation is running.
        return initAnimRunning;
    }

    /**
     * load paper background
     */
    public void setPaperBackground(String pageDirPath,
                                   String pageId,
                                   int position,
                                   HandwrittenPage.PaperAttributes paperAttributes,
                                   float startWidth,
                                   float startHeight,
                                   float viewScale,
                                   Runnable action) {
        // Missing attributes or ids give the plain template. Type 4 loads a PDF, types 11 through
        // 50 build a drawable on a worker thread, and other types apply synchronously. action runs
        // only on the last two paths, after the template has been applied.
        AppLog.debug("HandwrittenScaleView", "<setPaperBackground> ");
        if (paperAttributes == null || TextUtils.isEmpty(pageDirPath) || TextUtils.isEmpty(pageId)) {
            AppLog.debug("HandwrittenScaleView", "background null");
            setNormalPagerBackground(startWidth, startHeight);
        } else {
            try {
                int paperType = paperAttributes.getType();
                if (paperType == 4) {
                    loadPdfBackground(position, pageDirPath, pageId, (int) startWidth, (int) startHeight);
                } else if (paperType > 10 && paperType <= 50) {
                    ThreadUtils.runOnWorker(() -> loadPaperBackgroundAsync(
                            pageDirPath, pageId, paperAttributes, startWidth, viewScale, startHeight,
                            action));
                } else {
                    templateView.applyTemplate(
                            paperAttributes.getType(),
                            paperAttributes.getBackgroundColor(),
                            paperAttributes.getLineColor(),
                            paperAttributes.getLineSpacing(),
                            null,
                            startWidth,
                            startHeight);
                    if (action != null) {
                        action.run();
                    }
                }
            } catch (Exception e) {
                setNormalPagerBackground(startWidth, startHeight);
                AppLog.debug("HandwrittenScaleView", "background e:" + e);
                ReportUtils.report("10065_28", 2, 1, "10065_28_6", 1, "<savePageThumbnail> tempFile is not exists");
            }
        }
    }

    public boolean isTouchHelperEnabled() {
        return touchHelper != null && touchHelper.isEnabled();
    }

    public void refreshAdapter() {
        // The page is refreshed with its stored page and index, so initPage must already have run.
        if ((handwrittenAdapter != null)) {
            handwrittenAdapter.refreshPage(this, true, currentPageIndex, currentPage, false, null, null, null);
        }
    }

    /**
     * Whether the current layer and the editable container are empty.
     */
    public boolean isCanvasEmpty() {
        // Returns false when there is no current adapter or layer view, so a missing layer does
        // not count as empty. A missing canvas view counts as empty.
        LayerAdapter selectLayerAdapter = multiLayersManager.getCurrentLayerAdapter();
        return selectLayerAdapter != null
                && selectLayerAdapter.getLayerView() != null
                && (selectLayerAdapter.getLayerView().getCanvasView() == null
                || selectLayerAdapter.getLayerView().getCanvasView().isContentEmpty())
                && selectLayerAdapter.getLayerView().getPictureFrameLayout().getChildCount() == 0
                && selectLayerAdapter.getLayerView().getEditTextFrameLayout().getChildCount() == 0
                && editableContainer.getChildCount() == 0;
    }

    /**
     * save thumbnail
     */
    public void saveUnboundThumbnail(HandwrittenPage page, ThumbnailPathCallback callback) {
        // Exports the unbounded thumbnail to a file named after the page guid and hands the saved
        // path, or "" on failure or zero size, to the callback. It runs on the IO executor and
        // never sets thumbnailFuture, so cancelThumbnailTask does not stop it.
        if (callback == null) {
            return;
        }
        final int width = getWidth();
        final int height = getHeight();
        if (width == 0 || height == 0) {
            callback.onResult("");
            return;
        }
        final RectF bitmapRect = isUnbounded ? computeContentRect(true)
                : new RectF(0, 0, getWidth(), getHeight());
        ThumbnailCallback bitmapCallback = new ThumbnailCallback() {
            @Override
            public void onThumbnailReady(Bitmap bitmap) {
                String path = "unbound_thumbnail_guid(" + getCurrentPageGuid() + ").png";
                // The bitmap is saved and then recycled inside the callback, so it cannot be used
                // after onResult.
                callback.onResult(bitmap != null
                        ? HandwrittenFileUtils.saveBitmap(mContext, path, bitmap)
                        : "");
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            @Override
            public void onCancel() {
            }
        };

        ThreadUtils.getIoExecutor().submit(createThumbnailTask(page,
                multiLayersManager.getCurrentLayerId(), buildPdfThumbnailTaskData(true, bitmapRect, bitmapCallback), true));
    }

    public boolean isSnapToSelf() {
        // True when nothing is snapped, or when the snapped page's scale view is this view.
        HandwrittenRecyclerView rv = handwrittenAdapter.getRecyclerView();
        View snapView = rv.getSnapHelper().findSnapView(rv.getLayoutManager());
        if (snapView == null) {
            return true;
        }
        int currentPosition = rv.getChildAdapterPosition(snapView);
        PageAdapter adapter = (PageAdapter) rv.getAdapter();
        HandwrittenScaleView hs = adapter.getScaleView(currentPosition);
        return !(hs != this);
    }

    public void showAiPreview(int type, RectF cropRectF, int mWidthMultipleHeight,
                              AiCreateAreaView.AreaChangeListener listener) {
        AppLog.debug("HandwrittenScaleView", "showAiPreview");
        // Posted so the preview is built on the UI thread after any pending layout.
        post(() -> showAiPreviewNow(type, cropRectF, listener, mWidthMultipleHeight));
    }

    public boolean isTouchEnabled() {
        // Without TouchHelper, touch counts as enabled.
        if (touchHelper != null) {
            return touchHelper.isTouchEnabled();
        }
        return true;
    }

    public void showAiPreviewLoading() {
        AppLog.debug("HandwrittenScaleView", "showAiPreviewLoading");
        if (aiPreviewContainer.getChildCount() > 0 && aiPreviewContainer.getChildAt(0) instanceof AiPicPreviewLayout) {
            ((AiPicPreviewLayout) aiPreviewContainer.getChildAt(0)).showLoading();
        }
    }

    public void showAiPreviewOrigin() {
        AppLog.debug("HandwrittenScaleView", "showAiPreviewOrigin");
        if ((aiPreviewContainer.getChildCount() > 0) && aiPreviewContainer.getChildCount() > 0 && aiPreviewContainer.getChildAt(0) instanceof AiPicPreviewLayout) {
            ((AiPicPreviewLayout) aiPreviewContainer.getChildAt(0)).hidePreview();
        }
        // The exact 0.3f test matches the alpha a finished fade-out leaves; otherwise no fade-in
        // is started.
        if (layersContainer.getAlpha() == 0.3f) {
            animateAlpha(layersContainer, true);
        }
    }

    /**
     * notifyContentState calls exactly one of the two methods per call, based on isCanvasEmpty.
     */
    public interface ContentChangeListener {
        void onContentEmpty();

        void onContentNotEmpty();
    }

    private static class PageSize {
        /**
         * Only the padding is read in this class, by expandPageRect: 20 dp in pixels, for example
         * 40 px at density 2.
         */
        final int padding = DensityUtils2.dp2px(20.0F);
        final int width;
        final int height;

        PageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Carries one thumbnail request from the main thread to the worker and back. rect and scale
     * describe the capture, receiver takes the result, and the index fields hold hidden views
     * shown for the capture, -1 meaning none.
     */
    public static class ThumbnailTaskData {
        boolean sizeCorrected;
        float scale;
        RectF rect;
        thumbnail.BitmapReceiver receiver;
        int pictureIndex = -1;
        int editTextIndex = -1;
        boolean finished = false;
    }

    /**
     * Receives the saved file path, or an empty string when there is no bitmap or the view has no
     * size.
     */
    public interface ThumbnailPathCallback {
        void onResult(String path);
    }

    public interface ScaleCallback {
        void onCallback();
    }

    public interface PageCallback {
        void onCallback();
    }
}

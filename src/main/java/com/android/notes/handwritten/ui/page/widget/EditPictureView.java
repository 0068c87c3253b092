/*
 * Shows one picture on a handwritten page and lets the user move, rotate, crop or lock it, keeping
 * exactly one of three child editing views attached at a time. loadData picks a bitmap (a supplied
 * original, the current one, or a Glide load from the file path), then setupViews binds the shared
 * picture data and attaches the view that matches the saved lock state and edit type. Toolbar
 * callbacks from PictureViewHelper swap the attached child through the overridden addView, which
 * also keeps currentView and the toolbar in step. getData writes the current view's geometry back
 * into the shared HandwrittenDataBean, and event-bus refresh events rescale whichever child is
 * showing.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import event.ActionEvent;

import canvas.CanvasContract;
import contract.LoadCallback;
import contract.PictureEditable;
import contract.TouchMoveListener;

import helper.PictureViewHelper;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.bean.HandwrittenDataBean;
import com.android.notes.handwritten.utils.GraffitiExtractor;
import com.android.notes.handwritten.utils.PictureScaleUtils;
import com.android.notes.utils.AppContextHolder;
import com.android.notes.utils.BitmapUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StatisticsUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.vivo.penengine.common.entity.TapeState;

import annotation.Keep;

import eventbus.EventBus;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class EditPictureView extends FrameLayout implements CanvasContract, PictureEditable {
    private static final String TAG = "EditPictureView";
    private CropPictureView cropPictureView;
    private LockPictureView lockPictureView;
    private ScaleRotatePictureView scaleRotatePictureView;
    private String asset;
    private Bitmap bitmap;
    /**
     * Dirty flag set from outside through setIsChange; extractData copies it into the extracted
     * bean and may clear it.
     */
    private boolean isChange;
    private HandwrittenDataBean data;
    /**
     * The child last passed to addView, or reassigned to the scale-rotate view by onTouchEvent;
     * getData and the refresh event branch on its runtime type.
     */
    private View currentView;
    /**
     * Copies of the crop view's rectangles taken when cropping starts, so cancel can restore the
     * crop that was in place before the session.
     */
    private Rect cropRect;
    private RectF cropRectF;
    private Bitmap originBitmap;
    private ViewGroup parentView;
    private boolean isSelected;
    /**
     * Both scales are re-read from parentView in loadData and on refresh events, and exposed
     * through getters.
     */
    private float scaleByRecyclerView = 1.0f;
    private float scale = 1.0f;
    private PictureViewHelper pictureViewHelper;
    private EditListener editListener;
    /**
     * 0 until a layer move, then 1 after onLayerUp and 2 after onLayerDown; setTopOrBottom can
     * overwrite it.
     */
    private int topOrBottom = 0;
    private String pageGuid;
    private LoadCallback loadCallback;
    /**
     * Set once setupViews has run, so setLoadCallback can tell whether the load already happened.
     */
    private final AtomicBoolean loaded = new AtomicBoolean(false);
    private TouchMoveListener touchListener;

    @Override
    public HandwrittenDataBean getData() {
        // Returns null until loadData has stored data and setupViews has created the scale-rotate
        // view. The matrix always comes from the scale-rotate view, even while the crop or lock
        // view is showing.
        if (data != null && scaleRotatePictureView != null) {
            data.setMatrix(scaleRotatePictureView.getMatrix());
            if (currentView != null) {
                if (currentView instanceof ScaleRotatePictureView) {
                    data.setRect(scaleRotatePictureView.getBitmapRectF());
                    data.setCropRectF(((ScaleRotatePictureView) currentView).getCropRect());
                    // Edit type 0 records the scale-rotate mode and 1 records the crop mode;
                    // setupViews reads the same values back to choose which view to attach.
                    data.setEditType(0);
                } else if (currentView instanceof CropPictureView) {
                    data.setRect(((CropPictureView) currentView).getRectF());
                    data.setCropRectF(((CropPictureView) currentView).getCropRect());
                    data.setEditType(1);
                } else {
                    // Any other current child is the lock view, so the lock state is forced to 1
                    // and the geometry comes from the scale-rotate view.
                    data.setRect(scaleRotatePictureView.getBitmapRectF());
                    data.setCropRectF(scaleRotatePictureView.getCropRect());
                    data.setLockState(1);
                    data.setEditType(0);
                }
            }
            return data;
        }
        return null;
    }

    public EditPictureView(Context context, ViewGroup parentView, EditListener editListener, TouchMoveListener touchListener, String pageGuid) {
        super(context);
        // Registers for the subscribed ActionEvent handler below; onDetachedFromWindow unregisters
        // it.
        EventBus.getInstance().register(this);
        this.pageGuid = pageGuid;
        this.editListener = editListener;
        this.parentView = parentView;
        this.pictureViewHelper = new PictureViewHelper(this, context, parentView);
        this.pictureViewHelper.setPictureOperationCallback(new PictureViewHelper.PictureOperationCallback() {
            @Override
            public void confirm() {
                // 导览报点
                StatisticsUtils.reportEvent("040|102|6|10", true, "btm_name", "2");
                // Confirm clamps the crop box to the bitmap and re-shows the crop toolbar without
                // leaving crop mode.
                cropPictureView.clampCropToBitmap();
                pictureViewHelper.showCropToolbar();
            }

            @Override
            public void cancel() {
                StatisticsUtils.reportEvent("040|102|6|10", true, "btm_name", "3");
                // Cancel puts back the rectangles saved in crop() and returns to the scale-rotate
                // view. Complete instead applies the crop view's current rectangles.
                scaleRotatePictureView.setCropRect(cropRect, cropRectF);
                addView(scaleRotatePictureView);
            }

            @Override
            public void complete() {
                StatisticsUtils.reportEvent("040|102|6|10", true, "btm_name", "4");
                scaleRotatePictureView.setCropRect(cropPictureView.getRect(), cropPictureView.getRectF());
                addView(scaleRotatePictureView);
            }
        });
        this.pictureViewHelper.setToolbarCallback(new PictureViewHelper.ToolbarCallback() {
            @Override
            public void onLayerDown() {
                // 导览报点
                StatisticsUtils.reportEvent("040|102|5|10", true, "btm_name", "9");
                editListener.onLayerDown();
                topOrBottom = 2;
            }

            @Override
            public void copy() {
                // 导览报点
                StatisticsUtils.reportEvent("040|102|5|10", true, "btm_name", "6");
                // The cloned bean and a clockwise path around the picture's bounds go to the
                // listener, which does the actual copy. If clone throws, only a log line is
                // written and no toast appears.
                final CopyOnWriteArrayList<HandwrittenDataBean> copyOnWriteArrayList = new CopyOnWriteArrayList<>(new HandwrittenDataBean[1]);
                try {
                    copyOnWriteArrayList.add(data.clone());
                    Path path = new Path();
                    path.addRect(scaleRotatePictureView.getBitmapRectF(), Path.Direction.CW);
                    editListener.copy2(copyOnWriteArrayList, path);
                    Toast.makeText(AppContextHolder.getAppContext().getApplicationContext(), R.string.handwritten_already_copy, Toast.LENGTH_SHORT).show();

                } catch (CloneNotSupportedException e) {
                    LogUtils2.e(TAG, "copy with clone exception");
                }
            }

            @Override
            public void onLayerUp() {
                // 导览报点
                StatisticsUtils.reportEvent("040|102|5|10", true, "btm_name", "8");
                editListener.onLayerUp();
                topOrBottom = 1;
            }

            @Override
            public void delete() {
                // 导览报点
                StatisticsUtils.reportEvent("040|102|5|10", true, "btm_name", "4");
                editListener.delete();
            }

            @Override
            public void cut() {
                // 导览报点
                StatisticsUtils.reportEvent("040|102|5|10", true, "btm_name", "5");
                // Same as copy, except the listener's cut handles the clone and path.
                final CopyOnWriteArrayList<HandwrittenDataBean> copyOnWriteArrayList = new CopyOnWriteArrayList<>(new HandwrittenDataBean[1]);
                try {
                    copyOnWriteArrayList.add(data.clone());
                    Path path = new Path();
                    path.addRect(scaleRotatePictureView.getBitmapRectF(), Path.Direction.CW);
                    editListener.cut(copyOnWriteArrayList, path);
                    Toast.makeText(AppContextHolder.getAppContext().getApplicationContext(), R.string.handwritten_already_cut, Toast.LENGTH_SHORT).show();

                } catch (CloneNotSupportedException e) {
                    LogUtils2.e(TAG, "shear with clone exception");
                }
            }


            @Override
            public void crop() {
                //导览报点
                StatisticsUtils.reportEvent("040|102|5|10", true, "btm_name", "7");
                // The crop view starts from the scale-rotate view's matrix, bounds and angle. The
                // new Rect and RectF copies keep the snapshot fixed while the user drags the crop
                // box.
                cropPictureView.setTransform(scaleRotatePictureView.getMatrix(), scaleRotatePictureView.getBitmapRectF(), scaleRotatePictureView.getBitmapRect(), scaleRotatePictureView.getDefaultAngleAngle());
                cropRect = new Rect(cropPictureView.getRect());
                cropRectF = new RectF(cropPictureView.getRectF());
                addView(cropPictureView);
            }

            @Override
            public void lock() {
                //导览报点
                StatisticsUtils.reportEvent("040|102|5|10", true, "btm_name", "10");
                // Locking hands the lock view the same bounds and rotation angle, swaps it in, and
                // marks the bean locked before telling the listener.
                lockPictureView.setBitmapData(scaleRotatePictureView.getBitmapRect(), scaleRotatePictureView.getBitmapRectF(), scaleRotatePictureView.getRotateAngle());
                addView(lockPictureView);
                data.setLockState(1);
                editListener.lock();
            }
        });
        // Unlocking from the lock toolbar goes through showScaleRotate, which clears the lock
        // state again.
        this.pictureViewHelper.setUnlockListener(this::showScaleRotate);
        this.touchListener = touchListener;
    }

    /**
     * Re-shows whichever toolbars report themselves as showing, so they are laid out again after a
     * configuration change.
     */
    private void syncPictureViews() {
        if (pictureViewHelper.isScaleToolbarShowing()) {
            pictureViewHelper.showScaleToolbar();
        }
        if (pictureViewHelper.isCropToolbarShowing()) {
            pictureViewHelper.showCropToolbar();
        }
        if (pictureViewHelper.isLockToolbarShowing()) {
            pictureViewHelper.showLockToolbar();
        }
    }

    @Keep
    @EventBus.Subscribe(scheduler = 5)
    private void receivePreviewEvent(final ActionEvent actionEvent) {
        final String action = actionEvent.getAction();
        // A refresh re-reads both parent scales and then has the attached child recompute its
        // scale and layout before its toolbar is shown again. This cast assumes parentView is a
        // HandwrittenScaleView whenever a child is attached.
        if ("action_picture_popwindow_refresh".equals(action)) {
            if (currentView != null) {
                scaleByRecyclerView = ((HandwrittenScaleView) parentView).getScaleByRecyclerView();
                scale = parentView.getScaleX();
                if (currentView instanceof ScaleRotatePictureView) {
                    ((ScaleRotatePictureView) currentView).updateScale();
                    ((ScaleRotatePictureView) currentView).updateLayout();
                    pictureViewHelper.showScaleToolbar();
                } else if (currentView instanceof CropPictureView) {
                    ((CropPictureView) currentView).updateScale();
                    ((CropPictureView) currentView).updateIconBounds();
                    pictureViewHelper.showCropToolbar();
                } else if (currentView instanceof LockPictureView) {
                    ((LockPictureView) currentView).updateScale();
                    ((LockPictureView) currentView).updateRects();
                    pictureViewHelper.showLockToolbar();
                }
            }
        } else if ("action_picture_edilayer".equals(action)) {
            // An edit-layer action is only forwarded to the listener.
            editListener.onEditLayerChanged();
        }

    }

    /**
     * Pictures whose longer side is under 1800 are decoded larger so the longer side reaches 1800.
     * For example, 900 by 600 gives a factor of 2 and a 1800 by 1200 request; 2400 by 1000 gives
     * 1. If both sides are 0, the float division yields infinity rather than throwing.
     */
    private float computeScaleFactor(float width, float height) {
        float maxSize = Math.max(width, height);
        float scaleFactor = 1.0f;
        if (maxSize < 1800.0f) {
            scaleFactor = 1800.0f / maxSize;
        }
        return scaleFactor;
    }

    private Bitmap createTipsBitmap(HandwrittenDataBean data) {
        // The tips layout is measured unconstrained but then laid out at the bean's width and
        // height, so the captured placeholder has the picture's size.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_loading_pic_tips, null);
        int width = data.getWidth();
        int height = data.getHeight();
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, height);
        return BitmapUtils.captureView(view);
    }

    private void setupViews(HandwrittenDataBean data) {
        // Each child view is created once and reused by later loads. Only the scale-rotate view's
        // bitmap data is rebound on every call.
        if (lockPictureView == null) {
            lockPictureView = new LockPictureView(this, getContext());
        }
        if (cropPictureView == null) {
            cropPictureView = new CropPictureView(this, getContext(), data.getPictureSource());
            cropPictureView.setTouchMoveListener(new TouchMoveListener() {
                @Override
                public void onUp() {
                    // When a crop drag ends, the crop rectangles are pushed into the scale-rotate
                    // view before the outer listener hears onUp, so it already holds the new crop.
                    scaleRotatePictureView.setCropRect(cropPictureView.getRect(), cropPictureView.getRectF());
                    touchListener.onUp();
                }

                @Override
                public void onDown() {
                    touchListener.onDown();
                }

                @Override
                public void onMove() {
                    touchListener.onMove();
                }
            });
        }
        if (scaleRotatePictureView == null) {
            scaleRotatePictureView = new ScaleRotatePictureView(this, getContext(), data.getPictureSource());
            scaleRotatePictureView.setTouchMoveListener(touchListener);
        }
        scaleRotatePictureView.setBitmapData(data.getRect(), data.getCropRectF(), data.getMatrix(), PictureScaleUtils.getImageRotation(asset));
        // Lock state 1 wins over the edit type. With an edit type other than 0 or 1, no child is
        // attached.
        if (data.getLockState() == 1) {
            lockPictureView.setBitmapData(scaleRotatePictureView.getBitmapRect(), scaleRotatePictureView.getBitmapRectF(), scaleRotatePictureView.getRotateAngle());
            addView(lockPictureView);
        } else {
            if (data.getEditType() == 0) {
                addView(scaleRotatePictureView);
            } else if (data.getEditType() == 1) {
                cropPictureView.setTransform(scaleRotatePictureView.getMatrix(), scaleRotatePictureView.getBitmapRectF(), scaleRotatePictureView.getBitmapRect(), scaleRotatePictureView.getDefaultAngleAngle());
                // Reopening in crop mode takes the same snapshot as the crop toolbar action, so
                // cancel can restore it.
                cropRect = new Rect(cropPictureView.getRect());
                cropRectF = new RectF(cropPictureView.getRectF());
                addView(cropPictureView);
            }
        }
        // setupViews can run twice for one load (placeholder, then the decoded bitmap), and each
        // run posts another notification.
        loaded.set(true);
        post(this::notifyLoaded);
    }

    private void notifyLoaded() {
        if (loadCallback != null) {
            loadCallback.onLoaded();
        }
    }

    /**
     * Leaves lock mode: the scale-rotate view replaces the lock view, the lock state is cleared
     * and the listener is told editing started.
     */
    private void showScaleRotate() {
        StatisticsUtils.reportEvent("040|102|5|10", true, "btm_name", "11");
        addView(scaleRotatePictureView);
        data.setLockState(0);
        editListener.onEditStart();
    }

    @Override
    public void addView(View child) {
        // Removing all children first keeps exactly one editing view attached; currentView tracks
        // it.
        removeAllViews();
        super.addView(child);
        currentView = child;
        pictureViewHelper.hideToolbar();
        // Toolbar type 0, 1 or 2 matches the scale-rotate, crop or lock view, and -1 any other
        // child.
        int toolbarType = -1;
        if (currentView instanceof ScaleRotatePictureView) {
            ((ScaleRotatePictureView) currentView).updateScale();
            ((ScaleRotatePictureView) currentView).updateLayout();
            toolbarType = 0;
        } else if (currentView instanceof CropPictureView) {
            ((CropPictureView) currentView).updateScale();
            ((CropPictureView) currentView).updateIconBounds();
            toolbarType = 1;
        } else if (currentView instanceof LockPictureView) {
            ((LockPictureView) currentView).updateScale();
            ((LockPictureView) currentView).updateRects();
            toolbarType = 2;
        }
        // The toolbar is only shown for the page the parent currently displays and not while it is
        // scaling; otherwise it stays hidden from the call above.
        if (parentView instanceof HandwrittenScaleView
                && !((HandwrittenScaleView) parentView).isScaling()
                && ((HandwrittenScaleView) parentView).getCurrentPageGuid().equals(pageGuid)) {
            pictureViewHelper.updateToolbar(toolbarType);
        }
    }

    @Override
    public void loadData(HandwrittenDataBean data, long position, TapeState tapeState) {
        // A null bean is ignored and leaves all state unchanged.
        if (data == null) {
            return;
        }
        LogUtils2.i(TAG, "loadData " + data);
        this.data = data;
        this.asset = data.getFilePath();
        if (parentView instanceof HandwrittenScaleView) {
            scaleByRecyclerView = ((HandwrittenScaleView) parentView).getScaleByRecyclerView();
        }
        scale = parentView.getScaleX();
        // This cast assumes the view already has margin layout params, so it must be added to its
        // parent before loadData.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        setLayoutParams(layoutParams);
        setVisibility(View.VISIBLE);
        isSelected = true;
        float scaleFactor = computeScaleFactor(this.data.getWidth(), this.data.getHeight());
        // Bitmap sources are tried in order: an original set through setOriginBitmap, then a
        // bitmap from an earlier load, then the file on disk.
        if (originBitmap != null && !originBitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(originBitmap);
            setupViews(data);
        } else {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap = Bitmap.createBitmap(bitmap);
                setupViews(data);
                LogUtils2.i(TAG, "onEnd---Bitmap not null");
            } else {
                // A bean flagged for restore first gets a placeholder bitmap and attached views.
                // The flag is cleared so the placeholder is made only once, while the file load
                // below still runs.
                if (data.isNeedRestore()) {
                    data.setNeedRestore(false);
                    bitmap = createTipsBitmap(data);
                    setupViews(data);
                }
                if (asset != null) {
                    File file = new File(asset);
                    // With a missing file the method returns, leaving the placeholder in place if
                    // one was set up above.
                    if (!file.exists()) {
                        return;
                    }
                    // The decode size is the bean size times the scale factor. The last-modified
                    // signature makes a rewritten file miss the old cache entry.
                    Glide.with(getContext())
                            .asBitmap()
                            .load(file)
                            .override((int) (this.data.getWidth() * scaleFactor), (int) (this.data.getHeight() * scaleFactor))
                            .signature(new ObjectKey(file.lastModified()))
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap bmp, @Nullable Transition<? super Bitmap> transition) {
                                    bitmap = Bitmap.createBitmap(bmp);
                                    setupViews(data);
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                }
            }
        }
    }

    @Override
    public void setLoadCallback(LoadCallback loadCallback) {
        // If loading already finished, the callback runs at once and is not stored; otherwise
        // notifyLoaded calls it later.
        if (loaded.get()) {
            loadCallback.onLoaded();
        } else {
            this.loadCallback = loadCallback;
        }
    }

    @Override
    public HandwrittenDataBean extractData(boolean reset) {
        // The extractor reads this view; the bean it returns carries the dirty flag. Passing reset
        // clears the flag so the next extraction reports unchanged unless setIsChange sets it
        // again.
        HandwrittenDataBean data = GraffitiExtractor.extract(this);
        if (data != null) {
            data.setChanged(isChange);
            if (reset) {
                isChange = false;
            }
        }
        return data;
    }

    public String getAsset() {
        return asset;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public PictureViewHelper getPictureViewHelper() {
        return pictureViewHelper;
    }

    public float getScale() {
        return scale;
    }

    public float getScaleByRecyclerView() {
        return scaleByRecyclerView;
    }

    public ScaleRotatePictureView getScaleRotatePictureView() {
        return scaleRotatePictureView;
    }

    public int getTopOrBottom() {
        return topOrBottom;
    }

    public CropPictureView getmCropPictureView() {
        return cropPictureView;
    }

    public LockPictureView getmLockPictureView() {
        return lockPictureView;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Posting defers the toolbar resync until after this callback returns.
        post(this::syncPictureViews);
    }

    @Override
    protected void onDetachedFromWindow() {
        pictureViewHelper.hideToolbar();
        EventBus.getInstance().unregister(this);
        // The current bitmap is recycled and nulled, so a later loadData falls back to the
        // original bitmap or the file. The original set through setOriginBitmap is not recycled
        // here.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (scaleRotatePictureView != null) {
            scaleRotatePictureView.release();
        }
        if (cropPictureView != null) {
            cropPictureView.recycleBitmaps();
        }
        if (lockPictureView != null) {
            lockPictureView.recycleBitmaps();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch reaching this view deselects the picture. If the crop view is showing, its
        // rectangles are committed to the scale-rotate view, and currentView is reassigned without
        // swapping the attached child, so getData then takes the scale-rotate branch.
        isSelected = false;
        if (currentView != null && currentView instanceof CropPictureView) {
            scaleRotatePictureView.setCropRect(cropPictureView.getRect(), cropPictureView.getRectF());
            currentView = scaleRotatePictureView;
        }
        pictureViewHelper.hideToolbar();
        return super.onTouchEvent(event);
    }

    @Override
    public void setIsChange(boolean isChange) {
        this.isChange = isChange;
    }


    /**
     * The stored bitmap is only used by the next loadData, which prefers it over other sources.
     */
    public void setOriginBitmap(Bitmap bitmap) {
        originBitmap = bitmap;
        LogUtils2.i(TAG, "<setOriginBitmap>---Bitmap is null :" + (originBitmap == null));
    }


    public void setSelect(boolean isSelect) {
        this.isSelected = isSelect;
    }

    public void setTopOrBottom(int topOrBottom) {
        this.topOrBottom = topOrBottom;
    }


    public boolean isPictureSelected() {
        return isSelected;
    }

    /**
     * Receives the toolbar actions that affect the page rather than this view alone: clipboard,
     * deletion, layer order, locking and edit-start notices.
     */
    public interface EditListener {

        void cut(CopyOnWriteArrayList<HandwrittenDataBean> localTemp, Path clipPath);

        void delete();

        void copy2(CopyOnWriteArrayList<HandwrittenDataBean> localTemp, Path clipPath);

        void onLayerDown();

        void onLayerUp();

        void onEditStart();

        void onEditLayerChanged();

        void lock();
    }
}

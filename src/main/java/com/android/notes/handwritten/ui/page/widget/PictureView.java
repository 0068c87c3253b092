/*
 * Places a picture element of a handwritten page by its bean's rect and matrix, and loads its
 * bitmap with Glide. loadData sets margins and size from the rect, rotation and scale from the
 * matrix plus the file's own rotation, and translation from the matrix. It then loads a thumbnail
 * when the host scale view wants thumbnails and the rect is off-screen, and the full image
 * otherwise; retryLoad later swaps the thumbnail for the full image. Every load path, including a
 * missing file or a failed load, ends in markLoaded, which sets the loaded flag and posts the
 * stored LoadCallback.
 */
package com.android.notes.handwritten.ui.page.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import contract.LoadCallback;
import element.PictureTransformation;
import contract.PictureEditable;
import canvas.CanvasContract;

import com.android.notes.handwritten.data.bean.HandwrittenDataBean;
import com.android.notes.handwritten.ui.adapter.TextBoxActionListener;
import com.android.notes.handwritten.utils.GraffitiExtractor;
import com.android.notes.handwritten.utils.MatrixUtils;
import com.android.notes.handwritten.utils.PictureScaleUtils;
import com.android.notes.utils.ThreadUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.vivo.penengine.common.entity.TapeState;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class PictureView extends AppCompatImageView implements CanvasContract, PictureEditable {
    /**
     * Both sides of a thumbnail request are bounded to this many pixels.
     */
    private static final int THUMBNAIL_SIZE = 400;
    /**
     * Full images are requested so that their longer side reaches at least this size; see
     * computeScale.
     */
    private static final int MAX_SIZE = 1800;
    /**
     * Cleared at the start of each load and set by markLoaded. setLoadCallback reads it to decide
     * whether to call back at once or store the callback.
     */
    private final AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Edit flag: copied from the bean on load, set by translate and setIsChange, and reported
     * (optionally cleared) by extractData.
     */
    private boolean changed;
    private HandwrittenDataBean data;
    private String asset;
    private Paint paint = new Paint();
    private HandwrittenScaleView scaleView;
    private LoadCallback loadCallback;
    /**
     * True while the shown bitmap is the thumbnail; retryLoad acts only while it is set.
     */
    private boolean thumbnail;
    private TextBoxActionListener adapter;
    /**
     * Last successfully loaded bitmap. setOriginalBitmap ignores null, so a failed load keeps the
     * previous one.
     */
    private Bitmap originalBitmap;

    public PictureView(Context context, TextBoxActionListener adapter) {
        super(context);
        initPaint();
        this.adapter = adapter;
    }

    /**
     * Upscale factor that brings the longer side to MAX_SIZE. Images at or above it keep factor 1,
     * so nothing is shrunk here. 900x600 gives 1800/900 = 2, while 2400x1000 gives 1.
     */
    private float computeScale(float width, float height) {
        float max = Math.max(width, height);
        return max < MAX_SIZE ? MAX_SIZE / max : 1;
    }

    private void initPaint() {
        paint.setColor(Color.WHITE);// 设置画笔颜色为白色
        paint.setStyle(Paint.Style.FILL);// 填充模式
        paint.setAntiAlias(true);
    }

    /**
     * Writes getViewIndex into the bean before returning it. Returns null before any loadData.
     */
    @Override
    public HandwrittenDataBean getData() {
        if (data != null) {
            data.setIndex(getViewIndex());
        }
        return this.data;
    }

    private void notifyItemClick(HandwrittenDataBean bean) {
        if (adapter != null) {
            adapter.onItemClick(bean);
        }
    }

    private void invokeLoadCallback() {
        if (loadCallback != null) {
            loadCallback.onLoaded();
        }
    }

    /**
     * Decodes at the bean rect's size times the scale. A 300x200 rect for a 900x600 image is
     * requested at 600x400.
     */
    private void loadFullImage(final HandwrittenDataBean bean) {
        RectF rectF = bean.getRect();
        // 内容区域，为空时取整张图片
        RectF contentRect = bean.getContentRect() == null ? new RectF(0, 0, bean.getWidth(), bean.getHeight()) : bean.getContentRect();
        float scale = computeScale(bean.getWidth(), bean.getHeight());
        String path = bean.getFilePath();
        // Even without a file, the load ends through markLoaded, so a waiting callback is still
        // invoked.
        if (path == null) {
            markLoaded();
            return;
        }
        final File file = new File(path);
        if (!file.exists()) {
            markLoaded();
            return;
        }
        int rotate = PictureScaleUtils.getImageRotation(path);
        RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(getContext()).asBitmap().load(file).override((int) (rectF.width() * scale), (int) (rectF.height() * scale));
        // The cache signature is the file's modification time, so an edited file does not reuse
        // cached results. PictureTransformation receives the content rect, the scale and the file
        // rotation.
        bitmapRequestBuilder.transform(new PictureTransformation(contentRect, scale, rotate)).signature(new ObjectKey(file.lastModified()))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(new CustomTarget() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        markLoaded();
                    }

                    @Override
                    public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                        onResourceReady((Bitmap) resource, transition);
                    }

                    // Shows the bitmap, keeps it as originalBitmap, then releases the load
                    // callback.
                    public void onResourceReady(Bitmap bitmap, Transition transition) {
                        setImageBitmap(bitmap);
                        setOriginalBitmap(bitmap);
                        markLoaded();
                    }
                });
    }

    /**
     * Same flow as loadFullImage, but with a fixed 400x400 bound, no content rect and no
     * transformation.
     */
    private void loadThumbnail(final HandwrittenDataBean bean) {
        String path = bean.getFilePath();
        if (path == null) {
            markLoaded();
            return;
        }
        final File file = new File(path);
        if (!file.exists()) {
            markLoaded();
            return;
        }
        int size = THUMBNAIL_SIZE;
        RequestBuilder<Bitmap> bitmapRequestBuilder = Glide.with(getContext()).asBitmap().load(file).override(size, size);
        bitmapRequestBuilder.signature(new ObjectKey(file.lastModified())).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(new CustomTarget() {
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                markLoaded();
            }

            @Override
            public void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
                onResourceReady((Bitmap) resource, transition);
            }

            public void onResourceReady(Bitmap bitmap, Transition transition) {
                setImageBitmap(bitmap);
                setOriginalBitmap(bitmap);
                markLoaded();
            }
        });
    }

    /**
     * Sets the flag first, then posts the callback to the view's queue, so it runs later on the UI
     * thread even if loading finished synchronously.
     */
    private void markLoaded() {
        loaded.set(true);
        post(() -> invokeLoadCallback());
    }

    public String getAsset() {
        return asset;
    }

    @Override
    public void loadData(HandwrittenDataBean bean, long start, TapeState tapeState) {
        // A null bean leaves the view and its previous data unchanged.
        if (bean == null) {
            return;
        }
        this.data = bean;
        this.changed = bean.isChanged();
        this.asset = bean.getFilePath();
        Matrix beanMatrix = new Matrix();
        beanMatrix.postConcat(bean.getMatrix());
        // 首先正常应用变形矩阵
        RectF rectF = bean.getRect();

        // Requires MarginLayoutParams already set by the parent. The float rect is truncated to
        // whole pixels for margins and size.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParams.leftMargin = (int) rectF.left;
        layoutParams.topMargin = (int) rectF.top;
        layoutParams.width = (int) rectF.width();
        layoutParams.height = (int) rectF.height();
        setLayoutParams(layoutParams);

        float[] floats = new float[9];
        beanMatrix.getValues(floats);
        int rotate = PictureScaleUtils.getImageRotation(asset);
        // 叠加图片自身的旋转角度
        setRotation(MatrixUtils.getRotation(floats) + rotate);

        float scaleX = MatrixUtils.getScaleX(floats);
        float scaleY = MatrixUtils.getScaleY(floats);
        // NaN scale values are skipped, so the view keeps its previous scale on that axis.
        if (!Float.isNaN(scaleX)) {
            setScaleX(scaleX);
        }
        if (!Float.isNaN(scaleY)) {
            setScaleY(scaleY);
        }
        Matrix matrix = new Matrix();
        matrix.postScale(MatrixUtils.getScaleX(floats), MatrixUtils.getScaleY(floats));
        matrix.postRotate(MatrixUtils.getRotation(floats));
        beanMatrix.invert(matrix);
        beanMatrix.getValues(floats);
        setTranslationX(MatrixUtils.getTranslateX(floats));
        setTranslationY(MatrixUtils.getTranslateY(floats));
        // Cleared before any load starts, so setLoadCallback stores callbacks until this load
        // completes.
        loaded.set(false);
        if (scaleView != null) {
            boolean useThumbnail = scaleView.shouldLoadThumbnail();
            // 是否加载缩略图
            if (useThumbnail) {
                RectF displayRect = bean.getRect();
                // A null rect, or a visible one, falls through to the full image.
                if (displayRect != null && !scaleView.isRectVisible(displayRect)) {
                    thumbnail = true;
                    loaded.set(false);
                    loadThumbnail(bean);
                } else {
                    thumbnail = false;
                    loadFullImage(bean);
                }
            } else {
                thumbnail = false;
                loadFullImage(bean);
            }
        } else {
            thumbnail = false;
            loadFullImage(bean);
        }

        // INVISIBLE keeps the view's layout space, unlike GONE.
        if (bean.isVisible()) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }
        // 路径中含有 "null" 时在后台线程通知
        if (bean.getFilePath() != null && bean.getFilePath().contains("null")) {
            ThreadUtils.getExecutor().execute(() -> notifyItemClick(bean));
        }
    }

    /**
     * If loading already finished, the callback runs immediately on the calling thread. Otherwise
     * it replaces any stored callback and is invoked from markLoaded.
     */
    @Override
    public void setLoadCallback(LoadCallback callback) {
        if (loaded.get()) {
            callback.onLoaded();
        } else {
            this.loadCallback = callback;
        }
    }

    /**
     * Builds a bean from the view's current state and stamps it with the changed flag. Passing
     * true marks the view unchanged afterwards; a null result leaves the flag alone.
     */
    @Override
    public HandwrittenDataBean extractData(boolean b) {
        HandwrittenDataBean bean = GraffitiExtractor.extract(this);
        if (bean != null) {
            bean.setChanged(this.changed);
            if (b) {
                this.changed = false;
            }
        }
        return bean;
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        if (originalBitmap != null)
            this.originalBitmap = originalBitmap;
    }

    public void notifySelected() {
        if (adapter != null) {
            adapter.onSelected(getData());
        }
    }

    public void notifyDeselected() {
        if (adapter != null) {
            adapter.onDeselected(getData());
        }
    }

    @Override
    public void setIsChange(boolean changed) {
        this.changed = changed;
    }

    public void setScaleView(HandwrittenScaleView scaleView) {
        this.scaleView = scaleView;
    }

    /**
     * Moves the element in the bean's own matrix, copies the new translate values to the view, and
     * marks it changed. Requires loadData to have set data first.
     */
    public void translate(float width, float height) {
        data.getMatrix().postTranslate(width, height);
        float[] floats = new float[9];
        data.getMatrix().getValues(floats);
        setTranslationX(MatrixUtils.getTranslateX(floats));
        setTranslationY(MatrixUtils.getTranslateY(floats));
        changed = true;
    }

    /**
     * Upgrades a thumbnail to the full image only once the rect is visible, or when there is no
     * scale view to ask. Full images and incomplete data are left as they are.
     */
    public void retryLoad() {
        if (!thumbnail) {
            return;
        }
        if (data == null || asset == null) {
            return;
        }
        RectF rectf = data.getRect();
        if (rectf == null) {
            return;
        }
        if (scaleView != null && !scaleView.isRectVisible(rectf)) {
            return;
        }
        thumbnail = false;
        loaded.set(false);
        loadFullImage(data);
    }
}

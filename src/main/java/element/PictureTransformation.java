package element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * What a picture on a page shows of its image. The loader hands the image turned upright; the
 * picture view turns itself by the image's own rotation, so the image is turned back by it here,
 * then the content rectangle (its crop, in the stored image's pixels) is cut out and scaled by scale.
 */
public class PictureTransformation extends BitmapTransformation {
    private static final String ID = "element.PictureTransformation";
    private final RectF contentRect;
    private final float scale;
    private final int rotate;

    public PictureTransformation(RectF contentRect, float scale, int rotate) {
        this.contentRect = new RectF(contentRect);
        this.scale = scale;
        this.rotate = rotate;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Matrix upright = new Matrix();
        upright.postRotate(-rotate);
        RectF bounds = new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight());
        upright.mapRect(bounds);
        upright.postTranslate(-bounds.left, -bounds.top);
        // Glide may hand a downsampled image: the content rectangle is in the full image's pixels.
        float sample = contentRect.right > bounds.width() || contentRect.bottom > bounds.height()
                ? Math.max(contentRect.right / bounds.width(), contentRect.bottom / bounds.height()) : 1f;
        int width = Math.max(1, Math.round(contentRect.width() * scale));
        int height = Math.max(1, Math.round(contentRect.height() * scale));
        Matrix matrix = new Matrix(upright);
        matrix.postScale(sample, sample);
        matrix.postTranslate(-contentRect.left, -contentRect.top);
        matrix.postScale(scale, scale);
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(toTransform, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PictureTransformation)) {
            return false;
        }
        PictureTransformation that = (PictureTransformation) other;
        return contentRect.equals(that.contentRect) && scale == that.scale && rotate == that.rotate;
    }

    @Override
    public int hashCode() {
        return (ID + contentRect + scale + rotate).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + contentRect + scale + rotate).getBytes(StandardCharsets.UTF_8));
    }
}

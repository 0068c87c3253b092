/*
 * An image view that starts fitted with FIT_CENTER and, once pinched, switches to a MATRIX built
 * from the fitted transform followed by the accumulated zoom. Every touch event goes to both a
 * scale detector, which updates scale and zoom, and a tap detector, which reports confirmed single
 * taps. resetScale returns the view to the fitted state, which is needed when a view is reused for
 * another photo.
 */
package photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A photo that fits the page and can be pinched to zoom (up to four times, down to its fitted
 * size); a single tap goes to the tap listener.
 */
public class PhotoView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;

    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private OnPhotoTapListener tapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;

    public PhotoView(Context context) {
        this(context, null, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the total scale to 1..MAX_SCALE and applies only its ratio to the current
                // scale; for example, at scale 3 a pinch factor of 2 gives next 4 and a step of
                // 4/3.
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = next / scale;
                scale = next;
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                if (next == 1f) {
                    // Back at scale 1 the matrix is cleared, so translations built up by scaling
                    // around different focus points do not leave the fitted photo offset.
                    zoom.reset();
                }
                applyZoom();
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onTap();
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        tapListener = listener;
    }

    /** Back to the fitted size. */
    public void resetScale() {
        scale = 1f;
        zoom.reset();
        setScaleType(ScaleType.FIT_CENTER);
    }

    private void applyZoom() {
        if (getDrawable() == null) {
            return;
        }
        // The fitted matrix of FIT_CENTER, then the zoom.
        Matrix fitted = new Matrix();
        float drawableWidth = getDrawable().getIntrinsicWidth();
        float drawableHeight = getDrawable().getIntrinsicHeight();
        // This is the same fit as FIT_CENTER, taking the smaller of the two ratios; for example, a
        // 2000x1000 photo in a 1000x1000 view gives 0.5 and is centred with 250 px above and
        // below.
        float fit = Math.min(getWidth() / drawableWidth, getHeight() / drawableHeight);
        fitted.setScale(fit, fit);
        fitted.postTranslate((getWidth() - drawableWidth * fit) / 2f, (getHeight() - drawableHeight * fit) / 2f);
        fitted.postConcat(zoom);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(fitted);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        // Always consumes the event so that both detectors keep receiving the rest of the gesture.
        return true;
    }
}

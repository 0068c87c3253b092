/*
 * Builds a row of text buttons in the parent view, placed at the picture's top-left corner, and
 * sends each tap to the callback set for that toolbar. Every show call removes the current toolbar
 * and creates a fresh one, so at most one is in the parent at a time. onTransforming and
 * onTransformEnd share the transforming flag: the first only hides the row, and the second
 * rebuilds it for the remembered type at the picture's new place. Callbacks can be set before or
 * after showing, because taps read them when they happen.
 */
package helper;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.ui.page.widget.EditPictureView;

/**
 * The toolbar over a picture being edited on a page, in the page view: while it is scaled and
 * turned (layer up, layer down, copy, cut, delete, crop, lock), while it is cropped (confirm,
 * cancel, done) and while it is locked (unlock). It hides while the picture is moved or turned and
 * comes back when that ends.
 */
public class PictureViewHelper {
    /**
     * Toolbar types. updateToolbar takes them as plain ints, and toolbarType keeps the last one
     * shown.
     */
    private static final int TOOLBAR_SCALE = 0;
    private static final int TOOLBAR_CROP = 1;
    private static final int TOOLBAR_LOCK = 2;

    /** The crop toolbar's buttons. */
    public interface PictureOperationCallback {
        void confirm();

        void cancel();

        void complete();
    }

    /** The scale toolbar's buttons. */
    public interface ToolbarCallback {
        void onLayerDown();

        void copy();

        void onLayerUp();

        void delete();

        void cut();

        void crop();

        void lock();
    }

    /** The lock toolbar's button. */
    public interface UnlockListener {
        void onUnlock();
    }

    private final EditPictureView pictureView;
    private final Context context;
    private final ViewGroup parent;
    private PictureOperationCallback operationCallback;
    private ToolbarCallback toolbarCallback;
    private UnlockListener unlockListener;
    private LinearLayout toolbar;
    /**
     * Type of the last toolbar shown, -1 before any. It is kept after hideToolbar, so the
     * isShowing checks also test toolbar.
     */
    private int toolbarType = -1;
    /**
     * True from onTransforming until onTransformEnd, and set only when a toolbar existed.
     */
    private boolean transforming;

    public PictureViewHelper(EditPictureView pictureView, Context context, ViewGroup parent) {
        this.pictureView = pictureView;
        this.context = context;
        this.parent = parent;
    }

    public void setPictureOperationCallback(PictureOperationCallback callback) {
        operationCallback = callback;
    }

    public void setToolbarCallback(ToolbarCallback callback) {
        toolbarCallback = callback;
    }

    public void setUnlockListener(UnlockListener listener) {
        unlockListener = listener;
    }

    public void showScaleToolbar() {
        show(TOOLBAR_SCALE);
    }

    public void showCropToolbar() {
        show(TOOLBAR_CROP);
    }

    public void showLockToolbar() {
        show(TOOLBAR_LOCK);
    }

    public boolean isScaleToolbarShowing() {
        return toolbar != null && toolbarType == TOOLBAR_SCALE;
    }

    public boolean isCropToolbarShowing() {
        return toolbar != null && toolbarType == TOOLBAR_CROP;
    }

    public boolean isLockToolbarShowing() {
        return toolbar != null && toolbarType == TOOLBAR_LOCK;
    }

    /** Shows the toolbar of the type (0 scale, 1 crop, 2 lock); any other type shows none. */
    public void updateToolbar(int type) {
        if (type >= TOOLBAR_SCALE && type <= TOOLBAR_LOCK) {
            show(type);
        } else {
            hideToolbar();
        }
    }

    public void hideToolbar() {
        if (toolbar != null) {
            parent.removeView(toolbar);
            toolbar = null;
        }
    }

    /** The picture is being moved or turned: the toolbar is out of the way until it ends. */
    public void onTransforming() {
        if (toolbar != null) {
            transforming = true;
            // INVISIBLE keeps the view in the parent, so toolbar stays non-null and the isShowing
            // checks still report it.
            toolbar.setVisibility(View.INVISIBLE);
        }
    }

    public void onTransformEnd() {
        // A toolbar removed with hideToolbar during the move is not brought back, because toolbar
        // is null by then.
        if (transforming && toolbar != null) {
            show(toolbarType);
        }
        transforming = false;
    }

    private void show(int type) {
        if (parent == null) {
            return;
        }
        // Removing the old row first keeps a single toolbar in the parent.
        hideToolbar();
        toolbarType = type;
        toolbar = new LinearLayout(context);
        toolbar.setBackgroundColor(Color.DKGRAY);
        if (type == TOOLBAR_SCALE) {
            addButton(R.string.handwritten_picture_layer_up, () -> toolbarCallback.onLayerUp());
            addButton(R.string.handwritten_picture_layer_down, () -> toolbarCallback.onLayerDown());
            addButton(R.string.handwritten_multi_item_more_copy, () -> toolbarCallback.copy());
            addButton(R.string.cut, () -> toolbarCallback.cut());
            addButton(R.string.delete, () -> toolbarCallback.delete());
            addButton(R.string.handwritten_picture_crop, () -> toolbarCallback.crop());
            addButton(R.string.handwritten_scale_lock_description, () -> toolbarCallback.lock());
        } else if (type == TOOLBAR_CROP) {
            addButton(R.string.ok, () -> operationCallback.confirm());
            addButton(R.string.cancel, () -> operationCallback.cancel());
            addButton(R.string.done, () -> operationCallback.complete());
        } else {
            // Any type other than scale or crop builds the unlock row.
            addButton(R.string.handwritten_scale_unlock_description, () -> unlockListener.onUnlock());
        }
        parent.addView(toolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Over the picture, where it stands in the page view.
        int[] pictureLocation = new int[2];
        int[] parentLocation = new int[2];
        pictureView.getLocationOnScreen(pictureLocation);
        parent.getLocationOnScreen(parentLocation);
        // Screen positions are made relative to the parent and clamped at 0, so a picture partly
        // above or left of the parent keeps the row inside it. The positions are read right after
        // addView, before the new row is laid out.
        toolbar.setX(Math.max(0, pictureLocation[0] - parentLocation[0]));
        toolbar.setY(Math.max(0, pictureLocation[1] - parentLocation[1]));
    }

    private void addButton(int text, Runnable action) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        // 8dp of padding on each side, e.g. 16px at density 2. The cast truncates the result.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(v -> {
            // The check follows the type at tap time, and a missing callback makes the tap do
            // nothing.
            if (toolbarType == TOOLBAR_SCALE ? toolbarCallback != null
                    : toolbarType == TOOLBAR_CROP ? operationCallback != null : unlockListener != null) {
                action.run();
            }
        });
        toolbar.addView(button);
    }
}

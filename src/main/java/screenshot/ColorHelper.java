package screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

/**
 * The editor's screenshot: the fragment's page drawn into a picture, shown in a preview over the
 * page. A capture asked for while one runs waits (pending); the preview follows the window's size
 * and is drawn again while it shows.
 */
public class ColorHelper {
    private final Activity activity;
    private final Fragment fragment;
    private PopupWindow preview;
    private ImageView previewImage;
    private boolean capturing;
    private boolean pending;

    public ColorHelper(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public boolean isCapturing() {
        return capturing;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isShowing() {
        return preview != null && preview.isShowing();
    }

    public boolean isPreviewing() {
        return isShowing() && !capturing;
    }

    public boolean isActive() {
        return capturing || pending || isShowing();
    }

    private Bitmap capture() {
        View page = fragment.getView();
        if (page == null || page.getWidth() <= 0 || page.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the page into a picture and shows it. */
    public void startCapture() {
        if (pending || activity.isFinishing()) {
            return;
        }
        capturing = true;
        Bitmap bitmap = capture();
        capturing = false;
        if (bitmap == null) {
            return;
        }
        if (preview == null) {
            previewImage = new ImageView(activity);
            previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            preview = new PopupWindow(previewImage, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            preview.setBackgroundDrawable(new ColorDrawable(Color.argb(0x99, 0, 0, 0)));
            previewImage.setOnClickListener(v -> preview.dismiss());
        }
        previewImage.setImageBitmap(bitmap);
        if (!preview.isShowing()) {
            preview.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /** Draws the picture of the page again. */
    public void refreshPreview() {
        Bitmap bitmap = capture();
        if (bitmap != null && previewImage != null) {
            previewImage.setImageBitmap(bitmap);
        }
    }

    public void updateSize(int width, int height) {
        if (isShowing()) {
            preview.update(width, height);
        }
    }

    public void dismissPreview() {
        if (isShowing()) {
            preview.dismiss();
        }
    }

    /** Closes the preview and drops the picture; a pending capture is given up. */
    public void release() {
        pending = false;
        dismissPreview();
        if (previewImage != null) {
            previewImage.setImageBitmap(null);
        }
    }
}

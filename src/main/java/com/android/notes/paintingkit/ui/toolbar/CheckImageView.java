package com.android.notes.paintingkit.ui.toolbar;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button with a checked and an unchecked image; it shows the one of its state and can
 * cross to the other with a short fade. In a side view it keeps its images unscaled.
 */
public class CheckImageView extends ImageView {
    private Drawable checkedImage;
    private Drawable uncheckedImage;
    private boolean checked;
    private boolean sideView;

    public CheckImageView(Context context) {
        this(context, null);
    }

    public CheckImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCheckedImage(Drawable drawable) {
        checkedImage = drawable;
        refreshImage();
    }

    public void setUnCheckedImage(Drawable drawable) {
        uncheckedImage = drawable;
        refreshImage();
    }

    public void setSideView(boolean sideView) {
        this.sideView = sideView;
        setScaleType(sideView ? ScaleType.CENTER : ScaleType.FIT_CENTER);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        refreshImage();
    }

    /** Fades out, takes the other image and fades back in. */
    public void setCheckedWithAnim(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        ObjectAnimator out = ObjectAnimator.ofFloat(this, ALPHA, 1f, 0f).setDuration(100L);
        out.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                refreshImage();
                ObjectAnimator.ofFloat(CheckImageView.this, ALPHA, 0f, 1f).setDuration(100L).start();
            }
        });
        out.start();
    }

    private void refreshImage() {
        Drawable image = checked ? checkedImage : uncheckedImage;
        if (image != null) {
            setImageDrawable(image);
        }
        setSelected(checked);
    }
}

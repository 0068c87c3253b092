/*
 * A text view whose top compound drawable can be swapped by resource id while its start, end and
 * bottom drawables stay the same.
 */
package com.android.notes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;

public class ImageTextView extends AppCompatTextView {

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * change top drawable
     *
     * @param drawableRes
     */
    public void setImgResource(@DrawableRes int drawableRes) {
        // The relative array is ordered start, top, end, bottom, so only index 1 is replaced.
        Drawable[] drawables = this.getCompoundDrawablesRelative();
        Drawable drawable = AppCompatResources.getDrawable(getContext(), drawableRes);
        // Intrinsic bounds size the new drawable to its own width and height.
        this.setCompoundDrawablesRelativeWithIntrinsicBounds(drawables[0], drawable, drawables[2], drawables[3]);
    }
}

/*
 * An image view that reads an icon resource and two shape flags from its NotesAppIcon attributes
 * and shows the drawable that FeatureConfig builds from them. refreshIcon can be called again
 * later to rebuild the drawable from the same stored values.
 */
package com.android.notes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.notes.R;
import com.android.notes.utils.FeatureConfig;

public class AppIconImageView extends AppCompatImageView {
    private int mIconResId;
    private boolean mIsOuterCircleShape;
    private boolean mShowRoundBorder;

    public AppIconImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppIconImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.NotesAppIcon, defStyle, 0);
        // Indices 2, 0 and 1 are positions in the NotesAppIcon styleable array. A missing icon
        // attribute yields 0, and refreshIcon then leaves the image untouched.
        mIconResId = a.getResourceId(2, 0);
        mIsOuterCircleShape = a.getBoolean(0, false);
        mShowRoundBorder = a.getBoolean(1, false);
        // The TypedArray must be recycled after all three reads and before it goes out of scope.
        a.recycle();

        refreshIcon();
    }

    public void refreshIcon(){
        if(mIconResId != 0){
            Drawable drawable = FeatureConfig.getIconDrawable(mIsOuterCircleShape, mShowRoundBorder, mIconResId);
            setImageDrawable(drawable);
        }
    }
}

/*
 * An image view that measures its height against the width spec instead of its own height spec.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // height follows the width spec so the view stays square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: an exact 300px width spec is also used for the height, giving 300 by 300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

/*
 * A FrameLayout with a list field named images, created empty; apart from the two inflation
 * constructors it adds no behaviour of its own.
 */
package com.android.notes.handwritten.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class PreviewImage extends FrameLayout {

    List images = new ArrayList();


    public PreviewImage(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public PreviewImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


}

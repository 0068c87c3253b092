/*
 * Makes the Lottie animation view usable inside RemoteViews by marking a subclass with the
 * RemoteView annotation, so that app widget layouts can inflate it.
 */
package com.android.notes.appwidget.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RemoteViews;

import com.airbnb.lottie.LottieAnimationView;

@RemoteViews.RemoteView
public class LottieRemoteView extends LottieAnimationView {
    /**
     * The shorter constructors chain to the three-argument one, with null attributes and a default
     * style of 0.
     */
    public LottieRemoteView(Context context) {
        this(context, null);
    }

    public LottieRemoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LottieRemoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

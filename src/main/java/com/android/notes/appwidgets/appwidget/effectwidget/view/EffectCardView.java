/*
 * CardView with no added behaviour; all three constructors only forward to CardView, and the
 * @RemoteViews.RemoteView mark lets widget layouts inflated through RemoteViews contain it.
 */
package com.android.notes.appwidgets.appwidget.effectwidget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RemoteViews;

import androidx.cardview.widget.CardView;

@RemoteViews.RemoteView
public class EffectCardView extends CardView {

    public EffectCardView(Context context) {
        super(context);
    }

    public EffectCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}

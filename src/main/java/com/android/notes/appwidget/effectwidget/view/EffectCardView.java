/*
 * Exposes a plain CardView subclass marked @RemoteViews.RemoteView, so the card can be inflated
 * inside RemoteViews layouts such as app widgets; it adds no behavior of its own.
 */
package com.android.notes.appwidget.effectwidget.view;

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

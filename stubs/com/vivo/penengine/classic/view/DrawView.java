package com.vivo.penengine.classic.view;

import android.graphics.RectF;

import com.vivo.penengine.classic.entity.Pen;
import com.vivo.penengine.classic.entity.StepTypeInternal;

/** Stand-in for the classic pen engine's drawing surface: only the listener it reports through. */
public class DrawView {
    public interface onDrawListener {
        void onPenChange(Pen pen);

        void onSetPen(Pen pen);

        void onStepChanged(StepTypeInternal type);

        void onRefreshWindow(RectF rect);

        void onPathLoaded();
    }
}

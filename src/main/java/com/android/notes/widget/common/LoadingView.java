/*
 * Builds a centered horizontal row of a 20dp progress spinner and a single-line, ellipsized gray
 * status label, sized through AbsListView layout params. It starts collapsed: setHeight with 0
 * keeps it at 1px and invisible, and any other height makes it visible. The pause and resume calls
 * only log while the animating flag is set.
 */
package com.android.notes.widget.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.PathInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.notes.R;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;

public class LoadingView extends LinearLayout {
    private static final String TAG = "LoadingView";
    private PathInterpolator interpolator = new PathInterpolator(0.2f, 0.15f, 0.0f, 1.0f);
    private boolean animating = false;
    private int heightPx;
    private TextView textView;
    private Context context;

    public LoadingView(Context context) {
        super(context);
        // The context is stored before initViews because every child created there is built from
        // it.
        this.context = context;
        initViews();
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int loadingSize = StaticUtils.dipToPx(context, 20);
        ProgressBar progressBar = new ProgressBar(context);
        LinearLayout.LayoutParams progressBarLayoutParams = new LayoutParams(loadingSize, loadingSize);
        addView(progressBar, progressBarLayoutParams);
        textView = new TextView(context);
        textView.setTextColor(context.getColor(R.color.text_color_gray));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        textView.setPaddingRelative(StaticUtils.dipToPx(context, 8), 0, 0, 0);
        textView.setText(R.string.synchronizing);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The label shares the spinner's 20dp height, so both line up within the centered row.
        LinearLayout.LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, loadingSize);
        addView(textView, textLayoutParams);
        // heightPx holds 56dp in pixels, while the view itself starts at the collapsed height.
        heightPx = StaticUtils.dipToPx(context, 56);
        setHeight(0);
    }


    private void setHeight(int height) {
        // A zero request becomes 1px plus INVISIBLE rather than a true zero height, so the row
        // stays in the layout but takes almost no space.
        if (height == 0) {
            height = 1;
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
        }
        // Existing params must be AbsListView.LayoutParams or the cast fails; without params a
        // match-parent width is created.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        }
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }


    public void resumeAnimation() {
        // Only writes a debug line; no view state changes here.
        if (animating) {
            NoteLog.debug(TAG, "<onResume> restart svg animation");
        }
    }

    public void pauseAnimation() {
        if (animating) {
            NoteLog.debug(TAG, "<onPause> stop svg animation");
        }
    }

}

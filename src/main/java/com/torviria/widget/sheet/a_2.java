package com.torviria.widget.sheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.notes.R;

/**
 * A bottom sheet dialog: its content stands in a rounded sheet layout under the sheet's title,
 * anchored to the bottom of the window and as wide as it (or as wide as set).
 */
public class a_2 extends Dialog {
    private final VCustomRoundRectLayout rootLayout;
    private final TextView titleView;
    private int gravity = Gravity.BOTTOM;
    private int width = ViewGroup.LayoutParams.MATCH_PARENT;

    public a_2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = new VCustomRoundRectLayout(context, null, 0, 0);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(context);
        titleView.setId(R.id.title_tv);
        rootLayout.addView(titleView);
    }

    /** Whether back (or a drag down) closes the sheet. */
    public void e0(boolean cancelable) {
        setCancelable(cancelable);
    }

    @Override
    public void setContentView(View view) {
        rootLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(rootLayout);
    }

    /** The sheet's layout, holding its title and content. */
    public VCustomRoundRectLayout K() {
        return rootLayout;
    }

    /** Where the sheet stands in the window (a Gravity). */
    public void p0(int gravity) {
        this.gravity = gravity;
    }

    /** Where the content stands in the sheet (a Gravity). */
    public void j0(int contentGravity) {
        rootLayout.setGravity(contentGravity);
    }

    /** The sheet's width in pixels. */
    public void k0(int width) {
        this.width = width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /** Lays the window out as a sheet: at its gravity, its width, as high as its content. */
    public void G() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Dims what lies behind the sheet. */
    public void Q() {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.3f);
        }
    }

    /** The sheet's title takes the dialog's title. */
    public void o0() {
        titleView.setText(getContext().getString(R.string.ai_search_sources_title));
    }
}

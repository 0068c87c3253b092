/*
 * A settings preference whose row may hold a red-dot image and a clickable storage-location view.
 * Its state lives in fields and is pushed into those views on each onBindView. The views are
 * looked up anew on every bind and are skipped when the layout lacks them.
 */
package com.android.notes.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.notes.R;

public class NotesPreference extends Preference {
    private ImageView redDotImg;
    private boolean showRedDot = false;
    private TextView storageLocationView;
    private View.OnClickListener clickListener;

    public NotesPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NotesPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotesPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Either view may be absent from the bound layout, hence the null checks below.
        redDotImg = view.findViewById(R.id.red_dot_img);
        storageLocationView = view.findViewById(R.id.storage_location);
        if (storageLocationView != null) {
            storageLocationView.setOnClickListener(clickListener);
        }
        if (redDotImg != null) {
            redDotImg.setVisibility(showRedDot ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isRedDotVisible() {
        return showRedDot;
    }

    public void setShowRedDot(boolean showRedDot) {
        this.showRedDot = showRedDot;
        // notifyChanged makes the list rebind the row, which applies the new dot visibility.
        notifyChanged();
    }

    public void setStorageLocationClickListener(View.OnClickListener clickListener) {
        // Only stored here, with no rebind requested, so it reaches the view on the next bind.
        this.clickListener = clickListener;
    }
}

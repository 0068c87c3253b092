package com.android.notes.documents.view;

import android.content.Context;
import android.util.AttributeSet;

import com.torviria.widget.tabs.VTabLayout;

public class NotesVTabLayout extends VTabLayout {
    public NotesVTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NotesVTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void D1(int viewPosition, boolean smoothScroll) {
        if (smoothScroll) {
            super.D1(viewPosition, true);
        } else {
            h0(false);
            E0(k0(viewPosition));
            h0(true);
        }
    }

    @Override
    public void h0(boolean enabled) {
        super.h0(enabled);
    }
}

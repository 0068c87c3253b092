/*
 * Tab layout whose A4 override keeps the base call for smooth scrolling, and otherwise brackets
 * G1(X0(index)) between U0(false) and U0(true).
 */
package com.android.notes.widget;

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
    public void A4(int index, boolean useSmoothScroll) {
        if (useSmoothScroll) {
            super.A4(index, true);
        } else {
            // Every non-smooth call ends with U0(true), whatever state held before the call.
            U0(false);
            G1(X0(index));
            U0(true);
        }
    }

    @Override
    public void U0(boolean enable) {
        super.U0(enable);
    }
}

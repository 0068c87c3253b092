/*
 * A ViewPager whose swipe paging stays off until setScanScroll(true) is called. While the flag is
 * false, both touch hooks return false without asking the base pager. Any exception thrown by the
 * base pager's handling is logged and reported as an unhandled event.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.android.notes.utils.NoteLog;

public class NotesViewPager extends ViewPager {

    private static final String TAG = "NotesViewPager";

    //是否是扫描界面滑动
    private boolean scanScrollEnabled;

    public NotesViewPager(Context context) {
        super(context);
        scanScrollEnabled = false;
    }

    public NotesViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scanScrollEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean flag;
        try {
            // The && short-circuits, so with the flag false the base pager never sees the event
            // and cannot start a drag.
            flag = scanScrollEnabled && super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "onInterceptTouchEvent ", e);
            flag = false;
        }
        return flag;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean flag;

        try {
            flag = scanScrollEnabled && super.onTouchEvent(ev);
        } catch (Exception e) {
            NoteLog.errorWithTrace(TAG, "onTouchEvent ", e);
            flag = false;
        }
        return flag;
    }

    public void setScanScroll(boolean scanScroll) {
        scanScrollEnabled = scanScroll;
    }
}

package com.android.notes.widget.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The list of search results. When it holds no rows it shows a notify text ("no notes found") in
 * the middle of the list; a tap on the empty area can take the search back to normal (click will
 * back). The holding mode lets the list follow a holding header's pull.
 */
public class LKListView extends ListView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String notifyText;
    private boolean notifyVisible;
    private boolean clickWillBack;
    private boolean holdingModeEnabled = true;
    private int notifyVerticalPos = -1;
    private SearchControl searchControl;

    public LKListView(Context context) {
        this(context, null);
    }

    public LKListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public LKListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0x66000000);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics()));
        setWillNotDraw(false);
    }

    public void setSearchControl(SearchControl control) {
        this.searchControl = control;
    }

    public void setClickWillBack(boolean back) {
        this.clickWillBack = back;
    }

    public void setListHoldingModeEnabled(boolean enabled) {
        this.holdingModeEnabled = enabled;
    }

    public boolean isListHoldingModeEnabled() {
        return holdingModeEnabled;
    }

    public void setNotifyText(String text) {
        this.notifyText = text;
        invalidate();
    }

    public void setNotifyVisible(boolean visible) {
        this.notifyVisible = visible;
        invalidate();
    }

    public void showNotifyText(boolean show) {
        setNotifyVisible(show);
    }

    /** Vertical position (px from the top) of the notify text; -1 centres it. */
    private void setNotifyVerticalPos(int pos) {
        this.notifyVerticalPos = pos;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (notifyVisible && !TextUtils.isEmpty(notifyText)) {
            float y = notifyVerticalPos >= 0 ? notifyVerticalPos : getHeight() / 2f;
            canvas.drawText(notifyText, getWidth() / 2f, y, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (clickWillBack && searchControl != null && ev.getActionMasked() == MotionEvent.ACTION_UP
                && pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION
                && (getAdapter() == null || getAdapter().isEmpty())) {
            searchControl.exitSearchState();
            return true;
        }
        return super.onTouchEvent(ev);
    }
}

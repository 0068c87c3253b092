package com.android.notes.paintingkit.ui.toolbar.dynamicarea;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.notes.paintingkit.ui.toolbar.DynamicArea;

/**
 * One panel of the toolbar's dynamic area (pen, eraser, text box, tape). It inflates its layout
 * the first time it is attached, stands in the area while its style is shown, and hears the pen's
 * changes meanwhile. Greyed, it shows but takes no touches.
 */
public abstract class BaseStyleBlock extends FrameLayout {
    protected final Context mContext;
    private boolean inflated;
    private boolean gray;
    private int penType = -1;

    public BaseStyleBlock(Context context) {
        super(context);
        mContext = context;
    }

    /** The panel's layout. */
    public abstract int getLayoutId();

    /** Finds and sets up the panel's views once its layout is inflated. */
    protected abstract void initViews(View root);

    private void ensureInflated() {
        if (!inflated) {
            inflated = true;
            View root = LayoutInflater.from(mContext).inflate(getLayoutId(), this, true);
            initViews(root);
        }
    }

    /** Shows the panel in the area for the pen type. */
    public void attach(DynamicArea area, int penType) {
        ensureInflated();
        if (getParent() != area) {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            area.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        this.penType = penType;
        onEnter(area, penType);
    }

    /**
     * The area moves on to another style (newStyle) for newPenType; the panel leaves it, unless the
     * new style is its own and it stays for the new pen.
     */
    public void detach(DynamicArea area, int newStyle, int newPenType) {
        onExit(area, penType, newPenType);
        if (getParent() == area) {
            area.removeView(this);
        }
    }

    /** Reads the pen's state again, as on entering. */
    public void refresh() {
        if (penType >= 0 && getParent() instanceof ViewGroup) {
            onEnter((ViewGroup) getParent(), penType);
        }
    }

    public int getPenType() {
        return penType;
    }

    public void onEnter(ViewGroup area, int penType) {
    }

    public void onExit(ViewGroup area, int oldPenType, int newPenType) {
    }

    public void setNightModeStyle(boolean nightMode) {
    }

    public void onPenColorChanged(int penType, int color) {
    }

    public void onPenSizeLevelChanged(int penType, int level) {
    }

    /** A parameter of the pen (its colour, size or pattern) changed from outside the panel. */
    public void onParamChanged(int paramType, int paramValue) {
        if (penType >= 0) {
            onEnter(this, penType);
        }
    }

    public void onViewStyleChanged(int viewStyle, boolean notePreSplitAndLandscape) {
    }

    public void updateLayout(int penType, boolean changeBoldRec) {
    }

    public void updateVisibility(int viewMode, boolean openColorCaseMainUi) {
    }

    public void setGray(boolean gray) {
        this.gray = gray;
        setAlpha(gray ? 0.3f : 1.0f);
    }

    public boolean isGray() {
        return gray;
    }

    @Override
    public boolean onInterceptTouchEvent(android.view.MotionEvent ev) {
        return gray || super.onInterceptTouchEvent(ev);
    }
}

/*
 * Frame container for a template paragraph that decides when to take touch events from its
 * children. While paragraph edit is on, it intercepts every event. Otherwise, when enabled, a move
 * gesture can call TempletUtils.enterParagraphEdit with paragraphStart + 1, once per touch
 * sequence. While attached, it forwards system fillet changes from ThemeColorManager to an
 * optional Runnable.
 */
package com.android.notes.templet.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.android.notes.templet.GestureHelper;
import com.android.notes.templet.TempletUtils;

import theme.ThemeColorManager;

import vivo.app.themeicon.SystemFilletListener;

public class ParagraphEditLayout extends FrameLayout {
    protected boolean paragraphEdit = false;
    private boolean disablePressed = false;
    private GestureHelper gestureHelper;
    private boolean viewEnabled = true;
    private boolean swipeEnterParaEdit = false;
    private int paragraphStart;
    /**
     * Down time of the last intercepted move. Matching it against each event's down time limits
     * entry to one per gesture.
     */
    private long lastDownTime;
    private Runnable filletCallback;

    /**
     * Added on attach and removed on detach; it does nothing until a callback is set.
     */
    private final SystemFilletListener filletListener = new SystemFilletListener() {
        public void onSystemFilletChanged(int oldFillet, int newFillet) {
            if (filletCallback != null) {
                filletCallback.run();
            }
        }
    };

    public ParagraphEditLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParagraphEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestureHelper(context);
    }


    private void initGestureHelper(Context context) {
        this.gestureHelper = new GestureHelper(context);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeColorManager.getInstance().addSystemFilletListener(this.filletListener);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeColorManager.getInstance().removeSystemFilletListener(this.filletListener);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (viewEnabled) {
            // Non-move events and any event during paragraph edit land here. In paragraph edit the
            // event is claimed from the children.
            if (!gestureHelper.isMoveGesture(ev) || this.paragraphEdit) {
                if (paragraphEdit) {
                    return true;
                }
            } else {
                // Enter paragraph edit only once per touch sequence.
                if (lastDownTime != ev.getDownTime()) {
                    if (swipeEnterParaEdit) {
                        TempletUtils.enterParagraphEdit(paragraphStart + 1);
                    }
                }
                // Recorded even when swipe entry is off, so turning it on mid-gesture waits for
                // the next touch.
                lastDownTime = ev.getDownTime();
            }
        } else if (paragraphEdit) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true while swipe entry is on keeps this view the target for the rest of the
        // gesture.
        return super.onTouchEvent(ev) || swipeEnterParaEdit;
    }

    public void setDisablePressed(boolean disablePressed) {
        this.disablePressed = disablePressed;
    }

    public void setIsNeedSwipeEnterParaEdit(boolean swipeEnterParaEdit) {
        this.swipeEnterParaEdit = swipeEnterParaEdit;
    }

    public void setIsParagraphEdit(boolean paragraphEdit) {
        this.paragraphEdit = paragraphEdit;
    }

    public void setParagraphStart(int paragraphStart) {
        this.paragraphStart = paragraphStart;
    }

    public void setPressed(boolean pressed) {
        // With disablePressed set, pressed changes are dropped and the current state stays.
        if (!this.disablePressed) {
            super.setPressed(pressed);
        }
    }

    public void setSystemFilletChangeCallback(Runnable runnable) {
        this.filletCallback = runnable;
    }

    public void setViewState(boolean enabled) {
        this.viewEnabled = enabled;
    }
}

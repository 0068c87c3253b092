/*
 * Edit text for shorthand notes that adds tap, long-press and right-click handling for
 * ShorthandImageSpan images. A touch down records the point, checks it against each image span's
 * bounds and posts a one-second long-press task. Up, cancel, or a down or move gesture reported by
 * GestureHelper removes that task. On a span, a right-click or the long-press task opens a popup
 * whose item clicks go to the ShorthandEditListener's cut, share and paste actions, and a plain
 * tap calls onTapUp. When focus changes are flagged as ignored, they run inside a temporary
 * detach, and a selection keeps the view pressed while unfocused.
 */
package com.android.notes.templet.shorthand;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemProperties;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.Toast;

import com.android.notes.templet.GestureHelper;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.vcd.NotesStatistics;
import com.android.notes.widget.EditTextExtension;
import com.torviria.widget.popup.VListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import menu.MenuItemData;

@SuppressLint({"AppCompatCustomView"})
public class ShorthandEditText extends EditTextExtension {
    private static final String TAG = ShorthandEditText.class.getSimpleName();
    // Set by LongPressTask when the listener allows a menu, and reset on every down. While set,
    // onTouchEvent claims events without EditText handling.
    private boolean longPressed;
    // Whether the current gesture began on an image span. Cleared on cancel, and on up only when
    // the view is editable.
    private boolean onSpan;
    private ShorthandEditListener editListener;
    private float downX;
    private float downY;
    private VListPopupWindow popupWindow;
    // Set when a right-click opened the menu on down, so the matching up is not taken as a tap.
    private boolean popupShown;
    private Context context;
    private GestureHelper gestureHelper;
    private boolean focusChangeIgnored;
    // Set when focus is lost with a selection. pressedState then holds the last requested pressed
    // value, for restoring on refocus.
    private boolean focusLostPressed;
    private boolean pressedState;

    private LongPressTask longPressTask = new LongPressTask();

    public ShorthandEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.gestureHelper = new GestureHelper(context);
        NotesUtils.initEditText(this, this.context);
    }

    private void cancelLongPress() {
        getHandler().removeCallbacks(longPressTask);
    }

    // Tests the raw touch coordinates against each span's stored bounds and returns at the first
    // hit. Text with no such spans gives false.
    private boolean isTouchOnSpan(float x, float y) {
        Editable text = getText();
        getOffsetForPosition(x, y);
        for (ShorthandImageSpan imageSpan : (ShorthandImageSpan[]) text.getSpans(0, text.length(), ShorthandImageSpan.class)) {
            if (imageSpan.getBounds().contains(x, y)) {
                return true;
            }
        }
        return false;
    }


    // Matches the clicked item's title against the same resource strings used to build the menu,
    // so item order does not matter. Clicks inside the fast-click window are ignored. While the
    // sys.super_power_save property is true, share is refused with a toast after the popup is
    // dismissed.
    private void onMenuItemClick(VListPopupWindow listPopupWindow, List list, Context context, AdapterView adapterView, View view, int position, long id) {
        if (!StaticUtils.isFastClick()) {
            if (listPopupWindow.isShowing()) {
                listPopupWindow.dismiss();
            }
            String title = ((com.torviria.widget.popup.a_2) list.get(position)).j();
            if (TextUtils.equals(title, context.getString(2131757453)) || TextUtils.equals(title, context.getString(2131755460))) {
                this.editListener.onCutAction();
            } else if (TextUtils.equals(title, context.getString(2131755897))) {
                StatisticsUtils.reportEvent("054|001|01|040", true, "module_name", "3");
                if (SystemProperties.getBoolean("sys.super_power_save", false)) {
                    Context context2 = this.context;
                    Toast.makeText(context2, context2.getResources().getString(2131757527), 0).show();
                    return;
                }
                this.editListener.onShareAction();
            } else if (TextUtils.equals(title, context.getString(2131755792))) {
                this.editListener.onPasteAction();
            }
        }
    }

    private void dismissPopup() {
        // A second call finds the field null and does nothing.
        VListPopupWindow listPopupWindow = this.popupWindow;
        if (listPopupWindow != null) {
            listPopupWindow.C0();
            this.popupWindow = null;
        }
    }

    // Bypasses the override below, leaving focusLostPressed handling and pressedState untouched.
    private void setPressedSuper(boolean z) {
        super.setPressed(z);
    }

    public boolean isSpanLongPressed() {
        return this.onSpan && this.longPressed;
    }

    public boolean isNotOnSpan() {
        return !this.onSpan;
    }

    // On losing focus with a selection, it saves the pressed state and forces pressed on if it was
    // off. On regaining focus, it clears the flag first, so setPressed restores the saved value
    // instead of forcing true.
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        LogUtils2.debug(TAG, "onFocusChanged   mFocusChangeIgnored = " + this.focusChangeIgnored);
        if (this.focusChangeIgnored) {
            boolean hasSelection = super.hasSelection();
            if (focused) {
                boolean wasFocusLostPressed = this.focusLostPressed;
                this.focusLostPressed = false;
                dispatchStartTemporaryDetach();
                super.onFocusChanged(focused, direction, previouslyFocusedRect);
                if (wasFocusLostPressed) {
                    setPressed(this.pressedState);
                }
                dispatchFinishTemporaryDetach();
                return;
            }
            if (hasSelection) {
                this.focusLostPressed = true;
                this.pressedState = isPressed();
            }
            dispatchStartTemporaryDetach();
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
            if (hasSelection && !this.pressedState) {
                setPressedSuper(true);
            }
            dispatchFinishTemporaryDetach();
            return;
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean isDownGestureStart = this.gestureHelper.isDownGesture(event);
        boolean isMoveGesture = this.gestureHelper.isMoveGesture(event);

        boolean triggerClick = false;
        int action = event.getAction();
        // Up and cancel both remove the pending long press. On up, an editable view calls onTapUp
        // only for a span touch with no long press and no right-click popup.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_CANCEL) {
                    cancelLongPress();
                    onSpan = false;
                }
            } else {
                cancelLongPress();
                if (!readOnly) {
                    if (longPressed || !onSpan || popupShown) {
                        triggerClick = false;
                    } else {
                        this.editListener.onTapUp();
                        triggerClick = true;
                    }
                    onSpan = false;
                }
            }
        } else {
            this.downX = event.getX();
            this.downY = event.getY();
            this.popupShown = false;
            this.longPressed = false;
            this.onSpan = isTouchOnSpan(this.downX, this.downY);
            // The delay is 1000 ms, and LongPressTask runs only if nothing removes it first.
            getHandler().postDelayed(this.longPressTask, 1000);

            // A right-click on a span opens the menu at once.
            if (this.onSpan && event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
                PointF point = new PointF(this.downX, this.downY);
                showRightClickMenu(this.context, this, point);
                cancelLongPress();
                this.popupShown = true;
            }
        }
        // Runs after the down branch, so a down that GestureHelper reports as a gesture start
        // removes the task just posted.
        if (isDownGestureStart || isMoveGesture) {
            cancelLongPress();
        }
        // A fired long press or a gesture on a span returns true without calling EditText's
        // handler. A detached or zero-size view returns false.
        triggerClick |= this.longPressed || this.onSpan;
        if (!triggerClick) {
            if (!isAttachedToWindow() || getWidth() == 0 || getHeight() == 0) {
                return false;
            }
            triggerClick |= super.onTouchEvent(event);
        }
        return triggerClick;
    }

    public void showRightClickMenu(Context context, View view, PointF point) {
        LogUtils2.debug(TAG, "showRightClickMenuPopup");
        // Does nothing without a listener or off a span. Read-only views offer only share.
        // Editable views put a cut item first, with its label chosen by selection mode, and paste
        // last.
        if (this.editListener != null && this.onSpan) {
            List list = new ArrayList();
            NotesStatistics.reportEvent(this.context, "054|001|02|040", NotesStatistics.DEFAULT_EVENT_TYPE, null, null, false);
            boolean isInSelectionMode = this.editListener.isInSelectionMode();
            if (!this.readOnly) {
                if (!isInSelectionMode) {
                    list.add(new MenuItemData(context.getString(2131757453), false, null, false));
                } else {
                    list.add(new MenuItemData(context.getString(2131755460), false, null, false));
                }
            }
            list.add(new MenuItemData(context.getString(2131755897), false, null, false));
            if (!this.readOnly) {
                list.add(new MenuItemData(context.getString(2131755792), false, null, false));
            }
            VListPopupWindow listPopupWindow = new VListPopupWindow(context);
            ((ListPopupWindow) listPopupWindow).setModal(true);
            listPopupWindow.setAnchorView(view);
            listPopupWindow.f1(StaticUtils.getNavigationBarHeight());
            if (point != null) {
                listPopupWindow.T0((int) point.x, (int) point.y);
            }
            listPopupWindow.U0(list);
            listPopupWindow.K0(true);
            listPopupWindow.H0(1);
            ((ListPopupWindow) listPopupWindow).setOnItemClickListener((adapterView, view2, i, id) -> onMenuItemClick(listPopupWindow, list, context, adapterView, view2, i, id));
            listPopupWindow.show();
            // Stored so dismissPopup can clear it.
            this.popupWindow = listPopupWindow;
            listPopupWindow.K(() -> dismissPopup());
        }
    }

    public void setFocusChangeIgnored(boolean z) {
        this.focusChangeIgnored = z;
    }

    public void setOnEditListener(ShorthandEditListener shorthandEditListener) {
        this.editListener = shorthandEditListener;
    }

    // While focusLostPressed is set the view is held pressed. pressedState always records the
    // requested value.
    public void setPressed(boolean z) {
        if (this.focusLostPressed) {
            super.setPressed(true);
        } else {
            super.setPressed(z);
        }
        this.pressedState = z;
    }

    // Runs on the view's handler one second after down unless removed. longPressed is set whenever
    // the listener allows a menu, even off a span, but the menu opens only on a span with editing
    // not locked.
    private class LongPressTask implements Runnable {
        LongPressTask() {
        }

        public void run() {
            if (editListener.canShowMenu()) {
                longPressed = true;
                if (onSpan && !editListener.isEditLocked()) {
                    PointF point = new PointF(downX, downY);
                    showRightClickMenu(context, ShorthandEditText.this, point);
                }
            }
        }
    }

    // Supplied through setOnEditListener. The long-press task and the up handling call it without
    // a null check, so it must be set before touches arrive.
    public interface ShorthandEditListener {
        boolean isEditLocked();

        boolean isInSelectionMode();

        boolean canShowMenu();

        void onCutAction();

        void onPasteAction();

        void onShareAction();

        void onTapUp();
    }
}

/*
 * Lets a drag on a text selection handle leave the text: once the handle passes the top or bottom
 * edge, the gesture goes to a listener instead of the platform editor. Reflection reads the
 * Editor's private selection controller, its start and end handle views, and its magnifier
 * animator. The custom action mode callback attaches per-handle touch listeners each time the
 * selection menu is created or prepared. When a handle crosses an edge, it is detached from the
 * controller and made transparent, the action mode is finished and the magnifier dismissed. Later
 * events go to TextSelectOOBListener with a Y in window coordinates, and onTouchEvent can route
 * the rest of a gesture through a listener set on the RecyclerView.
 */
package com.android.notes.ai.meet.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Editor;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.R;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ReflectUtils;
import com.torviria.widget.edittext.VEditText;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 劫持edittext 的手柄事件，中断其事件的消费
 */

public class MeetEditText extends VEditText {

    /**
     * Installed on the RecyclerView when onTouchEvent takes over. While takingOver is set it
     * swallows every event and forwards it with a window-relative Y. DOWN, UP or CANCEL end the
     * take-over and drop the cached offset so the next gesture measures it again. The listener
     * stays attached, but returns false once takingOver is cleared, so the list handles touches
     * normally.
     */
    private View.OnTouchListener recyclerTouchListener = new OnTouchListener() {


        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!takingOver) {
                return false;
            }
            if (oobListener != null) {
                oobListener.onTouchTracked(event, toLocalY(event.getRawY()));
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    LogUtils2.i("HookSelectHandleEditTex", "onTouch: isTakeOver true");
                    takingOver = false;
                    windowOffset = null;
            }
            return true;
        }
    };

    /**
     * Set by onTouchEvent when a selection drag passes an edge and shared with
     * recyclerTouchListener; while true, the view's own onTouchEvent skips the superclass.
     */
    private boolean takingOver = false;
    private Field magnifierAnimatorField;

    /**
     * Resolved once in initReflection; all lookups there share one try block, so one failure
     * leaves every later lookup unresolved.
     */
    private Field selectionControllerField;
    private Field startHandleField;
    private Field endHandleField;

    private Method dismissMethod;
    /**
     * Selection controller read from the Editor in attachHandleListeners; the handle views come
     * from it, and its handle fields are set to null when a handle goes out of bounds.
     */
    private Object cursorController;
    private RecyclerView recyclerView;
    private TextSelectOOBListener oobListener;
    /**
     * The two listeners differ only in the edge they test: the start handle checks the first line
     * and the top of the view, the end handle the last line and the bottom.
     */
    private final HandleTouchListener startHandleListener = new StartHandleListener();
    private HandleTouchListener endHandleListener = new EndHandleListener();

    // Actual screen position.
    private int[] screenLocation = new int[2];
    // Window position.
    private int[] windowLocation = new int[2];
    /**
     * Handle views captured by attachHandleListeners and set to null once an out-of-bounds drag
     * ends and they have been hidden.
     */
    private View startHandle;
    private View endHandle;

    /**
     * Live selection action mode, held from onCreateActionMode to onDestroyActionMode so an
     * out-of-bounds drag can finish it.
     */
    ActionMode actionMode;

    private Editor editor;
    /**
     * Difference between this view's screen Y and window Y, measured lazily by toLocalY and
     * cleared at each gesture start or end; null means not yet measured.
     */
    private Integer windowOffset;
    /**
     * Extra pixels, from a dimension resource, that a touch must pass beyond an edge before it
     * counts as out of bounds.
     */
    int handleMargin;

    public MeetEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initReflection();
    }

    public MeetEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initReflection();
    }

    /**
     * Converts a raw screen Y into window coordinates by subtracting the cached offset. Example: a
     * view at screen Y 300 and window Y 220 gives offset 80, so raw Y 500 becomes 420. Measuring
     * also refreshes windowLocation, which the handle listeners read afterwards.
     */
    private float toLocalY(float y) {
        if (windowOffset == null) {
            getLocationInWindow(windowLocation);
            getLocationOnScreen(screenLocation);
            windowOffset = screenLocation[1] - windowLocation[1];
        }
        return y - windowOffset;
    }

    /**
     * Reads the Editor's magnifier animator and invokes its dismiss method when one exists;
     * reflection errors are only logged, so edge handling goes on.
     */
    private void dismissMagnifier() {
        try {
            Object magnifierMotionAnimator = magnifierAnimatorField.get(editor);
            if (magnifierMotionAnimator != null) {
                ReflectUtils.invokeMethod(dismissMethod, magnifierMotionAnimator, null);
            }
        } catch (Exception e) {
            LogUtils2.e("HookSelectHandleEditTex", "dismissMagnifier: ", e);

        }


    }


    /**
     * Looks up the private Editor classes, fields and dismiss method by name and reads this
     * TextView's Editor. The action mode callback and handle margin are set after the catch, so
     * they are installed even when reflection fails.
     */
    private void initReflection() {
        try {
            // 手柄
            final Class<?> magnifierAnimatorClass = Class.forName("android.widget.Editor$MagnifierMotionAnimator");
            final Class<?> selectionModifierCursorControllerClass = Class.forName("android.widget.Editor$SelectionModifierCursorController");

            selectionControllerField = ReflectUtils.findField(Editor.class,
                    "mSelectionModifierCursorController");
            startHandleField = ReflectUtils.findField(selectionModifierCursorControllerClass,
                    "mStartHandle");

            endHandleField = ReflectUtils.findField(selectionModifierCursorControllerClass,
                    "mEndHandle");

            editor = (Editor) ReflectUtils.readField(this, TextView.class,
                    "mEditor");
            magnifierAnimatorField = ReflectUtils.findField(Editor.class,"mMagnifierAnimator");
            dismissMethod = ReflectUtils.findMethod(magnifierAnimatorClass, "dismiss", null);
        } catch (Exception e) {
            LogUtils2.e("HookSelectHandleEditTex", "init: ", e);
        }
        setCustomSelectionActionModeCallback(new SelectionActionCallback());
        handleMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.meet_handle_margins);

    }

    /**
     * Replaces the touch listener on each handle view with the start or end edge listener. It runs
     * on every create and prepare of the action mode because the handles are read from the
     * controller at that moment; a null controller or handle is skipped.
     */
    final void attachHandleListeners() {
        cursorController = ReflectUtils.getFieldValue(editor, selectionControllerField, Object.class);
        if (cursorController != null) {
            startHandle = ReflectUtils.getFieldValue(cursorController, startHandleField, View.class);
            if (startHandle != null) {
                startHandle.setOnTouchListener(startHandleListener);
            }
            endHandle = ReflectUtils.getFieldValue(cursorController, endHandleField, View.class);
            if (endHandle != null) {
                endHandle.setOnTouchListener(endHandleListener);
            }

        }
    }


    /**
     * Selection start can exceed end after the handles cross, so these return the ordered ends.
     * Example: start 12 and end 5 give real start 5 and real end 12.
     */
    final int getRealSelectionEnd() {
        return Math.max(getSelectionStart(), getSelectionEnd());
    }

    final int getRealSelectionStart() {
        return Math.min(getSelectionStart(), getSelectionEnd());
    }

    /**
     * With a listener set, a move over a non-empty selection checks whether either end sits on the
     * first or last line and the touch is past that edge. If so, it notifies the listener and
     * starts the take-over; with a RecyclerView it lets the parent intercept again and routes the
     * rest of the gesture through recyclerTouchListener. While taking over, the superclass sees no
     * events and false is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (oobListener == null) {
            // 可尽快返回
            return super.onTouchEvent(event);
        }
        boolean eventConsumed = false;
        final int action = event.getAction();

        if (action == MotionEvent.ACTION_MOVE) {
            if (getSelectionEnd() != getSelectionStart()) {

                // viewY is 0 here because event.getY() is already relative to this view. Example
                // for the end handle: height 400 and margin 20, so y 430 gives 430-0-400-20=10 and
                // passes.
                if (oobListener != null && (startHandleListener.isAtEdge() &&
                        startHandleListener.isPastEdge(event.getY(), 0) ||
                        endHandleListener.isAtEdge() &&
                                endHandleListener.isPastEdge(event.getY(), 0))) {

                    oobListener.onOutOfBounds();
                    takingOver = true;

                    if (recyclerView != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        recyclerView.setOnTouchListener(recyclerTouchListener);
                    }
                }
            }
        }
        if (!takingOver) {
            eventConsumed = super.onTouchEvent(event);
        } else if (recyclerView == null && (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL)) {
            // Without a RecyclerView listener, the gesture end is seen here instead.
            takingOver = false;
            windowOffset = null;
        }
        return eventConsumed;
    }

    public void setOnTextSelectOOBListener(TextSelectOOBListener listener) {
        this.oobListener = listener;
    }

    public void setRecyclerView(RecyclerView view) {
        recyclerView = view;
    }

    private class StartHandleListener extends HandleTouchListener {

        /**
         * True when the lower selection end lies within the first layout line, at or before that
         * line's end offset.
         */
        @Override
        boolean isAtEdge() {
            return getRealSelectionStart() <= getLayout()
                    .getLineEnd(0);
        }

        /**
         * Passes when the touch is above viewY by more than one line height plus the margin.
         * Example: viewY 200, line height 50, margin 10; y 130 gives 200-130-50-10=10 and passes,
         * while y 150 gives -10 and does not.
         */
        @Override
        boolean isPastEdge(float y, float viewY) {
            // Windows y 坐标向下
            return viewY - y - getLineHeight() - handleMargin > 0;
        }
    }

    private class EndHandleListener extends HandleTouchListener {

        /**
         * True when the upper selection end is at or after the start offset of the last layout
         * line.
         */
        @Override
        boolean isAtEdge() {
            return getRealSelectionEnd() >= getLayout().getLineStart(getLineCount() - 1);
        }

        /**
         * Passes when the touch is below viewY plus view height plus margin. Example: viewY 200,
         * height 600, margin 10; y 820 gives 820-200-600-10=10 and passes.
         */
        @Override
        boolean isPastEdge(float y, float viewY) {
            // Views y 坐标向下
            return y - viewY - getHeight() - handleMargin > 0;
        }
    }

    /**
     * Set on a handle view. It returns true only while its handle is out of bounds, so until the
     * crossing the handle's own dragging continues.
     */
    private abstract class HandleTouchListener implements OnTouchListener {

        private boolean outOfBounds = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (oobListener == null) {
                return false;
            }
            // 当发生越界时，对 Touch 事件的监听， 去捕获按压的手势
            if (outOfBounds && (oobListener != null && event.getAction() != MotionEvent
                    .ACTION_CANCEL)) {
                oobListener.onTouchTracked(event, toLocalY(event.getRawY()));
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    outOfBounds = false;
                    windowOffset = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // toLocalY is evaluated before windowLocation[1] is read, so on the first move
                    // after DOWN the window position is fresh when the edge test uses it.
                    if (!outOfBounds && isAtEdge() &&
                            isPastEdge(toLocalY(event.getRawY()), windowLocation[1])) {
                        LogUtils2.i("HookSelectHandleEditTex", "HandleOutOfBounds ");
                        outOfBounds = true;
                        try {
                            // Detaches both handles from the controller and makes them invisible
                            // while the listener takes over; the local handle fields are kept so
                            // they can be hidden when the gesture ends.
                            ReflectUtils.setFieldValue(cursorController, "mStartHandle", null);
                            ReflectUtils.setFieldValue(cursorController, "mEndHandle", null);
                            startHandle.setAlpha(0);
                            endHandle.setAlpha(0);
                        } catch (Exception e) {
                            LogUtils2.e("HookSelectHandleEditTex", "onTouch: ", e);
                        }
                        if (oobListener != null) {
                            oobListener.onOutOfBounds();
                        }
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                        dismissMagnifier();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // After an out-of-bounds drag, the detached handles are hidden through the
                    // private HandleView hide method and then forgotten.
                    if (outOfBounds) {
                        if (startHandle != null || endHandle != null) {
                            try {
                                Class<?> handleViewClass = Class.forName("android.widget.Editor$HandleView");
                                ReflectUtils.invokeDeclaredMethod(startHandle, handleViewClass, "hide", null, null);
                                ReflectUtils.invokeDeclaredMethod(endHandle, handleViewClass, "hide", null, null);
                            } catch (ClassNotFoundException e) {
                                LogUtils2.e("HookSelectHandleEditTex", "onTouch: ", e);
                            }
                            startHandle = endHandle = null;
                        }
                    }
                    // Each gesture end clears the flag and cached offset, so false is returned and
                    // the next gesture starts fresh.
                    outOfBounds = false;
                    windowOffset = null;
                    break;
            }
            return outOfBounds;
        }

        abstract boolean isAtEdge();

        abstract boolean isPastEdge(float y, float viewY);
    }

    /**
     * Receives a selection drag that leaves the text: onOutOfBounds when an edge is crossed, then
     * onTouchTracked for later events. The Y value passed comes from toLocalY, so it is in window
     * coordinates rather than raw.
     */
    public interface TextSelectOOBListener {

        /**
         * @param event      事件
         * @param touchRawY 坐标
         */
        void onTouchTracked(MotionEvent event, float touchRawY);

        /**
         * 手柄拖出边界时回调
         */
        void onOutOfBounds();
    }

    /**
     * Keeps the default menu items, since onActionItemClicked returns false, and uses create and
     * prepare to reattach the handle listeners and track the live action mode.
     */
    class SelectionActionCallback implements ActionMode.Callback {

        SelectionActionCallback() {
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            attachHandleListeners();
            actionMode = mode;
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            attachHandleListeners();
            return true;
        }
    }

}

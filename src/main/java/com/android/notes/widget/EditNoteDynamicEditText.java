/*
 * An editor text field that, before every frame, checks whether the selection anchor view from
 * SelectionAnchorProvider sits below the editor's bottom menu on screen. When it does, the
 * selection collapses to its start, and if a range was selected the one scroll that follows is
 * suppressed through skipNextScroll. The pre-draw listener is added when the view attaches to a
 * window and removed when it detaches. The bottom menu is looked up lazily from the enclosing
 * editor root and then cached.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.android.notes.R;
import com.android.notes.utils.LogUtils2;

/**
 * EditText in notes editor
 */
public class EditNoteDynamicEditText extends EditText {

    private final SelectionAnchorProvider anchorProvider = new SelectionAnchorProvider(this);
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = new SelectionPreDrawListener();

    private View bottomMenu;
    /**
     * One-shot flag set in onPreDraw and cleared by the next bringPointIntoView call.
     */
    private boolean skipNextScroll;

    public EditNoteDynamicEditText(Context context) {
        super(context);
    }

    public EditNoteDynamicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditNoteDynamicEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean bringPointIntoView(int offset) {
        if (skipNextScroll) {
            skipNextScroll = false;
            // Returning false reports that no scroll happened.
            return false;
        } else {
            return super.bringPointIntoView(offset);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal on detach, so each attach period has one registration.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    /**
     * Resets the selection when the anchor lies below the bottom menu.
     */
    private class SelectionPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        /**
         * Reused on every frame so the check allocates nothing.
         */
        private final int[] anchorLocation = new int[2];
        private final int[] menuLocation = new int[2];

        @Override
        public boolean onPreDraw() {
            // anchor view is not ready, skip it
            if (anchorProvider.getAnchorView() == null) {
                // Returning true lets the frame draw as usual.
                return true;
            }

            if (bottomMenu == null) {
                // Retried on each frame until found; after that the cached view is used.
                findBottomMenu();
                if (bottomMenu == null) {
                    LogUtils2.warn("EditNoteDynamicEditText", "onPreDraw: not find mBottomMenu");
                    return true;
                }
            }
            bottomMenu.getLocationOnScreen(menuLocation);

            anchorProvider.getAnchorView().getLocationOnScreen(anchorLocation);
            // Anchor top taken as its y minus one line height, e.g. anchor at 1500 with a 60px
            // line gives 1440, which against a menu top of 1400 triggers the reset.
            int anchorTop = anchorLocation[1] - getLineHeight();
            if (anchorTop > menuLocation[1]) {
                // Set before setSelection so the scroll it causes is skipped; when there is only a
                // cursor the flag stays false and scrolling is untouched.
                skipNextScroll = hasSelection();
                LogUtils2.info("EditNoteDynamicEditText", "onPreDraw() called do setSelection start");
                setSelection(getSelectionStart());
            }

            return true;
        }

        private void findBottomMenu() {
            ViewParent node = getParent();
            // Walks up until a parent is not a ViewGroup; if no editor root is met, bottomMenu
            // stays null.
            while (node instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) node;
                if (group.getId() == R.id.editor_note_root) {
                    bottomMenu = group.findViewById(R.id.bottom_menu);
                    return;
                }
                node = node.getParent();
            }
        }
    }
}

/*
 * A ConstraintLayout for a to-do row that makes room for a fold toggle next to long LineTextView
 * content, places it by hand, and refreshes its label on the next pre-draw. onMeasure adds height
 * when the toggle cannot fit in the last line's free space, and sets wrapped when it must also
 * drop below the extra title. onLayout uses wrapped to reposition the toggle, and the extra title
 * too when wrapped. addFoldListener starts a one-shot pre-draw pass that notifies listeners,
 * updates the toggle, then unregisters itself and clears them. Folding does nothing until
 * setAllowFold(true).
 */
package com.android.notes.todo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.notes.R;
import com.android.notes.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class TodoFoldableLayout extends ConstraintLayout implements ViewTreeObserver.OnPreDrawListener {
    private LineTextView contentText;
    private TextView foldToggleView;
    private TextView extraView;
    private CheckBox checkBox;
    /**
     * Holds FoldListener objects; it is cleared after each pre-draw pass, so each added listener
     * hears exactly one notification.
     */
    private List listeners;
    /**
     * Prevents registering this pre-draw listener twice while a pass is still pending.
     */
    private boolean preDrawRegistered;
    /**
     * foldVisible and folded are recomputed in onLayout and again in onPreDraw.
     */
    private boolean foldVisible;
    private boolean folded;
    /**
     * False by default, so measuring and layout behave like a plain ConstraintLayout until
     * setAllowFold(true).
     */
    private boolean allowFold;
    /**
     * Set by onMeasure when the toggle needs its own row below the extra title, and read by
     * onLayout in the same pass.
     */
    private boolean wrapped = false;

    public TodoFoldableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ends the one-shot pass: clearing the flag lets the next addFoldListener register again.
     */
    private void resetPreDraw() {
        if (listeners != null) {
            listeners.clear();
        }
        getViewTreeObserver().removeOnPreDrawListener(this);
        preDrawRegistered = false;
    }

    /**
     * Registers with the ViewTreeObserver once, however many listeners are added before the next
     * draw.
     */
    public void addFoldListener(FoldListener listener) {
        if (listeners == null) {
            listeners = new ArrayList();
        }
        listeners.add(listener);
        if (!preDrawRegistered) {
            getViewTreeObserver().addOnPreDrawListener(this);
            preDrawRegistered = true;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentText = findViewById(R.id.to_do_text);
        foldToggleView = findViewById(R.id.to_do_text_fold);
        extraView = findViewById(R.id.to_do_text_extra_title);
        checkBox = findViewById(R.id.to_do_item_check_box);
    }

    /**
     * ConstraintLayout places the children first. The toggle then moves to the end of the
     * content's last line when there is room, to the bottom of the layout when no extra title
     * shows, or beside or below the extra title. RTL mirrors these cases with left edges and
     * Math.min.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        foldVisible = false;
        folded = false;

        // With folding off, foldVisible and folded stay false and children keep their constraint
        // positions.
        if (!allowFold) {
            return;
        }

        if (contentText != null && foldToggleView != null) {
            // Only content beyond its unfold limit gets a manually placed toggle; otherwise the
            // toggle keeps its constraint position.
            if (contentText.getVisibility() == View.VISIBLE && contentText.isOverUnfoldLimit()) {
                foldVisible = true;
                if (contentText.isFolded()) {
                    folded = true;
                } else {
                    folded = false;
                }
            } else {
                return;
            }
            int toggleWidth = foldToggleView.getMeasuredWidth();
            // Export builds reserve 5 dp beyond the toggle's width, as onMeasure does, so both
            // passes choose the same case.
            if (DisplayUtils.isExportProject()) {
                toggleWidth += DisplayUtils.dpToPx(5);
            }

            int endY;
            if (!DisplayUtils.isRtl()) {
                ConstraintLayout.LayoutParams toggleParams = (LayoutParams) foldToggleView.getLayoutParams();
                // In LTR, endX and endY are the toggle's bottom-right corner; it is laid out back
                // from there by its measured size.
                int endX = getRight() - toggleParams.rightMargin;

                if (contentText.isSpaceAtLastLineAbove(toggleWidth)) {
                    // Keeps the toggle no further left than the end of the last line's text. For
                    // example, content right 900, free space 300 and toggle 120 give 720; against
                    // an endX of 1000 from the margin, max keeps 1000.
                    endX = Math.max(endX, contentText.getRight() - contentText.getSpaceAtLastLine() + foldToggleView.getMeasuredWidth());
                    endY = (int) (contentText.getY() + contentText.getPaddingTop() + contentText.getLineBoundsAt(0, false).bottom) + foldToggleView.getPaddingBottom();
                } else {
                    if (extraView == null || extraView.getVisibility() != View.VISIBLE) {
                        // With no visible extra title, the toggle sits in the strip onMeasure
                        // added at the bottom.
                        endY = getMeasuredHeight() - getPaddingBottom() + foldToggleView.getPaddingBottom();
                    } else {
                        if (wrapped) {
                            // When wrapped, the toggle goes directly under the content, and the
                            // extra title is moved below it afterwards.
                            endY = contentText.getBottom() + foldToggleView.getMeasuredHeight() - foldToggleView.getPaddingTop();
                        } else {
                            // Otherwise the toggle shares the extra title's row, placed after the
                            // title and top-aligned with it less its own top padding.
                            endX = Math.max(endX, extraView.getRight() + foldToggleView.getMeasuredWidth() - foldToggleView.getPaddingLeft());
                            endY = extraView.getTop() + foldToggleView.getMeasuredHeight() - foldToggleView.getPaddingTop();
                        }
                    }
                }
                foldToggleView.layout(endX - foldToggleView.getMeasuredWidth(), endY - foldToggleView.getMeasuredHeight(), endX, endY);
            } else {
                ConstraintLayout.LayoutParams toggleParams = (LayoutParams) foldToggleView.getLayoutParams();
                // In RTL, endX is the toggle's left edge rather than its right.
                int endX = getLeft() + toggleParams.leftMargin;
                if (contentText.isSpaceAtLastLineAbove(toggleWidth)) {
                    endX = Math.min(endX, contentText.getLeft() + contentText.getSpaceAtLastLine() - foldToggleView.getMeasuredWidth());
                    endY = (int) (contentText.getY() + contentText.getPaddingTop() + contentText.getLineBoundsAt(0, false).bottom) + foldToggleView.getPaddingBottom();
                } else {
                    if (extraView == null || extraView.getVisibility() != View.VISIBLE) {
                        endY = getMeasuredHeight() - getPaddingBottom() + foldToggleView.getPaddingBottom();
                    } else {
                        if (wrapped) {
                            endY = contentText.getBottom() + foldToggleView.getMeasuredHeight() - foldToggleView.getPaddingTop();
                        } else {
                            endX = Math.min(endX, extraView.getLeft() - foldToggleView.getMeasuredWidth() + foldToggleView.getPaddingRight());
                            endY = extraView.getTop() + foldToggleView.getMeasuredHeight() - foldToggleView.getPaddingTop();
                        }
                    }
                }
                foldToggleView.layout(endX, endY - foldToggleView.getMeasuredHeight(), foldToggleView.getMeasuredWidth() + endX, endY);
            }

            if (wrapped) {
                // wrapped is set only when extraView exists and was visible at measure time. Its
                // top moves to the toggle's bottom less the toggle's bottom padding, and its
                // horizontal position is kept.
                extraView.layout(extraView.getLeft(), endY - foldToggleView.getPaddingBottom(), extraView.getRight(), endY - foldToggleView.getPaddingBottom() + extraView.getMeasuredHeight());
            }
        }
    }

    /**
     * When the toggle needs its own row, adds the toggle's height without its vertical padding.
     * For example, a toggle measured at 60 px with paddings 12 and 12 adds 36 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!allowFold) {
            return;
        }

        if (contentText != null && foldToggleView != null) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // wrapped is recomputed on each measure so a row that no longer needs it lays out
            // normally.
            wrapped = false;
            int toggleWidth = foldToggleView.getMeasuredWidth();

            if (DisplayUtils.isExportProject()) {
                toggleWidth += DisplayUtils.dpToPx(5);
            }

            // setMeasuredDimension runs only here; content under the limit keeps the superclass
            // size.
            if (contentText.getVisibility() == View.VISIBLE && contentText.isOverUnfoldLimit()) {
                if (!contentText.isSpaceAtLastLineAbove(toggleWidth)) {
                    if (extraView == null || extraView.getVisibility() != View.VISIBLE) {
                        height = height + foldToggleView.getMeasuredHeight() - foldToggleView.getPaddingTop() - foldToggleView.getPaddingBottom();
                    } else {
                        LayoutParams extraParams = (LayoutParams) extraView.getLayoutParams();
                        // LTR with a checkbox wraps when start margin + title width + end margin +
                        // toggle reserve + checkbox margin and width exceed getRight(). For
                        // example, 16+400+8+130+(16+48) = 618 exceeds a right edge of 600, so the
                        // row wraps.
                        if (!DisplayUtils.isRtl() && checkBox != null) {
                            LayoutParams checkBoxLayoutParams = (LayoutParams) checkBox.getLayoutParams();
                            int checkBoxWidth = checkBoxLayoutParams.getMarginStart() + checkBox.getMeasuredWidth();
                            if (extraParams.getMarginStart() + extraView.getMeasuredWidth() + extraParams.getMarginEnd() + toggleWidth + checkBoxWidth > getRight()) {
                                height = height + foldToggleView.getMeasuredHeight() - foldToggleView.getPaddingTop() - foldToggleView.getPaddingBottom();
                                wrapped = true;
                            }
                        } else {
                            // RTL, or no checkbox: wraps when the title's start margin minus the
                            // toggle reserve falls left of getLeft().
                            if (extraParams.getMarginStart() - toggleWidth < getLeft()) {
                                height = height + foldToggleView.getMeasuredHeight() - foldToggleView.getPaddingTop() - foldToggleView.getPaddingBottom();
                                wrapped = true;
                            }
                        }
                    }
                }
                setMeasuredDimension(width, height);
            }
        }
    }

    @Override
    public boolean onPreDraw() {
        // Listeners receive foldVisible as the last layout pass left it, before the update below.
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            ((FoldListener) listeners.get(i)).onFoldStateChanged(foldVisible);
        }

        if (contentText != null && foldToggleView != null) {
            // Mirrors onLayout's test; the label follows the content's current fold state, with
            // one string resource for folded and another for unfolded.
            if (contentText.getVisibility() == View.VISIBLE && contentText.isOverUnfoldLimit()) {
                foldVisible = true;
                foldToggleView.setVisibility(View.VISIBLE);
                foldToggleView.setEnabled(true);
                if (contentText.isFolded()) {
                    folded = true;
                    foldToggleView.setText(2131757831);
                } else {
                    folded = false;
                    foldToggleView.setText(2131757808);
                }
            } else {
                // Content within the limit hides and disables the toggle, and foldVisible keeps
                // the value from layout.
                foldToggleView.setVisibility(View.GONE);
                foldToggleView.setEnabled(false);
            }
        }

        resetPreDraw();
        return true;
    }

    /**
     * Turning folding off also turns it off in the content, hides the toggle, and requests layout
     * so the extra height and manual positions go away. Turning it on only sets the flag and waits
     * for the next measure.
     */
    public void setAllowFold(boolean allow) {
        allowFold = allow;

        if (!allow) {
            if (contentText != null) {
                contentText.setAllowFold(false);
            }

            if (foldToggleView != null) {
                foldToggleView.setVisibility(View.GONE);
                foldToggleView.setEnabled(false);
            }

            requestLayout();
        }
    }

    /**
     * Called once per registration with whether the toggle was showing at the last layout.
     */
    public interface FoldListener {
        void onFoldStateChanged(boolean bool);
    }
}

/*
 * Slides a list row's content sideways to reveal a selection check box that fades in with it.
 * While the animation runs, the parent's animation callbacks drive setSlideOffset; onSlideOpened
 * and onSlideClosed set the final positions. resetSlideView recomputes the width and redraws the
 * stored open or closed state without animating.
 */
package com.android.notes.slide;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.notes.R;
import com.android.notes.slide.helper.SlideViewHolder;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LayoutUtils;
import com.torviria.widget.selection.VCheckBox;

import appstate.AppStateUtils;

public abstract class BaseSlideViewHolder extends SlideViewHolder {

    /**
     * Slide width in dp: 46 on large layouts, otherwise 38. It is converted to pixels only when
     * resetSlideView runs.
     */
    private static final int slideButtonWidth;

    static {
        int leftMargin = 46;

        if (!AppStateUtils.isLargeLayout()) {
            leftMargin = 38;
        }
        slideButtonWidth = leftMargin;
    }

    public RelativeLayout contentLayout;
    public VCheckBox checkBox;
    public View swipeView;
    public FrameLayout container;

    public BaseSlideViewHolder(View itemView) {
        super(itemView);
        checkBox = itemView.findViewById(R.id.btn_sel);
        contentLayout = itemView.findViewById(R.id.content_layout);
        swipeView = itemView.findViewById(R.id.swipe_view);
        container = itemView.findViewById(R.id.container);
    }


    @Override
    public void setSlideOffset(int offset, float absValue) {
        // The parent passes -slideOffset × fraction, e.g. slideOffset 100px at fraction 0.5 gives
        // -50 and alpha 0.5. A negative scrollTo shifts the content 50px right, and the RTL sign
        // flip shifts it left instead.
        int margin = offset;
        if (DisplayUtils.isRtl()) {
            margin *= -1;
        }
        contentLayout.scrollTo(margin, 0);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setAlpha(absValue);
    }

    /**
     * called when the slide is closed
     */
    @Override
    public void onSlideClosed(int type) {
        contentLayout.scrollTo(0, 0);
        checkBox.setAlpha(0.0f);
        checkBox.setVisibility(View.INVISIBLE);
    }

    /**
     * called when the slide is opened
     */
    @Override
    public void onSlideOpened(int type) {
        // Matches the last frame of the forward animation, so a row shown without animating sits
        // where an animated one ends.
        contentLayout.scrollTo(DisplayUtils.isRtl() ? slideOffset : -slideOffset, 0);
        checkBox.setAlpha(1.0f);
        checkBox.setVisibility(View.VISIBLE);
    }

    @Override
    public void resetSlide() {
        super.resetSlide();
        // The box is unchecked at once, while the reverse animation is still sliding the row
        // closed.
        checkBox.setChecked(false);
    }

    /**
     * reset slide view to its current slide state
     */
    public void resetSlideView() {
        // Must run before onSlideToggle, because onSlideOpened reads the slideOffset that this
        // call sets.
        setSlideWidth(slideButtonWidth);
        swipeView.setTranslationX(LayoutUtils.getInstance().getSwipeTranslationX());
        contentLayout.setAlpha(1.0f);
        onSlideToggle();
    }
}

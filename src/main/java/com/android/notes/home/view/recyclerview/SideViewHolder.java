/*
 * Base holder for a note row that slides its content sideways to reveal a selection checkbox.
 * setSlideMode stores 30000 (on) or 20000 (off), passes that value to setSlideDuration and then
 * calls resetLayout. Each setSlideOffset call moves the action layout, the left action layout, the
 * label layout and the background together by one offset and sets the checkbox alpha. resetSlide
 * and startSlideAnimation first give the action layout a fixed pixel width and then post the
 * parent class's own method, and the slide listener's onSlideEnd returns the action layout to
 * MATCH_PARENT.
 */
package com.android.notes.home.view.recyclerview;

import anim.AnimViewBean;

import android.animation.Animator;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.notes.NoteListItem;
import com.android.notes.R;
import com.android.notes.slide.helper.SlideViewHolder;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.NotesListItemBgView;
import com.android.notes.widget.NotesNightImageView;
import com.android.notes.widget.label.NoteLabelLayout;
import com.torviria.widget.selection.VCheckBox;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import com.android.notes.utils.DeviceUtils4;
import com.android.notes.utils.ResourceUtils;
import slideanim.BaseResponse;

public abstract class SideViewHolder extends SlideViewHolder {
    /**
     * Passed to setSlideWidth by resetLayout: 46 on a large display, 38 otherwise.
     */
    public static final int SLIDE_WIDTH = DeviceUtils4.isLargeDisplay() ? 46 : 38;
    /**
     * Fixed-size list from Arrays.asList of the three views that always move together by the same
     * X offset.
     */
    private final List slideViews;
    public NoteListItem noteItem;
    public RelativeLayout contentLayout;
    public VCheckBox checkBox;
    private RelativeLayout actionLayout;
    private NotesNightImageView nightImageView;
    private int imageWidth;
    private int tagWidth;
    private int paddingTotal;
    private NotesListItemBgView bgView;
    private NoteLabelLayout labelLayout;
    /**
     * Holds 30000 or 20000 as set by setSlideMode, and is refreshed from getCurrentDelay on each
     * setSlideOffset call; the checkbox visibility rule compares it with 20000.
     */
    private int slideState;

    public SideViewHolder(View itemView) {
        super(itemView);
        checkBox = itemView.findViewById(R.id.selectCheckBox);
        contentLayout = itemView.findViewById(R.id.innerLayout);
        actionLayout = itemView.findViewById(R.id.rightActionLayout);
        nightImageView = itemView.findViewById(R.id.imageViewNight);
        // The item view must itself be a NoteListItem, or this cast throws.
        noteItem = (NoteListItem) itemView;
        // Pixel widths subtracted in updateLayoutWidth; paddingTotal counts the edge padding once
        // for each side.
        imageWidth = ResourceUtils.getDimensionPixelSize(R.dimen.SlidingLeftIcon) + ResourceUtils.getDimensionPixelSize(R.dimen.SlidingLeftIcon_margintEnd);
        tagWidth = ResourceUtils.getDimensionPixelSize(R.dimen.Tag_Marked_TV) + ResourceUtils.getDimensionPixelSize(R.dimen.Tag_separation);
        paddingTotal = ResourceUtils.getDimensionPixelSize(R.dimen.note_list_item_padding_edge) * 2;
        bgView = (NotesListItemBgView) this.getView(R.id.bg_layout);
        labelLayout = (NoteLabelLayout) itemView.findViewById(R.id.layout_label);
        this.slideViews = Arrays.asList(actionLayout, getView(R.id.left_action_layout), labelLayout);
        // Of this listener's callbacks only onSlideEnd acts, returning the action layout to its
        // normal layout.
        setSlideListener(new BaseResponse() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onSlideEnd(Animator animator, int state) {
                resetSlidePosition(actionLayout);
            }

            @Override
            public void onSlideStart(Animator animator, int state) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }
        });
    }

    private static void translateView(int offset, View view) {
        view.setTranslationX(offset);
    }

    /**
     * Runs the parent's resetSlide after this class's override has changed the layout, since the
     * override posts the call instead of making it at once.
     */
    private void finishSlideOpen() {
        super.resetSlide();
    }

    /**
     * Runs the parent's startSlideAnimation, which the override posts to the next animation frame.
     */
    private void finishSlideClose() {
        super.startSlideAnimation();
    }

    /**
     * Undoes updateLayoutWidth: the width goes back to MATCH_PARENT and the START_OF rule is
     * restored.
     */
    private void resetSlidePosition(View view) {
        // Every slide view and the background go back to zero offset.
        for (int i = 0; i < this.slideViews.size(); ++i) {
            ((View) this.slideViews.get(i)).setTranslationX(0);
        }

        this.bgView.setOffsetX(0.0f);
        // The start padding stays at slideOffset only when the current delay is 30000, the value
        // that setSlideMode(true) sets; otherwise it drops to 0.
        this.setContentPadding(this.getCurrentDelay() == 30000);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The explicit width is replaced by MATCH_PARENT, and the view again ends at the night
        // image view.
        params.addRule(RelativeLayout.START_OF, R.id.imageViewNight);
        view.setLayoutParams(params);
    }

    private void setLabelSelectMode(boolean on) {
        if (labelLayout != null) {
            labelLayout.setSelectMode(on);
        }

    }

    /**
     * Changes only the start padding and keeps the top, end and bottom padding; with a slideOffset
     * of 100 the content starts 100 px in.
     */
    private void setContentPadding(boolean select) {
        if (select) {
            this.contentLayout.setPaddingRelative(this.slideOffset, this.contentLayout.getPaddingTop(), this.contentLayout.getPaddingEnd(), this.contentLayout.getPaddingBottom());
        } else {
            this.contentLayout.setPaddingRelative(0, this.contentLayout.getPaddingTop(), this.contentLayout.getPaddingEnd(), this.contentLayout.getPaddingBottom());
        }
    }

    // 按列表项宽度减去边距、滑出偏移、图片和标签所占宽度来固定视图宽度
    private void updateLayoutWidth(View view, int slideOffset) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        // Example: an item width of 1000, edge padding of 16 per side (32 in total), a slideOffset
        // of 100, a visible 60 px night image and a 40 px tag give 1000 - 32 - 100 - 60 - 40 =
        // 768.
        int offset = this.noteItem.getWidth() - this.paddingTotal - slideOffset;
        if (this.nightImageView.getVisibility() == View.VISIBLE) {
            offset -= this.imageWidth;
        }

        if (this.noteItem.hasTopTag() || this.noteItem.hasMarkTag()) {
            offset -= this.tagWidth;
        }

        params.width = offset;
        // START_OF is dropped because the width is now explicit rather than bounded by the night
        // image view.
        params.removeRule(RelativeLayout.START_OF);
        view.setLayoutParams(params);
    }

    public final void resetLayout() {
        this.setSlideWidth(SLIDE_WIDTH);
        this.onSlideToggle();
    }

    public final void setSlideMode(boolean on) {
        int state;
        if (on) {
            state = 30000;
        } else {
            state = 20000;
        }

        this.setSlideDuration(state);
        this.slideState = state;
        this.resetLayout();
    }

    public void closeOpenSides(AnimViewBean bean) {
        // Each side is closed only when its view is translated, so both close calls can run for
        // one holder.
        if (this.getFrontView().getTranslationX() != 0) {
            this.closeLeftSideItem(bean);
        }

        if (this.getBackView().getTranslationX() != 0) {
            this.closeRightSideItem(bean);
        }
    }


    public abstract void closeLeftSideItem(AnimViewBean bean);

    public abstract void closeRightSideItem(AnimViewBean bean);

    public abstract View getFrontView();

    public abstract NoteListItem getListItem();

    public abstract View getBackView();

    public abstract void onSlideReset();

    public abstract void onSlideStartProgress(float dx);

    public abstract void onSlideEndProgress(float dx);

    public abstract void animateSlideOpenEnd(AnimViewBean bean);

    public abstract void animateSlideCloseEnd(AnimViewBean bean);

    public abstract void onSlideCloseAnimation();

    @Override
    public void setSlideOffset(int slideOffset, float alpha) {
        // In LTR the sign flips, so an offset of 100 moves the views to X -100; in RTL they move
        // to +100.
        if (!DisplayUtils.isRtl()) {
            slideOffset = -slideOffset;
        }

        this.slideState = this.getCurrentDelay();
        this.bgView.setOffsetX(slideOffset);
        int finalOffset = slideOffset;
        // A copy is needed because the lambda can capture only an effectively final variable.
        this.slideViews.forEach((Consumer<View>) (view) -> SideViewHolder.translateView(finalOffset, view));
        // The checkbox is removed from the layout only when it is fully transparent and the state
        // is 20000; in every other case it stays visible and takes the given alpha.
        if (alpha == 0.0F && this.slideState == 20000) {
            this.checkBox.setVisibility(View.GONE);
        } else {
            this.checkBox.setVisibility(View.VISIBLE);
        }

        this.checkBox.setAlpha(alpha);
        // The labels switch to select mode whenever the checkbox alpha is above zero.
        this.setLabelSelectMode(alpha != 0.0F);
    }

    @Override
    public void onSlideClosed(int state) {
        this.setContentPadding(false);
        this.checkBox.setAlpha(0.0F);
        this.checkBox.setVisibility(View.GONE);
        this.setLabelSelectMode(false);
    }

    @Override
    public void onSlideOpened(int state) {
        this.setContentPadding(true);
        this.checkBox.setAlpha(1.0F);
        this.checkBox.setVisibility(View.VISIBLE);
        this.setLabelSelectMode(true);
    }

    @Override
    public void resetSlide() {
        // A holder detached from the list only logs a warning and changes nothing.
        if (this.itemView.getParent() == null) {
            LogUtils2.warn("SideViewHolder", "slideOpen: itemView.getParent() == null");
        } else {
            this.setContentPadding(false);
            // Passing -slideOffset cancels the LTR sign flip, so in LTR the views move to
            // +slideOffset, with the checkbox fully opaque.
            this.setSlideOffset(-this.slideOffset, 1.0F);
            // Width with no slide offset subtracted; onSlideEnd later restores MATCH_PARENT.
            this.updateLayoutWidth(this.actionLayout, 0);
            // The parent's resetSlide runs as a later message, after the new layout params have
            // been set.
            this.actionLayout.post(() -> this.finishSlideOpen());
            this.checkBox.setChecked(false);
        }
    }

    @Override
    public void startSlideAnimation() {
        if (this.itemView.getParent() == null) {
            LogUtils2.warn("SideViewHolder", "slideOpen: itemView.getParent() == null");
        } else {
            // The width is narrowed by slideOffset. The checkbox is made visible but transparent,
            // so later setSlideOffset calls can raise its alpha, and the parent's
            // startSlideAnimation runs on the next animation frame.
            this.updateLayoutWidth(this.actionLayout, this.slideOffset);
            this.checkBox.setVisibility(View.VISIBLE);
            this.checkBox.setAlpha(0.0F);
            this.actionLayout.postOnAnimation(() -> this.finishSlideClose());
        }
    }
}

/*
 * Row holder for a history command list whose rows slide aside to show a delete checkbox.
 * setSlideOffset follows the drag: it shifts the content layout's start margin by the negated
 * offset and fades the checkbox with the slide fraction. onSlideOpened and onSlideClosed snap the
 * row to its end states: a 38dp margin with a full checkbox, or no margin with a gone checkbox.
 * resetSlideState sets the slide width and then triggers the toggle.
 */
package com.android.notes.widget.ai;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.slide.helper.SlideViewHolder;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.widget.SuggestHistoryCommandTextView;

public class HistoryCommandViewHolder extends SlideViewHolder {
    public ImageView icon;
    public TextView title;
    public SuggestHistoryCommandTextView commandText;
    public CheckBox checkBox;
    public LinearLayout contentLayout;
    public LinearLayout actionLayout;

    public HistoryCommandViewHolder(View itemView) {
        super(itemView);
        commandText = itemView.findViewById(R.id.history_command_text);
        icon = itemView.findViewById(R.id.ic_skill);
        title = itemView.findViewById(R.id.command_title);
        contentLayout = itemView.findViewById(R.id.content_layout);
        checkBox = itemView.findViewById(R.id.delete_check_box);
        actionLayout = itemView.findViewById(R.id.action_layout);
    }

    /**
     * The view's layout params must be MarginLayoutParams or the cast throws. setLayoutParams is
     * called again so the new margin is laid out.
     */
    public void setViewMarginStart(View view, int marginStart) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.setMarginStart(marginStart);
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void setSlideOffset(int offsetM, float fraction) {
        super.setSlideOffset(offsetM, fraction);
        LogUtils2.debug("HistoryCommandViewHolder", "doAnimationSet  offset =" + offsetM + ", fraction =" + fraction + ", mOffset =" + slideOffset);
        // The margin is the negated offset; an offset of -60 gives a start margin of 60px.
        setViewMarginStart(contentLayout, -1 * offsetM);
        // Only an exact fraction of 0 makes the checkbox GONE and frees its space; any partial
        // slide keeps it visible at that alpha.
        if (fraction == 0.0f) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
        }
        checkBox.setAlpha(fraction);
    }

    @Override
    public void onSlideClosed(int direction) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
        layoutParams.setMarginStart(0);
        contentLayout.setLayoutParams(layoutParams);
        checkBox.setAlpha(0.0f);
        checkBox.setVisibility(View.GONE);
    }

    @Override
    public void onSlideOpened(int direction) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
        // The open margin is 38dp, the same figure resetSlideState passes to setSlideWidth.
        layoutParams.setMarginStart(DisplayUtils.dpToPx(38.0F));
        contentLayout.setLayoutParams(layoutParams);
        checkBox.setAlpha(1.0f);
        checkBox.setVisibility(View.VISIBLE);
    }

    /**
     * The width is set before onSlideToggle runs, so the toggle works with that width.
     */
    public final void resetSlideState() {
        setSlideWidth(38);
        onSlideToggle();
    }

}

package com.android.notes.todo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.slide.helper.SlideViewHolder;
import com.android.notes.todo.view.LineTextView;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.widget.NotesSymbolImageView;
import com.torviria.widget.selection.VCheckBox;

public abstract class TodoSlideViewHolder extends SlideViewHolder {
    public ConstraintLayout rootLayout;
    public VCheckBox checkBox;
    public VCheckBox selectCheckBox;
    public ConstraintLayout contentLayout;
    public LineTextView contentText; // 待办内容
    public TextView dateText;         // 日期时间文本
    public NotesSymbolImageView symbolIcon;
    public ImageView iconView;
    public FrameLayout iconContainer;
    /**
     * setFromCloud sets this flag, and setSlideOffset and onSlideOpened read it when placing
     * contentLayout.
     */
    private boolean isFromCloud = false; //是否为云同步过来的数据

    public TodoSlideViewHolder(View itemView) {
        super(itemView);

        checkBox = itemView.findViewById(R.id.check_box);
        if (checkBox != null) {
            checkBox.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            // The description is read from checkBox at the moment the node is built, so it follows
            // the current checked state.
            checkBox.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    if (info == null) {
                        return;
                    }
                    info.setContentDescription(checkBox.isChecked() ?
                            NotesBaseApplication.getInstance().getApplicationContext().getResources().getString(R.string.notes_todo_accessibility_done) :
                            NotesBaseApplication.getInstance().getApplicationContext().getResources().getString(R.string.notes_todo_accessibility_not_done));
                    // The role description is added only when the node info carries an extras
                    // bundle.
                    if (info.getExtras() != null) {
                        info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", NotesBaseApplication.getInstance().getApplicationContext().getResources().getString(R.string.notes_todo_talkback_category_check_box));
                    }
                }
            });
        }
        selectCheckBox = itemView.findViewById(R.id.select_check_box);

        contentLayout = itemView.findViewById(R.id.content_layout);
        rootLayout = itemView.findViewById(R.id.item_root_Layout);
        contentText = itemView.findViewById(R.id.text_content);
        dateText = itemView.findViewById(R.id.tv_date_time);

        iconContainer = itemView.findViewById(R.id.todo_attachment_icon_layout);
        symbolIcon = itemView.findViewById(R.id.tv_repeat_symbol);
        iconView = itemView.findViewById(R.id.todo_attachment_icon);
    }

    private int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The value is rounded to the nearest pixel: 28dp at density 2.625 gives 73.5 + 0.5, which
        // truncates to 74.
        return (int) (dp * scale + 0.5f);
    }

    // 改变view的起始边距（单位：px）
    private void setMarginStartPx(View view, int px) {
        // The cast requires the view's layout params to be MarginLayoutParams, and throws
        // ClassCastException otherwise.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMarginStart(px);
        // Setting the params back is what makes the view re-layout with the new margin.
        view.setLayoutParams(params);
    }

    // 改变view的结束边距（单位：px）
    private void setMarginEndPx(View view, int px) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMarginEnd(px);
        view.setLayoutParams(params);
    }

    public void setFromCloud(boolean isFromCloud) {
        this.isFromCloud = isFromCloud;
        LogUtils2.d("TodoSlideViewHolder", "setFromCloud-isFromCloud:" + isFromCloud);
    }

    @Override
    public void setSlideOffset(int offset, float alpha) {
        // 将MATCH_PARENT的宽度固定为contentText当前宽度
        ViewGroup.LayoutParams layoutParams = contentText.getLayoutParams();
        // The width is changed in place, and it takes effect when setMarginStartPx below calls
        // setLayoutParams on contentText.
        if (layoutParams != null && layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.width = contentText.getWidth();
        }

        int offsetPx = DisplayUtils.isRtl() ? -offset : offset;
        if (contentLayout.getVisibility() == View.VISIBLE) {
            checkBox.setAlpha(alpha);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setAlpha(0);
            checkBox.setVisibility(View.GONE);
        }
        // The value 1 − 10 × alpha fades selectCheckBox over the first tenth of the slide. At
        // alpha 0 it is 1, at 0.05 it is 0.5, and from 0.1 up the box is transparent and disabled.
        float fakeCheckboxAlpha = 1 - alpha * 10;
        if (fakeCheckboxAlpha > 0 && fakeCheckboxAlpha < 1) {
            selectCheckBox.setAlpha(fakeCheckboxAlpha);
            selectCheckBox.setEnabled(true);
        } else if (fakeCheckboxAlpha <= 0) {
            selectCheckBox.setAlpha(0);
            selectCheckBox.setEnabled(false);
        } else {
            selectCheckBox.setAlpha(1);
            selectCheckBox.setEnabled(true);
        }
        selectCheckBox.setVisibility(View.VISIBLE);

        int offsetDp = DisplayUtils.isRtl() ? 24 : 28;
        // In LTR the margin is 28dp × (1 − alpha) + 16dp, which gives 44dp closed and 16dp open.
        // In RTL it is 24dp × (1 − alpha) + 20dp, which also goes from 44dp to 20dp.
        setMarginStartPx(contentText, dpToPx(contentText.getContext(), offsetDp * (1 - alpha)) + dpToPx(contentText.getContext(), DisplayUtils.isRtl() ? 20F : 16F));
        // The sliding part is converted first and then scaled and truncated, so it can differ by a
        // pixel from the contentText term.
        setMarginStartPx(dateText, (int) (dpToPx(contentText.getContext(), 28F) * (1 - alpha)) + dpToPx(contentText.getContext(), 16F));
        if (isFromCloud) {
            // offsetPx is already mirrored for RTL, so the margin is −offset in both directions.
            // An offset of 50 gives −50.
            setMarginStartPx(contentLayout, DisplayUtils.isRtl() ? offsetPx : -offsetPx);
        } else {
            setMarginStartPx(contentLayout, DisplayUtils.isRtl() ? offsetPx : (0 - offsetPx));
        }
        // In both directions this works out to 16dp × (1 − alpha) + offset, so the checkbox moves
        // opposite to contentLayout.
        setMarginStartPx(selectCheckBox, (int) (dpToPx(selectCheckBox.getContext(), 16F) * (1 - alpha)) - (DisplayUtils.isRtl() ? offsetPx : -offsetPx));
        // The end margin starts at the notes_todo_singel_line_content_margin_end dimension and
        // shrinks by 10dp × alpha.
        int rightMarginFactor = (int) (((NotesBaseApplication.getInstance().getResources()).getDimension(R.dimen.notes_todo_singel_line_content_margin_end)) - dpToPx(contentText.getContext(), 10 * alpha));
        setMarginEndPx(contentText, rightMarginFactor);
    }

    @Override
    public void onSlideClosed(int position) {
        checkBox.setAlpha(0);
        checkBox.setVisibility(View.GONE);
        selectCheckBox.setAlpha(1);
        selectCheckBox.setVisibility(View.VISIBLE);
        // The closed layout uses a 44dp start margin, the same value setSlideOffset gives at alpha
        // 0.
        setMarginStartPx(contentText, dpToPx(contentText.getContext(), 44F));
        setMarginStartPx(dateText, dpToPx(contentText.getContext(), 44F));
        setMarginStartPx(contentLayout, 0);
        setMarginStartPx(selectCheckBox, dpToPx(selectCheckBox.getContext(), 16F));
        setMarginEndPx(contentText, (int) ((NotesBaseApplication.getInstance().getResources()).getDimension(R.dimen.notes_todo_singel_line_content_margin_end)));
        // 恢复contentText的MATCH_PARENT宽度
        ViewGroup.LayoutParams layoutParams = contentText.getLayoutParams();
        // This undoes the width freeze from setSlideOffset, so the text fills its parent again.
        if (layoutParams != null && layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            contentText.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onSlideOpened(int position) {
        if (contentLayout.getVisibility() == View.VISIBLE) {
            checkBox.setAlpha(1);
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setAlpha(0);
            checkBox.setVisibility(View.GONE);
        }
        selectCheckBox.setAlpha(0);
        selectCheckBox.setVisibility(View.INVISIBLE);
        // The opened margins, 20dp in RTL and 16dp otherwise, match setSlideOffset at alpha 1.
        int offset = DisplayUtils.isRtl() ? 20 : 16;
        setMarginStartPx(contentText, dpToPx(contentText.getContext(), offset));
        setMarginStartPx(dateText, dpToPx(contentText.getContext(), 16F));
        if (isFromCloud) {
            // The start margin takes the inherited slideOffset value.
            setMarginStartPx(contentLayout, slideOffset);
        } else {
            setMarginStartPx(contentLayout, slideOffset);
        }
        setMarginStartPx(selectCheckBox, 0);
        // The end margin is the dimension minus 10dp, the same value setSlideOffset gives at alpha
        // 1.
        setMarginEndPx(contentText, (int) (((NotesBaseApplication.getInstance().getResources()).getDimension(R.dimen.notes_todo_singel_line_content_margin_end)) - dpToPx(contentText.getContext(), 10 * 1f)));
    }

    @Override
    public void resetSlide() {
        super.resetSlide();
        // After the base reset, the completion checkbox is also unchecked.
        checkBox.setChecked(false);
    }

    public final void restoreContent() {
        setSlideWidth(38);
        // The content alpha is set back to 1 before onSlideToggle runs with a slide width of 38.
        contentLayout.setAlpha(1f);
        onSlideToggle();
    }
}

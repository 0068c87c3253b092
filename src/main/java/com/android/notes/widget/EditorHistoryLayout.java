/*
 * A horizontal bar holding the undo and redo buttons of the note editor, inflated from a layout.
 * updateButtons picks their colour, text and background from the VIP resource flag, the highlight
 * flag and the layout direction. On tablets, or when compact style is asked for, both buttons get
 * a fixed 16dp size. Separate methods tint the icons for dark mode and enable each button.
 */
package com.android.notes.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.notes.R;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.ResourceUtils2;

/**
 * Description: EditorHistoryLayout，在编辑笔记的底部操作栏中是以History History UI将编辑操作栈中的两个操作按键，由于存在RTL模式与VIP模式的显示差异，将逻辑过程进行封装
 */

public class EditorHistoryLayout extends LinearLayout {

    private NotesSymbolImageView revocationButton;
    private NotesSymbolImageView restoreButton;

    public EditorHistoryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EditorHistoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.notes_edit_history_layout, this);
        setOrientation(LinearLayout.HORIZONTAL);
        revocationButton = findViewById(R.id.edit_revocation_btn);
        restoreButton =  findViewById(R.id.edit_restore_btn);

        // On tablets the 16dp size is applied once at inflation.
        if(DeviceTypeChecker.isTablet()) {
            DensityUtils2.setSize(revocationButton, DisplayUtils.dpToPx(16));
            DensityUtils2.setSize(restoreButton, DisplayUtils.dpToPx(16));
        }
    }

    /**
     * Compact: the buttons take the tablet's fixed 16dp on any device.
     */
    public void setCompactStyle(boolean compact) {
        // Passing false leaves the current size as it is.
        if (compact) {
            DensityUtils2.setSize(revocationButton, DisplayUtils.dpToPx(16));
            DensityUtils2.setSize(restoreButton, DisplayUtils.dpToPx(16));
        }
    }

    public void updateButtons(boolean shouldNotHighlight) {
        boolean isVip = getResources().getBoolean(R.bool.notes_editor_is_vip);
        // Buttons use the enable colour and the enter backgrounds when the VIP resource is set or
        // when shouldNotHighlight is true, otherwise the disable colour and the exit backgrounds.
        boolean enable = isVip || shouldNotHighlight;
        ColorStateList buttonColor = getResources().getColorStateList(
                (enable) ? R.color.notes_editor_history_option_button_enable_color : R.color.notes_editor_history_option_button_disable_color, null);

        // Texts swap with layout direction: in RTL the revocation button gets the forward text and
        // restore the back text, in LTR the reverse, so each arrow follows the reading direction.
        String revocationText = ResourceUtils2.getString( 2131757591,
                (DisplayUtils.isRtl()) ? R.string.notes_edit_history_forward_content : R.string.notes_edit_history_back_content);

        String restoreText = ResourceUtils2.getString( 2131757591,
                !(DisplayUtils.isRtl()) ? R.string.notes_edit_history_forward_content: R.string.notes_edit_history_back_content);

        if (isVip || shouldNotHighlight) {
            // Backgrounds follow the same direction swap as the texts.
            int revocationBackgroundId = (DisplayUtils.isRtl()) ? R.drawable.notes_edit_history_forward_enter_bg : R.drawable.edit_history_back_enter_bg ;
            int restoreBackgroundId = !(DisplayUtils.isRtl()) ? R.drawable.notes_edit_history_forward_enter_bg : R.drawable.edit_history_back_enter_bg ;
            revocationButton.setSymbolTextAndColors(revocationText, buttonColor, revocationBackgroundId);
            restoreButton.setSymbolTextAndColors(restoreText, buttonColor, restoreBackgroundId);
        }else{
            int revocationBackgroundId = (DisplayUtils.isRtl()) ? R.drawable.notes_edit_history_forward_exit_bg : R.drawable.edit_history_back_exit_bg ;
            int restoreBackgroundId = !(DisplayUtils.isRtl()) ? R.drawable.notes_edit_history_forward_exit_bg : R.drawable.edit_history_back_exit_bg ;
            revocationButton.setSymbolTextAndColors(revocationText, buttonColor, revocationBackgroundId);
            restoreButton.setSymbolTextAndColors(restoreText, buttonColor, restoreBackgroundId);
        }
    }


    /**
     * Typed as NotesImageView; the stored buttons are NotesSymbolImageView instances.
     */
    public NotesImageView getEditRestoreBtn() {
        return restoreButton;
    }

    public NotesImageView getEditRevocationBtn() {
        return revocationButton;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /** Tints both arrows for the dark or the light bar. */
    public void updateDarkMode(boolean isDarkMode) {
        // A dark bar gets the light icon colour, a light bar the default one.
        ColorStateList tint = getResources().getColorStateList(isDarkMode
                ? R.color.bottom_toolbar_icon_light_color : R.color.bottom_toolbar_icon_color, null);
        revocationButton.setImageTintList(tint);
        restoreButton.setImageTintList(tint);
    }

    public void setRestoreEnabled(boolean enabled) {

        // Changes only the enabled state; colours and backgrounds are still set by updateButtons.
        restoreButton.setEnabled(enabled);
    }

    public void setRevocationEnabled(boolean enabled) {

        revocationButton.setEnabled(enabled);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}

/*
 * A horizontal title bar for the note editor that inflates its buttons from a layout, then
 * switches their visibility, enabled state and icons as the editor changes mode. Callers wire
 * clicks through setButtonClickListener with an integer type, then drive state through setters.
 * setGftSetBtnVisible, setUpdateIsParagraphEdit and setIsRecycle store flags that
 * setTitleNormalMode reads later, so they must be set before it runs to take effect.
 * refreshFinishState rebuilds the icons from the note's title state, and createFadeAnimator fades
 * the whole bar in or out.
 */
package com.android.notes.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import com.android.notes.R;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.NoteInfoUtils;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.widget.bottomtool.StateButton;

import com.android.notes.noteseditor.NotesSaveLoadHelper;

public class NotesEditWholeView extends LinearLayout implements IEditWholeView {
    private static final String TAG = "NotesEditWholeView";
    private StateButton backBtn = null;
    private StateButton moreBtn = null;
    private StateButton editBtn = null;
    private LinearLayout rightEditBtnGroup = null;
    private StateButton finishTv = null;
    private StateButton graffitiSettingBtn = null;
    private StateButton graffitiFinishBtn = null;
    /**
     * Whether the graffiti setting button should show; written by setGftSetBtnVisible and
     * setGraffitiGuidelineBtnVisible, read by setTitleNormalMode outside normal mode.
     */
    private boolean gftSetBtnVisible;
    private boolean isFullScreen;
    /**
     * When true, setTitleNormalMode keeps the undo/redo history row hidden outside normal mode.
     */
    private boolean isParagraphEdit;
    /**
     * When true, setTitleNormalMode hides the action buttons and skips all mode logic.
     */
    private boolean isRecycle;
    private Context context;
    private EditorHistoryLayout editorHistoryLy;

    public NotesEditWholeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        // Passing this as the root attaches the inflated children directly to this bar, so each
        // findViewById below searches this bar's own tree.
        View view = LayoutInflater.from(context).inflate(R.layout.notes_edit_titlebar, this);
        backBtn = view.findViewById(R.id.notes_edit_back_button);
        // The hover-enter event is posted with a fixed 150 ms delay, not sent at once, so it runs
        // after construction has returned.
        backBtn.postDelayed(() -> sendBackAccessibilityEvent(), 150L);
        moreBtn = view.findViewById(R.id.notes_edit_more_button);
        // Turns off the press animation for the more button only; the other buttons keep theirs.
        moreBtn.getClickAnimation().setSupportClickAnim(false);
        AccessibilityUtils.setAccessibilityButtonRole(moreBtn);
        editBtn = view.findViewById(R.id.notes_edit_button);
        finishTv = view.findViewById(R.id.tv_finish);
        AccessibilityUtils.setAccessibilityButtonDescription(finishTv, context.getResources().getString(R.string.note_delete_complete));
        rightEditBtnGroup = view.findViewById(R.id.rl_right_btn_wrap);
        graffitiSettingBtn = view.findViewById(R.id.graffiti_setting);
        graffitiFinishBtn = view.findViewById(R.id.graffiti_finish_button);
        editorHistoryLy = view.findViewById(R.id.editor_undo_redo_ly);
        DisplayUtils.switchNightmode(this, 0);
    }

    private void sendBackAccessibilityEvent() {
        backBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    @Override
    public View getTuyaView() {
        return null;
    }

    @Override
    public void setTuYaBtnEnabled(boolean isEnabled) {
    }

    @Override
    public void setTuyaBtnSelected(boolean selected) {
    }

    public void setScreenShotBtnSelected(boolean selected) {
    }

    @Override
    public void setUndoBtnEnabled(boolean isEnabled) {
    }

    @Override
    public void setRedoBtnEnabled(boolean isEnabled) {
    }

    /**
     * Only the more and edit buttons follow this flag; back and finish are left as they are.
     */
    @Override
    public void setIsPhoneSummarizing(boolean isPhoneSummarizing) {
        if (isPhoneSummarizing) {
            moreBtn.setEnabled(false);
            editBtn.setEnabled(false);
        } else {
            moreBtn.setEnabled(true);
            editBtn.setEnabled(true);
        }
    }

    public StateButton getBackBtn() {
        return backBtn;
    }

    /**
     * Only true swaps the back icon and its description; false stores the flag and keeps whatever
     * icon is already set.
     */
    public void setIsFullScreenDisplay(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        if (isFullScreen) {
            getBackBtn().setImageResource(R.drawable.vd_notes_edit_full_screen_back_icon);
            getBackBtn().setContentDescription(getContext().getString(R.string.back));
        }
    }

    /**
     * INVISIBLE keeps each hidden button's layout space. Passing false does not show them again;
     * that happens only through a later setTitleNormalMode call.
     */
    public void setIsRecycle(boolean isRecycle) {
        this.isRecycle = isRecycle;
        if (isRecycle) {
            moreBtn.setVisibility(INVISIBLE);
            editBtn.setVisibility(INVISIBLE);
            finishTv.setVisibility(INVISIBLE);
            graffitiSettingBtn.setVisibility(INVISIBLE);
            graffitiFinishBtn.setVisibility(INVISIBLE);
        }
    }

    public StateButton getMoreBtn() {
        return moreBtn;
    }

    public StateButton getEditBtn() {
        return editBtn;
    }

    public LinearLayout getRightEditBtnGroup() {
        return rightEditBtnGroup;
    }

    public void setRightBtnGroupVisible(int visibility) {
        rightEditBtnGroup.setVisibility(visibility);
    }

    public StateButton getFinishTv() {
        return finishTv;
    }

    /**
     * An enabled button picks the day or night colour and background; a disabled one uses the
     * single disabled pair whatever the mode. The result is a symbol icon sized from the 32 dp
     * dimension.
     */
    public void updateFinishIcon(boolean isNightMode, boolean isEnabled) {
        int colorId = 0;
        int backGroundId = 0;
        if (isEnabled) {
            colorId = isNightMode ? R.color.notes_main_finish_color_night : R.color.notes_main_finish_color;
            backGroundId = isNightMode ? R.drawable.vd_notes_edit_finish_dark
                    : R.drawable.vd_notes_edit_finish;
        } else {
            colorId = R.color.notes_main_finish_color_disable;
            backGroundId = R.drawable.vd_notes_edit_finish_disable;
        }
        Drawable drawable = ResourceUtils2.createSymbolIcon(ResourceUtils2.getDimensionPixelSize(R.dimen.dp_32),
                350, colorId,
                ResourceUtils2.getSymbolString(R.string.play, 2131757573),
                backGroundId);
        finishTv.setImageDrawable(drawable);
    }

    /**
     * The enabled state always changes first. The icon is redrawn only when both the helper and
     * its note info exist; otherwise the button keeps its old look.
     */
    public void updateFinishStatus(NotesSaveLoadHelper notesSaveLoadHelper, boolean isEnable) {
        LogUtils2.log(TAG, "updateFinishStatus isEnable:" + isEnable);
        finishTv.setEnabled(isEnable);
        if (notesSaveLoadHelper != null && notesSaveLoadHelper.getNoteInfo() != null) {
            updateFinishIcon(NoteInfoUtils.isDefaultTitle(notesSaveLoadHelper.getNoteInfo().getTitle()), isEnable);
        } else {
            LogUtils2.log(TAG, "updateFinishStatus or NoteInfo is NULL");
        }
    }

    /**
     * Does nothing when the helper or its note info is null. Otherwise it redraws the top-bar
     * icons and the finish icon, reusing the finish button's current enabled state so only its
     * look changes.
     */
    public void refreshFinishState(NotesSaveLoadHelper notesSaveLoadHelper) {
        if (notesSaveLoadHelper == null || notesSaveLoadHelper.getNoteInfo() == null) {
            LogUtils2.log(TAG, "notesSaveLoadHelper or NoteInfo is NULL");
            return;
        }
        boolean isDefaultTitle = NoteInfoUtils.isDefaultTitle(notesSaveLoadHelper.getNoteInfo().getTitle());
        updateButtonIcons(isDefaultTitle);
        updateFinishIcon(isDefaultTitle, finishTv.isEnabled());
    }

    public void updateButtonIcons(boolean isDefaultTitleNote) {
        // Dark icons are used whenever global night mode is on or the note has the default title.
        // For example, a default-title note in day mode still gets the dark set.
        boolean shouldUseDarkColor = DisplayUtils.sIsNightMode || isDefaultTitleNote;
        int color = shouldUseDarkColor ? R.color.notes_top_bar_icon_tint
                : R.color.notes_top_bar_icon_tint_day;
        int backRes = shouldUseDarkColor ? R.drawable.vd_notes_list_back_icon_dark
                : R.drawable.vd_notes_list_back_icon;
        Drawable backDrawable = ResourceUtils2.createSymbolIconWithColors(
                ResourceUtils2.getDimensionPixelSize(R.dimen.dp_32),
                350,
                color,
                null,
                ResourceUtils2.getSymbolString(R.string.play,
                        DisplayUtils.isRtl() ? 2131757541 : R.string.menu),
                backRes);
        int editRes = shouldUseDarkColor ? R.drawable.btn_modify_dark
                : R.drawable.btn_modify;
        Drawable editDrawable = ResourceUtils2.createSymbolIconWithColors(
                ResourceUtils2.getDimensionPixelSize(R.dimen.dp_32),
                350,
                color,
                null,
                ResourceUtils2.getSymbolString(R.string.play, 2131757603),
                editRes);
        int moreRes = shouldUseDarkColor ? R.drawable.vd_notes_edit_more_night
                : R.drawable.vd_notes_edit_more_day;
        Drawable moreDrawable = ResourceUtils2.createSymbolIconWithColors(
                ResourceUtils2.getDimensionPixelSize(R.dimen.dp_32),
                350,
                color,
                null,
                ResourceUtils2.getSymbolString(R.string.play, 2131757595),
                moreRes);
        backBtn.setImageDrawable(backDrawable);
        editBtn.setImageDrawable(editDrawable);
        moreBtn.setImageDrawable(moreDrawable);
        graffitiSettingBtn.setIconRes(shouldUseDarkColor ? R.drawable.vd_notes_edit_setting_dark
                : R.drawable.vd_notes_brush);
        // The graffiti finish icon is the same in both colour modes.
        graffitiFinishBtn.setIconRes(R.drawable.vd_notes_edit_finish);
    }

    @Override
    public void setGraffitiGuidelineBtnVisible(boolean visible) {
        // Stores the flag first so a later setTitleNormalMode call agrees with the visibility set
        // here.
        setGftSetBtnVisible(visible);
        graffitiSettingBtn.setVisibility(visible ? VISIBLE : GONE);
        // On devices where the graffiti finish button is hidden, only that button changes.
        // Otherwise the graffiti finish button and finishTv show alternately, and the history row
        // shows only while the guideline button is hidden.
        if (DeviceUtils3.hidesGraffitiFinishButton()) {
            graffitiFinishBtn.setVisibility(GONE);
        } else {
            editorHistoryLy.setVisibility(visible ? GONE : VISIBLE);
            graffitiFinishBtn.setVisibility(visible ? VISIBLE : GONE);
            finishTv.setVisibility(visible ? GONE : VISIBLE);
        }
    }

    @Override
    public void setTitleBtnEnable(boolean enable) {
        LogUtils2.log(TAG, "setTitleBtnEnable: enable =" + enable);
        int editChildCount;
        // Walks only the bar's direct children; buttons nested inside them are not reached by this
        // loop.
        for (editChildCount = 0; editChildCount < getChildCount(); editChildCount++) {
            // the back button stays enabled while the others are disabled
            if (getChildAt(editChildCount) == getBackBtn() && !enable) {
                continue;
            } else {
                getChildAt(editChildCount).setEnabled(enable);
            }
        }
        // Children of the right button group are nested, so they are enabled or disabled here with
        // no exception for the back button.
        if (rightEditBtnGroup != null) {
            int rightBtnChildCount = rightEditBtnGroup.getChildCount();
            for (int rightChildIndex = 0; rightChildIndex < rightBtnChildCount; rightChildIndex++) {
                rightEditBtnGroup.getChildAt(rightChildIndex).setEnabled(enable);
            }
        }
        // Dims finish to 30% opacity when disabled and restores full opacity when enabled.
        finishTv.setAlpha(enable ? 1f : 0.3f);
    }

    /**
     * @param isNormal true for the default state, false for others
     */
    @Override
    public void setTitleNormalMode(Boolean isNormal) {
        // In recycle mode edit collapses with GONE, while the others stay INVISIBLE and keep their
        // space; the early return ignores isNormal.
        if (isRecycle) {
            moreBtn.setVisibility(INVISIBLE);
            editBtn.setVisibility(GONE);
            finishTv.setVisibility(INVISIBLE);
            graffitiSettingBtn.setVisibility(INVISIBLE);
            graffitiFinishBtn.setVisibility(INVISIBLE);
            return;
        }
        // Normal mode shows only the more and edit actions and hides every editing control,
        // including the history row.
        if (isNormal) {
            moreBtn.setVisibility(VISIBLE);
            editBtn.setVisibility(VISIBLE);
            finishTv.setVisibility(GONE);
            graffitiSettingBtn.setVisibility(GONE);
            graffitiFinishBtn.setVisibility(GONE);
            editorHistoryLy.setVisibility(GONE);
        } else {
            moreBtn.setVisibility(GONE);
            editBtn.setVisibility(GONE);
            // Outside normal mode, the graffiti setting button follows the stored gftSetBtnVisible
            // flag, not a parameter.
            graffitiSettingBtn.setVisibility(gftSetBtnVisible ? VISIBLE : GONE);
            if (DeviceUtils3.hidesGraffitiFinishButton()) {
                finishTv.setVisibility(VISIBLE);
                graffitiFinishBtn.setVisibility(GONE);
            } else {
                finishTv.setVisibility(gftSetBtnVisible ? GONE : VISIBLE);
                graffitiFinishBtn.setVisibility(gftSetBtnVisible ? VISIBLE : GONE);
            }
            // History shows only outside paragraph editing, and only when the device hides the
            // graffiti finish button or the guideline button is off. For example, gftSetBtnVisible
            // true on a device that keeps the finish button gives GONE.
            if ((DeviceUtils3.hidesGraffitiFinishButton() || !gftSetBtnVisible) && !isParagraphEdit) {
                editorHistoryLy.setVisibility(VISIBLE);
            } else {
                editorHistoryLy.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setGftSetBtnVisible(boolean visible) {
        LogUtils2.log(TAG, "updateGftSetBtnVisibleState: visible = " + visible);
        gftSetBtnVisible = visible;
    }

    @Override
    public void setUpdateIsParagraphEdit(boolean isParagraphEdit) {
        this.isParagraphEdit = isParagraphEdit;
    }

    @Override
    public void applyDefaultState(boolean updateAnimatePresses) {
        // Adds no behaviour; it only calls the interface's default implementation.
        IEditWholeView.super.applyDefaultState(updateAnimatePresses);
    }

    public StateButton getGraffitiSettingBtn() {
        return graffitiSettingBtn;
    }

    public StateButton getGraffitiFinishBtn() {
        return graffitiFinishBtn;
    }

    /**
     * The animator starts from the current alpha, so a fade begun mid-way does not jump. The
     * caller must start it. A show fade makes the bar visible when it starts. A hide fade sets
     * GONE when it ends or is cancelled, so the bar reaches its final state either way.
     */
    public ObjectAnimator createFadeAnimator(final boolean hide) {
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(this, "alpha",
                getAlpha(), hide ? 0 : 1);
        alphaAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                setAlpha(hide ? 0 : 1);
                if (hide) {
                    setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setAlpha(hide ? 0 : 1);
                if (hide) {
                    setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                if (!hide) {
                    setVisibility(View.VISIBLE);
                }
            }
        });
        return alphaAnim;
    }

    public EditorHistoryLayout getEditorHistoryLy() {
        return editorHistoryLy;
    }

    /**
     * Type 1 is back, 2 is more, 3 is edit, 8 is both finish buttons sharing one listener, and 9
     * is graffiti setting; any other value is ignored. Only type 1 also resets the content
     * description.
     */
    public void setButtonClickListener(int type, OnClickListener listener) {
        if (type == 1) {
            backBtn.setOnClickListener(listener);
            backBtn.setContentDescription(getContext().getString(R.string.back));
        } else if (type == 2) {
            moreBtn.setOnClickListener(listener);
        } else if (type == 3) {
            editBtn.setOnClickListener(listener);
        } else if (type == 8) {
            finishTv.setOnClickListener(listener);
            graffitiFinishBtn.setOnClickListener(listener);
        } else if (type == 9) {
            graffitiSettingBtn.setOnClickListener(listener);
        }
    }

}

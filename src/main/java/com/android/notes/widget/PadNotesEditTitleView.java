/*
 * Runs the title bar of a note editor as a horizontal layout: it inflates its buttons once, then
 * callers drive it through the TitleViewCallback methods and the public setters. Callers get the
 * buttons through the getters and set click handlers through an index. Icons, colours, margins and
 * visibility change in response to dark mode, orientation, multi-window state and a split full
 * mode flag. That flag comes from an in-process broadcast or from setWideLayout, and both the
 * per-button margins and the guideline-settings margins depend on it. The receiver is registered
 * each time the view is attached and unregistered when it is detached. Fades between edit mode and
 * normal mode run as 300 ms animator sets whose end and cancel callbacks force the final alpha and
 * visibility.
 */
package com.android.notes.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.notes.tuya.editnote.PadStateButton;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.IntentExtrasReader;
import com.android.notes.utils.ListenerUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.ResponsiveUtils;
import com.android.notes.widget.bottomtool.StateButton;
import com.vivo.penengine.R;

import history.UndoRedoManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PadNotesEditTitleView extends LinearLayout implements TitleViewCallback {
    private Context context;
    /**
     * Once true, setTitleNormalMode hides every control and returns early. setIsRecycle(true) also
     * hides the more, edit and finish controls right away.
     */
    private boolean isRecycle;
    /**
     * When true, updateIcons only swaps the back, edit and more icons through
     * updateIconsNightMode. It leaves the back-button description and the finish colour unchanged.
     */
    private boolean isFullScreenDisplay;
    /**
     * A new instance is created on each attach, and onDetachedFromWindow unregisters that same
     * instance.
     */
    private BroadcastReceiver splitViewReceiver;
    private StateButton backBtn = null;
    private ImageView undoBtn = null;
    private ImageView redoBtn = null;
    private StateButton moreBtn = null;
    private StateButton editBtn = null;
    private RelativeLayout rightEditBtnGroup = null;
    private TextView finishTv = null;
    private PadStateButton tuYaBtn = null;
    private PadStateButton screenShotBtn = null;
    private StateButton addAccessoryBtn = null;
    private RelativeLayout guidelineSettingsRl;
    private ImageButton tuyaSettingBtn;
    private TuyaGuidelineSettingsView tuyaGuidelineSettingsView;
    private ImageView tuyaBgView;
    private ImageView divider;
    private EditorHistoryLayout editorHistoryLy;
    /**
     * Written by the broadcast receiver and by setWideLayout. Read by updateTitleMargins and
     * updateIconsForConfiguration when they choose margins.
     */
    private boolean isSplitFullMode = false;
    /**
     * Starts true, so the first setTitleNormalMode call sets visibility directly and clears this
     * flag. Every later call animates instead.
     */
    private boolean isNormalMode = true;
    /**
     * Held as a field so removeCallbacks in updateTuyaIcons can cancel the exact runnable posted
     * earlier. A new lambda on each call would not match the pending one.
     */
    private final Runnable hideEditBtnRunnable = this::hideEditBtn;

    public PadNotesEditTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // All view fields are filled here during construction, so the getters and setters can
        // dereference them without waiting for attach.
        initViews();
    }

    /**
     * Chooses the guideline panel's start margin and right margin from the layout state, then
     * sizes the panel. It uses the narrow values in portrait without split full mode, or in
     * multi-window mode, and the wider values otherwise.
     */
    private void updateTitleMargins() {
        int guidelineMarginRight;
        MarginLayoutParams guidelineLp = (MarginLayoutParams) this.guidelineSettingsRl.getLayoutParams();
        MarginLayoutParams tuyabtnLp = (MarginLayoutParams) this.tuYaBtn.getLayoutParams();
        Configuration configuration = getResources().getConfiguration();
        if ((configuration.orientation == Configuration.ORIENTATION_PORTRAIT && !isSplitFullMode)
                || isInMultiWindow()) {
            guidelineLp.setMarginStart(-1);
            guidelineMarginRight = DisplayUtils.dpToPx(8f);
        } else {
            guidelineLp.setMarginStart(DisplayUtils.dpToPx(-5f));
            guidelineMarginRight = DisplayUtils.dpToPx(12f);
        }
        this.guidelineSettingsRl.setLayoutParams(guidelineLp);
        // Width = tuYaBtn's end margin + twice a dimension + twice the absolute start margin.
        // Example: an end margin of 10 px, a dimension of 20 px and -5 dp at density 2 (-10 px)
        // give 10 + 40 + 20 = 70 px. With the -1 start margin the last term is only 2 px.
        guidelineLp.width = tuyabtnLp.getMarginEnd()
                + getResources().getDimensionPixelSize(2131167325) * 2
                + Math.abs(guidelineLp.getMarginStart() * 2);
        // The settings view gets 8 dp in the narrow case and 12 dp otherwise.
        this.tuyaGuidelineSettingsView.setRightMargin(guidelineMarginRight);
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        // Passing this as the root attaches the inflated children to this layout, and inflate then
        // returns this view. So every findViewById below searches the bar itself.
        View inflate = LayoutInflater.from(context).inflate(2131493531, this);
        this.backBtn = (StateButton) inflate.findViewById(R.id.editoractivity_back_state_button);
        this.screenShotBtn = (PadStateButton) inflate.findViewById(R.id.tuya_screen_shot);
        this.moreBtn = (StateButton) inflate.findViewById(R.id.more_option_state_button);
        AccessibilityUtils.initAccessibility(moreBtn);
        this.editBtn = (StateButton) inflate.findViewById(R.id.edit_text_state_button);
        this.finishTv = (TextView) inflate.findViewById(R.id.edit_finish_text);
        AccessibilityUtils.initAccessibilityWithText(finishTv, context.getResources().getString(2131755049));
        Paint tPaint = finishTv.getPaint();
        FontUtils.setFontWeight(tPaint, FontUtils.FontWeight.LEGACY_W750);
        this.rightEditBtnGroup = (RelativeLayout) inflate.findViewById(R.id.pad_notes_right_btn_ly);
        this.guidelineSettingsRl = (RelativeLayout) inflate.findViewById(R.id.guideline_settings_rl);
        this.tuyaGuidelineSettingsView = (TuyaGuidelineSettingsView) inflate.findViewById(R.id.guideline_settings);
        // The settings button comes from inside the guideline settings view, not from the inflated
        // layout. Index 9 of setButtonClickListener and clearClickListeners both act on this inner
        // button.
        this.tuyaSettingBtn = tuyaGuidelineSettingsView.getTuyaSettingBtn();
        this.tuyaBgView = inflate.findViewById(R.id.tuya_enter_bg_view);
        this.tuYaBtn = (PadStateButton) inflate.findViewById(R.id.paladium_notes_tuya_option);
        editorHistoryLy = inflate.findViewById(R.id.edit_history_notes_ly);
        // Undo and redo belong to the history layout. That layout's visibility later decides
        // whether the divider animates or is shown.
        this.undoBtn = editorHistoryLy.getEditRevocationBtn();
        this.redoBtn = editorHistoryLy.getEditRestoreBtn();
        this.divider = inflate.findViewById(R.id.notes_edit_right_divider);
        this.addAccessoryBtn = (StateButton) inflate.findViewById(R.id.paladium_notes_insert_accessory);
        AccessibilityUtils.initAccessibility(addAccessoryBtn);
        DisplayUtils.switchNightmode(this.moreBtn, 0);
        DisplayUtils.switchNightmode(this.editBtn, 0);
        DisplayUtils.switchNightmode(this.backBtn, 0);
        DisplayUtils.switchNightmode(this.tuYaBtn, 0);
        DisplayUtils.switchNightmode(this.screenShotBtn, 0);
        DisplayUtils.switchNightmode(this.addAccessoryBtn, 0);
        DisplayUtils.switchNightmode(this.guidelineSettingsRl, 0);
        // Uses the same dimension that updateIconsForConfiguration applies outside multi-window
        // mode, so the two paddings agree.
        int pos = getResources().getDimensionPixelOffset(2131167334);
        setPadding(pos, 0, pos, 0);
        // Margins are set once here. They are computed again on configuration changes, split-mode
        // broadcasts, updateIconMargin and setWideLayout.
        updateTitleMargins();
        // Empty listener so the settings view handles its own clicks
        tuyaGuidelineSettingsView.setOnClickListener(v -> {
        });
    }

    /**
     * Returns false whenever the context is not an Activity, so a bar hosted in any other context
     * always gets the single-window layout.
     */
    private boolean isInMultiWindow() {
        if (!(getContext() instanceof Activity)) {
            return false;
        }
        return ResponsiveUtils.isInMultiWindowMode(getContext());
    }

    /**
     * When isEdit is true, finishTv fades in while undo, redo, divider, more and edit fade out
     * over 300 ms, linearly, and then become GONE. When isEdit is false, the same fades run in
     * reverse, and the divider takes part only while the history layout is visible.
     */
    private void playEditModeAnimation(final boolean isEdit) {
        NoteLogger.d("NotesEditWholeView", "playAnimationByParaEditMode isEdit " + isEdit);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(300);

        ObjectAnimator finishAnimator;
        ObjectAnimator undoAnimator;
        ObjectAnimator redoAnimator;
        ObjectAnimator dividerAnimator = null;
        ObjectAnimator moreAnimator;
        ObjectAnimator editAnimator;
        if (isEdit) {
            finishAnimator = ObjectAnimator.ofFloat(finishTv, "alpha", 0.0f, 1.0f);
            undoAnimator = ObjectAnimator.ofFloat(undoBtn, "alpha", 1.0f, 0.0f);
            redoAnimator = ObjectAnimator.ofFloat(redoBtn, "alpha", 1.0f, 0.0f);
            dividerAnimator = ObjectAnimator.ofFloat(divider, "alpha", 1.0f, 0.0f);
            moreAnimator = ObjectAnimator.ofFloat(moreBtn, "alpha", 1.0f, 0.0f);
            editAnimator = ObjectAnimator.ofFloat(editBtn, "alpha", 1.0f, 0.0f);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    finishTv.setAlpha(0.0f);
                    undoBtn.setAlpha(1.0f);
                    redoBtn.setAlpha(1.0f);
                    divider.setAlpha(1.0f);
                    moreBtn.setAlpha(1.0f);
                    editBtn.setAlpha(1.0f);
                    finishTv.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    finishTv.setAlpha(1.0f);
                    undoBtn.setAlpha(0.0f);
                    redoBtn.setAlpha(0.0f);
                    divider.setAlpha(0.0f);
                    moreBtn.setAlpha(0.0f);
                    editBtn.setAlpha(0.0f);
                    undoBtn.setVisibility(View.GONE);
                    redoBtn.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    moreBtn.setVisibility(View.GONE);
                    editBtn.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    finishTv.setAlpha(1.0f);
                    undoBtn.setAlpha(0.0f);
                    redoBtn.setAlpha(0.0f);
                    divider.setAlpha(0.0f);
                    moreBtn.setAlpha(0.0f);
                    editBtn.setAlpha(0.0f);
                    undoBtn.setVisibility(View.GONE);
                    redoBtn.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    moreBtn.setVisibility(View.GONE);
                    editBtn.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            finishAnimator = ObjectAnimator.ofFloat(finishTv, "alpha", 1.0f, 0.0f);
            undoAnimator = ObjectAnimator.ofFloat(undoBtn, "alpha", 0.0f, 1.0f);
            redoAnimator = ObjectAnimator.ofFloat(redoBtn, "alpha", 0.0f, 1.0f);
            // This check also decides the playTogether list below. dividerAnimator is created here
            // only in the case where it will be played.
            if (editorHistoryLy.getVisibility() == View.VISIBLE) {
                dividerAnimator = ObjectAnimator.ofFloat(divider, "alpha", 0.0f, 1.0f);
            }
            moreAnimator = ObjectAnimator.ofFloat(moreBtn, "alpha", 0.0f, 1.0f);
            editAnimator = ObjectAnimator.ofFloat(editBtn, "alpha", 0.0f, 1.0f);
            // The divider is only touched while the history layout is visible, which matches
            // whether dividerAnimator was created.
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    finishTv.setAlpha(1.0f);
                    undoBtn.setAlpha(0.0f);
                    redoBtn.setAlpha(0.0f);
                    moreBtn.setAlpha(0.0f);
                    editBtn.setAlpha(0.0f);
                    undoBtn.setVisibility(View.VISIBLE);
                    redoBtn.setVisibility(View.VISIBLE);
                    moreBtn.setVisibility(View.VISIBLE);
                    editBtn.setVisibility(View.VISIBLE);
                    if (editorHistoryLy.getVisibility() == View.VISIBLE) {
                        divider.setAlpha(0.0f);
                        divider.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    finishTv.setAlpha(0.0f);
                    undoBtn.setAlpha(1.0f);
                    redoBtn.setAlpha(1.0f);
                    moreBtn.setAlpha(1.0f);
                    editBtn.setAlpha(1.0f);
                    finishTv.setVisibility(View.GONE);
                    // The divider is left alone when the history layout is hidden, matching the
                    // branch that created no animator for it.
                    if (editorHistoryLy.getVisibility() == View.VISIBLE) {
                        divider.setAlpha(1.0f);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    finishTv.setAlpha(0.0f);
                    undoBtn.setAlpha(1.0f);
                    redoBtn.setAlpha(1.0f);
                    moreBtn.setAlpha(1.0f);
                    editBtn.setAlpha(1.0f);
                    finishTv.setVisibility(View.GONE);
                    if (editorHistoryLy.getVisibility() == View.VISIBLE) {
                        divider.setAlpha(1.0f);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        // dividerAnimator is passed only while the history layout is visible. In the exit branch
        // it stays null when that layout is hidden, so this check and the one that creates
        // dividerAnimator must stay in step.
        if (editorHistoryLy.getVisibility() == View.VISIBLE) {
            // In edit mode dividerAnimator is always created, and in exit mode it exists whenever
            // this branch runs. So every entry passed here is non-null.
            animatorSet.playTogether(finishAnimator, undoAnimator, redoAnimator, dividerAnimator, moreAnimator, editAnimator);
        } else {
            animatorSet.playTogether(finishAnimator, undoAnimator, redoAnimator, moreAnimator, editAnimator);
        }
        animatorSet.start();
    }

    /**
     * Returns early if the target control is already VISIBLE at full alpha. For example, isNormal
     * true with moreBtn visible at alpha 1 does nothing. Restarting would snap the alpha back to 0
     * in onAnimationStart and fade again.
     */
    private void playTitleModeAnimation(boolean isNormal) {
        if (isNormal) {
            if (moreBtn.getVisibility() == View.VISIBLE &&
                    moreBtn.getAlpha() == 1.0f) {
                return;
            }
        } else {
            if (finishTv.getVisibility() == View.VISIBLE &&
                    finishTv.getAlpha() == 1.0f) {
                return;
            }
        }
        NoteLogger.d("NotesEditWholeView", "playAnimationByTitleMode isnormal :" + isNormal);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(300);
        ObjectAnimator moreAnimator;
        ObjectAnimator finishAnimator;
        if (isNormal) {
            // Normal mode: moreBtn fades in from 0 while finishTv fades out and is set GONE at the
            // end.
            moreAnimator = ObjectAnimator.ofFloat(moreBtn, "alpha", 0.0f, 1.0f);
            finishAnimator = ObjectAnimator.ofFloat(finishTv, "alpha", 1.0f, 0.0f);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    finishTv.setAlpha(1.0f);
                    moreBtn.setAlpha(0.0f);
                    moreBtn.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    finishTv.setAlpha(0.0f);
                    moreBtn.setAlpha(1.0f);
                    finishTv.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    finishTv.setAlpha(0.0f);
                    moreBtn.setAlpha(1.0f);
                    finishTv.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            // Edit title: finishTv is shown at alpha 0 and fades in, while moreBtn fades out and
            // is set GONE.
            moreAnimator = ObjectAnimator.ofFloat(moreBtn, "alpha", 1.0f, 0.0f);
            finishAnimator = ObjectAnimator.ofFloat(finishTv, "alpha", 0.0f, 1.0f);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    finishTv.setAlpha(0.0f);
                    moreBtn.setAlpha(1.0f);
                    finishTv.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    finishTv.setAlpha(1.0f);
                    moreBtn.setAlpha(0.0f);
                    moreBtn.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    finishTv.setAlpha(1.0f);
                    moreBtn.setAlpha(0.0f);
                    moreBtn.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        // Both animators take the set's 300 ms duration and linear interpolator, so the swap is a
        // single crossfade.
        animatorSet.playTogether(moreAnimator, finishAnimator);
        animatorSet.start();
    }

    /**
     * Does nothing in multi-window mode, which keeps the margins set by updateIconMargin.
     * Otherwise it restores the side padding and applies one end margin to six buttons. The margin
     * comes from one dimension in portrait split full mode and from another in every other case.
     * It then recomputes the guideline margins.
     */
    private void updateIconsForConfiguration(Configuration configuration) {
        if (isInMultiWindow()) {
            return;
        }
        int sidePadding = context.getResources().getDimensionPixelOffset(2131167334);
        setPadding(sidePadding, 0, sidePadding, 0);

        int finishMargin = getResources().getDimensionPixelOffset(2131166255);
        NoteLogger.d("NotesEditWholeView", "onConfigurationChanged() called with: newConfig.orientation  = [" + configuration.orientation + "]");
        int rightBtnMarginEnd;
        // Only these six buttons have their end margin changed here. redoBtn and moreBtn keep
        // whatever margins they already have.
        View[] views = {backBtn, screenShotBtn, tuYaBtn, addAccessoryBtn, editBtn, undoBtn};
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT && isSplitFullMode) {
            rightBtnMarginEnd = getResources().getDimensionPixelSize(2131167327);
            for (int i = 0; i < views.length; i++) {
                MarginLayoutParams lp = (MarginLayoutParams) views[i].getLayoutParams();
                lp.setMarginEnd(rightBtnMarginEnd);
                views[i].setLayoutParams(lp);
            }
        } else {
            rightBtnMarginEnd = getResources().getDimensionPixelSize(2131167323);
            for (int i = 0; i < views.length; i++) {
                MarginLayoutParams lp = (MarginLayoutParams) views[i].getLayoutParams();
                lp.setMarginEnd(rightBtnMarginEnd);
                views[i].setLayoutParams(lp);
            }
        }
        updateTitleMargins();
    }

    /**
     * Enabled: the text is white in dark mode and a fixed colour otherwise, at full alpha.
     * Disabled: only the colour changes, so any alpha set earlier, such as 0.3 from
     * setTitleBtnEnable, stays.
     */
    public void updateFinishTextColor(boolean isDarkMode, boolean finishTvEnable) {
        int finishBtnStringColorId;
        if (finishTvEnable) {
            finishBtnStringColorId = isDarkMode ? R.color.white : 2131100554;
            finishTv.setEnabled(true);
            finishTv.setTextColor(getResources().getColor(finishBtnStringColorId));
            finishTv.setAlpha(1.0f);
        } else {
            finishTv.setEnabled(false);
            if (isDarkMode) {
                finishTv.setTextColor(getResources().getColor(2131101433, null));
            } else {
                finishTv.setTextColor(getResources().getColor(2131100084, null));
            }
        }
    }

    /**
     * A false argument returns without changes. True applies the multi-window padding, clears the
     * padding on finishTv and sets one shared end margin on six buttons. It then recomputes the
     * guideline margins and redraws.
     */
    public void updateIconMargin(boolean isMultiWindowOrInPictureInPicture) {
        NoteLogger.d("NotesEditWholeView", "updateIconMarginInMultiWindow() called with: isMultiWindowOrInPictureInPicture = [" + isMultiWindowOrInPictureInPicture + "]");
        if (!isMultiWindowOrInPictureInPicture) {
            return;
        }
        int btnAreaEnd = context.getResources().getDimensionPixelOffset(2131167332);
        int sidePadding = context.getResources().getDimensionPixelOffset(2131167333);
        setPadding(sidePadding, 0, sidePadding, 0);
        finishTv.setPadding(0, 0, 0, 0);
        View[] views = {backBtn, undoBtn, screenShotBtn, tuYaBtn, addAccessoryBtn, editBtn};
        for (int i = 0; i < views.length; i++) {
            MarginLayoutParams lp = (MarginLayoutParams) views[i].getLayoutParams();
            lp.setMarginEnd(btnAreaEnd);
            views[i].setLayoutParams(lp);
        }
        updateTitleMargins();
        invalidate();
    }

    /**
     * The global night flag decides first. Only when it is off does the isDarkMode argument choose
     * between the two icon sets for back, edit and more.
     */
    public void updateIconsNightMode(boolean isDarkMode) {
        if (DisplayUtils.sIsNightMode) { // 当系统处于深色模式
            backBtn.setIconRes(2131232042);
            editBtn.setIconRes(2131232854);
            moreBtn.setIconRes(2131232886);
        } else { // 系统为浅色模式,则根据当前背景颜色,是否为深色文字,从而设置icon
            if (isDarkMode) {
                backBtn.setIconRes(2131232042);
                editBtn.setIconRes(2131232854);
                moreBtn.setIconRes(2131232886);
            } else {
                backBtn.setIconRes(2131232041);
                editBtn.setIconRes(2131232853);
                moreBtn.setIconRes(2131232885);
            }
        }
    }

    /**
     * Dark mode here is the argument OR the global night flag. Outside full-screen display, the
     * back icon and its description come from one of three pairs, tried in order: exit icon, pen
     * mode, then default. The cast requires the view to be hosted in an Activity.
     */
    public void updateIcons(boolean isDarkMode, boolean isPenMode) {
        boolean isDarkModeLocal = isDarkMode || DisplayUtils.sIsNightMode;
        if (isFullScreenDisplay) {
            updateIconsNightMode(isDarkModeLocal);
            return;
        }
        int backBtnIconId;
        int editBtnIconId;
        int moreOptionIconId;
        int contentDescriptionId;

        if (ResponsiveUtils.shouldShowExitIcon((Activity) getContext())) {
            backBtnIconId = isDarkModeLocal ? 2131232042 : 2131232041;
            contentDescriptionId = 2131755046;
        } else {
            if (isPenMode) {
                backBtnIconId = isDarkModeLocal ? 2131232055 : 2131232054;
                contentDescriptionId = 2131755073;
            } else {
                backBtnIconId = isDarkModeLocal ? 2131232053 : 2131232052;
                contentDescriptionId = 2131755108;
            }
        }
        editBtnIconId = isDarkModeLocal ? 2131232854 : 2131232853;
        moreOptionIconId = isDarkModeLocal ? 2131232886 : 2131232885;

        backBtn.setIconRes(backBtnIconId);
        backBtn.setContentDescription(context.getString(contentDescriptionId));
        editBtn.setIconRes(editBtnIconId);
        moreBtn.setIconRes(moreOptionIconId);
        // Reads the current enabled state, so refreshing the colour never changes whether the
        // finish text can be tapped.
        boolean finishTvEnable = finishTv.isEnabled();
        updateFinishTextColor(isDarkModeLocal, finishTvEnable);
    }

    @Override
    public void updateTuyaIcons(boolean isDarkMode) {
        if (editBtn != null) {
            if (isDarkMode) {
                editBtn.postDelayed(hideEditBtnRunnable, 100);
            } else {
                editBtn.removeCallbacks(hideEditBtnRunnable);
                editBtn.setVisibility(VISIBLE);
            }
        }
        tuyaGuidelineSettingsView.animateShow(isDarkMode, tuyaBgView, tuYaBtn);
    }

    private void hideEditBtn() {
        if (editBtn != null) {
            // INVISIBLE keeps the button's space in the layout, so the neighbouring buttons do not
            // move.
            editBtn.setVisibility(INVISIBLE);
        }
    }

    public StateButton getAddAccessoryBtn() {
        return addAccessoryBtn;
    }

    public StateButton getBackBtn() {
        return backBtn;
    }

    public StateButton getEditBtn() {
        return editBtn;
    }

    public EditorHistoryLayout getEditorHistoryLy() {
        return editorHistoryLy;
    }

    public TextView getFinishTv() {
        return finishTv;
    }

    public RelativeLayout getGuidelineSettingsRl() {
        return guidelineSettingsRl;
    }

    public StateButton getMoreBtn() {
        return moreBtn;
    }

    public ImageView getRedoBtn() {
        return redoBtn;
    }

    public RelativeLayout getRightEditBtnGroup() {
        return rightEditBtnGroup;
    }

    public PadStateButton getScreenShotBtn() {
        return screenShotBtn;
    }

    public PadStateButton getTuYaBtn() {
        return tuYaBtn;
    }

    public TuyaGuidelineSettingsView getTuyaGuidelineSettingsView() {
        return tuyaGuidelineSettingsView;
    }

    public ImageButton getTuyaSettingBtn() {
        return tuyaSettingBtn;
    }

    @Override
    public View getTuyaView() {
        return tuYaBtn;
    }

    public ImageView getUndoBtn() {
        return undoBtn;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The split flag is read as a boolean extra keyed by the package name, defaulting to
        // false. The margins are then recomputed for the current configuration.
        splitViewReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                isSplitFullMode = IntentExtrasReader.getBooleanExtra(intent, getContext().getPackageName(), false);
                updateIconsForConfiguration(getResources().getConfiguration());
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent within this app's process.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(splitViewReceiver, new IntentFilter("action_split_view_full_mode_change"));
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateIconsForConfiguration(newConfig);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters the instance created on the latest attach. Without this, the manager would
        // keep a reference to this view after it is detached.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(splitViewReceiver);
    }

    @Override
    public void setEditAllBtnVisibility(final int editBtnVisibility) {
        if (editBtn != null) {
            // The visibility is applied after 100 ms by a new lambda that removeCallbacks in
            // updateTuyaIcons cannot cancel. If both this and a pending hide are queued, the one
            // posted later runs last.
            editBtn.postDelayed(() -> setEditBtnVisibility(editBtnVisibility), 100);
        }
    }

    private void setEditBtnVisibility(int editBtnVisibility) {
        if (editBtn != null) {
            editBtn.setVisibility(editBtnVisibility);
        }
    }

    @Override
    public void setGraffitiGuidelineBtnVisible(boolean visible) {

    }

    /**
     * False only stores the flag. The back icon stays as it is until the next call to updateIcons.
     */
    public void setIsFullScreenDisplay(boolean isFullScreenDisplay) {
        this.isFullScreenDisplay = isFullScreenDisplay;
        if (isFullScreenDisplay) {
            backBtn.setIconRes(2131233646);
        }
    }

    /**
     * Passing false stores the flag but does not show the hidden controls again.
     */
    public void setIsRecycle(boolean isRecycle) {
        this.isRecycle = isRecycle;
        if (isRecycle) {
            moreBtn.setVisibility(INVISIBLE);
            editBtn.setVisibility(INVISIBLE);
            finishTv.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setUpdateIsParagraphEdit(boolean isUpdateIsParagraphEdit) {

    }

    /**
     * addAccessoryBtn is GONE in both branches. tuYaBtn is visible only outside paragraph edit.
     * The fade between finish and the normal buttons runs after that.
     */
    public void setParaEditNormalMode(boolean isParagraphEdit) {
        if (isParagraphEdit) {
            this.tuYaBtn.setVisibility(View.GONE);
            this.addAccessoryBtn.setVisibility(View.GONE);
        } else {
            this.tuYaBtn.setVisibility(View.VISIBLE);
            this.addAccessoryBtn.setVisibility(View.GONE);
        }
        playEditModeAnimation(isParagraphEdit);
    }

    @Override
    public void setRedoBtnEnabled(boolean isEnable) {
        if (getRedoBtn() != null) {
            getRedoBtn().setEnabled(isEnable);
        }
    }

    public void setRightBtnGroupVisible(int visibility) {
        rightEditBtnGroup.setVisibility(visibility);
    }

    @Override
    public void setScreenShotBtnSelected(boolean isSelect) {
        if (getScreenShotBtn() != null) {
            getScreenShotBtn().setSelected(isSelect);
        }
    }

    @Override
    public void setTitleBtnEnable(boolean action) {
        // When action is false, the back button is skipped if it is a direct child, so it stays
        // enabled while every other direct child is disabled. When action is true, every direct
        // child is enabled.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (getChildAt(i) != backBtn || action) {
                getChildAt(i).setEnabled(action);
            }
        }
        if (rightEditBtnGroup != null) {
            int rightChildCount = rightEditBtnGroup.getChildCount();
            for (int i = 0; i < rightChildCount; i++) {
                rightEditBtnGroup.getChildAt(i).setEnabled(action);
            }
        }
        // Disabled controls are dimmed to 30 % alpha and enabled ones restored to full alpha.
        editBtn.setAlpha(action ? 1F : 0.3F);
        moreBtn.setAlpha(action ? 1F : 0.3F);
        if (finishTv != null) {
            finishTv.setAlpha(action ? 1F : 0.3F);
        }
    }

    @Override
    public void setTitleNormalMode(final Boolean isNormal) {
        if (isRecycle) {
            undoBtn.setVisibility(INVISIBLE);
            redoBtn.setVisibility(INVISIBLE);
            tuYaBtn.setVisibility(INVISIBLE);
            addAccessoryBtn.setVisibility(INVISIBLE);
            moreBtn.setVisibility(INVISIBLE);
            editBtn.setVisibility(INVISIBLE);
            screenShotBtn.setVisibility(INVISIBLE);
            finishTv.setVisibility(INVISIBLE);
            divider.setVisibility(INVISIBLE);
            return;
        }
        if (isNormalMode) {
            isNormalMode = false;
            this.moreBtn.setVisibility(isNormal ? View.VISIBLE : View.GONE);
            this.finishTv.setVisibility(isNormal ? View.GONE : View.VISIBLE);
        } else {
            playTitleModeAnimation(isNormal);
        }
    }

    @Override
    public void setTuYaBtnEnabled(boolean isEnable) {
        if (getTuYaBtn() != null) {
            getTuYaBtn().setEnabled(isEnable);
        }
    }

    @Override
    public void setTuyaBtnSelected(boolean isSelect) {
        if (getTuYaBtn() != null) {
            getTuYaBtn().setSelected(isSelect);
        }
    }

    @Override
    public void setUndoBtnEnabled(boolean isEnable) {
        if (getUndoBtn() != null) {
            getUndoBtn().setEnabled(isEnable);
        }
    }

    /**
     * Each field is null-checked before its listener is cleared, and the bar's own touch listener
     * is removed as well.
     */
    public void clearClickListeners() {
        if (redoBtn != null) {
            redoBtn.setOnClickListener(null);
        }

        if (undoBtn != null) {
            undoBtn.setOnClickListener(null);
        }

        if (tuYaBtn != null) {
            tuYaBtn.setOnClickListener(null);
        }

        if (addAccessoryBtn != null) {
            addAccessoryBtn.setOnClickListener(null);
        }

        if (editBtn != null) {
            editBtn.setOnClickListener(null);
        }

        if (moreBtn != null) {
            moreBtn.setOnClickListener(null);
        }

        if (finishTv != null) {
            finishTv.setOnClickListener(null);
        }

        if (backBtn != null) {
            backBtn.setOnClickListener(null);
        }

        if (tuyaSettingBtn != null) {
            tuyaSettingBtn.setOnClickListener(null);
        }

        if (screenShotBtn != null) {
            screenShotBtn.setOnClickListener(null);
        }

        setOnTouchListener(null);
    }

    public void updateDividerVisibility() {
        if (editorHistoryLy.getVisibility() == View.VISIBLE) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Index map: 0 back, 1 undo, 2 redo, 3 tuYaBtn, 4 addAccessoryBtn, 5 edit, 6 more, 7 finishTv,
     * 8 screenShotBtn, 9 tuyaSettingBtn. Any other index changes nothing.
     */
    public void setButtonClickListener(int btnIndex, OnClickListener onClickListener) {
        if (btnIndex == 0) {
            backBtn.setOnClickListener(onClickListener);
        } else if (btnIndex == 1) {
            undoBtn.setOnClickListener(onClickListener);
        } else if (btnIndex == 2) {
            redoBtn.setOnClickListener(onClickListener);
        } else if (btnIndex == 3) {
            tuYaBtn.setOnClickListener(onClickListener);
        } else if (btnIndex == 5) {
            editBtn.setOnClickListener(onClickListener);
        } else if (btnIndex == 4) {
            addAccessoryBtn.setOnClickListener(onClickListener);
        } else if (btnIndex == 6) {
            moreBtn.setOnClickListener(onClickListener);
        } else if (btnIndex == 7) {
            finishTv.setOnClickListener(onClickListener);
        } else if (btnIndex == 8) {
            screenShotBtn.setOnClickListener(onClickListener);
        } else if (btnIndex == 9) {
            tuyaSettingBtn.setOnClickListener(onClickListener);
        }
    }

    /**
     * True disables tuYaBtn, edit, screenshot, guideline settings, more, undo and redo. False
     * enables the first five and sets undo and redo from the UndoRedoManager singleton's canUndo
     * and canRedo.
     */
    public void setRightButtonsEnabled(boolean isTuyaExiting) {
        tuYaBtn.setEnabled(!isTuyaExiting);
        editBtn.setEnabled(!isTuyaExiting);
        screenShotBtn.setEnabled(!isTuyaExiting);
        guidelineSettingsRl.setEnabled(!isTuyaExiting);
        moreBtn.setEnabled(!isTuyaExiting);

        if (isTuyaExiting) {
            undoBtn.setEnabled(!isTuyaExiting);
            redoBtn.setEnabled(!isTuyaExiting);
        } else {
            undoBtn.setEnabled(UndoRedoManager.getInstance().canUndo());
            redoBtn.setEnabled(UndoRedoManager.getInstance().canRedo());
        }
    }

    /** The bar takes the note's skin: its colour and, on a night skin, the light icons. */
    public void updateSkin(boolean isNightSkin, int skinColor) {
        // The global night flag still overrides isNightSkin inside updateIconsNightMode.
        updateIconsNightMode(isNightSkin);
        setBackgroundColor(skinColor);
    }

    /** In edit mode the buttons work unless the note is locked; the AI entry is the editor's own. */
    public void updateEditButtons(boolean isEncrypted, boolean aiAvailable) {
        // A locked note disables every title control except back, dims them to 30 % alpha and
        // leaves aiAvailable unused.
        setTitleBtnEnable(!isEncrypted);
    }

    /** A wide editor lays the guideline settings out as the split full mode does. */
    public void setWideLayout(boolean wide) {
        // Only the guideline margins are recomputed. Per-button margins wait for the next
        // configuration change or broadcast.
        isSplitFullMode = wide;
        updateTitleMargins();
    }

    /** The line under the title, such as a recycled note's last change; empty hides it. */
    public void setSubtitle(String subtitle) {
        // The subtitle view is looked up on every call. Null and the empty string both hide it.
        TextView subtitleTv = findViewById(R.id.pad_title_subtitle);
        subtitleTv.setText(subtitle);
        subtitleTv.setVisibility(subtitle == null || subtitle.isEmpty() ? GONE : VISIBLE);
    }

    public void updateDarkMode(int darkModeState) {
        // Dark is the resolved state OR the global night flag. The combined value is pushed to
        // every button and to the history and settings views.
        boolean isActualDarkMode = ListenerUtils.isDarkMode(darkModeState) || DisplayUtils.sIsNightMode;
        backBtn.setIsDarkMode(isActualDarkMode);
        editorHistoryLy.updateDarkMode(isActualDarkMode);
        addAccessoryBtn.setIsDarkMode(isActualDarkMode);
        tuYaBtn.setIsDarkMode(isActualDarkMode);
        moreBtn.setIsDarkMode(isActualDarkMode);
        editBtn.setIsDarkMode(isActualDarkMode);
        screenShotBtn.setIsDarkMode(isActualDarkMode);
        tuyaGuidelineSettingsView.setIsDarkMode(isActualDarkMode);
        int bgColor = getResources().getColor(isActualDarkMode ? 2131101483 : 2131101482);
        // The background must be a GradientDrawable for this cast. A null background is skipped.
        GradientDrawable gradientDrawable = (GradientDrawable) tuyaBgView.getBackground();
        if (gradientDrawable != null) {
            gradientDrawable.setColor(bgColor);
        }
    }
}

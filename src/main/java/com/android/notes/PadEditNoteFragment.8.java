package com.android.notes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.MessageQueue;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.paintingkit.ui.toolbar.PaintingToolbar;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FeatureUnlockUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LayoutDirectionUtils;
import com.android.notes.utils.ListenerUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.widget.MenuAdapter;
import com.android.notes.widget.NotesNightImageView;
import com.android.notes.widget.NotesScaleTextView;
import com.android.notes.widget.PadNotesEditTitleView;
import com.android.notes.widget.StyleButton;
import com.android.notes.widget.TitleEditText;
import com.android.notes.widget.ai.AIPadRootView;
import com.torviria.widget.dividerline.VDivider;
import com.torviria.widget.popup.VListPopupWindow;
import com.vivo.penengine.R;

import alert.DialogBuilder;
import chooser.ChooserDialog;
import helper.AiHelper;
import java.util.ArrayList;
import java.util.List;

import spans.TableSpan;

public class PadEditNoteFragment extends BaseNoteFragment implements View.OnClickListener, BBKNoteAlarmTimePicker.AlarmTimeListener, ChooserDialog.ChooserListener {
    private Activity activity;
    private VDivider dividerLine;
    private PadNotesEditTitleView titleView;
    private RelativeLayout createItemLayout;
    private StyleButton headerTypeButton;

    private ImageView closeImageView;

    private VListPopupWindow moreMenuPopup;
    private RelativeLayout blurLayout;
    private ImageView moreIcon;
    private NotesScaleTextView scaleTextView;
    private Dialog mFirstDialog;
    private Dialog mSecondDialog;

    private LinearLayout extraPanel;
    private PaintingToolbar paintingToolbar;
    private SeekBar fontSizeSeekBar;
    private int editFrontLength;
    private Dialog pendingDialog;

    private RelativeLayout bottomLayout2;
    private RelativeLayout.LayoutParams topLayoutParams;
    private RelativeLayout.LayoutParams bottomLayoutParams;
    private AIPadRootView aiRootView;
    private LinearLayout titleRowLayout;
    private LinearLayout featureLayout;
    private LinearLayout headerBarLayout;
    private NotesScaleTextView reminderText;
    private NotesScaleTextView charCountView;
    private NotesNightImageView leftArrowImage;
    private NotesNightImageView rightArrowImage;
    private LinearLayout audioLayout;
    private boolean aiPanelFlag;

    private final MessageQueue.IdleHandler idleHandler;

    private void playToolbarChangeAnimator(final boolean z) {
        // Only paintingToolbar and extraPanel are checked. blurLayout and dividerLine are used
        // without a check, so both must already be bound when this runs.
        if (this.paintingToolbar == null || this.extraPanel == null) {
            return;
        }
        NoteLogger.i("PadEditNoteFragment", "playToolbarChangeAnimator " + z);
        AnimatorSet animatorSet = new AnimatorSet();
        PathInterpolator pathInterpolator = new PathInterpolator(0.33f, 0.0f, 0.33f, 1.0f);
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.paintingToolbar, "alpha", z ? 0.0f : 1.0f, z ? 1.0f : 0.0f);
        // Timing is asymmetric. The incoming view fades over 300ms while the outgoing one fades
        // over 150ms, so the outgoing view is gone before the incoming one is fully opaque.
        ofFloat.setDuration(z ? 300L : 150L);
        ofFloat.setInterpolator(new LinearInterpolator());
        ObjectAnimator ofFloat2 = ObjectAnimator.ofFloat(this.paintingToolbar, "translationY", z ? 30.0f : 0.0f, z ? 0.0f : 30.0f);
        ofFloat2.setDuration(300L);
        ofFloat2.setInterpolator(pathInterpolator);
        ObjectAnimator ofFloat3 = ObjectAnimator.ofFloat(this.extraPanel, "alpha", z ? 1.0f : 0.0f, z ? 0.0f : 1.0f);
        ofFloat3.setDuration(z ? 150L : 300L);
        ofFloat3.setInterpolator(new LinearInterpolator());
        ObjectAnimator ofFloat4 = ObjectAnimator.ofFloat(this.extraPanel, "translationY", z ? 0.0f : -30.0f, z ? -30.0f : 0.0f);
        ofFloat4.setDuration(300L);
        ofFloat4.setInterpolator(pathInterpolator);
        // Target height of blurLayout once the switch finishes. Showing the toolbar gives 47dp
        // plus the shared dimension and the status bar. Hiding it swaps 47dp for another dimension
        // plus 7dp. Both cases add the status bar height, so the layout must be recomputed if that
        // height changes.
        int dpToPx = z ? DisplayUtils.dpToPx(47.0f) + getResources().getDimensionPixelSize(2131167691) + DisplayUtils.getStatusBarHeight(this.activity) : getResources().getDimensionPixelSize(2131165610) + DisplayUtils.dpToPx(7.0f) + getResources().getDimensionPixelSize(2131167691) + DisplayUtils.getStatusBarHeight(this.activity);
        final ViewGroup.LayoutParams layoutParams = this.blurLayout.getLayoutParams();
        // Starts from the current measured height, not a fixed value, so a switch begun during
        // another switch continues from where the layout is. Before the first layout pass this is
        // 0.
        ValueAnimator ofInt = ValueAnimator.ofInt(this.blurLayout.getMeasuredHeight(), dpToPx);
        ofInt.setDuration(300L);
        ofInt.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.33f, 1.0f));
        final int i = dpToPx;
        ofInt.addUpdateListener(valueAnimator -> updateBlurLayoutHeight(layoutParams, valueAnimator));
        animatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                if (z) {
                    PadEditNoteFragment.this.paintingToolbar.setTranslationY(30.0f);
                    PadEditNoteFragment.this.paintingToolbar.setAlpha(0.0f);
                    PadEditNoteFragment.this.paintingToolbar.setVisibility(View.VISIBLE);
                    PadEditNoteFragment.this.extraPanel.setTranslationY(0.0f);
                    PadEditNoteFragment.this.extraPanel.setAlpha(1.0f);
                    return;
                }
                // When hiding the toolbar the divider goes away at the start. When showing it, the
                // divider only comes back at the end or on cancel.
                PadEditNoteFragment.this.dividerLine.setVisibility(View.GONE);
                PadEditNoteFragment.this.paintingToolbar.setTranslationY(0.0f);
                PadEditNoteFragment.this.paintingToolbar.setAlpha(1.0f);
                PadEditNoteFragment.this.extraPanel.setTranslationY(-30.0f);
                PadEditNoteFragment.this.extraPanel.setAlpha(0.0f);
                PadEditNoteFragment.this.extraPanel.setVisibility(View.VISIBLE);
            }

            // Cancel applies exactly the same final state as onAnimationEnd. An interrupted switch
            // therefore never leaves half-faded, offset or wrongly visible views. Keep these two
            // callbacks in step when editing either.
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                layoutParams.height = i;
                PadEditNoteFragment.this.blurLayout.setLayoutParams(layoutParams);
                if (z) {
                    PadEditNoteFragment.this.paintingToolbar.setTranslationY(0.0f);
                    PadEditNoteFragment.this.paintingToolbar.setAlpha(1.0f);
                    PadEditNoteFragment.this.dividerLine.setVisibility(View.VISIBLE);
                    PadEditNoteFragment.this.extraPanel.setTranslationY(-30.0f);
                    PadEditNoteFragment.this.extraPanel.setAlpha(0.0f);
                    PadEditNoteFragment.this.extraPanel.setVisibility(View.GONE);
                    return;
                }
                PadEditNoteFragment.this.paintingToolbar.setTranslationY(30.0f);
                PadEditNoteFragment.this.paintingToolbar.setAlpha(0.0f);
                PadEditNoteFragment.this.paintingToolbar.setVisibility(View.GONE);
                PadEditNoteFragment.this.extraPanel.setTranslationY(0.0f);
                PadEditNoteFragment.this.extraPanel.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                layoutParams.height = i;
                PadEditNoteFragment.this.blurLayout.setLayoutParams(layoutParams);
                if (z) {
                    PadEditNoteFragment.this.paintingToolbar.setTranslationY(0.0f);
                    PadEditNoteFragment.this.paintingToolbar.setAlpha(1.0f);
                    PadEditNoteFragment.this.dividerLine.setVisibility(View.VISIBLE);
                    PadEditNoteFragment.this.extraPanel.setTranslationY(-30.0f);
                    PadEditNoteFragment.this.extraPanel.setAlpha(0.0f);
                    PadEditNoteFragment.this.extraPanel.setVisibility(View.GONE);
                    return;
                }
                PadEditNoteFragment.this.paintingToolbar.setTranslationY(30.0f);
                PadEditNoteFragment.this.paintingToolbar.setAlpha(0.0f);
                PadEditNoteFragment.this.paintingToolbar.setVisibility(View.GONE);
                PadEditNoteFragment.this.extraPanel.setTranslationY(0.0f);
                PadEditNoteFragment.this.extraPanel.setAlpha(1.0f);
            }
        });
        animatorSet.playTogether(ofFloat2, ofFloat, ofFloat4, ofFloat3, ofInt);
        animatorSet.start();
    }

    /**
     * Binds every header view from createItemLayout, so createItemLayout must be inflated before
     * this is called.
     */
    private void initTitleInfoViews() {
        NoteLogger.i("PadEditNoteFragment","initTitleInfoViews");
        this.titleEditText = this.createItemLayout.findViewById(2131299347);
        FontUtils.setTypefaceWeight(this.titleEditText, FontUtils.FontWeight.LEGACY_W700, false);
        this.bottomLayout2 = (RelativeLayout) this.createItemLayout.findViewById(2131297352);
        this.bottomLayout2.setOnClickListener(this);
        // Both casts require the parents of these views to be RelativeLayouts. Any other parent
        // type throws a ClassCastException.
        this.topLayoutParams = (RelativeLayout.LayoutParams) this.titleEditText.getLayoutParams();
        this.bottomLayoutParams = (RelativeLayout.LayoutParams) this.bottomLayout2.getLayoutParams();
        this.headerTitleView = (TextView) this.createItemLayout.findViewById(2131297012);
        this.headerSubtitleView = (TextView) this.createItemLayout.findViewById(2131299307);
        this.actionTextView = (TextView) this.createItemLayout.findViewById(2131296970);
        this.actionTextView.setOnClickListener(this);
        AccessibilityUtils.setHeading(this.actionTextView);
        FontUtils.setFontWeight(this.actionTextView, FontUtils.FontWeight.LEGACY_W550);
        this.titleRowLayout = (LinearLayout) this.createItemLayout.findViewById(2131296706);
        this.featureLayout = (LinearLayout) this.createItemLayout.findViewById(2131296971);
        this.headerBarLayout = (LinearLayout) this.createItemLayout.findViewById(2131297129);
        this.moreIcon = this.createItemLayout.findViewById(2131296800);
        this.reminderText = this.createItemLayout.findViewById(2131296916);
        this.audioLayout = (LinearLayout) this.createItemLayout.findViewById(2131296948);
        this.leftArrowImage = this.createItemLayout.findViewById(2131296918);
        this.rightArrowImage = this.createItemLayout.findViewById(2131297007);
        this.charCountView = this.createItemLayout.findViewById(2131296949);
        NotesNightImageView findViewById = this.createItemLayout.findViewById(2131296801);
        this.scaleTextView = this.createItemLayout.findViewById(2131296833);
        ImageView findViewById2 = this.createItemLayout.findViewById(2131297720);
        // The feature row and the view bound just above are shown only when AI is enabled.
        // Otherwise they are GONE and take no space.
        if (NotesUtils.isAiEnabled()) {
            this.featureLayout.setVisibility(View.VISIBLE);
            findViewById2.setVisibility(View.VISIBLE);
        } else {
            this.featureLayout.setVisibility(View.GONE);
            findViewById2.setVisibility(View.GONE);
        }
        this.titleRowLayout.setOnClickListener(this);
        this.menuLayout = (LinearLayout) this.createItemLayout.findViewById(2131296503);
        this.closeImageView = this.createItemLayout.findViewById(2131297600);
        this.menuTextView = (TextView) this.createItemLayout.findViewById(2131296500);
        AccessibilityUtils.setHeading(this.menuTextView);
        FontUtils.setFontWeight(this.menuTextView, FontUtils.FontWeight.LEGACY_W550);
        this.menuLayout.setOnClickListener(this);
        this.closeImageView.setOnClickListener(this);
        this.menuTextView.setOnClickListener(this);
        this.moreIcon.setOnClickListener(this);
        findViewById.setOnClickListener(this);
        this.scaleTextView.setOnClickListener(this);
        this.reminderLayout = (LinearLayout) this.createItemLayout.findViewById(2131297946);
        this.deleteTextView = (TextView) this.createItemLayout.findViewById(2131298290);
        FontUtils.setFontWeight(this.deleteTextView, FontUtils.FontWeight.LEGACY_W600);
        // In read-only mode the delete view gets no click listener and the reminder row is hidden.
        if (!this.isReadOnly) {
            this.deleteTextView.setOnClickListener(this);
        } else {
            this.reminderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The keyboard is hidden before the insert panel opens, and immersive mode is turned off
     * afterwards.
     */
    private void onInsertClick(View view) {
        hideKeyboard();
        FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "16");
        openRichTextInsert();
        setImmersiveMode(false);
    }

    final void popMoreBtnMenu(View view) {
        NoteLogger.i("PadEditNoteFragment", "<popMoreBtnMenu>");
        showMoreMenu(view);
        VListPopupWindow vListPopupWindow = this.moreMenuPopup;
        // Skipped when the popup is null, already showing, or the activity is finishing or
        // destroyed, so no window is shown on an activity that is going away.
        if (vListPopupWindow != null && !vListPopupWindow.isShowing() && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
            this.titleView.getMoreBtn().setIsSelected(true);
            this.moreMenuPopup.setInputMethodMode(2);
            this.moreMenuPopup.show();
            // 2 is View.OVER_SCROLL_NEVER. A failure here is only logged, so the menu stays shown.
            try {
                this.moreMenuPopup.getListView().setOverScrollMode(2);
            } catch (Exception e) {
                NoteLogger.e("PadEditNoteFragment", "mMoreBtnListPopupWindow set setOverScrollMode failed ", e);
            }
        }
    }

    private void initEditFrontLength() {
        this.editFrontLength = this.frontLengthValue;
    }

    private void onToolbarItemClick(final View view) {
        hideKeyboard();
        dismissPanelOnTouch(view.getId(), null, true);
        // Panels are dismissed even when the note is not editable. Only the font panel reset and
        // the insert action are skipped.
        if (!isEditable()) {
            return;
        }
        closeFontPanel();
        resetPanels();
        // The insert action is deferred by 50ms, and isAdded() guards against the fragment having
        // been detached in that time. The report events and setImmersiveMode(false) below run
        // before it.
        uiHandler.postDelayed(() -> {
            if (isAdded()) {
                onInsertClick(view);
            }
        }, 50L);
        FeatureUnlockUtils.reportEvent("060|001|01|040", true, "btm_name", "7");
        FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "10", "page_type", getPageType());
        setImmersiveMode(false);
    }

    private void showShareMenu(View view) {
        // The order of these two strings defines the click indexes below: index 0 calls
        // shareNote(true) and index 1 calls shareNote(false).
        List arrayList = new ArrayList();
        arrayList.add(this.appContext.getString(2131755810));
        arrayList.add(this.appContext.getString(2131757446));
        // The horizontal offset is mirrored for right-to-left layouts: -100dp in RTL and -96dp
        // otherwise, with a fixed 126dp width.
        int i = LayoutDirectionUtils.isRtl() ? -100 : -96;
        final VListPopupWindow vListPopupWindow = new VListPopupWindow(this.activity);
        vListPopupWindow.setAdapter(new MenuAdapter(this.appContext, arrayList));
        vListPopupWindow.setAnchorView(view);
        vListPopupWindow.setVerticalOffset(0);
        vListPopupWindow.setHorizontalOffset(DisplayUtils.dpToPx(this.appContext, i));
        vListPopupWindow.setAnimationStyle(2131821678);
        vListPopupWindow.setBackgroundDrawable(this.appContext.getDrawable(2131234150));
        vListPopupWindow.setModal(true);
        vListPopupWindow.setWidth(DisplayUtils.dpToPx(this.appContext, 126));
        if (!StaticUtils.isOS11()) {
            vListPopupWindow.setListSelector(this.appContext.getResources().getDrawable(2131232143, null));
        }
        vListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                if (i == 0) {
                    FeatureUnlockUtils.reportEvent("013|018|01|040", true, "module_name", "4");
                    PadEditNoteFragment.this.shareNote(true);
                } else if (i == 1) {
                    FeatureUnlockUtils.reportEvent("013|018|01|040", true, "module_name", "8");
                    PadEditNoteFragment.this.shareNote(false);
                }
                // Dismisses only while still showing and while the activity is alive. If shareNote
                // finished the activity, the dismiss is skipped.
                if (vListPopupWindow.isShowing() && !PadEditNoteFragment.this.activity.isFinishing() && !PadEditNoteFragment.this.activity.isDestroyed()) {
                    vListPopupWindow.dismiss();
                }
            }
        });
        // The list view is only touched after show(). The popup is not shown at all when the
        // activity is finishing or destroyed.
        if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
            vListPopupWindow.setInputMethodMode(2);
            vListPopupWindow.show();
            vListPopupWindow.getListView().setOverScrollMode(2);
            vListPopupWindow.getListView().setVerticalScrollBarEnabled(false);
        }
    }

    private void showDeleteDialog() {
        Dialog dialog = this.pendingDialog;
        // Skips when a delete dialog is already up. The builder runs in a posted task (delay 0),
        // so it runs after the current call returns, not inline.
        if (dialog == null || !dialog.isShowing()) {
            uiHandler.postDelayed(new Runnable() {

                public void run() {
                    PadEditNoteFragment padEditNoteFragment = PadEditNoteFragment.this;
                    padEditNoteFragment.pendingDialog = new DialogBuilder(padEditNoteFragment.activity, -3).setTitleText(PadEditNoteFragment.this.appContext.getString(2131755766)).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PadEditNoteFragment.this.noteDataManager.markDeleted();
                            PadEditNoteFragment.this.noteDeleted = true;
                            PadEditNoteFragment.this.persistNote(false, null, false);
                            PadEditNoteFragment.this.updateKeyboardState();
                            if ("view".equals(PadEditNoteFragment.this.currentMode)) {
                                PadEditNoteFragment.this.enterEditMode();
                            }
                            PadEditNoteFragment.this.closeEditor(true);
                        }
                    }).setNegativeButton(2131755768, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PadEditNoteFragment.this.enableAllButtons();
                        }
                    }).create();
                    PadEditNoteFragment.this.pendingDialog.setCanceledOnTouchOutside(true);
                    PadEditNoteFragment.this.showDialog(PadEditNoteFragment.this.pendingDialog);
                }
            }, 0);
        }
    }

    private void showAiPanelAnimated() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(this.aiRootView, "alpha", 0.0f, 1.0f);
        ofFloat.setInterpolator(this.aiRootView.interpolator);
        // Runs on every frame. It rebinds the note id and flag and re-adds the view through the
        // layout helper each time, so both calls must tolerate repeats.
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                PadEditNoteFragment.this.aiRootView.bindData(PadEditNoteFragment.this.noteId, PadEditNoteFragment.this.noteDataManager.getNoteModel().getNoteFlag());
                PadEditNoteFragment.this.getLayoutHelper().addAiRootView(PadEditNoteFragment.this.aiRootView);
            }
        });
        ofFloat.addListener(new AnimatorListenerAdapter() {

            private void resetAiRootView() {
                if (PadEditNoteFragment.this.aiRootView != null) {
                    PadEditNoteFragment.this.aiRootView.reset();
                }
            }

            // Clears aiPanelFlag and removes the view through the layout helper. The view is reset
            // 50ms later, so reset runs after the removal has been processed. resetAiRootView
            // checks for null because the field may be cleared by then.
            @Override
            public void onAnimationEnd(Animator animator) {
                PadEditNoteFragment.this.aiPanelFlag = false;
                PadEditNoteFragment.this.aiRootView.bindData(PadEditNoteFragment.this.noteId, PadEditNoteFragment.this.noteDataManager.getNoteModel().getNoteFlag());
                PadEditNoteFragment.this.getLayoutHelper().removeAiRootView(PadEditNoteFragment.this.aiRootView);
                PadEditNoteFragment.this.updateDividerVisibility();
                PadEditNoteFragment.this.aiRootView.postDelayed(() -> resetAiRootView(), 50L);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                PadEditNoteFragment.this.prepareAiPanel();
                PadEditNoteFragment.this.updateTitleVisibility(false);
                PadEditNoteFragment.this.titleView.setAiMode(true);
                PadEditNoteFragment.this.aiRootView.bindData(PadEditNoteFragment.this.noteId, PadEditNoteFragment.this.noteDataManager.getNoteModel().getNoteFlag());
                PadEditNoteFragment.this.aiRootView.setVisibility(View.VISIBLE);
            }
        });
        // AnimatorSet.setDuration overrides the duration of every child, so the fade and
        // createEditAnimatorSet(true) both run for 350ms.
        animatorSet.setDuration(350L);
        animatorSet.playTogether(ofFloat, createEditAnimatorSet(true));
        // The AI view is attached straight away, but the animation starts 150ms later on the UI
        // handler. For that gap the view sits in the layout before onAnimationStart makes it
        // visible.
        getLayoutHelper().attachAiRootView(this.aiRootView);
        uiHandler.postDelayed(() -> startAnimatorSet(animatorSet), 150L);
    }

    /**
     * In edit mode the AI button state is false whenever aiHelperField is null.
     */
    private void refreshTitleState() {
        boolean isEncrypted = ListenerUtils.isEncrypted(this.noteDataManager.getNoteModel().getEncryptFlag());
        if (this.isReadOnly) {
            this.titleView.updateReadOnlyButtons(isEncrypted);
        } else {
            AiHelper aiHelper = this.aiHelperField;
            this.titleView.updateEditButtons(isEncrypted, aiHelper != null && aiHelper.isAvailable());
        }
    }

    /**
     * The signature matches DialogInterface.OnClickListener, so this can be passed as a method
     * reference.
     */
    private void onSkipConfirmed(DialogInterface dialogInterface, int i) {
        dismissPanelOnTouch(2131297352, null, true);
        refreshContent();
    }

    private void popupAlarmModeDialog() {
        NoteLogger.i("PadEditNoteFragment", "popupAlarmModeDialog");
        final List arrayList = new ArrayList();
        arrayList.add(getString(2131755351));
        arrayList.add(getString(2131755353));
        DialogBuilder builder = new DialogBuilder(this.activity, -2).setPositiveAction(null, null).setNegativeAction(null, null);
        String[] strArr = (String[]) arrayList.toArray(new String[arrayList.size()]);
        // The preselected index is capped at strArr.length, which is 2 here. The list holds two
        // entries.
        builder.setSingleChoiceItems(strArr, Math.min(this.selectedAlarmMode, strArr.length), new DialogInterface.OnClickListener() {

            // The clicked index i indexes the same list, so selectedAlarmMode stores the position,
            // and the label shown comes from that position.
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String str = (String) arrayList.get(i);
                NoteLogger.i("PadEditNoteFragment", "popupAlarmModeDialog onItemClick clickName: " + str);
                PadEditNoteFragment.this.alarmModeText.setText(str);
                PadEditNoteFragment.this.selectedAlarmMode = i;
                dialogInterface.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        showDialog(dialog);
    }

    /**
     * Each call builds a new dialog and overwrites mFirstDialog, so the cancel button dismisses
     * whichever dialog was created last.
     */
    private void showFirstDialog() {
        this.mFirstDialog = new DialogBuilder(this.activity, -2).setTitle(2131755671).setMessage(2131755673).setPositiveButton(2131755764, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PadEditNoteFragment.this.performAction(11);
            }
        }).setNegativeButton(2131755768, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PadEditNoteFragment padEditNoteFragment = PadEditNoteFragment.this;
                padEditNoteFragment.dismissDialog(padEditNoteFragment.mFirstDialog);
            }
        }).create();
        showDialog(this.mFirstDialog);
    }

    /**
     * A null context yields an empty LayerDrawable, so callers always get a non-null drawable.
     * Otherwise the result is a 20dp square with 2dp corners (shape 0 is RECTANGLE) filled with
     * colour i. An overlay sits on top of it, and the overlay differs only when night mode is on
     * and z is true.
     */
    private Drawable createColorDrawable(int i, Context context, boolean z) {
        if (context == null) {
            return new LayerDrawable(new Drawable[0]);
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius((float) DisplayUtils.dpToPx(2.0f));
        gradientDrawable.setColor(i);
        gradientDrawable.setShape(0);
        gradientDrawable.setSize(DisplayUtils.dpToPx(20.0f), DisplayUtils.dpToPx(20.0f));
        return new LayerDrawable(new Drawable[]{gradientDrawable, context.getDrawable(DisplayUtils.sIsNightMode && z ? 2131233316 : 2131233315)});
    }

    /**
     * Throws ClassCastException if the span is not a TableSpan.
     */
    private void applyTableSpan(final ReplacementSpan replacementSpan) {
        TableCellLocator.create(1, this).locate((TableSpan) replacementSpan);
    }

    /**
     * Returns false with no side effects if the title view or redo button is missing or the redo
     * button is disabled. It returns true only after the redo has run.
     */
    private boolean tryRedo() {
        PadNotesEditTitleView padNotesEditTitleView = this.titleView;
        if (padNotesEditTitleView == null || padNotesEditTitleView.getRedoBtn() == null || !this.titleView.getRedoBtn().isEnabled()) {
            return false;
        }
        dismissPanelOnTouch(2131297798, null, true);
        redoAction();
        setImmersiveMode(false);
        return true;
    }

    /**
     * Each call builds a new dialog and overwrites mSecondDialog, so the cancel button dismisses
     * whichever dialog was created last.
     */
    private void showSecondDialog() {
        this.mSecondDialog = new DialogBuilder(this.activity, -2).setTitle(2131755887).setMessage(2131755790).setPositiveButton(2131755764, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PadEditNoteFragment.this.performAction(8);
            }
        }).setNegativeButton(2131755768, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                PadEditNoteFragment padEditNoteFragment = PadEditNoteFragment.this;
                padEditNoteFragment.dismissDialog(padEditNoteFragment.mSecondDialog);
            }
        }).create();
        showDialog(this.mSecondDialog);
    }
}

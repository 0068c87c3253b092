package com.android.notes;
import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.core.content.res.ResourcesCompat;
import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.paintingkit.ui.toolbar.PaintingToolbar;
import com.android.notes.utils.AccessibilityUtils;
import com.android.notes.utils.BlurSupportUtils;
import com.android.notes.utils.DialogUtils;
import com.android.notes.utils.FeatureUnlockUtils;
import com.android.notes.utils.ListenerUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.utils.ViewTreeUtils;
import com.android.notes.widget.CustomScrollView;
import com.android.notes.widget.LinedEditText;
import com.android.notes.widget.PadNotesEditTitleView;
import com.android.notes.widget.bottomtool.BottomToolbar;
import com.android.notes.widget.drag.CharacterStyleDraggableButton;
import com.torviria.core.utils.VBlurUtils;
import com.torviria.widget.vlinearmenu.VLinearMenuView;

import noteedit.ThemeHelper;

import chooser.ChooserDialog;

import editor.EditItem;
import editor.EditorManager;

public class PadEditNoteFragment extends BaseNoteFragment implements View.OnClickListener, BBKNoteAlarmTimePicker.AlarmTimeListener, ChooserDialog.Callback {
    public static final String ADD_MODE = "add";
    public static final String VIEW_MODE = "view";

    private ImageView mMoreIcon;

    private RelativeLayout blurLayout;

    private boolean mAlignmentAllow = true;
    private boolean mAlignmentEnabled = true;

    private PadNotesEditTitleView mEditTitleView;
    private ViewGroup mHighlightContainer;
    private ViewGroup mContentContainer2;
    private LinearLayout mHeaderBarLayout;
    private PaintingToolbar mPaintingToolbar;
    private ViewStub mContentStub;
    private VLinearMenuView mLinearMenuView;
    private RelativeLayout mRootLayout;
    private Activity mActivity;
    private FrameLayout mContentContainer;
    private ImageView mPreviewImageView;
    private BottomToolbar bottomToolbar;
    private CharacterStyleDraggableButton mCharacterStyleButton;
    private CharacterStyleDraggableButton mBoldButton;
    private CharacterStyleDraggableButton mItalicButton;
    private CharacterStyleDraggableButton mUnderlineButton;
    private CharacterStyleDraggableButton mStrikeButton;
    private ImageView mBtnRedo;
    private ImageView mBtnUndo;
    private LinearLayout mToolbarLayout;
    private ImageView mAlarmButton;
    private ImageView mButtonAdd;
    private ImageView mButtonRemove;
    private ImageView mDeleteButton;

    private int editStyle;
    private Dialog alarmDialog;
    private LayoutTransition mLayoutTransition;

    @Override
    protected void onSkinChanged(int i10, int i11) {
        // The helper is reset before the new colors are set. It is applied to mSkinTarget only
        // after the draggable views have been refreshed.
        mSkinStyleHelper.reset();
        mSkinStyleHelper.setColors(i10, i11);
        ViewTreeUtils.forEachView(getRootLayout(), view -> refreshDraggableView(view));
        com.android.notes.templet.TempletHelper.applyNoteColor(mContentEditText, i10);
        mSkinStyleHelper.applyTo(mSkinTarget);
        updateTextColor(i10);
        applyTextColors(i10);
        applyHintAndIconColors(i10);
        mEditTitleView.updateDarkMode(i10);
        if (mEditBottomToolbar != null) {
            mEditBottomToolbar.updateSkin(i10, true);
        }
        if (bottomToolbar != null) {
            bottomToolbar.updateSkin(i10, true);
        }
        applyThemeBackground(i10);
        applyNoteSkinBg(i10);
        applyTextColor(i10);
        spans.TextStyleApplier.applySkin(mContentEditText.getEditableText(), i10);
        mScrollView.invalidate();
        updateThemeResources(i10);
        updateButtonBackgrounds(i10);
        updateBackgroundColor(i10);
        updateScrollIndicators();
        tintIconForTheme(mTextStyleButton);
        tintIconForTheme(mBoldButton);
        tintIconForTheme(mItalicButton);
        tintIconForTheme(mUnderlineButton);
        tintIconForTheme(mStrikeButton);
        tintIconForTheme(mCharacterStyleButton);
        tintIconForTheme(mTextAlignmentButton);
        tintIconForTheme(mBtnUndo);
        tintIconForTheme(mDeleteButton);
        tintIconForTheme(mBtnRedo);
        tintIconForTheme(mAlarmButton);
        tintIconForTheme(mButtonAdd);
        tintIconForTheme(mButtonRemove);

        getEditorPresenter().refreshSkin();
        if (mPaintingToolbar != null) {
            mPaintingToolbar.setNormalNoteUseNightMode(ListenerUtils.isNightSkin(noteedit.ThemeManager.getCurrentSkin()));
        }
        // Skin 9 uses a different background for the more icon.
        if (noteedit.ThemeManager.getCurrentSkin() == 9) {
            this.mMoreIcon.setBackgroundResource(2131231906);
        } else {
            this.mMoreIcon.setBackgroundResource(2131231905);
        }
        // Skin type 101 turns child clipping off and applies the blur. Other skins clear the blur
        // material. Without blur support, neither branch runs and clipping is left as it was.
        if (BlurSupportUtils.isBlurSupported() && mNoteManager.getNote().getSkinType() != 101) {
            mRootLayout.setClipChildren(true);
            VBlurUtils.clearMaterial(blurLayout);
        } else if (BlurSupportUtils.isBlurSupported() && mNoteManager.getNote().getSkinType() == 101) {
            mRootLayout.setClipChildren(false);
            VBlurUtils.setBlurEffect(blurLayout, 2, null, false, true, false, false, this::updateTitleBarBlur);
        }
        updateDividerVisibility();
    }

    public void dismissEditing() {
        EditorManager editorManager = mEditorManager;
        if (editorManager != null) {
            editorManager.hidePopup();
        }
        mEditScrollHelper.restoreScrollPosition(mScrollView, mContentEditText);
        dismissPopupIfShowing();
    }

    @Override
    public void onMenuItemSelected(int item) {
        // Item 0 saves the current note first and refreshes the theme color only after that. Every
        // other item goes to the title's left-button handler.
        if (item == 0) {
            saveBeforeSwitchNote(() -> refreshThemeColor(item));
        } else {
            onTitleLeftButtonClick(item);
        }
    }

    @Override
    public void setEditViewsEnabled(boolean enable, boolean isNormalMode) {
        for (int i = 0; i < mContentContainer2.getChildCount(); i++) {
            View view = mContentContainer2.getChildAt(i);
            // the focused title keeps its state when the views are enabled
            if (view != null && (!enable || view.getId() != 2131297137
                    || (mTitleEditText == null || !mTitleEditText.isFocused()))) {
                view.setEnabled(enable);
                view.setAlpha(enable ? 1.0f : 0.3f);
            }
        }
        for (int i = 0; i < mHighlightContainer.getChildCount(); i++) {
            // When enabling, this child follows mAlignmentEnabled instead of enable. Disabling
            // always turns it off.
            if (enable && mHighlightContainer.getChildAt(i).getId() == 2131297141) {
                mHighlightContainer.getChildAt(i).setEnabled(mAlignmentEnabled);
                mHighlightContainer.getChildAt(i).setAlpha(mAlignmentEnabled ? 1.0f : 0.3f);
            } else {
                mHighlightContainer.getChildAt(i).setEnabled(enable);
                mHighlightContainer.getChildAt(i).setAlpha(enable ? 1.0f : 0.3f);
            }
        }
        mAlignmentAllow = enable;
        // A locked note keeps add and remove disabled even when enable is true.
        if (mIsLocked) {
            mButtonAdd.setEnabled(false);
            mButtonAdd.setAlpha(0.3f);
            mButtonRemove.setEnabled(false);
            mButtonRemove.setAlpha(0.3f);
        } else {
            mButtonAdd.setEnabled(enable);
            mButtonAdd.setAlpha(enable ? 1.0f : 0.3f);
            mButtonRemove.setEnabled(enable);
            mButtonRemove.setAlpha(enable ? 1.0f : 0.3f);
        }

        if (!isNormalMode) {
            mEditTitleView.getTuYaBtn().setEnabled(enable);
            mEditTitleView.getAddAccessoryBtn().setEnabled(enable);
            mEditTitleView.getAddAccessoryBtn().setClickable(enable);
            // In this mode the guideline settings view is clickable exactly when the other buttons
            // are disabled. The screenshot button stays enabled whatever enable is.
            mEditTitleView.getTuyaGuidelineSettingsView().setClickable(!enable);
            mEditTitleView.getTuyaGuidelineSettingsView().getTuyaSettingBtn().setEnabled(enable);
            mEditTitleView.getScreenShotBtn().setEnabled(true);
        } else {
            mEditTitleView.getAddAccessoryBtn().setClickable(false);
            mEditTitleView.getTuyaGuidelineSettingsView().setClickable(true);
            mEditTitleView.getTuyaGuidelineSettingsView().getTuyaSettingBtn().setEnabled(true);
            mEditTitleView.getScreenShotBtn().setEnabled(false);
        }
        // Side views are hidden only when disabling. Enabling does not bring them back.
        if (!enable) {
            hideSideViews();
        }
    }

    public void showBottomMenu() {
        mBottomBar.setVisibility(View.GONE);
        mBottomBarDivider.setVisibility(View.GONE);
        ViewStub stub = (ViewStub) mRootView.findViewById(2131298691);
        // A ViewStub removes itself from the hierarchy when inflated, so the menu is built only on
        // the first call. Later calls only hide the bottom bar and its divider.
        if (stub != null) {
            mLinearMenuView = (VLinearMenuView) stub.inflate().findViewById(2131298127);
            com.torviria.widget.vlinearmenu.a_2 firstItem = new com.torviria.widget.vlinearmenu.a_2(ResourcesCompat.getDrawable(mContext.getResources(),
                    2131232862, null), mContext.getResources().getString(2131756870), 1);
            com.torviria.widget.vlinearmenu.a_2 secondItem = new com.torviria.widget.vlinearmenu.a_2(ResourcesCompat.getDrawable(mContext.getResources(),
                    2131232916, null), mContext.getResources().getString(2131756871), 0);
            mLinearMenuView.setShowPopItemIcon(true);
            mLinearMenuView.H(firstItem).H(secondItem);
            // Position 1 goes to the primary handler and every other position to the secondary
            // one.
            mLinearMenuView.q0(new VLinearMenuView.j_2() {
                @Override
                public void a(int position) {
                    if (position == 1) {
                        PadEditNoteFragment.this.handlePrimaryMenuItem();
                    } else {
                        PadEditNoteFragment.this.handleSecondaryMenuItem();
                    }
                }
            });
            mLinearMenuView.setMode(3);
            mLinearMenuView.setSeletedState(false);
            mLinearMenuView.T();
            mLinearMenuView.setMaxItems(5);
            // Both items receive the same accessibility description string.
            if (secondItem.c() != null) {
                secondItem.c().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                AccessibilityUtils.setAccessibilityDescription(secondItem.m(), mContext.getResources().getString(2131755049));
            }
            if (firstItem.c() != null) {
                firstItem.c().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                AccessibilityUtils.setAccessibilityDescription(firstItem.m(), mContext.getResources().getString(2131755049));
            }
        }
    }

    @Override
    public void quitTuya() {
        exitTuya(false, () -> refreshEditor());
    }

    public void setEditStyle(int editStyle) {
        this.editStyle = editStyle;
    }

    @Override
    public void setEditStyleEnhanced(boolean showIme, boolean focus, boolean showCursor, boolean fromUser) {
        NoteLogger.d("PadEditNoteFragment", "setEditStyleEnhanced, showIME= " + showIme
                + ", focus= " + focus + ", showCursor= " + showCursor
                + ";mState = " + mState);
        // View mode needs the full edit setup. Add mode stays in add, and any other state is
        // switched to edit.
        if (VIEW_MODE.equals(mState)) {
            NoteLogger.d("PadEditNoteFragment", "---change to edit mode---mPosition=" + mNoteManager.getPosition());
            switchState("edit");
            initEditState();
            setEditing(true);
            refreshEditState();
        } else if (ADD_MODE.equals(mState)) {
            switchState("add");
        } else {
            switchState("edit");
        }

        mEditTitleView.setTitleNormalMode(false);

        updateTitleState();
        if (focus && !isReadOnlyMode()) {
            // The edit state is created lazily, but it may still have no focused editor, in which
            // case nothing gets focus.
            if (mEditState == null) {
                mEditState = new BaseNoteFragment.TextEditState();
            }
            LinedEditText contentEditor = mEditState.getFocusedEditText();
            if (contentEditor != null) {
                // Focusability is restored first because requestFocus fails on a view that is not
                // focusable in touch mode.
                if (!contentEditor.isFocusableInTouchMode()) {
                    contentEditor.setFocusableInTouchMode(true);
                }
                if (!contentEditor.isFocusable()) {
                    contentEditor.setFocusable(true);
                }
                if (!contentEditor.isLongClickable()) {
                    contentEditor.setLongClickable(true);
                }
                contentEditor.requestFocus();
                if (contentEditor.isCursorVisible() != showCursor) {
                    contentEditor.setCursorVisible(showCursor);
                }
            }
        }
        bottomToolbar.setVisibility(View.GONE);
        mEditBottomToolbar.setVisibility(View.GONE);
        updateKeyboardState();
        // The soft keyboard is never requested from here in add mode. In multi-window without a
        // split view, it is shown after a 500 ms delay instead of at once.
        if (showIme && !isActivityReady() && !mState.equals(ADD_MODE)) {
            if (StaticUtils.isInMultiWindowModeReflect(mActivity) && !isSplitViewOpen()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSoftInput(mContentEditText);
                    }
                }, 500);
            } else {
                showSoftInput(mContentEditText);
            }
        }
    }

    @Override
    public void onClickTableSpan(ReplacementSpan replacementSpan) {
        // ignore repeated clicks
        if (StaticUtils.isFastClick()) {
            return;
        }
        // Table spans are not opened while a note switch is in progress.
        if (mIsSwitching) {
            return;
        }
        EditItem currentItem = mEditorManager.getCurrentItem();
        // Editing a table is refused in preview mode and while the current item is being edited
        // with an active selection.
        if (isInPreviewMode(mContext) || (currentItem != null && currentItem.isEditing() && mEditorManager.isSelecting())) {
            return;
        }
        runWhenEditable(() -> editTableSpan(replacementSpan));
        NoteLogger.d("PadEditNoteFragment", "<onClickTableSpan>");
    }

    @Override
    public void onTuyaSwitchProgress(final float progress) {
        if (mContentContainer != null && mPreviewImageView != null) {
            boolean syncing = isSyncing();
            // The snapshot is taken only at the transition's starting edge: progress 1.0 when
            // syncing and 0.0 when not. The matching finishing edge is checked further down with
            // the values reversed.
            if ((Float.compare(progress, 1.0f) == 0 && syncing)
                    || (Float.compare(progress, 0.0f) == 0 && !syncing)) {
                // The event parameter is "1" while syncing and "2" otherwise.
                String[] params = new String[]{"btm_name", isSyncing() ? "1" : "2"};
                FeatureUnlockUtils.reportEvent("040|83|25|10", true, params);
                if (syncing) {
                    mPreviewImageView.bringToFront();
                } else {
                    mContentContainer.bringToFront();
                }
                blurLayout.bringToFront();
                mPreviewImageView.setVisibility(View.VISIBLE);
                // A container with zero width or height cannot be drawn into a bitmap. This return
                // leaves the whole method, so on that frame the alpha values, the tuya controller
                // and the edit area are not updated either.
                if (mContentContainer.getWidth() <= 0 || mContentContainer.getHeight() <= 0) {
                    resetImagePreview();
                    return;
                }
                // show a snapshot of the content while the transition runs
                Bitmap bitmap = StaticUtils.viewToBitmap(mContentContainer);
                if (bitmap == null) {
                    resetImagePreview();
                    return;
                }
                // The preview is pinned to the snapshot's width so the image keeps its size while
                // adjustContentWidth changes the real content's layout.
                mPreviewImageView.getLayoutParams().width = bitmap.getWidth();
                mPreviewImageView.setImageBitmap(bitmap);
                adjustContentWidth(Float.compare(progress, 1.0f) == 0);

                mEditScrollHelper.saveScrollPosition(mScrollView, mContentEditText);
                mContentEditText.postDelayed(() -> dispatchToolbarUpdate(), 800);
            }
            // Only one layer fades. When syncing, the preview's alpha follows progress and the
            // content stays opaque; otherwise the reverse. At progress 0.4 while syncing, the
            // preview is at 0.4 and the content at 1.0.
            mPreviewImageView.setAlpha(syncing ? progress : 1.0f);
            mContentContainer.setAlpha(syncing ? 1.0f : progress);
            if ((Float.compare(progress, 0.0f) == 0 && syncing)
                    || (Float.compare(progress, 1.0f) == 0 && !syncing)) {
                resetImagePreview();
                // The image is cleared from the view before the bitmap is recycled, so the view
                // never holds a recycled bitmap. The cast holds because the drawable was set
                // through setImageBitmap.
                if (mPreviewImageView != null && mPreviewImageView.getDrawable() != null) {
                    BitmapDrawable drawable = (BitmapDrawable) mPreviewImageView.getDrawable();
                    Bitmap bitmap = drawable.getBitmap();
                    mPreviewImageView.setImageBitmap(null);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }
        if (mTuyaEditController != null) {
            mTuyaEditController.onTransitionProgress(progress, isSyncing());
        }
        if (mContentEditText != null) {
            mContentEditText.updateLineStyle(mLineStyle);
        }
        updateEditArea(true);
        if (mScrollView != null) {
            mScrollView.refreshScrollState();
        }
    }

    @Override
    protected void adjustDialogWindow(Dialog dialog, boolean fullParent) {
        if (fullParent) {
            DialogUtils.applyFullParent(dialog, mActivity);
        } else {
            DialogUtils.applyDefault(dialog, mActivity);
        }
    }

    @Override
    protected boolean saveAndFinishEdit() {
        // A tuya edit that cannot exit blocks saving before any state is touched.
        if (mTuyaEditController != null && mTuyaEditController.isEditing() && !mTuyaEditController.canExit()) {
            return false;
        }
        prepareSave();
        if (mEditTitleView != null && mEditTitleView.getFinishTv() != null) {
            dismissPanelOnTouch(mEditTitleView.getFinishTv().getId(), null, true);
        }
        // The edit flag is cleared and prepareSave has already run even if canSave then fails and
        // false is returned.
        setEditFlag(false);
        if (!canSave()) {
            return false;
        }
        // Views are re-enabled before the locked or unlocked branch, so a locked note still has
        // add and remove disabled afterwards.
        setEditViewsEnabled(true, false);
        onNoteSaved();
        if (mIsLocked) {
            exitLockedMode(false, true);
        } else {
            quitTuya();
            NotesUtils.putBooleanPref(mActivity, "save_note", true);
            // The theme helper is created on first use and reused on later saves.
            if (mThemeHelper != null) {
                mThemeHelper.apply();
            } else {
                mThemeHelper = new ThemeHelper(mNoteManager, mTitleEditText, mContentEditText, mEditConfig);
                mThemeHelper.apply();
            }
        }
        if (mDeleteButton != null) {
            mDeleteButton.setImageResource(2131233306);
        }
        if (mNoteManager != null) {
            Bundle bundle = new Bundle();
            // The note id is narrowed to int, so the "notes_fragment" listener must read
            // "currentId" with getInt.
            bundle.putInt("currentId", (int) mNoteManager.getNote().getId());
            bundle.putBoolean("updateId", true);
            getParentFragmentManager().setFragmentResult("notes_fragment", bundle);
        }
        setImmersiveMode(false);
        // finish() does not stop this method: the change check, the report and mIsSaved still run
        // afterwards.
        if (mFinishOnSave) {
            mActivity.finish();
        }
        // The note is compared with the editors only after the save steps above have run.
        boolean bChanged = !noteedit.NoteContentComparator.isSameContent(mNoteManager.getNote(), mContentEditText, mTitleEditText);
        reportSaveEvent(ADD_MODE.equals(mOpenMode), "1", bChanged);
        mIsSaved = true;
        return true;
    }

    @Override
    public CustomScrollView getScrollView() {
        return mScrollView;
    }

    @Override
    protected void onNoteSaved() {
    }

    @Override
    public void exitFullScreen() {
        NoteLogger.d("PadEditNoteFragment", "exitFullScreen");
        // This does nothing unless full screen is active, so the image caches are cleared only on
        // a real exit.
        if (mFullScreenHelper == null || !mFullScreenHelper.isFullScreen()) {
            return;
        }
        mFullScreenHelper.exitFullScreen();
        mFullScreenHelper.restoreViews();
        com.android.notes.insertbmpplus.InsertBmpManager.getInstance(mContext).clear();
        com.android.notes.insertbmpplus.InsertBmpCache.getInstance().clear();
    }

    @Override
    protected void onBottomNavChanged(boolean vBottomNavChange) {
    }

    public void hideToolbars() {
        // INVISIBLE keeps the layout's space, while the toolbar below is removed with GONE.
        if (findVisibleLayout() != null) {
            findVisibleLayout().setVisibility(View.INVISIBLE);
        }
        final View toolbar = findVisibleToolbar();
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
        if (mToolbarLayout != null) {
            // Each call installs a new touch listener, replacing any earlier one.
            mToolbarLayout.setOnTouchListener((v, event) -> disallowTouch(v, event));
        }
    }
}

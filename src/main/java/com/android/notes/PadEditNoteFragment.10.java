package com.android.notes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.android.notes.templet.view.CustomFrameLayout;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DialogUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FeatureUnlockUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.NoteLogger;
import com.android.notes.utils.NotesUtils;
import com.android.notes.utils.PermissionUtils;
import com.android.notes.utils.StaticUtils;
import com.android.notes.view.CustomRelativeLayout;
import com.android.notes.widget.NotesGridLayoutManager;
import com.android.notes.widget.NotesImageView;
import com.android.notes.widget.PadNotesEditTitleView;
import com.android.notes.widget.StyleButton;
import com.android.notes.widget.drag.CharacterStyleDraggableButton;
import com.android.notes.widget.drag.SymbolDraggableButton;
import com.torviria.widget.selection.VCheckBox;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.vivo.rxui.view.splitview.impl.SplitView;
import com.vivo.widget.hover.base.HoverEventHelper;

import chooser.ChooserDialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Note editor fragment for the pad layout. It also receives view clicks, alarm-time picks and
 * chooser callbacks.
 */
public class PadEditNoteFragment extends BaseNoteFragment implements View.OnClickListener,
        BBKNoteAlarmTimePicker.AlarmTimeListener, ChooserDialog.ChooserListener{
    private Activity activity;

    private FrameLayout frameContainer;

    private RelativeLayout rootLayout;

    private View overlayView;

    private View anchorView;

    public Pair contentPair;

    private morepanel.MoreMenuAdapter menuAdapter;

    private CustomRelativeLayout bottomContainer;

    private LinearLayout layoutGroupY, layoutGroupZ;

    private ImageView iconF;

    private View middlePanelContent;

    private LinearLayout toolbarLayout;

    private CharacterStyleDraggableButton boldButton3, italicButton, underlineButton, strikeButton,
            fontColorButton;
    private ImageView undoIcon, redoIcon, alignLeftIcon, anchorArrowTwo, anchorImageK,
            backIcon, cameraIcon, anchorIcon, deleteButton, bulletIcon;

    private CharacterStyleDraggableButton characterStyleButton;

    private StyleButton headerTypeButton;

    private LinearLayout fontRow, colorRow, indentRow, highlightRow;

    private CustomFrameLayout interceptLayout;

    private List hoverTargetList;

    private  List hoverBottomViews;
    private RelativeLayout bottomLayout2, bottomLayout3;

    private VLinearMenuView linearMenuView;

    private ImageView  closeImageView;

    private CustomRelativeLayout dividerPanel, mCenterPanel;

    private View bottomShadowView;

    private NotesImageView attachImageView;

    private SymbolDraggableButton mSymbolButton, leftSymbolButton, symbolButton,
            rightSymbolButton, symbolButton2, symbolButton3, symbolButton6;

    private AppCompatSeekBar lineSpacingSeekBar, alphaSeekBar;

    private SeekBar fontSizeSeekBar;

    private boolean isPageEdited = false;

    private BaseNoteFragment.TableListener mTableListener;

    private int pageType;

    private PadNotesEditTitleView titleView;

    public int getPageType() {
        return pageType;
    }

    @Override
    public void addTuya(boolean enable) {
        NoteLogger.d("PadEditNoteFragment", "addTuya");
        if ( tuyaController != null) {
            tuyaController.attach(activity);
        }
        tuyaController.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showTuYaHint();
            }
        });
        super.addTuya(enable);
    }

    @Override
    protected void setIntercept(boolean intercept){
        if(interceptLayout != null){
            interceptLayout.setIntercept(intercept);
        }
    }

    public Pair getSplitPair() {
        return contentPair;
    }

    // Restores the last saved changes of the note if there are any; returns whether a restore was started
    public boolean restoreLastSavedNote(final Runnable runBack) {
        // A restore starts only when a helper exists and reports an unsaved change. The page is
        // marked edited at once, before the restore callback runs. On a false return runBack is
        // not run here, so the caller must run it.
        if (restoreHelper != null && restoreHelper.hasUnsavedChange()) {
            restoreHelper.restore(activity, isWatchline -> finishTitleThenRun(runBack, isWatchline));
            isPageEdited = true;
            return true;
        }
        NoteLogger.d("PadEditNoteFragment", "<isNeedRestoreLastSaveChangedNote> not need restore");
        return false;
    }

    @Override
    protected void updateTextSizes() {
        try {
            CheckBox checkBox = (VCheckBox) contentEditText.findViewById(com.vivo.connect.R.id.checkbox);
            float curFontSize;
            float fontSizeScale = DisplayUtils.sSuperBigFontScale;
            // Only the "add" action uses the user's font-size setting, converting it from sp to
            // px. Every other action uses a fixed dimension.
            if ("add".equals(action)) {
                curFontSize = DisplayUtils.sp2px(mContext, FontUtils.getFontSizeSp(mContext));
            } else {
                curFontSize = mContext.getResources().getDimension(2131165447);
            }
            float titleFontSize = mContext.getResources().getDimension(2131165638);
            float scaledDensity = mContext.getResources().getDisplayMetrics().scaledDensity;
            // setTextSize takes sp, so the scaled pixel size is divided by scaledDensity to get sp
            // back. For example, 48 px at scale 1.25 with scaledDensity 3.0 gives 20 sp.
            contentEditText.setTextSize(curFontSize * fontSizeScale / scaledDensity);
            titleEditText.setTextSize(titleFontSize * fontSizeScale / scaledDensity);
            NoteLogger.d("PadEditNoteFragment", "lineHeight = " + contentEditText.getLineHeight() + ",1 DP =" + DisplayUtils.dpToPx(1F));
            FontUtils.setFontWeight(contentEditText, FontUtils.FontWeight.LEGACY_W500, false);
            if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams mCheckBoxLayoutParams = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
                // checkbox top margin follows the line height
                if (fontSizeScale >   1.3) {
                    mCheckBoxLayoutParams.topMargin = (int) (contentEditText.getLineHeight() * 0.45);
                } else {
                    mCheckBoxLayoutParams.topMargin = (int) (contentEditText.getLineHeight() * 0.35);

                }
            }

        } catch (Exception e) {
        }
    }

    private void showMoreMenuDialog() {
        // A second tap while the dialog is showing closes it and returns, so dialogs never stack.
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
            return;
        }
        final View popupView = LayoutInflater.from(activity).inflate(2131493530, null);

        int[] location = new int[2];
        // The anchor is alignLeftIcon when it is visible, otherwise anchorImageK. Both icons are
        // dimmed while the dialog shows and undimmed in the dismiss listener.
        if (alignLeftIcon.getVisibility() == View.VISIBLE) {
            alignLeftIcon.getLocationInWindow(location);
        } else {
            anchorImageK.getLocationInWindow(location);
        }
        moreDialog = new Dialog(activity);
        moreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This lets the window be placed by raw x/y even where it would cross the screen edge.
        moreDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        moreDialog.setContentView(popupView);
        moreDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        moreDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = moreDialog.getWindow().getAttributes();
        params.width = DisplayUtils.dpToPx(288f);

        moreDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        moreDialog.getWindow().setWindowAnimations(2131821650);
        moreDialog.getWindow().setGravity(Gravity.TOP | Gravity.START);
        if (DisplayUtils.isRtl()) {
            moreDialog.getWindow().getAttributes().x = location[0];
        } else {
            // With START gravity, shifting left by 252dp leaves the right edge of the 288dp-wide
            // dialog 36dp to the right of the anchor's left edge.
            moreDialog.getWindow().getAttributes().x = location[0] - DensityUtils.dp2px(252f);
        }

        // The dialog's top sits 4dp above the anchor's top.
        moreDialog.getWindow().getAttributes().y = location[1] - DensityUtils.dp2px(4F);
        // A touch with negative y is above the dialog's own window. It dismisses the dialog and is
        // consumed, and all other touches pass through unhandled.
        moreDialog.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean interceptAndDismissDialogAction = false;
                if (motionEvent != null && motionEvent.getY() < 0 && moreDialog != null && moreDialog.isShowing()) {
                    interceptAndDismissDialogAction = true;
                    moreDialog.dismiss();
                }
                return interceptAndDismissDialogAction;
            }
        });
        moreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setViewDimmed(alignLeftIcon, false);
                setViewDimmed(anchorImageK, false);
            }
        });
        RecyclerView recyclerView = popupView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new NotesGridLayoutManager(mContext, 3));
        ArrayList<menu.MoreMenuItem> list = new ArrayList<>();
        list.add(new menu.MoreMenuItem(2131231928, 2131757225, true));
        // The camera item is always listed, but it is disabled when camera mode is 1 or 2. The
        // grid therefore keeps the same three cells.
        if (noteEditor.getCameraMode() != 1 && noteEditor.getCameraMode() != 2) {
            list.add(new menu.MoreMenuItem(2131233718, 2131756877, true));
        } else {
            list.add(new menu.MoreMenuItem(2131233718, 2131756877, false));
        }
        list.add(new menu.MoreMenuItem(2131231922, 2131755410, true));

        menuAdapter = new morepanel.MoreMenuAdapter(activity, list);
        recyclerView.setAdapter(menuAdapter);
        // Each cell gets 4dp on every side, so neighbouring cells end up 8dp apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = DisplayUtils.dpToPx(4F);
                outRect.bottom = DisplayUtils.dpToPx(4F);
                outRect.left = DisplayUtils.dpToPx(4F);
                outRect.right = DisplayUtils.dpToPx(4F);
            }
        });
        menuAdapter.setOnItemClickListener(new morepanel.MoreMenuAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // If the content field has no focus, the cursor moves to the end of the content
                // first, so inserted items land after the existing text.
                FeatureUnlockUtils.setPageSource(getReportPageType());
                if (!isContentFocused()) {
                    moveCursor(contentEditText.length(), true, false, false);
                }
                FeatureUnlockUtils.markMenuClicked();
                // Clicks are dispatched by the item's title resource, not by position, so
                // reordering the list does not change behaviour.
                switch (list.get(position).getTitleRes()) {
                    case 2131755410:
                        // editAction is set before the checks, so it stays recorded even when a
                        // restriction or confirmation stops the action.
                        editAction = 4096;
                        if (NotesUtils.isFeatureRestricted(activity)) {
                            NotesUtils.showRestrictedTip(activity, view);
                            return;
                        }
                        // When confirmation is needed, the action runs only from the dialog's
                        // positive button, and the menu click returns without acting.
                        if (NotesUtils.needUserConfirm(activity)) {
                            NotesUtils.showConfirmDialog(activity, (dialog, which) -> onAudioAction(), null);
                            return;
                        }
                        onAudioAction();
                        break;

                    case 2131756220: {
                        Context context = mContext;
                        Toast.makeText(context, context.getResources().getString(2131757259), Toast.LENGTH_LONG).show();
                        dismissDialog(moreDialog, false);
                        break;
                    }

                    case 2131756330:
                        reportMoreMenuClick("10");
                        break;

                    case 2131756877:
                        editAction = 1;
                        reportMoreMenuClick("3");
                        if (NotesUtils.isFeatureRestricted(activity)) {
                            NotesUtils.showRestrictedTip(activity, view);
                            return;
                        }
                        if (NotesUtils.needUserConfirm(activity)) {
                            NotesUtils.showConfirmDialog(activity, (dialog, which) -> openCamera(false), null);
                            return;
                        }
                        openCamera(false);
                        break;

                    case 2131756976: {
                        editAction = 273;
                        boolean supportVtouch = StaticUtils.isSupportNewVTouch(mContext) && StaticUtils.checkActivityResolve(mContext, StaticUtils.getNewVersionVtouchIntent());
                        // The restriction check is skipped when the new VTouch is supported and an
                        // activity resolves its intent.
                        if (!supportVtouch && NotesUtils.isFeatureRestricted(activity)) {
                            NotesUtils.showRestrictedTip(activity, view);
                            return;
                        }
                        FeatureUnlockUtils.reportEvent("006|013|01|040", true, "module_name", "13");
                        dismissAllPopups(0);
                        // If a permission request is needed and not yet granted, the click ends
                        // here and the menu is left open.
                        if (PermissionUtils.needRequest()) {
                            if (!PermissionUtils.checkAndRequest(activity)) {
                                return;
                            }
                        }
                        // Each insert type passes its own code to checkCanInsert. A refusal
                        // returns before the dialog is dismissed.
                        if (!checkCanInsert(10)) {
                            return;
                        }
                        hideSoftInput();
                        dismissDialog(moreDialog, false);
                        startVTouch();
                        reportMoreMenuClick("6");
                        break;
                    }
                    case 2131757225:
                        editAction = 257;
                        if (PermissionUtils.needRequest()) {
                            if (!PermissionUtils.checkAndRequest(activity)) {
                                return;
                            }
                        }
                        if (!checkCanInsert(4)) {
                            return;
                        }
                        // The dialog is dismissed before the image flow starts, and the click is
                        // reported only after addImage is called.
                        dismissDialog(moreDialog, false);
                        addImage();
                        reportMoreMenuClick("5");
                        break;

                    case 2131757387:
                        editAction = 272;
                        if (PermissionUtils.needRequest()) {
                            if (!PermissionUtils.checkAndRequest(activity)) {
                                return;
                            }
                        }
                        if (!checkCanInsert(6)) {
                            return;
                        }
                        dismissDialog(moreDialog, false);
                        addTuya(true);
                        reportMoreMenuClick("4");
                        break;

                    default:
                        break;
                }
            }
        });
        DialogUtils.show(moreDialog, activity);
        setViewDimmed(alignLeftIcon, true);
        setViewDimmed(anchorImageK, true);
    }

    /**
     * Returns false unless the activity is Notes and both its split view and split view holder
     * exist.
     */
    private boolean isSplitViewOpen() {
        if ((activity instanceof Notes)) {
            SplitView splitView = ((Notes) activity).getSplitView();
            if (splitView != null) {
                com.vivo.rxui.view.splitview.impl.SplitViewHolder splitViewHolder = splitView.getSplitViewHolder();

                if (splitViewHolder != null) {
                    return splitViewHolder.isSplitMode();
                }
            }
        }
        return false;
    }

    private static void clearNotesUtils() {
        NotesUtils.reset();
    }

    /**
     * Detaches the listeners on the editor views so they stop calling back into this fragment.
     * Every view touched here must already be bound. Only the span handler, table layout, seek
     * bars and symbol buttons are null-checked.
     */
    private void clearClickListeners() {
        touchContainer.setOnTouchListener(null);
        contentEditText.setOnTouchListener(null);
        contentEditText.setOnClickListener(null);
        bottomLayout2.setOnClickListener(null);
        editContainer.setOnClickListener(null);
        closeImageView.setOnClickListener(null);

        if (spanHandler != null) {
            spanHandler.release();
        }

        if (tableLayout != null) {
            tableLayout.removeTableListener(mTableListener);
            tableLayout.setOnTableTouchListener(null);
        }

        titleEditText.setOnTouchListener(null);
        titleEditText.setOnClickListener(null);
        titleEditText.setOnEditorActionListener(null);
        contentEditText.setOnLongClickListener(null);
        contentEditText.setOnDragListener(null);

        dragContainer.setOnDragListener(null);
        contentEditText.setOnFocusChangeListener(null);
        checklistButton.setOnClickListener(null);
        imageButton.setOnClickListener(null);
        doodleButton.setOnClickListener(null);
        recordButton.setOnClickListener(null);
        tableButton.setOnClickListener(null);
        alarmButton.setOnClickListener(null);
        styleButton.setOnClickListener(null);
        undoRedoBar.getEditRevocationBtn().setOnClickListener(null);
        undoRedoBar.getEditRestoreBtn().setOnClickListener(null);
        boldStyleButton.setOnClickListener(null);
        underlineStyleButton.setOnClickListener(null);
        headerTypeButton.setOnClickListener(null);
        italicStyleButton.setOnClickListener(null);
        strikeStyleButton.setOnClickListener(null);
        bulletStyleButton.setOnClickListener(null);
        numberStyleButton.setOnClickListener(null);
        indentStyleButton.setOnClickListener(null);
        attachImageView.setOnClickListener(this);
        tagView.setOnClickListener(null);
        cameraIcon.setOnClickListener(null);
        anchorIcon.setOnClickListener(null);
        backIcon.setOnClickListener(null);
        folderView.setOnClickListener(null);

        boldButton3.setOnClickListener(null);
        italicButton.setOnClickListener(null);
        underlineButton.setOnClickListener(null);
        strikeButton.setOnClickListener(null);
        fontColorButton.setOnClickListener(null);
        undoIcon.setOnClickListener(null);
        deleteButton.setOnClickListener(null);
        iconF.setOnClickListener(null);
        bulletIcon.setOnClickListener(null);
        characterStyleButton.setOnClickListener(null);
        paletteButton.setOnClickListener(null);
        fontRow.setOnClickListener(null);
        layoutGroupY.setOnClickListener(null);
        layoutGroupZ.setOnClickListener(null);
        colorRow.setOnClickListener(null);
        indentRow.setOnClickListener(null);
        highlightRow.setOnClickListener(null);
        anchorArrowTwo.setOnClickListener(null);
        anchorImageK.setOnClickListener(null);
        redoIcon.setOnClickListener(null);
        alignLeftIcon.setOnClickListener(null);

        boldStyleButton.setOnTouchListener(null);
        underlineStyleButton.setOnTouchListener(null);
        italicStyleButton.setOnTouchListener(null);
        bulletStyleButton.setOnTouchListener(null);
        indentStyleButton.setOnTouchListener(null);
        overlayView.setOnTouchListener(null);

        if (lineSpacingSeekBar != null) {
            lineSpacingSeekBar.setOnSeekBarChangeListener(null);
        }

        if (alphaSeekBar != null) {
            alphaSeekBar.setOnSeekBarChangeListener(null);
        }

        if (fontSizeSeekBar != null) {
            fontSizeSeekBar.setOnSeekBarChangeListener(null);
        }
        clearDragListeners();
    }

    /**
     * Any symbol button may be null and is then skipped. Each non-null button loses both its click
     * and its style-drag listener.
     */
    private void clearDragListeners() {
        if(mSymbolButton != null){
            mSymbolButton.setOnClickListener(null);
            mSymbolButton.setOnStyleDragListener(null);
        }
        if(leftSymbolButton != null){
            leftSymbolButton.setOnClickListener(null);
            leftSymbolButton.setOnStyleDragListener(null);
        }
        if(symbolButton != null){
            symbolButton.setOnClickListener(null);
            symbolButton.setOnStyleDragListener(null);
        }
        if(rightSymbolButton != null){
            rightSymbolButton.setOnClickListener(null);
            rightSymbolButton.setOnStyleDragListener(null);
        }
        if(symbolButton2 != null){
            symbolButton2.setOnClickListener(null);
            symbolButton2.setOnStyleDragListener(null);
        }
        if(symbolButton6 != null){
            symbolButton6.setOnClickListener(null);
            symbolButton6.setOnStyleDragListener(null);
        }
        if(symbolButton3 != null){
            symbolButton3.setOnClickListener(null);
            symbolButton3.setOnStyleDragListener(null);
        }
    }

    /**
     * Does nothing without a title view. Hover effects are registered only when the activity is
     * Notes and its helper is a BlurHoverEffect. The bottom-menu and toolbar groups are skipped
     * when their list or container is null.
     */
    private void addTitleEffect() {
        if (titleView == null) {
            return;
        }
        if (activity instanceof Notes) {
            HoverEventHelper hoverEventHelper = ((Notes) activity).getHoverEventHelper();
            if (hoverEventHelper instanceof com.android.notes.widget.BlurHoverEffect) {
                com.android.notes.widget.BlurHoverEffect blurHoverEffect = (com.android.notes.widget.BlurHoverEffect) hoverEventHelper;
                blurHoverEffect.addHoverViews(Arrays.asList(new View[]{titleView.getBackBtn(),
                        titleView.getUndoBtn(),
                        titleView.getRedoBtn(),
                        titleView.getTuYaBtn(),
                        titleView.getAddAccessoryBtn(),
                        titleView.getEditBtn(),
                        titleView.getMoreBtn(),
                        titleView.getScreenShotBtn()
                }), titleView);
                if (hoverBottomViews != null && linearMenuView != null) {
                    blurHoverEffect.addHoverViews(hoverBottomViews, linearMenuView);
                }

                if (hoverTargetList != null && toolbarLayout != null) {
                    blurHoverEffect.addHoverViews(hoverTargetList, toolbarLayout);
                }
                blurHoverEffect.addHoverViews(Arrays.asList(new View[]{alignLeftIcon, anchorImageK}), bottomLayout3);
            } else {
                NoteLogger.e("PadEditNoteFragment", "addTitleEffect hovereffect is null");
            }
        }
    }

    private void showStylePanelU() {
        // The frame is brought to the front before the panel is shown, so the panel draws above
        // the editor. The views beneath are then hidden from accessibility.
        frameContainer.bringToFront();
        setViewsImportantForAccessibility(false);
        initSymbolButtons();
        setPanelVisibility(mCenterPanel, middlePanelContent, cameraIcon);
        // btm_name "2" marks this panel and "3" the one in showStylePanelW. Keep the two distinct
        // so reports can tell them apart.
        FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", "2", "oper_type", "1", "page_type",getReportPageType());
    }

    private void showStylePanelW() {
        frameContainer.bringToFront();
        setViewsImportantForAccessibility(false);
        initDividerButtons();
        setPanelVisibility(dividerPanel, bottomShadowView, backIcon);
        FeatureUnlockUtils.reportEvent("040|69|2|10", true, "btm_name", "3", "oper_type", "1", "page_type",getReportPageType());
    }

    /**
     * Builds a new 20dp square with 2dp rounded corners in the given color on every call. No
     * drawable is shared between callers.
     */
    private Drawable createColorDot(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(2F));
        gradientDrawable.setColor(color);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setSize(DisplayUtils.dpToPx(20F), DisplayUtils.dpToPx(20F));
        return gradientDrawable;
    }

    public boolean isEditable() {
        return editable;
    }

    private boolean isTabletLayout() {
        return device.DeviceUtils.isPad(mContext);
    }

    private void reapplyStyles() {
        // Moves the cursor to the end of the content with all three flags set.
        moveCursor(contentEditText.length(), true, true, true);
    }
}

/*
 * Shows meeting-detail content in a bottom-sheet dialog that extends MeetDetailBaseFragment, with
 * a title bar, action icons and a paged next button. onCreateDialog inflates the layout, builds
 * and sizes the sheet in initSheetDialog and setSheetWidth, runs initView, initData and
 * refreshContent, and then styles the sheet. Clicks go through onClick, which can enter in-sheet
 * edit mode, open a more-menu popup, launch MeetDetailEditActivity with the scene, file name and
 * scroll offset, close the sheet, or step through the viewLocation entries using currentPage. The
 * sheet width follows the free area of the SplitView and is recomputed after configuration
 * changes. EventBus subscriptions are live between onResume and onStop, and needsRefresh defers
 * one content reload to the next onResume.
 */
package com.android.notes.ai.meet.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.android.notes.NotesBaseApplication;
import com.android.notes.AiCreationOwner;
import com.android.notes.aitransfer.AITransferSpanData;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ScreenMetrics;
import com.android.notes.utils.TextSizeUtils;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.ViewUtils2;
import com.android.notes.utils.DensityUtils2;
import com.android.notes.utils.DeviceUtils4;
import com.android.notes.widget.NotesImageView;
import com.torviria.widget.button.VButton;
import com.torviria.widget.button.VShadowLayout;
import com.torviria.widget.popup.VListPopupWindow;
import com.vivo.rxui.view.splitview.impl.SplitView;

import editorsupport.EditorMarker;
import annotation.Keep;
import eventbus.EventBus;
import events.AiTransferCardContentChangeEvent;
import events.AiTransferTextClickEvent;
import events.EventReporter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MeetDetailBottomSheet extends MeetDetailBaseFragment implements View.OnClickListener, DialogInterface.OnKeyListener {
    private TextView titleView;
    private NotesImageView firstActionIcon;
    private NotesImageView secondActionIcon;
    private NotesImageView thirdActionIcon;
    private NotesImageView closeIcon;
    private TextView editToggleView;
    private VButton nextButton;
    private VShadowLayout bottomShadowLayout;
    /**
     * 1-based page number shown on nextButton; it equals viewLocation.size() on the last page and
     * is reset to 1 in onDestroy.
     */
    private int currentPage = 1;
    private SplitView splitView;
    private VListPopupWindow moreMenuPopupWindow;
    /**
     * Last positive width passed to setSheetWidth, 0 until then; onConfigurationChanged compares
     * against it to skip relayout when the width has not changed.
     */
    private int currentWidth = 0;
    /**
     * Set from outside through setNeedsRefresh; onResume consumes it once by calling reloadContent
     * and clearing it.
     */
    private boolean needsRefresh;

    /**
     * Integer arithmetic multiplies before dividing, so a 2400 px landscape width gives 1800. Any
     * non-landscape state returns 0, and initSheetDialog treats 0 as "no cap".
     */
    private int getSheetMaxWidth(int screenWidth) {
        if (ScreenMetrics.isLandscape(NotesBaseApplication.getInstance().getTopActivity(), false)) {
            return 3 * screenWidth / 4; // 75%屏幕宽度
        }
        return 0;
    }

    /**
     * Worked example: a SplitView 2000 px wide with a 1200 px main pane leaves 800 when
     * splitView.G() is false; when it is true the full 2000 is used. With no SplitView set, 0 is
     * returned, and setSheetWidth ignores it.
     */
    private int getSplitViewRemainingWidth() {
        if (splitView != null) {
            if (splitView.G()) {
                return splitView.getWidth();
            } else {
                return splitView.getWidth() - splitView.getMainWidth();
            }
        }
        return 0;
    }

    /**
     * Acts only when viewLocation has entries. It raises the bottom shadow bar above its siblings
     * and formats the label with currentPage and the total, choosing the alternate string on the
     * last page. For example, with 3 entries on page 1 the arguments are 1 and 3 with the non-last
     * string. It then scrolls the list to the first entry's key. initView calls it after
     * nextButton and bottomShadowLayout are bound.
     */
    private void updateNavigation() {
        if (viewLocation != null && !viewLocation.isEmpty()) {
            bottomShadowLayout.setVisibility(View.VISIBLE);
            bottomShadowLayout.bringToFront();
            nextButton.setText(context.getResources().getString(
                    currentPage == viewLocation.size() ? 2131756606 : 2131757223,
                    currentPage, viewLocation.size()
            ));
            // Copying the entries into a list gives index access in the map's iteration order; the
            // same indexing is used by the next-button branch of onClick.
            final List<Map.Entry> entries = new ArrayList<>(viewLocation.entrySet());
            if (!entries.isEmpty()) {
                final Map.Entry firstEntry = entries.get(0);
                if (animateSideView != null) {
                    animateSideView.scrollToItem((String) firstEntry.getKey());
                }
            }
        }
    }

    /**
     * Builds a one-item list and a fresh VListPopupWindow on every call, anchored to the tapped
     * view. It does not show the popup; onClick does that after this returns.
     */
    private void showMoreMenu(View anchorView) {
        final List<com.torviria.widget.popup.a_2> moreMenu = new ArrayList<>();
        moreMenu.add(new com.torviria.widget.popup.a_2(getResources().getString(2131755354)).p(2131755354));
        moreMenuPopupWindow = new VListPopupWindow(listContainer);
        moreMenuPopupWindow.U0(moreMenu);
        moreMenuPopupWindow.setAnchorView(anchorView);
        int xOffset;
        // The horizontal offset keeps the same 4 dp size but flips sign with layout direction: +4
        // under RTL and -4 otherwise, converted to pixels below.
        if (DeviceUtils4.isRtl()) {
            xOffset = 4;
        } else {
            xOffset = -4;
        }
        moreMenuPopupWindow.K0(false);
        moreMenuPopupWindow.setDropDownGravity(Gravity.END);
        moreMenuPopupWindow.setHorizontalOffset(DisplayUtils.dpToPx(xOffset));
        moreMenuPopupWindow.setModal(true);
        // The menu list is captured so the clicked position can be mapped back to its item in
        // onMoreMenuItemClick.
        moreMenuPopupWindow.setOnItemClickListener(
                (parent, currentItemView, position, id) -> onMoreMenuItemClick(
                        moreMenu, parent, currentItemView, position, id));
    }

    /**
     * Looks up the item by position in the list that showMoreMenu built, and ignores the click
     * unless item.l() holds. It dispatches on item.a(): one resource id reports event "9" and the
     * other opens the edit activity.
     */
    private void onMoreMenuItemClick(List dataList, AdapterView<?> parent,
                                   View view, int position, long id) {
        final com.torviria.widget.popup.a_2 item = (com.torviria.widget.popup.a_2) dataList.get(position);
        if (!item.l()) {
            return;
        }
        switch (item.a()) {
            case 2131755353:
                EventReporter.report(scene, "9");
                break;
            case 2131755354:
                openEditActivity();
                break;
            default:
                break;
        }
        // The popup is dismissed only while it is showing and the host activity is neither
        // finishing nor destroyed, so no window work is done for a dead activity.
        if (moreMenuPopupWindow.isShowing() && !listContainer.isFinishing()
                && !listContainer.isDestroyed()) {
            moreMenuPopupWindow.dismiss();
        }
    }

    /**
     * Stores the scene, original file name and edit flag under "scene", "filename" and
     * "can_editable". openEditActivity reuses these keys, and MeetDetailEditActivity hands its
     * intent extras to the edit fragment as its arguments.
     */
    public static MeetDetailBottomSheet newInstance(AITransferSpanData data, boolean canEditable) {
        MeetDetailBottomSheet fragment = new MeetDetailBottomSheet();
        Bundle args = new Bundle();
        args.putInt("scene", data.getScene());
        args.putString("filename", data.getOriginalFileName());
        args.putBoolean("can_editable", canEditable);
        fragment.setArguments(args);
        return fragment;
    }

    private void resetCurrentPage() {
        currentPage = 1;
    }

    /**
     * Uses the same keys as newInstance but always sets can_editable to true, and adds the current
     * scroll offset of curPen under key_scroll_pos. The activity is started from listContainer,
     * the host activity, and event "8" is reported afterwards.
     */
    private void openEditActivity() {
        Intent intent = new Intent();
        intent.setClass(context, MeetDetailEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("scene", scene);
        bundle.putString("filename", limitBottomBar);
        bundle.putBoolean("can_editable", true);
        bundle.putInt("key_scroll_pos", curPen.getScrolledDy());
        intent.putExtras(bundle);
        listContainer.startActivity(intent);
        EventReporter.report(scene, "8");
    }

    /**
     * Widths of 0 or less and a sheet that is not yet created are ignored, so the 0 returned when
     * there is no SplitView keeps the existing width. Screens that ScreenUtils does not count as
     * small also receive BOTTOM|END through p0 and j0 before the width is recorded and applied.
     */
    private void setSheetWidth(int width) {
        if (width > 0 && hide != null) {
            if (!ScreenUtils.isSmallScreen(NotesBaseApplication.getInstance().getTopActivity())) {
                hide.p0(Gravity.BOTTOM | Gravity.END);
                hide.j0(Gravity.BOTTOM | Gravity.END);
            }
            currentWidth = width;
            hide.k0(width);
        }
    }


    /**
     * Must run after addToWindow is inflated, because the sheet takes it as content, and before
     * any call that touches hide. Large screens call O(true), plus h0(-1) in landscape. Smaller
     * screens in landscape call O(false) and h0 with the three-quarter width, for example h0(1800)
     * for a 2400 px screen. Either way the width from the split view is applied last.
     */
    private void initSheetDialog() {
        hide = new com.torviria.widget.sheet.a_2(listContainer);
        hide.e0(true);
        hide.setContentView(addToWindow);
        hide.setCanceledOnTouchOutside(false);
        if (ScreenMetrics.screenLevel >= ScreenMetrics.largeScreenLevel) {
            hide.J().O(true);
            if (ScreenMetrics.isLandscape(NotesBaseApplication.getInstance().getTopActivity(), false)) {
                hide.h0(-1);
            }
        } else {
            if (ScreenMetrics.isLandscape(NotesBaseApplication.getInstance().getTopActivity(), false)) {
                if (getSheetMaxWidth(ScreenMetrics.screenWidth) != 0) {
                    hide.J().O(false);
                    hide.h0(getSheetMaxWidth(ScreenMetrics.screenWidth));
                }
            }
        }
        setSheetWidth(getSplitViewRemainingWidth());

    }

    /**
     * Runs after initSheetDialog has created hide. It hides one view inside the sheet container
     * and skips that step when the container is null.
     */
    private void setBottomSheetStyle() {
        hide.Q();
        LinearLayout container = hide.K();
        if (container != null) {
            container.findViewById(2131299145).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the value that openEditActivity passes on as "filename".
     */
    public String getFilename() {
        return limitBottomBar;
    }

    public boolean isSheetShowing() {
        return hide != null && hide.isShowing();
    }

    // 刷新面板中类型为 4 的条目
    public void refreshPendingItems() {
        if (limitTopBar) {
            exitEditMode();
        }
        if (null != hide && hide.isShowing()) {
            if (animateSideView != null) {
                List<meetdata.MeetContentItem> objects = animateSideView.getList();
                if (objects != null && !objects.isEmpty()) {
                    for (int i = 0; i < objects.size(); i++) {
                        if (null != objects.get(i) && objects.get(i).getType() == 4) {
                            animateSideView.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * The order matters. The layout is inflated before the sheet adopts it, views are bound before
     * initData writes the title and before refreshContent, and styling follows G(). The key
     * listener is set last so that back presses reach onKey.
     */
    @Override
    public com.torviria.widget.sheet.a_2 onCreateDialog(Bundle savedInstanceState) {
        LogUtils2.debug("MeetDetailEditFragment", "onCreateDialog");
        addToWindow = LayoutInflater.from(getContext()).inflate(2131493182, null);
        initSheetDialog();
        initView(addToWindow);
        initData();
        refreshContent();
        hide.G();
        setBottomSheetStyle();
        hide.setOnKeyListener(this);
        return hide;
    }

    /**
     * Keeps a reference to the caller's map without copying it, so the clear in onDestroy also
     * empties the caller's map.
     */
    public void setContentMap(LinkedHashMap contentMap) {
        viewLocation = contentMap;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    /**
     * Does nothing while setAnimator is null; otherwise it resets setAnimator before re-running
     * refreshContent.
     */
    public void reloadContent() {
        if (setAnimator != null) {
            setAnimator.reset();
            refreshContent();
        }
    }

    /**
     * limitTopBar is the state that onKey, the close button and setLoadingState end with
     * exitEditMode. In that state the title bar icons are hidden and the edit-mode views are
     * shown. Otherwise the reverse applies: secondActionIcon stays hidden, and the first and third
     * icons are hidden when the host is an EditorMarker.
     */
    @Override
    protected void updateViewVisibility() {
        if (limitTopBar) {
            titleView.setVisibility(View.GONE);
            firstActionIcon.setVisibility(View.GONE);
            secondActionIcon.setVisibility(View.GONE);
            thirdActionIcon.setVisibility(View.GONE);
            closeIcon.setVisibility(View.GONE);
            setShowing.setVisibility(View.VISIBLE);
            initAnimationHelper.setVisibility(View.VISIBLE);
            editToggleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            secondActionIcon.setVisibility(View.GONE);
            if (getActivity() instanceof EditorMarker) {
                firstActionIcon.setVisibility(View.GONE);
                thirdActionIcon.setVisibility(View.GONE);
            } else {
                firstActionIcon.setVisibility(View.VISIBLE);
                thirdActionIcon.setVisibility(View.VISIBLE);
            }
            closeIcon.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            setShowing.setVisibility(View.GONE);
            initAnimationHelper.setVisibility(View.GONE);
            editToggleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(applyPenChange);
    }

    /**
     * super.initView fills the inherited view fields used below (initView, bindEditButton,
     * setShowing, initAnimationHelper, downEvent). The pad padding and the sheet width both need
     * setSplitView to have been called before the dialog is created.
     */
    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        View pen_content = rootView.findViewById(2131296986);
        if (splitView != null && DeviceUtils3.isPad()) {
            widthDp = context.getResources().getDimensionPixelSize(2131166099);
            DensityUtils2.setPaddingStart(pen_content, widthDp);
        }
        titleView = rootView.findViewById(2131299150);
        firstActionIcon = rootView.findViewById(2131299153);
        secondActionIcon = rootView.findViewById(2131299156);
        thirdActionIcon = rootView.findViewById(2131299155);
        closeIcon = rootView.findViewById(2131299154);
        editToggleView = rootView.findViewById(2131298278);
        nextButton = rootView.findViewById(2131296601);
        bottomShadowLayout = rootView.findViewById(2131296602);
        // Needs nextButton and bottomShadowLayout bound above, since updateNavigation uses both
        // when entries exist.
        updateNavigation();
        initView.setVisibility(View.VISIBLE);
        bindEditButton.setVisibility(View.GONE);
        firstActionIcon.setOnClickListener(this);
        secondActionIcon.setOnClickListener(this);
        thirdActionIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        initAnimationHelper.setOnClickListener(this);
        editToggleView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        nextButton.setVisibility(View.VISIBLE);

        FontUtils.applyDefaultFontToTextView(nextButton.getButtonTextView(), FontUtils.FontWeight.OOS4_W500);
        FontUtils.applyDefaultFontToTextView(titleView, FontUtils.FontWeight.OOS4_W600);
        FontUtils.applyDefaultFontToTextView(setShowing, FontUtils.FontWeight.OOS4_W600);
        FontUtils.applyDefaultFontToTextView(initAnimationHelper, FontUtils.FontWeight.OOS4_W500);
        FontUtils.applyDefaultFontToTextView(editToggleView, FontUtils.FontWeight.OOS4_W500);

        TextSizeUtils.limitFontLevel(3, titleView);
        TextSizeUtils.limitFontLevel(3, setShowing);
        TextSizeUtils.limitFontLevel(3, initAnimationHelper);
        TextSizeUtils.limitFontLevel(3, editToggleView);
        ViewUtils2.applyTextStyle(titleView, 0);
        ViewUtils2.applyTextStyle(setShowing, 0);
        downEvent.setViewBlurEnabled(false);
        // ColorStateList picks the first state set that matches. The disabled set is listed first,
        // and the empty set then matches every other state, giving the second color.
        if (DisplayUtils.isExportProject() && ViewUtils2.isAccessibilityMode(context)) {
            downEvent.setMenuTitleTint(new android.content.res.ColorStateList(
                    new int[][]{{-android.R.attr.state_enabled}, {}},
                    new int[]{getResources().getColor(2131099749, null), getResources().getColor(2131099748, null)}));
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated fast taps on the same control are dropped before dispatching on the view id.
        if (FastClickUtils.isKeyFastClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == 2131299153) {
            EventReporter.report(scene, "4");
            // Entering edit mode hides nextButton; updateViewVisibility makes it visible again
            // only in the non-edit branch.
            enterEditMode();
            nextButton.setVisibility(View.GONE);
            if (animateSideView != null) {
                animateSideView.onEnterEditMode();
            }
        } else if (id == 2131299156) {
            showMoreMenu(v);
            // The popup is shown only when it is not already showing and the activity is alive.
            // The list view is read after show(), because ListPopupWindow creates it on show, and
            // a failure is only logged.
            if (moreMenuPopupWindow != null && !moreMenuPopupWindow.isShowing() && !listContainer.isFinishing() && !listContainer.isDestroyed()) {
                moreMenuPopupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
                moreMenuPopupWindow.show();
                try {
                    moreMenuPopupWindow.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                } catch (Exception e) {
                    LogUtils2.error("MeetDetailEditFragment", "mMoreBtnListPopupWindow set setOverScrollMode failed ", (Throwable) e);
                }

            }
        } else if (id == 2131299155) {
            openEditActivity();
        } else if (id == 2131299154) {
            // Edit mode is left before cancel, so the sheet does not close while still in edit
            // state.
            if (hide.isShowing()) {
                if (limitTopBar) {
                    exitEditMode();
                }
                hide.cancel();
            }
        } else if (id == 2131298277) {
            if (animateSideView != null) {
                animateSideView.setSelectAll(!animationHelper);
            }
        } else if (id == 2131298278) {
            exitEditMode();
        } else if (id == 2131296601) {
            if (viewLocation != null && !viewLocation.isEmpty()) {
                if (currentPage == viewLocation.size()) {
                    if (hide != null) {
                        hide.dismiss();
                        return;
                    }
                }

                final List<Map.Entry> entries = new ArrayList<>(viewLocation.entrySet());
                if (!entries.isEmpty() && currentPage >= 0 && currentPage < entries.size()) {
                    final Map.Entry firstEntry = entries.get(currentPage);
                    animateSideView.scrollToItem((String) firstEntry.getKey());
                }
                currentPage++;
                nextButton.setText(context.getResources().getString(
                        currentPage == viewLocation.size() ? 2131756606 : 2131757223,
                        currentPage, viewLocation.size()
                ));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (splitView != null) {
            // Posted to the SplitView so the widths are read after the view hierarchy has
            // processed the change. The split-view width is applied only when it differs from
            // currentWidth, while the AiCreationOwner transfer-view width is applied every time.
            splitView.post(new Runnable() {
                @Override
                public void run() {
                    if (splitView.G() || penChangeListener == null) {
                        int newWidth = getSplitViewRemainingWidth();
                        if (currentWidth != newWidth) {
                            setSheetWidth(newWidth);
                            hide.W();
                        }
                    } else {
                        if (penChangeListener instanceof AiCreationOwner) {
                            View transferView = ((AiCreationOwner) penChangeListener).getTransferView();
                            int width = transferView.getWidth();
                            setSheetWidth(width);
                            hide.W();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The side view is released before super.onDestroy. Clearing viewLocation and resetting
        // currentPage means a later setContentMap starts from page 1.
        if (animateSideView != null) {
            animateSideView.release();
        }
        super.onDestroy();
        if (viewLocation != null) {
            viewLocation.clear();
        }
        resetCurrentPage();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is consumed only in edit mode, where it leaves edit mode instead of closing the
        // sheet; other keys return false so the dialog's default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && limitTopBar) {
            exitEditMode();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            reloadContent();
            needsRefresh = false;
        }
        // Registered on every resume and unregistered in onStop, so events arrive only while the
        // fragment is started.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getInstance().unregister(this);
    }

    @EventBus.Subscribe(scheduler = 5)
    @Keep
    public void receiveAiTransferCardContentChangeEvent(AiTransferCardContentChangeEvent event) {
        // Only a true value sets the shared static flag in MeetDetailBaseFragment; this method
        // never clears it.
        if (event.isChanged()) {
            MeetDetailBaseFragment.setContentChanged(true);
        }
    }

    @EventBus.Subscribe(scheduler = 5)
    @Keep
    public void receiveAiTransferTextClickEvent(AiTransferTextClickEvent event) {
        if (animateSideView != null) {
            animateSideView.onTextClick(event.getContent());
        }
    }

    /**
     * Must be called before onCreateDialog, because initView and initSheetDialog read splitView
     * there.
     */
    public void setSplitView(SplitView splitView) {
        this.splitView = splitView;
    }

    /**
     * While loading, edit mode is left and the edit icon is disabled and drawn at half alpha; the
     * icon is restored when loading ends.
     */
    @Override
    protected void setLoadingState(boolean isLoading) {
        if (isLoading && limitTopBar) {
            exitEditMode();
        }
        firstActionIcon.setEnabled(!isLoading);
        firstActionIcon.setAlpha(isLoading ? 0.5f : 1f);
    }
}

/*
 * Shows a bottom sheet that lists extra AI search sources and lets the user pick one of them.
 * Callers set the split view and the source data first, then onCreateDialog inflates the layout,
 * builds the dialog, wires the views and fills the list on a posted callback. On non-phone
 * devices, item clicks go to the clicker from AISearchHelper, and the sheet keeps one selected
 * source in mCurrentSelectedItem. A configuration change hides the content and cancels the dialog,
 * so the sheet is not kept across configuration changes.
 */
package com.android.notes.search.aisearch;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.notes.R;
import com.android.notes.search.BaseSearchSheet;
import com.android.notes.search.SearchParams.SearchParamEntity;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.FastClickUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.TextSizeUtils;
import com.android.notes.utils.ViewUtils2;
import com.torviria.widget.sheet.VCustomRoundRectLayout;
import com.torviria.widget.sheet.a_2;
import com.vivo.rxui.view.splitview.impl.SplitView;

import bc.SearchItemClickListener;
import dc.ExpandableTitleEntity;
import dc.SelectableSourceEntity;
import ag.SearchEntity;

import java.util.List;

public class AISearchSourceSheet extends BaseSearchSheet implements DialogInterface.OnKeyListener,
        View.OnClickListener {

    private static final String TAG = "AISearchSourceSheet";
    private View mMainView;
    /**
     * Read by the posted callback in initData, so it must be set through setMoreSourceData before
     * the dialog is created.
     */
    private List<SearchEntity> mEntities;
    private SearchParamEntity mSearchParameterEntity;
    private int mSearchFrom;
    private SplitView mSplitView;
    /**
     * The one source shown as selected. It is seeded in initData and replaced by clicks on other
     * sources.
     */
    private SelectableSourceEntity mCurrentSelectedItem;

    /**
     * Must be called before onCreateDialog, because initSheetDialog reads it once to anchor and
     * size the sheet on non-phone devices.
     */
    public void setSplitView(SplitView splitView) {
        mSplitView = splitView;
    }

    /**
     * Must be called before onCreateDialog. initData iterates the entities and reads the search
     * text and origin passed here.
     */
    public void setMoreSourceData(List<SearchEntity> entities, SearchParamEntity searchParameterEntity, int searchFrom) {
        mEntities = entities;
        mSearchParameterEntity = searchParameterEntity;
        mSearchFrom = searchFrom;
    }

    /**
     * Returning false never consumes a key, so the dialog's default key handling still runs.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * The view is inflated before initSheetDialog because that method sets it as the dialog
     * content. initView runs before initData because the posted callback in initData uses the
     * adapter and views that initView prepares.
     */
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LogUtils2.d(TAG, "getChildCreateDialog");
        mMainView = LayoutInflater.from(getContext()).inflate(R.layout.search_card_source_more_layout, null);
        mIsFromSourceSheet = true;
        initSheetDialog();
        initView(mMainView);
        initData();
        mBottomSheetDialog.G();
        setBottomSheetStyle();
        mBottomSheetDialog.setOnKeyListener(this);
        return mBottomSheetDialog;
    }

    private void initData() {
        // A zero delay still defers the work to a later message-loop pass, so it runs after
        // onCreateDialog has finished setting up and styling the dialog.
        mMainView.postDelayed(() -> {
            VCustomRoundRectLayout dialogRootLayout = mBottomSheetDialog.K();
            if (dialogRootLayout != null) {
                dialogRootLayout.setFollowSystemColor(false);
                dialogRootLayout.setBackgroundColor(getContext().getColor(R.color.ai_search_dialog_bg));
            }
            // Picks the first selectable source whose flag is Boolean.TRUE; null or false flags
            // are skipped. For [title, A(false), B(true), C(true)] this gives B. If no source
            // matches, the field keeps its earlier value.
            for (var entity : mEntities) {
                if (!(entity instanceof SelectableSourceEntity)) {
                    continue;
                }
                var card = (SelectableSourceEntity)entity;
                if (Boolean.TRUE.equals(card.isSelect())) {
                    mCurrentSelectedItem = card;
                    break;
                }
            }
            notifyList(mEntities);
            mSearchAdapter.setSearchText(mSearchParameterEntity.searchText);
            mSearchAdapter.setSearchFrom(mSearchFrom);
        }, 0);
    }

    /**
     * On phones, or when no split view was set, the gravity and width calls are skipped and the
     * dialog keeps its defaults.
     */
    private void initSheetDialog() {
        mBottomSheetDialog = new a_2(mActivity);
        mBottomSheetDialog.e0(true);
        mBottomSheetDialog.setContentView(mMainView);
        mBottomSheetDialog.setCanceledOnTouchOutside(true);
        if (!DeviceUtils3.isPhoneDevice() && mSplitView != null) {
            // Anchor the sheet to the bottom-start corner, as wide as the split view's main pane.
            mBottomSheetDialog.p0(Gravity.BOTTOM | Gravity.START);
            mBottomSheetDialog.j0(Gravity.BOTTOM | Gravity.START);
            mBottomSheetDialog.k0(mSplitView.getMainWidth());
        }
    }

    /**
     * Hides the dialog's own title view inside the root layout. If there is no root layout, the
     * method returns without hiding anything.
     */
    private void setBottomSheetStyle() {
        mBottomSheetDialog.Q();
        mBottomSheetDialog.o0();
        var layout = mBottomSheetDialog.K();
        if (layout == null) {
            return;
        }
        layout.findViewById(R.id.title_tv).setVisibility(View.GONE);
    }

    /**
     * Clicks that come too fast are dropped. Only close_view acts here, and it cancels the dialog
     * only while it is showing.
     */
    @Override
    public void onClick(View v) {
        if (FastClickUtils.isKeyFastClick(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.close_view:
                if (mBottomSheetDialog.isShowing()) {
                    mBottomSheetDialog.cancel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Phones keep the base handling. Other devices fetch the clicker once, at setup, so the
     * listener uses that instance for every later click.
     */
    @Override
    public void initItemClick() {
        if (DeviceUtils3.isPhoneDevice()) {
            super.initItemClick();
        } else {
            SearchItemClickListener clicker = AISearchHelper.getInstance().getSearchItemClicker();
            mSearchAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
                if (clicker == null) {
                    LogUtils2.e(TAG, "AISearchSourcesSheet [initItemClick] setOnItemClickListener searchItemClicker == null");
                    return;
                }
                SearchEntity item = mSearchAdapter.getItem(position);
                if (item instanceof ExpandableTitleEntity) {
                    // Stores the state the title will have after this click, the inverse of its
                    // current one, before the title state is refreshed and the posted expand or
                    // collapse runs.
                    mTitleEntityExpandAfterClick = !((ExpandableTitleEntity) item).isExpanded();
                    mSearchAdapter.updateTitleState();
                    mMainView.post(() -> {
                        mSearchAdapter.expandOrCollapse(position, true, true, 110);
                    });
                    return;
                }

                // In a small window, the sheet closes before the click is handled.
                if (ScreenUtils.isSmallWindow(getActivity()) && mBottomSheetDialog != null) {
                    mBottomSheetDialog.cancel();
                }

                // Reporting and dispatch happen before the selection check, so they also happen
                // when the user taps the source that is already selected.
                reportSearchResultEvent(item, calculateDataPosition(mSearchAdapter, position));
                clicker.onItemClick(position, item, mSearchAdapter.getClickExtra());
                reportSearchResultClickEvent(position);

                // Single selection. Tapping the current source (same selectId) returns without a
                // refresh. If A is selected and the user taps B, A is cleared, B is set and the
                // whole list redraws.
                if (item instanceof SelectableSourceEntity) {
                    var card = (SelectableSourceEntity)item;
                    if (mCurrentSelectedItem != null) {
                        if (mCurrentSelectedItem.getSelectId() == card.getSelectId()) {
                            return;
                        }
                        mCurrentSelectedItem.setSelect(false);
                    }
                    card.setSelect(true);
                    mCurrentSelectedItem = card;
                    mSearchAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mFmResultContainer.setLayoutTransition(null);
        mSheetTitleContainer = view.findViewById(R.id.tv_search_address_detail_title_container);
        TextView tv = view.findViewById(R.id.reference_tv);
        View iv = view.findViewById(R.id.close_iv);
        ViewUtils2.applyStyle(iv, 0);
        view.findViewById(R.id.close_view).setOnClickListener(this);
        mSheetTitleContainer.setVisibility(View.VISIBLE);
        mDivider = view.findViewById(R.id.divider);
        FontUtils.setFontWeight(tv, FontUtils.FontWeight.OOS4_W600);
        TextSizeUtils.adjustTextSize(3, new TextView[]{tv});
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mMainView.setVisibility(View.GONE);
        mFmResultContainer.setVisibility(View.GONE);
        if (mBottomSheetDialog != null) {
            mBottomSheetDialog.cancel();
        }
    }
}

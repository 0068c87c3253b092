/*
 * Shows a rounded, dialog-like grid of note pages so the user can pick pages to share or export.
 * launch stores the host activity and paper size in static fields and starts the activity; the
 * paper size goes into the SelectionViewModel, which loads the note and page items from a
 * background thread. LiveData observers feed the adapter, title count and select-all label, while
 * adapter callbacks write selection back to the view model. A scroll listener drives the divider
 * and a blurred title bar, and the share button collects the selected page paths, finishes, and
 * hands them to the share or export helper with the host activity.
 */
package com.android.notes.handwritten.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.notes.handwritten.R;
import com.android.notes.handwritten.data.bean.HandwrittenNote;
import com.android.notes.handwritten.data.bean.SelectItem;
import com.android.notes.handwritten.ui.adapter.HandwrittenSelectAdapter;
import com.android.notes.handwritten.ui.page.base.BaseActivity;
import com.android.notes.handwritten.utils.CollectionUtils2;
import com.android.notes.handwritten.utils.PageExportUtils;
import com.android.notes.handwritten.utils.PageShareUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.ThreadUtils;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ScreenUtils;
import com.android.notes.utils.StatisticsUtils;
import com.android.notes.utils.ResourceUtils2;
import com.android.notes.utils.ViewUtils2;
import com.android.notes.utils.BlurSupportUtils;
import com.android.notes.utils.DensityUtils2;
import com.torviria.core.utils.G2CornerUtil;
import com.torviria.core.utils.VBlurUtils;

import java.util.ArrayList;
import java.util.List;

import decoration.GridSpacingItemDecoration;

import blur.BlurCallback2;
import blur.BlurHelper;

import theme.ThemeColorManager;

public class HandwrittenBatchSelectActivity extends BaseActivity implements HandwrittenSelectAdapter.OnSelectionChangedListener {
    private static final String TAG = "HandwrittenBatchSelectActivity";
    private databinding.BatchSelectLayoutBinding binding;
    private HandwrittenSelectAdapter selectAdapter;
    private BatchSelectViewModel batchSelectViewModel;
    private viewmodel.SelectionViewModel selectionViewModel;
    private GridLayoutManager layoutManager;
    /**
     * Page orientation from the loaded note; the value 1 stays until the note observer overwrites
     * it, and it is reused when the grid decoration is rebuilt on a configuration change.
     */
    private int orientation = 1;
    /**
     * Optional page list from the serializable "data" extra; when it is non-empty, items are built
     * from it instead of being loaded by guid.
     */
    private List noteList;
    private String title;
    private String noteGuid;
    private int action;
    /**
     * Set by the first select-all click; from then on the item observer only refreshes checked
     * states instead of replacing the adapter items and footer.
     */
    private boolean selectAllPending = false;
    /**
     * Starts true, so the first load is asked to select every page; a select-all click flips it
     * before the view model toggles, and the all-selected observer overwrites it with the view
     * model's value.
     */
    private boolean allSelected = true;
    private String noteType;
    /**
     * Static because launch writes them before the activity exists; initViewModels copies them
     * into the selection view model.
     */
    private static int paperWidth;
    private static int paperHeight;
    /**
     * The activity that called launch; share and export run against it after this page has
     * finished, and onDestroy clears it once finishing.
     */
    private static Activity hostActivity;
    private RelativeLayout rootLayout;
    private RelativeLayout blurLayout;
    private RecyclerView recyclerView;
    private View dividerView;
    /**
     * Vertical scroll offset in pixels, refreshed on each scroll and used to show the divider only
     * when the list has left the top.
     */
    private int scrollOffset;
    private GridSpacingItemDecoration itemDecoration;
    private clickproxy.ClickHandler clickHandler;
    /**
     * Fraction of the default root width used on a small fold screen.
     */
    private final float widthRatio = 0.7f;
    /**
     * Becomes true once the blur effect has finished drawing; later alpha changes then only adjust
     * the material alpha instead of setting the effect again.
     */
    private boolean blurApplied;
    /**
     * Receives the blur helper's alpha as the list scrolls and forwards it to updateBlurAlpha;
     * progress changes are ignored.
     */
    private BlurCallback2 blurCallback2 = new BlurCallback2() {
        @Override
        public void onAlphaChanged(float v) {
            updateBlurAlpha(v);
        }

        @Override
        public void onProgressChanged(float v) {
        }
    };

    public static class BatchSelectViewModel extends ViewModel {
    }

    @Override
    protected config.ActivityBindingConfig createBindingConfig() {
        // The click handler created here is the one onDataReady later gives its listener.
        return new config.ActivityBindingConfig(R.layout.handwritten_share_dialog, bindingvars.PageBindingVariables.vm, batchSelectViewModel)
                .addBindingParam(bindingvars.PageBindingVariables.adapter, selectAdapter = new HandwrittenSelectAdapter(this))
                .addBindingParam(bindingvars.PageBindingVariables.clickProxy, clickHandler = new clickproxy.ClickHandler());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching outside the window closes the page, as for a dialog, and the custom enter
        // animation replaces the default transition.
        setFinishOnTouchOutside(true);
        overridePendingTransition(R.anim.handwritten_batch_select_activity_anim_in, R.anim.handwritten_batch_select_activity_anim_out);
    }

    @Override
    protected void initViewModels() {
        batchSelectViewModel = getActivityViewModel(BatchSelectViewModel.class);
        selectionViewModel = getActivityViewModel(viewmodel.SelectionViewModel.class);
        // These come from the static fields written by launch, so the activity has to be started
        // through launch for them to hold the paper size.
        selectionViewModel.setPaperWidth(paperWidth);
        selectionViewModel.setPaperHeight(paperHeight);
    }

    @Override
    protected void onDataReady() {
        super.onDataReady();
        // One listener serves three buttons by view id: share starts the share or export,
        // select-all toggles only when the adapter has data, and cancel closes the page.
        clickHandler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.share_btn) {
                    shareOrExport();
                } else if (v.getId() == R.id.select_all) {
                    if (!CollectionUtils2.isEmpty(selectAdapter.getData())) {
                        allSelected = !allSelected;
                        selectAllPending = true;
                        selectionViewModel.toggleSelectAll();
                    }
                } else if (v.getId() == R.id.cancel) {
                    finish();
                }
            }
        });
        // Loading runs off the main thread; results reach the UI through the view model's LiveData
        // observers.
        ThreadUtils.runInBackground(() -> {
            loadSelectionData();
        });
    }

    private void loadSelectionData() {
        selectionViewModel.loadNote(noteGuid);
        // With a list passed in, items are built on the UI thread from that list; otherwise the
        // view model loads pages for the guid, both using the current allSelected as the initial
        // selection.
        if (!CollectionUtils2.isEmpty(noteList)) {
            runOnUiThread(() -> this.applySelection());
        } else {
            selectionViewModel.loadPages(noteGuid, allSelected);
        }
    }

    private void applySelection() {
        selectionViewModel.initSelectItems(noteList, allSelected);
    }

    private void applyBlurBackground(float alpha, boolean shouldApply) {
        // Runs from the blur effect's draw-end callback; nothing changes until drawing has ended,
        // so blurApplied stays false and the next alpha update sets the effect again. Clearing the
        // background lets the blur show, and turning off clip-to-padding lets list content scroll
        // under the title bar.
        if (shouldApply) {
            blurLayout.setBackgroundColor(0);
            VBlurUtils.setMaterialAlpha(blurLayout, alpha);
            blurApplied = true;
            recyclerView.setClipToPadding(false);
        }
    }

    private void setupViews() {
        //根布局设置圆角
        G2CornerUtil.setViewOutLineG2RoundRect(rootLayout, DensityUtils2.dp2px(30.0F));
        rootLayout.setClipToOutline(true);

        // The title bar is drawn above the list so scrolled content passes beneath it.
        blurLayout.bringToFront();
        BlurHelper blurHelper = new BlurHelper();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // Each scroll refreshes the offset and divider, then passes the list and title bar
                // to the blur helper, which reports its alpha back through blurCallback2.
                scrollOffset = recyclerView.computeVerticalScrollOffset();
                updateDividerVisibility();
                blurHelper.updateBlur(recyclerView, DensityUtils2.dp2pxInt(12), 0, blurLayout, null, blurCallback2);
            }
        });
        // Prepares the blur at alpha 0 before any scroll has happened.
        updateBlurAlpha(0f);
    }

    /**
     * 根据透明度更新顶部布局的模糊效果，不支持模糊时清除模糊。
     */
    private void updateBlurAlpha(float alpha) {
        // Returns early if called before onViewBound has found the views.
        if (recyclerView == null || blurLayout == null) {
            return;
        }

        if (BlurSupportUtils.isSupported()) {
            if (!blurApplied) {
                VBlurUtils.setBlurEffect(blurLayout, 2, null, false, true, false, false, drawEnd -> applyBlurBackground(alpha, drawEnd));
            } else {
                VBlurUtils.setMaterialAlpha(blurLayout, alpha);
            }
        } else {
            // Without blur support the material is cleared, the list clips to its padding again,
            // and blurApplied is reset so a later supported call sets the effect afresh.
            blurApplied = false;
            VBlurUtils.clearMaterial(blurLayout);
            restoreClipToPadding();
        }
    }

    /**
     * 当 recyclerview 滚动时进行模糊加载时，会将 padding 设置为不能裁剪，根据条件恢复默认行为
     */
    private void restoreClipToPadding() {
        recyclerView.setClipToPadding(true);
    }

    private void updateDividerVisibility() {
        // The divider appears once the list leaves the top and hides when the offset is back to 0;
        // each branch acts only when visibility differs, so repeated scroll events change nothing.
        if (scrollOffset > 0 && dividerView.getVisibility() == View.GONE) {
            dividerView.setVisibility(View.VISIBLE);
        } else if (dividerView.getVisibility() == View.VISIBLE && scrollOffset < 1.0e-6) {
            dividerView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置textView颜色
     */
    private void updateTextColors() {
        // The theme color is read on every call, so onConfigurationChanged can reapply it.
        int textColor = ThemeColorManager.getInstance().getThemeColor(false);

        if (binding != null) {
            binding.selectAll.setTextColor(textColor);
            binding.cancel.setTextColor(textColor);
        }
    }

    /**
     * The context is cast to Activity, so an activity context is required; the static fields are
     * written before startActivity so the new instance can read them, and a failed start is only
     * logged.
     */
    public static void launch(Context context, int action, String guid, int paperWidth, int paperHeight, String noteType) {
        Intent intent = new Intent(context, HandwrittenBatchSelectActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("guid", guid);
        intent.putExtra("noteType", noteType);
        hostActivity = (Activity) context;
        HandwrittenBatchSelectActivity.paperHeight = paperHeight;
        HandwrittenBatchSelectActivity.paperWidth = paperWidth;
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils2.debug(TAG, "HandwrittenBatchSelectActivity StartActivity Exception");
        }
    }

    @Override
    protected void onViewBound() {
        super.onViewBound();
        // Extras are read first because action decides the title and icon set up below.
        if (getIntent() != null) {
            noteList = (List) getIntent().getSerializableExtra("data");
            noteGuid = getIntent().getStringExtra("guid");
            action = getIntent().getIntExtra("action", 0);
            noteType = getIntent().getStringExtra("noteType");
        }
        if (getBinding() instanceof databinding.BatchSelectLayoutBinding) {
            binding = (databinding.BatchSelectLayoutBinding) getBinding();
            rootLayout = binding.rootLayout;
            ViewUtils2.applyViewStyle(binding.shareText);
            ViewUtils2.applyViewStyle(binding.shareIcon);
            blurLayout = binding.titleBar;
            selectAdapter = new HandwrittenSelectAdapter(this);
            binding.setAdapter(selectAdapter);
            binding.setClick(clickHandler);
            binding.setVm(batchSelectViewModel);
            // Two columns; the span lookup set in the item observer decides which items take both.
            layoutManager = new GridLayoutManager(this, 2);
            selectAdapter.setOnSelectionChangedListener(this);
            recyclerView = binding.recyclerView;
            recyclerView.setLayoutManager(layoutManager);
            dividerView = binding.divider;
            ViewUtils2.applyViewStyle(dividerView);
            updateTextColors();
            recyclerView.setAdapter(selectAdapter);
            Drawable drawable;
            // Action 1 shows the export title and icon; every other value shows share.
            if (action == 1) {
                title = getString(R.string.handwritten_export);
                drawable = ResourceUtils2.createSymbolDrawable(ResourceUtils2.getDimensionPixelSize(R.dimen.symbol_menu_size),
                        500, R.color.theme_menu_icon,
                        ResourceUtils2.combineSymbol(R.string.symbol_level_large, R.string.symbol_export),
                        R.drawable.handwritten_icon_export);
            } else {
                title = getString(R.string.handwritten_share);
                drawable = ResourceUtils2.createSymbolDrawable(ResourceUtils2.getDimensionPixelSize(R.dimen.symbol_menu_size),
                        500, R.color.theme_menu_icon,
                        ResourceUtils2.combineSymbol(R.string.symbol_level_large, R.string.symbol_share),
                        R.drawable.handwritten_share_picture);
            }
            // The icon is only shown when a symbol drawable could be built.
            if (drawable != null) {
                ViewUtils2.setVisibility(binding.shareIcon, View.VISIBLE);
                binding.shareIcon.setImageDrawable(drawable);
            }
            binding.shareText.setText(title);

            //设置圆角
            G2CornerUtil.setViewOutLineG2RoundRect(binding.shareLayout, 30.0F);
            binding.shareLayout.setClipToOutline(true);

            ViewUtils2.applyViewStyle(binding.shareLayout);


            FontUtils.setFontWeight(binding.selectAll.getPaint(), FontUtils.FontWeight.LEGACY_W750);
            FontUtils.setFontWeight(binding.cancel.getPaint(), FontUtils.FontWeight.LEGACY_W750);
            FontUtils.setFontWeight(binding.title.getPaint(), FontUtils.FontWeight.LEGACY_W750);
            FontUtils.setFontWeight(binding.shareText.getPaint(), FontUtils.FontWeight.LEGACY_W700);

            // Sizing and blur setup run last, after rootLayout, blurLayout, recyclerView and
            // dividerView have been assigned above.
            updateRootLayoutSize();
            setupViews();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Any restore of saved state closes the page instead of rebuilding the selection.
        finish();
    }

    @Override
    protected void observeMessages() {
        super.observeMessages();
        // 观察选中数量变化
        selectionViewModel.getSelectedCount().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onCountChanged((Integer) o);
            }

            public void onCountChanged(Integer count) {
                updateSelectionCount(count);
            }
        });

        // 观察页面数据变化
        selectionViewModel.getNote().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onNoteChanged((HandwrittenNote) o);
            }

            public void onNoteChanged(HandwrittenNote handwrittenNote) {
                // Each note emission sets orientation, layer state and cache mode on the adapter,
                // then adds a new grid decoration for the current fold state.
                orientation = handwrittenNote.getOrientation();
                HandwrittenNote.MultiLayerManager layerManager = new HandwrittenNote.MultiLayerManager(handwrittenNote.getMultilayerStates(), handwrittenNote.getCurrentMultiLayerId());
                selectAdapter.setNoteInfo(handwrittenNote.getGuid(), layerManager);
                selectAdapter.setOrientation(orientation);
                selectAdapter.setCacheMode(2, null);
                boolean smallScreen = ScreenUtils.isFoldSmallScreen(HandwrittenBatchSelectActivity.this);
                itemDecoration = new GridSpacingItemDecoration(HandwrittenBatchSelectActivity.this, 2, orientation, smallScreen, 0, null);
                recyclerView.addItemDecoration(itemDecoration);
            }
        });

        // 观察选中项列表变化
        selectionViewModel.getSelectItems().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onItemsChanged((List) o);
            }

            public void onItemsChanged(List<SelectItem> items) {
                // After a select-all click only checked states are refreshed, so the empty-list
                // branch below that disables select-all is skipped as well.
                if (selectAllPending) {
                    selectAdapter.updateSelectState(items, allSelected);
                } else {
                    if (!CollectionUtils2.isEmpty(items)) {
                        // This mutates the emitted list by appending one footer of type 1, unless
                        // a re-emitted list already ends with it. The footer spans both columns
                        // while pages take one, so adapter data is the page count plus one.
                        if (items.get(items.size() - 1).getType() != 1) {
                            SelectItem selectItem = new SelectItem();
                            selectItem.setType(1);
                            items.add(selectItem);
                        }

                        // 设置跨列逻辑
                        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // Pages of type 0 take one of the two columns; the footer and any
                                // other type fill the whole row.
                                return items.get(position).getType() == 0 ? 1 : 2;
                            }
                        });
                        selectAdapter.setItems(items);
                        binding.selectAll.setEnabled(true);
                        binding.selectAll.setAlpha(1.0f);
                    } else {
                        // With no pages, select-all is disabled and dimmed to 30% alpha.
                        binding.selectAll.setEnabled(false);
                        binding.selectAll.setAlpha(0.3f);
                    }
                }
            }
        });

        // 观察全选状态变化
        selectionViewModel.getAllSelected().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onAllSelectedChanged((Boolean) o);
            }

            public void onAllSelectedChanged(Boolean isAllSelected) {
                allSelected = isAllSelected;
                // The label offers the opposite action: deselect when everything is selected,
                // select all otherwise.
                if (isAllSelected) {
                    binding.selectAll.setText(getString(R.string.handwritten_not_select_all));
                } else {
                    binding.selectAll.setText(getString(R.string.handwritten_select_all));
                }
            }
        });
    }

    /**
     * 根据当前选中的页数更新标题和分享按钮状态
     *
     * @param count 选中的页数
     */
    public void updateSelectionCount(int count) {
        String str;
        // With nothing selected, the title falls back to plain share or export text and the button
        // is disabled and dimmed to 30% alpha.
        if (count == 0) {
            str = title;
            binding.shareBtn.setEnabled(false);
            binding.shareBtn.setClickable(false);
            binding.shareIcon.setAlpha(0.3f);
            binding.shareText.setAlpha(0.3f);
        } else {
            binding.shareBtn.setEnabled(true);
            binding.shareBtn.setClickable(true);
            binding.shareIcon.setAlpha(1.0f);
            binding.shareText.setAlpha(1.0f);
            // Adapter data holds the pages plus one footer, so size minus one is the page count
            // and the count is clamped to it: with 5 pages the data size is 6, a count of 7
            // becomes 5, and the title reads 5 of 5 with the page count choosing the plural form.
            if (count > selectAdapter.getData().size() - 1) {
                count = selectAdapter.getData().size() - 1;
            }
            str = getResources().getQuantityString(R.plurals.handwritten_share_export_title_in_mobile, selectAdapter.getData().size() - 1, count, selectAdapter.getData().size() - 1);
        }
        binding.title.setText(str);
        // The select-all label is refreshed from the view model's current all-selected value.
        binding.selectAll.setText(getString(selectionViewModel.getAllSelected().getValue().booleanValue() ? R.string.handwritten_not_select_all : R.string.handwritten_select_all));
    }

    public void shareOrExport() {
        LogUtils2.debug(TAG, "<shareOrExport> ");
        // Only selected items of type 0 that carry data count, and their data is taken as an image
        // path string, so the footer and null entries are skipped.
        List<SelectItem> list = selectionViewModel.getSelectItems().getValue();
        List<String> imagePaths = new ArrayList<>();
        if (!CollectionUtils2.isEmpty(list)) {
            int selectNum = 0;
            for (SelectItem item : list) {
                if (item != null && item.getData() != null) {
                    if (item.getType() == 0 && item.isSelected()) {
                        imagePaths.add((String) item.getData());
                        ++selectNum;
                    }
                }
            }
            // The page finishes before sharing, so the share or export runs with the static host
            // activity rather than this one; a failure there is only logged.
            finish();
            try {
                if (action == 0) {
                    PageShareUtils.share(hostActivity, noteGuid, imagePaths, noteType);
                } else {
                    PageExportUtils.export(hostActivity, noteGuid, imagePaths, noteType);
                }
            } catch (Exception e) {
                LogUtils2.error(TAG, "share or export picture with exception : " + e);
            }
            // The event records the full item list size, the number of selected pages, 1 for share
            // or 2 for export, and a fixed paper size value.
            StatisticsUtils.reportEvent("040|102|1|10", true,
                    "total_page", String.valueOf(list.size()),
                    "page", String.valueOf(selectNum),
                    "ope_type", String.valueOf(action == 0 ? 1 : 2),
                    "paper_size", "1");
        }
    }

    @Override
    public void onItemChecked(int position, boolean checked) {
        // Tapping a checkbox and tapping a page both go to the same view model update.
        selectionViewModel.setItemSelected(position, checked);
    }

    @Override
    public void onItemSelected(int position, boolean checked) {
        selectionViewModel.setItemSelected(position, checked);
    }

    @Override
    public void onSelectAllClick(int position, boolean checked) {
        selectionViewModel.setAllSelected(checked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static host is cleared only when the page is really finishing, not when it is
        // destroyed for recreation.
        if (isFinishing()) {
            hostActivity = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation runs on every finish, including touch outside, cancel and after
        // sharing.
        overridePendingTransition(0, R.anim.handwritten_batch_select_activity_anim_out);
    }

    /**
     * 根据屏幕状态更新根布局尺寸
     */
    private void updateRootLayoutSize() {
        if (rootLayout == null) {
            return;
        }
        int defaultWidth = com.android.notes.utils.AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.handwritten_batch_select_root_layout_width);
        int defaultHeight = com.android.notes.utils.AppContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.handwritten_batch_select_root_layout_height);
        // On a small fold screen the width shrinks to 70% and the height keeps the default ratio:
        // a 600 by 900 default gives a ratio of about 0.667, so the size becomes 420 by 630.
        // Values are written into the existing layout params object.
        float aspectRatio = defaultWidth / (float) defaultHeight;
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();

        boolean smallFoldMode = ScreenUtils.isFoldSmallScreen(this);
        if (smallFoldMode) {
            params.width = (int) (defaultWidth * widthRatio); // 动态计算宽度
            params.height = (int) (params.width / aspectRatio); // 动态计算高度以维持纵向比例
        } else {
            params.width = defaultWidth;
            params.height = defaultHeight;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateRootLayoutSize();

        boolean widthOfLargeScreen = ScreenUtils.isFoldSmallScreen(this);
        // The old decoration is removed before a new one is built for the new fold state, and the
        // adapter is set again so every item is bound afresh.
        recyclerView.removeItemDecoration(itemDecoration);
        itemDecoration = new GridSpacingItemDecoration(this, 2, orientation, widthOfLargeScreen, 0, null);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(selectAdapter);
        updateTextColors();
    }
}

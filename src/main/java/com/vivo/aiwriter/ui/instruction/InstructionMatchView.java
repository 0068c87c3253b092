/*
 * A RelativeLayout panel that shows preset instructions and then matched instructions, followed by
 * an empty-state row, in one RecyclerView joined through a ConcatAdapter. Preset cells share each
 * row, columnCount to a row. Every later row spans the full width. An item decoration pads the
 * preset cells by their column. setPresetInstructionDataList sorts the incoming groups, indexes
 * each config by name and flattens them into InstructionItem objects. setViewItemColumn and
 * setItemTextSize use the recycler view and adapters built in onFinishInflate, so they must only
 * be called after inflation.
 */
package com.vivo.aiwriter.ui.instruction;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.recyclerview.VRecyclerView;
import com.torviria.widget.scrollbar.FastScrollController;
import com.torviria.widget.scrollbar.FastScrollBuilder;
import com.vivo.aiwriter.R;
import com.vivo.aiwriter.bean.CmdConfigBean;
import com.vivo.aiwriter.bean.ConfigBean;
import com.vivo.aiwriter.util.FontUtils;

import util.DensityUtils;
import utils.DeviceUtil2;
import utils.Logger;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import wq.ImageCacheHelper;

import xp.AppHolder;
import xp.HandwrittenPage;
import xp.LayoutChangeHandler;
import xp.NoteSpanParser;
import xp.NoteOperator;

/**
 * @brief  AI建议
 */
public class InstructionMatchView extends RelativeLayout {
    public static final String TAG = InstructionMatchView.class.getName();
    /**
     * Starts at 3 on large screens and 2 otherwise. Both the span lookup and the item decoration
     * read it.
     */
    public int columnCount = DeviceUtil2.isLargeScreen() ? 3 : 2;

    public VRecyclerView recyclerView;
    public ImageCacheHelper emptyAdapter;
    public NoteOperator presetAdapter;
    public HandwrittenPage matchAdapter;

    /**
     * Flattened preset items, rebuilt in full on each call to setPresetInstructionDataList.
     */
    public List<InstructionItem> instructions = new ArrayList<>();

    /**
     * Keyed by config name. A later config with the same name replaces the earlier one, and
     * entries are never removed.
     */
    public final Map<String, ConfigBean> nameToCommand = new HashMap<>();

    public Map<String, ConfigBean> getAllNameToCommand() {
        return nameToCommand;
    }

    public InstructionMatchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InstructionMatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.info(TAG, "onAttachedToWindow");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.info(TAG, "onDetachedFromWindow");
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Logger.info(TAG, "onFinishInflate");
        // Inflates the layout into this view itself, so the findViewById calls below search the
        // inflated children.
        View.inflate(getContext(), R.layout.instruction_match_view, this);
        recyclerView = findViewById(R.id.ai_suggest_rv);

        FastScrollBuilder builder = new FastScrollBuilder(recyclerView);
        FastScrollController controller = builder.setInsets(0, 0, 0, 0).build();
        controller.setAlwaysVisible(true);
        // The scroll controller is shared with the posted runnable and the layout-change handler.
        // Posting defers that work until the recycler view's message queue runs, after inflation
        // finishes.
        recyclerView.post(new AppHolder(this, controller));
        // setForceDarkAllowed exists only from API 29 (Q), so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            recyclerView.setForceDarkAllowed(false);
        }

        recyclerView.addOnLayoutChangeListener(new LayoutChangeHandler(this, controller));
        presetAdapter = new NoteOperator();
        presetAdapter.onItemClickListener = this::onPresetClick;
        // Offsets apply only while presets exist. Cells in the first row get 7dp on top, and later
        // rows get 4dp. With 2 columns, position 0 gets left 24 and right 4, and position 1 (1 % 2
        // == 1) gets left 4 and right 24. With 3 columns, position 1 is a middle cell and gets 4
        // on both sides. Positions past the presets get only top and bottom spacing.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (presetAdapter.items.size() > 0) {
                    if (position < columnCount) {
                        outRect.top = DensityUtils.dpToPx(getContext(), 7);
                    } else {
                        outRect.top = DensityUtils.dpToPx(getContext(), 4);
                    }
                    if (position < presetAdapter.items.size()) {
                        if (position % columnCount == 0) {
                            outRect.left = DensityUtils.dpToPx(getContext(), 24);
                            outRect.right = DensityUtils.dpToPx(getContext(), 4);
                        } else if (position % columnCount == columnCount - 1) {
                            outRect.left = DensityUtils.dpToPx(getContext(), 4);
                            outRect.right = DensityUtils.dpToPx(getContext(), 24);
                        } else {
                            outRect.left = DensityUtils.dpToPx(getContext(), 4);
                            outRect.right = DensityUtils.dpToPx(getContext(), 4);
                        }
                    }
                    outRect.bottom = DensityUtils.dpToPx(getContext(), 4);
                }
            }
        });
        emptyAdapter = new ImageCacheHelper(recyclerView, R.layout.item_folder_empty);
        matchAdapter = new HandwrittenPage();
        matchAdapter.onItemClickListener = this::onMatchClick;

        // The adapter order fixes the positions: preset items come first, so any position below
        // presetAdapter.items.size() is a preset. The span lookup and the decoration both rely on
        // this.
        GridLayoutManager gridLayoutManager = getGridLayoutManager();
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(new ConcatAdapter(presetAdapter, matchAdapter, emptyAdapter));

        TextView aiMatchTitle = findViewById(R.id.ai_match_title);
        FontUtils.applyFontToView(getContext() ,aiMatchTitle, FontUtils.FontWeight.LEGACY_W500);
    }
    /**
     * Builds a new layout manager rather than changing the current one, because
     * getGridLayoutManager fixes the span count when it creates the manager. The decoration reads
     * columnCount directly, so it follows the new value.
     */
    public void setViewItemColumn(int column) {
        this.columnCount = column;
        GridLayoutManager gridLayoutManager = getGridLayoutManager();
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    public void setItemTextSize(int textSize) {
        matchAdapter.textSize = textSize;
    }

    public void setSelectInstructionListener(NoteSpanParser selectInstructionListener) {

    }

    /**
     * Sorts the caller's list in place by getSort. Configs are then indexed and flattened in that
     * order.
     */
    public void setPresetInstructionDataList(List<CmdConfigBean> dataList) {
        dataList.sort(Comparator.comparing(CmdConfigBean::getSort));
        for (CmdConfigBean cmdConfigBean : dataList) {
            for (ConfigBean configBean : cmdConfigBean.getConfig()) {
                nameToCommand.put(configBean.getName(), configBean);
            }
        }
        instructions = dataList.stream()
            .flatMap(bean -> bean.getConfig().stream())
            .map(InstructionMatchView::toItem).collect(Collectors.toList());
    }

    /**
     * Copies only id, name and icon into the item. Any other fields of the item keep their
     * defaults.
     */
    public static InstructionItem toItem(ConfigBean bean) {
        InstructionItem item = new InstructionItem();
        item.id = bean.getCfgId();
        item.name = bean.getName();
        item.icon = bean.getIcon();
        return item;
    }

    private void onPresetClick(int position) {
        InstructionItem item = presetAdapter.items.get(position);
        // always throws a NullPointerException
        throw null;
    }

    private void onMatchClick(int position) {
        InstructionItem item = matchAdapter.items.get(position);
        // always throws a NullPointerException
        throw null;
    }

    /**
     * Captures columnCount at creation time. Preset positions take one span each, and every other
     * position takes the whole row. Example: with 2 columns and 3 presets, positions 0 to 2 span
     * 1, and position 3, the first match, spans 2.
     */
    @NonNull
    private GridLayoutManager getGridLayoutManager() {
        final int spanCount = columnCount;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position < presetAdapter.items.size()) {
                    return 1;
                }
                return spanCount;
            }
        });
        return gridLayoutManager;
    }
}

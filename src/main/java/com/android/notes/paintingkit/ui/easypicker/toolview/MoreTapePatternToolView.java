/*
 * Shows a tape pattern in the easy picker and passes selection and pattern index on to an inner
 * TapePatternView, which findViews looks up after inflation. applyDefaultPattern reads the pen
 * data stored for type 100 and selects its style index. setPatternIndex and setSelected each
 * change only one of the pattern view's two states. The pattern methods rely on findViews having
 * set tapePatternView before they run.
 */
package com.android.notes.paintingkit.ui.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.common.entity.PenData;
import com.android.notes.paintingkit.ui.toolbar.TapePatternView;
import com.android.notes.utils.LogUtils2;

import com.android.notes.paintingkit.manager.PenManager;

@SuppressLint("ViewConstructor")
public class MoreTapePatternToolView extends BaseToolView {
    protected TapePatternView tapePatternView;

    public MoreTapePatternToolView(Context context, int toolType) {
        super(context, toolType);
        // Width and height both take the square icon size.
        toolWidth = context.getResources().getDimension(R.dimen.easy_picker_icon_size);
        toolHeight = context.getResources().getDimension(R.dimen.easy_picker_icon_size);
    }

    @Override
    protected void findViews() {
        super.findViews();
        tapePatternView = findViewById(R.id.tape_pattern);

        // A missing view is only logged, and construction goes on with tapePatternView left null.
        if (tapePatternView == null) {
            LogUtils2.e("MoreTapePatternToolView", "Failed to find tape_pattern view");
        }
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.easy_picker_more_pattern_tool_view, this, true);
    }

    @Override
    public void updateNightIcon() {
    }

    // 启用工具并选中当前图案笔数据中的图案
    public void applyDefaultPattern() {
        // Without a PenManager instance, nothing is enabled or selected.
        if ((null == PenManager.getInstance())) {
            return;
        }

        setToolEnable(true); // 画笔状态置为可用
        // Type 100 is the same key as the TAPE entry in PenViewConfig. If no data comes back, the
        // tool stays enabled but no pattern is selected.
        PenData penData = PenManager.getInstance().getPenData(mContext, 100);
        if (penData != null) {
            selectPattern(penData.getStyleIndex());
        }
    }

    public void selectPattern(int patternIndex) {
        setToolSelected(true);
        tapePatternView.setSelected(true);
        tapePatternView.setCurPatternIndex(patternIndex);
    }

    // 只更新图案索引，不改变选中状态
    public void setPatternIndex(int patternIndex) {
        tapePatternView.setCurPatternIndex(patternIndex);
    }

    // 只设置图案视图的选中态
    @Override
    public void setSelected(boolean selected) {
        tapePatternView.setSelected(selected);
    }
}

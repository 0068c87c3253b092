/*
 * Shows one pattern pen icon whose pattern index comes from its tool type and is drawn by an inner
 * TapePatternView looked up after inflation. updateIcon sets the index from the type, and
 * getPatternIndex reads it back from the view. setSelect marks both the pattern and the tool.
 */
package com.android.notes.paintingkit.ui.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.ui.toolbar.TapePatternView;
import com.android.notes.utils.LogUtils2;

/**
 * 图案笔 view
 */
@SuppressLint("ViewConstructor")
public class PatternToolView extends BaseToolView {
    protected TapePatternView tapePattern;

    public PatternToolView(Context context, int toolType) {
        super(context, toolType);
        toolWidth = context.getResources().getDimension(R.dimen.easy_picker_icon_size);
        toolHeight = context.getResources().getDimension(R.dimen.easy_picker_icon_size);
    }

    @Override
    protected void findViews() {
        super.findViews();
        tapePattern = findViewById(R.id.tool_circle_pattern);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.easy_picker_pattern_tool_view, this, true);
    }

    /**
     * 获取当前图案索引
     */
    public int getPatternIndex() {
        return tapePattern.getPatternIndex();
    }

    // 工具类型 30000 ~ 30004 对应图案索引 0 ~ 4
    @Override
    public void updateIcon() {
        // For example, type 30002 gives pattern index 2. Types outside the range leave the current
        // index unchanged.
        if (toolType >= 30000 && toolType <= 30004) {
            tapePattern.setCurPatternIndex(toolType - 30000);
        }
    }

    // 直接设置图案选中态，并将工具置为选中
    public void setSelect(boolean select) {
        tapePattern.setSelected(select);
        // The tool is marked selected even when select is false; only the pattern view follows the
        // argument.
        setToolSelected(true);
        LogUtils2.d("PatternToolView", "<setSelect>"
                + "==" + "select：" + select
                + " ,mToolType：" + toolType);
    }
}

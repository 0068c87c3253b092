/*
 * Shows a tool item with a single icon and picks that icon by tool type and night mode. The
 * constructor sizes the item as a square of the icon dimension and sets an accessibility
 * description from the type: 11 uses the undo_doodle string, 12 redo_doodle, 15 settings, 31 back,
 * and any other type an empty string. The layout is inflated in inflateLayout and the icon found
 * in bindView, so a subclass can inflate its own layout and still get the icon lookup by calling
 * super.bindView. setUnFixedViewStyle chooses a drawable for the current mode and passes it to
 * SymbolAdapterUtil along with a symbol code. For undo and redo, it also switches between a press
 * selector and a plain drawable depending on whether the tool is enabled.
 */
package com.vivo.penengine.easypicker.toolview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;

import com.vivo.penengine.R;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.SymbolAdapterUtil;
import com.vivo.penengine.common.view.SymbolImageView;

/**
 * 有个图标的工具界面
 */
@SuppressLint("ViewConstructor")
public class SimpleToolView extends BaseToolView {

    /**
     * 工具图标View
     */
    protected SymbolImageView mToolIcon;

    public SimpleToolView(Context context, int toolType) {
        super(context, toolType);
        mToolWidth = context.getResources().getDimension(R.dimen.easy_picker_icon_size);
        mToolHeight = context.getResources().getDimension(R.dimen.easy_picker_icon_size);
        // Runs after the size is set, using the same toolType value as the base class.
        initContentDescription(context, toolType);
    }

    private void initContentDescription(Context context, int toolType) {
        String toolDescription;
        switch (toolType) {
            case 11:
                toolDescription = context.getString(R.string.undo_doodle);
                break;
            case 12:
                toolDescription = context.getString(R.string.redo_doodle);
                break;
            case 15:
                toolDescription = context.getString(R.string.settings);
                break;
            case 31:
                toolDescription = context.getString(R.string.back);
                break;
            default:
                // Unknown types get an empty description, not a null one.
                toolDescription = "";
                break;
        }
        setContentDescription(toolDescription);
    }

    @Override
    protected void bindView() {
        super.bindView();
        mToolIcon = findViewById(R.id.tool_icon);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.easy_picker_simple_tool_view, this, true);
    }

    @Override
    public void setUnFixedViewStyle() {
        // Types other than 11, 12, 15 and 31 fall through every branch, so their icon is left as
        // it is.
        if (mToolType == 11 || mToolType == 12){
            setUndoRedoToolStatus();
        } else if (mToolType == 15) {
            int drawableId = mIsNightMode ? R.drawable.setting_press_night_selector : R.drawable.setting_press_selector;
            // Settings uses a press selector in both modes, so only the drawable changes between
            // day and night.
            SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(getContext(), mIsNightMode, mToolIcon, 0x100000, false, true, true, drawableId);
        } else if (mToolType == 31) {
            int drawableId = mIsNightMode ? R.drawable.ic_easy_picker_night_back : R.drawable.ic_easy_picker_back;
            int color = getContext().getColor(mIsNightMode ? R.color.easy_picker_back_night_color : R.color.easy_picker_back_color);
            // The back icon uses 14 sp converted to pixels for the current display, a color from
            // the mode-specific color resource, and white as the second color.
            SymbolAdapterUtil.adapterSymbolIconIfNeed(mToolIcon,
                    0x10305F, 500, DisplayUtil.sp2px(getContext(), 14.0F), color, Color.WHITE, false, false, -1, false, drawableId);
        }
    }
    private void setUndoRedoToolStatus(){
        if (mToolType == 11) {
            // An enabled undo gets the press selector with the flags false, true; a disabled undo
            // gets the plain press drawable with those flags swapped to true, false.
            if (mIsToolEnable) {
                int drawableId = mIsNightMode ? R.drawable.undo_press_night_selector : R.drawable.undo_press_selector;
                SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(getContext(), mIsNightMode, mToolIcon, 0x100043, false, true, true, drawableId);
            } else {
                int drawableId = mIsNightMode ? R.drawable.ic_undo_press_night : R.drawable.ic_undo_press;
                SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(getContext(), mIsNightMode, mToolIcon, 0x100043, true, false, true, drawableId);
            }
        }else {
            // The local flag only reproduces the undo pattern for redo: false when enabled and
            // true when disabled, passed as the flag and then its negation.
            boolean mIsRedo;
            if(mIsToolEnable){
                mIsRedo = false;
                int drawableId = mIsNightMode ? R.drawable.redo_press_night_selector : R.drawable.redo_press_selector;
                SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(getContext(), mIsNightMode,
                        mToolIcon, 0x100044,
                        mIsRedo, !mIsRedo,true, drawableId);
            } else {
                mIsRedo = true;
                int drawableId = mIsNightMode ? R.drawable.ic_redo_press_night : R.drawable.ic_redo_press;
                SymbolAdapterUtil.adapterToolPickerSymbolIconIfNeed(getContext(), mIsNightMode,
                        mToolIcon, 0x100044,
                        mIsRedo, !mIsRedo,true, drawableId);
            }
        }
    }
}

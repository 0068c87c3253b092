/*
 * Shows which of the two erasers is active and lets a tap switch between them. The panel inflates
 * in attach before onEnter runs, so its buttons exist whenever onEnter is called. Each tap saves
 * the choice and the current pen in PenManager, then redraws the selection.
 */
package com.android.notes.paintingkit.ui.toolbar.dynamicarea;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.notes.paintingkit.R;
import com.android.notes.paintingkit.manager.PenManager;
import com.android.notes.paintingkit.ui.toolbar.DynamicArea;

/**
 * The eraser's panel: it picks the point eraser (6) or the stroke eraser (7); the one in use is
 * shown selected.
 */
public class EraserStyleBlock extends BaseStyleBlock implements View.OnClickListener {
    private final DynamicArea dynamicArea;
    private View pointEraseButton;
    private View strokeEraseButton;

    public EraserStyleBlock(Context context, DynamicArea dynamicArea) {
        super(context);
        this.dynamicArea = dynamicArea;
    }

    @Override
    public int getLayoutId() {
        return R.layout.paintingkit_dynamic_area_eraser;
    }

    @Override
    protected void initViews(View root) {
        pointEraseButton = root.findViewById(R.id.point_erase_button);
        strokeEraseButton = root.findViewById(R.id.stroke_erase_button);
        pointEraseButton.setOnClickListener(this);
        strokeEraseButton.setOnClickListener(this);
    }

    @Override
    public void onEnter(ViewGroup area, int penType) {
        // Type 6 always selects the point eraser and type 7 the stroke eraser; any other type,
        // such as -1 or 1, falls back to the eraser PenManager has stored.
        boolean point = penType == 6 || (penType != 7 && PenManager.getInstance().isPointEraser(mContext));
        pointEraseButton.setSelected(point);
        // The two buttons are always set opposite, so exactly one shows as selected.
        strokeEraseButton.setSelected(!point);
    }

    @Override
    public void onClick(View view) {
        // Any click that is not on the point button counts as the stroke button.
        int penType = view == pointEraseButton ? 6 : 7;
        PenManager.getInstance().setPointEraser(mContext, penType == 6);
        PenManager.getInstance().setCurrentPenType(mContext, penType);
        // Passing the tapped type makes onEnter select that button directly, without reading
        // PenManager back.
        onEnter(dynamicArea, penType);
    }
}

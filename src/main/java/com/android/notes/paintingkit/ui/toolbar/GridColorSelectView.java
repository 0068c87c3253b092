/*
 * Shows a fixed palette of preset colours in a GridView that does not scroll. The cells come from
 * a ColorAdapter over the same array. A tap marks the tapped position as selected in the adapter
 * and reports the colour and its index to the registered listener. setSelectColorPos and
 * clearSelection move or clear the highlight from outside, using the same indexes.
 */
package com.android.notes.paintingkit.ui.toolbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.notes.utils.LogUtils2;

import com.android.notes.paintingkit.ui.toolbar.adapter.ColorAdapter;

public class GridColorSelectView extends GridView {

    private static final String TAG = "GridColorSelectView";
    /**
     * The palette as signed ARGB ints. An index into this array is the position the listener
     * receives and setSelectColorPos accepts.
     */
    private static final int[] presetColors = {-1, -1315861, -2697514, -4013374, -5395027, -6710887, -8026747, -9408400, -10724260, -12105913, -13421773, -16777216, -15452600, -16245677, -15792840, -14022342, -13235173, -11267833, -11329528, -11324147, -11387377, -10133221, -11512552, -13943530, -14791582, -15716746, -15201458, -12643755, -11659735, -8905202, -9359601, -9221098, -9217766, -7633367, -9406939, -12626397, -13734773, -15122014, -14152846, -10936713, -9493955, -4908544, -6273766, -6264029, -6324952, -4015044, -6446026, -10979020, -12744016, -14461746, -13427826, -9426792, -7590321, -3196384, -3515868, -3701202, -3563723, -791474, -3813305, -9266364, -12083501, -14131212, -12114773, -7588939, -5621411, -1355474, -1215698, -872899, -734908, -132249, -2299044, -8013486, -10828554, -11565579, -10997022, -5291286, -2864518, -1282984, -1078186, -805033, -602789, -133248, -1642886, -6041234, -8858633, -8411656, -8498700, -3907595, -2197347, -1076602, -874108, -603773, -468347, -67168, -1314405, -4531309, -5906183, -5388806, -5534218, -2714121, -1529921, -739151, -604241, -468306, -400209, -66624, -854338, -2955335, -2953475, -2760196, -2700806, -1455109, -863009, -402215, -334889, -267050, -199976, -131872, -525858, -1970730};
    private ColorAdapter colorAdapter;
    private GridColorSelectListener gridColorSelectListener;

    public GridColorSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridColorSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // The adapter is built from this same array, so grid positions and array indexes agree.
        this.colorAdapter = new ColorAdapter(context,presetColors,12);
        setAdapter(colorAdapter);
        setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    }

    /**
     * Highlights before notifying, so the listener sees the new selection in place. Without a
     * listener, only the highlight changes.
     */
    private void onItemClick(AdapterView parent, View view, int position, long id) {
        colorAdapter.setSelectedPosition(position);
        if (gridColorSelectListener != null) {
            gridColorSelectListener.onColorSelected(presetColors[position],position);
        }
    }

    public void clearSelection() {
        if (colorAdapter != null) {
            colorAdapter.setSelectedPosition(-1);
            colorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //禁止滑动事件
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnGridColorSelectListener(GridColorSelectListener gridColorSelectListener) {
        this.gridColorSelectListener = gridColorSelectListener;
    }

    /**
     * Takes the index as text: an empty or null string is ignored, and a non-numeric one is logged
     * and leaves the selection as it was.
     */
    public void setSelectColorPos(String position) {
        if (TextUtils.isEmpty(position)) {
            return;
        }
        if (colorAdapter != null) {
            try {
                colorAdapter.setSelectedPosition(Integer.parseInt(position));
            } catch (Exception e) {
                LogUtils2.logException(TAG, "setSelectColorPos", e);
            }
        }
    }

    /**
     * Receives the tapped colour value together with its index in the palette.
     */
    public interface GridColorSelectListener {
        void onColorSelected(int color, int pos);
    }
}

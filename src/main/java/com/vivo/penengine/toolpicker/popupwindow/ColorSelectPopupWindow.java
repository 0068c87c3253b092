/*
 * A color picker popup with three sources: a fixed 12-column swatch grid, a spectrum view, and an
 * optional row of five preset circles. Tab clicks switch the grid and spectrum views by toggling
 * their visibility. Each user pick first clears the selection in the other sources, then reports
 * the color through OperateCallback if one is set. The public choose methods clear everything and
 * then re-mark a previous selection without firing the callback. The constructor calls
 * showColorLayout, which dereferences fields assigned in bindView, so those views must already be
 * bound by then.
 */
package com.vivo.penengine.toolpicker.popupwindow;

import com.torviria.core.utils.VReflectionUtils;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.vivo.penengine.R;
import com.vivo.penengine.common.popupwindow.BasePopupWindow;
import com.vivo.penengine.toolpicker.adapter.ColorSelectAdapter;
import com.vivo.penengine.toolpicker.view.CircleColorView;
import com.vivo.penengine.toolpicker.view.ItemColorSelectView;
import com.vivo.penengine.toolpicker.view.MyRecyclerView;
import com.vivo.penengine.toolpicker.view.SpectraView;

public class ColorSelectPopupWindow extends BasePopupWindow implements View.OnClickListener {

    private TextView mGridTextView;
    private View mGridIndicatorView;
    private TextView mSpectraTextView;
    private View mSpectraIndicatorView;
    private MyRecyclerView mColorRecyclerView;
    private SpectraView mSpectraView;
    private ColorSelectAdapter mColorAdapter;
    /**
     * Grid colors in adapter order. A clicked position indexes straight into this array, so it
     * must be the same array the adapter was built with.
     */
    private int[] mCommonColors;
    /**
     * May be null. Every notification checks it first, so picks still update the UI with no
     * listener attached.
     */
    private OperateCallback mCallback;

    private View mDividerView;
    private LinearLayout mColorLayout;
    private CircleColorView mBlackColorView;
    private CircleColorView mRedColorView;
    private CircleColorView mOrangeColorView;
    private CircleColorView mGreenColorView;
    private CircleColorView mBlueColorView;

    /**
     * Width comes from a dimension resource, and height is set by showColorLayout according to
     * needShowCommonColor. The float dimension is cast, which truncates any fraction.
     */
    public ColorSelectPopupWindow(Context context, boolean needShowCommonColor) {
        super(context);
        setWidth((int)context.getResources().getDimension(R.dimen.color_select_width));
        showColorLayout(needShowCommonColor);
    }

    @Override
    public void bindView() {
        mGridTextView = view.findViewById(R.id.grid_textView);
        mGridIndicatorView = view.findViewById(R.id.grid_indicator_view);
        mSpectraTextView = view.findViewById(R.id.spectra_textView);
        mSpectraIndicatorView = view.findViewById(R.id.spectra_indicator_view);
        mColorRecyclerView = view.findViewById(R.id.color_recycler_view);
        mSpectraView = view.findViewById(R.id.spectraView);
        mDividerView = view.findViewById(R.id.divider_view);
        mColorLayout = view.findViewById(R.id.color_layout);
        mBlackColorView = view.findViewById(R.id.black_colorView);
        mRedColorView = view.findViewById(R.id.red_colorView);
        mOrangeColorView = view.findViewById(R.id.orange_colorView);
        mGreenColorView = view.findViewById(R.id.green_colorView);
        mBlueColorView = view.findViewById(R.id.blue_colorView);

        setAutoNightModeDisable();

        // The same column count goes to both the adapter and the layout manager so that rows line
        // up. The 120 colors below fill exactly 10 rows of 12.
        int columnNum = 12;
        mCommonColors = new int[]{
                -1, -1315861, -2697514, -4013374, -5395027, -6710887,
                -8026747, -9408400, -10724260, -12105913, -13421773, -16777216,
                -15452600, -16245677, -15792840, -14022342, -13235173, -11267833,
                -11329528, -11324147, -11387377, -10133221, -11512552, -13943530,
                -14791582, -15716746, -15201458, -12643755, -11659735, -8905202,
                -9359601, -9221098, -9217766, -7633367, -9406939, -12626397,
                -13734773, -15122014, -14152846, -10936713, -9493955, -4908544,
                -6273766, -6264029, -6324952, -4015044, -6446026, -10979020,
                -12744016, -14461746, -13427826, -9426792, -7590321, -3196384,
                -3515868, -3701202, -3563723, -791474, -3813305, -9266364,
                -12083501, -14131212, -12114773, -7588939, -5621411, -1355474,
                -1215698, -872899, -734908, -132249, -2299044, -8013486,
                -10828554, -11565579, -10997022, -5291286, -2864518, -1282984,
                -1078186, -805033, -602789, -133248, -1642886, -6041234,
                -8858633, -8411656, -8498700, -3907595, -2197347, -1076602,
                -874108, -603773, -468347, -67168, -1314405, -4531309,
                -5906183, -5388806, -5534218, -2714121, -1529921, -739151,
                -604241, -468306, -400209, -66624, -854338, -2955335,
                -2953475, -2760196, -2700806, -1455109, -863009, -402215,
                -334889, -267050, -199976, -131872, -525858, -1970730
        };
        mColorAdapter = new ColorSelectAdapter(mContext, mCommonColors, columnNum);
        // Scrolling is disabled in both directions, so the grid never scrolls, and any rows beyond
        // the visible area cannot be reached by swiping.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, columnNum) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        mColorRecyclerView.setLayoutManager(layoutManager);
        mColorRecyclerView.setAdapter(mColorAdapter);

    }

    @Override
    public void bindEvent() {
        mGridTextView.setOnClickListener(this);
        mSpectraTextView.setOnClickListener(this);
        // A grid pick moves the highlight from the old item to the new one, then clears the preset
        // circles and the spectrum, then reports the color at that position. For example, position
        // 11 reports mCommonColors[11], the last swatch of the first row.
        mColorAdapter.setOnItemClickListener(position -> {
            setGridViewSelect(position);
            resetColorView();
            mSpectraView.resetColor();
            mColorAdapter.setSelect(position);
            if (mCallback != null) {
                mCallback.onGridColorSelect(mCommonColors[position], position);
            }
        });

        // A spectrum pick clears the grid highlight and the preset circles. The current pixel
        // coordinates are reported along with the color so a caller can later restore the same
        // point via chooseSpectraColor.
        mSpectraView.setOnColorSelectCallback(color -> {
            setGridViewSelect(-1);
            resetColorView();
            mColorAdapter.setSelect(-1);
            if (mCallback != null) {
                mCallback.onSpectraColorSelect(color, mSpectraView.getCurrentPixelX(), mSpectraView.getCurrentPixelY());
            }
        });
        mBlackColorView.setOnClickListener(this);
        mRedColorView.setOnClickListener(this);
        mOrangeColorView.setOnClickListener(this);
        mGreenColorView.setOnClickListener(this);
        mBlueColorView.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.color_select_layout;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.grid_textView) {
            showGridView();
        } else if (v.getId() == R.id.spectra_textView) {
            showSpectraView();
        } else if (v.getId() == R.id.black_colorView) {
            resetColor();
            mBlackColorView.setSelected(true);
            if (mCallback == null) {
                return;
            }
            mCallback.onNormalColorSelect(mBlackColorView.getDrawColor());
        } else if (v.getId() == R.id.red_colorView) {
            resetColor();
            mRedColorView.setSelected(true);
            if (mCallback == null) {
                return;
            }
            mCallback.onNormalColorSelect(mRedColorView.getDrawColor());
        } else if (v.getId() == R.id.orange_colorView) {
            resetColor();
            mOrangeColorView.setSelected(true);
            if (mCallback == null) {
                return;
            }
            mCallback.onNormalColorSelect(mOrangeColorView.getDrawColor());
        } else if (v.getId() == R.id.green_colorView) {
            resetColor();
            mGreenColorView.setSelected(true);
            if (mCallback == null) {
                return;
            }
            mCallback.onNormalColorSelect(mGreenColorView.getDrawColor());
        } else if (v.getId() == R.id.blue_colorView) {
            resetColor();
            mBlueColorView.setSelected(true);
            if (mCallback == null) {
                return;
            }
            mCallback.onNormalColorSelect(mBlueColorView.getDrawColor());
        }
    }

    /**
     * Replaces any previous callback. Passing null stops notifications.
     */
    public void setOperateCallback(OperateCallback callback) {
        mCallback = callback;
    }


    /**
     * Unhighlights the item the adapter currently records as selected, then highlights the item at
     * position and records it. An argument of -1 only unhighlights. Items are found with
     * getChildAt using the adapter position as the child index. A missing child or item view is
     * skipped without error.
     */
    private void setGridViewSelect(int position) {
        int index = mColorAdapter.getSelectIndex();
        if (index != -1) {
            View view = mColorRecyclerView.getChildAt(index);
            if (view != null) {
                ItemColorSelectView itemColorSelectView = view.findViewById(R.id.item_color_selectView);
                if (itemColorSelectView != null) {
                    itemColorSelectView.setItemSelect(false);
                }
            }
        }

        // Returning here leaves the adapter's recorded index unchanged. resetColor and the
        // spectrum callback therefore call setSelect(-1) themselves afterwards.
        if (position == -1) {
            return;
        }
        View view = mColorRecyclerView.getChildAt(position);
        if (view != null) {
            ItemColorSelectView itemColorSelectView = view.findViewById(R.id.item_color_selectView);
            if (itemColorSelectView != null) {
                itemColorSelectView.setItemSelect(true);
            }
        }
        mColorAdapter.setSelect(position);
    }

    /**
     * Shows the grid with its tab text in the select color and its indicator visible. The spectrum
     * tab and view are set to GONE, mirroring showSpectraView.
     */
    private void showGridView() {
        mGridTextView.setTextColor(mContext.getResources().getColor(R.color.doodle_text_select_color));
        mGridIndicatorView.setVisibility(View.VISIBLE);
        mColorRecyclerView.setVisibility(View.VISIBLE);
        mSpectraTextView.setTextColor(mContext.getResources().getColor(R.color.doodle_text_normal_color));
        mSpectraIndicatorView.setVisibility(View.GONE);
        mSpectraView.setVisibility(View.GONE);
    }

    /**
     * The inverse of showGridView. Only one of the grid or spectrum is visible after either call.
     */
    private void showSpectraView() {
        mSpectraTextView.setTextColor(mContext.getResources().getColor(R.color.doodle_text_select_color));
        mSpectraIndicatorView.setVisibility(View.VISIBLE);
        mSpectraView.setVisibility(View.VISIBLE);
        mGridTextView.setTextColor(mContext.getResources().getColor(R.color.doodle_text_normal_color));
        mGridIndicatorView.setVisibility(View.GONE);
        mColorRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Public, so the preset row can be toggled after construction. The height swaps between two
     * dimension resources, and the divider and the row are set to GONE together when hidden.
     */
    public void showColorLayout(boolean visible) {
        if (visible) {
            setHeight((int)mContext.getResources().getDimension(R.dimen.color_select_with_color_height));
            mDividerView.setVisibility(View.VISIBLE);
            mColorLayout.setVisibility(View.VISIBLE);
        } else {
            setHeight((int)mContext.getResources().getDimension(R.dimen.color_select_height));
            mDividerView.setVisibility(View.GONE);
            mColorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears all three sources: the grid highlight and adapter index, the spectrum, and the preset
     * circles. It fires no callback.
     */
    public void resetColor() {
        setGridViewSelect(-1);
        mColorAdapter.setSelect(-1);
        mSpectraView.resetColor();
        resetColorView();
    }

    /**
     * Restores a grid pick without a callback. With an out-of-range position, getChildAt finds no
     * child, so nothing is highlighted, but the adapter still records the position.
     */
    public void chooseGridColor(int position) {
        resetColor();
        showGridView();
        setGridViewSelect(position);
    }

    /**
     * Feeds back the coordinates that onSpectraColorSelect reported, and switches to the spectrum
     * tab.
     */
    public void chooseSpectraColor(float pixelX, float pixelY) {
        resetColor();
        showSpectraView();
        mSpectraView.choosePixelColor(pixelX, pixelY);
    }

    /**
     * Matches the color against each circle's draw color, and for black also its night color. For
     * example, a value equal to the red circle's draw color selects red. An unmatched color
     * returns with every source left cleared.
     */
    public void chooseCommonColor(int color) {
        resetColor();
        CircleColorView view;
        if (color == mBlackColorView.getDrawColor() || color == mBlackColorView.getDrawNightColor()) {
            view = mBlackColorView;
        } else if (color == mRedColorView.getDrawColor()) {
            view = mRedColorView;
        } else if (color == mOrangeColorView.getDrawColor()) {
            view = mOrangeColorView;
        } else if (color == mGreenColorView.getDrawColor()) {
            view = mGreenColorView;
        } else if (color == mBlueColorView.getDrawColor()) {
            view = mBlueColorView;
        } else {
            return;
        }
        view.setSelected(true);
    }

    private void resetColorView() {
        mBlackColorView.setSelected(false);
        mRedColorView.setSelected(false);
        mOrangeColorView.setSelected(false);
        mGreenColorView.setSelected(false);
        mBlueColorView.setSelected(false);
    }

    /**
     * Passes 0 to VReflectionUtils.setNightMode for each of the thirteen bound views. A view added
     * to this layout needs its own call here to be handled the same way.
     */
    private void setAutoNightModeDisable() {
        VReflectionUtils.setNightMode(mGridTextView, 0);
        VReflectionUtils.setNightMode(mGridIndicatorView, 0);
        VReflectionUtils.setNightMode(mSpectraTextView, 0);
        VReflectionUtils.setNightMode(mSpectraIndicatorView, 0);
        VReflectionUtils.setNightMode(mSpectraView, 0);
        VReflectionUtils.setNightMode(mColorRecyclerView, 0);
        VReflectionUtils.setNightMode(mDividerView, 0);
        VReflectionUtils.setNightMode(mColorLayout, 0);
        VReflectionUtils.setNightMode(mBlackColorView, 0);
        VReflectionUtils.setNightMode(mRedColorView, 0);
        VReflectionUtils.setNightMode(mOrangeColorView, 0);
        VReflectionUtils.setNightMode(mGreenColorView, 0);
        VReflectionUtils.setNightMode(mBlueColorView, 0);

    }

    /**
     * One method per source. The grid method also passes the position, and the spectrum method
     * passes pixel coordinates suited for chooseSpectraColor.
     */
    public interface OperateCallback {
        void onNormalColorSelect(int color);

        void onGridColorSelect(int color, int position);

        void onSpectraColorSelect(int color, float pixelX, float pixelY);
    }
}

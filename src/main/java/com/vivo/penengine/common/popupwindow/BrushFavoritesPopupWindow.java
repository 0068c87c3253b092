/*
 * Shows the user's favourite brushes in a three-column grid, or, when the favourites side view is
 * switched on, hides the grid and leaves only the side-view switch. A host sets the callback, then
 * calls initView with the currently selected pen. initView reads the stored side-view flag, builds
 * one of the two layouts, and then measures the popup to set its height. Tapping a grid item
 * selects it and reports the pen. The edit toggle puts the adapter into edit mode, where removing
 * an item deletes it from storage and closes the popup once none remain. Night mode and edit state
 * together decide the text colours, icons and whether the side-view switch is enabled.
 */
package com.vivo.penengine.common.popupwindow;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.vivo.doodle.engine.entity.Pen;
import com.vivo.penengine.R;
import com.vivo.penengine.common.adapter.BrushFavoritesAdapter;
import com.vivo.penengine.common.util.AnimationUtils;
import com.vivo.penengine.common.util.CubicInterpolator;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.LogUtil;
import com.vivo.penengine.common.util.SymbolAdapterUtil;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.common.view.SwitchImageLayout;
import com.vivo.penengine.manager.PenDataManager;
import com.vivo.penengine.toolpicker.animator.CustomDefaultItemAnimator;
import com.vivo.penengine.toolpicker.util.VCodeUtils;

import java.util.ArrayList;

/**
 * Acts as its own click listener, but bindEvent registers it only on the edit toggle.
 */
public class BrushFavoritesPopupWindow extends BasePopupWindow implements View.OnClickListener {
    private static final String TAG = "BrushFavoritesPopupWind";

    /**
     * Durations in milliseconds for the item animator: a removed favourite fades and scales over
     * 150 ms, and the remaining items slide into the freed cells over 300 ms.
     */
    private static final int REMOVE_DURATION = 150;
    private static final int MOVE_DURATION = 300;
    /**
     * Cubic curves handed to the grid's item animator: one for moves, and one each for the alpha
     * and the scale of a removed item.
     */
    private static final CubicInterpolator CUSTOM_PATH_INTERPOLATOR = new CubicInterpolator(0.25f, 0.1f, 0.25f, 1f);
    private static final CubicInterpolator REMOVE_ALPHA_PATH_INTERPOLATOR = new CubicInterpolator(0.33f, 0f, 0.67f, 1f);
    private static final CubicInterpolator REMOVE_SCALE_PATH_INTERPOLATOR = new CubicInterpolator(0.25f, 0.1f, 0.25f, 1f);


    private SwitchImageLayout mEditView;
    private TextView mTitleTextView;
    private LinearLayout mContentLayout;
    private LinearLayout mNoBrushPlaceholderLayout;
    private ImageView mNoBrushPlaceholder;
    private TextView mNoBrushTextView;
    private RecyclerView mRecyclerView;
    private LinearLayout mSideViewOpenRootLayout;
    private TextView mSideOpenTextView;
    private VLoadingMoveBoolButton mVMoveBoolButton;

    private BrushFavoritesAdapter mAdapter;

    /**
     * Cached mode, so that setIsNightMode can skip a value it already has; bindView first reads it
     * from the system.
     */
    private boolean mIsNightMode = false;

    /**
     * Kept so that a new colour animation can end the previous one before replacing it.
     */
    private ValueAnimator mColorAnimator;

    private OperateCallback mCallback;

    /**
     * Lets the host react to the side-view switch and to a brush tapped in the grid; release sets
     * it back to null.
     */
    public interface OperateCallback {
        void sideBrushFavoritesShowSwitchChanged(boolean isChecked);

        void selectPen(Pen pen);
    }

    public BrushFavoritesPopupWindow(Context context, boolean isPad) {
        super(context, isPad);
        // Only the width is fixed here; measureAndSetHeight sets the height each time initView
        // runs.
        setWidth((int) context.getResources().getDimension(R.dimen.brush_favorites_window_width));
        LogUtil.d(TAG, "constructor: width=" + getWidth());
    }

    /**
     * Builds the animator that updateRecyclerView installs once, on the grid's first setup, with
     * the durations and curves declared above.
     */
    private CustomDefaultItemAnimator buildItemAnimator() {
        CustomDefaultItemAnimator itemAnimator = new CustomDefaultItemAnimator();
        itemAnimator.setMoveNoDelayWithRemove(true);
        itemAnimator.setForceScale(true);
        itemAnimator.setCustomPathInterpolator(CUSTOM_PATH_INTERPOLATOR);
        itemAnimator.setRemoveAlphaPathInterpolator(REMOVE_ALPHA_PATH_INTERPOLATOR);
        itemAnimator.setRemoveScalePathInterpolator(REMOVE_SCALE_PATH_INTERPOLATOR);
        itemAnimator.setRemoveDuration(REMOVE_DURATION);
        itemAnimator.setMoveDuration(MOVE_DURATION);
        return itemAnimator;
    }

    /**
     * Builds the layout for a closed side view. It reads the favourite pens; with at least one, it
     * shows the grid, the edit toggle and the side-view switch, and with a null or empty list it
     * shows only the placeholder. The given pen is marked as selected after the list is loaded, so
     * the highlight lands on the fresh data.
     */
    private void initViewSideClose(Pen pen) {
        ArrayList<Pen> brushList = PenDataManager.copyPenList(PenDataManager.getFavoritePenList(mContext));
        boolean hasData = brushList != null && !brushList.isEmpty();
        LogUtil.d(TAG, "initViewSideClose: hasData=" + hasData + ", size=" + (brushList != null ? brushList.size() : 0));
        mEditView.setVisibility(hasData ? View.VISIBLE : View.GONE);

        // 确保mContentLayout高度正确设置为自适应，以适应RecyclerView的变化
        // 重置之前可能为0的高度值
        ViewGroup.LayoutParams contentLayoutParams = mContentLayout.getLayoutParams();
        // initViewSideOpen sets this height to 0; without restoring WRAP_CONTENT, the content
        // would stay collapsed after switching back from the side-open layout.
        if (contentLayoutParams != null) {
            contentLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mContentLayout.setLayoutParams(contentLayoutParams);
        }

        mContentLayout.setVisibility(View.VISIBLE);
        if (hasData) {
            mNoBrushPlaceholderLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            updateRecyclerView(brushList);
            // Every opening starts out of edit mode, and the toggle and label colours follow at
            // once, without animation.
            mAdapter.setIsEdit(false, true);
            updateViewOnEditChanged(false);
            mAdapter.setSelectPenFromVivoToolPicker(pen);
        } else {
            mNoBrushPlaceholderLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
        mSideViewOpenRootLayout.setVisibility(hasData ? View.VISIBLE : View.GONE);
        if (hasData) {
            mVMoveBoolButton.setVisibility(View.VISIBLE);
            // Unchecked matches the closed side view that led here, so the switch shows the stored
            // flag.
            mVMoveBoolButton.setChecked(false);
        }
    }

    /**
     * Layout for when favourites live in the side view. The grid area and the edit toggle are
     * hidden, the content height is forced to 0 (initViewSideClose undoes this), and the switch is
     * shown checked.
     */
    private void initViewSideOpen() {
        mEditView.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.GONE);

        // 确保mContentLayout高度正确设置为0
        ViewGroup.LayoutParams contentLayoutParams = mContentLayout.getLayoutParams();
        if (contentLayoutParams != null) {
            contentLayoutParams.height = 0;
            mContentLayout.setLayoutParams(contentLayoutParams);
        }

        mSideViewOpenRootLayout.setVisibility(View.VISIBLE);
        mVMoveBoolButton.setChecked(true);
        LogUtil.d(TAG, "initViewSideOpen done");
    }

    /**
     * Creates the adapter on the first call and wires its callbacks, the three-column grid and the
     * item animator only then; later calls only hand the new list to the existing adapter.
     */
    private void updateRecyclerView(ArrayList<Pen> brushList) {
        if (mAdapter == null) {
            LogUtil.d(TAG, "updateRecyclerView: create new adapter, size=" + brushList.size());
            mAdapter = new BrushFavoritesAdapter(brushList, mContext);
            mAdapter.setOnClickCallback(new BrushFavoritesAdapter.OnClickCallback() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onItemChildClick(BrushFavoritesAdapter adapter, View view, int position, Pen pen) {
                    // A null pen is ignored; otherwise the tapped position becomes the selection
                    // before the host is told.
                    if (pen != null) {
                        LogUtil.d(TAG, "onItemChildClick: position=" + position);
                        adapter.setSelPos(position);
                        if (mCallback != null) {
                            mCallback.selectPen(pen);
                        }
                    }
                }

                @Override
                public void onRemove(Pen pen, int position) {
                    LogUtil.d(TAG, "onRemove: position=" + position);
                    // Success means deleteFavoritePen returned non-null. The item leaves the grid
                    // only after that, and removing the last one closes the popup; for example,
                    // removing the only favourite leaves a count of 0 and dismisses.
                    boolean result = PenDataManager.deleteFavoritePen(mContext, pen) != null;
                    if (result && mAdapter != null) {
                        mAdapter.remove(position);
                        int remaining = mAdapter.getItemCount();
                        LogUtil.d(TAG, "onRemove after: remaining=" + remaining);
                        if (remaining == 0) {
                            dismiss();
                        }
                    }
                }
            });
            mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
            mRecyclerView.setItemAnimator(buildItemAnimator());
            mRecyclerView.setAdapter(mAdapter);
        } else {
            LogUtil.d(TAG, "updateRecyclerView: update existing adapter, size=" + brushList.size());
            mAdapter.updateList(brushList);
        }
    }

    /**
     * Recolours the title, the placeholder text and the placeholder image for the current mode,
     * rebuilds the edit icons, and reapplies the edit-state colours without animation.
     */
    private void updateUI() {
        LogUtil.d(TAG, "updateUI: isNightMode=" + mIsNightMode);
        int textColor = mContext.getColor(mIsNightMode ? R.color.popup_text_night_color : R.color.popup_text_color);
        mTitleTextView.setTextColor(textColor);

        int noBrushTextColor = mContext.getColor(mIsNightMode ? R.color.side_view_no_favorite_brush_text_color_night : R.color.side_view_no_favorite_brush_text_color);
        mNoBrushTextView.setTextColor(noBrushTextColor);
        mNoBrushPlaceholder.setImageResource(mIsNightMode ? R.drawable.brush_favorites_popup_placeholder_night : R.drawable.brush_favorites_popup_placeholder);

        applyThemeColor();

        updateViewOnEditChanged(false);
    }

    /**
     * Syncs the edit toggle, the side-open label colour and the switch with the adapter's edit
     * state; a missing adapter counts as not editing. While editing, the label takes the disabled
     * colour and the switch is disabled, so the side view cannot be toggled mid-edit. With
     * animation, the colour runs from the old state's colour to the new one; entering edit, for
     * instance, goes from the enable colour to the disable colour.
     */
    private void updateViewOnEditChanged(boolean hasAnimation) {
        boolean isEdit = mAdapter != null && mAdapter.getIsEdit();
        LogUtil.d(TAG, "updateViewOnEditChanged: isEditing=" + isEdit + ", withAnim=" + hasAnimation);
        mEditView.setChecked(isEdit, true, hasAnimation);
        int enableTextColor = mContext.getColor(mIsNightMode ? R.color.side_view_open_textview_enable_night : R.color.side_view_open_textview_enable);
        int disableTextColor = mContext.getColor(mIsNightMode ? R.color.side_view_open_textview_disable_night : R.color.side_view_open_textview_disable);
        if (hasAnimation) {
            sideOpenTextViewAnim(isEdit ? enableTextColor : disableTextColor, isEdit ? disableTextColor : enableTextColor);
        } else {
            mSideOpenTextView.setTextColor(isEdit ? disableTextColor : enableTextColor);
        }
        mVMoveBoolButton.setEnabled(!isEdit);
    }

    private void sideOpenTextViewAnim(int startColor, int endColor) {
        // Ending a running animator jumps it to its final colour, so two animators never write the
        // label at once.
        if (mColorAnimator != null && mColorAnimator.isRunning()) {
            mColorAnimator.end();
        }
        // Runs for 250 ms; the listener below writes each interpolated colour to the label, as
        // long as the label exists.
        mColorAnimator = AnimationUtils.getColorValueAnimation(
                startColor,
                endColor,
                250,
                AnimationUtils.THIRD_INTERPOLATOR
        );
        mColorAnimator.addUpdateListener(valueAnimator -> {
            if (mSideOpenTextView != null) {
                mSideOpenTextView.setTextColor((Integer) valueAnimator.getAnimatedValue());
            }
        });
        mColorAnimator.start();
    }

    @Override
    protected void bindView() {
        LogUtil.d(TAG, "bindView start");
        mEditView = view.findViewById(R.id.editView);
        mTitleTextView = view.findViewById(R.id.title);
        mContentLayout = view.findViewById(R.id.content_layout);
        mNoBrushPlaceholderLayout = view.findViewById(R.id.no_brush_placeholder_layout);
        mNoBrushPlaceholder = view.findViewById(R.id.no_brush_placeholder);
        mNoBrushTextView = view.findViewById(R.id.no_brush_textView);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        mSideViewOpenRootLayout = view.findViewById(R.id.side_view_open_root_layout);
        mSideOpenTextView = view.findViewById(R.id.side_open_textview);
        mVMoveBoolButton = view.findViewById(R.id.side_view_open);
        if (mTitleTextView != null) {
            mTitleTextView.setSelected(true);
        }
        if (mSideOpenTextView != null) {
            mSideOpenTextView.setSelected(true);
        }
        mIsNightMode = VivoNightModeUtils.isNightMode(mContext);
        super.setIsNightMode(mIsNightMode);
        updateUI();
        // Gives the switch a spoken description, since the switch itself carries no text.
        mVMoveBoolButton.getMoveBoolButton().setContentDescription(mContext.getString(R.string.side_view_open));
        LogUtil.d(TAG, "bindView end, isNightMode=" + mIsNightMode);
    }

    @Override
    protected void bindEvent() {
        mEditView.setOnClickListener(this);
        mVMoveBoolButton.setCallbackType(1);
        mVMoveBoolButton.setCompatCheckedChangedListener((buttonView, isChecked) -> {
            LogUtil.d(TAG, "sideBrushFavoritesSwitch changed, isChecked=" + isChecked);
            if (mCallback != null) {
                mCallback.sideBrushFavoritesShowSwitchChanged(isChecked);
            }
        });
    }

    @Override
    protected void applyThemeColor() {
        if (!SymbolAdapterUtil.isSymbolIconAvailable(1060960)) {
            Drawable checkedDrawable = mContext.getDrawable(R.drawable.brush_edit_finish_svg);
            checkedDrawable.setTint(mThemeMainColor);
            mEditView.setCheckedDrawable(checkedDrawable);
        } else {
            Drawable checkedDrawable = SymbolAdapterUtil.generateSymbolDrawableIfNeed(mContext, 1060960, mThemeMainColor, 500, DisplayUtil.sp2px(mContext, 14), R.drawable.brush_edit_finish_svg);
            mEditView.setCheckedDrawable(checkedDrawable);
        }
        int uncheckedDrawableId = mIsNightMode ? R.drawable.brush_edit_svg_night : R.drawable.brush_edit_svg;
        int uncheckedDrawableColor = mContext.getColor(mIsNightMode ? R.color.popup_symbol_collect_night_color : R.color.popup_symbol_collect_color);
        Drawable uncheckedDrawable = SymbolAdapterUtil.generateSymbolDrawableIfNeed(mContext, 1060928, uncheckedDrawableColor, 500, DisplayUtil.sp2px(mContext, 14), uncheckedDrawableId);
        mEditView.setUncheckedDrawable(uncheckedDrawable);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.brush_favorites_window_layout;
    }

    /**
     * Sizes the popup to fit its content. The blur layout is measured at the popup width minus the
     * shadow layout's left and right padding, with unbounded height, and the top and bottom
     * padding are then added back. For example, a 400 px popup with 20 px padding all round
     * measures its content at 360 px wide, and a content height of 300 px gives a popup height of
     * 340 px.
     */
    private void measureAndSetHeight() {
        int popupWidth = getWidth();
        // 正确处理padding，需要使用mShadowLayout的padding
        int paddingLeft = mShadowLayout.getPaddingLeft();
        int paddingRight = mShadowLayout.getPaddingRight();
        int paddingTop = mShadowLayout.getPaddingTop();
        int paddingBottom = mShadowLayout.getPaddingBottom();

        // 宽度需要减去左右padding
        int availableWidth = popupWidth - paddingLeft - paddingRight;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mBlurLayout.measure(widthMeasureSpec, heightMeasureSpec);
        int contentHeight = mBlurLayout.getMeasuredHeight();

        // 总高度需要加上上下padding
        int totalHeight = contentHeight + paddingTop + paddingBottom;

        setHeight(totalHeight);
        LogUtil.d(TAG, "measureAndSetHeight: widthPx=" + popupWidth + ", " +
                "shadowPadding=[" + paddingLeft + "," + paddingTop + "," + paddingRight + "," + paddingBottom + "], " +
                "contentHeight=" + contentHeight + ", totalHeight=" + totalHeight);
    }

    /**
     * Call before showing. The stored side-view flag picks the layout, and the height must be
     * measured after that because it depends on which parts are visible.
     */
    public void initView(Pen pen) {
        boolean isOpenSideView = PenDataManager.isShowFavoriteSideView(mContext);
        LogUtil.d(TAG, "initView: isOpenSideView=" + isOpenSideView);
        if (!isOpenSideView) {
            initViewSideClose(pen);
        } else {
            initViewSideOpen();
        }
        measureAndSetHeight();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.editView) {
            if (mAdapter != null) {
                boolean isEdit = mAdapter.getIsEdit();
                boolean newIsEdit = !isEdit;
                LogUtil.d(TAG, "editView clicked, isEdit=" + isEdit + " -> " + newIsEdit);
                mAdapter.setIsEdit(newIsEdit, false);
                updateViewOnEditChanged(true);
                if (newIsEdit) {
                    VCodeUtils.brushFavoritesOperationVCodeEvent("2", "1", "", mContext);
                } else {
                    VCodeUtils.brushFavoritesOperationVCodeEvent("2", "3", "", mContext);
                }
            }
        }
    }

    public void setOperateCallback(OperateCallback operateCallback) {
        this.mCallback = operateCallback;
    }

    @Override
    public void release() {
        // Drops the host callback after the base cleanup, so later switch or grid events reach no
        // one.
        super.release();
        mCallback = null;
        LogUtil.d(TAG, "release");
    }

    /**
     * 设置夜间模式（不携带动画）
     *
     * @param isNightMode 是否启用夜间模式
     */
    @Override
    public void setIsNightMode(boolean isNightMode) {
        // Returns before informing the base class when the mode is unchanged, so repeated calls do
        // no work.
        if (mIsNightMode == isNightMode) return;
        super.setIsNightMode(isNightMode);
        mIsNightMode = isNightMode;
        // The adapter is created only in updateRecyclerView, so it can still be absent here.
        if(mAdapter!=null){
            mAdapter.setIsNightMode(isNightMode);
        }
        updateUI();
        LogUtil.d(TAG, "setIsNightMode: " + isNightMode);
    }
}

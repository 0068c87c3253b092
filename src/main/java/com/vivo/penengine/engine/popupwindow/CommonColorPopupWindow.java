/*
 * Shows a draggable popup with a fixed grid of eleven common colors, followed by one extra cell
 * for more colors. Picking a color marks it in the adapter and reports its value through
 * OperateCallback, while tapping the extra cell only asks for more colors. setSelectColor marks a
 * given color in the grid, or shows it in the extra cell when it is not one of the eleven.
 * Dragging the title moves the window with the same freeform, split-screen and bounds handling as
 * BeautifyStrokePopupWindow, and the last position is kept for getShowX and getShowY.
 */
package com.vivo.penengine.engine.popupwindow;

import com.torviria.core.utils.VReflectionUtils;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WindowConfiguration;
import android.content.Context;
import android.graphics.Rect;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.penengine.R;
import com.vivo.penengine.common.popupwindow.BasePopupWindow;
import com.vivo.penengine.common.util.DisplayUtil;
import com.vivo.penengine.common.util.FreeFormUtil;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.common.util.WindowUtil;
import com.vivo.penengine.common.view.GridSpaceItemDecoration;
import com.vivo.penengine.engine.adapter.CommonColorAdapter;

public class CommonColorPopupWindow extends BasePopupWindow {
    private TextView mTitleTextView;
    private RecyclerView mColorRecyclerView;
    private CommonColorAdapter mCommonColorAdapter;

    /**
     * Holds the eleven colors; an adapter position equal to this array's length is the extra cell
     * that follows them.
     */
    private int[] mCommonColors;
    private float mDxWhenDown;
    private float mDyWhenDown;
    private float mDxInSplitScreen;
    private float mDyInSplitScreen;
    private OperateCallback mCallback;
    /**
     * Last window position, set on each show and on each touch event on the title.
     */
    private int mShowX;
    private int mShowY;
    private Pair<Rect, Float> mFreeformTaskInfo;
    private boolean mIsNightMode;

    public CommonColorPopupWindow(Context context, boolean bindToWindow) {
        super(context, bindToWindow);
        int width = (int) context.getResources().getDimension(R.dimen.common_color_popup_window_width);
        setWidth(width);
        int height = (int) context.getResources().getDimension(R.dimen.common_color_popup_window_height);
        setHeight(height);
    }

    private void initRecyclerView() {
        // The order here is the order of the grid and the index that item clicks report.
        mCommonColors = new int[]{
                -16777216, -41635, -12607238,
                -9974681, -8622, -1,
                -4908544, -5291286,
                -1973791, -739151,
                -7611649
        };

        mCommonColorAdapter = new CommonColorAdapter(mContext, mCommonColors);
        // Six columns hold the eleven colors plus the extra cell in two full rows; scrolling is
        // disabled in both directions.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 6) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mColorRecyclerView.setLayoutManager(gridLayoutManager);
        int leftRight = DisplayUtil.dp2px(mContext, 12.0f);
        int topBottom = DisplayUtil.dp2px(mContext, 10.0f);
        GridSpaceItemDecoration itemDecoration =
                new GridSpaceItemDecoration(6, leftRight, topBottom);
        mColorRecyclerView.addItemDecoration(itemDecoration);
        mColorRecyclerView.setAdapter(mCommonColorAdapter);
    }

    private void updateUI() {
        int titleColor;
        if (mIsNightMode) {
            titleColor = mContext.getColor(R.color.popup_text_night_color);
        } else {
            titleColor = mContext.getColor(R.color.popup_text_color);
        }
        mTitleTextView.setTextColor(titleColor);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void bindEvent() {
        // The title is the drag handle. The freeform info is taken once at ACTION_DOWN and reused
        // for the rest of the gesture, and returning true consumes every touch.
        mTitleTextView.setOnTouchListener((v, event) -> {
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                if (mContext instanceof Activity) {
                    mFreeformTaskInfo = FreeFormUtil.getFocusFreeFormTaskInfo(mContext);
                } else {
                    mFreeformTaskInfo = null;
                }
            }

            if (mFreeformTaskInfo != null && mFreeformTaskInfo.first != null && mFreeformTaskInfo.second != null) {
                // Maps screen coordinates into the freeform window by removing its origin and
                // dividing by its scale; for example, raw y 900 with top 300 and scale 0.75 gives
                // 800.
                rawX = (rawX - mFreeformTaskInfo.first.left) / mFreeformTaskInfo.second;
                rawY = (rawY - mFreeformTaskInfo.first.top) / mFreeformTaskInfo.second;
            }

            if (action == MotionEvent.ACTION_DOWN) {
                int[] location = new int[2];
                getContentView().getLocationOnScreen(location);
                // Records where the finger sits inside the content view, so that spot stays under
                // the finger during the move.
                mDxWhenDown = rawX - location[0];
                mDyWhenDown = rawY - location[1];
                mDxInSplitScreen = 0f;
                mDyInSplitScreen = 0f;
                // In split screen, a non-zero left or top of the app bounds is kept and later
                // subtracted from each move.
                if (mContext instanceof Activity && DisplayUtil.isSplitScreen(mContext)) {
                    WindowConfiguration configuration = WindowUtil.getWindowConfiguration(mContext);
                    if (configuration != null && configuration.getAppBounds() != null) {
                        Rect appRect = configuration.getAppBounds();
                        if (appRect.left != 0) {
                            mDxInSplitScreen = appRect.left;
                        }
                        if (appRect.top != 0) {
                            mDyInSplitScreen = appRect.top;
                        }
                    }
                }
            } else {
                // The origin is the finger position minus the grab offset minus the split-screen
                // shift, then clamped to the context size: with context height 2400 and window
                // height 300, y stays between 0 and 2100.
                rawX = rawX - (mDxWhenDown + mDxInSplitScreen);
                rawY = rawY - (mDyWhenDown + mDyInSplitScreen);
                if (rawX < 0) {
                    rawX = 0;
                }
                if (rawX + getWidth() > DisplayUtil.getContextWidth(mContext)) {
                    rawX = DisplayUtil.getContextWidth(mContext) - getWidth();
                }
                if (rawY < 0) {
                    rawY = 0;
                }
                if (rawY + getHeight() > DisplayUtil.getContextHeight(mContext)) {
                    rawY = DisplayUtil.getContextHeight(mContext) - getHeight();
                }
                update((int) rawX, (int) rawY, getWidth(), getHeight());
            }
            mShowX = (int) rawX;
            mShowY = (int) rawY;
            return true;
        });

        mCommonColorAdapter.setOnItemClickListener((view, pos) -> {
            // A position equal to the color count is the extra cell: it only reports
            // onClickMoreColor and leaves the selection as it was.
            if (pos == mCommonColors.length) {
                if (mCallback != null) {
                    mCallback.onClickMoreColor();
                }
                return;
            }
            // Tapping the color that is already selected sends nothing.
            if (mCommonColorAdapter.getSelectPosition() == pos) {
                return;
            }
            mCommonColorAdapter.setSelectPosition(pos);
            if (mCallback != null) {
                mCallback.onCommonColorSelected(mCommonColors[pos]);
            }
        });
    }

    @Override
    protected void bindView() {
        mTitleTextView = view.findViewById(R.id.title_text_view);
        mColorRecyclerView = view.findViewById(R.id.color_recycler_view);
        VReflectionUtils.setNightMode(mTitleTextView, 0);
        VReflectionUtils.setNightMode(mColorRecyclerView, 0);
        mIsNightMode = VivoNightModeUtils.isNightMode(mContext);
        initRecyclerView();
        updateUI();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_color_popup_layout;
    }

    @Override
    public int getShowX() {
        return mShowX;
    }

    @Override
    public int getShowY() {
        return mShowY;
    }

    @Override
    public void release() {
        super.release();
        // Clears the callback, so later clicks report nothing.
        mCallback = null;
    }

    /**
     * 重置选中色
     */
    public void reset() {
        mCommonColorAdapter.reset();
    }

    public void setFooterViewColor(int color) {
        // A color of -1 is ignored here. setSelectColor never passes -1 to this method, because -1
        // is in mCommonColors and matches there first.
        if (color == -1) {
            return;
        }
        // Marks the extra cell as selected and shows the given color in it.
        mCommonColorAdapter.setSelectPosition(mCommonColors.length);
        mCommonColorAdapter.setFooterViewColor(color);
    }

    @Override
    public void setIsNightMode(boolean isNightMode) {
        super.setIsNightMode(isNightMode);
        // The base class always receives the value; the title is recolored only when the mode has
        // changed.
        if (mIsNightMode == isNightMode) {
            return;
        }
        mIsNightMode = isNightMode;
        updateUI();
    }

    public void setOperateCallback(OperateCallback callback) {
        mCallback = callback;
    }

    /**
     * 选中某个颜色
     *
     * @param color 颜色
     */
    public void setSelectColor(int color) {
        // Searches for an exact int match and takes the first one found. With no match, the color
        // goes to the extra cell; for example, a color not in the list selects position 11.
        int selectColorIndex = -1;
        for (int i = 0; i < mCommonColors.length; i++) {
            if (color == mCommonColors[i]) {
                selectColorIndex = i;
                break;
            }
        }
        if (selectColorIndex != -1) {
            mCommonColorAdapter.setSelectPosition(selectColorIndex);
        } else {
            setFooterViewColor(color);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Records the show position, so getShowX and getShowY return it even before any drag.
        mShowX = x;
        mShowY = y;
        super.showAtLocation(parent, gravity, x, y);
    }

    public interface OperateCallback {
        /**
         * 某个颜色被选中
         *
         * @param color 颜色值
         */
        void onCommonColorSelected(int color);

        /**
         * 点击了更多颜色
         */
        void onClickMoreColor();
    }
}

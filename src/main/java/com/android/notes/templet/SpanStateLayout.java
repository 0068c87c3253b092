/*
 * Wraps exactly one template child with an editing overlay, a button plus a border, and a popup of
 * template actions. onFinishInflate pads the layout, sets margins on the single child and adds the
 * overlay only when editable, and setViewState then shows or hides the overlay. The edit button
 * hides the keyboard and opens the popup, whose cut, copy, delete, color and item-count controls
 * all report back through onClick and onColorChecked to the EditActionListener. The item count
 * stays between minItemCount and maxItemCount, which start from string resources. In view state 1,
 * dispatchTouchEvent consults GestureHelper and paragraphEdit before passing touches on.
 */
package com.android.notes.templet;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtil;
import com.android.notes.utils.ResUtils;

/**
 * 模板容器布局，提供编辑按钮及编辑弹窗
 */
public class SpanStateLayout extends FrameLayout implements View.OnClickListener {
    /**
     * Read from the first styleable attribute, default true; when false the overlay is never added
     * to the layout.
     */
    boolean editable;//模板显示模式：可编辑/不可编辑

    private View borderView; //模板编辑时的边框背景
    private View increaseButton;//增加条目按钮
    private View reduceButton;//减少条目按钮
    private TextView itemCountView;//条目个数
    /**
     * 编辑事件监听器
     */
    private EditActionListener editListener;
    /**
     * 模板编辑布局的弹出定位锚点
     */
    private View popLocationView;
    private PopupWindow popupWindow;//编辑PopupWindow
    private TextView editButton;//触发编辑PopupWindow的按钮
    /**
     * 触摸检测器
     */
    private GestureHelper touchDetector;
    /**
     * 用于手动设置模板显示模式
     * 1，隐藏编辑按钮和边框
     * 其他，显示编辑按钮和边框
     */
    private int viewState = 0;
    /**
     * Read each time the popup opens; true shows the reduce/increase controls.
     */
    private boolean modifyItemCount = false; // 是否可以修改条目个数

    /**
     * Both limits are parsed from string resources at construction. The setters replace them only
     * while the current value is positive.
     */
    private int maxItemCount;//子条目最大个数
    private int minItemCount;//子条目最小个数

    /**
     * While true in view state 1, dispatchTouchEvent returns false, so children receive no
     * touches.
     */
    protected boolean paragraphEdit = false;// 是否是段落处于编辑状态

    public SpanStateLayout(Context context) {
        super(context);
        initAttributes(null);
    }

    public SpanStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);

    }

    public SpanStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);

    }

    /**
     * 1，获取属性
     * 2，实现顶级容器拖拽事件的自定义实现
     * 3，实例化触摸检测器
     */
    private void initAttributes(AttributeSet attrs) {
        // attrs is null from the one-argument constructor; the attribute then falls back to its
        // default.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SpanStateLayout);
        // 获取布尔类型属性的值
        editable = a.getBoolean(0, true);
        // 回收
        a.recycle();

        // Returning false leaves each drag event to the view's own onDragEvent.
        setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        });

        touchDetector = new GestureHelper(getContext());

        maxItemCount = DisplayUtils.parseInt(ResUtils.getString(R.string.template_3_max_item_count));
        minItemCount = DisplayUtils.parseInt(ResUtils.getString(R.string.template_3_min_item_count));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setPadding(0, DisplayUtils.dpToPx(8.0f), 0, DisplayUtils.dpToPx(8.0f));
        // The margin check runs before inflateEditButton adds the overlay, so getChildCount still
        // counts only the XML child.
        adjustChildMargin();
        inflateEditButton();
    }

    /**
     * 添加模板编辑触发按钮，和弹出窗口的视图View
     */
    private void inflateEditButton() {
        // Inflated without a parent and added with MATCH_PARENT params, so the overlay covers the
        // whole container and sits above the child added earlier.
        View editLayout = inflate(getContext(), R.layout.template_edit_layout, null);
        //模板编辑PopupWindow的定位锚点
        popLocationView = editLayout.findViewById(R.id.edit_pop_location);
        //模板编辑按钮
        editButton = editLayout.findViewById(R.id.edit_btn);
        editButton.setOnClickListener(this);

        borderView = editLayout.findViewById(R.id.border_bg);

        LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        if (editable) {
            this.addView(editLayout, lp);
        } else {
            // In the non-editable case the overlay stays detached, and setViewState still toggles
            // its detached views.
            editButton.setVisibility(GONE);
        }
        // Reapplies a state set before inflation, because setViewState skips the visibility change
        // while the views are still null.
        setViewState(viewState);
    }

    /**
     * 调整子视图的边距
     */
    private void adjustChildMargin() {
        int childCount = getChildCount();
        // More than one XML child throws; with none, getChildAt returns null and no margin is set.
        if (childCount > 1) {
            throw new RuntimeException("SpanLayout must have only one sub-view in xml");
        } else {
            View child = getChildAt(0);
            if (null != child) {
                int marginPx = ResUtils.getDimen(R.dimen.template_container_layout_margin);
                // FrameLayout children carry FrameLayout.LayoutParams, which extend
                // MarginLayoutParams, so the cast holds for a child declared in XML.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
                layoutParams.setMargins(marginPx, marginPx, marginPx, marginPx);
                child.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 设置布局视图的状态
     * @param viewState 1：隐藏编辑按钮和视图背景
     *                  其他：显示编辑按钮和视图背景
     */
    public void setViewState(int viewState) {
        this.viewState = viewState;
        if (viewState == 1) {
            if(editButton != null && borderView != null) {
                editButton.setVisibility(GONE);
                borderView.setVisibility(GONE);
            }
        } else {
            if(editButton != null && borderView != null) {
                editButton.setVisibility(VISIBLE);
                borderView.setVisibility(VISIBLE);
            }
        }
    }

    public int getViewState() {
        return viewState;
    }

    public void setIsParagraphEdit(boolean editState){
        if (paragraphEdit != editState)
            paragraphEdit = editState;
    }

    /**
     * 视图状态为1时：
     * 1，触摸检测器命中且段落未处于编辑状态时，先设置焦点位置再分发事件
     * 2，段落处于编辑状态时不分发事件
     * 其余情况正常分发事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // In state 1, a touch the detector accepts outside paragraph editing first sets the focus
        // index to the listener's count plus one, e.g. getCount 3 gives 4, so editListener must be
        // set.
        if (getViewState() == 1) {
            if (touchDetector.shouldIntercept(ev) && !paragraphEdit) {
                EditFocusHelper.setFocusIndex(editListener.getCount() + 1);
                return super.dispatchTouchEvent(ev);
            } else if (paragraphEdit) {
                // Returning false here means neither this layout nor its children handle the
                // event.
                return false;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cut_btn:
                if(editListener != null) {
                    editListener.onCut();
                }
                // These buttons exist only inside the popup, so popupWindow is already created
                // when they are clicked.
                popupWindow.dismiss();
                break;
            case R.id.copy_btn:
                if(editListener != null) {
                    editListener.onCopy();
                }
                popupWindow.dismiss();
                break;
            case R.id.delete_btn:
                if(editListener != null) {
                    editListener.onDelete();
                }
                popupWindow.dismiss();
                break;
            case R.id.reduce_btn:
                // The button state is updated from the proposed count before it is accepted.
                // Example: min 2 and shown 3 gives 2, which is displayed and passed to onReduce,
                // and the reduce button is disabled since 2 <= 2.
                int reduceItemNum = DisplayUtils.parseInt(itemCountView.getText().toString()) - 1;
                setReduceIncreaseBtnState(reduceItemNum);
                if (reduceItemNum >= minItemCount) {
                    itemCountView.setText(String.valueOf(reduceItemNum));
                    if (editListener != null) {
                        editListener.onReduce();
                    }
                }
                break;
            case R.id.increase_btn:
                // Example: max 5 and shown 4 gives 5, which is accepted, and the increase button
                // is disabled since 5 >= 5.
                int increaseItemNum = DisplayUtils.parseInt(itemCountView.getText().toString()) + 1;
                setReduceIncreaseBtnState(increaseItemNum);
                if (increaseItemNum <= maxItemCount) {
                    itemCountView.setText(String.valueOf(increaseItemNum));
                    if (editListener != null) {
                        editListener.onIncrease();
                    }
                }
                break;
            case R.id.edit_btn:
                //先收起输入法，稍后再弹出编辑窗口
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden first and the popup opens 20 ms later through
                // DelayedTask. Without an InputMethodManager the popup opens at once.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    DelayedTask.postDelayed(() -> showEditPopupAtEdit(), 20);
                } else {
                    showEditPopup(popLocationView);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示模板编辑的PopupWindow
     */
    private void showEditPopupAtEdit() {
        showEditPopup(popLocationView);
    }

    /**
     * 设置增减条目按钮的状态
     * @param itemNum 需要设置子条目个数
     */
    private void setReduceIncreaseBtnState(int itemNum) {
        if (itemNum <= minItemCount) {
            reduceButton.setEnabled(false);
            reduceButton.setAlpha(0.3f);
        } else {
            reduceButton.setEnabled(true);
            reduceButton.setAlpha(1f);
        }

        if (itemNum >= maxItemCount) {
            increaseButton.setEnabled(false);
            increaseButton.setAlpha(0.3f);
        } else {
            increaseButton.setEnabled(true);
            increaseButton.setAlpha(1f);
        }
    }

    public void setModifyItemCount(boolean canModify) {
        modifyItemCount = canModify;
    }

    /**
     * 显示模板编辑的PopupWindow，已显示时则关闭
     *
     * @param view 依附的View
     */
    private void showEditPopup(View view) {
        // Acts as a toggle: a call while the popup is showing only closes it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        View contentView = inflate(getContext(), R.layout.layout_template_edit_dialog, null);
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        //弹窗覆盖在锚点上
        popupWindow.setOverlapAnchor(true);
        //设置悬浮高度
        popupWindow.setElevation(DisplayUtils.dpToPx(16.0f));
        popupWindow.setAnimationStyle(R.style.vigour_template_popwindow_animation);

        //模板颜色
        RadioGroup rg = contentView.findViewById(R.id.modes_style_edit_pop_color_rg);
        // Checks the listener's current mode, or 0 without one, before the listener is attached,
        // so this initial check does not call onColorChecked.
        rg.check(ColorMapper.toRadioId(editListener != null ? editListener.getColorMode() : 0));
        rg.setOnCheckedChangeListener((group, checkedId) -> onColorChecked(group, checkedId));

        View itemCountLayout = contentView.findViewById(R.id.item_count_layout);//模板添加或删除条目
        if (modifyItemCount) {
            // Inverted limits are only logged; the popup still opens with them.
            if (maxItemCount < minItemCount) {
                LogUtil.i("SpanStateLayout", "the itemMaxCount < itemMinCount , Please reset it !");
            }
            itemCountLayout.setVisibility(View.VISIBLE);
            reduceButton = itemCountLayout.findViewById(R.id.reduce_btn);
            increaseButton = itemCountLayout.findViewById(R.id.increase_btn);
            itemCountView = itemCountLayout.findViewById(R.id.item_count);
            // Without a listener, the count text and the button states stay as the layout defines
            // them.
            if (editListener != null) {
                int itemCount = editListener.getItemCount();
                setReduceIncreaseBtnState(itemCount);
                itemCountView.setText(String.valueOf(itemCount));
            }

            reduceButton.setOnClickListener(this);
            increaseButton.setOnClickListener(this);
        } else {
            itemCountLayout.setVisibility(View.GONE);
        }

        View cutView = contentView.findViewById(R.id.cut_btn);
        View copyView = contentView.findViewById(R.id.copy_btn);
        View deleteView = contentView.findViewById(R.id.delete_btn);

        cutView.setOnClickListener(this);
        copyView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Places the popup's left edge 250 dp from the display's right edge, at the anchor's
        // on-screen top.
        int x = wm.getDefaultDisplay().getWidth() - DisplayUtils.dpToPx(250.0f);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, location[1]);
    }

    /**
     * 颜色选项切换时通知监听器
     */
    private void onColorChecked(RadioGroup r, int resId) {
        if(editListener != null) {
            editListener.onColorSelected(ColorMapper.toColorMode(resId));
        }
    }

    public void setEditClickListener(EditActionListener editClickListener) {
        editListener = editClickListener;
    }

    /**
     * 设置子条目最小个数
     * @param itemMinCount 最小个数
     */
    public void setItemMinCount(int itemMinCount) {
        // The guard tests the current minimum, not the argument: if the resource value parsed to
        // 0, any later call is ignored.
        if (minItemCount > 0) {
            this.minItemCount = itemMinCount;
        }
    }

    /**
     *设置子条目最大个数
     * @param itemMaxCount 最大个数
     */
    public void setItemMaxCount(int itemMaxCount) {
        // Same rule as the minimum: the value passed in is applied only while the current maximum
        // is positive.
        if (maxItemCount > 0) {
            this.maxItemCount = itemMaxCount;
        }
    }

    /**
     * 编辑按钮触发的PopupWindow的按钮事件监听器
     */
    public interface EditActionListener {

        /**
         * Used only to compute the focus index in dispatchTouchEvent; getItemCount seeds the
         * popup's count display.
         */
        int getCount();
        void onCut();
        void onCopy();
        void onDelete();

        /**
         * 设置模板颜色
         */
        void onColorSelected(int selectedMode);

        int getColorMode();

        int getItemCount();

        /**
         * Called only after a decrease is accepted, i.e. the new count is not below minItemCount.
         */
        void onReduce();

        void onIncrease();
    }

}

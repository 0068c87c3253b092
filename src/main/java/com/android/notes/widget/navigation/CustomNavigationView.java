/*
 * A LinearLayout navigation bar that collects its NavigationItemView children after inflation.
 * Ordinary items are tagged 0, 1, 2… in child order, and the functional button is tagged -1.
 * Clicks are debounced and turned into listener callbacks plus selection animations on the items.
 * selectedIndex starts at -100, meaning no item is selected yet.
 */
package com.android.notes.widget.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.android.notes.utils.StaticUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义的导航栏视图
 */
public class CustomNavigationView extends LinearLayout implements View.OnClickListener {

    // 导航栏视图列表
    private List<NavigationItemView> items;
    // 回调接口实例
    private OnNavigationItemSelectedListener listener;
    //功能性按钮视图
    private NavigationItemView functionalButton;

    // 不是功能性按钮/子项的数量
    private int itemCount;
    // 记录当前已经选择的索引
    private int selectedIndex = -100;

    // 导航栏某一项被点击的回调接口
    public interface OnNavigationItemSelectedListener {
        /**
         * 一个子项即将被选择（选择状态改变之前）
         */
        default void onNavigationItemPreSelected(View view, int index) {
        }

        /**
         * 有一个子项被选择，该子项之前被选择过现在再次被选择时不触发
         *
         * @param view  被选中的子项
         * @param index 位置，自左而右
         */
        void onNavigationItemSelected(View view, int index);

        /**
         * 有一个子项被重选
         *
         * @param view  被选中的子项
         * @param index 位置，自左而右
         */
        void onNavigationItemReSelected(View view, int index);

        /**
         * 之前被选择的子项失去选择
         */
        default void onNavigationItemUnselected(View view, int index) {
        }

        /**
         * 点击了功能性按钮
         *
         * @param index 功能性按钮的标记，固定为-1
         */
        default void onFunctionalButtonClick(View view, int index) {
        }
    }

    /** The same callbacks under the names some screens implement. */
    public interface OnItemSelectedListener {
        /**
         * The adapter in setOnNavigationItemSelectedListener forwards only selected, reselected
         * and unselected events here; pre-select and functional button clicks use the empty
         * defaults.
         */
        void onItemSelected(View view, int index);

        void onItemReselected(View view, int index);

        void onItemUnselected(View view, int index);
    }

    public CustomNavigationView(Context context) {
        super(context);
        // The list must exist before onFinishInflate calls collectItems.
        items = new ArrayList<>();
    }

    public CustomNavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        items = new ArrayList<>();
    }

    public CustomNavigationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        items = new ArrayList<>();
    }

    public CustomNavigationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        items = new ArrayList<>();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collectItems();
    }

    /**
     * 查找子视图中的NavigationItemView
     */
    public void collectItems() {
        // Only direct children are scanned. The items list is never cleared, so each call appends
        // the same views again.
        int childCount = this.getChildCount();
        int index = 0;
        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            if (child instanceof NavigationItemView) {
                //将各项分类，方便默认选项设置
                if (((NavigationItemView) child).getIsFunctionalButton()) {
                    child.setTag(-1);
                    // If several children are functional buttons, the last one found is kept.
                    functionalButton = (NavigationItemView)child;
                } else {
                    // The index counts ordinary items only, so each tag equals the item's position
                    // in items.
                    child.setTag(index++);
                    items.add((NavigationItemView) child);
                }
                child.setOnClickListener(this);
            }
        }
        itemCount = items.size();
    }

    /** The item views, in order. */
    public List<NavigationItemView> getItems() {
        return items;
    }

    /** Marks an item as the selected one without telling the listener. */
    public void setSelectedIndex(int index) {
        // No bounds check: an index outside items throws from items.get, and passing the current
        // index does nothing.
        updateSelection(index, selectedIndex);
    }

    /**
     * 设置默认选项，动画效果
     */
    public void setCurrentItem(int index) {
        StaticUtils.resetClickTime();
        // An out-of-range index falls back to 0; for example, 5 with three items selects item 0,
        // and an empty list throws.
        if (index >= itemCount || index < 0) index = 0;
        // The click goes through onClick, so nothing changes without a listener, and an already
        // selected item gets a reselect callback.
        items.get(index).performClick();
    }

    @Override
    public void onClick(View v) {
        if (StaticUtils.isFastClick()) return;

        // Returning here also skips the selection update, so items cannot be selected before a
        // listener is set.
        if (listener == null) return;
        int index = (int) v.getTag();

        //点击非功能性按钮
        if (!((NavigationItemView) v).getIsFunctionalButton()) {
            if (index < 0 || index >= itemCount) return;
            if (selectedIndex != index) {
                // Callback order is pre-select, select, then unselect of the old item. During all
                // three, selectedIndex still holds the old value; it changes only in
                // updateSelection.
                listener.onNavigationItemPreSelected(v, index);
                listener.onNavigationItemSelected(v, index);
                // Skips the unselect callback for the initial -100.
                if (items != null && selectedIndex >= 0 && selectedIndex < items.size()) {
                    listener.onNavigationItemUnselected(items.get(selectedIndex), selectedIndex);
                }
                updateSelection(index, selectedIndex);
            } else {
                listener.onNavigationItemReSelected(v, index);
            }

        }
        //点击功能性按钮
        else {
            listener.onFunctionalButtonClick(v, index);
        }
    }

    /**
     * 被选择的子项位置有变化时执行
     *
     * @param index 新的位置
     * @param prevSelectedIndex 上一个位置
     */
    private void updateSelection(int index, int prevSelectedIndex) {
        if (index == prevSelectedIndex) return;
        items.get(index).animateSelection(true);
        // Both callers pass selectedIndex as prevSelectedIndex, so this bound check covers the
        // item being deselected; -100 skips it.
        if (selectedIndex >= 0 && selectedIndex < itemCount) {
            items.get(prevSelectedIndex).animateSelection(false);
        }
        selectedIndex = index;
    }

    /**
     * 设置条目选择回调接口
     */
    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener l ) {
        listener = l;
    }

    public void setOnNavigationItemSelectedListener(OnItemSelectedListener l) {
        // Passing null clears the listener, which also disables selection through onClick.
        listener = l == null ? null : new OnNavigationItemSelectedListener() {
            @Override
            public void onNavigationItemSelected(View view, int index) {
                l.onItemSelected(view, index);
            }

            @Override
            public void onNavigationItemReSelected(View view, int index) {
                l.onItemReselected(view, index);
            }

            @Override
            public void onNavigationItemUnselected(View view, int index) {
                l.onItemUnselected(view, index);
            }
        };
    }

    /**
     * 获取功能性按钮实例
     */
    public NavigationItemView getNavBtn() {
        // Null when no child is flagged as a functional button.
        return functionalButton;
    }

}

/*
 * Pop-up menu of text items that act on a lasso selection, or on a tape selection that only offers
 * delete. bindView installs the content view, shadows and fixed height, then initMenuViewList
 * collects the item views that bindEvent, the show methods and setIsNightMode loop over. The hide
 * and paste-only setters only raise flags, so they must be called before showLassoMenu, which
 * turns the flags into item visibility. Both show methods then find the first, middle and last
 * visible items, give them edge-aware paddings and backgrounds, and measure the content to size
 * the popup. A click forwards to the registered listener and then dismisses the popup.
 */
package com.vivo.penengine.engine.popupwindow;

import com.torviria.core.utils.VReflectionUtils;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vivo.penengine.R;
import com.vivo.penengine.common.popupwindow.BasePopupWindow;
import com.vivo.penengine.common.util.VivoNightModeUtils;
import com.vivo.penengine.engine.entity.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 套索菜单弹窗
 */
public class LassoMenuPopupWindow extends BasePopupWindow implements View.OnClickListener {
    /**
     * The hide flags and mOnlyPaste are only ever set to true in this class, and they take effect
     * at the next showLassoMenu call.
     */
    private boolean mHideAdjust;
    private boolean mHidePaste;
    private boolean mOnlyPaste;

    // 移除ai图像的功能入口
    private boolean mHideAiCreate;
    // 移除调整颜色的功能入口
    private boolean mHideChangeColor;
    // 移除美化线条的功能入口
    private boolean mHideBeautifyStroke;

    /**
     * Stored by setPasteLocation and passed unchanged to onPaste when the paste item is clicked.
     */
    private int mPasteX;
    private int mPasteY;
    private OnSelectOperationListener selectOperationListener;

    /**
     * Items are kept in layout order, and that order decides which visible item counts as the
     * start or the end.
     */
    private List<TextView> mMenuList;
    /**
     * Recomputed by findMenuStatus. They are the same object when exactly one item is visible,
     * which selects the single-item paddings and background.
     */
    private TextView mStartMenu;
    private TextView mEndMenu;
    private List<TextView> mMiddleMenus;

    /**
     * Each callback matches one item id in onClick, and onPaste receives the coordinates last
     * given to setPasteLocation.
     */
    public interface OnSelectOperationListener {
        void onDelete();
        void onCopy();
        void onCut();
        void onPaste(int x ,int y);
        void onAdjustSize();

        void onChangeColor();

        void onAiCreate();

        void onBeautifyStroke();
    }

    public LassoMenuPopupWindow(Context context, boolean isNightMode) {
        super(context, isNightMode);
    }

    /**
     * Keeps the visible items in list order. With 5 visible, start is index 0, end is index 4 and
     * the middle is the subList view of indexes 1 to 3. With 2 visible, the middle is a new empty
     * list. With 1 visible, start and end are the same view. With none, start and end become null
     * and mMiddleMenus keeps its previous value.
     */
    private void findMenuStatus() {
        List<TextView> visibleMenuList = new ArrayList<>();
        for (TextView visibleView : mMenuList) {
            if (visibleView.getVisibility() == View.VISIBLE) {
                visibleMenuList.add(visibleView);
            }
        }
        if (visibleMenuList.isEmpty()) {
            mStartMenu = null;
            mEndMenu = null;
        } else {
            mStartMenu = visibleMenuList.get(0);
            mEndMenu = visibleMenuList.get(visibleMenuList.size() - 1);
            if (visibleMenuList.size() > 2) {
                mMiddleMenus = visibleMenuList.subList(1, visibleMenuList.size() - 1);
            } else {
                mMiddleMenus = new ArrayList<>();
            }
        }
    }

    /**
     * Builds three layered shadows (base, middle, top) from color and dimension resources. All
     * three have zero x offset, so they spread only vertically.
     */
    private List<Shadow> getInitShadowList() {
        List<Shadow> shadows = new ArrayList<>();
        Shadow shadow1 = new Shadow();
        shadow1.setShadowColor(mContext.getColor(R.color.lasso_menu_shadow_base_color));
        shadow1.setOffsetX(0f);
        shadow1.setOffsetY(mContext.getResources().getDimension(R.dimen.lasso_menu_shadow_base_offsetY));
        shadow1.setShadowRadius(mContext.getResources().getDimension(R.dimen.lasso_menu_shadow_base_radius));

        Shadow shadow2 = new Shadow();
        shadow2.setShadowColor(mContext.getColor(R.color.lasso_menu_shadow_middle_color));
        shadow2.setOffsetX(0f);
        shadow2.setOffsetY(mContext.getResources().getDimension(R.dimen.lasso_menu_shadow_middle_offsetY));
        shadow2.setShadowRadius(mContext.getResources().getDimension(R.dimen.lasso_menu_shadow_middle_radius));

        Shadow shadow3 = new Shadow();
        shadow3.setShadowColor(mContext.getColor(R.color.lasso_menu_shadow_top_color));
        shadow3.setOffsetX(0f);
        shadow3.setOffsetY(mContext.getResources().getDimension(R.dimen.lasso_menu_shadow_top_offsetY));
        shadow3.setShadowRadius(mContext.getResources().getDimension(R.dimen.lasso_menu_shadow_top_radius));

        shadows.add(shadow1);
        shadows.add(shadow2);
        shadows.add(shadow3);
        return shadows;
    }

    /**
     * change_color and beautify_stroke are added only when the inflated layout contains them. The
     * other items are added unconditionally, giving the order delete, copy, cut, paste,
     * rotate_and_scale, optional items, ai_create.
     */
    private void initMenuViewList() {
        LinearLayout menuContainer = (LinearLayout) view.findViewById(R.id.menu_container);
        menuContainer.setDividerPadding((int) mContext.getResources().getDimension(R.dimen.lasso_menu_divider_padding));
        mMenuList = new ArrayList<>();
        mMenuList.add(view.findViewById(R.id.delete));
        mMenuList.add(view.findViewById(R.id.copy));
        mMenuList.add(view.findViewById(R.id.cut));
        mMenuList.add(view.findViewById(R.id.paste));
        mMenuList.add(view.findViewById(R.id.rotate_and_scale));

        TextView tvChangeColor = view.findViewById(R.id.change_color);
        if (tvChangeColor != null) {
            mMenuList.add(tvChangeColor);
        }

        TextView tvBeautifyStroke = view.findViewById(R.id.beautify_stroke);
        if (tvBeautifyStroke != null) {
            mMenuList.add(tvBeautifyStroke);
        }

        mMenuList.add(view.findViewById(R.id.ai_create));

        for (TextView menu: mMenuList) {
            // VReflectionUtils.setNightMode is called on each item with 0.
            VReflectionUtils.setNightMode(menu, 0);
        }
    }

    /**
     * The content measures at its natural size, at most the window's width (long items wrap to a
     * second line). The measured width then becomes the popup width.
     */
    private void measureView() {
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                mContext.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        // Height is left unconstrained because bindView already fixes the popup height from a
        // dimension resource.
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void bindEvent() {
        for (TextView menu: mMenuList) {
            menu.setOnClickListener(this);
        }
    }

    @Override
    protected void bindView() {
        setContentView(view);
        // 设置非焦点,点击背景事件穿透
        setFocusable(false);
        setOutsideTouchable(true);
        // The null background leaves the drop shadows from getInitShadowList as the visible frame.
        setBackgroundDrawable(null);
        setShadowList(getInitShadowList());
        setHeight((int) mContext.getResources().getDimension(R.dimen.lasso_menu_layout_height));
        initMenuViewList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lasso_menu_popup_layout;
    }

    /**
     * Returns the content's measured width, so it reflects the current item set only after
     * measureView has run.
     */
    @Override
    public int getWidth() {
        return view.getMeasuredWidth();
    }

    public void hideAdjust() {
        mHideAdjust = true;
    }

    public void hideAiCreate() {
        mHideAiCreate = true;
    }

    public void hideBeautifyStroke() {
        mHideBeautifyStroke = true;
    }

    public void hideChangeColor() {
        mHideChangeColor = true;
    }

    public void hidePaste() {
        mHidePaste = true;
    }

    @Override
    public void onClick(View view) {
        // With no listener, a click neither forwards nor dismisses, and the popup stays open.
        if (selectOperationListener == null) return;
        int id = view.getId();
        if(id == R.id.delete) {
            selectOperationListener.onDelete();
        } else if (id == R.id.copy) {
            selectOperationListener.onCopy();
        } else if (id == R.id.cut) {
            selectOperationListener.onCut();
        } else if(id == R.id.paste) {
            selectOperationListener.onPaste(mPasteX, mPasteY);
        } else if (id == R.id.rotate_and_scale) {
            selectOperationListener.onAdjustSize();
        } else if (id == R.id.change_color) {
            selectOperationListener.onChangeColor();
        } else if (id == R.id.ai_create) {
            selectOperationListener.onAiCreate();
        } else if (id == R.id.beautify_stroke) {
            selectOperationListener.onBeautifyStroke();
        }
        // Any click that reaches this point dismisses the popup, including an id that matched no
        // branch.
        dismiss();
    }

    @Override
    public void release() {
        super.release();
        // Dropping the listener means later clicks return early without calling back.
        selectOperationListener = null;
    }

    @Override
    public void setIsNightMode(boolean isNightMode) {
        super.setIsNightMode(isNightMode);
        // The text color follows the argument, but setMenuBackgroundColor reads night mode from
        // the context through the night-mode utility, so the two follow separate sources.
        int textColor = mContext.getColor(isNightMode ? R.color.lasso_menu_popup_text_night_color : R.color.lasso_menu_popup_text_color);
        for (TextView menu : mMenuList) {
            menu.setTextColor(textColor);
        }
        setMenuBackgroundColor();
    }

    public void setOnSelectOperationListener(OnSelectOperationListener listener) {
        selectOperationListener = listener;
    }

    /**
     * In showLassoMenu this overrides every hide flag: only the paste item stays visible.
     */
    public void setOnlyPaste() {
        mOnlyPaste = true;
    }

    public void setPasteLocation(int x, int y) {
        mPasteX = x;
        mPasteY = y;
    }

    // show lasso menu by status
    public void showLassoMenu() {
        if(mOnlyPaste) {
            for (TextView menu : mMenuList) {
                if (menu.getId() == R.id.paste) {
                    menu.setVisibility(View.VISIBLE);
                } else {
                    menu.setVisibility(View.GONE);
                }
            }
        } else {
            // Every item's visibility is reassigned on each call, which also undoes the
            // single-item state left by showTapeMenu.
            for (TextView textView: mMenuList) {
                if (textView.getId() == R.id.paste && mHidePaste) {
                    textView.setVisibility(View.GONE);
                } else if (textView.getId() == R.id.rotate_and_scale && mHideAdjust) {
                    textView.setVisibility(View.GONE);
                } else if (textView.getId() == R.id.ai_create && mHideAiCreate) {
                    textView.setVisibility(View.GONE);
                } else if (textView.getId() == R.id.change_color && mHideChangeColor) {
                    textView.setVisibility(View.GONE);
                } else if (textView.getId() == R.id.beautify_stroke && mHideBeautifyStroke) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setVisibility(View.VISIBLE);
                }
            }
        }
        // Order matters: paddings and backgrounds use the start, middle and end found here, and
        // measuring comes after the paddings so the width includes them.
        findMenuStatus();
        setMenuPaddings();
        setMenuBackgroundColor();
        measureView();
        setWidth(getWidth());
    }

    // show tape menu by status
    public void showTapeMenu() {
        // Only delete stays visible, so start and end coincide and that item gets the fully
        // rounded background and outer padding on both sides.
        for (TextView menu: mMenuList) {
            if (menu.getId() == R.id.delete) {
                menu.setVisibility(View.VISIBLE);
            } else {
                menu.setVisibility(View.GONE);
            }
        }
        findMenuStatus();
        setMenuPaddings();
        setMenuBackgroundColor();
        measureView();
        setWidth(getWidth());
    }

    /**
     * One visible item gets a fully rounded selector. Otherwise the first item is rounded on the
     * left, the middle items are plain and the last is rounded on the right, each in a dark
     * variant in night mode.
     */
    private void setMenuBackgroundColor() {
        boolean isNightMode = VivoNightModeUtils.isNightMode(mContext);
        if (mStartMenu == mEndMenu) {
            mStartMenu.setBackground(ContextCompat.getDrawable(mContext, isNightMode ? R.drawable.lasso_btn_click_round_selector_dark : R.drawable.lasso_btn_click_round_selector));
        } else {
            mStartMenu.setBackground(ContextCompat.getDrawable(mContext, isNightMode ? R.drawable.lasso_btn_click_selector_left_round_dark : R.drawable.lasso_btn_click_selector_left_round));
            for (View middleMenu : mMiddleMenus) {
                middleMenu.setBackground(ContextCompat.getDrawable(mContext, isNightMode ? R.drawable.lasso_btn_click_selector_dark : R.drawable.lasso_btn_click_selector));
            }
            mEndMenu.setBackground(ContextCompat.getDrawable(mContext, isNightMode ? R.drawable.lasso_btn_click_selector_right_round_dark : R.drawable.lasso_btn_click_selector_right_round));
        }
    }

    private void setMenuPaddings() {
        // paddingParent goes on the outer edge of the end items and padding on the inner edges.
        // setPaddingRelative maps start and end to the layout direction, and the vertical padding
        // is kept.
        int paddingParent = (int) mContext.getResources().getDimension(R.dimen.lasso_menu_padding_parent_view);
        int padding = (int) mContext.getResources().getDimension(R.dimen.lasso_menu_padding);
        if (mStartMenu == mEndMenu) {
            mStartMenu.setPaddingRelative(paddingParent, mStartMenu.getPaddingTop(), paddingParent, mStartMenu.getPaddingBottom());
        } else {
            mStartMenu.setPaddingRelative(paddingParent, mStartMenu.getPaddingTop(), padding, mStartMenu.getPaddingBottom());
            for (View middleMenu : mMiddleMenus) {
                middleMenu.setPaddingRelative(padding, middleMenu.getPaddingTop(), padding, middleMenu.getPaddingBottom());
            }
            mEndMenu.setPaddingRelative(padding, mEndMenu.getPaddingTop(), paddingParent, mEndMenu.getPaddingBottom());
        }
    }
}

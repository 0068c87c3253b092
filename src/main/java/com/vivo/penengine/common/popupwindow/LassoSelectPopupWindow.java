/*
 * Holds two switches that turn lasso selection of pictures and of text boxes on or off, and
 * reports each change through OperateCallback. The size is fixed at construction: the width comes
 * from a dimension resource, and the height from measuring the inflated content at that width. The
 * labels follow night mode, while the switches' own mode is set once in bindView. Hosts set the
 * switch states through the two setters and receive changes until release clears the callback.
 */
package com.vivo.penengine.common.popupwindow;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.widget.components.switches.VLoadingMoveBoolButton;
import com.vivo.penengine.R;
import com.vivo.penengine.common.util.ReflectUtil;
import com.vivo.penengine.common.util.VivoNightModeUtils;

/**
 * 套索选择窗口，显示套索选择的图片和文本框选择开关
 */
public class LassoSelectPopupWindow extends BasePopupWindow {
    // 套索选择内容容器
    private LinearLayout mLassoSelectContainer;

    // 标题标签
    private TextView mLassoSelectPanelLabel;
    private TextView mLassoSelectPictureLabel;
    private TextView mLassoSelectTextBoxLabel;

    // 开关按钮
    private VLoadingMoveBoolButton mLassoPictureSwitch;
    private VLoadingMoveBoolButton mLassoTextBoxSwitch;

    // 夜间模式标志
    private boolean mIsNightMode;

    // 操作回调接口
    private OperateCallback mOperateCallback;

    /**
     * 操作回调接口
     */
    public interface OperateCallback {
        /**
         * 套索选择图片开关状态变化回调
         * @param isChecked 开关是否被选中
         */
        void onLassoSelectPictureSwitchChanged(boolean isChecked);

        /**
         * 套索选择文本框开关状态变化回调
         * @param isChecked 开关是否被选中
         */
        void onLassoSelectTextBoxSwitchChanged(boolean isChecked);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param isTablet 是否为平板设备
     */
    public LassoSelectPopupWindow(Context context, boolean isTablet) {
        super(context, isTablet);

        // 设置弹窗宽度
        float width = context.getResources().getDimension(R.dimen.lasso_select_width);
        setWidth((int) width);

        // 测量内容区域并设置弹窗高度
        View root = getContentView();
        // Relies on bindView having already run, since mLassoSelectContainer is read here. The
        // container and then the root are measured at the popup width with unbounded height, and
        // the root's measured height becomes the popup height.
        mLassoSelectContainer.measure(
                View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.UNSPECIFIED);
        root.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.UNSPECIFIED);
        setHeight(root.getMeasuredHeight());
    }

    /**
     * 处理夜间模式变化
     */
    private void onNightModeChange() {
        // 更新文本颜色
        int color = mContext.getColor(mIsNightMode ? R.color.popup_text_night_color : R.color.popup_text_color);
        // All three labels share the one colour chosen for the mode.
        mLassoSelectPanelLabel.setTextColor(color);
        mLassoSelectPictureLabel.setTextColor(color);
        mLassoSelectTextBoxLabel.setTextColor(color);
    }

    /**
     * 初始化视图绑定
     */
    @Override
    protected void bindView() {
        // 绑定容器视图
        mLassoSelectContainer = view.findViewById(R.id.lasso_select_container);

        // 绑定文本标签
        mLassoSelectPanelLabel = view.findViewById(R.id.lasso_panel_label);
        mLassoSelectPictureLabel = view.findViewById(R.id.lasso_picture_switch_label);
        mLassoSelectTextBoxLabel = view.findViewById(R.id.lasso_text_box_switch_label);

        mLassoPictureSwitch = view.findViewById(R.id.lasso_picture_switch);
        mLassoTextBoxSwitch = view.findViewById(R.id.lasso_text_box_switch);

        ScrollView scrollView = view.findViewById(R.id.content_scroll_view);
        ReflectUtil.applySpringEffectRely(scrollView);

        mLassoPictureSwitch.setNightMode(0);
        mLassoTextBoxSwitch.setNightMode(0);

        // 初始化夜间模式
        mIsNightMode = VivoNightModeUtils.isNightMode(mContext);
        // Colours the labels for the system mode at bind time; later changes arrive through
        // setIsNightMode.
        onNightModeChange();
    }

    /**
     * 设置事件监听器
     */
    @Override
    protected void bindEvent() {
        mLassoPictureSwitch.setCallbackType(1);
        // Each switch forwards its new state only while a callback is set; with none, the change
        // is dropped.
        mLassoPictureSwitch.setCompatCheckedChangedListener((buttonView, isChecked) -> {
            if (mOperateCallback != null) {
                mOperateCallback.onLassoSelectPictureSwitchChanged(isChecked);
            }
        });

        mLassoTextBoxSwitch.setCallbackType(1);
        mLassoTextBoxSwitch.setCompatCheckedChangedListener((buttonView, isChecked) -> {
            if (mOperateCallback != null) {
                mOperateCallback.onLassoSelectTextBoxSwitchChanged(isChecked);
            }
        });
    }

    /**
     * 获取布局资源ID
     * @return 布局资源ID
     */
    @Override
    protected int getLayoutId() {
        return R.layout.lasso_select_layout;
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        super.release();
        // Clears the callback, so switch changes after release go nowhere.
        mOperateCallback = null;
    }

    /**
     * 设置夜间模式
     * @param isNightMode 是否为夜间模式
     */
    @Override
    public void setIsNightMode(boolean isNightMode) {
        // The base class is told on every call, even a repeat; only the label recolouring skips
        // unchanged values.
        super.setIsNightMode(isNightMode);
        if (mIsNightMode == isNightMode) {
            return;
        }
        mIsNightMode = isNightMode;
        onNightModeChange();
    }

    /**
     * 设置套索选择图片开关状态
     * @param enabled 是否开启
     */
    public void setLassoSelectPictureEnable(boolean enabled) {
        // Needs the views already bound; it only sets the switch's checked state.
        mLassoPictureSwitch.setChecked(enabled);
    }

    /**
     * 设置套索选择文本框开关状态
     * @param enabled 是否开启
     */
    public void setLassoSelectTextBoxEnable(boolean enabled) {
        mLassoTextBoxSwitch.setChecked(enabled);
    }

    /**
     * 设置操作回调
     * @param operateCallback 回调接口
     */
    public void setOperateCallback(LassoSelectPopupWindow.OperateCallback operateCallback) {
        mOperateCallback = operateCallback;
    }
}

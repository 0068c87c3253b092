/*
 * Hosts one toolbar child inside a FrameLayout and swaps it according to viewGroupUiMode. Mode 1
 * shows a lazily built VToolbarCheckBox, mode 2 shows a lazily built VProgressBar, and any other
 * value shows the subclass view from createChildView. updateChildLayout is the single switching
 * path: it picks or creates the target, passes the current first child and the target to l_2.Q
 * with the subclass's layout params, and then reapplies the stored click listener, enabled state
 * and accessibility flags to whatever is shown. Listeners and custom check colors are kept in
 * fields so that a checkbox created later still receives them. The constructor runs init, which
 * builds the first child, so subclasses answer createChildView and createLayoutParams before their
 * own fields are initialized.
 */
package androidx.appcompat.widget.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.VToolbarInternal;

import com.torviria.core.utils.TorviRiaDebugUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.toolbar.R$id;
import com.torviria.widget.toolbar.VToolbar;
import com.torviria.widget.toolbar.VToolbarCheckBox;
import com.torviria.widget.toolbar.l_2;

import l.c_2;

/**
 * 顶部栏子View的容器，可在原有子View、复选框和进度条之间切换
 */
public abstract class VToolbarFrameLayoutMergVCheckBox<ChildView extends View> extends FrameLayout implements VThemeIconUtils.ISystemColorRom14 {

    /**
     * Typed as View so the instanceof checks below also cover null; stays null until mode 1 is
     * first entered, and is then kept and reused on later entries.
     */
    protected View checkBox;
    /**
     * Built by createChildView on the first updateChildLayout pass in a mode other than 1 or 2;
     * since init runs that pass from the constructor with mode 0, it is set from construction on
     * unless createChildView returns null.
     */
    protected View childView;
    protected final VToolbar toolbar;
    protected Context context;
    /**
     * Holds the listener already wrapped by setOnClickListener, so updateChildLayout can attach
     * the same instance to each newly shown child.
     */
    private View.OnClickListener clickListener;
    /**
     * The inner checkbox listener reads this field on every callback, so it can be set before or
     * after the checkbox is created.
     */
    private VToolbarCheckBox.a_2 checkTypeListener;
    // 1为复选框，2为进度条，其他为原有子View
    protected int viewGroupUiMode = 0;

    /**
     * Only the night-mode bits of the configuration are kept, so onConfigurationChanged reacts to
     * a day/night switch and ignores other changes.
     */
    private int uiMode;

    /**
     * 0 means no custom color was set; updateChildLayout only reapplies non-zero values to the
     * checkbox.
     */
    private int customCheckBackgroundColor = 0;
    private int customCheckFrameColor = 0;
    protected View progressBar;


    public VToolbarFrameLayoutMergVCheckBox(Context context, VToolbar toolbar, int defStyleAttr, int defStyleRes) {
        super(context, null, defStyleAttr, defStyleRes);
        this.context = context;
        this.toolbar = toolbar;
        uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        init();
        TorviRiaDebugUtils.setTorviRiaDebugUtils(this, "6.1.0.21");
    }

    /**
     * Example: switching from mode 0 to 1 the first time, targetView is the original child at
     * index 0 and targetChildView is the new checkbox; switching back to 0 reuses the same
     * childView instance instead of creating another one.
     */
    private void updateChildLayout() {
        View targetView = getChildAt(0);
        View targetChildView = null;
        if (viewGroupUiMode == 1) {
            if (!(checkBox instanceof VToolbarCheckBox)) {
                com.torviria.widget.toolbar.VToolbarCheckBox.K(toolbar);
                checkBox = new VToolbarCheckBox(getContext(), toolbar);
                checkBox.setId(R$id.torviria_vtoolbar_viewgroup_vcheckbox_rom14_0);
                ((VToolbarCheckBox)checkBox).setCheckTypeChangedListener(new VToolbarCheckBox.a_2() {
                    @Override
                    public void a(CompoundButton buttonView, int type) {
                        // Drops callbacks once the mode has moved away from 1, so a checkbox that
                        // is no longer shown does not report type changes to checkTypeListener.
                        if (null == checkTypeListener || (VToolbarFrameLayoutMergVCheckBox.this.checkBox == null)
                                || (VToolbarFrameLayoutMergVCheckBox.this.viewGroupUiMode != 1)
                        ) {
                            return;
                        }
                        checkTypeListener.a(buttonView, type);
                    }
                });
            }
            targetChildView = checkBox;
            VToolbarCheckBox vToolbarCheckBox = (VToolbarCheckBox) targetChildView;
            vToolbarCheckBox.setGravity(Gravity.CENTER);
            vToolbarCheckBox.L();

            // Reapplies colors stored by the public setters each time mode 1 is entered, so the
            // checkbox keeps them across switches.
            if (customCheckFrameColor != 0) {
                vToolbarCheckBox.setCustomCheckFrameColor(customCheckFrameColor);
            }
            if (customCheckBackgroundColor != 0) {
                vToolbarCheckBox.setCustomCheckBackgroundColor(customCheckBackgroundColor);
            }

        } else if (viewGroupUiMode == 2) {
            if (!(progressBar instanceof VProgressBar)) {
                progressBar = new VProgressBar(getContext());
                progressBar.setId(R$id.torviria_vtoolbar_viewgroup_vprogressbar_rom14_0);
            }
            targetChildView = progressBar;
        } else {
            if (childView == null) {
                childView = createChildView();
            }
            targetChildView = childView;
        }

        l_2.Q(this, targetView, targetChildView, createLayoutParams(targetChildView));
        // These run on the target at every switch, so a click listener or enabled state set while
        // another child was shown is applied here.
        VViewUtils.setOnClickListener(targetChildView, clickListener);
        VViewUtils.setEnabled(targetChildView, isEnabled());
        VViewUtils.setClickAnimByTouchListener(targetChildView);
        VViewUtils.setFocusable(targetChildView, false);
        // The container is hidden from accessibility and the shown child is exposed, so
        // accessibility services reach the actual control rather than the wrapper.
        VViewUtils.setImportantForAccessibility(this, View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        VViewUtils.setImportantForAccessibility(targetChildView, View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    private void init() {
        VReflectionUtils.setNightMode(this, 0);
        setFocusable(true);
        setLayoutParams(new VToolbarInternal.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        VViewUtils.setClickAnimByTouchListener(this);
        updateChildLayout();
    }

    private VProgressBar getVProgressBar() {
        if (!(progressBar instanceof VProgressBar)) {
            return null;
        }
        return ((VProgressBar) progressBar);
    }

    public abstract View createChildView();

    public abstract LayoutParams createLayoutParams(View childView);

    /**
     * Does nothing until the checkbox exists, which is only after mode 1 has been entered at least
     * once.
     */
    public void setCheckType(int type, VToolbarCheckBox.a_2 checkTypeChangedListener) {
        if (getVCheckBox() == null) {
            return;
        }
        getVCheckBox().M(type, checkTypeChangedListener);
    }

    /**
     * Unchecked cast to the subclass type; it returns the original child even while the checkbox
     * or progress bar is the one shown.
     */
    public ChildView getChildView() {
        return ((ChildView) childView);
    }

    public CharSequence getChildViewContentDescription() {
        return childView.getContentDescription();
    }

    public VToolbarCheckBox getVCheckBox() {
        if (!(checkBox instanceof VToolbarCheckBox)) {
            return null;
        }
        return ((VToolbarCheckBox) checkBox);
    }

    /**
     * -1 is returned while no checkbox has been created yet.
     */
    public int getVCheckBoxSelectType() {
        if (getVCheckBox() == null) {
            return -1;
        }
        return (getVCheckBox().getVCheckBoxSelectType());
    }

    public int getViewGroupUIMode() {
        return viewGroupUiMode;
    }

    /**
     * Only a change in the night bits, for example from UI_MODE_NIGHT_NO to UI_MODE_NIGHT_YES,
     * reaches l_2.N, and only when toolbar.F0() is true; changes such as rotation pass straight
     * through.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newModeType = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (uiMode != newModeType) {
            uiMode = newModeType;
            if(toolbar.F0()){
                l_2.N(context, toolbar, this);
            }
        }
    }

    /**
     * Unlike onConfigurationChanged, this runs l_2.N on every visibility change, with no F0 check.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        VToolbar currentToolbar = this.toolbar;
        if (null != currentToolbar) {
            l_2.N(context, currentToolbar, this);
        }
    }

    /**
     * 设置按钮的辅助功能描述
     *
     * @param des 辅助功能描述的文字内容
     */
    public void setChildViewContentDes(CharSequence des) {
        VViewUtils.setContentDescription(childView, des);
    }

    /**
     * 设置按钮的辅助功能描述
     *
     * @param des 辅助功能描述的文字内容
     */
    @Override
    public void setContentDescription(CharSequence des) {
        // Targets the original child view, not this container, which updateChildLayout marks as
        // not important for accessibility.
        VViewUtils.setContentDescription(childView, des);
    }

    /**
     * Ignored, and the color not stored, while no checkbox exists; once stored, updateChildLayout
     * reapplies it on each later return to mode 1.
     */
    public void setCustomCheckBackgroundColor(int color) {
        if (!(checkBox instanceof VToolbarCheckBox)) {
            return;
        }
        VToolbarCheckBox checkBox = (VToolbarCheckBox) this.checkBox;
        this.customCheckBackgroundColor = color;
        checkBox.setCustomCheckBackgroundColor(color);
    }

    public void setCustomCheckFrameColor(int color) {
        if (!(checkBox instanceof VToolbarCheckBox)) {
            return;
        }
        VToolbarCheckBox checkBox = (VToolbarCheckBox) this.checkBox;
        this.customCheckFrameColor = color;
        checkBox.setCustomCheckFrameColor(color);
    }

    /**
     * Also pushes the state to the checkbox and original child; the progress bar picks up
     * isEnabled() when updateChildLayout next shows it.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        VViewUtils.setEnabled(checkBox, enabled);
        VViewUtils.setEnabled(childView, enabled);
    }

    /**
     * No-op: this container applies no theme colors of its own.
     */
    @Override
    public void setMyDynamicColor() {
    }

    @Override
    public void setMyDynamicColorNightMode() {
    }

    /**
     * The listener is wrapped once with c_2.a against the toolbar, and that same wrapped instance
     * goes to the container, checkbox and child, and is kept for views shown later.
     */
    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = c_2.a(toolbar, clickListener);
        super.setOnClickListener(this.clickListener);
        VViewUtils.setOnClickListener(checkBox, this.clickListener);
        VViewUtils.setOnClickListener(childView, this.clickListener);
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] systemColor) {
    }

    @Override
    public void setSystemColorNightModeRom14(int[] systemColor) {
    }

    @Override
    public void setSystemColorRom13AndLess(float lightWeight) {
    }

    public void setVCheckTypeChangedListener(VToolbarCheckBox.a_2 checkTypeChangedListener) {
        this.checkTypeListener = checkTypeChangedListener;
    }

    @Override
    public void setViewDefaultColor() {
    }

    /**
     * The same mode returns early, so the child is not swapped again. setCheckType(30, ...) runs
     * before updateChildLayout, so it reaches only a checkbox that already exists from an earlier
     * switch to mode 1.
     */
    public void setViewGroupUIMode(int mode) {
        if (viewGroupUiMode == mode) {
            return;
        }
        viewGroupUiMode = mode;
        setCheckType(30, new VToolbarCheckBox.a_2() {
        });
        updateChildLayout();
    }
}

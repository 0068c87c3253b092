/*
 * Builds one button-style tab item on VButton and fits it to the AnimViewBean interface used by
 * the tab layout. The constructor picks a working context, which is the ROM-mapped one unless a
 * global theme applies. initViews then resolves the four state colors and sizes once from that
 * context and hands them to VButton. Interface members for icons and indicators do nothing here,
 * because this tab style shows neither. Selection runs VButton's state animations and changes the
 * font weight.
 */
package com.torviria.widget.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.resmap.ResMapManager;
import com.torviria.widget.button.VButton;

public class VTabItemButtonStyleImpl extends VButton implements AnimViewBean {
    private TextView textView;
    /**
     * Set to the context used for all resource lookups; it may differ from the context passed to
     * the constructor.
     */
    private Context context;
    private int normalTextColor;
    private int selectedTextColor;
    private int normalBgColor;
    private int selectedBgColor;
    private float textSize;
    /**
     * Stays 0 until setTextSizes is called; initViews sets only textSize.
     */
    private float textSizeSelected;
    /**
     * Stored by setTabLayoutArea and never read in this class.
     */
    protected int tabLayoutArea = 100;
    protected boolean applyGlobalTheme = false;

    public VTabItemButtonStyleImpl(Context context) {
        this(context, null);
    }

    public VTabItemButtonStyleImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTabItemButtonStyleImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, R.style.VTabItem_Button_Style);
        this.context = context;
        this.applyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        if (!applyGlobalTheme) {
            // Without a global theme, resources resolve through ResMapManager's ROM-version
            // context, and initViews receives that same context.
            this.context = ResMapManager.byRomVer(context);
        }
        initViews(this.context);

    }

    private void initViews(Context context) {
        // The text view must be set here, because setColors and the accessibility setup below read
        // it.
        textView = getButtonTextView();
        normalTextColor = VResUtils.getColor(this.context, R.color.torviria_vtablayout_button_item_normal_text_color_rom15_0);
        selectedTextColor = VThemeIconUtils.getThemeMainColor(this.context);

        if (VGlobalThemeUtils.isApplyGlobalTheme(this.context)) {  //全局主题颜色处理
            selectedTextColor = VResUtils.getColor(context, globaltheme.GlobalThemeColorRes.getThemeMainColorResId());
            // When the theme main color equals this fixed value, text colors come from globally
            // identified resources instead. Backgrounds are those text colors at alpha factor 0.2.
            if (selectedTextColor == Color.parseColor("#579CF8")) { //系统主题色还是res boundle原生的 转为全局响应式主题
                selectedTextColor = VResUtils.getColor(context, VGlobalThemeUtils.getGlobalIdentifier(context,
                    "title_btn_text_defualt_normal_light", "color", "vivo"));
                normalTextColor = VResUtils.getColor(context, VGlobalThemeUtils.getGlobalIdentifier(context,
                    "text_menu_color", "color", "vivo"));
                normalBgColor = VViewUtils.colorPlusAlpha(normalTextColor, 0.2f);
                selectedBgColor =VViewUtils.colorPlusAlpha(selectedTextColor, 0.2f);
            } else { //系统主题色已是响应式主题色
                normalTextColor = VResUtils.getColor(context, globaltheme.GlobalThemeColorRes.getNormalTextColorResId());
                normalBgColor = VResUtils.getColor(context, globaltheme.GlobalThemeColorRes.getNormalBgColorResId());
                selectedBgColor = VResUtils.getColor(context, globaltheme.GlobalThemeColorRes.getSelectedBgColorResId());
            }
        } else {
            normalBgColor = VResUtils.getColor(context, R.color.torviria_vtablayout_button_item_normal_color_rom15_0);
            // Without a global theme, the selected background is the theme main color at alpha
            // factor 0.15.
            selectedBgColor = VViewUtils.colorPlusAlpha(selectedTextColor, 0.15f);
        }
        textSize = VResUtils.getDimensionPixelSize(this.context, R.dimen.torviria_vtablayout_button_item_normal_text_size);
        // Passes the state colors to VButton in this order: normal background, selected
        // background, normal text, selected text.
        setStateColors(normalBgColor, selectedBgColor, normalTextColor, selectedTextColor);

        //设置按钮的最小宽度
        setMinWidth(VResUtils.getDimensionPixelSize(this.context, VDeviceUtils.isPad() ?
                R.dimen.torviria_vtablayout_button_item_pad_min_width : R.dimen.torviria_vtablayout_button_item_min_width));
        setMinHeight(VResUtils.getDimensionPixelSize(this.context, R.dimen.torviria_vtablayout_button_item_min_height_rom16_0));
        setMarqueeIsCoverCN(true);
        // Turned off so the item itself does not take clicks.
        setClickable(false);
        setStateAnimEnabled(true);
        setIsInterceptStateColorComp(false);
        int paddingStartEnd = VResUtils.getDimensionPixelSize(this.context, R.dimen.torviria_vtablayout_button_item_padding_start_end);
        // The domestic style 16 variant pads all four sides equally; other variants pad only start
        // and end and keep the existing top and bottom.
        if (VRomVersionUtils.isDomesticStyle16(context)) {
            setPaddingRelative(paddingStartEnd, paddingStartEnd, paddingStartEnd, paddingStartEnd);
        } else {
            setPaddingRelative(paddingStartEnd, getPaddingTop(), paddingStartEnd, getPaddingBottom());
        }

        setButtonTextSize(Configuration.ORIENTATION_UNDEFINED, textSize);
        // Both the button and its inner text view are excluded from accessibility.
        this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public void setFollowTextSize(boolean followTextSize) {
        //不需要处理
    }

    @Override
    public void setTextSizes(float normalSize, float selectedSize) {
        this.textSize = normalSize;
        this.textSizeSelected = selectedSize;
    }

    @Override
    public ImageView getIconView() {
        // Callers get null, since this tab style has no icon view.
        return null;
    }

    @Override
    public TextView getTextView() {
        return super.getButtonTextView();
    }

    @Override
    public void setColors(ColorStateList textcolor) {
        // Reads the enabled and enabled+selected colors from the list into the background fields,
        // falling back to the current text color. Only the fields change here; setStateColors is
        // not called again.
        this.normalBgColor = textcolor.getColorForState(LinearLayout.ENABLED_STATE_SET, textView.getCurrentTextColor());
        this.selectedBgColor = textcolor.getColorForState(LinearLayout.ENABLED_SELECTED_STATE_SET, textView.getCurrentTextColor());
    }

    @Override
    public void setFollowNightSystemColor(boolean follow) {
        super.setFollowNightSystemColor(follow);
    }

    @Override
    public void setFollowSystemColor(boolean follow) {
        super.setFollowSystemColor(follow);
    }

    @Override
    public void setIcon(Drawable icon) {
        //按钮类型tab不支持显示图标
    }

    @Override
    public void setIndicatorColor(int indicatorColor) {
        //按钮类型tab不支持设置此属性
    }

    @Override
    public void setIndicatorHeight(int indicatorHeight) {
        //按钮类型tab不支持设置此属性
    }

    @Override
    public void setIndicatorOffsetY(int indicatorOffsetY) {
        //按钮类型tab不支持设置此属性
    }

    public void setLineWidth(int lineWidth) {
        //按钮类型tab不支持设置此属性
    }

    @Override
    public void setSelected(boolean selected) {
        // Any running state animation is cancelled first, so the new one starts from a settled
        // state.
        cancelStateAnims();
        // Overseas builds use weights 600 and 400; the others use 70 and 60. Selection prepares
        // the selected state before animating toward it.
        if (VRomVersionUtils.isOverSeas()) {
            if (selected) {
                prepareSelectedState();
                setFontWeight(600);
                animateToSelected();
            } else {
                setFontWeight(400);
                animateToNormal();
            }
        } else {
            if (selected) {
                prepareSelectedState();
                setFontWeight(70);
                animateToSelected();
            } else {
                setFontWeight(60);
                animateToNormal();
            }
        }
        // The selected flag itself is set only after the animation has started.
        super.setSelected(selected);
    }

    @Override
    public void setTabLayoutArea(int tabLayoutArea) {
        this.tabLayoutArea = tabLayoutArea;
    }

    @Override
    public void setText(CharSequence text) {
        super.setText(text);
    }
}

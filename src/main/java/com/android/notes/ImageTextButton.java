/*
 * A bottom menu item that inflates an icon-and-text layout into itself. Its constructor reads the
 * image, text, textSize and textDisplay attributes by name from the raw AttributeSet, then applies
 * the text, icon and size. The setters below let callers change each part afterwards.
 */
package com.android.notes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.notes.utils.LanguageUtils;

/**
 * 菜单栏自定义view
 */
public class ImageTextButton extends LinearLayout {

    //自定义属性：图标
    private int imageRes;
    //自定义属性：文字
    private int textRes;
    //自定义属性：文字大小
    private int textSizeRes;
    //自定义属性：是否显示文字
    private boolean textDisplay;

    private ImageView iconView;
    private TextView textView;

    public ImageTextButton(Context context) {
        this(context, null);
    }

    public ImageTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //整个布局
        LayoutInflater.from(context).inflate(R.layout.bottom_menu_bar, this, true);
        //布局中的View控件
        this.iconView = (ImageView) findViewById(R.id.bottom_menu_bar_icon);
        this.textView = (TextView) findViewById(R.id.bottom_menu_bar_text);
        // 获取自定义属性
        if (attrs == null)
            return;
        // Attributes are matched by name; resource values default to 0 when they are not
        // references, and unknown names are ignored.
        int attributeCount = attrs.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            String attributeName = attrs.getAttributeName(i);
            switch (attributeName) {
                case "image": {
                    this.imageRes = attrs.getAttributeResourceValue(i, 0);
                    break;
                }
                case "text": {
                    this.textRes = attrs.getAttributeResourceValue(i, 0);
                    break;
                }
                case "textSize": {
                    this.textSizeRes = attrs.getAttributeResourceValue(i, 0);
                    break;
                }
                case "textDisplay": {
                    this.textDisplay = attrs.getAttributeBooleanValue(i, false);
                    // Visibility changes only when the attribute is present; otherwise the text
                    // keeps the layout's own visibility.
                    textView.setVisibility(textDisplay ? VISIBLE : GONE);
                    break;
                }
                default:
                    break;
            }
        }
        // Reached only when attrs is not null, so a view built in code skips this step.
        applyAttributes();
    }

    private void applyAttributes() {
        setText(textRes);
        setImgResource(imageRes);
        setTextSize(textSizeRes);
        LanguageUtils.getLanguageTag();
    }

    /**
     * 设置icon
     *
     * @param drawableId
     */
    public TextView getTextView() {
        // Gives callers direct access to the inner text view.
        return textView;
    }

    public void setImgResource(int drawableId) {
        iconView.setImageResource(drawableId);
    }

    /**
     * 设置文字大小
     *
     * @param size
     */
    public void setTextSize(int size) {
        final float density = getResources().getDisplayMetrics().scaledDensity;//获取字体缩放密度
        int textSizeSp;
        // Dimensions come back in pixels and are turned into whole sp values. For example, 44 px
        // at a scaled density of 3.0 gives 14.67 + 0.5, which truncates to 15.
        if (size != 0) {
            //有自定义文字大小属性，使用自定义的
            textSizeSp = (int) (getResources().getDimension(size) / density + 0.5f);
        } else {
            textSizeSp = (int) (getResources().getDimension(R.dimen.edit_notes_bottom_text_size) / density + 0.5f);
        }
        // The int overload sets the size in sp units.
        textView.setTextSize(textSizeSp);
    }

    /**
     * 设置文字
     *
     * @param id
     */
    public void setText(int id) {
        // An id of 0 (attribute missing) leaves the current text unchanged.
        if (id > 0) {
            textView.setText(id);
        }
    }

    /**
     * 设置文字颜色
     *
     * @param color
     */
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

}

/*
 * A tab icon that stacks a normal icon, a selected icon and a label, and shows its checked state
 * through image alpha alone. When checked, the selected icon and label are opaque and the normal
 * icon is transparent; unchecked is the reverse. Attributes are read before the view is inflated,
 * because initView applies those fields. DocumentsTabLayout drives the animation: it calls
 * setTargetTranslateX and setAlphaAniTag once per switch, then calls setAniValue on every frame
 * with a fraction from 0 to 1. Translations are logical left-to-right values, and setTranslationX
 * mirrors them in RTL.
 */
package com.android.notes.documents.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.notes.R;
import com.android.notes.utils.CanvasUtils;
import com.android.notes.utils.TextViewUtils;

public class DocumentsIconLayout extends RelativeLayout {

    private ImageView normalIcon;
    private ImageView selectedIcon;
    private TextView labelView;

    /**
     * Defaults stay in use when the view is built without attributes or an attribute is absent.
     */
    private int normalIconRes = R.drawable.icon_doc_not_select;
    private int selectedIconRes = R.drawable.icon_doc_select;
    private String labelText;
    private String contentDescription;
    private boolean checked;

    public DocumentsIconLayout(Context context) {
        super(context);
        initView(context);
    }

    public DocumentsIconLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initView(context);
    }

    public DocumentsIconLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        initView(context);
    }

    public DocumentsIconLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
        initView(context);
    }

    /**
     * Must run before initView; without an AttributeSet every field keeps its initial value.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DocumentsIconLayout);
            normalIconRes = typedArray.getResourceId(4, R.drawable.icon_doc_not_select);
            selectedIconRes = typedArray.getResourceId(5, R.drawable.icon_doc_select);
            labelText = typedArray.getString(2);
            contentDescription = typedArray.getString(1);
            checked = typedArray.getBoolean(0, false);
            // The TypedArray goes back to the pool here and must not be read afterwards.
            typedArray.recycle();
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.documents_icon_layout, this, true);
        labelView = findViewById(R.id.icon_label_text);
        TextViewUtils.setFontWeight(labelView.getPaint(), 65);

        normalIcon = findViewById(R.id.icon_normal_id);
        selectedIcon = findViewById(R.id.icon_selected_id);

        CanvasUtils.setViewMode(normalIcon, 0);
        CanvasUtils.setViewMode(selectedIcon, 0);

        // With no label attribute, the label keeps whatever text the inflated layout gives it.
        if (!TextUtils.isEmpty(labelText)) {
            labelView.setText(labelText);
        }

        normalIcon.setImageResource(normalIconRes);
        // Only the normal icon gets the content description.
        normalIcon.setContentDescription(contentDescription);

        selectedIcon.setImageResource(selectedIconRes);

        // Applies the initial checked state with the same alpha mapping as setChecked.
        if (checked) {
            normalIcon.setImageAlpha(0);
            selectedIcon.setImageAlpha(255);
            labelView.setAlpha(1f);
        } else {
            normalIcon.setImageAlpha(255);
            selectedIcon.setImageAlpha(0);
            labelView.setAlpha(0f);
        }

        // Only the normal icon's tap reaches the stored listener, because setOnClickListener keeps
        // the listener in a field instead of registering it on this layout.
        normalIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this layout, not the tapped icon, so DocumentsTabLayout.onClick can find
                // the tab's position with indexOfChild. A listener must be set before the first
                // tap.
                clickListener.onClick(DocumentsIconLayout.this);
            }
        });
    }

    /**
     * 动画开始时的平移值
     */
    private float startTranslationX;

    /**
     * 动画结束时的平移值
     */
    private float targetTranslationX;

    /**
     * 区别在tab切换时，如何对normal icon、selected icon及文字进行动画
     * <p>
     * 1、点中图标变成选中状态：selected icon显示、normal icon隐藏、文字显示
     * 2、选中状态值的变成非点击状态：selected icon隐藏、normal icon显示、文字隐藏
     * 3、默认值，不做透明度动画
     */
    private int alphaAniTag = 3;

    /**
     * Read on every setAniValue call, so it has to be set before the animator starts;
     * DocumentsTabLayout sets it in setDocumentsIconAniParams.
     */
    public void setAlphaAniTag(int alphaAniTag) {
        this.alphaAniTag = alphaAniTag;
    }

    /**
     * 处理动画，不仅通过setTranslationX移动view，而且处理normal icon、selected icon隐藏显示，及文字的透明度
     *
     * @param fraction 动画百分比
     */
    public void setAniValue(float fraction) {
        // Example: start 0, target 100, fraction 0.4 gives a translation of 40. When start equals
        // target, the translation is left untouched.
        if (startTranslationX != targetTranslationX) {
            // The int cast drops the fraction, so 40.7 becomes 40. The call goes through the
            // overridden setTranslationX, which mirrors it in RTL.
            setTranslationX((int) (startTranslationX + (fraction * (targetTranslationX - startTranslationX))));
        }
        // With tag 1 and fraction 0.4, the selected icon gets alpha 102 and the unselected icon gets
        // 153. Tag 3 changes no alpha.
        if (alphaAniTag == 1) {
            // Tags 1 and 2 are exact opposites. At fraction 1, tag 1 ends in the checked look and
            // tag 2 in the unchecked look, but the checked field itself is not changed.
            selectedIcon.setImageAlpha((int) (fraction * 255f));
            normalIcon.setImageAlpha((int) (255f - fraction * 255f));
            labelView.setAlpha(fraction);
        } else if (alphaAniTag == 2) {
            selectedIcon.setImageAlpha((int) (255f - fraction * 255f));
            normalIcon.setImageAlpha((int) (fraction * 255f));
            labelView.setAlpha(1 - fraction);
        }
    }

    /**
     * Sets the final alpha at once with no animation; DocumentsTabLayout.setCurrentIndex uses this
     * for direct placement.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            normalIcon.setImageAlpha(0);
            selectedIcon.setImageAlpha(255);
            labelView.setAlpha(1f);
        } else {
            normalIcon.setImageAlpha(255);
            selectedIcon.setImageAlpha(0);
            labelView.setAlpha(0f);
        }
    }

    private OnClickListener clickListener;

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    public void setTargetTranslateX(int targetTranslateX) {
        // In RTL the stored translation is negated, so abs turns it back into the logical value,
        // for example stored -40 into start 40. This relies on logical translations never being
        // negative.
        startTranslationX = Math.abs(getTranslationX());
        targetTranslationX = targetTranslateX;
    }

    @Override
    public void setTranslationX(float translationX) {
        // Example: a logical 40 is applied as -40 in RTL, so tabs spread from the right edge.
        if (CanvasUtils.isRtl()) {
            super.setTranslationX(-translationX);
        } else {
            super.setTranslationX(translationX);
        }
    }
}

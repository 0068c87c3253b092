/*
 * LinearLayout that inflates a layout, recommend_item_view_layout by default, and shows a name and
 * an icon in it. XML attributes give the initial layout, name, icon and background. Each setter
 * stores its value and updates the view at once. onConfigurationChanged re-applies the stored
 * background id and the text color so both resolve against the new configuration's resources.
 */
package com.vivo.aiwriter.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.aiwriter.R;
import com.vivo.aiwriter.util.FontUtils;

public class RecommendItemView extends LinearLayout {
    public TextView nameView;
    public ImageView iconView;
    public String funcName;
    public int iconRes;
    public int layoutRes;
    public int backgroundRes;

    public RecommendItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RecommendItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Defaults used when the matching XML attribute is absent.
        layoutRes = R.layout.recommend_item_view_layout;
        iconRes = R.drawable.vd_recommend_icon_letter;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RecommendItemView);
        // Each lookup falls back to the default set above. For the background the fallback is 0,
        // which leaves the view with no background.
        layoutRes = ta.getResourceId(R.styleable.RecommendItemView_layout, layoutRes);
        funcName = ta.getString(R.styleable.RecommendItemView_name);
        iconRes = ta.getResourceId(R.styleable.RecommendItemView_icon0, iconRes);
        backgroundRes = ta.getResourceId(R.styleable.RecommendItemView_background, 0);
        // Recycled before inflating, since every value has been read by then.
        ta.recycle();
        View layout = inflate(context, layoutRes, this);
        // Both views must exist in whichever layout is inflated, or the calls below fail.
        nameView = layout.findViewById(R.id.recommend_item_name);
        iconView = layout.findViewById(R.id.recommend_item_icon);
        nameView.setText(funcName);
        iconView.setImageResource(iconRes);
        setBackgroundResource(backgroundRes);
        // From Android Q on, force dark is turned off for the item. Its colors come from its own
        // resources instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }

        FontUtils.applyFontToView(getContext(), nameView, FontUtils.FontWeight.LEGACY_W600);
    }

    public String getFuncName() {
        return funcName;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getNameView() {
        return nameView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Color and background are looked up again so a theme change, such as night mode, takes
        // effect without recreating the view.
        nameView.setTextColor(getContext().getColor(R.color.ai_recommend_item_text_color));
        setBackgroundResource(backgroundRes);
    }

    public void setBackgroundResId(int backgroundResId) {
        // Stored so onConfigurationChanged can re-apply it later.
        this.backgroundRes = backgroundResId;
        setBackgroundResource(backgroundRes);
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
        nameView.setText(funcName);
    }

    public void setIcon(int resId) {
        this.iconRes = resId;
        iconView.setImageResource(iconRes);
    }
}

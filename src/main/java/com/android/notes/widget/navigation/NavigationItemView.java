/*
 * One navigation bar entry, configured from XML attributes. An ordinary entry shows a Lottie
 * animated icon with a title; a functional button shows a static image instead. Selection animates
 * the title color between normal and selected over 300 ms and plays the first 70% of the Lottie
 * clip; deselection plays the rest. The two color animators are built once per view and restarted
 * on each change.
 */
package com.android.notes.widget.navigation;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.android.notes.NotesApplication;
import com.android.notes.R;
import com.android.notes.utils.StaticUtils;

public class NavigationItemView extends LinearLayout {

    /**
     * Read once when the class loads, from the application instance, so that instance must exist
     * before the first NavigationItemView is created.
     */
    private static final int selectedTextColor = NotesApplication.getInstance().getColor(R.color.navigation_view_text_color_selected);
    private static final int normalTextColor = NotesApplication.getInstance().getColor(R.color.navigation_view_text_color_normal);

    private TextView titleView;
    private LottieAnimationView iconAnimation;
    private int iconResId;
    private int functionIconResId;
    private boolean functionalButton;
    private ImageView functionIcon;
    private ValueAnimator selectAnimator;
    private ValueAnimator deselectAnimator;

    public NavigationItemView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public NavigationItemView(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public NavigationItemView(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public NavigationItemView(final Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    /**
     * 初始化自定义属性等
     */
    private void readAttributes(final Context context, AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, every getter below returns its
        // fallback.
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.NavigationItemView);
        String title = typedArray.getString(R.styleable.NavigationItemView_title);
        float textSize = typedArray.getDimension(R.styleable.NavigationItemView_text_size,
                getResources().getDimension(R.dimen.navigation_view_text_size));
        int textColor = typedArray.getColor(R.styleable.NavigationItemView_text_color,
                getResources().getColor(R.color.navigation_view_text_color_normal, null));
        iconResId = typedArray.getResourceId(R.styleable.NavigationItemView_icon,
                R.drawable.vd_navigation_icon_note_normal);
        functionIconResId = typedArray.getResourceId(R.styleable.NavigationItemView_function_drawable, -1);
        int animId = typedArray.getResourceId(R.styleable.NavigationItemView_lottie_rawRes,
                R.raw.tab_anim_home);
        functionalButton = typedArray.getBoolean(R.styleable.NavigationItemView_function_button, false);
        typedArray.recycle();

        //加载xml布局
        View rootView = inflate(context, R.layout.layout_navigation_item, this);

        //初始化属性
        titleView = rootView.findViewById(R.id.title);

        //初始化图标
        iconAnimation = rootView.findViewById(R.id.icon);
        functionIcon = rootView.findViewById(R.id.function_icon);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setTextColor(textColor);
        if (!functionalButton) {
            // The static icon is set first, and then the Lottie clip that playIconAnimation
            // drives.
            iconAnimation.setImageResource(iconResId);
            iconAnimation.setAnimation(animId);
            // The Lottie scale is the reciprocal of display density. For example, density 3.0
            // gives a scale of about 0.333. The served Lottie has no drawable scale, so the view
            // is scaled.
            float lottieScale = 1/NotesApplication.getInstance().getResources().getDisplayMetrics().density;
            iconAnimation.setScaleX(lottieScale);
            iconAnimation.setScaleY(lottieScale);
            functionIcon.setVisibility(GONE);
        } else {
            // The functional button shows iconResId in the plain ImageView; the Lottie view is
            // hidden.
            functionIcon.setImageResource(iconResId);
            iconAnimation.setVisibility(GONE);
        }

        //创建控制动画的各个Animator
        selectAnimator = createColorAnimator(true);
        deselectAnimator = createColorAnimator(false);

        StaticUtils.switchViewNightMode(this.findViewById(R.id.divider_line), 0);
    }

    /**
     * 生成一个颜色渐变动画
     *
     * @param selected true是选择状态的渐变动画，false为非选中状态
     */
    private ValueAnimator createColorAnimator(boolean selected) {
        ValueAnimator valueAnimator;
        if (selected) {
            // ObjectAnimator drives setTextColor(int) by the property name; ArgbEvaluator blends
            // each color channel separately instead of interpolating the packed int as one number.
            valueAnimator = ObjectAnimator
                    .ofInt(titleView, "textColor", new int[]{normalTextColor, selectedTextColor});
        } else {
            valueAnimator = ObjectAnimator
                    .ofInt(titleView, "textColor", new int[]{selectedTextColor, normalTextColor});
        }
        valueAnimator.setDuration(300);
        valueAnimator.setEvaluator(new ArgbEvaluator());
        return valueAnimator;
    }

    /**
     * 设置名字
     */
    public void setItemText(String text) {
        titleView.setText(text);
    }

    /**
     * 获取名字
     */
    public CharSequence getItemText() {
        return titleView.getText();
    }

    /**
     * 设置文字大小
     */
    public void setTextSize(float size) {
        // The single-argument TextView setter treats the value as sp, while the constructor
        // applied the attribute size in px.
        titleView.setTextSize(size);
    }

    /**
     * 设置文字颜色
     */
    public void setTextColor(int color) {
        // A later selection animation overwrites this color.
        titleView.setTextColor(color);
    }

    /**
     * 设置图标
     */
    public void setIcon(int resourceId) {
        // Targets the Lottie view, which is hidden on a functional button, so nothing visible
        // changes there.
        iconAnimation.setImageResource(resourceId);
    }

    /**
     * 获取是否是功能性按钮
     */
    public boolean getIsFunctionalButton() {
        return functionalButton;
    }

    /**
     * 播放动画，仅非功能性按钮播放
     *
     * @param from 起始进度
     * @param to 结束进度
     */
    private void playIconAnimation(float from, float to) {
        // Plays only on ordinary items whose Lottie view is visible.
        if (null != iconAnimation && iconAnimation.getVisibility() == VISIBLE && !functionalButton) {
            iconAnimation.setMinAndMaxProgress(from, to);
            iconAnimation.playAnimation();
        }
    }

    /**
     * 播放其选中/取消选中时的动画效果
     *
     * @param selected true：选中，false：取消选中
     */
    public void animateSelection(boolean selected) {
        if (selected) {
            selectAnimator.start();
            // Select plays progress 0 to 0.7 and deselect plays 0.7 to 1, so one select and
            // deselect cycle plays the whole clip once.
            playIconAnimation(0, 0.7f);
        } else {
            deselectAnimator.start();
            playIconAnimation(0.7f, 1f);
        }

    }

}

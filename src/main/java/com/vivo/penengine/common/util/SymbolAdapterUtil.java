/*
 * Applies font-based symbol icons to tool picker views when the ROM, the symbol font and the
 * specific icon all support it; otherwise it falls back to a drawable resource. Each symbol entry
 * point first calls isSymbolIconAvailable, and on failure it sets the fallback background and
 * clears the circle background to transparent. The tool-picker overloads work out normal and
 * pressed colors, either from an ARGB color or from light or dark resources. They then pass those
 * colors to adapterSymbolIconIfNeed, which fills a FontSymbolManager.Builder and applies it to the
 * view. generateSymbolDrawableIfNeed returns a drawable instead of changing a view, and the
 * NoSymbol methods only set backgrounds and resize on newer ROMs.
 */
package com.vivo.penengine.common.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.ColorInt;

import com.torviria.core.utils.VViewUtils;
import com.vivo.penengine.R;
import com.vivo.penengine.common.view.SymbolImageView;

import fontsymbol.FontSymbolManager;

/**
 * 适配样式变化的工具类
 */
public class SymbolAdapterUtil {

    /**
     * 适配工具栏的图标和颜色
     *
     * @param imageView            适配对象
     * @param icon                 图标代号
     * @param pressed              正常状态还是点击状态
     * @param isToolPicker         是否是设置更多图标
     * @param supportHighContrast  是否设置圆形背景色
     * @param circleBgColor        圆形背景色
     * @param lightColorIcon       图标颜色
     * @param isFilled             是否填充
     * @param maxIconSize          最大尺寸
     * @param backgroundDrawableId 不支持矢量图时的背景
     */
    public static void adapterToolPickerSymbolIconIfNeed(
            SymbolImageView imageView,
            int icon,
            boolean pressed,
            boolean isToolPicker,
            boolean supportHighContrast,
            @ColorInt int circleBgColor,
            @ColorInt int lightColorIcon,
            boolean isFilled,
            int maxIconSize,
            int backgroundDrawableId) {
        // Delegates to the overload below with a stroke width of 5.
        adapterToolPickerSymbolIconIfNeed(imageView, icon, pressed, isToolPicker, supportHighContrast,
                circleBgColor, lightColorIcon, isFilled, maxIconSize, backgroundDrawableId, 5);
    }


    /**
     * The pressed color keeps the RGB of lightColorIcon and scales its alpha by 0.3, truncating
     * the result: alpha 255 becomes (int) 76.5 = 76, and alpha 0 stays 0. The weight is fixed at
     * 400. When supportHighContrast is false, the circle background is left as the view already
     * had it.
     */
    public static void adapterToolPickerSymbolIconIfNeed(
            SymbolImageView imageView,
            int icon,
            boolean pressed,
            boolean isToolPicker,
            boolean supportHighContrast,
            @ColorInt int circleBgColor,
            @ColorInt int lightColorIcon,
            boolean isFilled,
            int maxIconSize,
            int backgroundDrawableId,
            int strokeWidth) {
        // Also checked inside adapterSymbolIconIfNeed. On failure the view shows the fallback
        // resource with a transparent circle.
        if (!isSymbolIconAvailable(icon)) {
            imageView.setBackgroundResource(backgroundDrawableId);
            imageView.setCircleBgColor(Color.TRANSPARENT);
            return;
        }

        if (supportHighContrast) {
            imageView.setCircleBgColor(circleBgColor);
        }

        // 点中颜色为图标颜色的 30% 透明度
        adapterSymbolIconIfNeed(imageView, icon, 400,
                maxIconSize, lightColorIcon, Color.argb((int) (Color.alpha(lightColorIcon) * 0.3f),
                        Color.red(lightColorIcon),
                        Color.green(lightColorIcon), Color.blue(lightColorIcon)), pressed, isToolPicker, strokeWidth, isFilled, backgroundDrawableId);
    }

    /**
     * 适配工具栏的图标和颜色
     *
     * @param context              上下文
     * @param isDarkTheme          暗黑模式
     * @param imageView            适配对象
     * @param icon                 图标代号
     * @param pressed              正常状态还是点击状态
     * @param isToolPicker         是否是设置更多图标
     * @param supportHighContrast  是否设置圆形背景色
     * @param backgroundDrawableId 不支持矢量图时的背景
     */
    public static void adapterToolPickerSymbolIconIfNeed(Context context, boolean isDarkTheme, SymbolImageView imageView,
                                                         int icon,
                                                         boolean pressed,
                                                         boolean isToolPicker,
                                                         boolean supportHighContrast,
                                                         int backgroundDrawableId) {
        // In this theme variant, colors come from light or dark color resources. The size is 16 sp
        // converted to pixels, with a stroke width of 3 and no fill.
        if (!isSymbolIconAvailable(icon)) {
            imageView.setBackgroundResource(backgroundDrawableId);
            imageView.setCircleBgColor(Color.TRANSPARENT);
            return;
        }

        if (supportHighContrast) {
           imageView.setCircleBgColor(context.getColor(isDarkTheme ? R.color.symbol_circle_bg_night_color
                        : R.color.symbol_circle_bg_color));
        }

        int normal = context.getColor(isDarkTheme ? R.color.tool_picker_symbol_icon_night_color
                : R.color.tool_picker_symbol_icon_color);

        int chosen = context.getColor(isDarkTheme ? R.color.tool_picker_symbol_icon_press_night_color
                : R.color.tool_picker_symbol_icon_press_color);

        adapterSymbolIconIfNeed(imageView, icon, 400,
                DisplayUtil.sp2px(context, 16), normal, chosen, pressed, isToolPicker, 3, false, backgroundDrawableId);
    }

    /**
     * 适配工具栏的背景图
     *
     * @param imageView            目标ImageView
     * @param backgroundDrawableId 背景图ID
     * @param iconSize             尺寸
     * @param maxIconSize          最大圆角尺寸
     */
    public static void adapterNoSymbolIconIfNeed(
            ImageView imageView,
            int backgroundDrawableId,
            int iconSize,
            int maxIconSize) {
        // The background is set on every ROM. Only on versions passing isRomVersionOver16 is the
        // view also resized, using iconSize for both width and height and passing maxIconSize
        // through.
        imageView.setBackgroundResource(backgroundDrawableId);

        if (!SystemPropertiesUtils.isRomVersionOver16()) {
            return;
        }
        VViewUtils.viewAutoSize(imageView,
                iconSize,
                iconSize,
                maxIconSize);
    }

    /**
     * 给ImageView设置矢量图和颜色
     *
     * @param imageView            目标ImageView
     * @param icon                 矢量图枚举
     * @param weight               字重
     * @param maxIconSize          最大尺寸
     * @param normal               正常颜色
     * @param chosen               点中颜色
     * @param pressed              是否点中
     * @param isToolPicker         是否是设置更多
     * @param strokeWidth          线粗细
     * @param isFill               是否填充
     * @param backgroundDrawableId 背景
     */
    public static void adapterSymbolIconIfNeed(
            SymbolImageView imageView,
            int icon,
            int weight,
            int maxIconSize,
            @ColorInt int normal,
            @ColorInt int chosen,
            boolean pressed,
            boolean isToolPicker,
            int strokeWidth,
            boolean isFill,
            int backgroundDrawableId) {
        // Repeated because this method is public and may be called directly.
        if (!isSymbolIconAvailable(icon)) {
            imageView.setBackgroundResource(backgroundDrawableId);
            imageView.setCircleBgColor(Color.TRANSPARENT);
            return;
        }

        // The weight is passed through unchanged; both callers in this class pass 400.
        FontSymbolManager.Builder builder = new FontSymbolManager.Builder();
        builder.setIcon(icon);
        builder.setWeight(weight);
        builder.setSize(maxIconSize);
        builder.setBackgroundRes(backgroundDrawableId);
        builder.setFilled(isFill);
        // A zero or negative width leaves the builder's own stroke width in place.
        if (strokeWidth > 0) {
            builder.setStrokeWidth(strokeWidth);
        }
        int[] colors;
        // With a ColorStateList the view switches between chosen and normal on its own as its
        // pressed state changes, so the pressed argument is not used. The pressed entry must come
        // first, because a ColorStateList takes the first state set that matches and the empty set
        // matches every state.
        if (isToolPicker) {
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{},
            };

            colors = new int[]{
                    chosen,
                    normal
            };

            ColorStateList colorStateList = new ColorStateList(states, colors);
            builder.setColorStateList(Color.TRANSPARENT, colorStateList);
        } else {
            // Without a state list the color is fixed from pressed at the time of this call, so
            // the method must run again whenever the pressed state changes.
            builder.setColor(Color.TRANSPARENT, pressed ? chosen : normal);
        }
        FontSymbolManager.getInstance().apply(imageView, builder);
    }


    /**
     * 适配工具栏非Symbol图标
     *
     * @param smallPickerIcon   小图标
     * @param bigPickerIcon     大图标
     * @param smallPickerIconId 小图标背景ID
     * @param biBbigPickerId    大图标背景ID
     * @param radius            尺寸
     * @param bgRadius          最大尺寸
     */
    public static void adapterToolPickerNoSymbolIconIfNeed(
            ImageView smallPickerIcon,
            View bigPickerIcon,
            int smallPickerIconId,
            int biBbigPickerId,
            int radius,
            int bgRadius) {
        // Both backgrounds are set on every ROM. Only the small icon is resized, through
        // adapterNoSymbolIconIfNeed, which sets its background again and repeats the ROM check;
        // bigPickerIcon is never resized here.
        smallPickerIcon.setBackgroundResource(smallPickerIconId);
        bigPickerIcon.setBackgroundResource(biBbigPickerId);

        if (!SystemPropertiesUtils.isRomVersionOver16()) {
            return;
        }

        adapterNoSymbolIconIfNeed(smallPickerIcon, smallPickerIconId,
                radius, bgRadius);
    }

    /**
     * Returns the fallback resource drawable when symbols are unavailable. Otherwise it returns a
     * new filled symbol drawable with stroke width 4 in the given color, weight and size.
     */
    public static Drawable generateSymbolDrawableIfNeed(
            Context context,
            int icon,
            @ColorInt int color,
            int weight,
            int size,
            int backgroundDrawableId) {
        if (!isSymbolIconAvailable(icon)) {
            return context.getDrawable(backgroundDrawableId);
        }

        final FontSymbolManager.Builder builder = new FontSymbolManager.Builder();
        builder.setWeight(weight);
        builder.setSize(size);
        builder.setColor(Color.TRANSPARENT, color);
        builder.setFilled(true);
        builder.setIcon(icon);
        builder.setStrokeWidth(4);
        builder.setBackgroundRes(backgroundDrawableId);
        return (Drawable) FontSymbolManager.getInstance().createDrawable(context, builder);
    }

    /**
     * The ROM check runs first, so the font and icon queries are made only on ROM versions that
     * pass isRomVersionOver16.
     */
    public static boolean isSymbolIconAvailable(int icon) {
        return SystemPropertiesUtils.isRomVersionOver16() &&
                FontSymbolManager.isFontAvailable() &&
                FontSymbolManager.isIconSupported(icon);
    }
}

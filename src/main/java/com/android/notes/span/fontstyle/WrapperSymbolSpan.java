/*
 * Draws a tinted, scaled bitmap icon inline in note text as a replacement span. The style type and
 * the position pick the drawable: position 0 is primary and any other value is secondary. The
 * constructor builds the bitmap once from the style, color, state and scale. getSize reserves
 * width and reshapes the line metrics, and draw places the bitmap vertically using either
 * baseline-relative dp offsets or per-style fixed offsets. getHolder and getSpannable write style,
 * color and position as a JSON object between fixed start and end markers. duplicate, withScale
 * and getSpannable build copies that carry over the extras set.
 */
package com.android.notes.span.fontstyle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.android.notes.NotesBaseApplication;
import com.android.notes.span.base.BaseReplacementSpan;
import com.android.notes.utils.CloudSyncDisplayUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.LogUtils2;

import ai.AIStateAware;

import color.ColorHelper;

import resources.DrawableLoader;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

import spanapi.DividerStyleable;
import drawable.DrawableSpanSource;
import spanapi.ShaderAware;

public class WrapperSymbolSpan extends BaseReplacementSpan implements DividerStyleable, AIStateAware, DrawableSpanSource, ShaderAware {

    private final int styleType;
    private int color;
    /**
     * State 2 draws the icon at half alpha (127); any other value draws it opaque (255).
     */
    private int state;
    /**
     * Position 0 marks the primary symbol; any other value is secondary and selects the alternate
     * drawable for styles 31, 32 and 34.
     */
    private final int position;

    private float scale;
    /**
     * When true, draw positions the icon from the baseline with per-style dp shifts; when false,
     * it uses getTopOffset and getBottomOffset with clamping to the line.
     */
    private boolean useFontMetrics;
    private int alpha = 255;

    private SymbolInfo styleInfo;
    private final Bitmap bitmap;
    /**
     * Other DividerStyleable spans attached to this one; copies add the same elements with addAll,
     * so the element objects are shared between copies.
     */
    private HashSet<DividerStyleable> extras = new HashSet<>();

    /**
     * Computed once at class initialization and reused by every span for layout and drawing.
     */
    private static int iconSizePx = DisplayUtils.dpToPx(24F);
    private static int iconGapPx = DisplayUtils.dpToPx(1F);
    private static int textGapPx = DisplayUtils.dpToPx(6F);

    /**
     * Looks up the string in ColorTable first; only when that returns null does ColorHelper parse
     * it, with the default color as its fallback.
     */
    public static int parseColor(String color) {
        Integer value = ColorTable.findColor(color);
        return value != null ? value : ColorHelper.parseColor(color, getDefaultColor());
    }

    public static int getDefaultColor() {
        return ColorTable.defaultColor;
    }

    public static String getDefaultColorName() {
        return "red";
    }

    /**
     * Plain key/value pair attached through setStyleInfo; the span stores and copies it but never
     * reads it during layout or drawing.
     */
    public static class SymbolInfo {
        private String key;
        private String value;

        public SymbolInfo(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        public String getKey() {
            return this.key;
        }
    }

    public WrapperSymbolSpan(int styleType, int position, int color) {
        this(styleType, position, color, 1);
    }

    public WrapperSymbolSpan(int styleType, int position, int color, int state) {
        this(styleType, position, color, state, 1.0F, true);
    }

    public WrapperSymbolSpan(int styleType, int position, int color, int state, float scale, boolean useFontMetrics) {
        this.styleType = styleType;
        this.position = position;
        this.color = color;
        // Runs before createBitmap so that the tint uses the fallback color when style 31 is shown
        // where color is not supported.
        applyFallbackColor();
        this.state = state;
        this.scale = scale;
        this.useFontMetrics = useFontMetrics;
        // The bitmap is built once here and is final; later setColor or setState calls change
        // fields but not this bitmap.
        bitmap = createBitmap();
        extras.clear();
    }

    /**
     * Used only by the fixed-offset path in draw: style 32 gives 2dp, styles 31 and 34 give 7dp,
     * style 35 gives 8dp, and any other style gives 0.
     */
    private int getTopOffset(int style) {
        return DisplayUtils.dpToPx(style == 32 ? 2
                : (style == 31 || style == 34)
                ? 7 : (style == 35) ? 8 : 0);
    }

    /**
     * Only style 32 gets extra bottom room, so its total shift below y is 2dp + 4dp = 6dp.
     */
    private int getBottomOffset(int style) {
        return DisplayUtils.dpToPx(style == 32 ? 4 : 0);
    }

    /**
     * Returns null when the style has no drawable or the loader returns none, which turns draw
     * into a no-op and gives zero bitmap width in getSize. It also sets alpha from state, then
     * renders the drawable at its intrinsic size and rescales it. For example, a 48x48 drawable at
     * scale 0.5 becomes 24x24.
     */
    private Bitmap createBitmap() {
        int drawableRes = getDrawableRes();
        if (drawableRes == 0) {
            return null;
        }

        if (state == 2) {
            alpha = 127;

        } else {
            alpha = 255;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Drawable drawable = DrawableLoader.getDrawable(NotesBaseApplication.getInstance().getApplicationContext(), drawableRes);
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), options.inPreferredConfig);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Style 35 keeps the drawable's own colors; every other style is tinted with the span
        // color.
        if (styleType != 35) {
            drawable.setTint(color);
        }
        drawable.setAlpha(alpha);
        drawable.draw(canvas);

        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale), false);
        return bitmap;
    }

    private void applyFallbackColor() {
        if (styleType == 31 && !CloudSyncDisplayUtils.isColorSupported()){
            this.color = ColorTable.fallbackColor;
        }
    }

    /**
     * The copy uses the four-argument constructor, so it gets scale 1.0 and baseline placement
     * whatever this span's settings are; withScale is the copy that keeps them.
     */
    @Override
    public WrapperSymbolSpan duplicate() {
        WrapperSymbolSpan span = new WrapperSymbolSpan(styleType, position, color, state);
        span.extras.addAll(extras);
        span.setStyleInfo(styleInfo);
        return span;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
            int y, int bottom, Paint paint) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();

        // The small icon gap applies at line start, for secondary spans, or for style 35; a
        // primary symbol mid-line gets the wider text gap.
        if (x == 0 || this.position != 0 || styleType == 35) {
            canvas.translate(iconGapPx, 0);
        } else {
            canvas.translate(textGapPx, 0);
        }
        // Starts from the line top and, for most styles, lowers the icon relative to the baseline
        // without letting it rise above top. Example at density 1 with style 34, y=100, top=60 and
        // a 24dp icon: max(100-24+6, 60)=82, and the extra 3dp gives 85.
        if (useFontMetrics) {
            int transY = top;
            // Style 31 and primary style 32 keep transY at top before the common 3dp shift.
            if (styleType == 32) {
                if (!isPrimary()) {
                    transY = Math.max(y - iconSizePx + DisplayUtils.dpToPx(6.0F), top);
                }
            } else if (styleType != 31) {
                if (styleType == 34) {
                    transY = Math.max(y - iconSizePx + DisplayUtils.dpToPx(6.0F), top);
                } else if (styleType == 35) {
                    transY = Math.max(y - iconSizePx
                            + DisplayUtils.dpToPx(8.0F), top);
                } else {
                    // Other styles line the icon bottom up with the font descent below the
                    // baseline.
                    transY = Math.max(y - iconSizePx + DisplayUtils.dpToPx(0.0F) + paint.getFontMetricsInt().descent, top);
                }
            }
            transY += DisplayUtils.dpToPx(3.0F);
            canvas.drawBitmap(bitmap, x, transY, paint);
        } else {
            // Puts the icon bottom at y plus the style offsets, capped at bottom-1, and never lets
            // the top rise above top. Example at density 1 with style 32, y=100, bottom=110 and
            // height 20: min(106, 109) - 20 = 86.
            int height = bitmap.getHeight();
            int transY = Math.max(
                    Math.min(y + getTopOffset(styleType) + getBottomOffset(styleType),
                            bottom - 1) - height, top);
            canvas.drawBitmap(bitmap, x, transY, paint);
        }
        canvas.restore();
    }

    public int getColor() {
        return color;
    }

    /**
     * Prefers a named color from ColorTable; a null or empty name falls back to ColorHelper's HTML
     * form.
     */
    public String getHTMLColor() {
        String color = ColorTable.findColorName(this.color);
        if (!TextUtils.isEmpty(color)) {
            return color;
        }
        return ColorHelper.toHtmlColor(this.color);
    }

    /**
     * Keys are f for style, c for the color int and p for position; a JSONException is only
     * logged, so the marker may hold a partial object.
     */
    public String getHolder() {
        JSONObject extra = new JSONObject();
        try {
            extra.putOpt("f", styleType);
            extra.putOpt("c", color);
            extra.putOpt("p", position);

        } catch (JSONException e) {
            LogUtils2.d("WrapperSymbolSpan", "<getHolder> run exception", e);
        }
        return "#_WSSSTART" + extra + "WSSEND_#";
    }

    public String getRepresentation(Spannable text, int spanStart) {
        return "";
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fontMetricsInt) {
        // Height is the icon height plus the smaller of (half icon size - 3dp) and the text
        // height, halved, then shifted up by a quarter of the text height. Example at density 1
        // with text height 40 and a 24px bitmap: min(9, 40) + 24 = 33, halved to 16, so ascent =
        // -26 and descent = 6.
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt paintMetricsInt = paint.getFontMetricsInt();
            int paintTextHeight = paintMetricsInt.bottom - paintMetricsInt.top;
            int height = Math.min(iconSizePx / 2 - DisplayUtils.dpToPx(3.0F), paintTextHeight)
                    + (bitmap != null ? bitmap.getHeight() : 0);
            height /= 2;
            fontMetricsInt.top = fontMetricsInt.ascent = -(height + paintTextHeight / 4);
            fontMetricsInt.bottom = fontMetricsInt.descent = height - paintTextHeight / 4;
        }
        // Primary spans add the icon gap, plus the text gap when not at text start and not style
        // 35; secondary spans add only the text gap.
        return (bitmap != null ? bitmap.getWidth() : 0)
                + (position == 0 ? iconGapPx
                + (start != 0 && styleType != 35 ? textGapPx : 0)
                : textGapPx);
    }

    @Override
    public int getStyleType() {
        return styleType;
    }

    @Override
    public Class getSupportedStyle() {
        return WrapperSymbolSpan.class;
    }

    public String getTypeName() {
        return "WrapperSymbolSpan";
    }

    /**
     * Styles 31, 32 and 34 pick one of two drawables by primary or secondary position; 33 and 35
     * have one drawable each; any other style returns 0, meaning no bitmap.
     */
    public int getDrawableRes() {
        int res;
        switch (styleType) {
            case 31:
                res = isPrimary() ?
                        2131234241 : 2131234240;
                break;
            case 33:
                res = 2131234242;
                break;
            case 32:
                res = isPrimary() ?
                        2131234244 : 2131234243;
                break;
            case 34:
                res = isPrimary() ?
                        2131234239 : 2131234238;
                break;
            case 35:
                res = 2131233362;
                break;
            default:
                res = 0;
        }
        return res;
    }

    public boolean isDefault() {
        return styleType == 35;
    }

    /**
     * Builds a fresh bitmap at the given scale; state goes through the constructor, so alpha is
     * recomputed, and extras and style info are copied.
     */
    public WrapperSymbolSpan withScale(float scale, boolean useFontMetrics) {
        WrapperSymbolSpan dup = new WrapperSymbolSpan(styleType, position, color, state, scale, useFontMetrics);
        dup.extras.addAll(extras);
        dup.setStyleInfo(styleInfo);
        return dup;
    }

    public SymbolInfo getStyleInfo() {
        return styleInfo;
    }

    /**
     * Recreates the set if it is null and returns the set itself, so changes made by callers
     * affect this span.
     */
    public HashSet<DividerStyleable> getExtras() {
        if (extras == null) {
            extras = new HashSet<>();
        }
        return extras;
    }

    public Spannable getSpannable(boolean isLeft) {
        Spannable sp;
        // With isLeft, position flips between 0 and 1: (0+1)%2 = 1 and (1+1)%2 = 0.
        int localPosition = isLeft ? (position + 1) % 2 : position;
        JSONObject extra = new JSONObject();
        try {
            extra.putOpt("f", styleType);
            extra.putOpt("c", color);
            extra.putOpt("p", localPosition);
        } catch (JSONException ex) {
            LogUtils2.d("WrapperSymbolSpan", "<getSpannable> run exception", ex);
        }
        sp = new SpannableString("#_WSSSTART" + extra + "WSSEND_#");
        // The new span gets the flipped position and the same extras, but not styleInfo or this
        // span's scale.
        WrapperSymbolSpan span = new WrapperSymbolSpan(styleType, localPosition, color, state);
        span.extras.addAll(extras);
        // The span covers the whole holder text.
        sp.setSpan(span, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    public boolean isSecondary() {
        return position != 0;
    }

    public boolean isPrimary() {
        return position == 0;
    }

    /**
     * A null array is ignored, but null elements inside it are still added; duplicates collapse
     * because extras is a HashSet.
     */
    public void addExtras(DividerStyleable... styles) {
        if (styles == null) {
            return;
        }
        if (extras == null) {
            extras = new HashSet<>();
        }
        extras.addAll(Arrays.asList(styles));
    }

    public void setStyleInfo(SymbolInfo info) {
        styleInfo = info;
    }

    /**
     * Also resets state to 1, without updating alpha or the bitmap built at construction.
     */
    public void setColor(int color) {
        this.color = color;
        state = 1;
    }

    /**
     * Mirrors the alpha rule in createBitmap, but the existing bitmap keeps the alpha it was drawn
     * with.
     */
    public void setState(int state) {
        this.state = state;
        if (state == 2) {
            alpha = 127;

        } else {
            alpha = 255;
        }
    }

}

/*
 * Shows a symbol style as a draggable button. It draws either an image picked by type or, when
 * variable fonts are supported and the XML gave a type, a real symbol span laid out in a
 * one-character StaticLayout centred in the view. Each constructor runs readAttributes, which
 * fixes the type, the paint, the custom-layout flag and the background. setType swaps the image
 * and drops the cached layout when the type changes. onDraw builds that layout lazily from
 * buildSpan and getExtraStructure and reuses it until clearLayoutCache, setImageDrawable or a type
 * change clears it.
 */
package com.android.notes.widget.drag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.span.adjust.AdjustableSpan;
import com.android.notes.span.adjust.AdjustableSpanManager;
import com.android.notes.span.adjust.AdjustableSpanRegistry;
import com.android.notes.symbol.FeatureConfig;
import com.android.notes.symbol.NotesSymbolSpan;
import com.android.notes.symbol.SymbolResources;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.LogUtils2;
import com.torviria.core.utils.VRoundedCornerDrawable;

import cache.Releasable;
import theme.ThemeColorManager;

public class SymbolDraggableButton extends DraggableStyleButton<AdjustableSpan> implements Releasable {

    /** current span type */
    private int type;

    /** paint for the symbol span layout */
    private TextPaint paint;

    /** flag if use custom layout, if not use the img instead */
    private boolean useCustomLayout;

    /**
     * Built on demand in onDraw from the current measured width; set to null by clearLayoutCache,
     * setImageDrawable or a type change, so the next draw rebuilds it.
     */
    private Layout cachedLayout;

    public SymbolDraggableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttributes recycles the TypedArray, so it must not be touched after this call.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DraggableStyleButton);
        readAttributes(a);
    }

    public SymbolDraggableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DraggableStyleButton);
        readAttributes(a);
    }

    /**
     * Returns all-zero params unless variable fonts are supported; then types 0, 1 and 3 get
     * negative dp offsets in two metric slots (type 1 gets dp2px(-1.5f) in both), while type 2 and
     * any other type keep zeros.
     */
    private NotesSymbolSpan.SpanLayoutParams getExtraStructure() {
        final NotesSymbolSpan.SpanLayoutParams span = new NotesSymbolSpan.SpanLayoutParams(0, 0, 0, false, false, 0, 0);
        if (FontUtils.isVariableFontSupported()) {
            switch (type) {
                case 1:
                    span.setMetrics(0f, 0f, 0f, 0f, 0, DensityUtils.dp2px(-1.5f), 0, DensityUtils.dp2px(-1.5f));
                    break;
                case 2:
                    span.setMetrics(0f, 0f, 0f, 0f, 0, 0, 0, 0);
                    break;
                case 0:
                    span.setMetrics(0f, 0f, 0f, 0f, 0, DensityUtils.dp2px(-2.2f), 0, DensityUtils.dp2px(-2.2f));
                    break;
                case 3:
                    span.setMetrics(0f, 0f, 0f, 0f, 0, DensityUtils.dp2px(-1f), 0, DensityUtils.dp2px(-1.7f));
                    break;
                default:
                    break;
            }
        }
        return span;
    }

    /**
     * build the span layout that is drawn in place of the image
     */
    private Layout buildLayout() {
        // Casts the span from buildSpan, so the manager registered for NotesSymbolSpan must create
        // that class or this throws ClassCastException; the span is then marked selected at level
        // 4 with the per-type overrides.
        NotesSymbolSpan span = (NotesSymbolSpan) buildSpan();
        span.setSelected(true);
        span.setLevel(4);
        span.setOverrideParams(getExtraStructure());

        // A single space carries the span across its whole range.
        SpannableString sp = new SpannableString(" ");
        sp.setSpan(span, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Needs a measured view: a 120 px wide button with 12 px padding on each side gives a 96
        // px layout.
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(sp, 0, sp.length(), paint,
            getMeasuredWidth() - getPaddingStart() - getPaddingEnd());
        builder.setAlignment(Layout.Alignment.ALIGN_CENTER);
        return builder.build();
    }

    @Override
    public void clearLayoutCache() {
        cachedLayout = null;
    }

    @Override
    public Drawable getShadow() {
        // Picks the shadow id array for the style currently registered for this type, then indexes
        // it by type, so the array needs an entry for every type in use.
        int resId = SymbolResources.getShadowResIds(SymbolResources.resolveStyle(AdjustableSpanRegistry.getCurrentStyle(NotesSymbolSpan.class, type)))[type];
        return AppCompatResources.getDrawable(getContext(), resId);
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public AdjustableSpan buildSpan() {
        // Types 1 and 2 get their own config colours and every other type the default. When
        // apply-to-all is on, the manager's default colour and level replace both; otherwise the
        // level stays 1.
        int color = FeatureConfig.DEFAULT_COLOR.getKeyInt();
        if (type == 1) {
            color = FeatureConfig.TYPE_ONE_COLOR.getKeyInt();
        } else if (type == 2) {
            color = FeatureConfig.TYPE_TWO_COLOR.getKeyInt();
        }
        AdjustableSpanManager manager= AdjustableSpanRegistry.getManager(NotesSymbolSpan.class);
        int level = 1;
        if (manager.getApplyToAll()) {
            color = manager.getDefaultColor(0);
            level = manager.getDefaultLevel();
        }
        return manager.createSpan(type, color, level, false);
    }

    protected void readAttributes(TypedArray a) {
        // -1 marks a missing type attribute.
        type = a.getInt(6, -1);
        a.recycle();

        if (FontUtils.isVariableFontSupported()) {
            // Checked before -1 is replaced, so only buttons whose type comes from XML draw the
            // custom layout.
            useCustomLayout = (type != -1);
        }
        if (type == -1) {
            type = 0;
        }
        paint = new TextPaint();
        // The rounded theme background is added only outside the alternate style.
        if (!DeviceUtils3.isAlternateStyle()) {
            float roundRadius = ThemeColorManager.getInstance().getRadius(11);
            VRoundedCornerDrawable roundedDrawable = new VRoundedCornerDrawable(roundRadius,
                getContext().getResources().getColor(2131100144, null));
            roundedDrawable.setDrawG2RoundRectRadii(true);
            setBackground(roundedDrawable);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres the layout by shifting it half the free space on each axis with integer
        // division: a 100 px tall view and a 60 px tall layout shift it down 20 px.
        if (useCustomLayout) {
            if (cachedLayout == null) {
                cachedLayout = buildLayout();
            }

            if (cachedLayout != null) {
                canvas.save();
                canvas.translate((getMeasuredWidth() - cachedLayout.getWidth()) / 2,
                    (getMeasuredHeight() - cachedLayout.getHeight()) / 2);
                cachedLayout.draw(canvas);
            }
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
    @Override
    public void setImageDrawable(Drawable drawable) {
        if (useCustomLayout) {
            // drop the cached layout so it is rebuilt
            cachedLayout = null;
        }
        super.setImageDrawable(drawable);
    }
    @Override
    public void setType(int type) {
        LogUtils2.log("SymbolDraggableButton", "<setType> " + type);
        // The cache is dropped only on a real change, but the image below is reloaded every time.
        if (this.type != type) {
            cachedLayout = null;
        }
        this.type = type;
        int resId;
        // Types 0 to 6 each pick between two images, the first used in the alternate style, and
        // type 7 has one image for both styles. Any other value throws after type has already been
        // stored.
        switch (type) {
            case 0:
                resId = DeviceUtils3.isAlternateStyle() ? 2131234101 : 2131234100;
                break;
            case 1:
                resId = DeviceUtils3.isAlternateStyle() ? 2131234103 : 2131234102;
                break;
            case 2:
                resId = DeviceUtils3.isAlternateStyle() ? 2131234105 : 2131234104;
                break;
            case 3:
                resId = DeviceUtils3.isAlternateStyle() ? 2131234107 : 2131234106;
                break;
            case 4:
                resId = DeviceUtils3.isAlternateStyle() ? 2131234109 : 2131234108;
                break;
            case 5:
                resId = DeviceUtils3.isAlternateStyle() ? 2131234111 : 2131234110;
                break;
            case 6:
                resId = DeviceUtils3.isAlternateStyle() ? 2131234113 : 2131234112;
                break;
            case 7:
                resId = 2131234114;
                break;
            default:
                throw new IllegalArgumentException("unrecognized type " + this.type);
        }
        // Goes through setImageDrawable, so the cache rule there also applies to type changes.
        setImageDrawable(AppCompatResources.getDrawable(NotesBaseApplication.getInstance(), resId));
    }
}

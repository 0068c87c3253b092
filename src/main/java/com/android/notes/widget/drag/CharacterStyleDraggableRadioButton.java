/*
 * Radio-button variant of the character-style source. It builds the same kinds of spans from a
 * style code and color index read from XML, and can draw the font size as text. Unlike the image
 * button, it colors that text at every draw: the theme color when checked (if useCheckedColor
 * allows), a fixed resource color otherwise. setChecked triggers the redraw. It also supplies a
 * theme-tinted drag shadow built from its button drawable.
 */
package com.android.notes.widget.drag;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.span.NotesBoldSpan;
import com.android.notes.span.NotesFontColorSpan;
import com.android.notes.span.NotesFontSizeSpan;
import com.android.notes.span.NotesItalicSpan;
import com.android.notes.span.NotesStrikethroughSpan;
import com.android.notes.span.NotesUnderlineSpan;
import com.android.notes.utils.DensityUtils;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.FontUtils;
import com.android.notes.utils.ViewUtils2;

import release.Releasable;

import theme.ThemeColorManager;

public class CharacterStyleDraggableRadioButton extends DraggableStyleRadioButton<CharacterStyle> implements Releasable {

    private int styleType;
    private int fontSize;
    /**
     * Index into a resource color array that buildSpan turns into the actual color.
     */
    private int fontColorIndex;
    private Layout textLayout;
    private TextPaint textPaint;
    private boolean useCustomLayout;
    /**
     * From attribute index 5 when present. When false, the number keeps the unchecked color even
     * while checked.
     */
    private boolean useCheckedColor = true;

    public CharacterStyleDraggableRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context.obtainStyledAttributes(attrs, R.styleable.DraggableStyleButton));
    }

    public CharacterStyleDraggableRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context.obtainStyledAttributes(attrs, R.styleable.DraggableStyleButton));
    }

    /**
     * Uses the same number mapping as the image-button variant (15 shows "14", -1 shows "14"),
     * with weight W500 and size 16 or 21 depending on the system-font setting. No color is set
     * here. The layout keeps this same paint, so onDraw can recolor it every frame without
     * rebuilding the layout.
     */
    private Layout createFontSizeLayout() {
        int fontSize = this.fontSize;
        if (fontSize == 15) {
            fontSize = 14;
        }
        int textSize = fontSize == -1 ? 14 : fontSize;
        String content = String.valueOf(textSize);

        FontUtils.applyFontVariantToPaint(textPaint, FontUtils.FontWeight.OOS4_W500, 0, false, false, ThemeColorManager.getInstance().useSystemFont() ? FontUtils.getDefaultFontPath() : "/system/fonts/BarlowSemiCondensed-Bold.ttf");
        float textSizePx = DensityUtils.toPx(NotesBaseApplication.getInstance().getApplicationContext(), ThemeColorManager.getInstance().useSystemFont() ? 16f : 21f, true);
        textPaint.setTextSize(textSizePx);

        float textWidth = textPaint.measureText(content);
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(content, 0, content.length(), textPaint, Math.max((int) textWidth, getMeasuredWidth()));
        builder.setAlignment(Layout.Alignment.ALIGN_CENTER).setIncludePad(false);
        return builder.build();
    }

    @Override
    public CharacterStyle buildSpan() {
        switch (styleType) {
            case 1:
                return new NotesBoldSpan();
            case 2:
                return new NotesItalicSpan();
            case 3:
                return new NotesUnderlineSpan();
            case 4:
                return new NotesStrikethroughSpan();
            case 6:
                return new NotesFontSizeSpan(fontSize);
            case 22: {
                Resources res = NotesBaseApplication.getInstance().getResources();
                TypedArray typedArray = res.obtainTypedArray(2130903064);
                int color = typedArray.getColor(fontColorIndex, Color.BLACK);
                typedArray.recycle();
                return new NotesFontColorSpan(color);
            }
            default:
                return null;
        }
    }

    /**
     * Index 5 is read only when present. Otherwise the field initializer's true stays, because
     * that initializer ran before the constructor body called this method. The array is recycled
     * before the remaining setup.
     */
    protected void initFromAttributes(TypedArray a) {
        styleType = a.getInt(0, 1);
        fontSize = a.getInt(4, FontUtils.getDefaultFontSize(getContext()));
        fontColorIndex = a.getInt(3, 0);
        if (a.hasValue(5)) {
            useCheckedColor = a.getBoolean(5, true);
        }

        a.recycle();
        if (FontUtils.isFontSizeTextEnabled() && styleType == 6) {
            useCustomLayout = true;
        }
        textPaint = new TextPaint();
    }

    @Override
    public void clearLayout() {
        textLayout = null;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * For every style except 22, the drawable is copied through its constant state and mutated
     * before tinting, so the SRC_IN theme tint does not change the icon the button shows. Without
     * a constant state, the filter is set on the button's own drawable. Style 22 returns the
     * drawable untinted.
     */
    @Override
    public Drawable getShadow() {
        Drawable drawable = getButtonDrawable();
        if (styleType != 22) {
            Drawable.ConstantState state = drawable.getConstantState();
            if (state != null) {
                Drawable copy = state.newDrawable(getResources()).mutate();
                copy.setBounds(drawable.getBounds());
                drawable = copy;
            }
            drawable.setColorFilter(ThemeColorManager.getInstance().getThemeColor(ViewUtils2.getThemeIndex(getContext())), PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    @Override
    public int getType() {
        return styleType;
    }

    @Override
    public int getViewId() {
        return getId();
    }

    /**
     * Recolors the paint before drawing: theme color when checked and useCheckedColor is set, the
     * fixed resource color otherwise. When checked in an export project it also calls
     * updateThemeColor. Centering and the 4-pixel lift for the bundled font work as in the
     * image-button variant.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (useCustomLayout) {
            if (textLayout == null) {
                textLayout = createFontSizeLayout();
            }
            if (textPaint != null) {
                int color = ThemeColorManager.getInstance().getThemeColor(ViewUtils2.getThemeIndex(getContext()));
                textPaint.setColor(useCheckedColor && isChecked() ?
                        color : getResources().getColor(2131100143));
                if (isChecked() && DisplayUtils.isExportProject()) {
                    ThemeColorManager.getInstance().updateThemeColor();
                }
            }
            if (textLayout != null) {
                canvas.save();
                canvas.translate((getMeasuredWidth() - textLayout.getWidth()) / 2,
                        (getMeasuredHeight() - textLayout.getHeight()) / 2);
                if (!ThemeColorManager.getInstance().useSystemFont()) {
                    canvas.translate(0, -4);
                }
                textLayout.draw(canvas);
            }
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Calls super first so isChecked() already reports the new state when the redraw reads it.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (useCustomLayout || styleType == 6) {
            // 选中状态变化后重绘，以更新字号文字颜色
            invalidate();
        }
    }

    /**
     * -1 is ignored and an unchanged size does nothing. A new size drops the cache and redraws.
     */
    public void setFontSize(int fontSize) {
        if (fontSize == -1) {
            return;
        }
        if (this.fontSize != fontSize) {
            textLayout = null;
            this.fontSize = fontSize;

            invalidate();
        }
    }
}

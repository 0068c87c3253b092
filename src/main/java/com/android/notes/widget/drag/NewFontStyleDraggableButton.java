/*
 * Renders a font style as a draggable image button that builds no span itself: buildSpan returns
 * null. Instead it holds per-drag data that other code fills in and reads: the last span info, the
 * dragged content range, and start and end wrapper symbol spans, all cleared by clearSpans. The
 * icon switches between a color-tinted and a plain version through updateIcon, which tracks the
 * last state in symbolActive. fontType comes from attribute index 2 (default 32) or from the
 * setters.
 */
package com.android.notes.widget.drag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.notes.R;
import com.android.notes.span.drag.NotesParagraphSpan;
import com.android.notes.span.fontstyle.ColorTable;
import com.android.notes.span.fontstyle.FontStyleSpanHelper;
import com.android.notes.span.fontstyle.FontStyleSpanInfo;
import com.android.notes.span.fontstyle.WrapperSymbolSpan;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.LogUtils2;
import com.torviria.core.utils.VRoundedCornerDrawable;

import resources.DrawableLoader;

import theme.ThemeColorManager;

import spanapi.DividerStyleable;

/**
 * 可拖拽的字体样式按钮
 */
public class NewFontStyleDraggableButton extends DraggableStyleButton<DividerStyleable> {

    /**
     * hasFontType treats -1 and 30 as "no font type".
     */
    private int fontType;

    private FontStyleSpanInfo lastSpan;
    private Point dragContentSelection;
    private WrapperSymbolSpan startSymbolSpan;
    private WrapperSymbolSpan endSymbolSpan;
    /**
     * Icon resource from attribute index 1; this class only exposes it.
     */
    private int shownIconId;
    /**
     * Color for the active icon; updateIcon resets it to the type's default when the icon turns
     * inactive.
     */
    private int color;
    /**
     * The active flag from the last updateIcon call; it decides whether an inactive call must
     * restore the plain icon.
     */
    private boolean symbolActive;

    public NewFontStyleDraggableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public NewFontStyleDraggableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Attribute indices: 2 is the font type, 0 the draggable flag (default true) and 1 the shown
     * icon. With null attrs only fontType is set. Draggability is then left as DragHelper sets it,
     * and no rounded background is applied.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedAttrs = context.obtainStyledAttributes(attrs,
                    R.styleable.NewFontStyleDraggableButton);
            fontType = typedAttrs.getInt(2, 32);
            setDraggable(typedAttrs.getBoolean(0, true));
            shownIconId = typedAttrs.getResourceId(1, 2131233623);
            typedAttrs.recycle();

            if (!DeviceTypeChecker.isDefaultDevice()) {
                float radius = ThemeColorManager.getInstance().getCornerRadius(11);
                VRoundedCornerDrawable background = new VRoundedCornerDrawable(radius, getContext().getResources().getColor(2131100144, null));
                background.setDrawG2RoundRectRadii(true);
                setBackground(background);
            }
        } else {
            fontType = 32;
        }
    }

    @Override
    public DividerStyleable buildSpan() {
        return null;
    }

    public int getColor() {
        return color;
    }

    public Point getDragContentSelection() {
        return dragContentSelection;
    }

    public WrapperSymbolSpan getEndSymbolSpan() {
        return endSymbolSpan;
    }

    public int getFontType() {
        return fontType;
    }

    public FontStyleSpanInfo getLastSpan() {
        return lastSpan;
    }

    /**
     * Uses the type's default color, not the color field, so the shadow ignores the current active
     * color.
     */
    @Override
    public Drawable getShadow() {
        Context context = getContext();
        int type = fontType;
        int color = FontStyleSpanHelper.getColorByType(type);
        return DrawableLoader.getDrawable(context, ColorTable.getColoredIconId(type, color));
    }

    public int getShownIconId() {
        return shownIconId;
    }

    public WrapperSymbolSpan getStartSymbolSpan() {
        return startSymbolSpan;
    }

    /** whether the drop left wrapper symbol marks to apply (start or end) */
    public boolean hasSymbolSpans() {
        return startSymbolSpan != null || endSymbolSpan != null;
    }

    @Override
    public int getType() {
        return fontType;
    }

    /**
     * A null color keeps the current one; the icon is refreshed either way.
     */
    public void setColorAndUpdate(Integer color, boolean active) {
        if (color != null) {
            this.color = color;
        }
        updateIcon(active);
    }

    /**
     * Active shows the icon tinted with color. Going from active to inactive restores the untinted
     * icon (via Integer.MIN_VALUE) and resets color to the type's default. Inactive to inactive
     * changes nothing. For example, true then false redraws twice, while false then false leaves
     * the icon alone.
     */
    public void updateIcon(boolean active) {
        if (active) {
            setImageResource(ColorTable.getColoredIconId(fontType, color));
        } else if (symbolActive) {
            setImageResource(ColorTable.getColoredIconId(fontType, Integer.MIN_VALUE));
            color = FontStyleSpanHelper.getColorByType(fontType);
        }
        symbolActive = active;
    }

    /**
     * Resets every per-drag field, so hasSymbolSpans returns false and getDragContentSelection
     * returns null afterwards.
     */
    public void clearSpans() {
        lastSpan = null;
        startSymbolSpan = null;
        endSymbolSpan = null;
        dragContentSelection = null;
    }

    /**
     * Stores start and end as given, without ordering them. A new Point is made each time, so a
     * Point returned earlier is not modified.
     */
    public void setDragContentSelection(int start, int end) {
        dragContentSelection = new Point();
        dragContentSelection.x = start;
        dragContentSelection.y = end;
    }

    public boolean hasFontType() {
        return (fontType != -1) && (fontType != 30);
    }

    /**
     * Picks the icon set by device type and ignores color and symbolActive, so a tinted icon is
     * replaced by the plain one.
     */
    public void updateIconForTheme() {
        if (DeviceTypeChecker.isDefaultDevice()) {
            setImageResource(ColorTable.getDefaultDeviceIconId(fontType));
        } else {
            setImageResource(ColorTable.getIconId(fontType));
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setEndSymbolSpan(WrapperSymbolSpan endSymbolSpan) {
        this.endSymbolSpan = endSymbolSpan;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    /**
     * Ignored while a paragraph drag is running: neither type nor icon changes.
     */
    public void setFontTypeAndUpdate(int fontType) {
        if (NotesParagraphSpan.getIsDragging()) {
            return;
        }
        this.fontType = fontType;
        updateIconForTheme();
    }

    public void setLastSpan(FontStyleSpanInfo lastSpan) {
        this.lastSpan = lastSpan;
    }

    public void setStartSymbolSpan(WrapperSymbolSpan startSymbolSpan) {
        this.startSymbolSpan = startSymbolSpan;
    }

    /**
     * Only stores the type; unlike setFontTypeAndUpdate, it neither updates the icon nor checks
     * for a running drag.
     */
    @Override
    public void setType(int type) {
        LogUtils2.debug("FontStyleTag", "<setType> " + type);
        this.fontType = type;
    }
}

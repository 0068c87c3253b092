/*
 * Renders a draggable divider style as an image button. dividerType comes from attribute index 1
 * or from setType, which also chooses the icon by device type. buildSpan asks the divider span
 * manager for a span with that type plus a color and level, which apply-to-all defaults override.
 * The drag shadow is resolved from the registered color through DividerStyleMapping.
 */
package com.android.notes.widget.drag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.span.adjust.AdjustableSpan;
import com.android.notes.span.adjust.AdjustableSpanManager;
import com.android.notes.span.adjust.AdjustableSpanRegistry;
import com.android.notes.span.divider.DividerColor;
import com.android.notes.span.divider.DividerStyleMapping;
import com.android.notes.span.divider.NotesDividerSpan;
import com.android.notes.utils.DeviceTypeChecker;
import com.android.notes.utils.LogUtils2;
import com.torviria.core.utils.VRoundedCornerDrawable;

import resources.DrawableLoader;

import theme.ThemeColorManager;

public class DividerDraggableButton extends DraggableStyleButton<AdjustableSpan> {

    /**
     * Divider variant; setType accepts only 0, 1, 2 and 5.
     */
    private int dividerType = 0;

    public DividerDraggableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context.obtainStyledAttributes(attrs, R.styleable.DraggableStyleButton));
    }

    public DividerDraggableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFromAttributes(context.obtainStyledAttributes(attrs, R.styleable.DraggableStyleButton));
    }

    /**
     * Three lookups: the color registered for this type, the checker id for that color, and then
     * the entry for this type in that checker's panel drawable array.
     */
    @Override
    public Drawable getShadow() {
        int color = AdjustableSpanRegistry.getColor(NotesDividerSpan.class, dividerType);
        int res = DividerStyleMapping.getCheckerIdByColor(color);
        int resArrId = DividerStyleMapping.getPanelDrawbleID(res)[DividerStyleMapping.getDrawbleIndexWithType(dividerType)];
        return DrawableLoader.getDrawable(getContext(), resArrId);
    }

    @Override
    public int getType() {
        return dividerType;
    }

    /**
     * The defaults are the RED key and level 1, or the YELLOW key for type 2. When the manager
     * applies to all, its default color (index 0) and default level replace both. For example,
     * type 2 with apply-to-all off yields YELLOW at level 1.
     */
    @Override
    public AdjustableSpan buildSpan() {
        LogUtils2.debug("DividerDraggableButton", "<buildSpan> mType: " + dividerType);

        int color = DividerColor.RED.getKeyInt();
        if (dividerType == 2) {
            color = DividerColor.YELLOW.getKeyInt();
        }

        // 是否全局应用
        AdjustableSpanManager manager = AdjustableSpanRegistry.getManager(NotesDividerSpan.class);
        int level = 1;
        if (manager.getApplyToAll()) {
            color = manager.getDefaultColor(0);
            level = manager.getDefaultLevel();
        }

        return manager.createSpan(dividerType, color, level, false);
    }

    /**
     * Reads the type and recycles the array. On non-default devices the button gets a rounded
     * background using the theme's corner radius.
     */
    protected void initFromAttributes(TypedArray a) {
        dividerType = a.getInt(1, 0);
        a.recycle();

        if (!DeviceTypeChecker.isDefaultDevice()) {
            float radius = ThemeColorManager.getInstance().getCornerRadius(11);
            VRoundedCornerDrawable background = new VRoundedCornerDrawable(radius, getContext().getResources().getColor(2131100144, null));
            background.setDrawG2RoundRectRadii(true);
            setBackground(background);
        }
    }

    /**
     * The field is assigned before the switch, so an unknown type throws IllegalArgumentException
     * only after dividerType has already changed. Types 0 to 2 choose an icon by device type; 5
     * has a single icon. The drawable is loaded with the application context.
     */
    @Override
    public void setType(int type) {
        this.dividerType = type;
        Context context = NotesBaseApplication.getInstance();
        int resId;
        switch (dividerType) {
            case 0:
                resId = DeviceTypeChecker.isDefaultDevice() ? 2131234022 : 2131234021;
                break;
            case 1:
                resId = DeviceTypeChecker.isDefaultDevice() ? 2131234024 : 2131234023;
                break;
            case 2:
                resId = DeviceTypeChecker.isDefaultDevice() ? 2131234026 : 2131234025;
                break;
            case 5:
                resId = 2131234027;
                break;
            default:
                throw new IllegalArgumentException("unrecognized type " + this.dividerType);
        }
        setImageDrawable(DrawableLoader.getDrawable(context, resId));
    }
}

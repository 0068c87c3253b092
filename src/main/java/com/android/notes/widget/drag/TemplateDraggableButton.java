/*
 * Shows a template style as a draggable button. Its type, read from XML or set later, chooses the
 * image, the drag shadow and the span built by TempletUtils. Each constructor runs readAttributes,
 * which reads the type and the drop-animation flag and adds a rounded theme background outside the
 * alternate style. setType stores the type and loads the matching image.
 */
package com.android.notes.widget.drag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.notes.NotesBaseApplication;
import com.android.notes.R;
import com.android.notes.templet.TempletUtils;
import com.android.notes.templet.span.TemplateSpan;
import com.android.notes.utils.DeviceUtils3;
import com.android.notes.utils.LogUtils2;
import com.torviria.core.utils.VRoundedCornerDrawable;

import androidx.appcompat.content.res.AppCompatResources;
import theme.ThemeColorManager;

public class TemplateDraggableButton extends DraggableStyleButton<TemplateSpan> {

    /**
     * current template type, -2 uses the same image as type 3
     */
    private int type = 0;

    public TemplateDraggableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DraggableStyleButton);
        readAttributes(a);
    }

    public TemplateDraggableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DraggableStyleButton);
        readAttributes(a);
    }

    @Override
    public Drawable getShadow() {
        int resId;
        // Types 0, 2 and 3 have their own shadows; every other value, including 1 and -2, falls to
        // the default entry.
        switch (type) {
            case 0:
                resId = 2131233161;
                break;
            case 2:
                resId = 2131233163;
                break;
            case 3:
                resId = 2131233165;
                break;
            default:
                resId = 2131233162;
                break;
        }
        return AppCompatResources.getDrawable(getContext(), resId);
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public TemplateSpan buildSpan() {
        // Span creation is left entirely to TempletUtils with the current type.
        return TempletUtils.createSpan(type);
    }

    protected void readAttributes(TypedArray a) {
        // Type defaults to 0 and the inherited drop-animation flag to true when the attributes are
        // missing; the array is recycled straight after, so it must not be read again.
        type = a.getInt(7, 0);
        needDropAnim = a.getBoolean(2, true);
        a.recycle();

        if (!DeviceUtils3.isAlternateStyle()) {
            float roundRadius = ThemeColorManager.getInstance().getRadius(11);
            VRoundedCornerDrawable roundedDrawable = new VRoundedCornerDrawable(roundRadius,
                getContext().getResources().getColor(2131100144, null));
            roundedDrawable.setDrawG2RoundRectRadii(true);
            setBackground(roundedDrawable);
        }
    }

    @Override
    public void setType(int type) {
        LogUtils2.log("TemplateDraggableButton", "<setType> " + type);
        // Stored before the switch, so an unknown value is kept even though the call then throws.
        // There is no layout cache here to drop.
        this.type = type;
        int resId;
        // Each case takes the first image in the alternate style; -2 reuses the pair for type 3,
        // and any other value throws.
        switch (type) {
            case 0:
                resId = DeviceUtils3.isAlternateStyle() ? 2131234165 : 2131234164;
                break;
            case 1:
                resId = DeviceUtils3.isAlternateStyle() ? 2131234167 : 2131234166;
                break;
            case 2:
                resId = DeviceUtils3.isAlternateStyle() ? 2131234169 : 2131234168;
                break;
            case 3:
                resId = DeviceUtils3.isAlternateStyle() ? 2131234171 : 2131234170;
                break;
            case -2:
                resId = DeviceUtils3.isAlternateStyle() ? 2131234171 : 2131234170;
                break;
            default:
                throw new IllegalArgumentException("unrecognized type " + this.type);
        }
        setImageDrawable(AppCompatResources.getDrawable(NotesBaseApplication.getInstance(), resId));
    }

}

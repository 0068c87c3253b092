/*
 * Concrete gear seek bar. Its only override treats TalkBack as customized on gear-capable devices
 * when TalkBack is off, which makes BaseAbsSeekbar hide the tick marks.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.util.AttributeSet;

public class VGearSeekbar extends VAbsSeekbar {
    public VGearSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VGearSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VGearSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected boolean isTalkbackCustomized() {
        return GearUtils.supportsGear && !GearUtils.isTalkbackEnabled(getContext());
    }
}

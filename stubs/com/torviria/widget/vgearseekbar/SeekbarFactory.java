package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.widget.SeekBar;

/**
 * Stand-in for the vendor seek bar library's factory of the compat bar's inner bar: the library's
 * new-style bar, or its gear bar, or the platform's seek bar.
 */
public class SeekbarFactory {
    private final boolean mirrorForRtl;
    private final boolean isVigourStyle;

    public SeekbarFactory(boolean mirrorForRtl, boolean isVigourStyle) {
        this.mirrorForRtl = mirrorForRtl;
        this.isVigourStyle = isVigourStyle;
    }

    public VBaseSeekbar createVigourSeekbar(Context context, boolean bottomDefinedByUser, boolean useNewSeekbar) {
        return createSeekbar(context, bottomDefinedByUser, useNewSeekbar);
    }

    public VBaseSeekbar createSeekbar(Context context, boolean bottomDefinedByUser, boolean useNewSeekbar) {
        VBaseSeekbar seekbar = useNewSeekbar ? new VAbsSeekbarNewStyle(context, null) : new VGearSeekbar(context, null);
        seekbar.setMirrorForRtl(mirrorForRtl);
        return seekbar;
    }

    public VBaseSeekbar createCompatSeekbar(Context context, boolean bottomDefinedByUser) {
        return createSeekbar(context, bottomDefinedByUser, isVigourStyle);
    }

    public SeekBar createNativeSeekbar(Context context) {
        return new SeekBar(context);
    }
}

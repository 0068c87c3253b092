/*
 * Supplies the initial width range for the first pane of a three-pane split layout, cached per
 * device key. getInitialFirstRange measures the real display and returns [250dp in px, 60% of the
 * chosen side, default width] for width types 4 and 8, or all -1 otherwise. Phones, and foldables
 * whose device info g() is false, use the long side, and the width type is recomputed from it.
 * getFirstDefaultValue applies a 0.5 ratio when isOverSeas() is true and 0.4 otherwise.
 */
package com.android.notes.splitui;

import android.util.DisplayMetrics;
import android.view.View;

import com.torviria.core.utils.VReflectionUtils;
import com.vivo.responsivecore.a_2;
import com.vivo.rxui.view.splitview.impl.DefaultTriadSplitPriorityTemplate;

import sizebased.DeviceKeys;
import sizebased.SplitWidthUtils;

public class NoteDefaultTriadSplitPriorityTemplate extends DefaultTriadSplitPriorityTemplate {
    private static final String TAG = "NoteDefaultTriadSplitPr";

    public NoteDefaultTriadSplitPriorityTemplate(View view, a_2 deviceInfo2) {
        super(view, deviceInfo2);
    }

    @Override
    protected float getFirstDefaultValue(int splitFold, float dp, float dp2) {
        float ratio = VReflectionUtils.isOverSeas() ? 0.5f : 0.4f;
        if (splitFold == 4) {
            // For type 4, if the long side alone classifies as type 8, 35.56% of the short side is
            // subtracted before the ratio is applied.
            if (SplitWidthUtils.getWidthType((int) dp2) == 8) {
                return (dp2 - (dp * 0.3556f)) * ratio;
            }
            return dp * ratio;
        } else if (splitFold == 8) {
            return Math.max((dp2 - (dp * 0.3556f)) * ratio, dp * ratio);
        } else {
            return -1.0f;
        }
    }

    @Override // com.vivo.rxui.view.splitview.impl.DefaultTriadSplitPriorityTemplate
    public float[] getInitialFirstRange(int splitFold) {
        String deviceKey = DeviceKeys.getDeviceKey(this.mCurrentDeviceInfo);
        // A cache hit returns the stored array itself, so every caller for that device key shares
        // one instance.
        if (this.mFirstRangeCache.get(deviceKey) != null) {
            return this.mFirstRangeCache.get(deviceKey);
        }
        String deviceType = this.mCurrentDeviceInfo.b();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.mCurrentDeviceInfo.c().getRealMetrics(displayMetrics);
        float min = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
        float max = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
        // For these devices min is replaced by max, so the 60% upper bound and the default both
        // use the long side.
        if ("phone".equals(deviceType) || ("foldable".equals(deviceType) && !this.mCurrentDeviceInfo.g())) {
            splitFold = SplitWidthUtils.getWidthType((int) max);
            min = max;
        }
        float[] range = (splitFold == 4 || splitFold == 8) ? new float[]{SplitWidthUtils.dpToPx(250.0f), min * 0.6f, getFirstDefaultValue(splitFold, min, max)} : new float[]{-1.0f, -1.0f, -1.0f};
        this.mFirstRangeCache.put(deviceKey, range);
        return range;
    }
}

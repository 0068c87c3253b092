package com.torviria.widget.vbadgedrawable;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Attaches a badge to an anchor view (drawn in the anchor's overlay, on its corner) and takes it
 * off again.
 */
public final class VBadgeUtils {

    private VBadgeUtils() {
    }

    public static void attachBadgeDrawable(VBadgeDrawable badge, View anchor, ViewGroup parent, int type,
            FrameLayout customBadgeParent) {
        badge.updateBadgeCoordinates(anchor);
        anchor.getOverlay().remove(badge);
        anchor.getOverlay().add(badge);
    }

    public static void detachBadgeDrawable(VBadgeDrawable badge, View anchor, int type) {
        if (badge != null && anchor != null) {
            anchor.getOverlay().remove(badge);
            badge.detachAnchor();
        }
    }
}

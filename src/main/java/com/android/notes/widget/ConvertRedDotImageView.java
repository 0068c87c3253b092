/*
 * Image view with a red-dot badge that starts hidden and is attached over the parent on demand;
 * showRedDot and removeRedDot attach and detach it at most once each, keyed on the badge's
 * visibility.
 */
package com.android.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torviria.widget.vbadgedrawable.VBadgeDrawable;
import com.torviria.widget.vbadgedrawable.VBadgeUtils;

public class ConvertRedDotImageView extends NotesImageView {
    private VBadgeDrawable badgeDrawable;

    public ConvertRedDotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBadge(context);
    }

    public ConvertRedDotImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBadge(context);
    }

    private void initBadge(Context context) {
        setScaleType(ImageView.ScaleType.CENTER);
        // Both constructors run this, so the badge exists before any show or remove call.
        badgeDrawable = VBadgeDrawable.create(context, 1);
        badgeDrawable.setBadgeGravity(8388661);
        badgeDrawable.setVisible(false);
    }

    public void showRedDot() {
        // The visibility check keeps repeated calls from attaching it again while the badge
        // already shows.
        if (!badgeDrawable.isVisible()) {
            badgeDrawable.setVisible(true);
            VBadgeUtils.attachBadgeDrawable(badgeDrawable, this, (ViewGroup) getParent(), 1, null);
        }
    }

    public void removeRedDot() {
        if (badgeDrawable.isVisible()) {
            VBadgeUtils.detachBadgeDrawable(badgeDrawable, this, 1);
            badgeDrawable.setVisible(false);
        }
    }

    /**
     * Only hides the badge without detaching it; since it then reads as not visible, the next
     * showRedDot attaches it again.
     */
    public void hideRedDot() {
        badgeDrawable.setVisible(false);
    }
}

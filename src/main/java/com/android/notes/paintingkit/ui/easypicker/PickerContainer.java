/*
 * Inflates the picker layout into a frame that can be clipped to an arbitrary path. The stored
 * path feeds two consumers: an outline provider that clips drawing to the path, and a region,
 * rebuilt on demand, that answers hit tests for hover events and arbitrary points. The region is a
 * snapshot, so updateClipRegion must be called after setVisiblePath to keep them in step.
 */
package com.android.notes.paintingkit.ui.easypicker;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.android.notes.paintingkit.R;

public class PickerContainer extends FrameLayout {
    /**
     * Owned copy of the caller's path; both the outline provider and the clip region read from it.
     */
    private final Path visiblePath;

    /**
     * Created lazily by updateClipRegion; null means the path has not yet been turned into a
     * region.
     */
    private Region clipRegion;


    public PickerContainer(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.painting_kit_easy_picker_layout, this, true);
        visiblePath = new Path();
    }

    /**
     * Until updateClipRegion has created clipRegion, no hover event is consumed.
     * Returning true consumes hover events that fall inside the region.
     */
    private boolean containsHover(View v, MotionEvent event) {
        if (clipRegion == null) {
            return false;
        }
        return clipRegion.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * Unlike hover handling, a missing region here means every point counts as visible.
     */
    public boolean isPointVisible(float x, float y) {
        if (clipRegion == null) {
            return true;
        }
        return clipRegion.contains((int) x, (int) y);
    }

    public void installHoverListener() {
        setOnHoverListener((v, event) -> containsHover(v, event));
    }

    /**
     * Rebuilds the region from the current path; a later setVisiblePath leaves the region stale
     * until this runs again.
     */
    public void updateClipRegion() {
        if (clipRegion == null) {
            clipRegion = new Region();
        }
        RectF rect = new RectF();
        // The path's bounds serve as the clip area, so the region covers exactly the path's filled
        // area.
        visiblePath.computeBounds(rect, true);
        clipRegion.setPath(visiblePath, new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
    }

    public void setVisiblePath(Path path) {
        visiblePath.reset();
        visiblePath.addPath(path);
        // The provider reads visiblePath whenever the outline is queried, so it always reflects
        // the latest path.
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Outline.setPath is only called on API level R and above; on older releases this
                // provider leaves the outline unset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    outline.setPath(visiblePath);
                }
            }
        });
        setClipToOutline(true);
    }
}

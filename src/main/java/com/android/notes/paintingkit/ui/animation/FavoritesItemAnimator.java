/*
 * Extends the RecyclerView default item animator so adds, removes and moves run with interpolators
 * the caller picks. When force scale is on, adds also grow from SMALL to full size and removes
 * shrink to SMALL, alongside the default fades. Each animate override lets the superclass queue
 * its animation first, then adjusts the same view's property animator. The start callbacks pass
 * add and remove starts to the registered listener, and the finished callbacks set the scale back
 * to 1.
 */
package com.android.notes.paintingkit.ui.animation;

import android.animation.TimeInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The favourites list's item animations: the default fades and moves with the kit's eases and,
 * with force scale, a scale from or to 80 % with the fade. The callback hears when an addition or
 * a removal starts.
 */
public class FavoritesItemAnimator extends DefaultItemAnimator {

    /** Hears additions and removals starting. */
    public interface AnimatorListener {
        void onAddStarting();

        void onRemoveStarting();
    }

    /**
     * Scale of an item at the start of a forced-scale add and at the end of a forced-scale remove;
     * 0.8 is 80 % of full size.
     */
    private static final float SMALL = 0.8f;

    /**
     * Null after unregistering, and the start callbacks then do nothing.
     */
    private AnimatorListener listener;
    /**
     * A null interpolator keeps whatever the superclass set up.
     */
    private TimeInterpolator addInterpolator;
    private TimeInterpolator removeInterpolator;
    private TimeInterpolator moveInterpolator;
    private boolean forceScale;
    private boolean moveNoDelayWithRemove;
    private int itemHeight;

    public void registerAnimatorCallback(AnimatorListener listener) {
        this.listener = listener;
    }

    public void unregisterAnimatorCallback() {
        listener = null;
    }

    public void setAddInterpolator(TimeInterpolator interpolator) {
        addInterpolator = interpolator;
    }

    public void setRemoveInterpolator(TimeInterpolator interpolator) {
        removeInterpolator = interpolator;
    }

    public void setMoveInterpolator(TimeInterpolator interpolator) {
        moveInterpolator = interpolator;
    }

    public void setForceScale(boolean forceScale) {
        this.forceScale = forceScale;
    }

    /** Moves start with the removals instead of after them; the list keeps the default order. */
    public void setMoveNoDelayWithRemove(boolean noDelay) {
        moveNoDelayWithRemove = noDelay;
    }

    public boolean isMoveNoDelayWithRemove() {
        return moveNoDelayWithRemove;
    }

    /** The height of one item, which a move travels per position. */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // The superclass runs first, so the scale and interpolator below are applied after its own
        // setup of the view.
        boolean result = super.animateAdd(holder);
        if (forceScale) {
            // The scale drops to 0.8 at once, so the item appears small and grows back to 1 as the
            // queued animation runs.
            holder.itemView.setScaleX(SMALL);
            holder.itemView.setScaleY(SMALL);
            holder.itemView.animate().scaleX(1f).scaleY(1f);
        }
        if (addInterpolator != null) {
            holder.itemView.animate().setInterpolator(addInterpolator);
        }
        return result;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        boolean result = super.animateRemove(holder);
        if (forceScale) {
            // Only the end scale is given, so the shrink starts from the item's current scale.
            holder.itemView.animate().scaleX(SMALL).scaleY(SMALL);
        }
        if (removeInterpolator != null) {
            holder.itemView.animate().setInterpolator(removeInterpolator);
        }
        return result;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        boolean result = super.animateMove(holder, fromX, fromY, toX, toY);
        if (moveInterpolator != null) {
            holder.itemView.animate().setInterpolator(moveInterpolator);
        }
        return result;
    }

    @Override
    public void onAddStarting(RecyclerView.ViewHolder item) {
        if (listener != null) {
            listener.onAddStarting();
        }
    }

    @Override
    public void onRemoveStarting(RecyclerView.ViewHolder item) {
        if (listener != null) {
            listener.onRemoveStarting();
        }
    }

    @Override
    public void onRemoveFinished(RecyclerView.ViewHolder item) {
        // The view may be reused, so a forced-scale remove that left it at 0.8 would otherwise
        // show the next item small.
        item.itemView.setScaleX(1f);
        item.itemView.setScaleY(1f);
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder item) {
        // Restores full scale even when an add stopped before its grow finished.
        item.itemView.setScaleX(1f);
        item.itemView.setScaleY(1f);
    }
}

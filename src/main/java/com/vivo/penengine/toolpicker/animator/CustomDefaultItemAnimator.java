package com.vivo.penengine.toolpicker.animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The brush favourites list's item animator: the default add, remove and move animations on the
 * picker's curves. A removed item fades on the remove-alpha curve (the scale curve and the item
 * height are kept for a removal that also shrinks; the favourites lists force the scale); moves run on the custom curve and,
 * when asked, start together with the removals instead of after them. With forced scale an item
 * keeps scale 1 while it animates. The callback hears when a removal or an addition starts, so
 * the list's owner can resize with it.
 */
public class CustomDefaultItemAnimator extends DefaultItemAnimator {
    private boolean mMoveNoDelayWithRemove;
    private boolean mForceScale;
    private TimeInterpolator mCustomPathInterpolator;
    private TimeInterpolator mRemoveAlphaPathInterpolator;
    private TimeInterpolator mRemoveScalePathInterpolator;
    private int mItemHeight;
    private AnimatorCallback mAnimatorCallback;

    public interface AnimatorCallback {
        void onRemoveStarting();

        void onAddStarting();
    }

    public void setMoveNoDelayWithRemove(boolean moveNoDelayWithRemove) {
        mMoveNoDelayWithRemove = moveNoDelayWithRemove;
    }

    public void setForceScale(boolean forceScale) {
        mForceScale = forceScale;
    }

    public void setCustomPathInterpolator(TimeInterpolator interpolator) {
        mCustomPathInterpolator = interpolator;
    }

    public void setRemoveAlphaPathInterpolator(TimeInterpolator interpolator) {
        mRemoveAlphaPathInterpolator = interpolator;
    }

    public void setRemoveScalePathInterpolator(TimeInterpolator interpolator) {
        mRemoveScalePathInterpolator = interpolator;
    }

    public void setItemHeight(int itemHeight) {
        mItemHeight = itemHeight;
    }

    public void registerAnimatorCallback(AnimatorCallback callback) {
        mAnimatorCallback = callback;
    }

    public void unregisterAnimatorCallback() {
        mAnimatorCallback = null;
    }

    private void keepScale(RecyclerView.ViewHolder holder) {
        if (mForceScale) {
            holder.itemView.setScaleX(1f);
            holder.itemView.setScaleY(1f);
        }
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        boolean result = super.animateRemove(holder);
        // the queued fade keeps the interpolator set here (the default one is set just before)
        if (mRemoveAlphaPathInterpolator != null) {
            holder.itemView.animate().setInterpolator(mRemoveAlphaPathInterpolator);
        }
        return result;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        boolean result = super.animateAdd(holder);
        if (mCustomPathInterpolator != null) {
            holder.itemView.animate().setInterpolator(mCustomPathInterpolator);
        }
        return result;
    }

    @Override
    public boolean animateMove(final RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        if (!mMoveNoDelayWithRemove) {
            boolean result = super.animateMove(holder, fromX, fromY, toX, toY);
            if (mCustomPathInterpolator != null) {
                holder.itemView.animate().setInterpolator(mCustomPathInterpolator);
            }
            return result;
        }
        final View view = holder.itemView;
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        view.setTranslationX(-deltaX);
        view.setTranslationY(-deltaY);
        final ViewPropertyAnimator animation = view.animate();
        if (mCustomPathInterpolator != null) {
            animation.setInterpolator(mCustomPathInterpolator);
        }
        animation.translationX(0).translationY(0).setDuration(getMoveDuration())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        dispatchMoveStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        view.setTranslationX(0);
                        view.setTranslationY(0);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animation.setListener(null);
                        dispatchMoveFinished(holder);
                    }
                }).start();
        return false;
    }

    @Override
    public void onRemoveStarting(RecyclerView.ViewHolder item) {
        keepScale(item);
        if (mAnimatorCallback != null) {
            mAnimatorCallback.onRemoveStarting();
        }
    }

    @Override
    public void onAddStarting(RecyclerView.ViewHolder item) {
        keepScale(item);
        if (mAnimatorCallback != null) {
            mAnimatorCallback.onAddStarting();
        }
    }

    @Override
    public void onMoveStarting(RecyclerView.ViewHolder item) {
        keepScale(item);
    }
}

/*
 * Handles swiping for one note row in the home list. The progress callbacks make the front view
 * (dragged right) or the back view (dragged left) follow the finger, and the end callbacks spring
 * the view open or closed. Every move fades the note list view by how far the row has travelled.
 * The importance text view moves with the front view. Only one spring runs per holder.
 */
package com.android.notes.home.adapter;

import anim.AnimViewBean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.android.notes.NoteListItem;
import com.android.notes.R;
import com.android.notes.home.view.recyclerview.SideViewHolder;
import com.android.notes.notescard.NotesCardBean;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.DisplayUtils;
import com.android.notes.utils.RubberBandUtils;
import com.android.notes.widget.common.list.ImportanceDotView;

public class HomeViewHolder extends SideViewHolder {

    /**
     * This spring drives the row's translation and is replaced on each animateSwipe call.
     */
    private SpringAnimation swipeAnimation;
    private float dotScaleStart = 4.0f;
    private float dotScaleMid = 2f;
    private float dotScaleEnd = 1.6f;
    private float dotScaleMin = 1.2f;

    public HomeViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public View getFrontView() {
        return noteItem.getItemLeftView();
    }

    @Override
    public NoteListItem getListItem() {
        return noteItem;
    }

    @Override
    public View getBackView() {
        return noteItem.getItemRightView();
    }

    /**
     * In left-to-right layouts the front view is placed at a full item-width offset and fades in
     * over 250 ms, together with the importance text. At the same time the back view fades out.
     * Right-to-left layouts swap the two views and negate the offset. At the end, alphas are
     * forced to their final values and the hidden view is returned to zero offset and full
     * opacity, ready for the next swipe.
     */
    @Override
    public void onSlideReset() {
        View appearView = DisplayUtils.isRtl() ? getBackView() : getFrontView();
        View hideView = DisplayUtils.isRtl() ? getFrontView() : getBackView();
        int translationX = DisplayUtils.isRtl() ? -getItemWidth() : getItemWidth();
        appearView.setVisibility(View.VISIBLE);
        appearView.setAlpha(0f);
        noteItem.getImportanceTextView().setAlpha(0f);
        appearView.setTranslationX(translationX);
        noteItem.getImportanceTextView().setTranslationX(translationX);
        AnimatorSet aniSet = new AnimatorSet();
        ObjectAnimator aniHideFront = ObjectAnimator.ofFloat(hideView, "alpha", 1.0f, 0.0f);
        ObjectAnimator aniAppearImportance = ObjectAnimator.ofFloat(noteItem.getImportanceTextView(), "alpha", 0f, 1f);
        ObjectAnimator aniAppearNote = ObjectAnimator.ofFloat(appearView, "alpha", 0f, 1f);
        aniSet.setInterpolator(new PathInterpolator(0.4f, 0.0f, 0.6f, 1.0f));
        aniSet.setDuration(250L);
        aniSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                appearView.setAlpha(1f);
                noteItem.getImportanceTextView().setAlpha(1f);
                hideView.setTranslationX(0);
                hideView.setAlpha(1f);
            }
        });
        aniSet.play(aniHideFront).with(aniAppearNote).with(aniAppearImportance);
        aniSet.start();
    }

    @Override
    public void onSlideStartProgress(float dx) {
        float tran;
        // Within the item width the row tracks the finger directly: with width 1000, a dx of 400
        // gives 400. Past the width, the extra distance is damped by the rubber-band helper,
        // starting from the front view's current offset.
        if (dx < getItemWidth()) {
            tran = Math.min(getItemWidth(), dx);
        } else {
            tran = getItemWidth() + RubberBandUtils.computeRubberBand(getFrontView().getTranslationX(), dx,
                    getItemWidth());
        }
        getFrontView().setTranslationX(tran);
        noteItem.getImportanceTextView().setTranslationX(tran);
        updateItemAlpha(dx);
    }

    @Override
    public void onSlideEndProgress(float dx) {
        float tran;
        // This mirrors the start side with negative offsets. With width 1000, a dx of -300 gives
        // -300, and overshoot beyond -1000 is damped. The importance text view is not moved here.
        if (dx > -getItemWidth()) {
            tran = Math.max(-getItemWidth(), dx);
        } else {
            tran = -getItemWidth() + RubberBandUtils.computeRubberBand(getBackView().getTranslationX(), dx,
                    -getItemWidth());
        }
        getBackView().setTranslationX(tran);
        updateItemAlpha(dx);
    }

    @Override
    public void animateSlideOpenEnd(AnimViewBean animViewBean) {
        LogUtils2.d("HomeViewHolder", "openLeft() called");
        animateSwipe(getFrontView(), getItemWidth(), animViewBean);
        // After springing the front view open, the note's importance level is announced for
        // accessibility services.
        itemView.announceForAccessibility(noteItem.getResources().getString(R.string.note_importance_flag_accessibility, noteItem.getNotesCardBean().getImportantLevel()));
    }

    @Override
    public void animateSlideCloseEnd(AnimViewBean animViewBean) {
        LogUtils2.d("HomeViewHolder", "openRight() called");
        animateSwipe(getBackView(), -getItemWidth(), animViewBean);
    }

    @Override
    public void closeLeftSideItem(AnimViewBean animViewBean) {
        LogUtils2.d("HomeViewHolder", "closeLeft() called");
        animateSwipe(getFrontView(), 0, animViewBean);
    }

    @Override
    public void closeRightSideItem(AnimViewBean animViewBean) {
        LogUtils2.d("HomeViewHolder", "closeRight() called");
        animateSwipe(getBackView(), 0, animViewBean);
    }

    private void animateSwipe(final View view, final float finalPosition, AnimViewBean animViewBean) {
        // A swipe that starts while another spring is still moving cancels that spring first.
        if (swipeAnimation != null && swipeAnimation.isRunning()) {
            swipeAnimation.cancel();
        }
        swipeAnimation = new SpringAnimation(view, DynamicAnimation.TRANSLATION_X);
        SpringForce spring = animViewBean.getSpring();
        // The target is written into the spring object supplied by AnimViewBean, so that object
        // keeps this final position afterwards.
        spring.setFinalPosition(finalPosition);
        // Starting from the current offset keeps the view from jumping when the spring takes over
        // from a drag or from a cancelled spring.
        swipeAnimation.setStartValue(view.getTranslationX());
        swipeAnimation.setStartVelocity(animViewBean.getStartVelocity());
        swipeAnimation.setSpring(spring);
        // When the spring ends, whether finished or cancelled, the importance text and list alpha
        // are set for the target position, not for the last animated value.
        swipeAnimation.addEndListener((animation, canceled, value, velocity) -> {
            onSwipeUpdate(view, finalPosition, animation, canceled, value, velocity);
        });
        // On each frame the importance text follows the value when the moving view is an
        // ImportanceDotView, and the alpha is recomputed.
        swipeAnimation.addUpdateListener((animation, value, velocity) -> {
            onSwipeEnd(view, animation, value, velocity);
        });
        swipeAnimation.start();
    }

    /**
     * This is 0 until the row has been laid out.
     */
    private int getItemWidth() {
        return itemView.getWidth();
    }

    private void onSwipeUpdate(View view, float finalPosition, DynamicAnimation<?> animation, boolean canceled, float value, float velocity) {
        if (view instanceof ImportanceDotView) {
            noteItem.getImportanceTextView().setTranslationX(finalPosition);
        }
        updateItemAlpha(finalPosition);
    }

    private void onSwipeEnd(View view, DynamicAnimation<?> animation, float value, float velocity) {
        if (view instanceof ImportanceDotView) {
            noteItem.getImportanceTextView().setTranslationX(value);
        }
        updateItemAlpha(value);
    }

    private void updateItemAlpha(float distanceX) {
        // Alpha falls linearly from 1 at rest to 0.04 at a full item width. With width 1000 and
        // distance 500, alpha is 0.5 * 0.96 + 0.04 = 0.52. At 1500 the formula gives -0.44, so the
        // floor holds alpha at 0.04.
        float alpha = (1.0f - Math.abs(distanceX) / getItemWidth()) * 0.96f + 0.04f;
        if (alpha < 0.04f) {
            alpha = 0.04f;
        }
        noteItem.getNoteListView().setAlpha(alpha);
    }

    @Override
    public void onSlideCloseAnimation() {
        // A front view stopped part-way, neither at 0 nor at the full width, is snapped fully open
        // along with the importance text. Otherwise a back view stopped part-way is snapped to
        // minus the width. Views already at either end are left alone.
        if (getFrontView().getTranslationX() != 0 && getFrontView().getTranslationX() != getItemWidth()) {
            noteItem.getImportanceTextView().setTranslationX(getItemWidth());
            getFrontView().setTranslationX(getItemWidth());
        } else if (getBackView().getTranslationX() != 0 && getBackView().getTranslationX() != -getItemWidth()) {
            getBackView().setTranslationX(-getItemWidth());
        }
    }
}

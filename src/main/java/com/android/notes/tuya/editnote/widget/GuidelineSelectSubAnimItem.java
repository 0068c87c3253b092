/*
 * An image view that plays view animations when it is selected or deselected; both animation
 * resources are read from XML attributes at construction. Each play method loads a fresh Animation
 * from its resource id, makes the view visible and starts it. The instant variants set the
 * duration to zero first, so the animation completes at once. When an id is 0 the call does
 * nothing and visibility stays as it was.
 */
package com.android.notes.tuya.editnote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.notes.common.R;

public class GuidelineSelectSubAnimItem extends AppCompatImageView implements GuidelineSelectItem.SelectAnimatable {


    /**
     * Animation resource ids from the styleable; 0 when unset, which turns the matching play calls
     * into no-ops.
     */
    private int selectAnimRes;

    private int cancelSelectAnimRes;

    public GuidelineSelectSubAnimItem(Context context, AttributeSet attrs) {

        // Delegates with defStyleAttr 0, so no default style attribute supplies values for the
        // styleable.
        this(context, attrs, 0);
    }

    public GuidelineSelectSubAnimItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.GuidelineSelectSubAnimItem, defStyleAttr, 0);
        selectAnimRes = ta.getResourceId(R.styleable.GuidelineSelectSubAnimItem_selectAnimRes, 0);
        cancelSelectAnimRes = ta.getResourceId(R.styleable.GuidelineSelectSubAnimItem_cancelSelectAnimRes, 0);
        ta.recycle();
    }

    @Override
    public void playCancelAnimInstantly() {
        Animation animation = cancelSelectAnimRes != 0 ? AnimationUtils.loadAnimation(getContext(), cancelSelectAnimRes) : null;
        if (animation != null) {
            // Zero duration makes the cancel animation complete immediately instead of running
            // over time.
            animation.setDuration(0);
            setVisibility(VISIBLE);
            startAnimation(animation);
        }
    }

    @Override
    public void playCancelAnim() {
        Animation animation = cancelSelectAnimRes != 0 ? AnimationUtils.loadAnimation(getContext(), cancelSelectAnimRes) : null;
        if (animation != null) {
            setVisibility(VISIBLE);
            startAnimation(animation);
        }
    }

    @Override
    public void playSelectAnim() {
        Animation animation = selectAnimRes != 0
                ? AnimationUtils.loadAnimation(getContext(), selectAnimRes) : null;
        if (animation != null) {
            setVisibility(VISIBLE);
            startAnimation(animation);
        }
    }

    /**
     * Exposes the item as a View to callers that hold it through the selection interface.
     */
    public View getView() {
        return this;
    }

    public void playSelectAnimInstantly() {
        Animation animation = selectAnimRes != 0
                ? AnimationUtils.loadAnimation(getContext(), selectAnimRes) : null;
        if (animation != null) {
            setVisibility(VISIBLE);
            animation.setDuration(0);
            startAnimation(animation);
        }
    }
}

package com.android.notes.tuya.editnote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * One choice of a guideline or paper style picker. Selecting it plays the select animation of each
 * animated child (the check mark, the highlight); deselecting plays their cancel animation.
 */
public class GuidelineSelectItem extends RelativeLayout {

    /** A child that animates with its item's selection. */
    public interface SelectAnimatable {
        void playSelectAnim();

        void playCancelAnim();

        void playCancelAnimInstantly();
    }

    public GuidelineSelectItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        boolean changed = selected != isSelected();
        super.setSelected(selected);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof SelectAnimatable)) {
                continue;
            }
            SelectAnimatable item = (SelectAnimatable) child;
            if (selected && changed) {
                item.playSelectAnim();
            } else if (!selected) {
                // an item that was not selected takes its cancelled look at once
                if (changed) {
                    item.playCancelAnim();
                } else {
                    item.playCancelAnimInstantly();
                }
            }
        }
    }
}

/*
 * An image button that shows the skin swatch for a numeric skin type, with a selected or
 * unselected ring as its foreground. setType stores the type and redraws the swatch through
 * updateSkinImage. setActiveState swaps only the foreground through refreshForeground. Neither
 * constructor sets an image, so nothing shows until setType or updateSkinImage runs.
 */
package com.android.notes.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.android.notes.R;
import com.android.notes.utils.NoteLog;
import com.android.notes.utils.StaticUtils;

public class SkinButton extends ImageButton {
    /**
     * Stays at type 5 until setType is called.
     */
    private int mType = 5;

    private boolean mActive = false;

    public SkinButton(Context context) {
        super(context);
    }

    public SkinButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        mType = type;
        updateSkinImage();
    }

    public int getType() {
        return mType;
    }

    public void setActiveState(boolean isActive) {
        mActive = isActive;
        refreshForeground();
    }

    public boolean getActiveState() {
        return mActive;
    }

    public void updateSkinImage() {
        // The foreground is reset to the unselected ring here, so after setType the active state
        // must be applied again with setActiveState or refreshForeground.
        Drawable unSelectDrawable = getResources().getDrawable(R.drawable.shape_skin_button_background_unselect, null);
        setForeground(unSelectDrawable);
        // Types without a case, such as 2, leave the previous image in place.
        switch (mType) {
            case 1:
                setImageResource(R.drawable.note_skin_yellow);
                break;
            case 3:
                setImageResource(R.drawable.note_skin_leaf);
                break;
            case 4:
                setImageResource(R.drawable.note_skin_green);
                break;
            case 5:
                // Only type 5 has a night-mode variant, chosen from StaticUtils.isNightMode at the
                // time of the call.
                if (StaticUtils.isNightMode) {
                    setImageResource(R.drawable.note_skin_white_dark);
                } else {
                    setImageResource(R.drawable.note_skin_white);
                }
                break;
            case 6:
                setImageResource(R.drawable.note_skin_new_flower);
                break;
            case 7:
                setImageResource(R.drawable.note_skin_new_leaf);
                break;
            case 8:
                setImageResource(R.drawable.note_skin_new_letter);
                break;
            case 9:
                setImageResource(R.drawable.note_skin_new_boat);
                break;
            case 10:
                setImageResource(R.drawable.note_skin_new_soda);
                break;
        }
    }

    public void refreshForeground() {
        Drawable drawable;
        NoteLog.debug("SkinButton", "mType = " + mType);
        if (mActive) {
            drawable = getResources().getDrawable(R.drawable.shape_skin_button_background_selected, null);
        } else {
            drawable = getResources().getDrawable(R.drawable.shape_skin_button_background_unselect, null);
        }
        setForeground(drawable);
    }
}

/*
 * Finds its FlashPointView child by id once inflation finishes, then passes the rect, level, point
 * size, AR flag and start/stop calls to it. Each of these calls does nothing if the child was not
 * found. The colour setters instead write static colours on FlashPointParticle and do not go
 * through the child.
 */
package com.vivo.camerascan.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.android.notes.utils.NoteLog;
import com.vivo.camerascan.R;

/**
 * Layout that hosts a {@link FlashPointView} and forwards calls to it.
 */
public class FlashPointLayout extends RelativeLayout {

    private static final String TAG = "FlashPointLayout";
   
    private FlashPointView flashPointView = null;
   
    public FlashPointLayout(Context context) {
        super(context);
    }

    public FlashPointLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Returns null if no view has this id, which turns the forwarding methods into no-ops.
        flashPointView = (FlashPointView) findViewById(R.id.flash_point_view);
    }
    
    public void setDynamicRect(RectF dynamicRect) {
        if (dynamicRect == null) {
            // A null rect is logged and ignored, so the previous flash area stays.
            NoteLog.verbose(TAG, "setDynamicRect but rect is null,return");
            return;
        }
        if (flashPointView != null) {
            flashPointView.setFlashRect(dynamicRect);
        }
    }
    
    public void startFlashing() {
        if (flashPointView != null) {
            flashPointView.startFlashing();
        }
    }
    
    public void stopFlashing() {
        if (flashPointView != null) {
            flashPointView.stopFlashing();
        }
    }
    
    /**
     * FlashPointView maps 0, 1 and 2 to 8, 30 and 40 particles and ignores other values.
     */
    public void setDynamicLevel(int level) {
        if (flashPointView != null) {
            flashPointView.setLevel(level);
        }
    }
    /**
     * @param colorId R.color.color_xxx
     */
    public void setFlashLightColor(@NonNull int colorId) {
        // The colour is static and shared by all particles. FlashPointView writes both colours
        // again each time it adds a particle, so this value lasts only until the next particle is
        // spawned.
        FlashPointParticle.setLightColor(colorId);
    }

    /**
     * @param colorId R.color.color_xxx
     */
    public void setFlashDarkColor(@NonNull int colorId) {
        FlashPointParticle.setDarkColor(colorId);
    }

    /**
     * @param dimenId R.dimen.xxx
     */
    public void setFlashPointMaxSize(@NonNull int dimenId) {
        // The view resolves the id to pixels. Only particles added after this call use the new
        // size.
        if (flashPointView != null) {
            flashPointView.setMaxPointSize(dimenId);
        }
    }

    public void setForAr(boolean forAr){
        if (flashPointView!=null) {
            flashPointView.setForAr(forAr);
        }
    }
}

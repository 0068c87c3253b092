/*
 * An ImageView whose drawing is clipped to a rounded rectangle. The corner radius is read in dp
 * from a theme attribute and converted to pixels once at construction. An outline provider, set
 * again after each layout, builds the rounded outline from the view's size at that moment.
 */
package com.evmerel.widget.ui.scrollblock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.evmerel.widget.common.util.VivoLog;
import com.evmerel.widget.ui.R;

@RemoteViews.RemoteView
public class RoundImageView extends ImageView {

    public static final String TAG = "RoundImageView";

    public float rectRadius = 0;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every other constructor funnels into this one, so the radius is read for every way of
     * creating the view.
     */
    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WidgetCommonAttrs,
                defStyleAttr, defStyleRes);
        try {
            // If reading the attribute throws, rectRadius stays 0 and the corners are square; the
            // finally block still recycles the TypedArray.
            rectRadius = toPixels(context, typedArray.getFloat(R.styleable.WidgetCommonAttrs_corner_radius, 0));
        } catch (Exception e) {
            VivoLog.w(TAG, "TypedArray exception " + e.getMessage());
        } finally {
            typedArray.recycle();
            VivoLog.d(TAG, "mRectRadius = " + rectRadius);
        }
        // Clipping follows the outline, and that outline is only rounded once onLayout has
        // installed the provider.
        setClipToOutline(true);
    }

    private float toPixels(Context context, float dpValue) {
        // Example: 8 dp at density 2.75 gives 22 px.
        return dpValue * context.getResources().getDisplayMetrics().density;
    }

    private void applyRoundOutline() {
        ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Width and height are read when the outline is requested, so the rounded
                // rectangle always covers the current bounds.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), rectRadius);
            }
        };
        setOutlineProvider(viewOutlineProvider);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyRoundOutline();
    }
}

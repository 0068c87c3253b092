/*
 * Builds the pull-down header: it inflates a layout holding a title bar, a search box and an
 * image, and draws the image with a HoldingDrawable made from four drawables. The parent scroll
 * layout drives it through setState and updateHoldingOffset. Each state switches the search box on
 * or off and places it below the title, or below the title and image, while offsets go straight to
 * the drawable. onLayout records the image bottom and the title and image heights that these
 * offsets and the parent's limits use, so they read zero until the first layout pass. Tapping the
 * image asks the parent to animate back to the top.
 */
package com.android.notes.widget.common.holding;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.notes.R;
import com.android.notes.widget.NotesTitleView;
import com.android.notes.widget.common.SearchView;

import java.util.HashMap;
import java.util.Map;

import vivo.util.VLog;

/**
 * Main layout
 */
public class BSHeaderLayout extends BaseHeaderLayout implements View.OnClickListener{
    private Context context;
    private LinearLayout header;
    //title
    private NotesTitleView titleView;
    //Search
    private SearchView searchView;
    //image
    private ImageView holdingImage;
    private HoldingLayout holdingLayout;
    private HoldingDrawable holdingDrawable;
    /**
     * Starts in RESET; setState skips a repeat of the current state unless zoom is enabled.
     */
    private State state = State.RESET;

    /**
     * Set in onLayout; the parent reads it once as the reveal distance at which the header counts
     * as held.
     */
    private int imageViewBottom;
    private int titleHeight;
    private int zoomTopMargin;
    private int holdingHeight;
    private boolean zoomEnabled;

    /**
     * View
     */
    private Map<String, Object> subViews;
    /**
     * These six values start in dp and scaleDimensions turns them into pixels once; a second call
     * would scale them twice.
     */
    private int topMargin = 12;//base on dp
    private int extraPadding = 0;
    private int minHeight = 60;
    private int horizontalPadding = 16;
    private int buttonTextSize = 24;
    /**
     * Cleared once the left button's text size is set, so onLayout applies it a single time.
     */
    private boolean needTextSize = true;
    private int maxHeight = 200;
    private Button leftButton;
    private boolean enabled = true;

    /**
     * One drawable is loaded per id, in this order, so holdingDrawables must keep the same length
     * as this array.
     */
    private int[] holdingDrawableIds = {
            R.drawable.vigour_holding_sun,
            R.drawable.vigour_holding_hill,
            R.drawable.vigour_holding_mountain,
            R.drawable.vigour_holding_plane};

    private Drawable[] holdingDrawables = new Drawable[holdingDrawableIds.length];

    public BSHeaderLayout(Context context) {
        this(context, null);
    }

    public BSHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BSHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateLayout(R.layout.vigour_bsheader_layout);
        scaleDimensions();
    }


    /**
     * With a display density of 3, topMargin 12 becomes 36 px and maxHeight 200 becomes 600 px.
     */
    private void scaleDimensions() {
        topMargin = dpToPx(topMargin);
        extraPadding = dpToPx(extraPadding);
        minHeight = dpToPx(minHeight);
        horizontalPadding = dpToPx(horizontalPadding);
        buttonTextSize = dpToPx(buttonTextSize);
        maxHeight = dpToPx(maxHeight);
    }

    @Override
    public Map<String, Object> getSubViews() {
        return subViews;
    }

    @Override
    public void addHeaderView(View view) {
        // Each added view is appended to the header LinearLayout at full width, after the views it
        // already holds.
        header.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setHoldingLayout(HoldingLayout holdingLayout) {
        this.holdingLayout = holdingLayout;
        // The search box gets the same parent so it can call back into it; a layout without a
        // search box skips this.
        if (null != searchView) {
            searchView.setHoldingLayout(holdingLayout);
        }
    }

    public void inflateLayout(int id) {
        // Inflates straight into this view, so the children found below belong to it.
        View view = LayoutInflater.from(context).inflate(id, this);
        header = (LinearLayout) view.findViewById(R.id.header);
        //title
        titleView = (NotesTitleView) view.findViewById(R.id.title);
        leftButton = titleView.getLeftButton();
        //search
        searchView = (SearchView) view.findViewById(R.id.searchview);
        holdingImage = (ImageView) view.findViewById(R.id.holdingImg);
        holdingImage.setOnClickListener(this);

        for (int i = 0; i < holdingDrawables.length; i++) {
            holdingDrawables[i] = getResources().getDrawable(holdingDrawableIds[i], null);
        }
        holdingDrawable = new HoldingDrawable(holdingDrawables);
        holdingImage.setImageDrawable(holdingDrawable);
        subViews = new HashMap<>();
        // These keys are what getHeaderSubViews callers look up.
        subViews.put("BbkTitleView", titleView);
        subViews.put("SearchView", searchView);
    }

    @Override
    public void setZoomEffect(boolean zoomEffect) {
        zoomEnabled = zoomEffect;
        // The top margin is set to the scaled topMargin whether zoom is turned on or off, and kept
        // as zoomTopMargin for the search box offsets.
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
        zoomTopMargin = param.topMargin = topMargin;
        titleView.setLayoutParams(param);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refreshed on every layout pass, so search offsets follow the current sizes.
        imageViewBottom = holdingImage.getBottom();
        holdingHeight = holdingImage.getHeight();
        if(titleView!=null) {
            titleHeight = titleView.getHeight();
        }
        if(zoomEnabled && needTextSize) {
            if(leftButton != null) {
                needTextSize = false;
                // buttonTextSize is already in pixels, hence the px unit; at density 3 it is 72
                // px.
                leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            }
        }
    }

    @Override
    public int getImageViewBottom() {
        VLog.d("BSHeaderLayout", "getCriticalViewTop: " + imageViewBottom);
        return imageViewBottom;
    }

    @Override
    public void setState(State state) {
        // With zoom enabled a repeated state is still reapplied, refreshing the search box offset
        // from the latest measured heights.
        if (this.state != state || zoomEnabled) {
            this.state = state;
            updateSearchView(state);
        }
    }

    private void updateSearchView(State state) {
        switch (state) {
            case SCROLL:
                // SearchView in UP
                if (null != searchView) {
                    searchView.setSearchEnabled(false);
                }
                break;
            case RESET:
                // SearchView in Hide
                if (null != searchView) {
                    searchView.setSearchEnabled(true);
                    // Example: a title 150 px high and a 36 px margin put the search box 186 px
                    // down.
                    searchView.setTopOffset(titleHeight + zoomTopMargin);
                }
                break;
            case HOLD:
                // SearchView in Bottom
                if (null != searchView) {
                    searchView.setSearchEnabled(true);
                    // Adds the image height, so a 600 px image turns the same example into 786 px.
                    searchView.setTopOffset(holdingHeight + titleHeight + zoomTopMargin);
                }
                break;
        }
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void updateHoldingOffset(int offset, int critical, boolean reachUp) {
        holdingDrawable.updateOffset(offset, critical, reachUp);
    }

    private int dpToPx(int dp) {
        // Uses the system display density rather than this view's context; the 0.5 rounds to the
        // nearest pixel.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the image act, and only once a parent layout has been set.
        if (holdingLayout != null && holdingImage.equals(v)) {
            holdingLayout.smoothResetToTop();
        }
    }
}

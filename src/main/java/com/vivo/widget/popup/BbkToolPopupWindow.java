/*
 * Shows a popup window whose content sits inside a container with a rounded background that can
 * carry an arrow, all styled from theme attributes. The constructor copies styled attributes into
 * a ToolPopupUtil and into its own fields, then initialize inflates the container layout, places
 * the content layout inside it, and sets the background and the window animation. The util is
 * shared state: its orientation, position, sizes and colors drive the background drawable and the
 * dismiss animation, and changing orientation or position reapplies layout params and background.
 * When the window animation style is off, showing plays spring animations and dismissing plays the
 * util's shrink-and-fade animation before closing; otherwise the platform window animation is
 * used.
 */
package com.vivo.widget.popup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

public class BbkToolPopupWindow extends PopupWindow {
    private static final String TAG = "ToolPopupWindow";
    /**
     * Set in initialize and used by every inflation, so it must be assigned before initViews runs.
     */
    protected Context context;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected ViewGroup contentContainer;
    protected View contentView;
    protected float layoutMargin = 10;
    protected ToolPopupUtil util;
    private boolean interactive = false;

    /**
     * True from the start of the dismiss animation until the window has closed;
     * dismissWithAnimation reads it to ignore repeated requests.
     */
    private boolean animating = false;
    /**
     * Chooses between the window animation style (true) and the custom spring show and animated
     * dismiss (false).
     */
    private boolean animationEnabled = false;
    private int animationStyle = 0;
    /**
     * Resource id of the inner content layout; the text content layout is used when the style
     * gives none.
     */
    private int contentLayout;

    public BbkToolPopupWindow(Context context, AttributeSet attrs) {
        // Chains to the default theme attribute, which then chains to the default style resource.
        this(context, attrs, R.attr.BbkToolPopupWindowStyle);
    }

    public BbkToolPopupWindow(Context context, AttributeSet attrs,
            int defStyleAttr) {
        this(context, attrs, defStyleAttr,
                R.style.BbkToolPopupWindow_Vigour);
    }

    public BbkToolPopupWindow(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        // Values are resolved from attrs, then the theme attribute, then the style resource; every
        // default argument below is the value the field already holds, so a missing attribute
        // keeps the built-in default.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.BbkToolPopupWindow, defStyleAttr, defStyleRes);
        util = new ToolPopupUtil();
        util.cornerSize = a.getDimension(R.styleable.BbkToolPopupWindow_toolCornerSize, util.cornerSize);
        util.arrowSize = a.getDimension(R.styleable.BbkToolPopupWindow_toolArrowSize, util.arrowSize);
        util.strokeWidth = a.getDimension(R.styleable.BbkToolPopupWindow_toolStrokeWidth, util.strokeWidth);
        util.strokeColor = a.getColor(R.styleable.BbkToolPopupWindow_toolStrokeColor, util.strokeColor);
        util.backgroundColor = a.getColor(R.styleable.BbkToolPopupWindow_toolBackgroundColor, util.backgroundColor);
        contentLayout = a.getResourceId(R.styleable.BbkToolPopupWindow_toolPopupContentLayout, R.layout.vigour_tool_popup_content_text);
        width = a.getLayoutDimension(R.styleable.BbkToolPopupWindow_android_layout_width, width);
        height = a.getLayoutDimension(R.styleable.BbkToolPopupWindow_android_layout_height, height);
        layoutMargin = a.getDimension(R.styleable.BbkToolPopupWindow_toolLayoutMargin, layoutMargin);
        animationEnabled = a.getBoolean(R.styleable.BbkToolPopupWindow_toolwindowAnimationEnable, animationEnabled);
        animationStyle = a.getResourceId(R.styleable.BbkToolPopupWindow_android_windowAnimationStyle,
                animationStyle);
        util.elevation = a.getDimension(R.styleable.BbkToolPopupWindow_toolElevation, util.elevation);
        // Defaults to false when the attribute is absent, replacing the true that the util
        // constructor set.
        util.elevationEnabled = a.getBoolean(R.styleable.BbkToolPopupWindow_toolElevationEnable, false);

        // Maps the stored integer to an edge, for example 3 gives ORIENTATION_RIGHT; 0 and any
        // value outside 1 to 4 give ORIENTATION_NONE.
        switch (a.getInt(R.styleable.BbkToolPopupWindow_toolOrientation, ToolPopupUtil.Orientation.ORIENTATION_NONE.getOrientation())) {
            case 1:
                util.orientation = ToolPopupUtil.Orientation.ORIENTATION_LEFT;
                break;
            case 2:
                util.orientation = ToolPopupUtil.Orientation.ORIENTATION_TOP;
                break;
            case 3:
                util.orientation = ToolPopupUtil.Orientation.ORIENTATION_RIGHT;
                break;
            case 4:
                util.orientation = ToolPopupUtil.Orientation.ORIENTATION_BOTTOM;
                break;
            case 0:
            default:
                util.orientation = ToolPopupUtil.Orientation.ORIENTATION_NONE;
                break;
        }
        util.position = a.getFloat(R.styleable.BbkToolPopupWindow_toolPosition, ToolPopupUtil.Position.POSITION_FOUR_EIGHTH.getPosition());
        // The TypedArray must not be read after this, so all attribute reads happen above.
        a.recycle();
        // Must come after every field is set: initViews reads width, height, contentLayout and
        // util.orientation, and setupWindow reads animationEnabled and animationStyle.
        initialize(context);
    }

    /**
     * Inflates the given layout into the content container.
     */
    private View inflateContent(int contentLayoutId) {
        // Passing the container as parent without attaching gives the new view layout params of
        // the container's type built from its XML; replaceContent then adds it.
        View content = LayoutInflater.from(context)
                .inflate(contentLayoutId,
                contentContainer, false);
        replaceContent(content);
        return content;
    }

    private View replaceContent(View view) {
        // Clears earlier children so the container holds exactly one content view.
        contentContainer.removeAllViews();
        contentContainer.addView(view);
        return view;
    }

    private void initialize(Context context) {
        this.context = context;
        initViews();
        setupWindow();
    }

    private void setupWindow() {
        applyBackground();
        setContentView(contentView);
        // Style 0 turns off the window animation so the custom spring show and animated dismiss
        // are the only animations.
        if (animationEnabled) {
            setAnimationStyle(animationStyle);
        } else {
            setAnimationStyle(0);
        }
    }

    private void animateDismiss(View contentView) {
        AnimationSet animSet = util.createAnimation();
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls PopupWindow's dismiss directly, skipping the overridden dismiss, so the
                // window closes only after the animation ends and no second animation starts.
                BbkToolPopupWindow.super.dismiss();
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        contentView.startAnimation(animSet);
    }

    private void playSpringAnimation(View contentView) {
        util.startSpringAnimations(contentView);
    }

    private void relayout() {
        // need relayout
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
        applyLayoutParams(l, util.orientation);
        contentContainer.setLayoutParams(l);
        // Rebuilds the background so the arrow follows the new orientation and position.
        applyBackground();
    }

    @Override
    public void dismiss() {
        // With the window animation style off, the custom animated dismiss runs; with it on,
        // PopupWindow closes the window and its own animation plays.
        if (!animationEnabled) {
            dismissWithAnimation(true);
        } else {
            super.dismiss();
        }
    }

    /**
     * Subclass hook that does nothing by default; in initViews the width and height it sets are
     * overwritten afterwards, while in relayout they are kept.
     */
    protected void applyLayoutParams(RelativeLayout.LayoutParams contentPaddingLayout, ToolPopupUtil.Orientation orientation) {
        // Need to be override
    }

    public void dismissWithAnimation(boolean animation) {
        if (animation) {
            // Ignore if currently animating.
            if (animating) {
                return;
            }

            animateDismiss(contentView);
        } else {
            super.dismiss();
        }
    }

    /**
     * Subclasses may return another layout, but it must contain a RelativeLayout child with id
     * tool_popup_content because initViews looks it up and casts its params.
     */
    protected int getContentLayoutId() {
        return R.layout.vigour_tip_popup_container;
    }

    @Override
    public float getElevation() {
        // Reports 0 while elevation is disabled, whatever value is stored in util.
        if (util.elevationEnabled) {
            return util.elevation;
        } else {
            return 0;
        }
    }

    public Size getContentSize() {
        if (contentContainer != null) {
            contentContainer.measure(contentContainer.getMeasuredWidth(), contentContainer.getMeasuredHeight());
            return new Size(contentContainer.getMeasuredWidth(), contentContainer.getMeasuredHeight());
        }
        return null;
    }

    public ViewGroup getContentContainer() {
        return contentContainer;
    }

    protected void initViews() {
        // Inflated with no root, so only the layout params of views inside the tree are kept; the
        // container's come from its parent in that tree.
        contentView = LayoutInflater.from(context).inflate(getContentLayoutId(), null, false);
        contentContainer = contentView.findViewById(R.id.tool_popup_content);
        RelativeLayout.LayoutParams contentPaddingLayout = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
        applyLayoutParams(contentPaddingLayout, util.orientation);

        // The width and height from the style replace the XML values and any set by
        // applyLayoutParams.
        contentPaddingLayout.width = width;
        contentPaddingLayout.height = height;
        contentContainer.setLayoutParams(contentPaddingLayout);
        contentContainer.setPadding(0, 0, 0, 0);
        inflateContent(contentLayout);

        // The window takes the same requested size as the container, for example WRAP_CONTENT in
        // both directions.
        setWidth(width);
        setHeight(height);
        // Outside touches reach the window and it takes focus, so taps outside can close it.
        setOutsideTouchable(true);
        setFocusable(true);
    }

    protected void applyBackground() {
        // If setCornerSize succeeds, the window gets a flat background color and the elevation;
        // otherwise the container gets the util's shape drawable with the arrow.
        if (applyCornerSize(util.cornerSize)) {
            setBackgroundDrawable(new ColorDrawable(util.backgroundColor));
            setElevation(util.elevation);
        } else {
            contentContainer.setBackground(util.getBackgroundDrawable());
        }
    }

    /**
     * Keeps the current position and changes only the edge.
     */
    public void setOrientation2(ToolPopupUtil.Orientation orientation) {
        setOrientationAndPosition(orientation, util.position);
    }

    public void setOrientationAndPosition(ToolPopupUtil.Orientation orientation, float position) {
        // Exact comparison: passing the current orientation and position does nothing and skips
        // relayout.
        if (orientation != util.orientation || position != util.position) {
            util.orientation = orientation;
            util.position = position;
            relayout();
        }
    }

    public boolean applyCornerSize(float cornerSize) {
        /* Sets the corner size by reflection; if that fails, the background is drawn by the util instead. */
        Class cls = this.getClass();
        try {
            // getMethod finds only public methods, inherited ones included; any failure, including
            // an exception thrown inside the method, is logged at debug level and reported as
            // false.
            cls.getMethod("setCornerSize", float.class).invoke(this, cornerSize);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "setCornerSize " + e.getMessage() + " " + e.getCause());
            return false;
        }
    }

    /**
     * Keeps the current edge and changes only the arrow position.
     */
    public void setPosition2(float position) {
        setOrientationAndPosition(util.orientation, position);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        // Plays only when the window animation style is off; each show builds new springs for the
        // content view.
        if (!animationEnabled) {
            playSpringAnimation(contentView);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (!animationEnabled) {
            playSpringAnimation(contentView);
        }
    }

    /**
     * Holds popup settings. The corner and arrow defaults match
     * ToolPopupUtil.
     */
    public static class Builder {
        /**
         * Needed by the color setters that take resource ids, so it must be non-null before they
         * are called.
         */
        private Context mContext = null;
        public int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int mHight = ViewGroup.LayoutParams.WRAP_CONTENT;
        public int mContentLayout = R.layout.vigour_tool_popup_content;
        public int mBackgroundColor;
        public ToolPopupUtil.Orientation mOrientation = ToolPopupUtil.Orientation.ORIENTATION_TOP;
        public float mPosition = ToolPopupUtil.Position.POSITION_FOUR_EIGHTH.getPosition();
        public float mStrokeWidth;
        public int mStrokeColor;
        private int mOffset = 0;
        public float mCornerSize = 15;
        public float mArrowSize = 20;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * Returns void, unlike most setters here, so it cannot be chained.
         */
        public void setContentLayout(int mContentLayout) {
            this.mContentLayout = mContentLayout;
        }

        /**
         * The argument is a color resource id, resolved to a color through the context.
         */
        public Builder setBackgroundColor(int mBackgroundColor) {
            this.mBackgroundColor = mContext.getColor(mBackgroundColor);
            return this;
        }

        public Context getContext() {
            return this.mContext;
        }

        public Builder setArrowSize(float size) {
            this.mArrowSize = size;
            return this;
        }

        public Builder setCornerSize(float size) {
            this.mCornerSize = size;
            return this;
        }

        private Builder setOffset(int offset) {
            this.mOffset = offset;
            return this;
        }

        public Builder setOrientation(ToolPopupUtil.Orientation orientation) {
            this.mOrientation = orientation;
            return this;
        }

        public Builder setPosition(float mPosition) {
            this.mPosition = mPosition;
            return this;
        }

        /**
         * Stores the enum's fraction, for example POSITION_TWO_EIGHTH stores 0.25.
         */
        public Builder setPosition(ToolPopupUtil.Position position) {
            this.mPosition = position.getPosition();
            return this;
        }

        /**
         * Returns void, so it ends a chain of calls.
         */
        public void setHight(int hight) {
            this.mHight = hight;

        }

        public void setWidth(int mWidth) {
            this.mWidth = mWidth;
        }

        public Builder setStrokeWidth(float width) {
            this.mStrokeWidth = width;
            return this;
        }

        /**
         * Like setBackgroundColor(int), the argument is a color resource id.
         */
        public Builder setStrokeColor(int mStrokeColor) {
            this.mStrokeColor = mContext.getColor(mStrokeColor);
            return this;
        }

        /**
         * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
         * IllegalArgumentException for text it cannot parse.
         */
        public Builder setBackgroundColor(String mBackgroundColor) {
            this.mBackgroundColor = Color.parseColor(mBackgroundColor);
            return this;
        }

        public Builder setStrokeColor(String mStrokeColor) {
            this.mStrokeColor = Color.parseColor(mStrokeColor);
            return this;
        }
    }
}

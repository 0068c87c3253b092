package com.torviria.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

/** Stand-in for the widget SDK's null-safe view helper. */
public class VViewUtils {

    private static final long FAST_CLICK_MILLIS = 500L;
    private static long sLastClickTime;

    // ---- visibility, size and position ----

    public static boolean isVisibility(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public static void setFocusable(View view, boolean focusable) {
        if (view != null) {
            view.setFocusable(focusable);
        }
    }

    public static void setViewAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    public static void setTransitionAlpha(View view, float alpha) {
        if (view != null) {
            view.setTransitionAlpha(alpha);
        }
    }

    public static void setTranslationX(View view, float x) {
        if (view != null) {
            view.setTranslationX(x);
        }
    }

    public static void setTranslationY(View view, float y) {
        if (view != null) {
            view.setTranslationY(y);
        }
    }

    public static void setWidth(View view, int width) {
        ViewGroup.LayoutParams lp = view == null ? null : view.getLayoutParams();
        if (lp != null && lp.width != width) {
            lp.width = width;
            view.setLayoutParams(lp);
        }
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view == null ? null : view.getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    public static void setWidthHeight(View view, int width, int height) {
        ViewGroup.LayoutParams lp = view == null ? null : view.getLayoutParams();
        if (lp != null && (lp.width != width || lp.height != height)) {
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    public static void setMaxWidth(View view, int maxWidth) {
        if (view instanceof TextView) {
            ((TextView) view).setMaxWidth(maxWidth);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setMaxWidth(maxWidth);
        }
    }

    public static void setMinimumWidth(View view, int width) {
        if (view instanceof TextView) {
            ((TextView) view).setMinWidth(width);
        } else if (view != null) {
            view.setMinimumWidth(width);
        }
    }

    public static void setMinimumHeight(View view, int height) {
        if (view != null) {
            view.setMinimumHeight(height);
        }
    }

    /** {width, height}: the laid-out size, or the measured size before layout. */
    public static int[] getViewWidthHeight(View view) {
        if (view == null) {
            return new int[]{0, 0};
        }
        int w = view.getWidth() > 0 ? view.getWidth() : view.getMeasuredWidth();
        int h = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
        return new int[]{w, h};
    }

    /** Measures the view with the given specs and answers {width, height}. */
    public static int[] getViewMeasureWidthHeight(View view, int widthMeasureSpec, int heightMeasureSpec) {
        if (view == null) {
            return new int[]{0, 0};
        }
        view.measure(widthMeasureSpec, heightMeasureSpec);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /** Sizes the view, scaled by the font scale up to the given font level. */
    public static void viewAutoSize(View view, int width, int height, int maxFontLevel) {
        if (view == null) {
            return;
        }
        float scale = VFontSizeLimitUtils.getCurrentLimitScale(view.getContext(), maxFontLevel);
        setWidthHeight(view, width > 0 ? Math.round(width * scale) : width, height > 0 ? Math.round(height * scale) : height);
    }

    // ---- margins and padding ----

    private static ViewGroup.MarginLayoutParams margins(View view) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        }
        return null;
    }

    public static void setMarginTop(View view, int margin) {
        ViewGroup.MarginLayoutParams lp = margins(view);
        if (lp != null && lp.topMargin != margin) {
            lp.topMargin = margin;
            view.setLayoutParams(lp);
        }
    }

    public static void setMarginBottom(View view, int margin) {
        ViewGroup.MarginLayoutParams lp = margins(view);
        if (lp != null && lp.bottomMargin != margin) {
            lp.bottomMargin = margin;
            view.setLayoutParams(lp);
        }
    }

    public static void setMarginStart(View view, int margin) {
        ViewGroup.MarginLayoutParams lp = margins(view);
        if (lp != null && lp.getMarginStart() != margin) {
            lp.setMarginStart(margin);
            view.setLayoutParams(lp);
        }
    }

    public static void setMarginEnd(View view, int margin) {
        ViewGroup.MarginLayoutParams lp = margins(view);
        if (lp != null && lp.getMarginEnd() != margin) {
            lp.setMarginEnd(margin);
            view.setLayoutParams(lp);
        }
    }

    public static int[] getMarginStartEnd(View view) {
        ViewGroup.MarginLayoutParams lp = margins(view);
        return lp == null ? new int[]{0, 0} : new int[]{lp.getMarginStart(), lp.getMarginEnd()};
    }

    public static int[] getPaddingStartEnd(View view) {
        return view == null ? new int[]{0, 0} : new int[]{view.getPaddingStart(), view.getPaddingEnd()};
    }

    public static int[] getPaddingTopBottom(View view) {
        return view == null ? new int[]{0, 0} : new int[]{view.getPaddingTop(), view.getPaddingBottom()};
    }

    public static void setPadding(View view, int padding) {
        if (view != null) {
            view.setPadding(padding, padding, padding, padding);
        }
    }

    public static void setPaddingBottom(View view, int bottom) {
        if (view != null) {
            view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), view.getPaddingEnd(), bottom);
        }
    }

    public static void setPaddingRelative(View view, int start, int top, int end, int bottom) {
        if (view != null) {
            view.setPaddingRelative(start, top, end, bottom);
        }
    }

    public static void setPaddingRelativeStartEnd(View view, int start, int end) {
        if (view != null) {
            view.setPaddingRelative(start, view.getPaddingTop(), end, view.getPaddingBottom());
        }
    }

    // ---- hierarchy ----

    public static <T extends View> T findViewById(View view, int id) {
        return view == null ? null : view.<T>findViewById(id);
    }

    public static <T extends View> T findViewById(Activity activity, int id) {
        return activity == null ? null : activity.<T>findViewById(id);
    }

    /** Inflates the layout into the ViewStub with the given id inside the parent. */
    public static <T extends View> T inflateVS(View parent, int viewStubId, int layoutId) {
        if (parent == null) {
            return null;
        }
        View stub = parent.findViewById(viewStubId);
        if (!(stub instanceof ViewStub)) {
            return null;
        }
        ViewStub viewStub = (ViewStub) stub;
        if (layoutId > 0) {
            viewStub.setLayoutResource(layoutId);
        } else if (viewStub.getLayoutResource() == 0) {
            return null;
        }
        @SuppressWarnings("unchecked")
        T inflated = (T) viewStub.inflate();
        return inflated;
    }

    public static View getChildAt(ViewGroup parent, int index) {
        return parent == null ? null : parent.getChildAt(index);
    }

    public static int indexOfChild(ViewGroup parent, View child) {
        return parent == null ? -1 : parent.indexOfChild(child);
    }

    public static void addView(ViewGroup parent, View child) {
        if (parent != null && child != null && child.getParent() == null) {
            parent.addView(child);
        }
    }

    public static void addView(ViewGroup parent, View child, int index, ViewGroup.LayoutParams params) {
        if (parent != null && child != null && child.getParent() == null) {
            parent.addView(child, index, params);
        }
    }

    public static void removeView(ViewParent parent, View child) {
        if (parent instanceof ViewGroup && child != null) {
            ((ViewGroup) parent).removeView(child);
        }
    }

    public static void setClipChildrenClipToPadding(ViewParent parent, boolean clip) {
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(clip);
            ((ViewGroup) parent).setClipToPadding(clip);
        }
    }

    public static Activity getActivityFromContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isScreenOrientationLand(Context context) {
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // ---- tags, listeners, accessibility ----

    public static Object getTag(View view, int key) {
        return view == null ? null : view.getTag(key);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getTag(View view, int key, T defaultValue) {
        Object tag = view == null ? null : view.getTag(key);
        return tag == null ? defaultValue : (T) tag;
    }

    public static void setTag(View view, int key, Object tag) {
        if (view != null) {
            view.setTag(key, tag);
        }
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /** True when called again within half a second of the last call. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - sLastClickTime < FAST_CLICK_MILLIS;
        sLastClickTime = now;
        return fast;
    }

    public static void setClickAnimByTouchListener(View view) {
        setClickAnimByTouchListener(view, 1);
    }

    /** Dims the view while it is pressed (a deeper dim for type 2). */
    public static void setClickAnimByTouchListener(View view, int type) {
        if (view == null) {
            return;
        }
        final float pressedAlpha = type == 2 ? 0.3f : 0.6f;
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.animate().alpha(pressedAlpha).setDuration(100).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.animate().alpha(1f).setDuration(200).start();
                    break;
                default:
                    break;
            }
            return false;
        });
    }

    public static void setImportantForAccessibility(View view, int mode) {
        if (view != null) {
            view.setImportantForAccessibility(mode);
        }
    }

    public static void setAccessibilityTraversalBefore(View view, View before) {
        if (view != null && before != null) {
            view.setAccessibilityTraversalBefore(before.getId());
        }
    }

    public static void setContentDescription(View view, CharSequence description) {
        if (view != null) {
            view.setContentDescription(description);
        }
    }

    /** What talkback reads for the view: its description, else its text. */
    public static CharSequence getTalkbackContentDes(View view) {
        if (view == null) {
            return null;
        }
        CharSequence description = view.getContentDescription();
        if (TextUtils.isEmpty(description) && view instanceof TextView) {
            description = ((TextView) view).getText();
        }
        return description;
    }

    // ---- text ----

    public static CharSequence getText(TextView view) {
        return view == null ? null : view.getText();
    }

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void setGravity(TextView view, int gravity) {
        if (view != null) {
            view.setGravity(gravity);
        }
    }

    public static void setMaxLines(TextView view, int maxLines) {
        if (view != null) {
            view.setMaxLines(maxLines);
        }
    }

    public static TextUtils.TruncateAt getEllipsize(TextView view) {
        return view == null ? null : view.getEllipsize();
    }

    public static void setEllipsize(TextView view, TextUtils.TruncateAt where) {
        if (view != null) {
            view.setEllipsize(where);
        }
    }

    public static void setTextColor(TextView view, int color) {
        if (view != null) {
            view.setTextColor(color);
        }
    }

    public static void setTextColor(TextView view, ColorStateList colors) {
        if (view != null && colors != null) {
            view.setTextColor(colors);
        }
    }

    public static void setTextColorResId(TextView view, int colorResId) {
        if (view != null && VResUtils.isAvailableResId(colorResId)) {
            view.setTextColor(VResUtils.getColorStateList(view.getContext(), colorResId));
        }
    }

    public static void setTextSize(TextView view, int unit, float size) {
        if (view != null) {
            view.setTextSize(unit, size);
        }
    }

    // ---- images, drawables and colours ----

    public static void setImageDrawable(ImageView view, Drawable drawable) {
        if (view != null) {
            view.setImageDrawable(drawable);
        }
    }

    public static void setImageTintList(ImageView view, ColorStateList tint) {
        if (view != null) {
            view.setImageTintList(tint);
        }
    }

    public static void setScaleType(ImageView view, ImageView.ScaleType scaleType) {
        if (view != null) {
            view.setScaleType(scaleType);
        }
    }

    public static Drawable tintDrawableColor(Drawable drawable, ColorStateList tint, PorterDuff.Mode mode) {
        if (drawable == null) {
            return null;
        }
        Drawable mutated = drawable.mutate();
        mutated.setTintList(tint);
        mutated.setTintMode(mode);
        return mutated;
    }

    /** The rounded background inside a wrapper or layer drawable, else the drawable itself. */
    public static Drawable getRoundDrawable(Drawable drawable) {
        if (drawable instanceof VRoundedCornerDrawable) {
            return drawable;
        }
        if (drawable instanceof DrawableWrapper) {
            Drawable inner = getRoundDrawable(((DrawableWrapper) drawable).getDrawable());
            return inner instanceof VRoundedCornerDrawable ? inner : drawable;
        }
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            for (int i = 0; i < layers.getNumberOfLayers(); i++) {
                Drawable inner = getRoundDrawable(layers.getDrawable(i));
                if (inner instanceof VRoundedCornerDrawable) {
                    return inner;
                }
            }
        }
        return drawable;
    }

    public static void setRoundDrawableColor(VRoundedCornerDrawable drawable, int solidColor, int strokeWidth, int strokeColor) {
        if (drawable != null) {
            drawable.setColor(solidColor);
            drawable.setStroke(strokeWidth, strokeColor);
        }
    }

    public static void setCornerRadii(VRoundedCornerDrawable drawable, float topLeft, float topRight,
            float bottomLeft, float bottomRight) {
        if (drawable != null) {
            drawable.setCornerRadii(topLeft, topRight, bottomLeft, bottomRight);
        }
    }

    /** The colour with its alpha multiplied by the factor (0..1). */
    public static int colorPlusAlpha(int color, float alphaFactor) {
        int alpha = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, alphaFactor)));
        return (color & 0x00ffffff) | (alpha << 24);
    }

    /** Colours for pressed, disabled and every other state. */
    public static ColorStateList generateStateListColors(int pressed, int disabled, int normal) {
        return new ColorStateList(new int[][]{
                {android.R.attr.state_pressed},
                {-android.R.attr.state_enabled},
                {}
        }, new int[]{pressed, disabled, normal});
    }

    /** Colours for checked, checked and disabled, unchecked, unchecked and disabled, and every other state. */
    public static ColorStateList generateStateListColors(int checked, int checkedDisabled, int unchecked,
            int uncheckedDisabled, int normal) {
        return new ColorStateList(new int[][]{
                {android.R.attr.state_checked, -android.R.attr.state_enabled},
                {android.R.attr.state_checked},
                {-android.R.attr.state_checked, -android.R.attr.state_enabled},
                {-android.R.attr.state_checked},
                {}
        }, new int[]{checkedDisabled, checked, uncheckedDisabled, unchecked, normal});
    }

    /** The colour, dimmed to 30% while pressed or disabled. */
    public static ColorStateList generateStateListColorsByColor(int color) {
        int dimmed = colorPlusAlpha(color, 0.3f);
        return generateStateListColors(dimmed, dimmed, color);
    }

    public static ColorStateList generateStateListColorsByColorResId(Context context, int colorResId) {
        return generateStateListColorsByColor(VResUtils.getColor(context, colorResId));
    }
}

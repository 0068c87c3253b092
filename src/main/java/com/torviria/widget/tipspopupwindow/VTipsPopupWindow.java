/*
 * Shows a tip bubble beside an anchor view in a PopupWindow whose content is a LinearLayout
 * holding the bubble frame and a drawn arrow triangle. layoutRoot() resolves the arrow gravity to
 * an absolute side and rebuilds that row, choosing orientation, arrow size and direction and which
 * child comes first; the constructor, the gravity setter and each show call run it. a0() measures
 * the rebuilt row at its natural size and places it from the anchor's window position, centring
 * the bubble on the anchor unless a horizontal side is combined with a vertical one. Content goes
 * in through g(), which O() also uses for a lazily made, reused TextView.
 */
package com.torviria.widget.tipspopupwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tip bubble shown next to an anchor: a rounded bubble (a text or a custom view) with a small
 * arrow pointing at the anchor. The arrow gravity says on which side of the anchor the bubble
 * sits (TOP above it, BOTTOM below it, START/END beside it).
 */
public class VTipsPopupWindow extends PopupWindow {

    private final Context context;
    private final float density;
    private final LinearLayout root;
    private final FrameLayout bubble;
    private final ArrowView arrow;
    private final GradientDrawable bubbleBackground = new GradientDrawable();
    private TextView textView;
    private int arrowGravity = Gravity.TOP;
    private int tipsStyle;
    private boolean arrowShown = true;

    public VTipsPopupWindow(Context context) {
        super(context);
        this.context = context;
        this.density = context.getResources().getDisplayMetrics().density;
        root = new LinearLayout(context);
        bubble = new FrameLayout(context);
        int pad = dp(12);
        bubble.setPadding(pad, dp(8), pad, dp(8));
        bubbleBackground.setCornerRadius(dp(12));
        bubbleBackground.setColor(0xFF456FFF);
        bubble.setBackground(bubbleBackground);
        bubble.setElevation(dp(4));
        arrow = new ArrowView(context);
        arrow.setColor(0xFF456FFF);
        // A transparent background means only the bubble and the arrow are visible around the
        // content.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With clipping off the popup may be placed partly outside the screen, so a position such
        // as a negative x is kept as computed.
        setClippingEnabled(false);
        layoutRoot();
        setContentView(root);
    }

    private int dp(float value) {
        // Rounds to the nearest pixel by adding 0.5 before truncation: at density 1.5, dp(7) gives
        // 10.5 + 0.5 = 11.
        return (int) (value * density + 0.5f);
    }

    /** The tip text. */
    public void O(CharSequence text) {
        // The text view is made on the first call and reused, so later calls only change its text.
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setMaxWidth(dp(260));
        }
        textView.setText(text);
        g(textView);
    }

    /** Shows a custom view in the bubble instead of a text. */
    public void g(View content) {
        bubble.removeAllViews();
        // A view can have only one parent, so content still held by another group is taken out of
        // it before being added.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        bubble.addView(content);
    }

    /** The side of the anchor the bubble is shown on. */
    public void I(int gravity) {
        arrowGravity = gravity;
        // The row is rebuilt now; the popup's position is only worked out again on the next a0().
        layoutRoot();
    }

    /** The tip style (kept for the owner; 1 is the plain tip without a close button). */
    public void W(int style) {
        tipsStyle = style;
    }

    /** Shows or hides the arrow. */
    public void N(boolean shown) {
        // The flag is kept because layoutRoot() sets the arrow's visibility again on every
        // rebuild.
        arrowShown = shown;
        arrow.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** Colour of the bubble. */
    public void S(int color) {
        bubbleBackground.setColor(color);
    }

    /** Colour of the arrow. */
    public void K(int color) {
        arrow.setColor(color);
    }

    /** Shows the bubble next to the anchor, moved by the offsets. */
    public void a0(View anchor, int xOffset, int yOffset) {
        // Without a window token the anchor is not attached to a window and the popup has nothing
        // to show over, so the call does nothing.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        layoutRoot();
        // Rebuilt before measuring so the row matches the current gravity; UNSPECIFIED specs let
        // the row take its natural size, since the popup wraps its content.
        root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int w = root.getMeasuredWidth();
        int h = root.getMeasuredHeight();
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        boolean rtl = anchor.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // Resolved with the anchor's layout direction, so START becomes LEFT for an LTR anchor and
        // RIGHT for an RTL one.
        int side = Gravity.getAbsoluteGravity(arrowGravity, rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        int x;
        int y;
        // A purely horizontal side puts the bubble left of the anchor, centred vertically: for an
        // anchor at (100, 400) sized 80 by 40 and a row 200 by 60, x is 100 - 200 = -100 and y is
        // 400 + (40 - 60) / 2 = 390.
        if ((side & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT && (side & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            x = loc[0] - w;
            y = loc[1] + (anchor.getHeight() - h) / 2;
        } else if ((side & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT && (side & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            x = loc[0] + anchor.getWidth();
            y = loc[1] + (anchor.getHeight() - h) / 2;
        } else if ((side & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            x = loc[0] + (anchor.getWidth() - w) / 2;
            y = loc[1] + anchor.getHeight();
        } else {
            // TOP and any other gravity not caught above land here, above the anchor and centred:
            // with the same sizes x is 100 + (80 - 200) / 2 = 40 and y is 400 - 60 = 340.
            x = loc[0] + (anchor.getWidth() - w) / 2;
            y = loc[1] - h;
        }
        // When a vertical side also has a horizontal one, the bubble's edge is aligned with the
        // anchor's instead of centred: TOP|LEFT gives x = 100, TOP|RIGHT gives x = 100 + 80 - 200
        // = -20.
        if ((side & Gravity.VERTICAL_GRAVITY_MASK) != 0) {
            if ((side & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                x = loc[0];
            } else if ((side & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                x = loc[0] + anchor.getWidth() - w;
            }
        }
        // NO_GRAVITY makes x and y count from the window's top-left, matching getLocationInWindow;
        // the offsets are added last, after all alignment.
        showAtLocation(anchor, Gravity.NO_GRAVITY, x + xOffset, y + yOffset);
    }

    public void c0(View anchor, int xOffset, int yOffset) {
        a0(anchor, xOffset, yOffset);
    }

    /** Dismisses the bubble. */
    public void n() {
        dismiss();
    }

    private void layoutRoot() {
        // Both children are taken out first, because adding a view that still has a parent throws.
        root.removeAllViews();
        // Sides are worked out in absolute terms, so the row keeps its order in RTL.
        root.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        int side = Gravity.getAbsoluteGravity(arrowGravity, context.getResources().getConfiguration().getLayoutDirection());
        int vertical = side & Gravity.VERTICAL_GRAVITY_MASK;
        int horizontal = side & Gravity.HORIZONTAL_GRAVITY_MASK;
        boolean beside = vertical == 0 && (horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT);
        root.setOrientation(beside ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // The arrow is 14 by 7 dp with its long side along the bubble's edge: wide and short above
        // or below, narrow and tall beside.
        int arrowLong = dp(14);
        int arrowShort = dp(7);
        LinearLayout.LayoutParams arrowLp = beside
                ? new LinearLayout.LayoutParams(arrowShort, arrowLong)
                : new LinearLayout.LayoutParams(arrowLong, arrowShort);
        // The bubble wraps its content; a match_parent width would take only the arrow's width.
        LinearLayout.LayoutParams bubbleLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The arrow sits between the bubble and the anchor.
        boolean arrowFirst;
        // The arrow goes on the anchor's side of the bubble and points at it: a bubble left of the
        // anchor gets the arrow after it pointing right, a bubble below gets it first pointing up.
        if (beside) {
            boolean left = horizontal == Gravity.LEFT;
            arrow.setDirection(left ? ArrowView.POINT_RIGHT : ArrowView.POINT_LEFT);
            arrowFirst = !left;
        } else {
            boolean below = vertical == Gravity.BOTTOM;
            arrow.setDirection(below ? ArrowView.POINT_UP : ArrowView.POINT_DOWN);
            arrowFirst = below;
        }
        if (arrowFirst) {
            root.addView(arrow, arrowLp);
            root.addView(bubble, bubbleLp);
        } else {
            root.addView(bubble, bubbleLp);
            root.addView(arrow, arrowLp);
        }
        // Keeps the arrow's visibility in line with the flag set through N().
        arrow.setVisibility(arrowShown ? View.VISIBLE : View.GONE);
    }

    /** The little triangle pointing at the anchor. */
    private static final class ArrowView extends View {
        static final int POINT_UP = 0;
        static final int POINT_DOWN = 1;
        static final int POINT_LEFT = 2;
        static final int POINT_RIGHT = 3;

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private int direction = POINT_DOWN;

        ArrowView(Context context) {
            super(context);
        }

        void setColor(int color) {
            paint.setColor(color);
            invalidate();
        }

        void setDirection(int direction) {
            this.direction = direction;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The triangle fills the whole view: pointing up on a 38 by 19 pixel view its corners
            // are (0, 19), (19, 0) and (38, 19).
            float w = getWidth();
            float h = getHeight();
            // One path object serves every draw; reset() clears the previous triangle first.
            path.reset();
            switch (direction) {
                case POINT_UP:
                    path.moveTo(0, h);
                    path.lineTo(w / 2, 0);
                    path.lineTo(w, h);
                    break;
                case POINT_LEFT:
                    path.moveTo(w, 0);
                    path.lineTo(0, h / 2);
                    path.lineTo(w, h);
                    break;
                case POINT_RIGHT:
                    path.moveTo(0, 0);
                    path.lineTo(w, h / 2);
                    path.lineTo(0, h);
                    break;
                // POINT_DOWN and any unknown value draw the downward triangle, matching the
                // field's default.
                default:
                    path.moveTo(0, 0);
                    path.lineTo(w / 2, h);
                    path.lineTo(w, 0);
                    break;
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}

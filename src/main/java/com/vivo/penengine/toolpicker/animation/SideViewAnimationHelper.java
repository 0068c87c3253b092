/*
 * A drag changes the panel's translation: X follows the finger freely, while Y goes through
 * clampTranslationY, whose limit depends on the parent's height, the panel height and the edge
 * flags. On release, dock picks the side from the finger's last position, switches the layout
 * gravity when the side changes and animates translationX back to 0. setIsFreeForm has to be
 * called before updateWaterSlideAnimEdgeHelper, which reads the flag when it sets edgeSize; until
 * then edgeSize is 0 and no edge is kept clear.
 */
package com.vivo.penengine.toolpicker.animation;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vivo.penengine.common.util.SPUtils;
import com.vivo.penengine.common.view.BrushFavoritesSideView;
import com.vivo.penengine.toolpicker.view.VivoToolPicker;

/**
 * Moves the favourite-pens side panel: a drag moves it along its edge (and across, while the
 * finger holds it), a release docks it on the nearer side; the side and the vertical offset are
 * saved. The panel sits centred on its edge, so its offset is kept within half of the room the
 * window leaves; the edges top and bottom may be kept clear.
 */
public class SideViewAnimationHelper {
    private static final String KEY_IS_LEFT = "side_brush_favorites_is_left";
    private static final String KEY_TRANSLATION_Y = "side_brush_favorites_translation_y";
    private static final long DOCK_DURATION = 250;

    private final Context context;
    private final View view;
    private final int windowWidth;
    /**
     * The panel's own height, used with the parent's height to bound the vertical offset.
     */
    private int windowHeight;
    private BrushFavoritesSideView.VivoToolPickerStatus pickerStatus;
    private boolean needEdgeTop;
    private boolean needEdgeBottom;
    private boolean isFreeForm;
    private boolean canDrag;
    private boolean isLeft;
    /**
     * -1 marks that no drag is in progress; ACTION_DOWN sets both values and release clears them.
     */
    private float touchX = -1f;
    private float touchY = -1f;
    private float edgeSize;
    private ValueAnimator dockAnimator;

    public SideViewAnimationHelper(Context context, View view, int windowWidth, int windowHeight) {
        this.context = context;
        this.view = view;
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        this.isLeft = SPUtils.getBoolean(context, KEY_IS_LEFT, false);
    }

    public void registerVivoToolPickerStatus(BrushFavoritesSideView.VivoToolPickerStatus status) {
        pickerStatus = status;
    }

    public void unRegisterVivoToolPickerStatus() {
        pickerStatus = null;
    }

    public float getTouchX() {
        return touchX;
    }

    public float getTouchY() {
        return touchY;
    }

    public boolean getIsLeft() {
        return isLeft;
    }

    public void setNeedEdgeTop(boolean needEdgeTop) {
        this.needEdgeTop = needEdgeTop;
    }

    public void setNeedEdgeBottom(boolean needEdgeBottom) {
        this.needEdgeBottom = needEdgeBottom;
    }

    public void setIsFreeForm(boolean isFreeForm) {
        this.isFreeForm = isFreeForm;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setWindowHeight(int windowHeight) {
        this.windowHeight = windowHeight;
    }

    /** The edge kept clear top and bottom: the panel's own width, or none in a free-form window. */
    public void updateWaterSlideAnimEdgeHelper() {
        // Must run after setIsFreeForm and the edge flags, since maxTranslationY reads edgeSize on
        // every clamp.
        edgeSize = isFreeForm ? 0 : windowWidth;
    }

    public void onTouch(MotionEvent event) {
        if (!canDrag) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any docking animation, so the panel follows the finger from
                // where it is.
                cancelAnimation();
                touchX = event.getRawX();
                touchY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded down, for example one that follows a reset, is ignored.
                if (touchX == -1f && touchY == -1f) {
                    return;
                }
                // Moves by the change since the last event; X is not clamped, so the panel can be
                // dragged across the window.
                view.setTranslationX(view.getTranslationX() + event.getRawX() - touchX);
                view.setTranslationY(clampTranslationY(view.getTranslationY() + event.getRawY() - touchY));
                touchX = event.getRawX();
                touchY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a drag that began with a recorded down docks; the last recorded position is
                // used, since UP does not update it.
                if (touchX != -1f) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // Raw x minus the panel's screen left gives the finger's x inside the panel;
                    // adding getX() turns it into parent coordinates. Example: with a parent 1080
                    // wide, a finger at x 400 in the parent docks left.
                    dock(touchX - location[0] + view.getX() < parentWidth() / 2f);
                }
                touchX = -1f;
                touchY = -1f;
                break;
            default:
                break;
        }
    }

    /**
     * Takes effect at once, with no animation, and saves the new side.
     */
    public void forceDirection(boolean isLeft) {
        cancelAnimation();
        this.isLeft = isLeft;
        view.setTranslationX(0);
        applyGravity();
        saveLocation();
    }

    public void cancelAnimation() {
        if (dockAnimator != null) {
            dockAnimator.cancel();
            dockAnimator = null;
        }
    }

    /**
     * Puts the panel back on its saved side and offset; with nothing saved it takes the side away
     * from a picker docked on a side.
     */
    public void updateLocation() {
        // Only when no side has ever been saved: a picker on any right position puts the panel on
        // the left, any other location puts it on the right.
        if (!SPUtils.contains(context, KEY_IS_LEFT) && pickerStatus != null) {
            VivoToolPicker.PickerMoveLocation location = pickerStatus.getPickerLocation();
            isLeft = location == VivoToolPicker.PickerMoveLocation.RIGHT_CENTER
                    || location == VivoToolPicker.PickerMoveLocation.RIGHT_TOP
                    || location == VivoToolPicker.PickerMoveLocation.RIGHT_BOTTOM;
        }
        applyGravity();
        view.setTranslationX(0);
        // The saved offset is clamped again, since the parent or the panel height may have changed
        // since it was saved.
        view.setTranslationY(clampTranslationY(SPUtils.getFloat(context, KEY_TRANSLATION_Y, 0f)));
    }

    /** True when a window of the given height no longer fits at the panel's current offset. */
    public boolean getNeedChangeTranslationY(int newWindowHeight) {
        // Example: parent 2000, new height 1400, no edges: the limit is 300, so a panel at
        // translationY 400 needs moving.
        return Math.abs(view.getTranslationY()) > maxTranslationY(newWindowHeight);
    }

    public void setWindowHeightWithTransY(int height, boolean needMove) {
        windowHeight = height;
        if (needMove) {
            // Clamped against the new height, so a panel that fits stays put and one that does not
            // is pulled in just to the limit.
            view.setTranslationY(clampTranslationY(view.getTranslationY()));
        }
    }

    public void saveLocation() {
        SPUtils.saveBoolean(context, KEY_IS_LEFT, isLeft);
        SPUtils.saveFloat(context, KEY_TRANSLATION_Y, view.getTranslationY());
    }

    private void dock(boolean left) {
        cancelAnimation();
        boolean sideChanged = left != isLeft;
        isLeft = left;
        if (sideChanged) {
            // The gravity moves the panel to the other edge once laid out; the offset is taken from there.
            float screenX = view.getX();
            applyGravity();
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int newLeft, int newTop, int newRight, int newBottom,
                        int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself first, so it runs only for the next layout pass.
                    v.removeOnLayoutChangeListener(this);
                    // Sets the offset that keeps the panel where it was on screen before the
                    // gravity change; the animation then slides it to the new edge.
                    v.setTranslationX(screenX - newLeft);
                    startDockAnimation();
                }
            });
        } else {
            startDockAnimation();
        }
        // Saved at once, before the layout pass and animation finish; only the side and
        // translationY are stored, and translationY is not changed by docking.
        saveLocation();
    }

    private void startDockAnimation() {
        cancelAnimation();
        // Animates from the current offset to 0, which is flush with the edge given by the
        // gravity.
        dockAnimator = ValueAnimator.ofFloat(view.getTranslationX(), 0f).setDuration(DOCK_DURATION);
        dockAnimator.addUpdateListener(animation -> view.setTranslationX((float) animation.getAnimatedValue()));
        dockAnimator.start();
    }

    private void applyGravity() {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only FrameLayout params carry gravity; with any other params the side is recorded but
        // the panel is not moved to it.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_VERTICAL
                    | (isLeft ? Gravity.START : Gravity.END);
            view.setLayoutParams(params);
        }
    }

    private float clampTranslationY(float translationY) {
        float max = maxTranslationY(windowHeight);
        return Math.max(-max, Math.min(max, translationY));
    }

    private float maxTranslationY(int height) {
        // Example: parent 2000, panel height 800, both edges kept clear with edgeSize 100: room =
        // 2000 - 800 - 200 = 1000, so the offset is held within ±500.
        float room = parentHeight() - height - (needEdgeTop ? edgeSize : 0) - (needEdgeBottom ? edgeSize : 0);
        // When the panel does not fit, the room is negative and the limit becomes 0, holding the
        // panel at the vertical centre.
        return Math.max(0f, room / 2f);
    }

    private int parentHeight() {
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        // Before the panel is attached to a parent, the display height stands in for the parent's
        // height.
        return parent != null ? parent.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
    }

    private int parentWidth() {
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        // Before the panel is attached to a parent, the display width stands in for the parent's
        // width.
        return parent != null ? parent.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
    }
}

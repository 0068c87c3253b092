/*
 * Adjusts how pen-engine views are presented to screen readers and builds the spoken text for pens
 * and colors from string resources. Three helpers install an accessibility delegate. Each delegate
 * replaces whatever delegate the view already had, so applying two of them to the same view leaves
 * only the later one in effect. Other helpers relabel the click action or set a content
 * description. setPenDescription combines getPenNameByPenType with a selected or unselected phrase
 * and a matching click label.
 */
package com.vivo.penengine.common.util;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.vivo.penengine.R;

public class AccessibilityUtil {
    public static void accessibilityDelegate(final View readView) {
        readView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // A screen-reader click becomes a synthetic touch down and up at view coordinates
                // (0,0), so views that react only to touch events still respond. Every other
                // action goes to the default handling.
                if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    MotionEvent downEvent = MotionEvent.obtain(
                            uptimeMillis,
                            uptimeMillis,
                            MotionEvent.ACTION_DOWN,
                            0,
                            0,
                            0
                    );
                    readView.dispatchTouchEvent(downEvent);
                    // The up event is stamped one tap timeout after the down event. For example, a
                    // down at 1000 ms with a 100 ms timeout gives an up at 1100 ms.
                    MotionEvent upEvent = MotionEvent.obtain(
                            uptimeMillis + ViewConfiguration.getTapTimeout(),
                            uptimeMillis + ViewConfiguration.getTapTimeout(),
                            MotionEvent.ACTION_UP,
                            0,
                            0,
                            0
                    );
                    readView.dispatchTouchEvent(upEvent);
                    // Returning true reports the click as handled without also running the default
                    // click action.
                    return true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });
    }

    /**
     * Type codes map to names as follows: 1 ballpoint, 2 fountain, 3 marker, 4 pencil, 5
     * watercolor, 6 or 7 eraser, and 8 lasso. Any other code yields an empty string.
     */
    public static String getPenNameByPenType(Context context, int penType) {
        int resId = -1;
        if (penType == 1) {
            resId = R.string.ball_point_pen;
        } else if (penType == 2) {
            resId = R.string.fountain_pen;
        } else if (penType == 4) {
            resId = R.string.pencil;
        } else if (penType == 5) {
            resId = R.string.watercolor_pen;
        } else if (penType == 3) {
            resId = R.string.mark_pen;
        } else if (penType == 8) {
            resId = R.string.select_custom_tool_lasso;
        } else if (penType == 6 || penType == 7) {
            resId = R.string.eraser;
        }
        // resId stays -1 when no type matches. This check therefore sends unknown types to the
        // empty-string return, because generated resource ids are positive.
        if (resId > 0) {
            return context.getString(resId);
        }
        return "";
    }

    /**
     * The format string receives the nearest named color first and the readable hex string second.
     * getSelectedColorText below uses the same pair of arguments.
     */
    public static String getPreviewColorText(Context context, int color) {
        return context.getString(
                R.string.color_preview_format,
                ColorUtils.getNearestColorName(context, color),
                ColorUtils.getReadableHexString(color)
        );
    }

    public static String getSelectedColorText(Context context, int color) {
        return context.getString(
                R.string.color_selected_format,
                ColorUtils.getNearestColorName(context, color),
                ColorUtils.getReadableHexString(color)
        );
    }

    /**
     * Keeps the node focusable and visible so screen readers still read it, but drops the
     * clickable flag and the click action so it is not announced as activatable.
     */
    public static void removeClickAction(View view) {
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(
                    View host,
                    AccessibilityNodeInfoCompat info
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClickable(false);
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                info.setScreenReaderFocusable(true);
                info.setVisibleToUser(true);
            }
        });
    }

    /**
     * Screen readers use the reported class name to announce the element's role, so this changes
     * that announcement without changing the view itself.
     */
    public static void replaceClassName(View view, String className) {
        ViewCompat.setAccessibilityDelegate(
                view,
                new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(
                            View host,
                            AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setClassName(className);
                    }
                });
    }

    /**
     * Only the spoken label of the click action changes. Activating it runs performClick and
     * returns that method's result.
     */
    public static void replaceClickAction(View view, String label) {
        ViewCompat.replaceAccessibilityAction(
                view,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                label,
                (view1, args) -> view1.performClick()
        );
    }

    /**
     * Does nothing for a null view. An unknown type produces an empty pen name inside the
     * description.
     */
    public static void setPenDescription(Context context, View view, boolean isSelected, int type) {
        if (view == null) {
            return;
        }

        String name = getPenNameByPenType(context, type);
        String description;
        String actionLabel;
        // A selected pen's click is labelled as showing the window, while an unselected pen's
        // click is labelled as selecting it.
        if (isSelected) {
            description = context.getString(R.string.selected_pen, name);
            actionLabel = context.getString(R.string.show_window);
        } else {
            description = context.getString(R.string.unselected_pen, name);
            actionLabel = context.getString(R.string.select);
        }
        view.setContentDescription(description);
        ViewCompat.replaceAccessibilityAction(
                view,
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                actionLabel,
                (v, args) -> {
                    // callOnClick runs the view's click listener directly. The action reports
                    // success whether or not a listener exists.
                    v.callOnClick();
                    return true;
                }
        );
    }
}

package accessibility;

import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/**
 * What a view group announces to accessibility: the texts of its parts read as one, and the
 * kind of control a view is announced as.
 */
public class ViewStateBinder {

    /**
     * The visible parts' texts (a text view's text, any other view's content description) joined
     * with spaces, in the given order.
     */
    public static String buildDescription(View... views) {
        StringBuilder builder = new StringBuilder();
        if (views == null) {
            return "";
        }
        for (View view : views) {
            if (view == null || view.getVisibility() != View.VISIBLE) {
                continue;
            }
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(text);
        }
        return builder.toString();
    }

    /** The view is announced as the given class (for example a button). */
    public static void setAccessibilityClassName(View view, final String className) {
        if (view == null) {
            return;
        }
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(className);
            }
        });
    }

    /** The view is announced as selected while the state says so. */
    public static void bindSelectedState(View view, final BooleanSupplier state) {
        if (view == null) {
            return;
        }
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setSelected(state.getAsBoolean());
            }
        });
    }

    public static void bindSelected(View view, BooleanSupplier state) {
        bindSelectedState(view, state);
    }

    /** The view is announced as a checkable control, checked while the state says so. */
    public static void bindCheckedState(View view, final BooleanSupplier state) {
        if (view == null) {
            return;
        }
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setCheckable(true);
                info.setChecked(state.getAsBoolean());
            }
        });
    }

    public static void bindState(View view, BooleanSupplier state) {
        bindCheckedState(view, state);
    }
}

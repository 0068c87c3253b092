/*
 * ImageView that holds a checked flag for the Checkable interface and exposes it to accessibility
 * services, which see the view as a TextView whose label and actions depend on that flag.
 * setChecked and toggle only store the value; the accessibility callbacks read it when the
 * framework builds events and node info.
 */
package com.android.notes.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.android.notes.R;
import com.android.notes.utils.LogUtils2;
import com.android.notes.utils.ResourceUtils;

@SuppressLint("AppCompatCustomView")
public class ImageViewCheckable extends ImageView implements Checkable {

    public ImageViewCheckable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewCheckable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean checked;

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        LogUtils2.debug("ImageViewCheckable", "onInitializeAccessibilityEvent =" + event.isChecked());
        // This overwrites whatever checked value the superclass put on the event, so the value
        // logged just above is the one from before this line.
        event.setChecked(isChecked());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (info == null) {
            return;
        }
        // Unchecked, the node is checkable, not selected, and offers a click action labelled with
        // add_item. Checked, it reports as selected but neither checkable nor clickable, and the
        // click action is removed.
        String desc = checked ? ResourceUtils.getString(R.string.exit_select_mode) : ResourceUtils.getString(R.string.add_item);
        AccessibilityNodeInfo.AccessibilityAction action =
                new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK.getId(), desc);
        info.addAction(action);
        info.setClassName(TextView.class.getName());
        info.setCheckable(true);
        info.setSelected(false);
        if (checked) {
            info.setCheckable(false);
            info.setSelected(true);
            info.setClickable(false);
            info.setClassName(TextView.class.getName());
            info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
        }
        // Set after the flags above, so a checked node still reports checked=true even though it
        // was just marked not checkable.
        info.setChecked(isChecked());
    }

    @Override
    public void setAccessibilityDelegate(AccessibilityDelegate delegate) {
        super.setAccessibilityDelegate(delegate);
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}

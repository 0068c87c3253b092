/*
 * An ImageButton for the toolbar back action that sets its accessibility description from a string
 * resource at construction, and passes its current drawable to i_2.d each time it becomes visible.
 * Every constructor chains to the four-argument one, passing 0 for any missing style attribute or
 * style resource.
 */
package androidx.appcompat.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.torviria.core.utils.VResUtils;
import com.torviria.widget.toolbar.R$string;
import com.torviria.widget.toolbar.i_2;

/**
 * 返回ImageButton，带有辅助功能描述的简易封装
 */
public class VToolbarNavigationBackView extends ImageButton {
    public VToolbarNavigationBackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VToolbarNavigationBackView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VToolbarNavigationBackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Reads through mContext, the View context field assigned by the super constructor, so
        // this must come after the super call.
        final String value = VResUtils.getString(mContext, R$string.torviria_vtoolbar_accessibility_back_rom14_0);
        setContentDescription(value);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            Drawable d = getDrawable();
            i_2.d(d);
        }
    }
}

package com.vivo.penengine.common.view;

import android.annotation.NonNull;
import android.content.Context;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;

import com.torviria.widget.recyclerview.VRecyclerView;

/**
 * <pre>
 *     desc   : 自定义RecyclerView控件
 * </pre>
 */
public class MyRecyclerView extends VRecyclerView {
    /**
     * Instantiates a new My Recycler view.
     *
     * @param context the context
     */
    public MyRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Instantiates a new My Recycler view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public MyRecyclerView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Instantiates a new My Recycler view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    public MyRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        // Both shorter constructors chain here, so the left-to-right layout direction is set however the
        // view is created, from code or from layout inflation.
        super(context, attrs, defStyleAttr);
        ViewCompat.setLayoutDirection(this, ViewCompat.LAYOUT_DIRECTION_LTR);
    }
}

package com.torviria.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView of the component library. Besides the list itself it applies the library's
 * horizontal indent: a grid indent (the page margin of the responsive grid) and the indent style
 * of a split screen, both as start/end padding.
 */
public class VRecyclerView extends RecyclerView {
    /** Indent styles: none, the standard page margin, a wide (split-screen) margin. */
    public static final int INDENT_NONE = 0;
    public static final int INDENT_NORMAL = 1;
    public static final int INDENT_WIDE = 2;

    private boolean gridIndent;
    private boolean splitScreen;
    private int indentStyle = INDENT_NONE;
    private final int basePaddingStart;
    private final int basePaddingEnd;

    public VRecyclerView(Context context) {
        this(context, null);
    }

    public VRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        basePaddingStart = getPaddingStart();
        basePaddingEnd = getPaddingEnd();
    }

    public void setGridIndent(boolean gridIndent) {
        if (this.gridIndent != gridIndent) {
            this.gridIndent = gridIndent;
            applyIndent();
        }
    }

    public void setIndentStyle(int indentStyle) {
        if (this.indentStyle != indentStyle) {
            this.indentStyle = indentStyle;
            applyIndent();
        }
    }

    public void setSplitScreen(boolean splitScreen) {
        if (this.splitScreen != splitScreen) {
            this.splitScreen = splitScreen;
            applyIndent();
        }
    }

    /** The fast scroll bar attached to the list; none is attached here. */
    public com.torviria.widget.scrollbar.f_2 getVFastScroller() {
        return null;
    }

    public boolean isSplitScreen() {
        return splitScreen;
    }

    private void applyIndent() {
        float density = getResources().getDisplayMetrics().density;
        int indent = 0;
        if (gridIndent) {
            indent += (int) (16 * density);
        }
        if (indentStyle == INDENT_NORMAL) {
            indent += (int) ((splitScreen ? 8 : 12) * density);
        } else if (indentStyle == INDENT_WIDE) {
            indent += (int) ((splitScreen ? 16 : 24) * density);
        }
        setPaddingRelative(basePaddingStart + indent, getPaddingTop(), basePaddingEnd + indent,
                getPaddingBottom());
    }

    private c_2 scrollTopExpandListener;

    /** Scrolls back to the list's top, smoothly or at once. */
    public void scrollTopBack(boolean smooth) {
        if (smooth) {
            smoothScrollToPosition(0);
        } else {
            scrollToPosition(0);
        }
    }

    /** Told when the list is scrolled back to its top. */
    public void setScrollTopExpandListener(c_2 listener) {
        scrollTopExpandListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy < 0 && scrollTopExpandListener != null && !canScrollVertically(-1)) {
            scrollTopExpandListener.a();
        }
    }
}

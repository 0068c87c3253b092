/*
 * A refresh header placed directly inside a NestedScrollRefreshLoadMoreLayout. It extends the
 * header adapter to mirror one offset onto a second view, keep its first child shown while it
 * moves, and report two states to a RefreshStateListener. onAttachedToWindow captures the parent
 * and the first child. onRelease hides that child until the next setTranslationY shows it again.
 * Overrides b and e notify the listener with 1 and 0 after their superclass steps.
 */
package com.android.notes.todo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.springkit.nestedScroll.nestedrefresh.NestedScrollRefreshLoadMoreLayout;
import com.vivo.springkit.nestedScroll.nestedrefresh.RefreshHeaderLayoutAdapter;

public class ToDoRefreshHeaderLayoutAdapterView extends RefreshHeaderLayoutAdapter {
    private View translatedView;
    private View contentView;
    private boolean enterNewBuilt = false;
    private RecyclerView contentRecyclerView;
    private RefreshStateListener resetRefreshListener;
    private NestedScrollRefreshLoadMoreLayout refreshLayout;

    public ToDoRefreshHeaderLayoutAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToDoRefreshHeaderLayoutAdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cast requires the parent to be that layout; any other parent throws
        // ClassCastException on attach.
        this.refreshLayout = (NestedScrollRefreshLoadMoreLayout)getParent();
        // getChildAt(0) is null when the header has no children, which the null checks on
        // contentView allow for.
        this.contentView = this.getChildAt(0);
    }

    @Override
    public void c(int state, boolean baseModelOpen, boolean secondOpen, boolean frameDataSweep) {
        super.c(state, baseModelOpen, secondOpen, frameDataSweep);
        if (translatedView != null && translatedView.getVisibility() == View.VISIBLE) {
            translatedView.setTranslationY(state);
        }
    }

    @Override
    public void setTranslationY(float translationY){
        if(this.contentView != null) {
            this.contentView.setVisibility(View.VISIBLE);
        }
        super.setTranslationY(translationY);
    }

    @Override
    public void b(){
        super.b();
        if(this.resetRefreshListener != null) {
            this.resetRefreshListener.onStateChanged(1);
        }
    }

    /**
     * This class sends only 1 (from b) and 0 (from e).
     */
    public interface RefreshStateListener{
        void onStateChanged(int state);
    }

    @Override
    public void e() {
        super.e();
        if(this.resetRefreshListener != null) {
            this.resetRefreshListener.onStateChanged(0);
        }
    }

    public void setContentRecyclerView(RecyclerView contentRecyclerView) {
        this.contentRecyclerView = contentRecyclerView;
    }

    public void setEnterNewBuilt(boolean enterNewBuilt) {
        this.enterNewBuilt = enterNewBuilt;
    }

    public void setResetRefreshListener(RefreshStateListener listener) {
        this.resetRefreshListener = listener;
    }

    /** The pull is let go: the header's content hides with it. */
    public void onRelease() {
        if (contentView != null) {
            contentView.setVisibility(View.INVISIBLE);
        }
    }

    /** No loading shows in the header any more (a tip or the pull ended). */
    public void hideLoading() {
        // Goes through the overridden b, so a set RefreshStateListener receives state 1.
        b();
    }
}

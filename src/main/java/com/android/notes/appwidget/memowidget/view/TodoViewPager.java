package com.android.notes.appwidget.memowidget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.android.notes.R;
import com.android.notes.utils.LogUtils2;

import java.util.Iterator;
import java.util.LinkedList;

import widget.AppWidgetUtils;

@RemoteViews.RemoteView
public class TodoViewPager extends RelativeLayout {
    private static final String TAG = "TodoViewPager";
    /**
     * The number of cards bound as visible, read from the styleable's attribute at index 1 with a
     * default of 1. It stays 0 when the view is built without an AttributeSet, and then
     * refreshView binds no visible card and attaches only the next-item holder.
     */
    private int mShowSize;
    /**
     * Holders in front-to-back order, index 0 being the front card. The order is the reverse of
     * the child index order.
     */
    private LinkedList<TodoViewPagerViewHolder> mVHs = new LinkedList<>();
    private Context mContext;
    private TodoViewPagerAdapter<TodoViewPagerViewHolder> mAdapter;

    // 记录当前最上面的viewHolder的adapter的index
    private int mTopDataIndex = 0;

    // 魔术指针类似的东西，作为预览时使用
    private TodoViewPagerViewHolder mTopPrevVH;
    /**
     * The holder for the item just past the visible window. It is attached behind the stack and is
     * also the last entry of mVHs, so it is already bound when showNext promotes it.
     */
    private TodoViewPagerViewHolder mBottomNextVH;

    public TodoViewPager(Context context) {
        this(context, null);
    }

    public TodoViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TodoViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TodoViewPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(AppWidgetUtils.wrapContext(context), attrs, defStyleAttr, defStyleRes);
        init(getContext(), attrs);
    }

    /**
     * Child index 0 is drawn first and so sits behind the others. Appending the holder to the end
     * of the list keeps list order and child order reversed.
     */
    private void addViewBottom(TodoViewPagerViewHolder holder) {
        addView(holder.parent, 0);
        mVHs.add(holder);
    }

    /**
     * The new last child is drawn over the others and becomes the list head, and the adapter is
     * told to show it as the front card.
     */
    private void addViewTop(TodoViewPagerViewHolder holder) {
        addView(holder.parent);
        mVHs.add(0, holder);
        if (mVHs.size() > 0) {
            mAdapter.showViewHolder(mVHs.get(0));
        }
    }

    private void init(Context context, AttributeSet attributeSet) {
        mContext = context;
        if (attributeSet == null) {
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.TodoViewPager);
        mShowSize = typedArray.getInt(1, 1);
        typedArray.recycle();
    }

    private void loadBottomNextVH(int pos) {
        if (pos < mAdapter.getItemCount()) {
            // The holder is attached at the back at once, so it counts among the children and list
            // entries that the remove methods and loadView operate on.
            mBottomNextVH = mAdapter.createViewHolder(mContext, pos, this, -2);
            mAdapter.onBindViewHolder(mBottomNextVH, pos, -2);
            addViewBottom(mBottomNextVH);
        }
    }

    private void loadView(int startPosition, int childrenCount) {
        mTopDataIndex = startPosition;
        // Existing holders are reused in list order, which includes the previously attached next
        // holder. New ones are created behind the stack only when fewer exist than needed.
        for (int i = 0; i < childrenCount; i++) {
            TodoViewPagerViewHolder viewHolder;
            if (i < mVHs.size()) {
                viewHolder = mVHs.get(i);
            } else {
                viewHolder = mAdapter.createViewHolder(mContext, mTopDataIndex + i, this, i);
                addViewBottom(viewHolder);
            }
            mAdapter.onBindViewHolder(viewHolder, startPosition + i, i);
        }
        // Skips the first childrenCount holders, then detaches and drops every later one,
        // including a stale next holder, before fresh neighbours are loaded.
        Iterator<TodoViewPagerViewHolder> iterator = mVHs.iterator();
        for (int i = 0; i < childrenCount; i++) {
            if (iterator.hasNext()) {
                iterator.next();
            }
        }
        while (iterator.hasNext()) {
            removeView(iterator.next().parent);
            iterator.remove();
        }

        // Example: with mShowSize 2, 5 items and start 0, data 0 and 1 are bound to slots 0 and 1.
        // No previous holder is made because -1 is below 0, and a holder for item 2 is attached
        // behind them.
        loadTopPrevVH(startPosition - 1);
        loadBottomNextVH(startPosition + childrenCount);
    }

    private void refreshView(int position) {
        int dataCount = mAdapter.getItemCount();
        int start = position;
        // Near the end of the data, fewer cards are bound: with 5 items and mShowSize 3, position
        // 4 gives a count of 1.
        int count = Math.min(mShowSize, dataCount - start);
        loadView(start, count);
    }

    /**
     * Removes the rearmost card, that is, the last list entry and child 0, which mirror each
     * other.
     */
    private void removeViewBottom() {
        if (getChildCount() <= 0) {
            return;
        }
        mVHs.remove(mVHs.size() - 1);
        removeViewAt(0);
        if (mVHs.size() > 0) {
            mAdapter.showViewHolder(mVHs.get(0));
        }
    }

    /**
     * Removes the front card, that is, the list head and the last child.
     */
    private void removeViewTop() {
        if (getChildCount() <= 0) {
            return;
        }
        mVHs.remove(0);
        removeViewAt(getChildCount() - 1);
        if (mVHs.size() > 0) {
            mAdapter.showViewHolder(mVHs.get(0));
        }
    }

    public TodoViewPagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getShowSize() {
        return mShowSize;
    }

    public int getTopDataIndex() {
        return mTopDataIndex;
    }

    public TodoViewPagerViewHolder getTopPrevVH() {
        return mTopPrevVH;
    }

    /**
     * pos is a front-to-back slot, with 0 being the front. The unattached previous holder cannot
     * be reached this way, and an out-of-range slot returns null.
     */
    public TodoViewPagerViewHolder getViewHolderByPos(int pos) {
        if (pos < mVHs.size() && pos >= 0) {
            return mVHs.get(pos);
        }
        return null;
    }

    /**
     * The previous holder is bound but never attached. For a negative pos the field keeps its old
     * value, which is why preLoadView and showPrev clear it first.
     */
    public void loadTopPrevVH(int pos) {
        if (pos >= 0) {
            mTopPrevVH = mAdapter.createViewHolder(mContext, pos, this, -1);
            mAdapter.onBindViewHolder(mTopPrevVH, pos, -1);
        }
    }

    public void preLoadView() {
        mTopPrevVH = null;
        mBottomNextVH = null;
        loadTopPrevVH(mTopDataIndex - 1);
        // The next index is the top index plus the number of visible cards, the same value
        // loadView uses. Example: with 5 items, mShowSize 2 and a new top of 1, item 3 is loaded.
        loadBottomNextVH(mTopDataIndex + Math.min(mShowSize, mAdapter.getItemCount() - mTopDataIndex));
    }

    /**
     * Only the first adapter is accepted and later calls are ignored, so changed data must go
     * through the notify methods of that same adapter.
     */
    public void setAdapter(TodoViewPagerAdapter adapter) {
        if (mAdapter != null) {
            LogUtils2.d(TAG, "setAdapter: adapter has excited");
            return;
        }
        mAdapter = adapter;
        adapter.mViewPager = this;
        refreshView(0);
    }

    public void showNext() {
        // Stops while the last item is at the front, so at least one card always remains. Example:
        // with mShowSize 2 and holders for items 0, 1 and 2, a call leaves items 1 and 2 plus a
        // new holder for item 3, and item 0 becomes the unattached previous holder.
        if (mTopDataIndex >= mAdapter.getItemCount() - 1) {
            return;
        }
        removeViewTop();
        mTopDataIndex++;
        preLoadView();
    }

    public void showPrev() {
        if (mTopDataIndex <= 0) {
            return;
        }
        // Nothing happens if no previous holder was loaded.
        if (mTopPrevVH != null) {
            // The rearmost holder is dropped only when it is the preloaded next holder, which is
            // when items remain past the visible window. Example: with 5 items, mShowSize 2 and
            // top 1, the holder for item 3 is removed and the holder for item 0 is added at the
            // front.
            if (mTopDataIndex + mShowSize < mAdapter.getItemCount()) {
                removeViewBottom();
            }
            addViewTop(mTopPrevVH);
            mTopDataIndex--;
            mTopPrevVH = null;
            loadTopPrevVH(mTopDataIndex - 1);
            // After the shift, the rearmost attached holder serves as the next holder, so no new
            // one is created.
            mBottomNextVH = mVHs.get(mVHs.size() - 1);
        }
    }

    public abstract static class TodoViewPagerAdapter<VH extends TodoViewPagerViewHolder> {
        private TodoViewPager mViewPager;

        private VH createViewHolder(Context context, int dataIndex, ViewGroup parent, int positionOfChild) {
            View realRoot = LayoutInflater.from(context).inflate(R.layout.memo_todo_vp_item, parent, false);
            VH viewHolder = onCreateViewHolder(parent, getItemViewType(dataIndex), positionOfChild);
            RelativeLayout rl = realRoot.findViewById(R.id.todo_vp_main_rl);
            rl.addView(viewHolder.itemView);
            viewHolder.parent = rl;
            return viewHolder;
        }

        public abstract int getItemCount();

        public int getItemViewType(int dataIndex) {
            return 0;
        }

        /**
         * 对当前指针位置对应的数据重新刷新
         */
        public void notifyItemChanged() {
            if (mViewPager == null || getItemCount() == 0) {
                return;
            }
            // Falls back to 0 when the current top index is out of range, for example after the
            // item count has dropped below it.
            int start = mViewPager.getTopDataIndex();
            if (start < 0 || start >= getItemCount()) {
                start = 0;
            }
            notifyItemDataChanged(start);
        }

        /**
         * 根据指定的数据索引刷新数据
         */
        public void notifyItemDataChanged(int dataIndex) {
            // The call is ignored before the adapter is attached or when dataIndex is out of
            // range. Otherwise binding restarts at dataIndex, which becomes the new top index.
            if (mViewPager == null || dataIndex >= getItemCount() || dataIndex < 0) {
                return;
            }
            mViewPager.refreshView(dataIndex);
        }

        /**
         * positionOfChild is the visible slot from 0 at the front, -1 for the previous-item
         * holder, or -2 for the next-item holder.
         */
        public abstract void onBindViewHolder(VH vh, int dataIndex, int positionOfChild);

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, int positionOfChild);

        /**
         * Called after each add or remove at either end of the stack, with the holder that is now
         * at the front.
         */
        public abstract void showViewHolder(VH vh);
    }

    public static class TodoViewPagerViewHolder {
        public View itemView;
        // RelativeLayout
        public View parent;

        public TodoViewPagerViewHolder(View itemView) {
            // Every holder must wrap a real view, because createViewHolder adds itemView into the
            // wrapper layout.
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }
}

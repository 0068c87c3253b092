/*
 * Every count, type and bind call reads the adapter's own list, data; setList copies into it and
 * setNewInstance replaces it, both followed by a full refresh. When data is empty and an empty
 * view or layout is set, the count becomes 1 and that row takes type EMPTY_VIEW, so any change
 * that crosses between empty and non-empty is notified as a full refresh. For item rows
 * onCreateViewHolder inflates the layout, builds the holder by reflection and wires click
 * listeners that read the holder's position at click time.
 */
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items with one item layout: subclasses bind an item in
 * convert(). The view holder is the BaseViewHolder subclass named as the second type argument
 * (built through its (View) constructor). A click on a row goes to the item click listener.
 * While the list is empty, an empty view set on the adapter stands as its only row.
 */
public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    private final int layoutResId;
    private List<T> data;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private Context context;
    /**
     * Type of the empty-view row; item types used by subclasses must not equal it.
     */
    protected static final int EMPTY_VIEW = 0x10000555;
    private FrameLayout emptyLayout;
    private int emptyLayoutResId;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        // A null list becomes a new empty list, so data is never null.
        this.data = data != null ? data : new ArrayList<>();
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(VH holder, T item);

    /**
     * Partial bind for non-empty payloads; doing nothing by default leaves the row as it was.
     */
    protected void convert(VH holder, T item, List<Object> payloads) {
    }

    /** Called once for each new holder, before it is bound. */
    protected void onItemViewHolderCreated(VH viewHolder, int viewType) {
    }

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public T getItemOrNull(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setList(List<T> list) {
        // Given the adapter's own list, clearing first would also empty the source, so it is kept
        // and only refreshed; a null list just empties data.
        if (list != data) {
            data.clear();
            if (list != null) {
                data.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    public void setNewInstance(List<T> list) {
        // The adapter then works on the caller's list itself, so later edits to it show only after
        // a notify.
        data = list != null ? list : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void addData(T item) {
        addData(data.size(), item);
    }

    public void addData(int position, T item) {
        boolean hadEmptyView = showsEmptyView();
        data.add(position, item);
        // With the empty view showing, the count stays 1 while that row turns into an item, so an
        // insert notification would not match; the whole list is refreshed.
        if (hadEmptyView) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(position);
        }
    }

    public void setEmptyView(View emptyView) {
        putEmptyView(emptyView);
        notifyDataSetChanged();
    }

    private void putEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
        }
        // The wrapper is reused and holds only the latest empty view.
        emptyLayout.removeAllViews();
        emptyLayout.addView(emptyView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The empty view from a layout, inflated when the list first needs it. */
    public void setEmptyView(int layoutResId) {
        // Dropping the wrapper makes onCreateViewHolder inflate the new layout the next time the
        // empty row is created.
        emptyLayout = null;
        emptyLayoutResId = layoutResId;
        notifyDataSetChanged();
    }

    public void removeEmptyView() {
        emptyLayout = null;
        emptyLayoutResId = 0;
        notifyDataSetChanged();
    }

    protected boolean showsEmptyView() {
        return data.isEmpty() && (emptyLayout != null || emptyLayoutResId != 0);
    }

    public void remove(int position) {
        if (position >= 0 && position < data.size()) {
            data.remove(position);
            // Removing the last item with an empty view set keeps the count at 1, so this is a
            // full refresh, not a removal.
            if (showsEmptyView()) {
                notifyDataSetChanged();
            } else {
                notifyItemRemoved(position);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    /** The context of the list this adapter is attached to (null before it is attached). */
    public Context getContext() {
        return context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @Override
    public int getItemCount() {
        return showsEmptyView() ? 1 : data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmptyView() ? EMPTY_VIEW : super.getItemViewType(position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EMPTY_VIEW) {
            if (emptyLayout == null) {
                putEmptyView(LayoutInflater.from(parent.getContext()).inflate(emptyLayoutResId, parent, false));
            }
            // A view can have only one parent, and the reused wrapper may still sit in a list from
            // an earlier holder.
            if (emptyLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) emptyLayout.getParent()).removeView(emptyLayout);
            }
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return createBaseViewHolder(emptyLayout);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        final VH holder = createBaseViewHolder(view);
        view.setOnClickListener(v -> {
            // The position is read at click time, so a row that moved since binding reports where
            // it is now; NO_POSITION, as for a row being removed, is ignored.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && onItemClickListener != null) {
                onItemClickListener.onItemClick(this, v, position);
            }
        });
        view.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            // Without a listener the long press is not consumed.
            return position != RecyclerView.NO_POSITION && onItemLongClickListener != null
                    && onItemLongClickListener.onItemLongClick(this, v, position);
        });
        // Runs after the click listeners are set, so a subclass can replace them here.
        onItemViewHolderCreated(holder, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (holder.getItemViewType() == EMPTY_VIEW) {
            return;
        }
        convert(holder, getItem(position));
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind, and the empty-view row is never bound.
        if (payloads.isEmpty() || holder.getItemViewType() == EMPTY_VIEW) {
            onBindViewHolder(holder, position);
        } else {
            convert(holder, getItem(position), payloads);
        }
    }

    @SuppressWarnings("unchecked")
    protected VH createBaseViewHolder(View view) {
        Class<?> cls = viewHolderClass(getClass());
        if (cls != null && cls != BaseViewHolder.class) {
            try {
                // A non-static inner holder's constructor takes the enclosing instance first; this
                // adapter is passed, so if it is not that instance newInstance fails and the plain
                // holder is used.
                if (cls.isMemberClass() && !Modifier.isStatic(cls.getModifiers())) {
                    Constructor<?> c = cls.getDeclaredConstructor(cls.getEnclosingClass(), View.class);
                    c.setAccessible(true);
                    return (VH) c.newInstance(this, view);
                }
                Constructor<?> c = cls.getDeclaredConstructor(View.class);
                c.setAccessible(true);
                return (VH) c.newInstance(view);
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                // falls back to the plain holder
            }
        }
        // Also reached when no holder type is found or the adapter names BaseViewHolder itself.
        return (VH) new BaseViewHolder(view);
    }

    private static Class<?> viewHolderClass(Class<?> cls) {
        // Walks from the runtime class up to BaseQuickAdapter and takes the first type argument
        // that is a BaseViewHolder class: for a class extending BaseQuickAdapter<Note,
        // NoteHolder>, Note is skipped and NoteHolder returned; type variables are not Class
        // objects, so they are skipped and the search moves up a level.
        while (cls != null && cls != BaseQuickAdapter.class) {
            Type type = cls.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    if (arg instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) arg)) {
                        return (Class<?>) arg;
                    }
                }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }
}

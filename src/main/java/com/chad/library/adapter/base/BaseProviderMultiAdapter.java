/*
 * Item types come from the subclass's getItemType; the registry maps each type to a provider,
 * which is consulted when a holder is created and again, by the holder's type, when it is bound.
 * The empty-view row bypasses the providers and is handled by the base adapter.
 */
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Adapter with one item provider per item type: the provider of an item's type creates its
 * holder (provider.n) and binds it (provider.b).
 */
public abstract class BaseProviderMultiAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
    /**
     * Keyed by the value provider.h() gave at registration; adding another provider with the same
     * key replaces the first.
     */
    private final SparseArray<BaseItemProvider> providers = new SparseArray<>();

    public BaseProviderMultiAdapter(List<T> data) {
        // Layout id 0: item views come from the providers, never from the base adapter's
        // inflation.
        super(0, data);
    }

    /** The item type of the item at position, for picking its provider. */
    protected abstract int getItemType(List<? extends T> data, int position);

    public void addItemProvider(BaseItemProvider provider) {
        provider.s(this);
        providers.put(provider.h(), provider);
    }

    @Override
    public int getItemViewType(int position) {
        // While the empty view stands as the only row, its type comes from the base adapter, not
        // from the subclass.
        if (showsEmptyView()) {
            return super.getItemViewType(position);
        }
        return getItemType(getData(), position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EMPTY_VIEW) {
            return super.onCreateViewHolder(parent, viewType);
        }
        BaseItemProvider provider = providers.get(viewType);
        if (provider == null) {
            // A type with no registered provider fails when its first holder is made.
            throw new IllegalStateException("No provider for item type " + viewType);
        }
        provider.setContext(parent.getContext());
        BaseViewHolder holder = provider.n(parent, viewType);
        provider.r(holder, viewType);
        return holder;
    }

    @Override
    protected void convert(BaseViewHolder holder, T item) {
        BaseItemProvider provider = providers.get(holder.getItemViewType());
        // A holder whose type has no provider stays unbound.
        if (provider != null) {
            provider.b(holder, item);
        }
    }
}

/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x's ProviderDelegate (com.chad.library): the item
 * providers by view type.
 */
package com.chad.library.adapter.base.util;

import android.util.SparseArray;

import com.chad.library.adapter.base.provider.BaseItemProvider;

public class ProviderDelegate {
    private final SparseArray<BaseItemProvider> providers = new SparseArray<>();

    public void registerProvider(BaseItemProvider provider) {
        providers.put(provider.viewType(), provider);
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseItemProvider> T get(int viewType) {
        BaseItemProvider provider = providers.get(viewType);
        if (provider == null) throw new IllegalStateException("no item provider for view type " + viewType);
        return (T) provider;
    }
}

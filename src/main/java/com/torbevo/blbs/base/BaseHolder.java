/*
 * Row holder for BaseAdapter. It caches child views by id in a SparseArray, so findViewById runs
 * once per id for each holder, and its setters return this so calls can be chained. Child clicks
 * check the adapter's listener when they happen, so that listener can be set after rows are bound.
 */
package com.torbevo.blbs.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * BaseAdapter 的行：按 id 取控件并设置，子控件点击交给适配器的监听
 */
public class BaseHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final BaseAdapter<?> adapter;

    public BaseHolder(View itemView, BaseAdapter<?> adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // An id that is not found stores null, and SparseArray.get treats that as missing, so
            // the lookup is simply repeated next time.
            views.put(id, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the caller uses the result.
        return (V) view;
    }

    public BaseHolder setText(int id, CharSequence text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }

    public BaseHolder setVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
        return this;
    }

    public BaseHolder addOnChildClickListener(int id) {
        getView(id).setOnClickListener(v -> {
            // The listener and the position are both read when the click happens, so a recycled
            // row reports its current position.
            if (adapter.onChildClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                adapter.onChildClickListener.click(v, getAdapterPosition());
            }
        });
        return this;
    }
}

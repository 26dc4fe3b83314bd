/*
 * A generic RecyclerView adapter. Subclasses give a layout for each view type and fill each row in
 * convert, while this class owns the list and sends its change notifications. onCreateViewHolder
 * inflates the layout, wraps it in a BaseHolder that points back to this adapter, and sends
 * whole-row clicks to the item listener. BaseHolder sends clicks on chosen child views to
 * onChildClickListener, which is package-visible so it can read it. If a caller changes the list
 * from getData() directly, the caller must send the notify call itself.
 */
package com.torbevo.blbs.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器：子类给出布局并绑定数据，行点击和子控件点击交给监听
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseHolder> {
    protected Context mContext;
    private List<T> data;
    private OnItemClickListener onItemClickListener;
    OnChildClickListener onChildClickListener;

    public interface OnItemClickListener {
        void click(int position);
    }

    public interface OnChildClickListener {
        void click(View view, int position);
    }

    public BaseAdapter(Context context, List<T> data) {
        mContext = context;
        // A null list becomes an empty one, so size and get never see null. A non-null list is
        // kept as given, not copied.
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract Integer initLayout(int viewType);

    protected abstract void convert(BaseHolder holder, T entity, int position);

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        // An out-of-range position returns null instead of throwing, so convert may receive a null
        // entity.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void setNewData(List<T> newData) {
        data = newData == null ? new ArrayList<T>() : newData;
        notifyDataSetChanged();
    }

    /** 加载下一页：追加到列表末尾 */
    public void loadMore(List<T> more) {
        if (more == null || more.isEmpty()) return;
        // start is the old size. Example: 10 rows plus 5 more gives notifyItemRangeInserted(10,
        // 5).
        int start = data.size();
        data.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    public void addItem(T item) {
        data.add(item);
        notifyItemInserted(data.size() - 1);
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        data.remove(position);
        notifyItemRemoved(position);
        // The rows after the removed one move up one place, so they are rebound to refresh any
        // content that depends on position. Example: removing row 1 of 5 leaves 4 rows and rebinds
        // the range (1, 3).
        notifyItemRangeChanged(position, data.size() - position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        onChildClickListener = listener;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(initLayout(viewType), parent, false);
        BaseHolder holder = new BaseHolder(view, this);
        view.setOnClickListener(v -> {
            // The position is read when the click happens, not when the holder is created, because
            // holders are recycled. Clicks that arrive while the position is NO_POSITION during a
            // pending layout are dropped.
            if (onItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemClickListener.click(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        convert(holder, getItem(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

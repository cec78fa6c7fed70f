// Stand-in for the maker's library com.cynevel.lib (not served): CommonAdapter, written from its
// callers. A RecyclerView adapter over a list: a subclass names each row's layout (getItemView: a
// layout id or a View) and fills a row from its item (onItemViewConvert).
package com.cynevel.lib.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    public List<T> data = new ArrayList<>();
    private Context context;

    /** The row's layout id, or the row's View, for the view type. */
    public abstract Object getItemView(int viewType);

    public abstract void onItemViewConvert(CommonViewHolder holder, T item, int position);

    /** Called once for each new row, before it is first filled. */
    public void onItemViewCreated(CommonViewHolder holder) {
    }

    /** Copies the items into a new list (null gives an empty one); the caller notifies. */
    public void setDataList(List<T> list) {
        data = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Adds one item at the end; the caller notifies. */
    public void addData(T item) {
        data.add(item);
    }

    /** The context of the RecyclerView the rows were made for (null before it is attached). */
    public Context getContext() {
        return context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        context = recyclerView.getContext();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        Object item = getItemView(viewType);
        View view = item instanceof View ? (View) item
                : LayoutInflater.from(context).inflate((Integer) item, parent, false);
        CommonViewHolder holder = new CommonViewHolder(view);
        onItemViewCreated(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        onItemViewConvert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }
}

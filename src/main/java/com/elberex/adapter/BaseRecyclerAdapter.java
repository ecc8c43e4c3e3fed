package com.elberex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over its own list of T, with an optional header row before the data.
 * Subclasses create and bind the data rows; the positions they and the click listeners get are
 * positions in data, the header not counted.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = -1;
    protected List<T> data = new ArrayList<>();
    protected Context mContext;
    private View header;
    private OnItemClick onItemClick;
    private OnLongItemClick onLongItemClick;

    public interface OnItemClick {
        void onItemClick(View view, int position);
    }

    public interface OnLongItemClick {
        void onLongItemClick(View view, int position);
    }

    public abstract VH mOnCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void mOnBindViewHolder(VH holder, int position);

    public void addHeaderView(View header) {
        this.header = header;
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    /** Removes the item at the data position (below any header). */
    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position + headerCount());
    }

    public void setOnItemClickListener(OnItemClick l) {
        onItemClick = l;
    }

    public void setonLongItemClickListener(OnLongItemClick l) {
        onLongItemClick = l;
    }

    private int headerCount() {
        return header == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount() ? TYPE_HEADER : 0;
    }

    @Override
    public int getItemCount() {
        return data.size() + headerCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == TYPE_HEADER) {
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return mOnCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        if (onItemClick != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.onItemClick(v, holder.getLayoutPosition() - headerCount());
                }
            });
        }
        if (onLongItemClick != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onLongItemClick.onLongItemClick(v, holder.getLayoutPosition() - headerCount());
                    return true;
                }
            });
        }
        mOnBindViewHolder((VH) holder, position - headerCount());
    }
}

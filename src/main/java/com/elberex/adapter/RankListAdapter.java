/*
 * Feeds a ListView from a list of RankListBean, with each ranklist_item row showing type, time and
 * score text. The constructor keeps the caller's list by reference, so setDatas appends to that
 * same list and then asks the ListView to redraw. getView reuses recycled rows through a holder
 * stored in each view's tag.
 */
package com.elberex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elberex.assist.R;
import com.elberex.bean.RankListBean;

import java.util.List;

public class RankListAdapter extends BaseAdapter {

    private List<RankListBean> list;
    private LayoutInflater mInflater;
    private Context context;

    public RankListAdapter(Context context, List<RankListBean> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);

    }

    /**
     * Appends rather than replaces, so passing the same page twice shows its rows twice; an
     * immutable list makes addAll throw UnsupportedOperationException.
     */
    public void setDatas(List<RankListBean> mdata) {
        list.addAll(mdata);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns the list size, which is 0 for an empty list.
        return list.size() != 0 ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the index, and nothing else identifies a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so one is inflated and its three
        // TextViews are cached in a holder tag; otherwise the tag is reused and findViewById is
        // skipped.
        if (convertView == null) {
            viewHolder = new MyViewHolder();
            // Inflating with a null parent means the layout root's own layout params are not
            // applied.
            convertView = mInflater.inflate(R.layout.ranklist_item, null);
            viewHolder.type_tv = (TextView) convertView.findViewById(R.id.type_tv);
            viewHolder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            viewHolder.score_tv = (TextView) convertView.findViewById(R.id.rank_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyViewHolder) convertView.getTag();
        }

        viewHolder.type_tv.setText(list.get(position).getType());
        viewHolder.time_tv.setText(list.get(position).getTime());
        // score_tv is the view with the id rank_tv.
        viewHolder.score_tv.setText(list.get(position).getScore());

        return convertView;
    }

    /**
     * Caches a row's three TextViews between getView calls.
     */
    class MyViewHolder {

        TextView type_tv, time_tv, score_tv;
    }


}

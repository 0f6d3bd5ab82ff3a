/*
 * Binds a bid's attachment entries to list rows, using the same holder-recycling pattern as
 * AchievementAdapter.
 */
package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.enjoy.BidInfoEnjoy;

import java.util.List;

/**
 * Attachment rows of a bid: name and path. The caller's list is kept by reference.
 */
public class BidInfoAdapter extends BaseAdapter {

    List<BidInfoEnjoy> list;
    Context mContext;

    public BidInfoAdapter(Context mContext, List<BidInfoEnjoy> list) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the id is not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and tagged with its holder, and a recycled row reuses that
        // holder.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_bid_info_adapter, null);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.path = (TextView) view.findViewById(R.id.path);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A null name or path from the item makes the TextView show empty text.
        holder.name.setText(list.get(position).getName());
        holder.path.setText(list.get(position).getPath());
        return view;
    }

    class ViewHolder {
        TextView name, path;
    }

}

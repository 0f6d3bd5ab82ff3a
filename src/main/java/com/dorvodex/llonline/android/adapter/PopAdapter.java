/*
 * Binds region entries to a popup list, showing only each region's name.
 */
package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.enjoy.AddrEnjoy;

import java.util.List;

/**
 * Region names for the region popup.
 */
public class PopAdapter extends BaseAdapter {

    /**
     * The list is held by reference, so the caller's later edits show after notifyDataSetChanged.
     */
    List<AddrEnjoy> list;
    Context mContext;

    public PopAdapter(Context mContext, List<AddrEnjoy> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated only when none is recycled. With no holder, the name view is
        // looked up on every bind.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_pop_adapter, null);
        }
        TextView name = (TextView) view.findViewById(R.id.name);
        // Only the region name is shown. The rest of the entry stays reachable through getItem.
        name.setText(list.get(position).getRegion_name());
        return view;
    }

}

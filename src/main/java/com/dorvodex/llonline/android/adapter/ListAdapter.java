/*
 * Binds article entries to list rows showing title and time. RecyclerViewAdapter shows the same
 * rows in the same layout.
 */
package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.enjoy.XinWenEnjoy;

import java.util.List;

/**
 * Article rows: title and time. The caller's list is kept by reference.
 */
public class ListAdapter extends BaseAdapter {

    List<XinWenEnjoy> list;
    Context mContext;

    public ListAdapter(Context mContext, List<XinWenEnjoy> list) {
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
        // There is no holder, so both TextViews are found again on every bind.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_adapter, null);
        }
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView time = (TextView) view.findViewById(R.id.time);
        // The item is fetched twice by position. The list must not change between the two calls.
        name.setText(list.get(position).getName());
        time.setText(list.get(position).getTime());
        return view;
    }

}

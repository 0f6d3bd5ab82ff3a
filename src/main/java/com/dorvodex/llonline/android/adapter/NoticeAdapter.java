/*
 * Binds notice entries to list rows showing a name, a body and a publish time. The notice body is
 * read from the entry's unit field, not from a dedicated body field.
 */
package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.enjoy.BidEnjoy;

import java.util.List;

/**
 * Notice rows: name, the notice body (kept in unit) and the time. type is not used. The caller's
 * list is kept by reference.
 */
public class NoticeAdapter extends BaseAdapter {

    List<BidEnjoy> list;
    Context mContext;

    public NoticeAdapter(Context mContext, List<BidEnjoy> list) {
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
        // The position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and given a holder only when none is recycled.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_notice_adapter, null);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.body = (TextView) view.findViewById(R.id.body);
            holder.createTime = (TextView) view.findViewById(R.id.createTime);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.name.setText(list.get(position).getName());
        // The body text comes from getUnit.
        holder.body.setText(list.get(position).getUnit());
        // The time is shown after a fixed label. A null time shows as "null" because of string
        // concatenation.
        holder.createTime.setText("发布时间:" + list.get(position).getCreateTime());
        return view;
    }

    class ViewHolder {
        TextView name, body, createTime;
    }

}

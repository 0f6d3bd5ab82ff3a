/*
 * Binds menu entries to rows that show a title over an image. The image is read from a drawable
 * resource id carried by each entry.
 */
package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.enjoy.ShanDBEnjoy;

import java.util.List;

/**
 * Association menu rows: a title over its background image.
 */
public class ShanDBAdapter extends BaseAdapter {

    List<ShanDBEnjoy> list;
    Context mContext;

    public ShanDBAdapter(Context mContext, List<ShanDBEnjoy> list) {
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
        // There is no holder, so the image and title views are looked up again on each bind.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_shan_db_adapter, null);
        }
        ImageView img = (ImageView) view.findViewById(R.id.img);
        TextView title = (TextView) view.findViewById(R.id.title);
        // getIcon must return a valid drawable resource id, or the lookup fails. The drawable is
        // loaded on the main thread for every bind.
        img.setImageResource(list.get(position).getIcon());
        title.setText(list.get(position).getTitle());
        return view;
    }

}

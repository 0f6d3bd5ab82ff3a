/*
 * Supplies a fixed six-cell grid. Each cell pairs a colour with a label, and both are read by the
 * same index.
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

/**
 * The six cells of the home grid. Their order is the order IndexFragment.onItemClick routes:
 * association, matches, sports, fitness, the tab07 article category, login.
 */
public class GAdapter extends BaseAdapter {

    Context mContext;
    String[] names;
    /**
     * These are ARGB values, one per label and in the same order. The array must be at least as
     * long as names.
     */
    int[] colors = {0xFFE8541E, 0xFF2D8CF0, 0xFF19BE6B, 0xFFFF9900, 0xFF9C27B0, 0xFF607D8B};

    public GAdapter(Context mContext) {
        this.mContext = mContext;
        // The labels are resolved from string resources once, at construction. They follow the
        // context's locale at that moment.
        names = new String[]{
                mContext.getString(R.string.header_tv1),
                mContext.getString(R.string.grid_games),
                mContext.getString(R.string.grid_sports),
                mContext.getString(R.string.header_tv6),
                mContext.getString(R.string.tab07_tv),
                mContext.getString(R.string.login_btn)
        };
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // There is no holder here. Both views are looked up again on every call, which costs
        // little for six cells.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_g_adapter, null);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView name = (TextView) view.findViewById(R.id.name);
        // The colour is set as the icon's background, so any image set on the icon would draw over
        // it.
        icon.setBackgroundColor(colors[position]);
        name.setText(names[position]);
        return view;
    }

}

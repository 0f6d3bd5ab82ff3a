/*
 * Binds a list of achievements to list rows. Because the list is held by reference, edits the
 * caller makes to it show up after notifyDataSetChanged. Edits made without that call can leave
 * getCount out of step with the list.
 */
package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.enjoy.AchievementEnjoy;

import java.util.List;

/**
 * Achievement rows: name, author and brief. The caller's list is kept by reference.
 */
public class AchievementAdapter extends BaseAdapter {

    List<AchievementEnjoy> list;
    Context mContext;

    public AchievementAdapter(Context mContext, List<AchievementEnjoy> list) {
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
        // The id is the position, so it does not stay with an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A layout is inflated only when there is no recycled row. The holder stored in the tag
        // lets reused rows skip the findViewById lookups.
        if (view == null) {
            // Inflating with a null parent drops the layout params declared on the row layout's
            // root.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_achievement_adapter, null);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.author = (TextView) view.findViewById(R.id.author);
            holder.brief = (TextView) view.findViewById(R.id.brief);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        AchievementEnjoy item = list.get(position);
        holder.name.setText(item.getName());
        // The author is prefixed with a fixed label. A null author is shown as the text "null"
        // after it, because of string concatenation.
        holder.author.setText("作者:" + item.getAuthor());
        holder.brief.setText(item.getBrief());
        return view;
    }

    class ViewHolder {
        TextView name, author, brief;
    }

}

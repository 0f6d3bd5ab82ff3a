/*
 * Binds training records to list rows. Each row is inflated once, and its five views are cached in
 * a ViewHolder stored as the view's tag, so recycled rows skip the findViewById lookups. getCount,
 * getItem and getView all read the same list field directly.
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
import com.dorvodex.llonline.android.enjoy.TrainingAEnjoy;
import com.dorvodex.llonline.android.util.ImageUtils;

import java.util.List;

/**
 * Training agency, club and court rows: cover image, name, contact, phone and address. The
 * caller's list is kept by reference.
 */
public class TrainingAAdapter extends BaseAdapter {

    List<TrainingAEnjoy> list;
    Context mContext;

    public TrainingAAdapter(Context mContext, List<TrainingAEnjoy> list) {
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
        // The position doubles as the id, so an id follows the slot, not the record, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // Inflated with a null parent, so the layout root's own layout parameters are not
            // applied against the list.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_training_a_adapter, null);
            holder = new ViewHolder();
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.contact = (TextView) view.findViewById(R.id.contact);
            holder.phone = (TextView) view.findViewById(R.id.phone);
            holder.address = (TextView) view.findViewById(R.id.address);
            // The else branch reads this tag back when the list hands in a recycled row.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Every field is set on each call, so a recycled row never keeps the previous record's
        // text.
        TrainingAEnjoy item = list.get(position);
        holder.name.setText(item.getName());
        // A null field still gets its label, followed by "null", because string concatenation
        // renders null that way.
        holder.contact.setText("联系人:" + item.getContact());
        holder.phone.setText("电话:" + item.getPhone());
        holder.address.setText("地址:" + item.getAddress());
        // Image load errors are printed and swallowed, so one bad record does not stop the row
        // from being returned.
        try {
            ImageUtils.disImageLoad(mContext, item.getImage(), holder.img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * One holder per inflated row, holding the views getView fills.
     */
    class ViewHolder {
        ImageView img;
        TextView name, contact, phone, address;
    }

}

/*
 * Does the same job as ListAdapter for a RecyclerView. The view lookup happens once per holder
 * instead of on every bind.
 */
package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.enjoy.XinWenEnjoy;

import java.util.List;

/**
 * The RecyclerView form of ListAdapter: article rows (title and time) in the same row layout. The
 * caller's list is kept by reference.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    List<XinWenEnjoy> list;
    Context mContext;

    public RecyclerViewAdapter(Context mContext, List<XinWenEnjoy> list) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false keeps the row layout's own params.
        // RecyclerView then attaches the view itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_list_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The holder already has its views, so binding only sets text. A null name or time gives
        // empty text.
        holder.name.setText(list.get(position).getName());
        holder.time.setText(list.get(position).getTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Being static, the holder keeps no hidden reference to the adapter. Its two lookups run once,
     * in the constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, time;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            time = (TextView) view.findViewById(R.id.time);
        }
    }

}

package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.enjoy.FoundEnjoy;
import com.dorvodex.llonline.android.util.BitmapTask;

import java.util.List;
import java.util.Map;

/**
 * Video/resource rows: a frame of the video, name and time. Frames are grabbed by BitmapTask and
 * cached in the caller's map under the row position. The caller's list and map are kept by
 * reference.
 */
public class FoundAdapter extends BaseAdapter {

    List<FoundEnjoy> list;
    Map<Integer, Bitmap> map;
    Context mContext;

    public FoundAdapter(Context mContext, List<FoundEnjoy> list, Map<Integer, Bitmap> map) {
        this.list = list;
        this.map = map;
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
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_found_adapter, null);
            holder = new ViewHolder();
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.time = (TextView) view.findViewById(R.id.time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        FoundEnjoy item = list.get(position);
        holder.name.setText(item.getName());
        holder.time.setText(item.getCreatTime());
        // A recycled row may still be loading another row's frame; that task is cancelled first.
        if (BitmapTask.cancelPotentialWork(item.getUrl(), holder.img)) {
            new BitmapTask(holder.img, mContext, position, map).loadImage(item.getUrl(), holder.img, position);
        }
        return view;
    }

    class ViewHolder {
        ImageView img;
        TextView name, time;
    }

}

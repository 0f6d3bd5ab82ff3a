/*
 * Binds match entries to list rows. Each row shows the poster image, name, type, time and a status
 * label derived from match_status. The status is first normalised through Config.doubleTrans2,
 * then mapped to a label, and the status view is hidden when the result is empty. Failures in
 * parsing or image loading are logged rather than stopping the row from rendering.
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
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.GameEnjoy;
import com.dorvodex.llonline.android.util.ImageUtils;

import java.util.List;

/**
 * Match rows: poster, name, type, time and status. match_status 1/2/3 (Gson may give "1.0") is
 * shown as 报名中/进行中/已结束; any other value is shown as it is. The caller's list is kept by
 * reference.
 */
public class GameAdapter extends BaseAdapter {

    List<GameEnjoy> list;
    Context mContext;

    public GameAdapter(Context mContext, List<GameEnjoy> list) {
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
        // This uses the same holder recycling as the other adapters, so a recycled row must have
        // every field set again on each bind.
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_game_adapter, null);
            holder = new ViewHolder();
            holder.img = (ImageView) view.findViewById(R.id.img);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.type = (TextView) view.findViewById(R.id.type);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.status = (TextView) view.findViewById(R.id.status);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        GameEnjoy item = list.get(position);
        holder.name.setText(item.getName());
        holder.type.setText(item.getType());
        holder.time.setText(item.getCreateTime());
        // This is the raw value, kept as the fallback when normalising fails.
        String status = item.getMatch_status();
        // A null or non-numeric value makes Double.valueOf throw. The catch leaves status
        // unchanged, so, for example, "open" is shown as "open".
        try {
            status = Config.doubleTrans2(Double.valueOf(status));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Switching on a null String throws NullPointerException, so null is mapped to "". That
        // empty string falls through to default.
        switch (status == null ? "" : status) {
            case "1":
                holder.status.setText("报名中");
                break;
            case "2":
                holder.status.setText("进行中");
                break;
            case "3":
                holder.status.setText("已结束");
                break;
            default:
                holder.status.setText(status);
                break;
        }
        // An empty status, for example from a null match_status, hides the label instead of
        // leaving a blank gap.
        holder.status.setVisibility(holder.status.length() > 0 ? View.VISIBLE : View.GONE);
        try {
            // Errors from the image load are caught so the text fields are still returned.
            ImageUtils.disImageLoad(mContext, item.getPoster(), holder.img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    class ViewHolder {
        ImageView img;
        TextView name, type, time, status;
    }

}

package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.configure.Config;

import java.util.List;
import java.util.Map;

/**
 * Member rows of the unit application (maps from AddPerson1): name, phone and organization, and a
 * delete button. Delete posts message 1 with the row position as an Integer; the caller removes
 * the row. The caller's list is kept by reference.
 */
public class ListUnit1Adapter extends BaseAdapter {

    List<Map> list;
    Context mContext;
    Handler handler;
    // the message a delete posts
    int what = 1;

    public ListUnit1Adapter(Context mContext, List<Map> list, Handler handler) {
        this.list = list;
        this.mContext = mContext;
        this.handler = handler;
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
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_unit1_adapter, null);
        }
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView info = (TextView) view.findViewById(R.id.info);
        TextView delete = (TextView) view.findViewById(R.id.delete);
        name.setText(Config.notNull(list.get(position), "name"));
        info.setText(getInfo(list.get(position)));
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(what, position).sendToTarget();
            }
        });
        return view;
    }

    String getInfo(Map map) {
        return Config.notNull(map, "phone") + "  " + Config.notNull(map, "organization");
    }

}

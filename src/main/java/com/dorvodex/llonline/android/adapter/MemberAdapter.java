package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.enjoy.MemberEnjoy;
import com.dorvodex.llonline.android.util.ImageUtils;

import java.util.List;

/**
 * Editable photo grid. An item with path null is the "add" cell (the caller keeps it last and
 * picks a photo when it is tapped). A photo shows its thumbnail, or loads its path as a URL when
 * it has none, and its delete button posts message 101 with the position as an Integer; the
 * caller removes the item. The caller's list is kept by reference.
 */
public class MemberAdapter extends BaseAdapter {

    List<MemberEnjoy> list;
    Context mContext;
    Handler handler;
    // false hides the delete buttons
    boolean editable = true;

    public MemberAdapter(Context mContext, List<MemberEnjoy> list, Handler handler) {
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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_member_adapter, null);
        }
        ImageView img = (ImageView) view.findViewById(R.id.img);
        TextView add = (TextView) view.findViewById(R.id.add);
        TextView delete = (TextView) view.findViewById(R.id.delete);
        MemberEnjoy item = list.get(position);
        if (item.getPath() == null) {
            // A recycled cell may still have a URL load pending, which would land on this cell.
            Glide.clear(img);
            img.setImageDrawable(null);
            add.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
            return view;
        }
        add.setVisibility(View.GONE);
        if (item.getBitmap() != null) {
            Glide.clear(img);
            img.setImageBitmap(item.getBitmap());
        } else {
            try {
                ImageUtils.disImageLoad(mContext, item.getPath(), img);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (editable) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.obtainMessage(101, position).sendToTarget();
                }
            });
        } else {
            delete.setVisibility(View.GONE);
        }
        return view;
    }

}

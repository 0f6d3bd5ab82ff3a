/*
 * Binds cooperating institutions to list rows. Row building is delegated entirely to
 * UnitlistAdapter.getRow.
 */
package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvodex.llonline.android.enjoy.MechanismEnjoy;

import java.util.List;

/**
 * Cooperating institution rows: the unit row of UnitlistAdapter without the region line. The
 * caller's list is kept by reference.
 */
public class MechanismAdapter extends BaseAdapter {

    List<MechanismEnjoy> list;
    Context mContext;

    public MechanismAdapter(Context mContext, List<MechanismEnjoy> list) {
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
        // The id is the position, so it is not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MechanismEnjoy item = list.get(position);
        // The arguments are passed in order: name, site URL, null where a region would go, and
        // postal address. The recycled view is passed on so getRow can reuse it.
        return UnitlistAdapter.getRow(mContext, view, item.getOrgName(), item.getSiteUrl(), null, item.getPostAddress());
    }

}

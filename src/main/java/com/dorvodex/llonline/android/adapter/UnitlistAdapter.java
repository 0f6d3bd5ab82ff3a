/*
 * Shows organisation records as list rows. getView pulls four strings from the record and hands
 * them to the static getRow, which inflates a row only when there is none to recycle and then
 * fills it. Because getRow takes plain strings and a Context, it does not depend on this adapter's
 * list.
 */
package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.enjoy.UnitEnjoy;

import java.util.List;

/**
 * Unit member rows: organisation name, site, region and postal address. MechanismAdapter shows
 * its rows through getRow as well. The caller's list is kept by reference.
 */
public class UnitlistAdapter extends BaseAdapter {

    List<UnitEnjoy> list;
    Context mContext;

    public UnitlistAdapter(Context mContext, List<UnitEnjoy> list) {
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
        // The position serves as the id, so ids are tied to slots, not records.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        UnitEnjoy item = list.get(position);
        return getRow(mContext, view, item.getOrgName(), item.getSiteUrl(), item.getRegionName(), item.getPostAddress());
    }

    /** Fills an organisation row; a null region hides the region line. */
    static View getRow(Context context, View view, String orgName, String siteUrl, String regionName, String postAddress) {
        // A recycled row is reused as is, and the four lookups below run on every call because no
        // holder is cached.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_unitlist_adapter, null);
        }
        TextView org_name = (TextView) view.findViewById(R.id.org_name);
        TextView site_url = (TextView) view.findViewById(R.id.site_url);
        TextView region_name = (TextView) view.findViewById(R.id.region_name);
        TextView post_address = (TextView) view.findViewById(R.id.post_address);
        org_name.setText(orgName);
        // A null site or address still shows its label, followed by "null", through string
        // concatenation.
        site_url.setText("网址:" + siteUrl);
        // Visibility is set on both branches because a recycled row may still carry the previous
        // record's GONE state.
        if (regionName != null) {
            region_name.setText("地区:" + regionName);
            region_name.setVisibility(View.VISIBLE);
        } else {
            region_name.setVisibility(View.GONE);
        }
        post_address.setText("地址:" + postAddress);
        return view;
    }

}

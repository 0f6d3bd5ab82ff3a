/*
 * Binds a list of BidEnjoy records to rows of the list_bid layout for an AdapterView. getView
 * inflates a row only when no recycled view is offered and caches its child views in a ViewHolder
 * stored as the view's tag. It then fills the name, unit and time labels and styles the status
 * badge from the record's type code. The adapter holds the caller's list by reference, so changes
 * to that list appear on the next bind.
 */
package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.enjoy.BidEnjoy;

import java.util.ArrayList;
import java.util.List;

public class BidAdapter extends BaseAdapter {

	/**
	 * The empty list from the initializer is always replaced in the constructor by the caller's
	 * list, so a null list passed in would make getCount throw.
	 */
	List<BidEnjoy> list=new ArrayList<BidEnjoy>();
	Context mContext;
	public BidAdapter(Context mContext,List<BidEnjoy> list){
		
		this.list=list;
		this.mContext=mContext;
		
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
		// The id is the position itself, so an item's id changes whenever items before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view;
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only once per inflated row.
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.list_bid, null);
			holder=new ViewHolder();
			holder.name=(TextView) view.findViewById(R.id.name);
			holder.unit=(TextView) view.findViewById(R.id.unit);
			holder.createTime=(TextView) view.findViewById(R.id.createTime);
			holder.endTime=(TextView) view.findViewById(R.id.endTime);
			holder.type=(TextView) view.findViewById(R.id.type);
			holder.fenge=(TextView) view.findViewById(R.id.fenge);
			holder.layout_btn=(LinearLayout) view.findViewById(R.id.layout_btn);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		holder.name.setText(list.get(position).getName());
		holder.unit.setText("招标单位:"+list.get(position).getUnit());
		holder.createTime.setText("发布时间:"+list.get(position).getCreateTime());
		holder.endTime.setText("招标截止:"+list.get(position).getEndTime());
		
		// Type codes "1", "2" and "3" each set the badge text, text colour and button background.
		// Any other code leaves a recycled row's previous badge in place, and a null type throws
		// NullPointerException from the string switch.
		switch (list.get(position).getType()) {
		case "1":
			holder.type.setText("招标中");
			holder.type.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.layout_btn.setBackgroundResource(R.color.app_color);
			break;
		case "2":
			holder.type.setText("评标中");
			holder.type.setTextColor(mContext.getResources().getColor(R.color.app_color));
			holder.layout_btn.setBackgroundResource(R.color.split_line);
			break;
		case "3":
			holder.type.setText("已结束");
			holder.type.setTextColor(mContext.getResources().getColor(R.color.login_name));
			holder.layout_btn.setBackgroundResource(R.color.split_line);
			break;
		}
		
		// Only the last row shows fenge. Every other row hides it, which also resets rows recycled
		// from the last position.
		if (position == list.size() - 1) {
			holder.fenge.setVisibility(View.VISIBLE);
		} else {
			holder.fenge.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Holds one row's child views, looked up when the row is inflated and reused on each recycle.
	 */
	class ViewHolder {
		
		TextView name,unit,createTime,endTime,type,fenge;
		LinearLayout layout_btn;
	}

}

/*
 * Binds FamousPEnjoy records to rows of list_famous_person, each with a name and a RoundImageView
 * loaded by ImageUtils.disImageLoad from the record's url. getView inflates a new row on every
 * call and ignores convertView.
 */
package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.enjoy.FamousPEnjoy;
import com.dorvodex.llonline.android.util.ImageUtils;
import com.dorvodex.llonline.android.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class FamousPAdapter extends BaseAdapter {

	List<FamousPEnjoy> list=new ArrayList<FamousPEnjoy>();
	Context mContext;
	public FamousPAdapter(Context mContext,List<FamousPEnjoy> list){
		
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_famous_person, null);
		TextView name=(TextView) view.findViewById(R.id.name);
		TextView fenge=(TextView) view.findViewById(R.id.fenge);
		RoundImageView img=(RoundImageView) view.findViewById(R.id.img);
		
		name.setText(list.get(position).getName());
		
		// If the image load throws, the stack trace is printed and the fenge step is skipped, so
		// that row keeps the layout's default visibility.
		try {
			
			ImageUtils.disImageLoad(mContext, list.get(position).getUrl(), img);
			
			// fenge is shown between rows and hidden after the last one. For example, with 3
			// items, positions 0 and 1 show it and position 2 hides it.
			if (position == list.size() - 1) {
				
				fenge.setVisibility(View.GONE);
			} else {
				fenge.setVisibility(View.VISIBLE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	class ViewHolder{
		
		TextView name,fenge;
		RoundImageView img;
		
	}

}

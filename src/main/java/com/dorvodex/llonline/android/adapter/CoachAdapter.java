/*
 * Binds CoachEnjoy records to rows of the list_referee layout, showing name, level, a gender text
 * converted by Config.changeGander, and an icon loaded through ImageUtils.disImageLoad2. getView
 * inflates a fresh row on every call and ignores convertView, so no state from an earlier position
 * carries over.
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
import com.dorvodex.llonline.android.enjoy.CoachEnjoy;
import com.dorvodex.llonline.android.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class CoachAdapter extends BaseAdapter {

	List<CoachEnjoy> list=new ArrayList<CoachEnjoy>();
	Context mContext;
	public CoachAdapter(Context mContext,List<CoachEnjoy> list){
		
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
		
		// Because each call builds a new view, nothing from a previous binding needs resetting,
		// but every bind pays for a full inflation.
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_referee, null);
		TextView name=(TextView) view.findViewById(R.id.name);
		TextView level=(TextView) view.findViewById(R.id.level);
		TextView gender=(TextView) view.findViewById(R.id.gender);
		TextView fenge=(TextView) view.findViewById(R.id.fenge);
		ImageView icon=(ImageView) view.findViewById(R.id.icon);
		
		name.setText(list.get(position).getName());
		level.setText(list.get(position).getLevel());
		gender.setText(Config.changeGander(list.get(position).getGender()));
		
		// If the image load throws, the stack trace is printed and the fenge step after it is
		// skipped, so that row keeps the layout's default visibility.
		try {
			ImageUtils.disImageLoad2(mContext, list.get(position).getIcon(), icon);
			
			// Only the last row shows fenge. For example, with 4 items only position 3 shows it.
			if (position == list.size() - 1) {
				
				fenge.setVisibility(View.VISIBLE);
			} else {
				fenge.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	class ViewHolder {

		TextView name,level,gender,fenge;
		ImageView icon;
	}

}

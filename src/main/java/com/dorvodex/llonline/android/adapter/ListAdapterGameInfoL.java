/*
 * Shows each item as a form of up to nine label/value pairs in list_game_info_l rows, and opens
 * the EnrollInfo activity when a row is tapped. Each list element is a List of Maps: entry k fills
 * row rk, with the map's "label" going into namek and its "value" into the EditText name_edk
 * through Config.setTextNotNull. A tap reads a separate List<Map> at the same position, so
 * setItems must be called before any tap, and items must be at least as long as list.
 */
package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.info.EnrollInfo;
import com.dorvodex.llonline.android.configure.Config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListAdapterGameInfoL extends BaseAdapter {

	/**
	 * Each element is one form, a List of Maps, held by reference from the constructor.
	 */
	List<List<Map<String,String>>> list=new ArrayList<List<Map<String,String>>>();
	Context mContext;
	/**
	 * Runs parallel to list by position. Each map is cast to Serializable when passed as the "map"
	 * extra, so a map that is not Serializable throws ClassCastException on tap.
	 */
	List<Map> items;

	public ListAdapterGameInfoL(Context mContext,List<List<Map<String,String>>> list){
		
		this.list=list;
		this.mContext=mContext;
		
	}
	
	public void setItems(List<Map> items){
		
		this.items=items;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A fresh row is inflated on every call, so rows r1 to r9 start at the layout's default
		// visibility, and only rows for entries that are present are made visible.
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_game_info_l, null);
		ViewHolder holder=new ViewHolder();
		holder.ly=(LinearLayout) view.findViewById(R.id.ly);
		holder.r1=(RelativeLayout) view.findViewById(R.id.r1);
		holder.r2=(RelativeLayout) view.findViewById(R.id.r2);
		holder.r3=(RelativeLayout) view.findViewById(R.id.r3);
		holder.r4=(RelativeLayout) view.findViewById(R.id.r4);
		holder.r5=(RelativeLayout) view.findViewById(R.id.r5);
		holder.r6=(RelativeLayout) view.findViewById(R.id.r6);
		holder.r7=(RelativeLayout) view.findViewById(R.id.r7);
		holder.r8=(RelativeLayout) view.findViewById(R.id.r8);
		holder.r9=(RelativeLayout) view.findViewById(R.id.r9);
		holder.name1=(TextView) view.findViewById(R.id.name1);
		holder.name2=(TextView) view.findViewById(R.id.name2);
		holder.name3=(TextView) view.findViewById(R.id.name3);
		holder.name4=(TextView) view.findViewById(R.id.name4);
		holder.name5=(TextView) view.findViewById(R.id.name5);
		holder.name6=(TextView) view.findViewById(R.id.name6);
		holder.name7=(TextView) view.findViewById(R.id.name7);
		holder.name8=(TextView) view.findViewById(R.id.name8);
		holder.name9=(TextView) view.findViewById(R.id.name9);
		holder.name_ed1=(EditText) view.findViewById(R.id.name_ed1);
		holder.name_ed2=(EditText) view.findViewById(R.id.name_ed2);
		holder.name_ed3=(EditText) view.findViewById(R.id.name_ed3);
		holder.name_ed4=(EditText) view.findViewById(R.id.name_ed4);
		holder.name_ed5=(EditText) view.findViewById(R.id.name_ed5);
		holder.name_ed6=(EditText) view.findViewById(R.id.name_ed6);
		holder.name_ed7=(EditText) view.findViewById(R.id.name_ed7);
		holder.name_ed8=(EditText) view.findViewById(R.id.name_ed8);
		holder.name_ed9=(EditText) view.findViewById(R.id.name_ed9);
		
		// The click captures this bind's position and sends that position's items map, along with
		// fixed string extras, to EnrollInfo.
		holder.ly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(mContext,EnrollInfo.class);
				intent.putExtra("map", (Serializable)items.get(position)); 
				intent.putExtra("result", "yes");
				intent.putExtra("type", "match");
				intent.putExtra("submit", "no");
				mContext.startActivity(intent);
			}
			
		});
		
	    List<Map<String,String>> listUp=list.get(position);
	    
	    // A null form fills no rows and leaves the layout defaults.
	    if(listUp!=null){
	    	
	    	// fall through on purpose: show every row up to the list size
	    	switch (listUp.size()) {
			// Example: size 3 enters at case 3 and runs cases 3, 2 and 1, filling r3, r2 and r1
			// from indices 2, 1 and 0. A size of 0 or above 9 matches no case, so no row is filled
			// at all.
			case 9:
				Map map9=listUp.get(8);
				holder.r9.setVisibility(View.VISIBLE);
				Config.setTextNotNull(holder.name9, map9, "label");
				Config.setTextNotNull(holder.name_ed9,map9, "value",false);
			
			case 8:
				Map map8=listUp.get(7);
				holder.r8.setVisibility(View.VISIBLE);
				Config.setTextNotNull(holder.name8, map8, "label");
				Config.setTextNotNull(holder.name_ed8,map8, "value",false);
				
			case 7:
				Map map7=listUp.get(6);
				holder.r7.setVisibility(View.VISIBLE);
				Config.setTextNotNull(holder.name7, map7, "label");
				Config.setTextNotNull(holder.name_ed7,map7, "value",false);
				
			case 6:
				Map map6=listUp.get(5);
				holder.r6.setVisibility(View.VISIBLE);
				Config.setTextNotNull(holder.name6, map6, "label");
				Config.setTextNotNull(holder.name_ed6,map6, "value",false);
				
			case 5:
				Map map5=listUp.get(4);
				holder.r5.setVisibility(View.VISIBLE);
				Config.setTextNotNull(holder.name5, map5, "label");
				Config.setTextNotNull(holder.name_ed5,map5, "value",false);
				
				
			case 4:
				Map map4=listUp.get(3);
				holder.r4.setVisibility(View.VISIBLE);
				Config.setTextNotNull(holder.name4, map4, "label");
				Config.setTextNotNull(holder.name_ed4,map4, "value",false);
				
			case 3:
				Map map3=listUp.get(2);
				holder.r3.setVisibility(View.VISIBLE);
				Config.setTextNotNull(holder.name3, map3, "label");
				Config.setTextNotNull(holder.name_ed3,map3, "value",false);
				
			case 2:
				Map map2=listUp.get(1);
				holder.r2.setVisibility(View.VISIBLE);
				Config.setTextNotNull(holder.name2, map2, "label");
				Config.setTextNotNull(holder.name_ed2,map2, "value",false);
				
			case 1:
				Map map1=listUp.get(0);
				holder.r1.setVisibility(View.VISIBLE);
				Config.setTextNotNull(holder.name1, map1, "label");
				Config.setTextNotNull(holder.name_ed1,map1, "value",false);
				
			}
	    }
		
		return view;
	}
	
	/**
	 * A new holder is built on each getView and never stored as a tag, so it only groups the
	 * lookups for this one bind.
	 */
	class ViewHolder {
		LinearLayout ly;
		
		RelativeLayout r1,r2,r3,r4,r5,r6,r7,r8,r9;
		TextView name1,name2,name3,name4,name5,name6,name7,name8,name9;
		EditText name_ed1,name_ed2,name_ed3,name_ed4,name_ed5,name_ed6,name_ed7,name_ed8,name_ed9;
	}

}

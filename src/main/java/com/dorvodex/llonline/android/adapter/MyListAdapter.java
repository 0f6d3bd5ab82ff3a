/*
 * Shows a list of options as check boxes and records the checked rows in map, keyed by row
 * position with the 1-based option number as value. Each change goes out through the shared
 * handler: message 6 with obj 1 when the first row is checked or -1 when the last is unchecked,
 * then message 7 carrying retMap after map is stored in it under id.
 */
package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dorvodex.llonline.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyListAdapter extends BaseAdapter {
	
	List list=new ArrayList();
	Context mContext;
	Handler handler;
	String id;
	public MyListAdapter(Context context,List data,Handler handler,String id,Map retMap){
		this.list=data;
		this.mContext=context;
		this.handler=handler;
		this.id=id;
		this.retMap=retMap;
		map=new HashMap();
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
	Map map;
	Map retMap;
	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		
		// A fresh row is inflated on every call, so the check state is never taken from a recycled
		// view but rebuilt from map below.
		view=LayoutInflater.from(mContext).inflate(R.layout.mylist_layout, null);
		CheckBox cb=(CheckBox) view.findViewById(R.id.checkBox);
		
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(!map.containsKey(position)){
						// Checking row 2 stores 2→3; if that is the only entry, size is 1 and
						// message 6 goes out with obj 1.
						map.put(position, position+1);
						if(map.size()==1){
							handler.obtainMessage(6,1).sendToTarget();
						}
					}
				}else{
					if(map.containsKey(position)){
						map.remove(position);
						if(map.size()==0){
							handler.obtainMessage(6,-1).sendToTarget();
						}
					}
				}
				
				
				retMap.put(id, map);
				handler.obtainMessage(7, retMap).sendToTarget();
			}
		});
		// The listener is attached before this, so a state change made here also runs it.
		if(map.containsKey(position)){
			cb.setChecked(true);
		}else{
			cb.setChecked(false);
		}
		
		cb.setText(list.get(position).toString());
		return view;
	}
	
	

}

/*
 * Binds PlayerListEnjoy items to rows of the playerlist_header layout, reusing recycled rows
 * through a ViewHolder stored as the view tag. Each row shows the name, the vs and vs-time texts
 * and a poster loaded by ImageUtils, and picks a play icon from the item's live status; the fenge
 * view is hidden on the last row only.
 */
package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.PlayerListEnjoy;
import com.dorvodex.llonline.android.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayerListAdapter extends BaseAdapter {
	
	List<PlayerListEnjoy> list=new ArrayList<>();
	Context mContext;
	
	public PlayerListAdapter(Context context,List<PlayerListEnjoy> l){
		this.list=l;
		this.mContext=context;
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
		ViewHolder viewHolder;
		// Views are looked up only when a new row is inflated; a recycled row gives back its
		// holder from the tag, so setTag must stay paired with this branch.
		if(view==null){
			view=LayoutInflater.from(mContext).inflate(R.layout.playerlist_header, null);
			viewHolder=new ViewHolder();
			
			viewHolder.name=(TextView) view.findViewById(R.id.desc);
			viewHolder.vs=(TextView) view.findViewById(R.id.vs);
			viewHolder.vs_time=(TextView) view.findViewById(R.id.vs_time);
			viewHolder.img=(ImageView) view.findViewById(R.id.img);
			viewHolder.play_icon=(ImageView) view.findViewById(R.id.play_icon);
			viewHolder.end_play=(RelativeLayout) view.findViewById(R.id.end_play);
			viewHolder.fenge=(TextView) view.findViewById(R.id.fenge);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) view.getTag();
		}
		
		viewHolder.name.setText(list.get(position).getName());
		// Both branches set fenge's visibility, since a recycled row may still carry the last
		// row's INVISIBLE state.
		if(position==list.size()-1){
			viewHolder.fenge.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.fenge.setVisibility(View.VISIBLE);
		}
		// A failure in any of these three steps is printed and skips the ones after it, while the
		// name and divider are already set.
		try {
			viewHolder.vs.setText(list.get(position).getVs());
			
			viewHolder.vs_time.setText(list.get(position).getVsTime());
			ImageUtils.disImageLoad(mContext,list.get(position).getPoster(),viewHolder.img);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Config.doubleTrans2 turns the live status, parsed as a double, into the string matched
		// here: "1" and "2" show their icons with end_play gone, "3" shows play_4 with end_play
		// visible; any other string leaves both views as they were.
		switch(Config.doubleTrans2(Double.valueOf(list.get(position).getLive_status()))){
		case "1":
			viewHolder.play_icon.setImageResource(R.mipmap.play_1);
			viewHolder.end_play.setVisibility(View.GONE);
			break;
		case "2":
			viewHolder.play_icon.setImageResource(R.mipmap.play_2);
			viewHolder.end_play.setVisibility(View.GONE);
			break;
		case "3":
			viewHolder.play_icon.setImageResource(R.mipmap.play_4);
			viewHolder.end_play.setVisibility(View.VISIBLE);
			break;
		
		}
		
		return view;
	}
	
	class ViewHolder{
		TextView name;
		TextView vs;
		TextView vs_time;
		TextView fenge;
		ImageView img;
		ImageView play_icon;
		RelativeLayout end_play;
	}

}

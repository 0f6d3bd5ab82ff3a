/*
 * Binds RefereeEnjoy items to list_referee rows showing name, level, gender as converted by
 * Config.changeGander, and an icon loaded through ImageUtils.disImageLoad2.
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
import com.dorvodex.llonline.android.enjoy.RefereeEnjoy;
import com.dorvodex.llonline.android.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class RefereeAdapter extends BaseAdapter {
	
	List<RefereeEnjoy> list=new ArrayList<>();
	Context mContext;
	
	public RefereeAdapter(Context context,List<RefereeEnjoy> l){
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
		// A new row is inflated on each call and the passed-in view is not reused, so no state
		// carries over between rows.
		View mView = LayoutInflater.from(mContext).inflate(R.layout.list_referee, null);
		TextView name=(TextView) mView.findViewById(R.id.name);
        
        TextView level=(TextView) mView.findViewById(R.id.level);
        TextView gender=(TextView)mView.findViewById(R.id.gender);
        TextView fenge=(TextView) mView.findViewById(R.id.fenge);
        ImageView icon=(ImageView) mView.findViewById(R.id.icon);
		
		name.setText(list.get(position).getName());
		level.setText(list.get(position).getLevel());
		gender.setText(Config.changeGander(list.get(position).getGender()));
		// If the icon load throws, the exception is printed and the fenge visibility below is not
		// set for that row.
		try {
			
			ImageUtils.disImageLoad2(mContext, list.get(position).getIcon(), icon);
			// Unlike the player list, fenge is shown only on the last row and gone on all others.
			if(position==list.size()-1){
				fenge.setVisibility(View.VISIBLE);
			}else{
				fenge.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mView;
	}

	class ViewHolder{
        TextView name;
        
        TextView level;
        TextView gender;
        TextView fenge;
        ImageView icon;
    }

}

/*
 * Shows enrollment items, each itself a List of values, in swipeable player_table_layout rows, and
 * reports user actions to the caller's Handler as numbered messages. getView binds values by
 * index: the first seven fill fixed text fields, and any later values other than "null" are joined
 * line by line into the other field. The flag field switches edit mode: it widens bottom_wrapper_2
 * to 70dp and enables the add and delete clicks. updataView uses the open state that each row's
 * swipe listener keeps in the swipe tag to close a second open menu.
 */
package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.dorvodex.llonline.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnrollInfoAdapter extends BaseAdapter {
	/**
	 * getView casts each element to List, so elements must be Lists or null.
	 */
	List list=new ArrayList();
	/**
	 * Click listeners read this field at click time, so setFlag affects add and delete at once.
	 * The 70dp width changes only when getView runs again.
	 */
	boolean flag=false;
	Context mContext;
	Handler handler;
	Map map;
	int num=0;
	public EnrollInfoAdapter(Context mContext,List list,boolean flag,Handler handler,Map map,int num){
		this.list = list;
		this.mContext = mContext;
		this.flag=flag;
		this.handler=handler;
		this.map=map;
		this.num=num;
	}
	
	public void setFlag(boolean flag){
		this.flag=flag;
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
	
	/**
	 * When posi is visible, sends message 96 with posi. If start is a different visible row, it
	 * counts the visible rows whose swipe is open and closes the swipe at start when more than one
	 * is open. Example: visible 10 to 14, posi 12, start 11, rows 11 and 13 open, so the set size
	 * is 2, and row 11 closes with its tag reset to 0.
	 */
	public void updataView(int posi,int start,ListView listView){
		
		int visibleFirstPosi = listView.getFirstVisiblePosition();
		int visibleLastPosi = listView.getLastVisiblePosition();
		
		if( posi >= visibleFirstPosi && posi <= visibleLastPosi ){
			handler.obtainMessage(96, posi).sendToTarget();
			
			if( start >= visibleFirstPosi && start <= visibleLastPosi && start!=posi){
				
				// getChildAt indexes only the visible children, so the adapter position is shifted
				// by the first visible position. With start 11 and first visible 10, the child
				// index is 1.
				View view = listView.getChildAt(start - visibleFirstPosi);
				EnrollInfoAdapter.ViewHolder holder=(EnrollInfoAdapter.ViewHolder) view.getTag();
				
				// collect the visible rows whose swipe menu is currently open
				Set<Integer> set=new HashSet<Integer>();
				for(int i=visibleFirstPosi;i<visibleLastPosi+1;i++){
					
					View view1 = listView.getChildAt(i - visibleFirstPosi);
					EnrollInfoAdapter.ViewHolder holder1=(EnrollInfoAdapter.ViewHolder) view1.getTag();
					
					if(holder1.swipe.getTag().equals(1)){
						set.add(i);
					}
				}
				
				
				// A single open swipe is left alone. Closing happens only when at least two
				// visible rows are open at once.
				if(set.size()>1){
					if(holder.swipe.getTag().equals(1)){
						holder.swipe.close();
						holder.swipe.setTag(0);
					}
				}
			}
			
		}
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.player_table_layout, null);
			holder=new ViewHolder();
			
			holder.id=(TextView) convertView.findViewById(R.id.id);
			holder.namev=(TextView) convertView.findViewById(R.id.name);
			holder.sex=(TextView) convertView.findViewById(R.id.sex);
			holder.birthday=(TextView) convertView.findViewById(R.id.birthday);
			holder.height=(TextView) convertView.findViewById(R.id.height);
			holder.weight=(TextView) convertView.findViewById(R.id.weight);
			holder.id_card=(TextView) convertView.findViewById(R.id.id_card);
			holder.other=(TextView) convertView.findViewById(R.id.other);
			
			holder.add_layout=(LinearLayout) convertView.findViewById(R.id.add_layout);
			holder.bottom_wrapper_2=(LinearLayout) convertView.findViewById(R.id.bottom_wrapper_2);
			
			holder.delete=(ImageView) convertView.findViewById(R.id.delete);
			holder.swipe=(SwipeLayout) convertView.findViewById(R.id.swipe);
		
			// The swipe tag records the state for updataView: 1 is open, 0 is closed. The listener is
			// added once per row view and reports the position of its latest bind.
			holder.swipe.addSwipeListener(new SwipeLayout.SwipeListener() {

				@Override
				public void onStartOpen(SwipeLayout layout) {
				}
			
				@Override
				public void onOpen(SwipeLayout layout) {
					holder.swipe.setTag(1);
					handler.obtainMessage(97,holder.position).sendToTarget();
				}

				@Override
				public void onStartClose(SwipeLayout layout) {
				}

				@Override
				public void onClose(SwipeLayout layout) {
					holder.swipe.setTag(0);
				}

				@Override
				public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
				}

				@Override
				public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
				}
			});
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This is set on every bind, recycled rows included, because the swipe listener is created
		// only once per row view.
		holder.position=position;
		
		if(flag){
			// applyDimension turns 70dp into pixels for the current screen, for example 140 px at
			// density 2.0. The other branch gives width 0, so no menu area shows outside edit
			// mode.
			FrameLayout.LayoutParams params=new FrameLayout.LayoutParams((int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP , 70 , mContext.getResources().getDisplayMetrics()), FrameLayout.LayoutParams.MATCH_PARENT);
			holder.bottom_wrapper_2.setLayoutParams(params);
		}else{
			 FrameLayout.LayoutParams params=new FrameLayout.LayoutParams( 0, FrameLayout.LayoutParams.MATCH_PARENT);
			 holder.bottom_wrapper_2.setLayoutParams(params);
		}
		
		// Listeners are set again on every bind, so they capture this bind's position.
		// setOnClickListener replaces the listener from the view's previous item.
		holder.add_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(flag){
					
					handler.obtainMessage(98, position).sendToTarget();
				}
			}
		});
		
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(flag){
					
					// Removes the item at the position captured at bind time. The adapter itself
					// does not refresh, and message 99 carries no arguments, so the Handler's
					// owner must redraw the list.
					list.remove(position);
					handler.obtainMessage(99).sendToTarget();
				}
			}
		});
		
		// A recycled row first hides the texts of its previous item.
		for(TextView tv : new TextView[]{holder.id,holder.namev,holder.sex,holder.birthday,holder.height,holder.weight,holder.id_card,holder.other}){
			tv.setVisibility(View.GONE);
		}
		// Collects values from index 7 onward, each followed by "\r\n".
		StringBuffer sb=new StringBuffer();
		// A null item skips the loop, leaving every text field hidden.
		List itemList=(List) list.get(position);
		if(itemList!=null){
			
			for(int i=0;i<itemList.size();i++){
				
				switch (i) {
				case 0:
					// Skips values whose text is the literal "null". A null element throws at
					// toString before this check.
					if(itemList.get(0).toString()!=null&&!itemList.get(0).toString().equals("null")){
						
						holder.id.setText(itemList.get(0).toString());
						holder.id.setVisibility(View.VISIBLE);
					}
					break;
				case 1:
					if(itemList.get(1).toString()!=null&&!itemList.get(1).toString().equals("null")){
						
						holder.namev.setText(itemList.get(1).toString());
						holder.namev.setVisibility(View.VISIBLE);
					}
					break;
				case 2:
					if(itemList.get(2).toString()!=null&&!itemList.get(2).toString().equals("null")){
						
						holder.sex.setText(itemList.get(2).toString());
						holder.sex.setVisibility(View.VISIBLE);
					}
					break;
				case 3:
					if(itemList.get(3).toString()!=null&&!itemList.get(3).toString().equals("null")){
						
						holder.birthday.setText(itemList.get(3).toString());
						holder.birthday.setVisibility(View.VISIBLE);
					}
					break;
				case 4:
					if(itemList.get(4).toString()!=null&&!itemList.get(4).toString().equals("null")){
						
						holder.height.setText(itemList.get(4).toString());
						holder.height.setVisibility(View.VISIBLE);
					}
					break;
				case 5:
					if(itemList.get(5).toString()!=null&&!itemList.get(5).toString().equals("null")){
						
						holder.weight.setText(itemList.get(5).toString());
						holder.weight.setVisibility(View.VISIBLE);
					}
					break;
				case 6:
					if(itemList.get(6).toString()!=null&&!itemList.get(6).toString().equals("null")){
						
						holder.id_card.setText(itemList.get(6).toString());
						holder.id_card.setVisibility(View.VISIBLE);
					}
					break;
				
				// Every index from 7 up lands here, so any number of extra values goes into the
				// single other field.
				default:
					if(itemList.get(i).toString()!=null&&!itemList.get(i).toString().equals("null")){
						
						sb.append(itemList.get(i).toString()+"\r\n");
					}
					break;
				}
				
			}
		}

		if(sb.length()>0){
			// Removes only the final '\n'. For values "a" and "b", "a\r\nb\r\n" becomes
			// "a\r\nb\r".
			sb.deleteCharAt(sb.length()-1);
			holder.other.setText(sb.toString());
			holder.other.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * One instance is made per inflated row and stored as its tag. position links the row's
	 * once-only swipe listener to the item currently bound.
	 */
	private static class ViewHolder {
		SwipeLayout swipe;
		LinearLayout add_layout;
		ImageView delete;
		LinearLayout bottom_wrapper_2;
		
		TextView id,namev,sex,birthday,height,weight,id_card,other;
		int position;
	}
	
}

/*
 * Renders a questionnaire: each OnlineTEnjoy becomes a numbered question row, either a nested
 * check-box list of options (type "1") or a yes/no radio pair (type "2"). Answers live in
 * adapter-level maps keyed by position so they survive re-inflation, and are sent through the
 * shared handler: message 5 for yes/no answers, and messages 6 and 7 from the nested MyListAdapter
 * instances, whose selections are gathered in retMap under each question id.
 */
package com.dorvodex.llonline.android.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.enjoy.OnlineTEnjoy;
import com.dorvodex.llonline.android.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestAdapter extends BaseAdapter {
	
	List<OnlineTEnjoy> list=new ArrayList<>();
	Context mContext;
	Handler handler;
	public TestAdapter(Context context,List<OnlineTEnjoy> l,Handler handler){
		this.list=l;
		this.mContext=context;
		this.handler=handler;
		// optionAdapters caches each nested adapter by position, and yesNoAnswers holds each yes/no
		// answer by position. retMap is shared by every nested adapter and keyed by question id.
		optionAdapters=new HashMap();
		yesNoAnswers=new HashMap();
		retMap=new HashMap();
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
	Map optionAdapters;
	Map yesNoAnswers;
	Map retMap;

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		OnlineTEnjoy onlineTEnjoy=list.get(position);
		
		
		
		// For a type other than "1" or "2" nothing is inflated, and the question text is set on
		// the view passed in.
		if(onlineTEnjoy.getType().equals("1")){
			view=LayoutInflater.from(mContext).inflate(R.layout.list_test_1, null);
			
			
			MyListView listView=(MyListView) view.findViewById(R.id.listView);
			// Reusing the cached adapter keeps its map of checked rows, which a new adapter would
			// lose each time the row is rebuilt.
			if(optionAdapters.containsKey(position)){
				listView.setAdapter((ListAdapter) optionAdapters.get(position));
				listView.setDivider(null);
			}else{
				// The question id keys this adapter's selections in the shared retMap.
				MyListAdapter myListAdapter=new MyListAdapter(mContext,onlineTEnjoy.getOptions(),handler,onlineTEnjoy.getId(),retMap);
				listView.setAdapter(myListAdapter);
				listView.setDivider(null);
				
				optionAdapters.put(position, myListAdapter);
			}
			
		}else if(onlineTEnjoy.getType().equals("2")){
			view=LayoutInflater.from(mContext).inflate(R.layout.list_test_2, null);
			RadioGroup radioGroup=(RadioGroup) view.findViewById(R.id.radioGroup);
			final RadioButton yes=(RadioButton) view.findViewById(R.id.yes);
			final RadioButton no=(RadioButton) view.findViewById(R.id.no);
			// The saved answer is restored before the listener is attached, so restoring it sends
			// no message 5.
			if(yesNoAnswers.containsKey(position)){
				if(yesNoAnswers.get(position).equals("yes")){
					yes.setChecked(true);
				}else{
					no.setChecked(true);
				}
			}
			

			final View finalView=view;
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int radioButtonId = group.getCheckedRadioButtonId();
					//根据ID获取RadioButton的实例
					RadioButton rb = (RadioButton)finalView.findViewById(radioButtonId);
					Log.v("this", position+"选中"+rb.getText());
					// Only the button whose text equals 是 records "yes"; any other checked button
					// records "no".
					if(rb.getText().equals("是")){
						yesNoAnswers.put(position, "yes");
					}else{
						yesNoAnswers.put(position, "no");
					}
					// Message 5 carries the whole yesNoAnswers map, not just this answer.
					handler.obtainMessage(5,yesNoAnswers).sendToTarget();
				}
			});
			
			
		}
		TextView question=(TextView) view.findViewById(R.id.question);
		// zero-pad single-digit question numbers
		if(position<9){
			// Position 0 shows as "01.", position 8 as "09.", and position 9 as "10.".
			question.setText("0"+(position+1)+"."+onlineTEnjoy.getQuestion());
		}else{
			question.setText((position+1)+"."+onlineTEnjoy.getQuestion());
		}
		
		
		
		return view;
	}
	

}

/*
 * Shows a paged notice history in a fragment, using an AutoListView whose refresh and load
 * callbacks start the requests. The first request and each refresh fetch page 1 with message code
 * 4, and that handler case rebuilds listX. Each load fetches the page held in indexPage with code
 * 3, and that case appends to listX. The handler advances indexPage after a page only when the
 * reply's _meta pageCount shows more pages. Both page cases also set the list's page size and
 * result size from that _meta map.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.NoticeAdapter;
import com.dorvodex.llonline.android.base.BaseFragmnetActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.BidEnjoy;
import com.dorvodex.llonline.android.widget.AutoListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoticeHistory extends BaseFragmnetActivity implements AutoListView.OnRefreshListener,AutoListView.OnLoadListener,AdapterView.OnItemClickListener{
	AutoListView lstv;
	List<BidEnjoy> listX;
	NoticeAdapter noticeAdapter;
	LinearLayout inset_ly;
	List<Map> items;
	/**
	 * Next page number to request. It starts at 1 and is reset to 1 on refresh.
	 */
	int indexPage;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list_base_re, container,false);
		// setHandler runs first because initControl passes handler to the first request, and
		// reflaceView must find lstv before initControl sets its adapter.
		setHandler();
		reflaceView(v);
		initControl();
		
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this); 
		return v;
	}
	@Override
	public void reflaceView(View view) {
		inset_ly = (LinearLayout)view.findViewById(R.id.inset_ly);
		lstv = (AutoListView)view.findViewById(R.id.listView);
		lstv.setOnItemClickListener(this);	
	}

	@Override
	public void setHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				// first page: replaces the list
				case 4:
					try{
						Gson gson=new Gson();
						Map<String,Object> mp=gson.fromJson((String)msg.obj,Map.class);
						// A reply without an items key is ignored, including the completion calls
						// at the end.
						if(mp.containsKey("items")){
							listX.clear();
							// items holds only the raw maps of the latest page, and case 3 refills
							// it.
							items=(List)mp.get("items");
							Log.v("thss", "items.size  "+items.size());
							for(int i=0;i<items.size();i++){
								Map mp2=items.get(i);
								BidEnjoy info=new BidEnjoy();
								// A missing key leaves the field unset, while a key with a null
								// value stores an empty string. The body text goes into the unit
								// field.
								if(mp2.containsKey("name")){
									if(mp2.get("name")!=null){
										info.setName(mp2.get("name").toString());
									}else{
										info.setName("");
									}
								}
								if(mp2.containsKey("body")){
									if(mp2.get("body")!=null){
										info.setUnit(mp2.get("body").toString());
									}else{
										info.setUnit("");
									}
								}
								if(mp2.containsKey("create_time")){
									if(mp2.get("create_time")!=null){
										info.setCreateTime(Config.getStrTime2(mp2.get("create_time").toString()));
									}else{
										info.setCreateTime("");
									}
								}
								
								listX.add(info);
							}
							if(listX.size()>0){
								inset_ly.setVisibility(View.GONE);
							}else{
								inset_ly.setVisibility(View.VISIBLE);
							}
							Map mls=(Map)mp.get("_meta");
							// Gson parses numbers as Double, so a perPage of 10 arrives as 10.0
							// and goes through Config.doubleTrans2 before Integer.valueOf.
							lstv.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(mls.get("perPage").toString()).doubleValue())));
							// Example with pageCount 3: after the first reply, 2 > 3 is false, so
							// indexPage becomes 2. After page 2 it becomes 3. After page 3, 4 > 3
							// holds, so indexPage stays 3 and the result size is set to 1 instead
							// of perPage. With pageCount 1, the first reply already takes the
							// size-1 branch.
							if(indexPage+1>Integer.valueOf(Config.doubleTrans2(Double.valueOf(mls.get("pageCount").toString()).doubleValue()))){
								lstv.setResultSize(1);
							}else{
								indexPage++;
								lstv.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(mls.get("perPage").toString()).doubleValue())));
							}
							noticeAdapter.notifyDataSetChanged();
							// Both completion calls run, because the same case serves the first
							// request and every refresh.
							lstv.onRefreshComplete();
							lstv.onLoadComplete();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				case 400:
					try{
						Gson gson=new Gson();
						Map mp=gson.fromJson((String)msg.obj,Map.class);
						if(mp.containsKey("message")){
							Toast.makeText(getActivity(), mp.get("message").toString(), Toast.LENGTH_SHORT).show();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				// An error reply ends a refresh or load, leaving the rows as they were.
				case 500:
					lstv.onRefreshComplete();
					lstv.onLoadComplete();
					break;
				// next page: appends to the list
				case 3:
					try{
						Gson gson=new Gson();
						Map<String,Object> mp=gson.fromJson((String)msg.obj,Map.class);
						if(mp.containsKey("items")){
							// items must already hold the list from a case 4 reply. It is emptied
							// and refilled with this page, while listX keeps earlier pages and
							// grows.
							items.clear();
							items.addAll((List)mp.get("items"));
							for(int i=0;i<items.size();i++){
								Map mp2=items.get(i);
								BidEnjoy info=new BidEnjoy();
								if(mp2.containsKey("name")){
									if(mp2.get("name")!=null){
										info.setName(mp2.get("name").toString());
									}else{
										info.setName("");
									}
								}
								if(mp2.containsKey("body")){
									if(mp2.get("body")!=null){
										info.setUnit(mp2.get("body").toString());
									}else{
										info.setUnit("");
									}
								}
								if(mp2.containsKey("create_time")){
									if(mp2.get("create_time")!=null){
										info.setCreateTime(Config.getStrTime2(mp2.get("create_time").toString()));
									}else{
										info.setCreateTime("");
									}
								}
								
								listX.add(info);
							}
							// The paging update matches case 4, so indexPage moves past the page
							// just appended only if more pages remain.
							Map mls=(Map)mp.get("_meta");
							lstv.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(mls.get("perPage").toString()).doubleValue())));
							if(indexPage+1>Integer.valueOf(Config.doubleTrans2(Double.valueOf(mls.get("pageCount").toString()).doubleValue()))){
								lstv.setResultSize(1);
							}else{
								indexPage++;
								lstv.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(mls.get("perPage").toString()).doubleValue())));
							}
							noticeAdapter.notifyDataSetChanged();
							lstv.onRefreshComplete();
							lstv.onLoadComplete();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					// closeProgress runs whether or not the parse above succeeded.
					AppManager.getInstances().closeProgress();
					break;
				}
			}
		};
	}
	@Override
	public void initControl() {
		Config.setFoot(getActivity().getWindow(),1, getResources());
		listX=new ArrayList<BidEnjoy>();
		noticeAdapter=new NoticeAdapter(getActivity(), listX);
		lstv.setAdapter(noticeAdapter);
		indexPage=1;
		// NOTICE_HISTORY is a format string whose placeholder takes the page number.
		String url=String.format(AppConstants.SERVER_URL+AppConstants.NOTICE_HISTORY,indexPage);
		upLoadGet(url,"",handler,4,false);
	}
	@Override
	public void onLoad() {
		Log.v("this", "onLoad()  ");
		// indexPage already holds the next page here, because the handler advanced it after the
		// previous reply. Code 3 makes the reply append.
		String url=String.format(AppConstants.SERVER_URL+AppConstants.NOTICE_HISTORY,indexPage);
		upLoadGet(url,"",handler,3,false);
	}
	@Override
	public void onRefresh() {
		Log.v("this", "onRefresh()  ");
		// Resetting to 1 and using code 4 makes the reply clear listX and restart paging.
		indexPage=1;
		String url=String.format(AppConstants.SERVER_URL+AppConstants.NOTICE_HISTORY,indexPage);
		upLoadGet(url,"",handler,4,false);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
	}
	
}

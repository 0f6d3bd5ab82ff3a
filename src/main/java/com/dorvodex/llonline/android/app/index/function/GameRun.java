/*
 * Shows a paged list of match records in a fragment, loading page 1 on creation or pull-to-refresh
 * and later pages when the AutoListView asks to load more. Every request goes through upLoadGet
 * with the shared handler: code 4 replaces the list with a first page, and code 3 appends the next
 * one. Both branches turn each raw map into a GameEnjoy row and keep items and listX index-aligned
 * by dropping records that fail. They then read _meta to set the page size, decide whether
 * indexPage advances, and tell the list whether more pages remain. Tapping a row sends its raw map
 * to GameInfo.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.content.Intent;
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
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.GameAdapter;
import com.dorvodex.llonline.android.app.index.info.GameInfo;
import com.dorvodex.llonline.android.base.BaseFragmnetActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.GameEnjoy;
import com.dorvodex.llonline.android.widget.AutoListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameRun extends BaseFragmnetActivity implements AutoListView.OnRefreshListener,
AutoListView.OnLoadListener,AdapterView.OnItemClickListener {
	LinearLayout inset_ly;
	AutoListView listView;
	List<GameEnjoy> listX;
	List<Map> items;
	GameAdapter gameAdapter;
    /**
     * Page the next onLoad will request; reset to 1 by initControl and onRefresh, and raised by a
     * response only while pageCount allows another page.
     */
    int indexPage ;
	@Override      
	public View onCreateView(LayoutInflater inflater,  
			ViewGroup container, Bundle savedInstanceState) { 
		View view=inflater.inflate(R.layout.fragment_game_header, container, false);
		   // setHandler must precede initControl, which sends the first request with handler; the
		   // refresh and load listeners are attached only after that request is issued.
		   setHandler();
		   reflaceView(view);
		   initControl();
		   listView.setOnRefreshListener(this);
		   listView.setOnLoadListener(this);
		   return view;
	} 
	

	public void reflaceView(View view) {
     listView=(AutoListView)view.findViewById(R.id.listView);
     inset_ly=(LinearLayout)view.findViewById(R.id.inset_ly);
	}

	
	public void initControl() {
		listX=new ArrayList<GameEnjoy>();	
		gameAdapter=new GameAdapter(getActivity(), listX);
		listView.setAdapter(gameAdapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
		// 用于获取初始化
		indexPage=1;
		// Code 4 sends this first page to the handler branch that replaces the list.
		upLoadGet(AppConstants.SERVER_URL+AppConstants.GAME_MATCH+"page="+indexPage, "", handler, 4, false);
	}


	

	@SuppressWarnings("unchecked")
	public void setHandler() {
		handler=new Handler(){

			public void handleMessage(Message msg) {
				switch(msg.what){
				case 3:
				try{
					Gson gson = new Gson();
					Map<String, Object> temp =gson.fromJson((String)msg.obj, Map.class);					  
					if(temp.containsKey("items")){
						// keep items aligned with listX so that clicks map to the right entry
						int start=items.size();
						items.addAll((List<Map>)temp.get("items"));
						for(int i=start;i<items.size();i++){
							// Converted as on the first page: a record that fails is dropped from
							// items too.
							try{
							GameEnjoy gameEnjoy=new GameEnjoy(Config.notNull(items.get(i),"poster"), Config.notNull(items.get(i),"name"), 
									Config.notNull(items.get(i),"type"), Config.getStrTime3(items.get(i).get("create_time").toString()), 
									Config.notNull(items.get(i),"match_status"));
							listX.add(gameEnjoy);
							}catch(Exception e){
								e.printStackTrace();
								// Stepping i back after the removal keeps the loop on the record
								// that slid into the removed slot.
								items.remove(i--);
							}
						}
						Map _meta = (Map)temp.get("_meta"); 		
						// Gson reads JSON numbers in untyped maps as Double, so perPage and
						// pageCount go through Double.valueOf and Config.doubleTrans2 before
						// Integer.valueOf.
						listView.setPageSize(Integer.valueOf(Config.doubleTrans2
								(Double.valueOf(_meta.get("perPage").toString()))));
					
						// indexPage advances only while another page exists. With pageCount 3, it
						// stays at 3 after page 3 arrives, and the result size of 1 ends the loading.
						if(indexPage+1<=Integer.valueOf(
								Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))){
							indexPage++;
							listView.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
						}else{
							listView.setResultSize(1);
						}
						// Only this load-more branch calls setLoadEnable(true); the replacing
						// branch leaves that setting as it was.
						listView.setLoadEnable(true);
						 gameAdapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						 listView.onLoadComplete();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
				case 400:
					try{
				    	Gson gson = new Gson();  
						Map<String, Object> map =gson.fromJson((String)msg.obj, Map.class); 
						if(map.containsKey("message")){
							Toast.makeText(getActivity(), map.get("message").toString(), Toast.LENGTH_SHORT).show();
						}
						
						}catch(Exception e){
				    	e.printStackTrace();
				    }
			    break;
				case 4:
					try{
					Gson gson = new Gson();  
					Map<String, Object>temp =gson.fromJson((String)msg.obj, Map.class); 
					if(temp.containsKey("items")){
						// listX is cleared rather than reassigned, so the object passed to
						// gameAdapter stays in use, while items is simply replaced by the new
						// page's list.
						listX.clear();
						items=(List<Map>)temp.get("items");
						for(int i=0;i<items.size();i++){
							// Each record has its own try, so a record that fails to convert is
							// skipped, and dropped from items so that rows and items stay aligned,
							// and the rest still load. create_time has no notNull fallback, so it
							// must be present.
							try{
							GameEnjoy gameEnjoy=new GameEnjoy(Config.notNull(items.get(i),"poster"),
									Config.notNull(items.get(i),"name"), 
									Config.notNull(items.get(i),"type"),
									Config.getStrTime3(items.get(i).get("create_time").toString()), 
									Config.notNull(items.get(i),"match_status"));
							listX.add(gameEnjoy);			
							}catch(Exception e){
								e.printStackTrace();
								items.remove(i--);
							}
						}
						// Only the replacing branch updates the empty view; appending pages never
						// hides or shows inset_ly.
						if(listX.size()>0){
							 inset_ly.setVisibility(View.GONE);
						}else{
							 inset_ly.setVisibility(View.VISIBLE);
						}
					
						Map _meta = (Map)temp.get("_meta"); 		
						listView.setPageSize(Integer.valueOf(Config.doubleTrans2
								(Double.valueOf(_meta.get("perPage").toString()))));
					
						// Same page rule as the load-more branch: after page 1 of a 3-page result
						// indexPage becomes 2, so the next onLoad asks for page 2.
						if(indexPage+1<=Integer.valueOf(
								Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))){
							indexPage++;
							listView.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
						}else{
							listView.setResultSize(1);
						}
						gameAdapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						listView.onLoadComplete();
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			  break;
			}
		}
		};
	}
	public void onLoad() {
    Log.v("this", "onLoad()  ");
	// indexPage already names the next unread page, so it is sent as is, and code 3 routes the
	// answer to the appending branch.
	upLoadGet(AppConstants.SERVER_URL+AppConstants.GAME_MATCH+"page="+indexPage, "", handler, 3, false);
    }



	public void onRefresh() {
		Log.v("this", "onRefresh()  ");
		// Resetting to 1 and using code 4 makes the answer replace listX and items instead of
		// adding to them.
		indexPage=1;
		upLoadGet(AppConstants.SERVER_URL+AppConstants.GAME_MATCH+"page="+indexPage, "", handler, 4, false);
   
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent(getActivity(),GameInfo.class);
        // position is shifted down by one before indexing items, so list position 1 opens
        // items.get(0).
        intent.putExtra("map", (Serializable)items.get(position-1));
		startActivity(intent);
	}

	
	
}

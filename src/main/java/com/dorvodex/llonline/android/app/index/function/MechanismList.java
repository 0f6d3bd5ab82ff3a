/*
 * Shows a paged list of records with org_name, site_url and post_address in an AutoListView under
 * a title bar. initControl opens a progress indicator and requests page 1 with code 4; onRefresh
 * does the same, and onLoad requests the page held in indexPage with code 3. In the handler,
 * branch 4 clears listX and takes the new items, while branch 3 appends further rows. Both
 * branches read _meta to set the page size and move indexPage. The progress indicator is closed
 * after either branch and on code 500, and code 400 shows the server's message.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.MechanismAdapter;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.MechanismEnjoy;
import com.dorvodex.llonline.android.widget.AutoListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MechanismList extends BaseActivity implements View.OnClickListener, AutoListView.OnRefreshListener,
AutoListView.OnLoadListener {
	
	TextView title;
	LinearLayout next,back,inset_ly;
	MechanismAdapter mechanismAdapter;
    List<MechanismEnjoy>listX;
    List<Map> items;
     AutoListView lstv;
	/**
	 * Page number sent by the next onLoad; set to 1 before each first-page request and raised only
	 * when _meta.pageCount shows a further page.
	 */
	int indexPage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_base_re);
		reflaceView();
		// setHandler runs before initControl because initControl sends the first request with
		// handler; the refresh and load listeners are attached once that request is out.
		setHandler();
		initControl();
		lstv.setOnRefreshListener(MechanismList.this);
		lstv.setOnLoadListener(MechanismList.this);
	}

	public void reflaceView() {
		 title=(TextView)findViewById(R.id.title);
		 next=(LinearLayout)findViewById(R.id.next);
		 back=(LinearLayout)findViewById(R.id.back);
		 inset_ly=(LinearLayout)findViewById(R.id.inset_ly);
		 lstv=(AutoListView)findViewById(R.id.listView);

	}
	/**
	 * 接受事件
	 */
	public void setHandler() {
		handler=new Handler(){

			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				switch(msg.what){
				//加载
			case 3:
				try{
					Gson gson=new Gson();
					Map<String, Object> map=gson.fromJson((String)msg.obj,Map.class);
					if(map.containsKey("items")){
						// On load-more, items is emptied and refilled with this page only, so it
						// must already hold a list from a code 4 response. Looping from 0 then
						// converts exactly the new records, while listX keeps every page received.
						items.clear();
						items.addAll((List<Map>)map.get("items"));
						for(int i=0;i<items.size();i++){
							Map mp=items.get(i);
							MechanismEnjoy mechanismEnjoy=new MechanismEnjoy();
							// Each field falls back to an empty string when its key is absent or
							// its value is JSON null, so every row gets three non-null strings.
							if(mp.containsKey("org_name")&&mp.get("org_name")!=null){
								mechanismEnjoy.setOrgName(mp.get("org_name").toString());
							}else{
								mechanismEnjoy.setOrgName("");
							}
							if(mp.containsKey("site_url")&&mp.get("site_url")!=null){
								mechanismEnjoy.setSiteUrl(mp.get("site_url").toString());
							}else{
								mechanismEnjoy.setSiteUrl("");
							}
							if(mp.containsKey("post_address")&&mp.get("post_address")!=null){
								mechanismEnjoy.setPostAddress(mp.get("post_address").toString());
							}else{
								mechanismEnjoy.setPostAddress("");
							}
							listX.add(mechanismEnjoy);
						}
						Map _meta = (Map)map.get("_meta"); 		
						// perPage and pageCount arrive as Doubles from Gson's untyped map, hence
						// the Double.valueOf and doubleTrans2 steps before Integer.valueOf.
						lstv.setPageSize(Integer.valueOf(Config.doubleTrans2
								(Double.valueOf(_meta.get("perPage").toString()))));
					
						// With pageCount 2, page 1 moves indexPage to 2 and reports perPage as the
						// result size; page 2 fails the test (3 > 2), so indexPage stays 2 and the
						// result size is 1.
						if(indexPage+1<=Integer.valueOf(
								Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))){
							indexPage++;
							lstv.setResultSize(Integer.valueOf(
									Config.doubleTrans2
									(Double.valueOf(_meta.get("perPage").toString()))));
						}else{
							lstv.setResultSize(1);
						}
						mechanismAdapter.notifyDataSetChanged();
						lstv.onRefreshComplete();
						lstv.onLoadComplete();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// Called outside the try, so the indicator closes even when parsing throws.
				AppManager.getInstances().closeProgress();	
			break;	
			//刷新
			case 4:
				try{
				      Gson gson = new Gson();  
					Map<String, Object> map =gson.fromJson((String)msg.obj, Map.class); 
					if(map.containsKey("items")){
						// listX is cleared in place so the list given to mechanismAdapter stays in
						// use; items is swapped for the new page's list.
						listX.clear();
						items=(List<Map>)map.get("items");
						for(int i=0;i<items.size();i++){
							Map mp=items.get(i);
							MechanismEnjoy mechanismEnjoy=new MechanismEnjoy();
							if(mp.containsKey("org_name")&&mp.get("org_name")!=null){
								mechanismEnjoy.setOrgName(mp.get("org_name").toString());
							}else{
								mechanismEnjoy.setOrgName("");
							}
							if(mp.containsKey("site_url")&&mp.get("site_url")!=null){
								mechanismEnjoy.setSiteUrl(mp.get("site_url").toString());
							}else{
								mechanismEnjoy.setSiteUrl("");
							}
							if(mp.containsKey("post_address")&&mp.get("post_address")!=null){
								mechanismEnjoy.setPostAddress(mp.get("post_address").toString());
							}else{
								mechanismEnjoy.setPostAddress("");
							}
							listX.add(mechanismEnjoy);
						}
						// The empty view is updated only here, on the first page, not when pages
						// are appended.
						if(listX.size()>0){
							 inset_ly.setVisibility(View.GONE);
						}else{
							 inset_ly.setVisibility(View.VISIBLE);
						}
						Map _meta = (Map)map.get("_meta"); 		
						lstv.setPageSize(Integer.valueOf(Config.doubleTrans2
								(Double.valueOf(_meta.get("perPage").toString()))));
					
						if(indexPage+1<=Integer.valueOf(
								Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))){
							indexPage++;
							lstv.setResultSize(Integer.valueOf(
									Config.doubleTrans2
									(Double.valueOf(_meta.get("perPage").toString()))));
						}else{
							lstv.setResultSize(1);
						}				
						mechanismAdapter.notifyDataSetChanged();
						lstv.onRefreshComplete();
						lstv.onLoadComplete();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				AppManager.getInstances().closeProgress();
				break;		      
		     // Reads nothing from msg; it only closes the progress indicator and ends the refresh
		     // and load states of lstv.
		     case 500: 	      
				AppManager.getInstances().closeProgress();	
				lstv.onRefreshComplete();
				lstv.onLoadComplete();
		       break;
		      case 400:
				   try{
			    	Gson gson = new Gson();  
					Map<String, Object> map =gson.fromJson((String)msg.obj, Map.class); 
					// Only a message key in the 400 body is shown; the progress indicator is not
					// closed in this branch.
					if(map.containsKey("message")){
						Toast.makeText(MechanismList.this, map.get("message").toString(), Toast.LENGTH_SHORT).show();
					}
					
					}catch(Exception e){
			    	e.printStackTrace();
			    	
			    }
			    break;
}				
			}
		};
		
	}
	/**
	 * 初始化控制器
	 */
	public void initControl() {
		Config.setFoot(getWindow(), 1, getResources());
		 title.setText(getResources().getString(R.string.basket_tv16));
		 title.setTextColor(getResources().getColor(R.color.white));	 
		 listX=new ArrayList<MechanismEnjoy>();
		 mechanismAdapter=new MechanismAdapter(this,listX);	
		 lstv.setAdapter(mechanismAdapter);	
		back.setOnClickListener(this);	
		// This indicator is closed by branches 3, 4 or 500 of the handler, but not by 400.
		AppManager.getInstances().openProgress(this, "");
		 indexPage=1;
	    // String.format fills indexPage into the joined server URL, and code 4 sends the answer to
	    // the replacing branch.
	    upLoadGet(String.format(AppConstants.SERVER_URL+AppConstants.COOPERATION,indexPage),"", handler,4, false);
	}

	public void onClick(View v) {
		 switch(v.getId()){
		 case  R.id.back:
			 finish();
		 }
		 
	}



	public void onLoad() {
		Log.v("this", "onLoad()  ");
        // The last response has already moved indexPage to the next page, so it is sent unchanged,
        // with code 3 so the rows are appended.
        upLoadGet(String.format(AppConstants.SERVER_URL+AppConstants.COOPERATION,indexPage),"", handler,3, false);
	}

	public void onRefresh() {
		Log.v("this", "onRefresh()  ");
		// Back to page 1 with code 4, so the answer replaces listX and items instead of extending
		// them.
		indexPage=1;
		upLoadGet(String.format(AppConstants.SERVER_URL+AppConstants.COOPERATION,indexPage),"", handler,4, false);
	}
}

/*
 * Shows a paged list of coaches with pull-to-refresh and load-more; the address is built from
 * INDEX_REFEREE_COACH with "coach" and the page number. initControl and onRefresh ask for page 1
 * with code 4, which rebuilds listX; onLoad asks for indexPage with code 3, which appends. Each
 * reply's item maps become CoachEnjoy rows for CoachAdapter, and the reply's _meta data decides
 * whether indexPage moves on. The back button closes the screen.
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
import com.dorvodex.llonline.android.adapter.CoachAdapter;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.CoachEnjoy;
import com.dorvodex.llonline.android.widget.AutoListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 教练员列表模块
 * */
public class CoachList extends BaseActivity implements View.OnClickListener,AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
	LinearLayout back,inset_ly,next;
	AutoListView lstv;
	CoachAdapter coachAdapter;
	/**
	 * The same instance the adapter shows, created once in initControl and then only cleared or
	 * appended.
	 */
	List<CoachEnjoy> listX;//存放转换后的信息
	TextView title;
	/**
	 * Holds only the latest reply's maps: page 1 replaces the list, and each later page clears it
	 * before adding its own.
	 */
	List<Map> items;//未转换的信息
	/**
	 * Next page to request: it starts at 1 and goes up after each reply while pages remain.
	 */
	int indexPage;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_base_re);
		reflaceView();
		// initControl sends the first request with handler, so the handler is built before it;
		// reflaceView runs first so lstv and title exist.
		setHandler();
		initControl();
        lstv.setOnRefreshListener(this);
	    lstv.setOnLoadListener(this);
	}
 
    @Override
	public void reflaceView() {
    	title=(TextView)findViewById(R.id.title);
		next=(LinearLayout)findViewById(R.id.next);
    	back = (LinearLayout) findViewById(R.id.back);
        inset_ly= (LinearLayout) findViewById(R.id.inset_ly);
    	lstv = (AutoListView) findViewById(R.id.listView);
	}
	public void setHandler() {
		// Message codes: 3 appends the next page, 4 replaces the list with page 1, and 400 toasts
		// the server's "message". Exceptions are printed, and 3 and 4 still end the refresh or load.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3:
					try {
						Gson gson = new Gson();
						Map<String,Object> map = gson.fromJson((String) msg.obj, Map.class);
						if(map.containsKey("items")){
							// Because of the clear, the loop below starts at 0 yet converts only
							// the new page, so listX still gains exactly one page.
							items.clear();
							items.addAll((Collection<? extends Map>) map.get("items"));
							for (int i = 0; i < items.size(); i++) {
								Map mp = items.get(i);
								CoachEnjoy coachEnjoy=new CoachEnjoy();	
								// A missing key and a null value both give an empty string, so
								// every CoachEnjoy field is set.
								if(mp.containsKey("name")&&mp.get("name")!=null){
									coachEnjoy.setName(mp.get("name").toString());
								}else{
									coachEnjoy.setName("");
								}
								if(mp.containsKey("level")&&mp.get("level")!=null){
									coachEnjoy.setLevel(mp.get("level").toString());
								}else{
									coachEnjoy.setLevel("");
								}
								if(mp.containsKey("gender")&&mp.get("gender")!=null){
									coachEnjoy.setGender(mp.get("gender").toString());
								}else{
									coachEnjoy.setGender("");
								}
								if(mp.containsKey("photo")&&mp.get("photo")!=null){
									coachEnjoy.setIcon(mp.get("photo").toString());
								}else{
									coachEnjoy.setIcon("");
								}
								listX.add(coachEnjoy);
							}
							Map _meta = (Map) map.get("_meta");
							// Gson parses perPage as a Double, so doubleTrans2 turns it into a
							// string before Integer.valueOf reads it.
							lstv.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
							// Example with pageCount 2: after page 1, indexPage becomes 2 and the
							// result size is perPage; after page 2, 3 exceeds 2, so indexPage
							// stays 2 and the result size is 1.
							if(indexPage+1<=Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))){
								indexPage++;
								lstv.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
							}else{
								lstv.setResultSize(1);
							}
							coachAdapter.notifyDataSetChanged();
							lstv.onRefreshComplete();
							lstv.onLoadComplete();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A reply without items or paging data still ends the refresh or load.
						coachAdapter.notifyDataSetChanged();
						lstv.onRefreshComplete();
						lstv.onLoadComplete();
					}
					// Code-3 replies always call closeProgress, including after a caught
					// exception.
					AppManager.getInstances().closeProgress();
					break;
				case 4:
					try {
						Gson gson = new Gson();
						Map<String,Object> map = gson.fromJson((String) msg.obj, Map.class);
						if(map.containsKey("items")){
							listX.clear();
							// items becomes the reply's list itself, which later code-3 replies
							// clear and refill.
							items = (List<Map>) map.get("items");
							for (int i = 0; i < items.size(); i++) {
								Map mp = items.get(i);
								CoachEnjoy coachEnjoy=new CoachEnjoy();					
								if(mp.containsKey("name")&&mp.get("name")!=null){
									coachEnjoy.setName(mp.get("name").toString());
								}else{
									coachEnjoy.setName("");
								}
								if(mp.containsKey("level")&&mp.get("level")!=null){
									coachEnjoy.setLevel(mp.get("level").toString());
								}else{
									coachEnjoy.setLevel("");
								}
								if(mp.containsKey("gender")&&mp.get("gender")!=null){
									coachEnjoy.setGender(mp.get("gender").toString());
								}else{
									coachEnjoy.setGender("");
								}
								if(mp.containsKey("photo")&&mp.get("photo")!=null){
									coachEnjoy.setIcon(mp.get("photo").toString());
								}else{
									coachEnjoy.setIcon("");
								}
								listX.add(coachEnjoy);
							}
							// The hint layout shows only when page 1 has no coaches.
							if(listX.size()>0){
								inset_ly.setVisibility(View.GONE);
							}else{
								inset_ly.setVisibility(View.VISIBLE);
							}
							Map _meta = (Map) map.get("_meta");
							lstv.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
							if(indexPage+1<=Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))){
								indexPage++;
								lstv.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
							}else{
								lstv.setResultSize(1);
							}
							coachAdapter.notifyDataSetChanged();
							lstv.onRefreshComplete();
							lstv.onLoadComplete();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A reply without items or paging data still ends the refresh or load.
						coachAdapter.notifyDataSetChanged();
						lstv.onRefreshComplete();
						lstv.onLoadComplete();
					}
					break;
					
				case 400:
					try {
						Gson gson = new Gson();
						Map map = gson.fromJson((String) msg.obj, Map.class);
						if (map.containsKey("message")) {
							// Shows the server's message text for a 400 reply, using this activity
							// as the context.
							Toast.makeText(CoachList.this, map.get("message").toString(), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// An error reply ends a refresh or load, leaving the rows as they were.
				case 500:
					lstv.onRefreshComplete();
					lstv.onLoadComplete();
					break;
				default:
					break;
				}
			}
		};
	}
	@Override
	public void initControl() {
		Config.setFoot(getWindow(),1, getResources());
		title.setText(getResources().getString(R.string.basket_tv13));
		title.setTextColor(getResources().getColor(R.color.white));
		listX=new ArrayList<CoachEnjoy>();
        coachAdapter=new CoachAdapter(this, listX);
        lstv.setAdapter(coachAdapter);
    	back.setOnClickListener(this);
		indexPage=1;
		// The format string takes the list type "coach" and then the page number; code 4 sends the
		// reply to the rebuilding branch.
		upLoadGet(String.format(AppConstants.SERVER_URL+AppConstants.INDEX_REFEREE_COACH, "coach",indexPage), "", handler, 4, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onLoad() {
		Log.v("this", "onLoad()  ");
        // Asks for indexPage as the previous reply advanced it; code 3 makes the reply append to
        // listX.
        upLoadGet(String.format(AppConstants.SERVER_URL+AppConstants.INDEX_REFEREE_COACH,"coach",indexPage), "", handler, 3, false);
	}
	@Override
	public void onRefresh() {
		Log.v("this", "onRefresh()  ");
		// Resetting to 1 makes the code-4 reply count pages from the start again.
		indexPage=1;
		upLoadGet(String.format(AppConstants.SERVER_URL+AppConstants.INDEX_REFEREE_COACH, "coach",indexPage), "", handler, 4, false);
	}
}

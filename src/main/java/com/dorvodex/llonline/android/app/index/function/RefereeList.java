/*
 * Shows a paged list of referees fetched from the server. onCreate binds the views, builds the
 * handler and then calls initControl, which asks for page 1; the handler must exist first because
 * the request is given it. Replies come back to the handler as message codes: 4 replaces the rows,
 * 3 appends the next page and 400 toasts the server message. listX is shared with RefereeAdapter,
 * so each branch changes it in place and then calls notifyDataSetChanged. indexPage holds the page
 * the next load will ask for, and replies that report more pages move it forward.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.annotation.SuppressLint;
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
import com.dorvodex.llonline.android.adapter.RefereeAdapter;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.RefereeEnjoy;
import com.dorvodex.llonline.android.widget.AutoListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class RefereeList extends BaseActivity implements View.OnClickListener,
		AutoListView.OnRefreshListener,AutoListView.OnLoadListener
{

	TextView title;
	LinearLayout back,next;
	AutoListView lstv;
	/**
	 * This is the list object the adapter was built with, so rows are added or cleared here rather
	 * than the field being replaced.
	 */
	List<RefereeEnjoy> listX;
	RefereeAdapter refereeAdapter;
	/**
	 * Page number the next request uses; it is reset to 1 on refresh and advanced after each reply
	 * that still has pages left.
	 */
	int indexPage;
	LinearLayout inset_ly;
	/**
	 * Raw item maps of the latest reply; case 4 stores the parsed list here, and case 3 clears and
	 * refills that same object.
	 */
	List<Map> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_base_re);
		reflaceView();
		setHandler();
		initControl();
		lstv.setOnRefreshListener(this);
		lstv.setOnLoadListener(this);
	}

	@Override
	public void reflaceView() {
		title = (TextView)findViewById(R.id.title);
		next = (LinearLayout)findViewById(R.id.next);
		back = (LinearLayout)findViewById(R.id.back);
		inset_ly = (LinearLayout)findViewById(R.id.inset_ly);
		lstv = (AutoListView)findViewById(R.id.listView);
	}

	@SuppressLint("HandlerLeak")
	public void setHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Load-more reply: parsed rows are appended to listX without clearing it, so
				// earlier pages stay on screen. A missing or null name, level or gender becomes an
				// empty string, and a missing photo leaves the icon null.
				case 3:
					try {
						Gson gson = new Gson();
						Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
						if(map.containsKey("items")){
							items.clear();
							items.addAll((Collection<? extends Map>) map.get("items"));
							for(int x=0;x<items.size();x++){
								Map mp = items.get(x);
								RefereeEnjoy re = new RefereeEnjoy();
								if (mp.containsKey("name") && mp.get("name") != null)
									re.setName(mp.get("name").toString());
								else
									re.setName("");
								if(mp.containsKey("level") && mp.get("level") != null)
									re.setLevel(mp.get("level").toString());
								else
									re.setLevel("");
								if(mp.containsKey("gender") && mp.get("gender") != null)
									re.setGender(mp.get("gender").toString());
								else
									re.setGender("");
								if(mp.containsKey("photo") && mp.get("photo") != null)
									re.setIcon(mp.get("photo").toString());
								else
									re.setIcon(null);
								listX.add(re);
							}

							// Gson reads JSON numbers into a Map as Double, so perPage and
							// pageCount go through Double.valueOf and Config.doubleTrans2 before
							// Integer.valueOf.
							Map _meta = (Map) map.get("_meta");
							//当前页总数量
							lstv.setPageSize(Integer.valueOf(Config
									.doubleTrans2(Double.valueOf(_meta.get(
											"perPage").toString()))));
							// Example: with pageCount 3 and indexPage 1, the test 2 <= 3 passes,
							// indexPage becomes 2 and the result size is perPage; once indexPage
							// is 3, the test 4 <= 3 fails, indexPage stays 3 and the result size
							// is set to 1.
							if ((indexPage + 1) <= Integer.valueOf(Config
									.doubleTrans2(Double.valueOf(_meta.get(
											"pageCount").toString())))) {
								indexPage++;
								//总数量
								lstv.setResultSize(Integer.valueOf(Config
										.doubleTrans2(Double.valueOf(_meta.get(
												"perPage").toString()))));
							} else {
								lstv.setResultSize(1);
							}
							refereeAdapter.notifyDataSetChanged();
							lstv.onRefreshComplete();
							lstv.onLoadComplete();
						}
					} catch (Exception e) {
						// A failed parse or cast, including a missing _meta, lands here and leaves
						// listX with whatever rows were added before the failure, which are shown.
						e.printStackTrace();
						refereeAdapter.notifyDataSetChanged();
						lstv.onRefreshComplete();
						lstv.onLoadComplete();
					}
				    // Runs after both the success and the failure path of a load.
				    AppManager.getInstances().closeProgress();
					break;
					// Refresh reply: listX is cleared before the rows are rebuilt, a missing photo
					// becomes an empty string here, and the empty-state view inset_ly is shown
					// only when no row was parsed. Unlike case 3, a failure here does not end the
					// refresh or load.
					case 4:
						try{
							Gson gson = new Gson();
							Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
							if (map.containsKey("items")) {
								listX.clear();
								items = (List<Map>)map.get("items");
								Log.v("thss","items.size  "+items.size());
								for (int x=0;x<items.size();x++){
									Map mp = items.get(x);
									RefereeEnjoy re = new RefereeEnjoy();
									if (mp.containsKey("name") && mp.get("name") != null)
										re.setName(mp.get("name").toString());
									else
										re.setName("");
									if(mp.containsKey("level") && mp.get("level") != null)
										re.setLevel(mp.get("level").toString());
									else
										re.setLevel("");
									if(mp.containsKey("gender") && mp.get("gender") != null)
										re.setGender(mp.get("gender").toString());
									else
										re.setGender("");
									if(mp.containsKey("photo") && mp.get("photo") != null)
										re.setIcon(mp.get("photo").toString());
									else
										re.setIcon("");
									listX.add(re);
								}
								if (listX.size() > 0) {
									inset_ly.setVisibility(View.GONE);
								} else {
								    inset_ly.setVisibility(View.VISIBLE);
								}
								Map _meta = (Map) map.get("_meta");
								//当前页总数量
								lstv.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
								if (indexPage + 1 <= Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))) {
									indexPage++;
									//总数量
									lstv.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
								} else {
									lstv.setResultSize(1);
								}
								refereeAdapter.notifyDataSetChanged();
								lstv.onRefreshComplete();
								lstv.onLoadComplete();
							}
						}catch (Exception e){
							e.printStackTrace();
						}
						break;
				// Server rejection: its message field is shown as a toast when present.
				case 400:
					try {
						Gson gson = new Gson();
						Map map = gson.fromJson((String) msg.obj, Map.class);
						if (map.containsKey("message"))
							Toast.makeText(RefereeList.this, map.get("message")
									.toString(), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// An error reply ends a refresh or load, leaving the rows as they were.
				case 500:
					lstv.onRefreshComplete();
					lstv.onLoadComplete();
					break;

				}
			};
		};
	}

	@Override
	public void initControl() {
		Config.setFoot(getWindow(),1,getResources());
		title.setText(getResources().getString(R.string.basket_tv14));
		title.setTextColor(getResources().getColor(R.color.white));
		listX = new ArrayList<RefereeEnjoy>();
		refereeAdapter = new RefereeAdapter(this,listX);
		lstv.setAdapter(refereeAdapter);
		back.setOnClickListener(this);
		indexPage = 1;
		// Passes code 4, the handler branch that replaces the list.
		upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.INDEX_REFEREE_COACH, "referee", indexPage), "", handler, 4, false);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		    case R.id.back:
			   finish();
		       break;
		}

	}

	@Override
	public void onLoad() {
		Log.v("this", "onLoad()  ");
		// indexPage was already advanced by the previous reply, so this asks for the page after
		// the last one shown, and the reply goes to the appending branch 3.
		upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.INDEX_REFEREE_COACH, "referee", indexPage), "", handler, 3, false);
	}
	@Override
	public void onRefresh() {
		Log.v("this", "onRefresh()  ");
		// Back to page 1 so that paging starts over from the replacing branch.
		indexPage = 1;
		upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.INDEX_REFEREE_COACH, "referee", indexPage), "", handler, 4, false);
	}

}

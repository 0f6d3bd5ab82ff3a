/*
 * Shows the signed-in user's enrolments in two tabs, matches and articles, built from one server
 * reply. initControl requests the list when a token is held and otherwise opens LoginActivity for
 * a result; onActivityResult and a 401 reply both lead back to the same request. The handler
 * splits the reply by content_category into listX for the game tab and listXW for the article tab,
 * and both adapters are refreshed each time. The tag on btn_game records the active tab ("1"
 * games, "0" articles) and decides which list drives the empty view and what a row click opens.
 * Loading more is turned off, so each refresh, tab switch or login refetches everything.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.GameAdapter;
import com.dorvodex.llonline.android.adapter.ListAdapter;
import com.dorvodex.llonline.android.app.index.info.EnrollInfo;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.app.web.X5WebActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.GameEnjoy;
import com.dorvodex.llonline.android.enjoy.XinWenEnjoy;
import com.dorvodex.llonline.android.widget.AutoListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RegistrationInquiry extends BaseActivity implements
		AutoListView.OnRefreshListener, View.OnClickListener,AdapterView.OnItemClickListener
{

	LinearLayout back,btn_game,btn_article;
	TextView tv_game,tv_article;
	AutoListView listView_game,listView_article;
	LinearLayout inset_ly;
	GameAdapter gameAdapter;
	ListAdapter listAdapter;
	int indexPage;
	List<GameEnjoy> listX;
	/**
	 * Raw entries of the last reply, parsed as a JSON array.
	 */
	List<Map> items;
	/**
	 * matchEntries keeps the raw entry for each row of listX at the same index, so a click on a row can
	 * pass that entry on.
	 */
	List<Map> matchContents,matchEntries;//记录fil点击数据
	private List<XinWenEnjoy> listXW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration_inquiry);
		// The handler is built before initControl because initControl may send the first request
		// with it.
		setHandler();
		reflaceView();
		initControl();
		listView_game.setOnRefreshListener(this);
		listView_article.setOnRefreshListener(this);
	}

	@Override
	public void reflaceView() {
		back = (LinearLayout)findViewById(R.id.back);
		inset_ly = (LinearLayout)findViewById(R.id.inset_ly);
		btn_game = (LinearLayout)findViewById(R.id.btn_game);
		btn_article = (LinearLayout)findViewById(R.id.btn_article);
		tv_game = (TextView)findViewById(R.id.tv_game);
		tv_article = (TextView)findViewById(R.id.tv_article);
		listView_game = (AutoListView)findViewById(R.id.listView_game);
		listView_article = (AutoListView)findViewById(R.id.listView_article);
	}

	@Override
	public void initControl() {
		back.setOnClickListener(this);
		btn_game.setOnClickListener(this);
		btn_article.setOnClickListener(this);
		listX = new ArrayList<GameEnjoy>();
		matchContents = new ArrayList<Map>();
		matchEntries = new ArrayList<Map>();
		gameAdapter = new GameAdapter(this,listX);
		listView_game.setAdapter(gameAdapter);
		listView_game.setDivider(null);
		listView_game.setOnItemClickListener(this);
		// Both lists can only be pulled to refresh; the reply is never paged.
		listView_game.setLoadEnable(false);
		listView_article.setLoadEnable(false);
		indexPage = 1;
		listXW = new ArrayList<XinWenEnjoy>();
		listAdapter = new ListAdapter(this, listXW);
		listView_article.setAdapter(listAdapter);
		listView_article.setOnItemClickListener(this);
		listView_article.setDivider(null);
		// The games tab is active at start; the handler and onItemClick read this tag.
		btn_game.setTag("1");
		if (AppManager.getInstances().token != null)
			upLoadGet(AppConstants.SERVER_URL + AppConstants.MY_ENROLL, "", handler,
					4, true);
		else {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("result", "yes");
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the result code, not the request code, so any activity started here that
		// finishes with 1 triggers a refetch, and one that finishes with 500 closes this screen
		// with a not-logged-in toast.
		switch (resultCode) {
			case 1:
				upLoadGet(AppConstants.SERVER_URL + AppConstants.MY_ENROLL, "", handler,
						4, true);
				break;
			case 500:
				Toast.makeText(this, "您还未登录，请登录", Toast.LENGTH_SHORT).show();
				finish();
				break;
		}
	}

	@SuppressLint("HandlerLeak")
	public void setHandler() {
		handler = new Handler() {
			@SuppressLint("DefaultLocale")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 4:
						try {
							Gson gson = new Gson();
							// The reply is read as a top-level JSON array; a reply of another
							// shape throws and is caught before the lists are touched.
							items = gson.fromJson((String) msg.obj, List.class);
								// These are cleared together so that game rows and their raw
								// entries keep matching indexes.
								listX.clear();
								listXW.clear();
								matchEntries.clear();
								if (items != null && items.size() > 0) {
									for (int i = 0; i < items.size(); i++) {
										Map map = items.get(i);
										if (map.containsKey("content_category") && map.get("content_category") != null) {
											// Entries with another category, or with no content,
											// are skipped.
											if(map.get("content_category").equals("match")){
												if (map.containsKey("content") && map.get("content") != null) {
													Map m = (Map) map.get("content");
													try {
														// An entry whose fields or create_time cannot be
														// read is dropped on its own without stopping the
														// loop. listX and matchEntries are filled together, so
														// their indexes stay aligned.
														GameEnjoy game = new GameEnjoy(Config.notNull(m, "poster"),
																Config.notNull(m, "name"), Config.notNull(m, "type"),
																Config.getStrTime3(map.get("create_time").toString()), Config.notNull(m, "match_status"));
														listX.add(game);
														matchContents.add(m);
														matchEntries.add(map);
													} catch (Exception e){
														e.printStackTrace();
													}
												}
											}else if(map.get("content_category").equals("article")){
												// An article row needs the content's title and id
												// plus the entry's create_time; if any of them is
												// missing, the exception drops only that entry.
												if (map.containsKey("content") && map.get("content") != null) {
													try{
														Map m = (Map) map.get("content");
														XinWenEnjoy xw = new XinWenEnjoy();
														xw.setName(m.get("title").toString());
														xw.setId(m.get("id").toString());
														xw.setTime(Config.getStrTime(map.get("create_time").toString()));
														listXW.add(xw);
													}catch (Exception e) {
														e.printStackTrace();
													}
												}
											}
										}
									}
								}

								// The empty view follows only the visible tab, which is why each
								// tab switch refetches.
								if (btn_game.getTag().equals("1")) {
									if (listX.size() > 0) {
										inset_ly.setVisibility(View.GONE);
									} else {
										inset_ly.setVisibility(View.VISIBLE);
									}
								}else{
									if (listXW.size() > 0) {
										inset_ly.setVisibility(View.GONE);
									} else {
										inset_ly.setVisibility(View.VISIBLE);
									}
								}
								// The result size equals the row count for both lists, including
								// the hidden one.
								listView_article.setResultSize(listXW.size());
								listAdapter.notifyDataSetChanged();
								listView_article.onRefreshComplete();
								listView_article.onLoadComplete();
								listView_game.setResultSize(listX.size());
								gameAdapter.notifyDataSetChanged();
								listView_game.onRefreshComplete();
								listView_game.onLoadComplete();
						}catch (Exception e){
							e.printStackTrace();
						}
						break;
					case 400:
						try {
							Gson gson = new Gson();
							Map map = gson.fromJson((String) msg.obj, Map.class);
							if (map.containsKey("message"))
								Toast.makeText(RegistrationInquiry.this, map.get("message")
										.toString(), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 401:
						// The token was rejected, so it is dropped and login is reopened; its
						// result comes back through onActivityResult.
						AppManager.getInstances().token = null;
						Intent intent = new Intent(RegistrationInquiry.this,
								LoginActivity.class);
						intent.putExtra("result", "yes");
						startActivityForResult(intent, 1);
						break;

				}
			};
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		try{
			// Rows are read at position - 1, so position 1 opens row 0; an out-of-range position
			// throws and is caught below.
			if (btn_game.getTag().equals("1")) {
				Intent intent = new Intent(this, EnrollInfo.class);
				// Passes the full raw reply entry, not only its content, taken from the same index
				// as the clicked GameEnjoy row.
				intent.putExtra("map", (Serializable) matchEntries.get(position - 1));
				intent.putExtra("result", "yes");
				intent.putExtra("type", "match");
				startActivityForResult(intent, 1);
			} else {
				Intent intent = new Intent(this, X5WebActivity.class);
				intent.putExtra("title", listXW.get(position - 1).getName());
				// The id came through Gson as a Double, so its string has a decimal form such as
				// 12.0; Double.valueOf and Config.doubleTrans2 convert it before it is put in the
				// URL.
				intent.putExtra("url", AppConstants.WEB_URL + "article?id="+Config.doubleTrans2(Double.valueOf(listXW.get(position-1).getId())));
				startActivity(intent);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	public void onRefresh() {
		
		Log.v("this", "onRefresh()  ");
		// The same request serves either list, so pulling one also refills the other.
		upLoadGet(AppConstants.SERVER_URL + AppConstants.MY_ENROLL, "", handler, 4,
				true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			setResult(1);
			finish();
			break;
		case R.id.btn_game:
			btn_game.setBackgroundResource(R.drawable.game_tip_left);
			btn_article.setBackgroundResource(R.drawable.game_tip_right);
			listView_game.setVisibility(View.VISIBLE);
			listView_article.setVisibility(View.GONE);
			tv_article.setTextColor(getResources().getColor(R.color.white));
			tv_game.setTextColor(getResources().getColor(R.color.app_color));
			btn_game.setTag("1");
			upLoadGet(AppConstants.SERVER_URL + AppConstants.MY_ENROLL, "", handler, 4,
					true);
			break;
		case R.id.btn_article:
			btn_game.setBackgroundResource(R.drawable.game_tip_left_off);
			btn_article.setBackgroundResource(R.drawable.game_tip_right_off);
			listView_article.setVisibility(View.VISIBLE);
			listView_game.setVisibility(View.GONE);
			tv_game.setTextColor(getResources().getColor(R.color.white));
			tv_article.setTextColor(getResources().getColor(R.color.app_color));
			// The tag is set before the request, so the reply sets the empty view for the articles
			// tab.
			btn_game.setTag("0");
			upLoadGet(AppConstants.SERVER_URL + AppConstants.MY_ENROLL, "", handler, 4,
					true);
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves with result 1, the same as the back button.
		// False is returned for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK){
		     setResult(1);
		     finish();
		}
		return false;
	}

	
}

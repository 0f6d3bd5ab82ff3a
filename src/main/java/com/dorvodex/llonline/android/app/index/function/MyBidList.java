/*
 * Shows a bid list fetched from the MY_BID address: initControl sends the request, and the handler
 * turns the JSON array reply into BidEnjoy rows in listX, which BidAdapter displays. A 400 reply
 * shows its message as a toast. A 401 reply clears the stored token and opens LoginActivity, and
 * that screen's result code either repeats the request or closes this screen. The raw parsed maps
 * stay in items, so a tapped row can find its id and open MyBidInfo.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.BidAdapter;
import com.dorvodex.llonline.android.app.index.info.MyBidInfo;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.BidEnjoy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyBidList extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	TextView title;
	LinearLayout next,back,inset_ly;
	ListView lstv;
	List<BidEnjoy> listX;
	BidAdapter bidAdapter;
	List<Map> items;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_base);
		
		// reflaceView must run before initControl, which writes to title and lstv. setHandler must
		// also run first, because initControl passes handler to the first request.
		reflaceView();
		setHandler();
		initControl();
	}
	@Override
	public void reflaceView() {
		title = (TextView)findViewById(R.id.title);
		next = (LinearLayout)findViewById(R.id.next);
		back = (LinearLayout)findViewById(R.id.back);
		inset_ly = (LinearLayout)findViewById(R.id.inset_ly);
		lstv = (ListView)findViewById(R.id.listView);
		lstv.setOnItemClickListener(this);
	}
	public void setHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				// Code 4 is the one passed to upLoadGet for the list request, so this case
				// rebuilds the list.
				case 4:
					try{
						// Clearing listX instead of replacing it keeps the list instance the
						// adapter was built with, so notifyDataSetChanged below picks up the new
						// rows.
						listX.clear();
						Gson gson=new Gson();
						// Gson reads an untyped array as a list of maps. Index i of items becomes
						// index i of listX, and onItemClick relies on that.
						items=gson.fromJson((String)msg.obj,List.class);
						Log.v("thss", "items.size  "+items.size());
						for(int i=0;i<items.size();i++){
							Map mp=items.get(i);
							BidEnjoy info=new BidEnjoy();
							// A missing key leaves the BidEnjoy field unset, while a key that is
							// present with a null value stores an empty string.
							if(mp.containsKey("name")){
								if(mp.get("name")!=null){
									info.setName(mp.get("name").toString());
								}else{
									info.setName("");
								}
							}
							if(mp.containsKey("issue_bid_org")){
								if(mp.get("issue_bid_org")!=null){
									info.setUnit(mp.get("issue_bid_org").toString());
								}else{
									info.setUnit("");
								}
							}
							if(mp.containsKey("bid_status")){
								if(mp.get("bid_status")!=null){
									// Gson parses bare JSON numbers as Double, so a status of 2
									// arrives as 2.0. Its string is parsed back to a double and
									// passed to Config.doubleTrans2.
									info.setType(Config.doubleTrans2(Double.valueOf(mp.get("bid_status").toString())));
								}else{
									info.setType("");
								}
							}
							if(mp.containsKey("create_time")){
								if(mp.get("create_time")!=null){
									info.setCreateTime(Config.getStrTime2(mp.get("create_time").toString()));
								}else{
									info.setCreateTime("");
								}
							}
							if(mp.containsKey("tender_ending")){
								if(mp.get("tender_ending")!=null){
									info.setEndTime(mp.get("tender_ending").toString());
								}else{
									info.setEndTime("");
								}
							}
							listX.add(info);
						}
						// inset_ly is shown only when the reply held no rows.
						if(listX.size()>0){
							inset_ly.setVisibility(View.GONE);
						}else{
							inset_ly.setVisibility(View.VISIBLE);
						}
						bidAdapter.notifyDataSetChanged();
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				case 400:
					try{
						Gson gson=new Gson();
						Map mp=gson.fromJson((String)msg.obj,Map.class);
						// A reply with no message key shows nothing.
						if(mp.containsKey("message")){
							Toast.makeText(MyBidList.this, mp.get("message").toString(), Toast.LENGTH_SHORT).show();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				//需要登录，过期调用重新登录
				case 401:
					// The token is cleared on the AppManager singleton before the login screen
					// opens. Request code 1 is passed, but onActivityResult branches only on the
					// result code.
					AppManager.getInstances().token=null;
					Intent intent = new Intent(MyBidList.this, LoginActivity.class);
					intent.putExtra("result", "yes");
					startActivityForResult(intent,1);
					break;
				}
			}
		};
		
	}
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Result code 1 repeats the request made in initControl. Result code 500 shows a toast and
		// closes this screen. Any other code does nothing.
		switch(resultCode){
		case 1:
			upLoadGet(AppConstants.SERVER_URL+AppConstants.MY_BID,"",handler,4,true);
			break;
		case 500:
			Toast.makeText(this, "您还未登录，请登录", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}
	@Override
	public void initControl() {
		Config.setFoot(getWindow(),1, this.getResources());
		title.setText(this.getResources().getString(R.string.my_bid_title));
		title.setTextColor(this.getResources().getColor(R.color.white));
		
		listX=new ArrayList<BidEnjoy>();
		// The adapter holds listX itself, so the handler fills that same list in place.
		bidAdapter=new BidAdapter(this, listX);
		lstv.setAdapter(bidAdapter);
		
		back.setOnClickListener(this);
		
		upLoadGet(AppConstants.SERVER_URL+AppConstants.MY_BID,"",handler,4,true);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			setResult(1);
			finish();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try{
			// position indexes items, the raw maps from the last reply. The id is converted the
			// same way as bid_status, and a missing id throws and is caught here.
			Map mp=items.get(position);
			Intent intent=new Intent(MyBidList.this, MyBidInfo.class);
			intent.putExtra("id", Config.doubleTrans2(Double.valueOf(mp.get("id").toString())));
			startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result 1, the same as the back button in onClick. false is returned for every
		// key, back included.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			setResult(1);
			finish();
		}
		return false;
	}
}

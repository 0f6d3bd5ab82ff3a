/*
 * Shows a list of titled, timed entries of one type in a RecyclerView. A new instance takes the
 * type as an argument. onCreateView reads the type, builds the handler and starts the request
 * through upLoadGet. onActivityCreated then creates the list and its adapter. The handler turns a
 * reply with what 4 into rows, and a reply with what 400 into a toast showing the server's
 * message.
 */
package com.dorvodex.llonline.android.app.index.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.RecyclerViewAdapter;
import com.dorvodex.llonline.android.base.BaseFragmnetActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.XinWenEnjoy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ListFragmentR extends BaseFragmnetActivity{

	private RecyclerView mRecyclerView;
	
	private List<XinWenEnjoy> listX;
	
	private String type;
	
	List<Map> items;

	/**
	 * The type goes in under the key "type", which onCreateView reads back.
	 */
	static ListFragmentR newInstance(String type) {
		ListFragmentR f = new ListFragmentR();
		Bundle b = new Bundle();
		b.putCharSequence("type", type);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRecyclerView = (RecyclerView) inflater.inflate(
				R.layout.list_fragment, container, false).findViewById(R.id.recycler_view);
		Bundle args = getArguments();
		if (args != null) {
			type = args.getString("type");
		}
		// The handler must exist before initControl, because the request is given this handler.
		setHandler();
		initControl();
		return mRecyclerView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView
				.getContext()));
		
		// The adapter holds this same list object, and the handler changes it in place. Assigning
		// a new list to listX would leave the adapter showing the old one.
		listX = new ArrayList<XinWenEnjoy>();
		

		recyclerViewAdapter = new RecyclerViewAdapter(getActivity() , listX);
		mRecyclerView.setAdapter(recyclerViewAdapter);
	}
	
	RecyclerViewAdapter recyclerViewAdapter;
	@Override
	public void reflaceView(View view) {
		
	}

	@Override
	public void initControl() {
		// The type and "1" fill the two slots of the formatted URL. The 4 matches the case in
		// setHandler that builds the list.
		upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.INDEX_ARTICLE, type , "1") , "" , handler , 4 , false);
	}

	@Override
	public void setHandler() {
		handler = new Handler(){

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4:
					try {
						Gson gson=new Gson();
						Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
						// A reply without "items" leaves the current rows as they are.
						if (map.containsKey("items") ) {
							listX.clear();
							items = (List<Map>) map.get("items");
							// An item without title or publish_time throws here; rows added before
							// it stay in listX and are shown.
							for (int i = 0 ; i < items.size() ; i++){
								XinWenEnjoy xw = new XinWenEnjoy();
								xw.setName(items.get(i).get("title").toString());
								xw.setTime(Config.getStrTime(items.get(i).get("publish_time").toString()));
								listX.add(xw);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// This still runs after a parse error, so a list that was cleared or partly
					// filled is redrawn.
					recyclerViewAdapter.notifyDataSetChanged();
					break;
				case 400:
					try {
						Gson gson=new Gson();
						Map map = gson.fromJson((String) msg.obj, Map.class);
						// The toast only appears when the error body has a "message" field.
						if (map.containsKey("message")) {
							Toast.makeText(getActivity(), map.get("message").toString() , Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}
			
		};
	}
}

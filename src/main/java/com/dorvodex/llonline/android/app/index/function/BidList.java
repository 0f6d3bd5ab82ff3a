/*
 * Shows a pull-to-refresh, load-more list of bid notices that the server sends one page at a time.
 * initControl and onRefresh request page 1 with code 4, and the handler's code-4 branch rebuilds
 * listX from the reply's items; onLoad requests the current indexPage with code 3, whose branch
 * appends. Both branches turn each raw item map into a BidEnjoy row for BidAdapter and keep the
 * raw maps in items for onItemClick. The reply's _meta paging data decides whether indexPage moves
 * on. listX is shared with the adapter, so it is changed in place and then notifyDataSetChanged is
 * called.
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
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.BidAdapter;
import com.dorvodex.llonline.android.app.index.info.BidInfo;
import com.dorvodex.llonline.android.base.BaseFragmnetActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.BidEnjoy;
import com.dorvodex.llonline.android.widget.AutoListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 标讯页面模块
 * */
public class BidList extends BaseFragmnetActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener,AdapterView.OnItemClickListener{
	LinearLayout inset_ly;//提示框
	AutoListView lstv;
	BidAdapter bidAdapter;//adapter
	/**
	 * The same instance is handed to BidAdapter in initControl, so it is only cleared and
	 * appended, never reassigned.
	 */
	List<BidEnjoy> listX;//列表
	/**
	 * Raw item maps from the replies, looked up by list position minus one in onItemClick; a
	 * page-1 reply replaces it and later pages extend it.
	 */
	List<Map> items;//map形式列表
	/**
	 * Next page to request: it starts at 1 and goes up by one after each reply while pages remain.
	 */
	int indexPage;//请求页
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list_base_re, container, false);
		// The handler must exist before initControl, which sends the first request with it at
		// once; reflaceView must also run first so lstv exists when the adapter is set.
		setHandler();
		reflaceView(view);
		initControl();
		lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);
		return view;
	}
    @Override
	public void reflaceView(View view) {
        inset_ly = (LinearLayout) view.findViewById(R.id.inset_ly);
    	lstv = (AutoListView) view.findViewById(R.id.listView);
    	lstv.setOnItemClickListener(this);
	}

	@Override
	public void setHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3:
					try {
						Gson gson = new Gson();
						// Gson's untyped Map parse turns JSON numbers into Double, which is why
						// the numeric fields below go through Double.valueOf and
						// Config.doubleTrans2 before use.
						Map<String,Object> map = gson.fromJson((String) msg.obj, Map.class);
						if(map.containsKey("items")){
							// keep earlier pages so list positions still match items
							int start = items.size();
							items.addAll((Collection<? extends Map>) map.get("items"));
							// Only the maps appended from start onward are converted, so listX
							// grows by exactly one page.
							for (int i = start; i < items.size(); i++) {
								Map mp = items.get(i);
								BidEnjoy bidEnjoy=new BidEnjoy();					
								// An absent key leaves the BidEnjoy field unset, while a key
								// present with a null value gives an empty string.
								if(mp.containsKey("name")){
									if(mp.get("name")!=null){
										bidEnjoy.setName(mp.get("name").toString());
									}else{
										bidEnjoy.setName("");
									}
								}
								if(mp.containsKey("issue_bid_org")){
									if(mp.get("issue_bid_org")!=null){
										bidEnjoy.setUnit(mp.get("issue_bid_org").toString());
									}else{
										bidEnjoy.setUnit("");
									}
								}
								if(mp.containsKey("bid_status")){
									if(mp.get("bid_status")!=null){
										bidEnjoy.setType(Config.doubleTrans2(Double.valueOf(mp.get("bid_status").toString())));
									}else{
										bidEnjoy.setType("");
									}
								}
								if(mp.containsKey("create_time")){
									if(mp.get("create_time")!=null){
										bidEnjoy.setCreateTime(Config.getStrTime2(mp.get("create_time").toString()));
									}else{
										bidEnjoy.setCreateTime("");
									}
								}
								if(mp.containsKey("tender_ending")){
									if(mp.get("tender_ending")!=null){
										bidEnjoy.setEndTime(mp.get("tender_ending").toString());
									}else{
										bidEnjoy.setEndTime("");
									}
								}
								listX.add(bidEnjoy);
							}
							Map _meta = (Map) map.get("_meta");
							// perPage comes back as a Double, so it is turned into a string by
							// doubleTrans2 and then parsed back into an int for the list view.
							lstv.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
							// Example with pageCount 3: a page-2 reply moves indexPage to 3 and
							// sets the result size to perPage; after page 3, 4 exceeds 3, so
							// indexPage stays 3 and the result size becomes 1.
							if(indexPage+1<=Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))){
								indexPage++;
								lstv.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
							}else{
								lstv.setResultSize(1);
							}
							bidAdapter.notifyDataSetChanged();
							lstv.onRefreshComplete();
							lstv.onLoadComplete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// closeProgress runs for every code-3 reply, whether or not parsing succeeded.
					AppManager.getInstances().closeProgress();
					break;
				case 4:
					try {
						Gson gson = new Gson();
						Map<String,Object> map = gson.fromJson((String) msg.obj, Map.class);
						if(map.containsKey("items")){
							listX.clear();
							// items becomes the reply's own list, which later code-3 replies
							// extend.
							items = (List<Map>) map.get("items");
							Log.v("thss", "items.size  "+items.size());
							for (int i = 0; i < items.size(); i++) {
								Map mp = items.get(i);
								BidEnjoy bidEnjoy=new BidEnjoy();					
								if(mp.containsKey("name")){
									if(mp.get("name")!=null){
										bidEnjoy.setName(mp.get("name").toString());
									}else{
										bidEnjoy.setName("");
									}
								}
								if(mp.containsKey("issue_bid_org")){
									if(mp.get("issue_bid_org")!=null){
										bidEnjoy.setUnit(mp.get("issue_bid_org").toString());
									}else{
										bidEnjoy.setUnit("");
									}
								}
								if(mp.containsKey("bid_status")){
									if(mp.get("bid_status")!=null){
										bidEnjoy.setType(Config.doubleTrans2(Double.valueOf(mp.get("bid_status").toString())));
									}else{
										bidEnjoy.setType("");
									}
								}
								if(mp.containsKey("create_time")){
									if(mp.get("create_time")!=null){
										bidEnjoy.setCreateTime(Config.getStrTime2(mp.get("create_time").toString()));
									}else{
										bidEnjoy.setCreateTime("");
									}
								}
								if(mp.containsKey("tender_ending")){
									if(mp.get("tender_ending")!=null){
										bidEnjoy.setEndTime(mp.get("tender_ending").toString());
									}else{
										bidEnjoy.setEndTime("");
									}
								}
								listX.add(bidEnjoy);
							}
							// The hint layout is shown only when page 1 comes back with no items.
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
							bidAdapter.notifyDataSetChanged();
							lstv.onRefreshComplete();
							lstv.onLoadComplete();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				case 400:
					try {
						Gson gson = new Gson();
						Map map = gson.fromJson((String) msg.obj, Map.class);
						if (map.containsKey("message")) {
							// Shows the server's message text for a 400 reply; a reply without
							// "message" is ignored.
							Toast.makeText(getActivity(), map.get("message").toString(), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};
	}
	@Override
	public void initControl() {
		Config.setFoot(getActivity().getWindow(), 1, getResources());
		listX=new ArrayList<BidEnjoy>();
        bidAdapter=new BidAdapter(getActivity(), listX);
        lstv.setAdapter(bidAdapter);
		indexPage=1;
		// The page number fills the placeholder in the BID path, and code 4 sends the reply to the
		// branch that rebuilds the list.
		upLoadGet(String.format(AppConstants.SERVER_URL+AppConstants.BID, indexPage), "", handler, 4, false);
	}
	@Override
	public void onLoad() {
		Log.v("this", "onLoad()  ");
        // Asks for indexPage as the last reply already advanced it; code 3 makes the reply append.
        upLoadGet(String.format(AppConstants.SERVER_URL+AppConstants.BID, indexPage), "", handler, 3, false);
	}
	@Override
	public void onRefresh() {
		Log.v("this", "onRefresh()  ");
		// Resetting to 1 before the request makes the code-4 reply count pages from the start
		// again.
		indexPage=1;
		upLoadGet(String.format(AppConstants.SERVER_URL+AppConstants.BID, indexPage), "", handler, 4, false);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// List positions run one ahead of the items index; a position of 0 gives index -1, and
			// its exception is caught and printed, so no screen opens.
			Map mp = items.get(position-1);
			Intent intent=new Intent(getActivity(), BidInfo.class);
			// The id comes from Gson as a Double and is passed to BidInfo as the "id" string extra
			// after doubleTrans2.
			intent.putExtra("id", Config.doubleTrans2(Double.valueOf(mp.get("id").toString())));
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Shows a paged list of entries built from org_name, site_url, region_name and post_address, and
 * loads page 1 as soon as the screen opens. initControl, onRefresh and onLoad each request a page
 * through the shared handler, passing code 4 to replace the rows or 3 to append them. The handler
 * turns each JSON item into a UnitEnjoy, advances indexPage from the reply's _meta, and closes the
 * progress indicator opened by initControl. setHandler must run before initControl, since
 * initControl passes handler with its first request.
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
import com.dorvodex.llonline.android.adapter.UnitlistAdapter;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.UnitEnjoy;
import com.dorvodex.llonline.android.widget.AutoListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UnitList extends BaseActivity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

    LinearLayout back, next, inset_ly;
    TextView title;
    /**
     * Holds only the most recent reply's items, while listX is the list that grows across pages.
     */
    List<Map> items;
    /**
     * Rows backing unitlistAdapter; a refresh clears it and a page reply appends to it.
     */
    List<UnitEnjoy> listX;
    AutoListView lstv;
    /**
     * Next page to request: set to 1 before the first request and before each refresh, then raised
     * after each reply that reports a further page.
     */
    int indexPage;
    UnitlistAdapter unitlistAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_base_re);
        reflaceView();
        // setHandler runs before initControl because initControl sends the first request with
        // handler.
        setHandler();
        initControl();
        // The refresh and load listeners are attached only after the first request has been sent.
        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);
    }

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        next = (LinearLayout) findViewById(R.id.next);
        back = (LinearLayout) findViewById(R.id.back);
        inset_ly = (LinearLayout) findViewById(R.id.inset_ly);
        lstv = (AutoListView) findViewById(R.id.listView);
    }

    /**
     * Routes replies by msg.what: 400 shows the server's message, 3 appends a page, 4 replaces the
     * rows, and 500 ends the loading state. Codes 3, 4 and 500 also close the progress indicator.
     */
    public void setHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 400:
                        try {
                            Gson gson = new Gson();
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("message"))
                                Toast.makeText(UnitList.this, map.get("message").toString(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3: //分页
                        try {
                            Gson gson = new Gson();
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("items")) {
                                // items is emptied and refilled with this page alone, so the loop
                                // below converts only the new items and listX gains just this
                                // page's rows.
                                items.clear();
                                items.addAll((List<Map>) map.get("items"));
                                for (int i = 0; i < items.size(); i++) {
                                    Map mp = items.get(i);
                                    UnitEnjoy unitEnjoy = new UnitEnjoy();
                                    // Each of the four fields becomes an empty string when its key
                                    // is missing or its value is JSON null, so the setter gets ""
                                    // instead of null.
                                    if (mp.containsKey("org_name") && mp.get("org_name") != null)
                                        unitEnjoy.setOrgName(mp.get("org_name").toString());
                                    else
                                        unitEnjoy.setOrgName("");
                                    if (mp.containsKey("site_url") && mp.get("site_url") != null)
                                        unitEnjoy.setSiteUrl(mp.get("site_url").toString());
                                    else
                                        unitEnjoy.setSiteUrl("");
                                    if (mp.containsKey("region_name") && mp.get("region_name") != null)
                                        unitEnjoy.setRegionName(mp.get("region_name").toString());
                                    else
                                        unitEnjoy.setRegionName("");
                                    if (mp.containsKey("post_address") && mp.get("post_address") != null)
                                        unitEnjoy.setPostAddress(mp.get("post_address").toString());
                                    else
                                        unitEnjoy.setPostAddress("");
                                    listX.add(unitEnjoy);
                                }
                                Map _meta = (Map) map.get("_meta");
                                // perPage and pageCount come back as Double, so each goes through
                                // Double.valueOf and Config.doubleTrans2 before Integer.valueOf.
                                lstv.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                // With pageCount 2, the reply for page 1 gives 2 <= 2, so
                                // indexPage becomes 2 and the result size is perPage. The page 2
                                // reply gives 3 > 2, so indexPage stays 2 and the result size is
                                // 1.
                                if (indexPage + 1 <= Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))) {
                                    indexPage++;
                                    lstv.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                } else
                                    lstv.setResultSize(1);
                                unitlistAdapter.notifyDataSetChanged();
                                lstv.onRefreshComplete();
                                lstv.onLoadComplete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Closed after the try block, so the progress indicator goes away even
                        // when the reply fails to parse.
                        AppManager.getInstances().closeProgress();
                        break;
                    case 4: //刷新
                        try {
                            Gson gson = new Gson();
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("items")) {
                                // A refresh drops all earlier rows and takes this reply's list as
                                // items.
                                listX.clear();
                                items = (List<Map>) map.get("items");
                                for (int i = 0; i < items.size(); i++) {
                                    Map mp = items.get(i);
                                    UnitEnjoy unitEnjoy = new UnitEnjoy();
                                    if (mp.containsKey("org_name") && mp.get("org_name") != null)
                                        unitEnjoy.setOrgName(mp.get("org_name").toString());
                                    else
                                        unitEnjoy.setOrgName("");
                                    if (mp.containsKey("site_url") && mp.get("site_url") != null)
                                        unitEnjoy.setSiteUrl(mp.get("site_url").toString());
                                    else
                                        unitEnjoy.setSiteUrl("");
                                    if (mp.containsKey("region_name") && mp.get("region_name") != null)
                                        unitEnjoy.setRegionName(mp.get("region_name").toString());
                                    else
                                        unitEnjoy.setRegionName("");
                                    if (mp.containsKey("post_address") && mp.get("post_address") != null)
                                        unitEnjoy.setPostAddress(mp.get("post_address").toString());
                                    else
                                        unitEnjoy.setPostAddress("");
                                    listX.add(unitEnjoy);
                                }
                                // inset_ly is shown only when the reply brought no rows.
                                if (listX.size() > 0)
                                    inset_ly.setVisibility(View.GONE);
                                else
                                    inset_ly.setVisibility(View.VISIBLE);
                                Map _meta = (Map) map.get("_meta");
                                lstv.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                if (indexPage + 1 <= Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))) {
                                    indexPage++;
                                    lstv.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                } else
                                    lstv.setResultSize(1);
                                unitlistAdapter.notifyDataSetChanged();
                                lstv.onRefreshComplete();
                                lstv.onLoadComplete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AppManager.getInstances().closeProgress();
                        break;
                    // Closes the progress indicator and ends a refresh or load, leaving the rows as
                    // they were.
                    case 500:
                        AppManager.getInstances().closeProgress();
                        lstv.onRefreshComplete();
                        lstv.onLoadComplete();
                        break;
                }
            }
        };
    }

    @Override
    public void initControl() {
        Config.setFoot(getWindow(), 1, getResources());
        title.setText(getResources().getString(R.string.basket_tv16));
        title.setTextColor(getResources().getColor(R.color.white));
        listX = new ArrayList<>();
        unitlistAdapter = new UnitlistAdapter(this, listX);
        lstv.setAdapter(unitlistAdapter);
        back.setOnClickListener(this);
        // The progress indicator opened here is closed by the handler on code 3, 4 or 500.
        AppManager.getInstances().openProgress(this, "");
        indexPage = 1;
        // The first page is requested with code 4, so its reply goes through the refresh branch,
        // which also shows or hides inset_ly.
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.ASSOCIATOR, indexPage), "", handler, 4, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onLoad() {
        Log.v("this", "onLoad()  ");
        // indexPage is sent as it stands, since the previous reply already advanced it to the next
        // page.
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.ASSOCIATOR, indexPage), "", handler, 3, false);
    }

    @Override
    public void onRefresh() {
        Log.v("this", "onRefresh()  ");
        // A refresh starts over from page 1 and uses code 4, so its reply replaces the rows
        // instead of appending.
        indexPage = 1;
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.ASSOCIATOR, indexPage), "", handler, 4, false);
    }
}

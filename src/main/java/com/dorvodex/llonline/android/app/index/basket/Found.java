/*
 * Shows a paged list of resources and opens a tapped row in X5WebActivity. onCreate binds the
 * views, builds the Handler, then initControl requests page 1 with code 4. The Handler's case 4
 * replaces the rows, case 3 appends the next page, and both read the response's _meta block to
 * move indexPage forward and tell AutoListView whether more pages remain. Pull-to-refresh resets
 * to page 1 with code 4, and load-more requests the current indexPage with code 3. Case 400 shows
 * the server's error message.
 */
package com.dorvodex.llonline.android.app.index.basket;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.FoundAdapter;
import com.dorvodex.llonline.android.app.web.X5WebActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.FoundEnjoy;
import com.dorvodex.llonline.android.widget.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Found extends BaseActivity implements AutoListView.OnRefreshListener,
        AutoListView.OnLoadListener ,View.OnClickListener, AdapterView.OnItemClickListener {
    TextView title;
    LinearLayout back,inset_ly;

    AutoListView listView;
    /**
     * Number of the page the next load-more will request; refresh resets it to 1, and only a
     * parsed response moves it forward.
     */
    int indexPage;
    FoundAdapter foundAdapter;
    /**
     * Rows the adapter displays. Case 4 clears it and case 3 appends to it, so it holds every page
     * loaded since the last refresh.
     */
    List<FoundEnjoy> listX;
    /**
     * Raw maps of the latest page only; it stays null until the first case-4 response assigns it.
     */
    List<Map> items;
    /**
     * Bitmap map shared with FoundAdapter by reference; this class only creates it empty.
     */
    Map<Integer,Bitmap> map;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_found_header);
        reflaceView();
        // setHandler must run before initControl, because initControl passes the handler field to
        // upLoadGet and would otherwise pass null.
        setHandler();

        initControl();
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);



    }



    @Override
    public void reflaceView() {
        title=(TextView)findViewById(R.id.title);
        listView=(AutoListView)findViewById(R.id.listView);
        back=(LinearLayout)findViewById(R.id.back);
        inset_ly=(LinearLayout)findViewById(R.id.inset_ly);
    }

    @Override
    public void initControl() {
        title.setText(getResources().getString(R.string.play_teacher));
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);


        map=new HashMap<Integer, Bitmap>();
        listX = new ArrayList<FoundEnjoy>();
        foundAdapter=new FoundAdapter(Found.this,listX,map);
        listView.setAdapter(foundAdapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        indexPage=1;
        // Code 4 matches the Handler case that replaces the list rather than appending to it.
        upLoadGet(AppConstants.SERVER_URL+AppConstants.FOUND_RESOURCE+indexPage, "", handler, 4, false);

    }


    public void setHandler() {
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        try {
                            Gson gson = new Gson();
                            // Gson reads into an untyped Map, so JSON numbers come back as Double
                            // and nested objects and arrays as Maps and Lists.
                            Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("items")) {

                                // items is emptied and refilled with this page alone, while its
                                // rows are added to listX so earlier pages stay on screen.
                                items.clear();
                                items.addAll((List<Map>) map.get("items"));
                                for (int i = 0; i < items.size(); i++) {

                                    // Every item needs non-null path, name and create_time; a
                                    // missing one throws, and the catch below ends this branch.
                                    String path = items.get(i).get("path").toString();
                                    String name = items.get(i).get("name").toString();
                                    String info = "";

                                    String creatTime = Config.getStrTime(items.get(i).get("create_time").toString());

                                    FoundEnjoy foundEnjoy=new FoundEnjoy(path,name,info,creatTime);
                                    listX.add(foundEnjoy);



                                }
                                // _meta carries perPage and pageCount as Doubles, such as 10.0,
                                // which Config.doubleTrans2 turns into a string that
                                // Integer.valueOf can parse.
                                Map _meta = (Map) map.get("_meta");

                                // The page size comes from each response rather than a fixed
                                // constant.
                                listView.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));

                                // Advances only while a next page exists: with pageCount 3,
                                // indexPage goes 1 to 2 to 3, and the last page reports a result
                                // size of 1, which ends the loading.
                                if (indexPage+1<=Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))) {
                                    indexPage=indexPage+1;
                                    listView.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                } else {
                                    listView.setResultSize(1);
                                }

                                // Turns load-more on again after each appended page.
                                listView.setLoadEnable(true);

                                foundAdapter.notifyDataSetChanged();
                                // Both completion calls are made because this branch can answer
                                // either a refresh or a load-more.
                                listView.onRefreshComplete();
                                listView.onLoadComplete();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 4:
                        try {
                            Gson gson = new Gson();
                            Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("items")) {//正常返回
                                listX.clear();
                                // items takes the parsed list itself; a later case 3 clears and
                                // refills that same list.
                                items = (List<Map>) map.get("items");



                                for (int i = 0; i < items.size(); i++) {

                                    String path = items.get(i).get("path").toString();
                                    String name = items.get(i).get("name").toString();
                                    String info = "";

                                    String creatTime = Config.getStrTime(items.get(i).get("create_time").toString());

                                    FoundEnjoy foundEnjoy=new FoundEnjoy(path,name,info,creatTime);
                                    listX.add(foundEnjoy);




                                }
                                // inset_ly is shown only when the first page yields no rows; case
                                // 3 leaves its visibility as it was.
                                if(listX.size()>0){
                                    inset_ly.setVisibility(View.GONE);
                                }else{
                                    inset_ly.setVisibility(View.VISIBLE);
                                }
                                Map _meta = (Map) map.get("_meta");

                                listView.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));

                                // This is the same paging rule as case 3, so after page 1 of a
                                // three-page result indexPage becomes 2.
                                if (indexPage+1<=Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))) {
                                    indexPage=indexPage+1;
                                    listView.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                } else {
                                    listView.setResultSize(1);
                                }
                                foundAdapter.notifyDataSetChanged();
                                listView.onRefreshComplete();
                                listView.onLoadComplete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // An error body only raises a toast when it has a message key; the list and
                    // indexPage stay unchanged.
                    case 400:
                        try {
                            Gson gson = new Gson();
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            //返回错误
                            if (map.containsKey("message")) {
                                Toast.makeText(Found.this, map.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                }
            }
        };

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode, not requestCode. Result 1 reloads page indexPage with code 4,
        // and 500 shows a not-logged-in toast and closes the screen.
        switch (resultCode) {
            case 1:
                upLoadGet(AppConstants.SERVER_URL+AppConstants.FOUND_RESOURCE+indexPage, "", handler, 4, false);
                break;

            case 500:
                Toast.makeText(this,"您还未登录，请登录",Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    @Override
    public void onLoad() {
        Log.v("this","onLoad()  ");
        // indexPage has already been advanced by the previous response, so this fetches the
        // following page, and code 3 appends it.
        upLoadGet(AppConstants.SERVER_URL+AppConstants.FOUND_RESOURCE+indexPage, "", handler, 3, false);
    }

    @Override
    public void onRefresh() {
        Log.v("this","onRefresh()  ");
        // Resetting to page 1 with code 4 discards all loaded pages and starts paging again.
        indexPage=1;
        upLoadGet(AppConstants.SERVER_URL+AppConstants.FOUND_RESOURCE+indexPage, "", handler, 4, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's url and name become the url and title extras of the web screen.
        Intent intent = new Intent(Found.this, X5WebActivity.class);

        // position counts AutoListView's header row, so position 1 is listX.get(0).
        intent.putExtra("url", listX.get(position-1).getUrl());

        intent.putExtra("title", listX.get(position-1).getName());

        startActivity(intent);
    }
}

/*
 * Shows a paged list of articles for a category taken from the launching intent's "type" extra,
 * which is also the header text. Each request goes through upLoadGet with a message code that
 * picks the handler branch. Code 4 (first load and refresh) replaces the list, code 3 (load more)
 * appends a page, 400 shows a server message, and 500 only ends the refresh and load states. items
 * keeps the raw JSON rows and listX the display rows in the same order, so a tapped position can
 * be mapped back to its raw row.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.content.Intent;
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
import com.dorvodex.llonline.android.adapter.ListAdapter;
import com.dorvodex.llonline.android.app.web.X5WebActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.XinWenEnjoy;
import com.dorvodex.llonline.android.widget.AutoListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SportsEvaluation extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener
        , AdapterView.OnItemClickListener
        , View.OnClickListener {

    TextView title;
    LinearLayout back;
    /**
     * AutoListView supplies the refresh and load-more callbacks this class implements.
     */
    private AutoListView listView;
    /**
     * Display rows shown by listAdapter, index-aligned with items.
     */
    private List<XinWenEnjoy> listX;
    private String type;
    /**
     * 1-based page number placed in the request URL.
     */
    int indexPage;
    ListAdapter listAdapter;
    LinearLayout inset_ly;
    /**
     * Raw article maps from the JSON replies; null until the first code-4 reply succeeds.
     */
    List<Map>
            items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_evaluation);
        reflaceView();
        // setHandler must run before initControl, because initControl passes the inherited handler
        // field into its first request.
        setHandler();
        initControl();
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
    }


    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        listView = (AutoListView) findViewById(R.id.listView);
        back = (LinearLayout) findViewById(R.id.back);
        inset_ly = (LinearLayout) findViewById(R.id.inset_ly);
    }

    @Override
    public void initControl() {
        // The same type string labels the header and fills the category slot of every request URL.
        type = getIntent().getStringExtra("type");

        title.setText(type);
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);

        listX = new ArrayList<>();
        listAdapter = new ListAdapter(this, listX);
        listView = (AutoListView) findViewById(R.id.listView);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        indexPage = 1;
        // String.format fills type and indexPage into INDEX_ARTICLE; code 4 makes the reply
        // replace the list.
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.INDEX_ARTICLE, type, indexPage), "", handler, 4, false);
    }

    public void setHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Gson gson;
                Map data;
                XinWenEnjoy xw;

                switch (msg.what) {
                    case 3:
                        try {
                            gson = new Gson();
                            // Gson parsing into a raw Map turns JSON numbers into Double, so
                            // paging values are read via toString and Double.valueOf before
                            // Config.doubleTrans2, whose result is then parsed as an int.
                            data = gson.fromJson((String) msg.obj, Map.class);
                            if (data.containsKey("items")) {
                                // append the next page and convert only its entries
                                int start = items.size();
                                // items must already hold a list from a code-4 reply; if it is
                                // null this throws, the catch below prints it, and the list stays
                                // unchanged.
                                items.addAll((Collection<? extends Map>) data.get("items"));
                                for (int i = start; i < items.size(); i++) {
                                    xw = new XinWenEnjoy();
                                    xw.setName(items.get(i).get("title").toString());
                                    xw.setTime(Config.getStrTime(items.get(i).get("publish_time").toString()));
                                    listX.add(xw);
                                }
                                Map _meta = (Map) data.get("_meta");
                                listView.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                // Worked case with pageCount 3: page 1 moves indexPage to 2 and
                                // page 2 moves it to 3; after page 3 the test 4 <= 3 fails,
                                // indexPage stays 3 and the result size is set to 1.
                                if (indexPage + 1 <= Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))) {
                                    indexPage++;
                                    listView.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                } else {
                                    listView.setResultSize(1);
                                }
                                listAdapter.notifyDataSetChanged();
                                // Both completion calls run whichever gesture started the request,
                                // so one branch serves refresh and load alike.
                                listView.onRefreshComplete();
                                listView.onLoadComplete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        try {

                            gson = new Gson();
                            data = gson.fromJson((String) msg.obj, Map.class);
                            if (data.containsKey("items")) {
                                // A refresh discards the old display rows and replaces items with
                                // the new page, so both lists restart together from page 1.
                                listX.clear();
                                items = (List<Map>) data.get("items");
                                for (int i = 0; i < items.size(); i++) {
                                    xw = new XinWenEnjoy();
                                    xw.setName(items.get(i).get("title").toString());
                                    xw.setTime(Config.getStrTime(items.get(i).get("publish_time").toString()));
                                    listX.add(xw);

                                }
                                // inset_ly is shown only when the first page comes back empty.
                                if (listX.size() > 0) {
                                    inset_ly.setVisibility(View.GONE);
                                } else {
                                    inset_ly.setVisibility(View.VISIBLE);
                                }
                                Map _meta = (Map) data.get("_meta");
                                listView.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                if (indexPage + 1 <= Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))) {
                                    indexPage++;
                                    listView.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                } else {
                                    listView.setResultSize(1);
                                }
                                listAdapter.notifyDataSetChanged();
                                listView.onRefreshComplete();
                                listView.onLoadComplete();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 400:
                        try {
                            gson = new Gson();
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            // Only a reply carrying a "message" key produces a toast; other
                            // replies, including unparseable text, just print the exception.
                            if (map.containsKey("message")) {
                                Toast.makeText(SportsEvaluation.this, map.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // An error reply ends a refresh or load, leaving the rows as they were.
                    case 500:
                        listView.onRefreshComplete();
                        listView.onLoadComplete();
                        break;
                }
            }
        };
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
        // Requests the page indexPage already points to; code 3 makes the reply append.
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.INDEX_ARTICLE, type, indexPage), "", handler, 3, false);

    }

    @Override
    public void onRefresh() {
        Log.v("this", "onRefresh()  ");
        // Resetting to page 1 before the request keeps both the URL and the replacing code-4 reply
        // on the first page.
        indexPage = 1;
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.INDEX_ARTICLE, type, indexPage), "", handler, 4, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, X5WebActivity.class);
        // position is offset by one against items, so position 1 reads items[0]. The raw map
        // supplies title_short for the header and an id that goes through the same Double
        // conversion as the paging fields.
        intent.putExtra("title", items.get(position - 1).get("title_short").toString());
        intent.putExtra("url", AppConstants.WEB_URL + "article?id=" + Config.doubleTrans2(Double.valueOf(items.get(position - 1).get("id").toString())));
        startActivity(intent);
    }
}

/*
 * Shows six tabs of article lists and, over them, a keyword search whose results load page by page
 * into an AutoListView. Typing in found_et sets type and starts a refresh request. That request
 * goes through a handler made by forKeyword, so only replies for the keyword still in the field
 * reach the shared handler. The handler turns JSON replies into XinWenEnjoy rows in listX, keeps
 * the raw maps in items for item clicks, and advances indexPage from the reply's _meta so the next
 * onLoad asks for the following page. The found and cancel buttons swap between the tabs and the
 * search panel.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.FragmentAdapter;
import com.dorvodex.llonline.android.adapter.ListAdapter;
import com.dorvodex.llonline.android.app.index.fragment.ListFragment;
import com.dorvodex.llonline.android.app.web.X5WebActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.XinWenEnjoy;
import com.dorvodex.llonline.android.widget.AutoListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Trends extends BaseActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener, AdapterView.OnItemClickListener, View.OnClickListener, TextWatcher {
    LinearLayout back;
    TextView title;
    LinearLayout found_title, cancel, inset_ly, found, nofound;
    EditText found_et;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Current search keyword with every space removed; empty means no search, and forKeyword
     * compares each reply's keyword against it.
     */
    private String type;
    RelativeLayout found_list;
    /**
     * Rows shown by listAdapter, which is built over this same list, so it is cleared and filled
     * in place and then notifyDataSetChanged is called rather than the list being replaced.
     */
    private List<XinWenEnjoy> listX;
    ListAdapter listAdapter;
    /**
     * Next page to request: set to 1 for a refresh or a new keyword, and raised by one after each
     * reply that reports another page left.
     */
    int indexPage;
    private AutoListView listView;
    /**
     * Raw item maps in the same order as listX; a refresh reply assigns it, page replies extend
     * it, and onItemClick reads title_short and id from it.
     */
    List<Map> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tab_layout);
        // Views must be found first, because initViewPager and initControl attach listeners and
        // adapters to them.
        reflaceView();
        initViewPager();
        // The handler is set before initControl registers the text listener, because onTextChanged
        // posts to it.
        setHandler();
        initControl();
    }

    @Override
    public void reflaceView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        back = (LinearLayout) findViewById(R.id.back);
        found_title = (LinearLayout) findViewById(R.id.found_title);
        found = (LinearLayout) findViewById(R.id.found);
        cancel = (LinearLayout) findViewById(R.id.cancel);
        nofound = (LinearLayout) findViewById(R.id.nofound);
        found_list = (RelativeLayout) findViewById(R.id.found_list);
        title = (TextView) findViewById(R.id.title);
        found_et = (EditText) findViewById(R.id.found_et);
        listView = (AutoListView) findViewById(R.id.listView);
        inset_ly = (LinearLayout) findViewById(R.id.inset_ly);
    }

    /**
     * Builds one tab and one ListFragment per title, passing both lists in the same order so tab i
     * shows fragment i. The search buttons get their click listener here, while back gets it in
     * initControl.
     */
    private void initViewPager() {
        List<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.tab01_tv));
        titles.add(getResources().getString(R.string.tab02_tv));
        titles.add(getResources().getString(R.string.tab03_tv));
        titles.add(getResources().getString(R.string.tab04_tv));
        titles.add(getResources().getString(R.string.tab05_tv));
        titles.add(getResources().getString(R.string.tab06_tv));
        for (int i = 0; i < titles.size(); i++) {
            mTabLayout.addTab(mTabLayout.newTab().setText(titles.get(i)));
        }
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) {
            fragments.add(ListFragment.newInstance(titles.get(i)));
        }
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(fragmentAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(fragmentAdapter);
        found.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // Opening search empties the previous results, hides the found button and shows the
            // search panel, sets the list's result size to 500 and ends any refresh or load in
            // progress.
            case R.id.found:
                listX.clear();
                listAdapter.notifyDataSetChanged();
                inset_ly.setVisibility(View.VISIBLE);
                found.setVisibility(View.GONE);
                nofound.setVisibility(View.GONE);
                found_title.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.VISIBLE);
                found_list.setVisibility(View.VISIBLE);
                listView.setResultSize(500);
                listView.onRefreshComplete();
                listView.onLoadComplete();
                break;
            case R.id.cancel:
                found.setVisibility(View.VISIBLE);
                nofound.setVisibility(View.VISIBLE);
                found_title.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                found_list.setVisibility(View.GONE);
                // Clearing the field calls onTextChanged synchronously, which sets type to empty
                // and posts message 50, so the result rows are emptied as well.
                found_et.setText("");
                // With type empty, forKeyword drops any reply still in flight for the old keyword.
                type = "";
                indexPage = 1;
                listView.onRefreshComplete();
                listView.onLoadComplete();
                break;
        }
    }

    @Override
    public void initControl() {
        back.setOnClickListener(this);
        title.setText(getResources().getString(R.string.indexfragment_find));
        title.setTextColor(getResources().getColor(R.color.white));
        found.setVisibility(View.VISIBLE);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        listX = new ArrayList<>();
        listAdapter = new ListAdapter(this, listX);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        found_et.addTextChangedListener(this);
        indexPage = 1;
        type = "";
    }

    /**
     * Routes replies by msg.what: 400 shows the server's message, 3 appends a page, 4 replaces the
     * rows, 50 empties them, and 500 only ends the list's refresh or load state. A parse failure
     * in 400, 3 or 4 is caught and printed rather than rethrown.
     */
    public void setHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 400:
                        try {
                            Gson gson = new Gson();
                            // Gson reads into plain maps, so JSON numbers arrive as Double and
                            // nested objects and arrays arrive as maps and lists.
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("message"))
                                Toast.makeText(Trends.this, map.get("message").toString(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3: //分页
                        try {
                            Gson gson = new Gson();
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("items")) {
                                // keep earlier pages so item positions keep matching listX
                                List<Map> newItems = (List<Map>) map.get("items");
                                items.addAll(newItems);
                                for (int i = 0; i < newItems.size(); i++) {
                                    XinWenEnjoy xw = new XinWenEnjoy();
                                    xw.setName(newItems.get(i).get("title").toString());
                                    xw.setTime(Config.getStrTime(newItems.get(i).get("publish_time").toString()));
                                    listX.add(xw);
                                }
                                Map _meta = (Map) map.get("_meta");
                                // perPage and pageCount come back as Double, so each goes through
                                // Double.valueOf and Config.doubleTrans2 before Integer.valueOf.
                                listView.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                // indexPage moves on only while another page exists. With
                                // pageCount 3, the refresh reply for page 1 raises it to 2 and the
                                // page 2 reply raises it to 3. The page 3 reply finds 4 > 3, keeps
                                // 3 and sets result size 1.
                                if (indexPage + 1 <= Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))) {
                                    indexPage++;
                                    listView.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                } else
                                    listView.setResultSize(1);
                                // The adapter is told of the new rows before the list leaves its
                                // loading state.
                                listAdapter.notifyDataSetChanged();
                                listView.onRefreshComplete();
                                listView.onLoadComplete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4: //刷新
                        try {
                            Gson gson = new Gson();
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("items")) {
                                // A refresh replaces both lists: listX is emptied and items
                                // becomes this reply's list, which later page replies extend.
                                listX.clear();
                                items = (List<Map>) map.get("items");
                                for (int i = 0; i < items.size(); i++) {
                                    XinWenEnjoy xw = new XinWenEnjoy();
                                    xw.setName(items.get(i).get("title").toString());
                                    xw.setTime(Config.getStrTime(items.get(i).get("publish_time").toString()));
                                    listX.add(xw);
                                }
                                // inset_ly is shown only when the refresh brought no rows.
                                if (listX.size() > 0)
                                    inset_ly.setVisibility(View.GONE);
                                else
                                    inset_ly.setVisibility(View.VISIBLE);
                                Map _meta = (Map) map.get("_meta");
                                listView.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                if (indexPage + 1 <= Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))) {
                                    indexPage++;
                                    listView.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                } else
                                    listView.setResultSize(1);
                                listAdapter.notifyDataSetChanged();
                                listView.onRefreshComplete();
                                listView.onLoadComplete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Posted by onTextChanged when the keyword becomes empty: ends any refresh or
                    // load, sets result size 500, empties the rows and shows inset_ly.
                    case 50:
                        listView.onRefreshComplete();
                        listView.onLoadComplete();
                        listView.setResultSize(500);
                        listX.clear();
                        listAdapter.notifyDataSetChanged();
                        inset_ly.setVisibility(View.VISIBLE);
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

    /**
     * Hands a reply on to handler only while the field still holds the keyword it was asked for,
     * so a late reply for an earlier keyword is dropped.
     */
    private Handler forKeyword(final String keyword) {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // type is read when the reply arrives, not when the request was made, so any
                // keyword typed since then makes this test fail.
                if (keyword.equals(type)) {
                    // The shared handler's handleMessage is called directly in the same turn
                    // rather than through a new posted message.
                    handler.handleMessage(msg);
                }
            }
        };
    }

    @Override
    public void onLoad() {
        Log.v("this", "onLoad()  ");
        // Requests page indexPage for the current keyword with code 3, which the handler appends;
        // indexPage already points at the next page because the previous reply advanced it.
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.INDEX_ARTICLE_FOUND, type, indexPage), "", forKeyword(type), 3, false);

    }

    @Override
    public void onRefresh() {
        Log.v("this", "onRefresh()  ");
        // A refresh always starts over from page 1 and uses code 4, so its reply replaces the
        // rows.
        indexPage = 1;
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.INDEX_ARTICLE_FOUND, type, indexPage), "", forKeyword(type), 4, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, X5WebActivity.class);
        // position is shifted down by one before indexing items, so the row at position 1 opens
        // items[0].
        intent.putExtra("title", items.get(position-1).get("title_short").toString());
        // The id comes back as a Double and goes through Config.doubleTrans2 before being added to
        // the article URL.
        intent.putExtra("url", AppConstants.WEB_URL + "article?id=" + Config.doubleTrans2(Double.valueOf(items.get(position-1).get("id").toString())));
        startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Spaces anywhere in the input are removed, so " a b " searches for "ab", and a field
        // holding only spaces counts as empty.
        type = s.toString().replace(" ", "");
        indexPage = 1;
        // Each change starts a new search from page 1, and forKeyword drops replies for earlier
        // keywords.
        if (!type.equals(""))
            upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.INDEX_ARTICLE_FOUND, type, indexPage), "", forKeyword(type), 4, false);
        else
            handler.obtainMessage(50).sendToTarget();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

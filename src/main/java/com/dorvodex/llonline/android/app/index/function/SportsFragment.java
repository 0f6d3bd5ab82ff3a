/*
 * Shows a paged list of articles for one category and opens a tapped article in X5WebActivity.
 * Each request goes through upLoadGet with the fragment's handler and a message code: 4 for page
 * 1, on creation and on pull-to-refresh, and 3 for the next page on load-more. The handler parses
 * the JSON reply and either rebuilds or extends two parallel lists: items holds the raw maps and
 * listX the display rows. It also moves indexPage to the following page while more pages remain.
 * onItemClick reads items by row position, so both lists must keep the same order and length.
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
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.ListAdapter;
import com.dorvodex.llonline.android.app.web.X5WebActivity;
import com.dorvodex.llonline.android.base.BaseFragmnetActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.XinWenEnjoy;
import com.dorvodex.llonline.android.widget.AutoListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SportsFragment extends BaseFragmnetActivity implements AutoListView.OnRefreshListener,
        AutoListView.OnLoadListener, AdapterView.OnItemClickListener {
    /**
     * Category name taken from a string resource and placed in the first format slot of the
     * article URL, before the page number.
     */
    private String type;
    /**
     * Raw article maps from the replies, index-aligned with listX; null until the first replace
     * reply arrives, and read by onItemClick for title_short and id.
     */
    List<Map> items;
    ListAdapter listAdapter;
    private AutoListView listView;
    /**
     * Display rows backing listAdapter; the adapter is built on this same list, so it is cleared
     * and added to in place rather than reassigned.
     */
    private List<XinWenEnjoy> listX;
    /**
     * Page number the next request asks for; after a reply it moves to the following page only if
     * that page is within pageCount.
     */
    int indexPage;
    /**
     * Placeholder layout, shown only when a replace reply yields no rows.
     */
    LinearLayout inset_ly;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sports_evaluation, container, false);
        // Views are found first and the handler created next, because initControl uses listView
        // and passes handler to the first request.
        reflaceView(view);
        setHandler();
        initControl();
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);

        return view;
    }

    @Override
    public void reflaceView(View view) {
        listView = (AutoListView) view.findViewById(R.id.listView);
        inset_ly = (LinearLayout) view.findViewById(R.id.inset_ly);


    }

    @Override
    public void initControl() {
        type = getResources().getString(R.string.tab08_tv);
        listX = new ArrayList<>();

        listAdapter = new ListAdapter(getActivity(), listX);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        // Page 1 goes out with code 4, so its reply takes the replace branch of the handler.
        indexPage = 1;
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.INDEX_ARTICLE, type,
                indexPage), "", handler, 4, false);
    }

    @Override
    public void setHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Dispatches on msg.what: 3 appends a page and 4 replaces the list, matching the
                // codes passed to upLoadGet; 400 shows a message field and 500 only stops the
                // indicators.
                switch (msg.what) {
                    case 3:
                        try {
                            Gson gson = new Gson();
                            // Gson parses into plain maps and lists with every JSON number as a
                            // Double, which is why numeric fields below go through Double.valueOf
                            // of their string form.
                            Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
                            // Only a reply with an items key changes rows or ends the indicators
                            // in this branch.
                            if (map.containsKey("items")) {
                                // keep earlier pages so items stays aligned with listX
                                int start = items.size();
                                items.addAll((Collection<? extends Map>) map.get("items"));
                                // Only the newly appended maps are converted, so earlier rows are
                                // not added to listX twice; with 20 rows present and 20 new, i
                                // runs from 20 to 39.
                                for (int i = start; i < items.size(); i++) {
                                    XinWenEnjoy xw = new XinWenEnjoy();
                                    // A map lacking title or publish_time makes toString throw,
                                    // and the catch below still ends the indicators.
                                    xw.setName(items.get(i).get("title").toString());
                                    xw.setTime(Config.getStrTime(items.get(i).get("publish_time").toString()));
                                    listX.add(xw);
                                }
                                Map _meta = (Map) map.get("_meta");

                                // perPage arrives as a Double such as 20.0, so it is passed
                                // through Config.doubleTrans2 and Integer.valueOf before reaching
                                // the list view.
                                listView.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                // Worked case: with pageCount 3 and indexPage 1, 2 <= 3 holds, so
                                // indexPage becomes 2 and the next load asks for page 2; once
                                // indexPage is 3, 4 <= 3 fails, indexPage stays 3 and the result
                                // size is set to 1.
                                if (indexPage + 1 <= Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))) {
                                    indexPage++;
                                    listView.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                } else {
                                    listView.setResultSize(1);
                                }
                                listAdapter.notifyDataSetChanged();
                                // Both indicators are stopped whichever action started the
                                // request, so one branch serves refresh and load alike.
                                listView.onRefreshComplete();
                                listView.onLoadComplete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A reply missing a field still ends the refresh or load.
                            listAdapter.notifyDataSetChanged();
                            listView.onRefreshComplete();
                            listView.onLoadComplete();
                        }
                        break;
                    case 4:
                        try {
                            Gson gson = new Gson();
                            Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("items")) {
                                // The replace branch clears listX in place and swaps items for the
                                // new list, restarting the alignment at index 0.
                                listX.clear();
                                items = (List<Map>) map.get("items");
                                for (int i = 0; i < items.size(); i++) {
                                    XinWenEnjoy xw = new XinWenEnjoy();
                                    xw.setName(items.get(i).get("title").toString());
                                    xw.setTime(Config.getStrTime(items.get(i).get("publish_time").toString()));
                                    listX.add(xw);

                                }
                                // The placeholder is toggled only here, so an empty appended page
                                // never shows it.
                                if (listX.size() > 0) {
                                    inset_ly.setVisibility(View.GONE);
                                } else {
                                    inset_ly.setVisibility(View.VISIBLE);
                                }
                                Map _meta = (Map) map.get("_meta");

                                listView.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                // Same next-page rule as the append branch; indexPage was set to 1
                                // by onRefresh or initControl before this request.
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
                            // A reply missing a field still ends the refresh or load.
                            listAdapter.notifyDataSetChanged();
                            listView.onRefreshComplete();
                            listView.onLoadComplete();
                        }
                        break;
                    case 400:
                        try {
                            Gson gson = new Gson();
                            // Shows the reply's message field as a toast when present; any parse
                            // failure is only logged.
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("message")) {
                                Toast.makeText(getActivity(), map.get("message").toString(), Toast.LENGTH_SHORT).show();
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
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onLoad() {
        Log.v("this", "onLoad()  ");
        // Asks for indexPage, which the last successful reply already advanced, with code 3 so the
        // rows are appended.
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.INDEX_ARTICLE, type,
                indexPage), "", handler, 3, false);
    }

    @Override
    public void onRefresh() {
        Log.v("this", "onRefresh()  ");
        // Resetting to page 1 restarts the next-page check, and code 4 makes the reply replace all
        // rows.
        indexPage = 1;
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.INDEX_ARTICLE, type,
                indexPage), "", handler, 4, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), X5WebActivity.class);
        // Row positions are one ahead of items, so position 1 opens items[0]; this holds only
        // while items and listX stay aligned.
        intent.putExtra("title", items.get(position - 1).get("title_short").toString());
        intent.putExtra("url",
                AppConstants.WEB_URL + "article?id=" + Config.doubleTrans2(
                        Double.valueOf(items.get(position - 1).get("id").toString())));
        startActivity(intent);
    }
}

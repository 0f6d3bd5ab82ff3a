/*
 * Shows one paged article list for the type given to newInstance. onCreateView reads the type,
 * builds the handler and requests page 1, and onActivityCreated attaches the adapter over listX.
 * Pull-to-refresh requests page 1 again as message 4, which replaces the rows; load-more requests
 * indexPage as message 3, which appends them. The raw item maps in items stay in the same order as
 * the rows in listX, so a tapped row can be looked up by its position.
 */
package com.dorvodex.llonline.android.app.index.fragment;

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
import java.util.List;
import java.util.Map;

public class ListFragment extends BaseFragmnetActivity implements  AutoListView.OnRefreshListener, AutoListView.OnLoadListener ,AdapterView.OnItemClickListener {

    LinearLayout inset_ly;
    private String type;
    private AutoListView lstv;
    ListAdapter listAdapter;
    private List<XinWenEnjoy> listX;
    /**
     * Raw article maps from every page loaded since the last page-1 reply; the click handler reads
     * title_short and id from them.
     */
    List<Map> items;
    /**
     * The type is stored as a CharSequence under "type" and read back with getString in
     * onCreateView; without arguments it stays null.
     */
    public static ListFragment newInstance(String type) {
        ListFragment f = new ListFragment();
        Bundle b = new Bundle();
        b.putCharSequence("type", type);
        f.setArguments(b);
        return f;
    }

    /**
     * Page number the next load-more asks for. It starts at 1, and each reply moves it on by one
     * only while another page exists: with pageCount 3, the replies to pages 1 and 2 leave it at 2
     * and 3, and the reply to page 3 leaves it at 3.
     */
    int indexPage;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  view = inflater.inflate(R.layout.list_fragment, container, false);
        lstv = (AutoListView)view.findViewById(R.id.lstv);
        inset_ly = (LinearLayout)view.findViewById(R.id.inset_ly);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type");
        }
        setHandler();
        initControl();
        lstv.setOnRefreshListener(this);
        lstv.setOnLoadListener(this);
        return view;
    }

    @Override
    public void reflaceView(View view) {

    }


    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listX = new ArrayList<XinWenEnjoy>();
        // The adapter is built over listX itself, so the handler's changes to that list show after
        // notifyDataSetChanged.
        listAdapter=new ListAdapter(getActivity(),listX);
        lstv.setAdapter(listAdapter);
        lstv.setOnItemClickListener(this);
    }

    @Override
    public void initControl() {
        indexPage=1;
        // The format fills INDEX_ARTICLE with the type and then the page number.
        upLoadGet(String.format(AppConstants.SERVER_URL+AppConstants.INDEX_ARTICLE,type,indexPage), "", handler, 4, false);
    }



    @Override
    public void setHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 3:
                        // next page: append to the current list
                        try
                        {
                            Gson gson = new Gson();
                            Map<String, Object> map = gson.fromJson((String) msg.obj,Map.class);
                            if(map.containsKey("items"))
                            {
                                // Appending relies on items from an earlier page-1 reply; if none
                                // arrived, the exception is caught and only the completion calls
                                // below run.
                                List<Map> newItems = (List<Map>) map.get("items");
                                items.addAll(newItems);
                                for(int i=0;i<newItems.size();i++)
                                {
                                    XinWenEnjoy xw = new XinWenEnjoy();
                                    xw.setName(newItems.get(i).get("title").toString());
                                    xw.setTime(Config.getStrTime(newItems.get(i).get("publish_time").toString()));
                                    listX.add(xw);
                                }
                                Map _meta = (Map) map.get("_meta");
                                // perPage and pageCount arrive as Doubles (10 as 10.0) and go
                                // through doubleTrans2 before Integer.valueOf. When another page
                                // exists the result size is set to perPage; otherwise it is set to
                                // 1.
                                lstv.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                if (indexPage + 1 <= Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))) {
                                    indexPage++;
                                    lstv.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                } else {
                                    lstv.setResultSize(1);
                                }
                                listAdapter.notifyDataSetChanged();
                            }}
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        lstv.onRefreshComplete();
                        lstv.onLoadComplete();
                        break;
                    case 4:
                        try
                        {
                            Gson gson = new Gson();
                            Map<String, Object> map = gson.fromJson((String) msg.obj,Map.class);
                            if(map.containsKey("items"))
                            {
                                // Rows are cleared only after a reply with "items" arrives, so a
                                // failed refresh keeps the old list.
                                listX.clear();
                                items = (List<Map>) map.get("items");
                                for(int i=0;i<items.size();i++)
                                {
                                    XinWenEnjoy xw = new XinWenEnjoy();
                                    xw.setName(items.get(i).get("title").toString());
                                    xw.setTime(Config.getStrTime(items.get(i).get("publish_time").toString()));
                                    listX.add(xw);
                                }
                                // The inset layout shows only when page 1 comes back empty;
                                // appended pages never change it.
                                if (listX.size() > 0)
                                    inset_ly.setVisibility(View.GONE);
                                else
                                    inset_ly.setVisibility(View.VISIBLE);
                                Map _meta = (Map) map.get("_meta");
                                lstv.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                if (indexPage + 1 <= Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))) {
                                    indexPage++;
                                    lstv.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                } else {
                                    lstv.setResultSize(1);
                                }
                                listAdapter.notifyDataSetChanged();
                            }}
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // Both completion calls run whichever gesture started the request, and
                        // whether or not the reply could be read.
                        lstv.onRefreshComplete();
                        lstv.onLoadComplete();
                        break;
                    case 400:
                        try
                        {
                            Gson gson = new Gson();
                            Map map = gson.fromJson((String) msg.obj,Map.class);
                            if(map.containsKey("message"))
                            {
                                Toast.makeText(getActivity(),map.get("message").toString(),Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onLoad() {
        Log.v("this", "onLoad()  ");
        // indexPage was already advanced by the previous reply, so it is used as it is.
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.INDEX_ARTICLE, type, indexPage), "", handler, 3, false);
    }

    @Override
    public void onRefresh() {
        Log.v("this", "onRefresh()  ");
        // Resetting to page 1 and using message 4 makes the reply replace the list rather than
        // append to it.
        indexPage = 1;
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.INDEX_ARTICLE, type, indexPage), "", handler, 4, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), X5WebActivity.class);
        // Row position 1 maps to items.get(0). The id arrives as a Double, for example 42 as 42.0,
        // and goes through doubleTrans2 before it is put in the article URL.
        intent.putExtra("title",items.get(position-1).get("title_short").toString());
        intent.putExtra("url",AppConstants.WEB_URL+"article?id="+Config.doubleTrans2(Double.valueOf(items.get(position-1).get("id").toString())));
        getActivity().startActivity(intent);
    }
}

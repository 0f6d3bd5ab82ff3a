/*
 * Shows the enrollment entries of one game, identified by the "gameId" extra, as a paged list that
 * can be narrowed to one area. onCreate binds the views, installs the handler and then calls
 * initControl, which requests the area filter options (reply code 3) and page 1 (code 5). Each
 * server reply comes back to the handler under its code: 3 fills addrList, 5 replaces the list, 4
 * appends a page, 400 shows a message and 401 sends the user to login. The area wheel, onRefresh
 * and onLoad all build their request from id, indexPage and the chosen area, so indexPage is state
 * shared with the handler, which advances it after each page.
 */
package com.dorvodex.llonline.android.app.index.info;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.ListAdapterGameInfoL;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.widget.AutoListView;
import com.dorvodex.llonline.android.widget.BottomDialogHelper;
import com.dorvodex.llonline.android.widget.WheelView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameInfoList extends BaseActivity implements View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener, AdapterView.OnItemClickListener {
    private AutoListView listView;

    LinearLayout name_layout;
    TextView name_tv;

    String id;
    /**
     * Number of the next page to request. It is reset to 1 before every first-page request and
     * incremented by the handler while the reply's pageCount allows.
     */
    int indexPage;
    RelativeLayout addr_rl;
    /**
     * Area names for the wheel, filled by the code 3 reply with "全部地区" first, then the server's
     * options. It stays empty until that reply arrives.
     */
    List addrList;

    /**
     * Area currently picked in the wheel, written by the wheel listener and read by the finish
     * button of the same dialog.
     */
    String text;
    LinearLayout inset_ly;

    /**
     * Holds one row per item that has an enroll_form, each row a list of label/value pairs. This
     * list is handed to the adapter, so the replies clear and refill it in place rather than
     * replacing it.
     */
    List<List<Map<String,String>>> listX;
    ListAdapterGameInfoL listAdapter;
    TextView title;
    /**
     * Raw item maps from the server in list order. onItemClick reads them to pass the tapped entry
     * on.
     */
    List<Map> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_game);
        // setHandler must run before initControl, because initControl passes the handler to its
        // first two requests. reflaceView also comes first, because initControl uses the bound
        // views.
        setHandler();
        reflaceView();
        initControl();
    }

    /**
     * 地区选择
     */
    private void showDatePickerDialog(List<String> list, final TextView tv) {
        View dateView = getLayoutInflater().inflate(R.layout.wheel_layout, null);
        WheelView wheelView = (WheelView) dateView.findViewById(R.id.wv);
        LinearLayout btn_finish = (LinearLayout) dateView.findViewById(R.id.btn_finish);
        LinearLayout btn_false = (LinearLayout) dateView.findViewById(R.id.btn_false);
        List<String> ts = new ArrayList<>();
        ts.addAll(list);
        wheelView.setItems(ts);
        // Defaulting text to the first entry means a tap on finish without scrolling picks that
        // entry. An empty list leaves text as "".
        if (ts!=null&&ts.size()>0){
            text = ts.get(0);
        }else{
            text = "";
        }
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                text = item;
            }
        });
        final Dialog dialog = BottomDialogHelper.showDialogInBottom(this, dateView, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        // Finish shows the pick in tv, closes the dialog and reloads from page 1 with code 5, so
        // the reply replaces the whole list.
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(text);
                dialog.dismiss();
                indexPage = 1;
                // The "全部地区" entry requests the unfiltered ENROLL_FROM_ID. Any other area goes to
                // ENROLL_FROM_ID2 with a JSON filter; for example, area X becomes {"地区":"X"}.
                if("全部地区".equals(text)){
                    upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.ENROLL_FROM_ID,id,indexPage), "", handler, 5, true);
                }else {
                    upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.ENROLL_FROM_ID2,id,indexPage,"{\"地区\":\"" + text + "\"}"), "", handler, 5, true);
                }
            }
        });
        // Cancel closes the dialog without touching tv, indexPage or the list, though text keeps
        // the last wheel position.
        btn_false.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Installs the handler that receives every reply from upLoadGet. msg.what is the code given
     * with the request and msg.obj is the JSON body as a string.
     */
    public void setHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 3://报名列表筛选选项 ENROLL_FROM_FILTERS
                        try{
                            Gson gson = new Gson();
                            // Gson parses the body into plain maps and lists, with every JSON
                            // number as a Double.
                            Map<String, Object> result = gson.fromJson((String) msg.obj, Map.class);
                            if(result.containsKey("result") && result.get("result").equals("success") ){
                                if(result.containsKey("filters")){
                                    // Only the first filter is used, and its options follow "全部地区"
                                    // in the wheel. addr_rl appears only when the server returns
                                    // at least one filter.
                                    List sc = (List)result.get("filters");
                                    if(sc.size()>0){
                                        addr_rl.setVisibility(View.VISIBLE);
                                        Map<String, Object> _map = (Map<String, Object>)sc.get(0);
                                        if(_map.containsKey("options")) {
                                            addrList.add("全部地区");
                                            addrList.addAll((Collection) _map.get("options"));
                                        }
                                    }
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 5://刷新请求数据 ENROLL_FROM_ID
                        try{
                            Gson gson = new Gson();
                            Map<String, Object> result = gson.fromJson((String) msg.obj, Map.class);
                            if(result.containsKey("items")){
                                // A refresh starts from an empty listX and replaces items, so the
                                // rows hold only the newly fetched page.
                                listX.clear();
                                items = (List<Map>) result.get("items");
                                listAdapter.setItems(items);
                                for(Map map : items){
                                    if(map.containsKey("enroll_form")){
                                        List fields = (List)map.get("enroll_form");
                                        List<Map<String,String>> l = new ArrayList<>();
                                        for(int k = 0;k<fields.size();k++){
                                            Map field = (Map)fields.get(k);
                                            // Only "text" and "select" fields become rows, both as
                                            // the same label/value pair; other types are skipped.
                                            // A field without type, label or value throws here,
                                            // and the catch below abandons the rest of the reply.
                                            switch (field.get("type").toString()) {
                                                case "text" :
                                                    Map<String,String> _map = new HashMap<>();
                                                    _map.put("label",field.get("label").toString());
                                                    _map.put("value",field.get("value").toString());
                                                    l.add(_map);
                                                    break;
                                                case "select" :
                                                    Map<String,String> map_ = new HashMap<>();
                                                    map_.put("label",field.get("label").toString());
                                                    map_.put("value",field.get("value").toString());
                                                    l.add(map_);
                                                    break;
                                            }
                                        }
                                        // Items without enroll_form add no row, so listX can hold
                                        // fewer entries than items.
                                        listX.add(l);
                                    }
                                }

                                // inset_ly is shown only when the refreshed page produced no rows.
                                if(listX.size()>0){
                                    inset_ly.setVisibility(View.GONE);
                                }else{
                                    inset_ly.setVisibility(View.VISIBLE);
                                }
                                Map<String,Object> _meta = (Map<String,Object>)result.get("_meta");
                                // perPage and pageCount arrive as doubles, for example 10.0, and
                                // go through Config.doubleTrans2 before Integer.valueOf.
                                listView.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                // Example with pageCount 3: after page 1, 2 <= 3, so indexPage
                                // becomes 2 and the result size is perPage. After page 3, 4 <= 3
                                // fails, so indexPage stays 3 and the result size is set to 1.
                                if(indexPage+1 <=Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))){
                                    indexPage++;
                                    listView.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                }else{
                                    listView.setResultSize(1);
                                }
                                listAdapter.notifyDataSetChanged();
                                // Both completion calls are made whichever gesture started the
                                // request.
                                listView.onRefreshComplete();
                                listView.onLoadComplete();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            // On a parse or cast failure the list is still redrawn and both
                            // completions are called, so the list view learns that the request
                            // ended.
                            listAdapter.notifyDataSetChanged();
                            listView.onRefreshComplete();
                            listView.onLoadComplete();
                        }
                        break;
                    case 4://上拉加载数据 ENROLL_FROM_ID
                        try{
                            Gson gson = new Gson();
                            Map<String, Object> result = gson.fromJson((String) msg.obj, Map.class);
                            if(result.containsKey("items")){
                                // Load-more appends to items and listX without clearing them, and
                                // leaves inset_ly as the last refresh set it.
                                items.addAll((Collection<? extends Map>) result.get("items"));
                                listAdapter.setItems(items);
                                for(Map map : (List<Map>) result.get("items")){
                                    if(map.containsKey("enroll_form")){
                                        List fields = (List)map.get("enroll_form");
                                        List<Map<String,String>> l = new ArrayList<>();
                                        for(int k = 0;k<fields.size();k++){
                                            Map field = (Map)fields.get(k);
                                            switch (field.get("type").toString()) {
                                                case "text" :
                                                    Map<String,String> _map = new HashMap<>();
                                                    _map.put("label",field.get("label").toString());
                                                    _map.put("value",field.get("value").toString());
                                                    l.add(_map);
                                                    break;
                                                case "select" :
                                                    Map<String,String> map_ = new HashMap<>();
                                                    map_.put("label",field.get("label").toString());
                                                    map_.put("value",field.get("value").toString());
                                                    l.add(map_);
                                                    break;
                                            }
                                        }
                                        listX.add(l);
                                    }
                                }
                                Map<String,Object> _meta = (Map<String,Object>)result.get("_meta");
                                listView.setPageSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                // Follows the same paging rule as the refresh branch: advance
                                // indexPage only while the next page is within pageCount.
                                if(indexPage+1 <=Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("pageCount").toString())))){
                                    indexPage++;
                                    listView.setResultSize(Integer.valueOf(Config.doubleTrans2(Double.valueOf(_meta.get("perPage").toString()))));
                                }else{
                                    listView.setResultSize(1);
                                }
                                listAdapter.notifyDataSetChanged();
                                listView.onRefreshComplete();
                                listView.onLoadComplete();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            listAdapter.notifyDataSetChanged();
                            listView.onRefreshComplete();
                            listView.onLoadComplete();
                        }
                        break;
                    case 400://错误信息
                        try{
                            Gson gson = new Gson();
                            Map result = gson.fromJson((String) msg.obj, Map.class);
                            // The server's message is shown when present. A body that cannot be
                            // read as a JSON object falls to the catch, which shows a fixed
                            // enrollment-parameter error text.
                            if(result.containsKey("message")){
                                Toast.makeText(GameInfoList.this,result.get("message").toString(),Toast.LENGTH_SHORT).show();
                            }
                        }catch(Exception e){
                            Toast.makeText(GameInfoList.this,"报名参数有误！",Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        break;
                    case 401://重新登录
                        // Clears the stored token and opens LoginActivity with result "yes" under
                        // request code 1.
                        AppManager.getInstances().token = null;
                        Intent myIntent = new Intent(GameInfoList.this,LoginActivity.class);
                        myIntent.putExtra("result", "yes");
                        startActivityForResult(myIntent, 1);
                        break;
                }
            }
        };
    }

    @Override
    public void initControl() {
        title.setText("报名信息列表");
        title.setTextColor(getResources().getColor(R.color.white));
        name_layout.setOnClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
        // listX must exist before the adapter is built, because the adapter receives this list.
        listX = new ArrayList<>();
        listAdapter = new ListAdapterGameInfoL(this,listX);
        listView.setAdapter(listAdapter);
        addrList = new ArrayList();
        // id is read before the requests below and is used in every URL this activity builds.
        id = getIntent().getStringExtra("gameId");

        // The filter request and the page 1 request both go out here, and their replies are
        // handled separately under codes 3 and 5.
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.ENROLL_FROM_FILTERS,id),"", handler,3,true);
        indexPage = 1;
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.ENROLL_FROM_ID,id,indexPage), "", handler, 5, true);
    }

    @Override
    public void reflaceView() {
        listView = (AutoListView)findViewById(R.id.listView);
        name_tv = (TextView)findViewById(R.id.name_tv);
        title = (TextView)findViewById(R.id.title);
        addr_rl = (RelativeLayout)findViewById(R.id.addr_rl);
        name_layout = (LinearLayout)findViewById(R.id.name_layout);
        inset_ly = (LinearLayout)findViewById(R.id.inset_ly);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.name_layout :
                // Opens the wheel with whatever addrList holds now; before the code 3 reply
                // arrives, that list is empty.
                showDatePickerDialog(addrList,name_tv);
                break;
        }
    }

    @Override
    public void onLoad() {
        Log.v("this", "onLoad()  ");
        // Code 4 sends the reply to the load-more branch. indexPage already holds the next page,
        // advanced by the previous reply. The area shown in name_tv filters it, as it did page 1.
        loadArea(4);
    }

    @Override
    public void onRefresh() {
        Log.v("this", "onRefresh()  ");
        // A refresh goes back to page 1 with code 5, keeping the area shown in name_tv.
        indexPage = 1;
        loadArea(5);
    }

    /** Asks for page indexPage of the area shown in name_tv; the reply arrives as code what. */
    private void loadArea(int what) {
        // The area is read from name_tv, not from text, so a cancelled wheel choice does not
        // change the filter.
        if("全部地区".equals(name_tv.getText().toString())){
            upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.ENROLL_FROM_ID,id,indexPage), "", handler, what, true);
        }else {
            upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.ENROLL_FROM_ID2,id,indexPage,"{\"地区\":\"" + name_tv.getText() + "\"}"), "", handler, what, true);
        }
    }

    /**
     * Opens EnrollInfo for the tapped entry, passing its raw map as Serializable along with result
     * "yes" and type "match", under request code 1.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this,EnrollInfo.class);
        // The tapped position runs two ahead of the matching index in items.
        intent.putExtra("map",(Serializable)items.get(position-2));
        intent.putExtra("result","yes");
        intent.putExtra("type","match");
        startActivityForResult(intent,1);
    }
}

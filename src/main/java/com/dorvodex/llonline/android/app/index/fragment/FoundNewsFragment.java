/*
 * Shows a single list of live matches in a fragment and opens one in X5WebActivity when it is in
 * progress. onCreateView inflates the layout, binds the views, builds the Handler and then calls
 * initControl, which makes the adapter, sends the first request with code 3 and registers the
 * broadcast receiver. Handler case 3 turns a top-level JSON array into PlayerListEnjoy rows, case
 * 400 shows the server's message, and case 401 clears the stored token and opens LoginActivity.
 * Clicks read the raw items list rather than the built rows; both lists have one entry per match
 * at the same index.
 */
package com.dorvodex.llonline.android.app.index.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.PlayerListAdapter;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.app.web.X5WebActivity;
import com.dorvodex.llonline.android.base.BaseFragmnetActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.PlayerListEnjoy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Single unpaged list of live matches. Each response replaces it, and a broadcast with action
 * com.dorvodex.llonline.android.game.found triggers a reload.
 */
public class FoundNewsFragment extends BaseFragmnetActivity implements AdapterView.OnItemClickListener {
    TextView title;
    LinearLayout next,back,inset_ly;
    ListView listView;
    /**
     * Built from items in the same order, so a row's position is also its index in items.
     */
    List<PlayerListEnjoy> listX;
    PlayerListAdapter playerListAdapter;
    /**
     * Raw maps from the latest response, used by onItemClick for live_status, link and name.
     */
    List<Map> items;
    BroadcastReceiver broadcastReceiver;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_basketball_stadium, null);

        reflaceView(view);
        // The Handler must exist before initControl, which passes it to upLoadGet.
        setHandler();
        initControl();
        return view;
    }

    @Override
    public void reflaceView(View view) {
        title=(TextView)view.findViewById(R.id.title);
        next=(LinearLayout)view.findViewById(R.id.next);
        back=(LinearLayout)view.findViewById(R.id.back);
        inset_ly=(LinearLayout)view.findViewById(R.id.inset_ly);
        listView=(ListView)view.findViewById(R.id.listView);

    }

    @Override
    public void initControl() {
        Config.setFoot(getActivity().getWindow(),1,getResources());
        title.setText(getActivity().getResources().getString(R.string.play_more));
        title.setTextColor(getActivity().getResources().getColor(R.color.white));
        listX = new ArrayList<PlayerListEnjoy>();
        playerListAdapter=new PlayerListAdapter(getActivity(),listX );
        listView.setAdapter(playerListAdapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        // The back button is hidden in this screen.
        back.setVisibility(View.GONE);


        // Code 3 matches the Handler case that rebuilds the whole list.
        upLoadGet(AppConstants.SERVER_URL + AppConstants.INDEX_LIVE+"pape=1", "", handler, 3, true);


        // Re-runs the initial request whenever the action is broadcast. Each initControl call
        // registers a new receiver on the host activity, and onDestroyView unregisters it.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {//当action被发出后,该方法回毁调用
                Log.v("thss","found  receiver  ");
                upLoadGet(AppConstants.SERVER_URL + AppConstants.INDEX_LIVE+"pape=1", "", handler, 3, true);
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.dorvodex.llonline.android.game.found");//定义选择action
        // A failed registration is only logged, and the screen still loads its data.
        try{
            getActivity().registerReceiver(broadcastReceiver, intentFilter);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try{
            // Android throws when unregistering a receiver that is not registered, so that case is
            // caught and logged here.
            getActivity().unregisterReceiver(broadcastReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setHandler() {
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        try {
                            Gson gson = new Gson();

                            // Clearing first means each response replaces the whole list rather
                            // than adding to it.
                            listX.clear();
                            // The body is expected to be a top-level JSON array of objects, each
                            // read as a Map.
                            items = gson.fromJson((String) msg.obj, List.class);
                            for (int i = 0; i < items.size(); i++) {
                               List team = (List) items.get(i).get("teams");


                                PlayerListEnjoy plst = new PlayerListEnjoy();
                                // Each of name, live_status, poster and time follows one rule: an
                                // absent key leaves the setter uncalled, and a key present with
                                // null is stored as "".
                                if(items.get(i).containsKey("name")){
                                    if(items.get(i).get("name")!=null) {
                                        plst.setName(items.get(i).get("name").toString());
                                    }else{
                                        plst.setName("");
                                    }
                                }
                                if(items.get(i).containsKey("live_status")){
                                    if(items.get(i).get("live_status")!=null) {
                                        plst.setLive_status(items.get(i).get("live_status").toString());
                                    }else{
                                        plst.setLive_status("");
                                    }
                                }if(items.get(i).containsKey("poster")){
                                    if(items.get(i).get("poster")!=null) {
                                        plst.setPoster(items.get(i).get("poster").toString());
                                    }else{
                                        plst.setPoster("");
                                    }
                                }if(items.get(i).containsKey("time")){
                                    if(items.get(i).get("time")!=null) {
                                        plst.setVsTime(items.get(i).get("time").toString());
                                    }else{
                                        plst.setVsTime("");
                                    }

                                }



                                // Two or more teams join the first two with "vs" and no spaces, so
                                // ["A","B"] gives "AvsB"; one team gives its name alone, and none
                                // or a missing teams key gives "".
                                if(team!=null&&team.size()>1){

                                        plst.setVs(team.get(0)+"vs"+team.get(1));


                                }else if(team!=null&&team.size()>0){

                                        plst.setVs(team.get(0).toString());


                                }else{
                                    plst.setVs("");
                                }



                                listX.add(plst);
                            }
                            // inset_ly is shown only when the response held no matches.
                            if (listX.size() > 0) {
                                inset_ly.setVisibility(View.GONE);
                            } else {
                                inset_ly.setVisibility(View.VISIBLE);
                            }

                            // The adapter is notified only after every row is built, so it is not
                            // redrawn part-way through a response.
                            playerListAdapter.notifyDataSetChanged();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // An error body only raises a toast when it has a message key; the current
                    // list stays as it is.
                    case 400:
                        try {
                            Gson gson = new Gson();
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            //返回错误
                            if (map.containsKey("message")) {
                                Toast.makeText(getActivity(), map.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 401:
                        // A 401 clears the shared token before sending the user to log in, and the
                        // "found" extra with request code 1 goes with that login request.
                        AppManager.getInstances().token = null;
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("result", "found");
                        startActivityForResult(intent, 1);
                        break;
                }
            }
        };

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Gson gives live_status as a Double such as 2.0, so it passes through Config.doubleTrans2
        // before matching "1", "2" or "3"; any other value does nothing. This runs outside any
        // try, so a clicked item needs live_status, and status 2 also needs link.
        switch (Config.doubleTrans2(Double.valueOf(items.get(position).get("live_status").toString()))) {
            case "1"://未开始
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.play_notime), Toast.LENGTH_SHORT).show();
                break;
            case "2"://进行中
                // Only an in-progress match opens a page, using its link and its name as the
                // title.
                Intent intent = new Intent(getActivity(), X5WebActivity.class);
                intent.putExtra("url", items.get(position).get("link").toString());
                intent.putExtra("title", Config.notNull(items.get(position), "name"));
                startActivity(intent);
                break;
            case "3"://已完赛
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.play_endtime), Toast.LENGTH_SHORT).show();
                break;
        }

    }
}

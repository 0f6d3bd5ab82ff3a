/*
 * Lists live broadcasts: once a login token exists it requests the live list, turns each entry
 * into a PlayerListEnjoy row for PlayerListAdapter and, on a tap, acts on that entry's live
 * status. Replies arrive on one Handler dispatched on message code, with 3 for the list, 400 for
 * an error body and 401 for an expired token. The raw parsed entries are kept in items beside the
 * rows in listX, and a tap reads items at the tapped position to get the status, link and name.
 * Without a token LoginActivity opens, and its result code either reloads the list or closes the
 * screen.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.PlayerListEnjoy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayerList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    LinearLayout next;
    LinearLayout back;
    TextView title;
    LinearLayout inset_ly;
    ListView listView;
    /**
     * Parsed JSON entries of the live list, read again by onItemClick for live_status, link and
     * name.
     */
    List<Map> items;
    /**
     * Rows shown by playerListAdapter, which receives this same list object.
     */
    List<PlayerListEnjoy> listX;
    PlayerListAdapter playerListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basketball_stadium);
        reflaceView();
        // Views are bound first and the handler is created second, because initControl uses both.
        setHandler();
        initControl();
    }

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        next = (LinearLayout) findViewById(R.id.next);
        back = (LinearLayout) findViewById(R.id.back);
        inset_ly = (LinearLayout) findViewById(R.id.inset_ly);
        listView = (ListView) findViewById(R.id.listView);
    }

    public void setHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
//                    失败
                    case 400:
                        try {
                            Gson gson = new Gson();
                            // The error body is JSON and only its message field is toasted; a
                            // parse failure is just logged.
                            Map dataMap = gson.fromJson((String) msg.obj, Map.class);
                            if (dataMap.containsKey("message"))
                                Toast.makeText(PlayerList.this, dataMap.get("message").toString(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
//                    token 失效
                    case 401:
                        // Clearing the token makes later checks treat the user as logged out; the
                        // login result returns through onActivityResult.
                        AppManager.getInstances().token = null;
                        Intent intent = new Intent(PlayerList.this, LoginActivity.class);
                        intent.putExtra("result", "yes");
                        startActivityForResult(intent, 1);
                        break;
//                    获得列表
                    case 3:
                        try {
                            Gson gson = new Gson();
                            // The reply body is a top-level JSON array, parsed into a list of
                            // maps.
                            items = gson.fromJson((String) msg.obj, List.class);
                            for (int i = 0; i < items.size(); i++) {
                                PlayerListEnjoy item = null;
                                List teams = (List) items.get(i).get("teams");
                                // Example: teams of two names A and B gives the row text "AvsB",
                                // one name gives that name alone, and a null or empty teams gives
                                // "".
                                if (teams != null && teams.size() > 1) {
                                    // name, live_status, poster and time must be present in every
                                    // element. A missing one throws, and the catch only logs it,
                                    // ending the list at the element before it.
                                    item = new PlayerListEnjoy(
                                            items.get(i).get("name").toString(),
                                            items.get(i).get("live_status").toString(),
                                            items.get(i).get("poster").toString(),
                                            teams.get(0) + "vs" + teams.get(1),
                                            items.get(i).get("time").toString()
                                    );
                                } else if (teams != null && teams.size() > 0) {
                                    item = new PlayerListEnjoy(
                                            items.get(i).get("name").toString(),
                                            items.get(i).get("live_status").toString(),
                                            items.get(i).get("poster").toString(),
                                            teams.get(0).toString(),
                                            items.get(i).get("time").toString()
                                    );
                                } else {
                                    item = new PlayerListEnjoy(
                                            items.get(i).get("name").toString(),
                                            items.get(i).get("live_status").toString(),
                                            items.get(i).get("poster").toString(),
                                            "",
                                            items.get(i).get("time").toString()
                                    );
                                }
                                listX.add(item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The placeholder layout is shown only when no entries were built. The
                        // entries built before a failing one are shown.
                        if (listX.size() > 0)
                            inset_ly.setVisibility(View.GONE);
                        else
                            inset_ly.setVisibility(View.VISIBLE);
                        // Runs after the catch, so the rows built before an exception are still
                        // displayed.
                        playerListAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }

    @Override
    public void initControl() {
        Config.setFoot(getWindow(), 1, getResources());
        title.setText(getResources().getString(R.string.play_more));
        title.setTextColor(getResources().getColor(R.color.white));
        listX = new ArrayList<>();
        playerListAdapter = new PlayerListAdapter(this, listX);
        listView.setAdapter(playerListAdapter);
        listView.setDivider(null);
        // Only taps on rows and on back are handled in this screen.
        listView.setOnItemClickListener(this);
        back.setOnClickListener(this);
        // The request passes code 3, the case that parses the list reply.
        if (AppManager.getInstances().token != null)
            upLoadGet(AppConstants.SERVER_URL + AppConstants.INDEX_LIVE + "pape=1", "", handler, 3, true);
        else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("result", "yes");
            startActivityForResult(intent, 1);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the result code: 500 shows a toast and closes, and 1 requests the list
        // again.
        switch (resultCode) {
            case 500:
                Toast.makeText(this, "您还未登录，请登录", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 1:
                upLoadGet(AppConstants.SERVER_URL + AppConstants.INDEX_LIVE + "pape=1", "", handler, 3, true);
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // live_status is a Double after Gson parsing and is turned into a string by
        // Config.doubleTrans2 before matching "1", "2" or "3"; any other value does nothing.
        switch (Config.doubleTrans2(Double.valueOf(items.get(position).get("live_status").toString()))) {
            case "1":
                Toast.makeText(this, getResources().getString(R.string.play_notime), Toast.LENGTH_SHORT).show();
                break;
            case "2":
                // Opens the entry's link in X5WebActivity with the entry name as its title; an
                // entry without link throws here.
                Intent intent = new Intent(this, X5WebActivity.class);
                intent.putExtra("url", items.get(position).get("link").toString());
                intent.putExtra("title", items.get(position).get("name").toString());
                startActivity(intent);
                break;
            case "3":
                // Status "3" shows the play_endtime message instead of opening the link.
                Toast.makeText(this, getResources().getString(R.string.play_endtime), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}

/*
 * Loads a list of achievements from the server and shows it in a ListView. onCreate binds views,
 * creates the Handler, and then calls initControl. initControl builds the list and adapter, opens
 * a progress dialog and sends a GET whose reply comes back to the handler with what=3. The handler
 * turns each JSON object into an AchievementEnjoy and appends it to listX, the list the adapter
 * was built on. It then shows or hides the empty-state layout and refreshes the adapter.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.AchievementAdapter;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.AchievementEnjoy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 成就
 */
public class Achievement extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_base);
        this.reflaceView();
        // The handler has to exist before initControl, which hands the handler field to upLoadGet;
        // in the reverse order the request would receive null.
        this.setHandler();
        this.initControl();
    }

    TextView title;//title
    LinearLayout next;
    LinearLayout back;
    LinearLayout inset_ly;
    ListView listView;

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
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3://获取成功
                    {
                        try {
                            Gson gson = new Gson();
                            // Gson parses the body as a raw List, and each JSON object element
                            // comes back as a Map; an element that is not an object makes the cast
                            // below throw, which the catch absorbs.
                            items = gson.fromJson((String) msg.obj, List.class);
                            for (int i = 0; i < items.size(); i++) {
                                Map map = items.get(i);
                                AchievementEnjoy achievementEnjoy = new AchievementEnjoy();
                                // A missing or null name, author or brief becomes an empty string,
                                // so the adapter never gets null text; other values are stored
                                // through toString, so a JSON number 3 parsed by Gson shows as
                                // "3.0".
                                if (map.containsKey("name") && map.get("name") != null) {
                                    achievementEnjoy.setName(map.get("name").toString());
                                } else {
                                    achievementEnjoy.setName("");
                                }
                                if (map.containsKey("author") && map.get("author") != null) {
                                    achievementEnjoy.setAuthor(map.get("author").toString());
                                } else {
                                    achievementEnjoy.setAuthor("");
                                }
                                if (map.containsKey("brief") && map.get("brief") != null) {
                                    achievementEnjoy.setBrief(map.get("brief").toString());
                                } else {
                                    achievementEnjoy.setBrief("");
                                }
                                listX.add(achievementEnjoy);
                            }
                            // inset_ly is the empty-state placeholder: it is hidden once at least
                            // one entry was added, and shown when the reply was an empty array.
                            if (listX.size() > 0) {
                                inset_ly.setVisibility(View.GONE);
                            } else {
                                inset_ly.setVisibility(View.VISIBLE);
                            }
                            achievementAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AppManager.getInstances().closeProgress();
                    }
                    break;
                    case 400://请求出错
                    {
                        try {
                            Gson gson = new Gson();
                            // The error body is read as a JSON object, and its "message" value is
                            // shown as a toast only when that key exists.
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("message")) {
                                Toast.makeText(Achievement.this, map.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    // Code 500 only closes the progress dialog and shows nothing to the user.
                    case 500:
                        AppManager.getInstances().closeProgress();
                        break;
                }
            }
        };
    }

    @Override
    public void initControl() {
        //初始化导航
        Config.setFoot(this.getWindow(), 1, getResources());
        title.setText(getResources().getString(R.string.basket_tv11));
        title.setTextColor(getResources().getColor(R.color.white));

        //填充数据
        listX = new ArrayList<>();
        // The adapter is built on listX itself, so the handler fills this same list and only calls
        // notifyDataSetChanged; assigning a new list to listX would disconnect it from the
        // adapter.
        achievementAdapter = new AchievementAdapter(this, listX);
        listView.setAdapter(achievementAdapter);
        listView.setDivider(null);


        //返回事件
        back.setOnClickListener(this);
        // The progress dialog opened here is closed by the handler on codes 3 and 500.
        AppManager.getInstances().openProgress(this, "");
        // The reply is routed to handler with what=3, which is the success branch of
        // handleMessage.
        this.upLoadGet(AppConstants.SERVER_URL + AppConstants.ADVERT_ACHIEVEMENT, "", handler, 3, false);
    }

    AchievementAdapter achievementAdapter;
    List<AchievementEnjoy> listX;
    List<Map> items;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回事件
                this.finish();
                break;

        }
    }
}

/*
 * Shows one bid's details, fetched by the id in the launching intent, and lets an eligible
 * logged-in user go on to BidGO to place a bid. initControl fires two requests whose JSON replies
 * come back on the Handler: code 3 holds the account info (role and user id), and code 4 holds the
 * bid itself, which fills the title, HTML body, deadline, issuing organisation, status, result
 * notice and attachment list. The bid button opens BidGO only for roles 2 or 4. Without a token it
 * opens login instead, and a login result of 1 fetches the account info again.
 */
package com.dorvodex.llonline.android.app.index.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.BidInfoAdapter;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.BidInfoEnjoy;
import com.dorvodex.llonline.android.util.html.URLImageGetter;
import com.dorvodex.llonline.android.widget.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BidInfo extends BaseActivity implements View.OnClickListener {

    TextView title, name, path, endTime, unit, type, body, submit_tv;
    MyListView listView;
    LinearLayout back, fujian, notice_ly;
    BidInfoAdapter bidInfoAdapter;
    List<BidInfoEnjoy> listX;

    Map items, infoitems;

    Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid_info);

        // Views are found first, and the handler must exist before initControl starts requests
        // that report to it.
        reflaceView();
        setHandler();
        initControl();
    }

    public void setHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Code 401 clears the stored token and opens login with "result" set to "yes";
                    // its outcome is handled in onActivityResult.
                    case 401:
                        AppManager.getInstances().token = null;
                        Intent intent = new Intent(BidInfo.this, LoginActivity.class);
                        intent.putExtra("result", "yes");
                        startActivityForResult(intent, 1);
                        break;
                    case 4:
                        try {
                            Gson gson = new Gson();
                            items = gson.fromJson((String) msg.obj, Map.class);
                            Config.setTextNotNull(title, items, "name");

                            if (items.containsKey("body")) {
                                if (items.get("body") != null) {
                                    // The body is rendered as HTML, with inline images loaded
                                    // through URLImageGetter into the body view.
                                    body.setText(Html.fromHtml(items.get("body").toString(), new URLImageGetter(items.get("body").toString(), BidInfo.this, body), null));
                                }
                            }

                            if (items.containsKey("tender_ending")) {
                                if (items.get("tender_ending") != null) {
                                    endTime.setText(items.get("tender_ending").toString());
                                }
                            }

                            if (items.containsKey("issue_bid_org")) {
                                if (items.get("issue_bid_org") != null) {
                                    unit.setText(items.get("issue_bid_org").toString());
                                }
                            }

                            if (items.containsKey("bid_status")) {
                                if (items.get("bid_status") != null) {
                                    // Gson parses JSON numbers as Double, so the status is read
                                    // through Double.valueOf and converted by Config.doubleTrans2
                                    // before being matched against "1" to "3". Any other value
                                    // leaves the status text and the button as they were.
                                    switch (Config.doubleTrans2(Double.valueOf(items.get("bid_status").toString()))) {
                                        case "1":
                                            type.setText("招标中");
                                            // The bid button is shown only while the bid is open;
                                            // the evaluating and ended states hide it.
                                            btn.setVisibility(View.VISIBLE);
                                            break;
                                        case "2":
                                            type.setText("评标中");
                                            btn.setVisibility(View.GONE);
                                            break;
                                        case "3":
                                            type.setText("已结束");
                                            btn.setVisibility(View.GONE);
                                            break;
                                    }
                                }
                            }

                            if (items.containsKey("bid_result")) {
                                if (items.get("bid_result") != null) {
                                    // bid_result is a nested object; its name is shown and the
                                    // notice row becomes visible, and tapping the row opens
                                    // NoticeInfo.
                                    Map m = (Map) items.get("bid_result");
                                    Config.setTextNotNull(name, m, "name");
                                    notice_ly.setVisibility(View.VISIBLE);
                                }
                            }

                            if (items.containsKey("attachment")) {
                                if (items.get("attachment") != null) {
                                    // The list is cleared before it is refilled, so a repeated
                                    // reply does not duplicate attachments.
                                    listX.clear();
                                    List l = (List) items.get("attachment");
                                    for (int i = 0; i < l.size(); i++) {
                                        Map mp = (Map) l.get(i);
                                        BidInfoEnjoy bidInfoEnjoy = new BidInfoEnjoy();

                                        // A missing "name" key leaves the name unset, while a null
                                        // value becomes an empty string; "path" is handled the
                                        // same way.
                                        if(mp.containsKey("name")){
                                            if(mp.get("name") != null){
                                                bidInfoEnjoy.setName(mp.get("name").toString());
                                            }else{
                                                bidInfoEnjoy.setName("");
                                            }
                                        }
                                        if(mp.containsKey("path")){
                                            if(mp.get("path") != null){
                                                bidInfoEnjoy.setPath(mp.get("path").toString());
                                            }else{
                                                bidInfoEnjoy.setPath("");
                                            }
                                        }

                                        listX.add(bidInfoEnjoy);
                                    }
                                    bidInfoAdapter.notifyDataSetChanged();
                                } else {
                                    // The attachment section is hidden when the key is missing or
                                    // its value is null.
                                    fujian.setVisibility(View.GONE);
                                }
                            } else {
                                fujian.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // Any parse or cast failure is only logged and skips the fields after
                            // the one that failed.
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            Gson gson = new Gson();
                            Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("info")) {
                                // The account map is kept for the role check in onClick, and its
                                // id is stored as the shared user id.
                                infoitems = (Map)map.get("info");

                                Map mp = (Map) map.get("info");
                                if (mp.containsKey("id")) {
                                    AppManager.getInstances().userId = Config.doubleTrans2(Double.valueOf(mp.get("id").toString()));
                                }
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
    public void initControl() {
        Config.setFoot(getWindow(), 1, getResources());

        title.setTextColor(getResources().getColor(R.color.white));
        submit_tv.setText(getResources().getString(R.string.tab14_tv));

        notice_ly.setOnClickListener(this);
        back.setOnClickListener(this);
        btn.setOnClickListener(this);

        listX = new ArrayList<>();
        bidInfoAdapter = new BidInfoAdapter(this, listX);
        listView.setAdapter(bidInfoAdapter);

        // Account info is only requested when a token exists; otherwise it is fetched after login
        // through onActivityResult.
        if (AppManager.getInstances().token != null) {
            upLoadGet(AppConstants.SERVER_URL + AppConstants.ACCOUNT_INFO, "", handler, 3, true);
        }

        // BID_INFO is a format string whose placeholder is filled with the bid id from the intent.
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.BID_INFO, getIntent().getStringExtra("id")), "", handler, 4, false);
    }

    @Override
    public void reflaceView() {
        title = findViewById(R.id.title);
        name = findViewById(R.id.name);
        path = findViewById(R.id.path);
        endTime = findViewById(R.id.endTime);
        unit = findViewById(R.id.unit);
        type = findViewById(R.id.type);
        body = findViewById(R.id.body);
        submit_tv = findViewById(R.id.submit_tv);
        listView = findViewById(R.id.listView);
        back = findViewById(R.id.back);
        fujian = findViewById(R.id.fujian);
        notice_ly = findViewById(R.id.notice_ly);
        btn = findViewById(R.id.btn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.notice_ly:
                // The notice opens only when the bid reply carried a non-null bid_result, the same
                // case in which the row was made visible.
                if (items.containsKey("bid_result")) {
                    if (items.get("bid_result") != null) {
                        Intent intent = new Intent(BidInfo.this, NoticeInfo.class);
                        intent.putExtra("id", getIntent().getStringExtra("id"));
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btn:
                if (AppManager.getInstances().token != null) {
                    try {
                        if (infoitems.containsKey("role")) {
                            if (infoitems.get("role") != null) {
                                // Only roles 2 and 4 may bid; the toast for other roles tells the
                                // user they are not a unit member or partner organisation.
                                if (Config.doubleTrans2(Double.valueOf(infoitems.get("role").toString())).equals("2") || Config.doubleTrans2(Double.valueOf(infoitems.get("role").toString())).equals("4")) {
                                    Intent intent = new Intent(BidInfo.this, BidGO.class);
                                    intent.putExtra("id", getIntent().getStringExtra("id"));
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(BidInfo.this, "您不是单位会员或合作机构，请注册后投标", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without a token the user is sent to login first; a successful login then
                    // refreshes the account info through onActivityResult.
                    Intent intent = new Intent(BidInfo.this, LoginActivity.class);
                    intent.putExtra("result", "yes");
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code, not the request code, is checked: 1 refreshes the account info, 500
        // shows a not-logged-in toast and closes the screen, and any other code is ignored.
        switch (resultCode) {
            case 1:
                upLoadGet(AppConstants.SERVER_URL + AppConstants.ACCOUNT_INFO, "", handler, 3, true);
                break;
            case 500:
                Toast.makeText(BidInfo.this, "您还未登录，请登录", Toast.LENGTH_SHORT).show();
                this.finish();
                break;
        }
    }
}

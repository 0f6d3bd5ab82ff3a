/*
 * Displays a public bid notice identified by the id extra and lets an eligible member go on to
 * their own submission. initControl always requests the bid with code 4 and, only when AppManager
 * holds a token, the account info with code 3. The handler fills the title, HTML body, deadline,
 * issuer, status and attachment list from those replies, and it keeps the account map in
 * infoitems. The button, shown only while the bid is open, sends a logged-out user to
 * LoginActivity or opens MyBidGO with the same id for account roles 2 and 4. Returning with result
 * code 1 refetches the account info so the next tap can pass the role check.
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
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyBidInfo extends BaseActivity implements View.OnClickListener {


    /*
     * 招标详情
     * */

    TextView title, endTime, unit, type;

    /**
     * Receives the bid body rendered from HTML, with image tags resolved through URLImageGetter.
     */
    TextView body;

    ListView listView;
    /**
     * Backs bidInfoAdapter; it is cleared and refilled on each bid response.
     */
    List<BidInfoEnjoy> listX;
    BidInfoAdapter bidInfoAdapter;

    /**
     * fujian wraps the attachment section and is hidden when the response has no usable attachment
     * list.
     */
    LinearLayout back, fujian;
    Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid_info);
        reflaceView();
        // setHandler must come before initControl, which passes handler to both requests.
        setHandler();
        initControl();
    }


    public void setHandler() {

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case 3:

                        //登录后调用的详情，用来获取相关信息
                        try {

                            Gson gson = new Gson();
                            Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("info")) {
                                // infoitems keeps the whole info map for the role check in
                                // onClick; it stays null until this reply arrives, for example
                                // when no token existed at start.
                                infoitems = (Map) map.get("info");
                                Map mp = (Map) map.get("info");
                                if (mp.containsKey("id")) {
                                    // Gson returns the numeric id as a Double, e.g. 15 arrives as
                                    // 15.0, so it goes through Config.doubleTrans2 before being
                                    // stored as the shared userId.
                                    AppManager.getInstances().userId = Config.doubleTrans2(Double.valueOf(mp.get("id").toString()));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 4:

                        try {

                            Gson gson = new Gson();
                            // items is kept as a field; each display field below is filled only
                            // when its key is present and non-null, so missing keys leave the
                            // layout's defaults.
                            items = gson.fromJson((String) msg.obj, Map.class);


                            Config.setTextNotNull(title, items, "name");

                            if (items.containsKey("body") && items.get("body") != null) {
                                // Html.fromHtml turns the markup into styled text; the same body
                                // string and the target TextView are given to URLImageGetter,
                                // which supplies images for that view.
                                body.setText(Html.fromHtml(items.get("body").toString(), new URLImageGetter(items.get("body").toString(), MyBidInfo.this, body), null));
                            }

                            if (items.containsKey("tender_ending") && items.get("tender_ending") != null) {
                                endTime.setText(items.get("tender_ending").toString());
                            }

                            if (items.containsKey("issue_bid_org") && (items.get("issue_bid_org")) != null) {
                                unit.setText(items.get("issue_bid_org").toString());
                            }

                            if (items.containsKey("bid_status") && (items.get("bid_status")) != null) {
                                // bid_status arrives as a Double such as 2.0 and is compared,
                                // after doubleTrans2, with "1", "2" and "3". Only status 1 shows
                                // the button; 2 and 3 hide it. Any other value leaves both the
                                // status text and the button as they were.
                                switch (Config.doubleTrans2(Double.valueOf(items.get("bid_status").toString()))) {
                                    case "1":
                                        type.setText("招标中");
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

                            // The attachment section is hidden when the key is missing or its
                            // value is null; an empty list keeps it visible with no rows.
                            if (items.containsKey("attachment")) {
                                if (items.get("attachment") != null) {
                                    // Clearing first means a repeated response replaces the rows
                                    // instead of adding to them.
                                    listX.clear();
                                    List l = (List) items.get("attachment");
                                    for (int i = 0; i < l.size(); i++) {
                                        Map mp = (Map) l.get(i);
                                        BidInfoEnjoy bidInfoEnjoy = new BidInfoEnjoy();

                                        // A null name or path becomes an empty string, while a
                                        // missing key leaves that field as BidInfoEnjoy was
                                        // created.
                                        if (mp.containsKey("name")) {
                                            if (mp.get("name") != null) {
                                                bidInfoEnjoy.setName(mp.get("name").toString());
                                            } else {
                                                bidInfoEnjoy.setName("");
                                            }
                                        }

                                        if (mp.containsKey("path")) {
                                            if (mp.get("path") != null) {
                                                bidInfoEnjoy.setPath(mp.get("path").toString());
                                            } else {
                                                bidInfoEnjoy.setPath("");
                                            }
                                        }
                                        listX.add(bidInfoEnjoy);
                                    }
                                    bidInfoAdapter.notifyDataSetChanged();
                                } else {
                                    fujian.setVisibility(View.GONE);
                                }

                            } else {
                                fujian.setVisibility(View.GONE);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 400:
                        try {
                            Gson gson = new Gson();
                            Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("message")) {
                                Toast.makeText(MyBidInfo.this, map.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 401:

                        // A 401 drops the shared token; the login opened next returns through
                        // onActivityResult, where result code 1 refetches the account info.
                        AppManager.getInstances().token = null;

                        Intent intent = new Intent(MyBidInfo.this, LoginActivity.class);
                        intent.putExtra("result", "yes");
                        startActivityForResult(intent, 1);

                        break;
                }
            }
        };
    }

    @Override
    public void initControl() {
        Config.setFoot(getWindow(), 1, getResources());

        title.setTextColor(getResources().getColor(R.color.white));
        btn.setText("查看应标信息");
        back.setOnClickListener(this);
        btn.setOnClickListener(this);
        listX = new ArrayList<>();
        bidInfoAdapter = new BidInfoAdapter(this, listX);
        listView.setAdapter(bidInfoAdapter);

        // Account info is fetched only with a token; without one, infoitems stays null and a
        // button tap goes to login instead.
        if (AppManager.getInstances().token != null) {
            upLoadGet(AppConstants.SERVER_URL + AppConstants.ACCOUNT_INFO, "", handler, 3, true);

        }


        // Bid details are fetched whether or not the user is logged in, with the id extra filling
        // the placeholder in BID_INFO.
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.BID_INFO, getIntent().getStringExtra("id")), "", handler, 4, false);


    }

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        endTime = (TextView) findViewById(R.id.endTime);
        unit = (TextView) findViewById(R.id.unit);
        type = (TextView) findViewById(R.id.type);

        body = (TextView) findViewById(R.id.body);

        listView = (ListView) findViewById(R.id.listView);
        back = (LinearLayout) findViewById(R.id.back);
        fujian = (LinearLayout) findViewById(R.id.fujian);
        btn = (Button) findViewById(R.id.btn);

    }


    /**
     * items holds the last parsed bid JSON, and infoitems holds the account info map from case 3.
     */
    Map items, infoitems;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:


                // With a token, the account role decides the outcome; without one, LoginActivity
                // is opened for a result.
                if (AppManager.getInstances().token != null) {

                    try {
                        // role arrives as a Double, so 2.0 or 4.0 pass after doubleTrans2 and open
                        // MyBidGO with the same bid id. If infoitems is still null because the
                        // account reply has not arrived, the exception is caught and printed, and
                        // the tap has no effect.
                        if (infoitems.containsKey("role") && infoitems.get("role") != null
                                && (Config.doubleTrans2(Double.valueOf(infoitems.get("role").toString())).equals("2")
                                || Config.doubleTrans2(Double.valueOf(infoitems.get("role").toString())).equals("4"))) {
                            Intent intent = new Intent(this, MyBidGO.class);
                            intent.putExtra("id", getIntent().getStringExtra("id"));
                            startActivity(intent);

                        } else {
                            Toast.makeText(this, "您不是单位会员或合作机构，请注册后投标", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("result", "yes");
                    startActivityForResult(intent, 1);
                }


                break;
            case R.id.back:
                finish();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Acts on the result code: 1 fetches the account info so infoitems is filled before the
        // next tap, and 500 shows a not-logged-in toast and closes the screen.
        switch (resultCode) {
            case 1:
                upLoadGet(AppConstants.SERVER_URL + AppConstants.ACCOUNT_INFO, "", handler, 3, true);
                break;
            case 500:
                Toast.makeText(this, "您还未登录，请登录", Toast.LENGTH_SHORT).show();

                finish();

                break;
        }
    }

}

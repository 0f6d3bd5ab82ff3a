/*
 * Shows, read-only, the tender details the current user submitted for a bid whose id comes from
 * the launching intent. initControl wires the views and requests the bid info with message code 4.
 * The Handler parses that JSON into the three disabled tender fields and appends attachment paths
 * to listX, which backs the grid adapter. Tapping a grid item opens its path in X5WebActivity, and
 * the adapter can ask the handler to drop an item by position. A 401 clears the shared token and
 * opens LoginActivity, and a returned result code 1 repeats the same request.
 */
package com.dorvodex.llonline.android.app.index.info;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.OSSClient;
import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.MyMemberAdapter;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.app.web.X5WebActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.MemberEnjoy;
import com.dorvodex.llonline.android.widget.MyGridViewTwo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyBidGO extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    MyGridViewTwo gridView;

    MyMemberAdapter memberAdapter;
    /**
     * Attachment entries shown in the grid; this same list instance is handed to MyMemberAdapter,
     * so the handler changes it in place and then calls notifyDataSetChanged.
     */
    List<MemberEnjoy> listX;

    OSSClient oss;

    EditText tender_org;
    EditText tender_people;
    EditText tender_phone;

    TextView title, add_title;
    LinearLayout back;
    Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid_go);
        // setHandler must run before initControl, because initControl passes handler both to the
        // adapter and to the bid request.
        setHandler();
        reflaceView();
        initControl();
    }

    @Override
    public void reflaceView() {
        gridView = (MyGridViewTwo) findViewById(R.id.gridView);
        title = (TextView) findViewById(R.id.title);
        add_title = findViewById(R.id.add_title);
        back = (LinearLayout) findViewById(R.id.back);
        btn = (Button) findViewById(R.id.btn);
        tender_org = findViewById(R.id.tender_org);
        tender_people = findViewById(R.id.tender_people);
        tender_phone = findViewById(R.id.tender_phone);
    }

    public void setHandler() {

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 4:

                        try {
                            Gson gson = new Gson();
                            // Gson parses into an untyped Map, so the nested tender object comes
                            // back as a Map and tender_attachment as a List of Maps.
                            Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("tender")) {
                                Map m = (Map) map.get("tender");
                                Config.setTextNotNull(tender_org, m, "tender_org");
                                Config.setTextNotNull(tender_people, m, "tender_people");
                                Config.setTextNotNull(tender_phone, m, "tender_phone");
                                if (m.containsKey("tender_attachment") && (m.get("tender_attachment")) != null) {
                                    List tm = (List) m.get("tender_attachment");
                                    if (tm != null) {
                                        for (int i = 0; i < tm.size(); i++) {
                                            Map mm = (Map) tm.get(i);
                                            // Entries without a path key are skipped; a present
                                            // path is stored in its string form, and onItemClick
                                            // later opens that string as a URL.
                                            if (mm.containsKey("path")) {
                                                listX.add(new MemberEnjoy(mm.get("path").toString()));
                                            }
                                        }
                                    }
                                }

                            }

                            // Any exception in the parsing above is printed and skips this
                            // refresh, so rows added before the failure show up only on a later
                            // refresh.
                            memberAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 400:
                        try {
                            Gson gson = new Gson();
                            Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("message")) {
                                Toast.makeText(MyBidGO.this, map.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 401:

                        // Clearing the shared token marks the session as logged out for other code
                        // that reads AppManager's token.
                        AppManager.getInstances().token = null;

                        Intent intent = new Intent(MyBidGO.this, LoginActivity.class);
                        intent.putExtra("result", "yes");
                        // The request code is CHOOSE_PICTURE (1), but onActivityResult acts only
                        // on the result code.
                        startActivityForResult(intent, CHOOSE_PICTURE);

                        break;
                    case 500:
                        // Code 500 only dismisses the progress indicator held by AppManager.
                        AppManager.getInstances().closeProgress();
                        break;
                    case 101:
                        //删除成员
                        listX.remove(((Integer) msg.obj).intValue());
                        memberAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Switches on resultCode, not requestCode: 1 repeats the request from initControl, 500
        // ends the screen with a not-logged-in toast, and other codes do nothing.
        switch (resultCode) {
            case 1:
                upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.MY_BID_INFO, getIntent().getStringExtra("id")), "", handler, 4, true);
                break;
            case 500:
                Toast.makeText(this, "您还未登录，请登录", Toast.LENGTH_SHORT).show();

                finish();

                break;
        }
    }


    @Override
    public void initControl() {
        title.setText(getResources().getString(R.string.bid_title));
        title.setTextColor(getResources().getColor(R.color.white));
        add_title.setText("已上传附件");
        back.setOnClickListener(this);
        btn.setOnClickListener(this);

        // The screen only displays data: the button is hidden and the tender fields are disabled
        // below.
        btn.setVisibility(View.GONE);

        listX = new ArrayList<>();
        // The adapter receives the handler, which is how message 101 removals reach this activity.
        memberAdapter = new MyMemberAdapter(this, listX, handler);
        gridView.setAdapter(memberAdapter);


        gridView.setOnItemClickListener(this);

        tender_org.setEnabled(false);
        tender_people.setEnabled(false);
        tender_phone.setEnabled(false);

        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.MY_BID_INFO, getIntent().getStringExtra("id")), "", handler, 4, true);
        getPersimmions();

    }

    private static final int CHOOSE_PICTURE = 1;
    private static final int SCALE = 3;

    @TargetApi(23)
    private void getPersimmions() {
        // Runtime permission checks exist only from API 23, so nothing is requested on older
        // devices. Only the storage permissions not yet granted are collected. For example, if
        // read is granted, only write is requested, under code 127, and no request is made when
        // both are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();
            // 读取存储权限
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            //写存储权限
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 127);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, X5WebActivity.class);
        // position indexes listX directly, so the grid must show the same items in the same order
        // as listX.
        intent.putExtra("url", listX.get(position).getPath());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:

                finish();

                break;

        }
    }
}

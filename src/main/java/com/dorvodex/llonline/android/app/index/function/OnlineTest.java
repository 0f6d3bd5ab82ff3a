/*
 * Shows an online quiz: once a login token exists it loads account info, then the exam questions,
 * builds them into a list for TestAdapter, keeps a running count of answered questions and posts
 * the answers. Every network reply and answer update arrives on one Handler and is dispatched on
 * its message code, so each request must pass the code of the case that parses its reply. Answers
 * are kept in two maps, item1 and item2, whose combined sizes drive the answered counter in doing.
 * Submitting is allowed only when that counter equals the question total in alldoing. A missing or
 * expired token opens LoginActivity, and its result code decides whether to reload or close.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.TestAdapter;
import com.dorvodex.llonline.android.app.index.info.AnswerRetActivity;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.OnlineTEnjoy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineTest extends BaseActivity implements View.OnClickListener {
    TextView title;
    TextView doing;
    TextView alldoing;
    LinearLayout back;
    LinearLayout submit;
    LinearLayout inset_ly;
    ListView listView;
    /**
     * The question rows shared by reference with testAdapter; it is cleared and refilled in place,
     * so the adapter shows new data after notifyDataSetChanged.
     */
    List<OnlineTEnjoy> listX;
    TestAdapter testAdapter;
    List<Map> items;
    /**
     * Answer maps received in messages 7 and 5; the sum of their sizes is the answered count.
     */
    Map item1;
    Map item2;
    boolean isRet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_test);
        // Views are bound first and the handler is created second, because initControl uses the
        // views and passes handler to the adapter and to upLoadGet.
        reflaceView();
        setHandler();
        initControl();
    }

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        doing = (TextView) findViewById(R.id.doing);
        alldoing = (TextView) findViewById(R.id.alldoing);
        back = (LinearLayout) findViewById(R.id.back);
        submit = (LinearLayout) findViewById(R.id.submit);
        inset_ly = (LinearLayout) findViewById(R.id.inset_ly);
        listView = (ListView) findViewById(R.id.listView);
    }

    public void setHandler() {
        // Message codes handled: 400 error body, 401 expired token, 1 account info loaded, 2
        // submit reply, 3 exam list, and 5, 6 and 7 answer updates. The same handler is given to
        // TestAdapter in initControl.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
//                    失败
                    case 400:
                        try {
                            Gson gson = new Gson();
                            // The error body is JSON and only its message field is shown; a body
                            // that fails to parse is just logged.
                            Map dataMap = gson.fromJson((String) msg.obj, Map.class);
                            if (dataMap.containsKey("message"))
                                Toast.makeText(OnlineTest.this, dataMap.get("message").toString(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
//                    token 失效
                    case 401:
                        // Clearing the token makes later token checks treat the user as logged
                        // out; the login result comes back through onActivityResult.
                        AppManager.getInstances().token = null;
                        Intent intent = new Intent(OnlineTest.this, LoginActivity.class);
                        intent.putExtra("result", "yes");
                        startActivityForResult(intent, 1);
                        break;
//                    获得用户信息
                    case 1:
                        try {
                            // The account info reply is not read; it only triggers the exam
                            // request, whose reply is parsed by case 3.
                            upLoadGet(AppConstants.SERVER_URL + AppConstants.ONLINE_TEST, "", handler, 3, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
//                    提交
                    case 2:
                        try {
                            Gson gson = new Gson();
                            Map dataMap = gson.fromJson((String) msg.obj, Map.class);
                            // Only a result of "success" opens AnswerRetActivity; any other reply
                            // leaves the quiz on screen.
                            if (dataMap.containsKey("result") && dataMap.get("result").equals("success")) {
                                Intent intent1 = new Intent(OnlineTest.this, AnswerRetActivity.class);
                                intent1.putExtra("result", "my");
                                intent1.putExtra("go", "my");
                                startActivityForResult(intent1, 1);

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
//                    获得试题列表
                    case 3:
                        try {
                            Gson gson = new Gson();
                            Map dataMap = gson.fromJson((String) msg.obj, Map.class);
                            // The exam array of the reply; each element is a map describing one
                            // question.
                            items = (List<Map>) dataMap.get("exam");
                            // A repeated request replaces the questions rather than adding them again.
                            listX.clear();
                            for (int i = 0; i < items.size(); i++) {
                                OnlineTEnjoy item = null;
                                // Gson parses JSON numbers in a plain Map as Double, so type and
                                // id go through Double.valueOf and Config.doubleTrans2 before
                                // being compared with "1" or "2". Type 1 also carries an options
                                // list, while type 2 is built without one.
                                if (items.get(i).containsKey("type") && Config
                                        .doubleTrans2(Double.valueOf(items.get(i).get("type").toString())).equals("1")) {
//                                    选择题
                                    item = new OnlineTEnjoy(
                                            Config.doubleTrans2(Double.valueOf(items.get(i).get("id").toString())),
                                            items.get(i).get("question").toString(),
                                            Config.doubleTrans2(Double.valueOf(items.get(i).get("type").toString())),
                                            (List<String>) items.get(i).get("options")
                                    );

                                } else if (items.get(i).containsKey("type") && Config
                                        .doubleTrans2(Double.valueOf(items.get(i).get("type").toString())).equals("2")) {
                                    item = new OnlineTEnjoy(
                                            Config.doubleTrans2(Double.valueOf(items.get(i).get("id").toString())),
                                            items.get(i).get("question").toString(),
                                            Config.doubleTrans2(Double.valueOf(items.get(i).get("type").toString()))
                                    );

                                }
                                // When type is missing or is neither 1 nor 2, item is still null
                                // here and null is added, so it also counts toward alldoing.
                                listX.add(item);
                            }
                            // With no questions the inset_ly placeholder is shown and alldoing
                            // keeps its previous text.
                            if (listX.size() > 0) {
                                inset_ly.setVisibility(View.GONE);
                                alldoing.setText(String.valueOf(listX.size()));
                            } else
                                inset_ly.setVisibility(View.VISIBLE);
                            testAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        // Example: item1 with 3 entries and item2 with 2 shows 5; before message 7
                        // sets item1, only item2 is counted.
                        item2 = (Map) msg.obj;
                        if (item1 != null)
                            doing.setText(String.valueOf(item1.size() + item2.size()));
                        else
                            doing.setText(String.valueOf(item2.size()));
                        Log.v("this", "item2   " + Config.getItem2MaptoString(item2, listX));
                        break;
                    case 6:
                        // Adds the integer in msg.obj to the shown count, for example "4" plus -1
                        // shows "3"; doing must already hold a number or Integer.valueOf throws.
                        doing.setText(String.valueOf(Integer.valueOf(doing.getText().toString()) + (int) msg.obj));
                        break;
                    case 7:
                        item1 = (Map) msg.obj;
                        // Reads item2.size(), which relies on item2 being set to an empty map in
                        // initControl.
                        Log.v("this", "item2   " + item2.size() + "  " + Config.getItem1MaptoString(item1));
                        break;
                }
            }
        };
    }

    @Override
    public void initControl() {
        if (getIntent().hasExtra("result") || "answerRet".equals(getIntent().getStringExtra("result"))) {
            isRet = true;
        } else
            isRet = false;
        // item2 starts empty so messages 5 and 7 and the submit check can read it before any
        // answer; item1 stays null until message 7.
        item2 = new HashMap();
        Config.setFoot(getWindow(), 1, getResources());
        title.setText(getResources().getString(R.string.online_test));
        title.setTextColor(getResources().getColor(R.color.white));
        submit.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        listX = new ArrayList<>();
        testAdapter = new TestAdapter(this, listX, handler);
        listView.setAdapter(testAdapter);
        listView.setDivider(null);
        // With a token, account info is requested with code 1; otherwise the login screen opens
        // with request code 1.
        if (AppManager.getInstances().token != null)
            upLoadGet(AppConstants.SERVER_URL + AppConstants.ACCOUNT_INFO, "", handler, 1, true);
        else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("result", "yes");
            startActivityForResult(intent, 1);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the result code, not the request code: 500 closes the quiz and 1 requests
        // account info again.
        switch (resultCode) {
            case 500:
                Toast.makeText(this, "您还未登录，请登录", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 1:
                upLoadGet(AppConstants.SERVER_URL + AppConstants.ACCOUNT_INFO, "", handler, 1, true);
                break;
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // Example: doing 10 and alldoing 10 submits, while 9 of 10 shows the unanswered
                // toast. Both texts must be numeric or parseInt throws.
                if (Integer.parseInt(doing.getText().toString()) == Integer.parseInt(alldoing.getText().toString())) {
                    List<String> l = new ArrayList<>();
                    // Each map's answer string becomes one exam_answer entry, and an empty string
                    // is left out.
                    if (Config.getItem2MaptoString(item2, listX).length() > 0) {
                        l.add(Config.getItem2MaptoString(item2, listX));
                    }
                    if (Config.getItem1MaptoString(item1).length() > 0)
                        l.add(Config.getItem1MaptoString(item1));
                    Map map = new HashMap();
                    map.put("exam_group", "referee");
                    map.put("exam_answer", l);
                    // The reply is handled by case 2, which opens AnswerRetActivity on success.
                    upLoadPost(AppConstants.SERVER_URL + AppConstants.ONLINE_TEST_SUBMIT, Config.getSubMaptoString(map), handler, 2, true);
                } else
                    Toast.makeText(this, "您还有未回答题目，请答完后再提交", Toast.LENGTH_SHORT).show();

                break;
        }
    }
}

/*
 * Shows one match, received as the "map" extra, and leads the user into its enrollment form.
 * initControl fills the text fields, stores way and matchId, and sends a GET asking whether the
 * match has an enrollment form. The handler, created in setHandler before the views are bound,
 * routes replies by message code: 4 reveals the enroll button when the flag is 1, 5 opens
 * EnrollInfo once an invitation code is accepted, and 400 reports why a code was rejected. When
 * way is 2 the button first asks for an invitation code; otherwise it opens EnrollInfo directly.
 */
package com.dorvodex.llonline.android.app.index.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.inter.ScrollViewListener;
import com.dorvodex.llonline.android.util.ImageUtils;
import com.dorvodex.llonline.android.widget.ObservableScrollView;
import com.dorvodex.llonline.android.widget.ios_dialog.AlertDialog;

import java.util.Map;

public class GameInfo extends BaseActivity
        implements View.OnClickListener, ScrollViewListener {
    LinearLayout back;
    TextView title;
    TextView game_name;
    TextView info;
    TextView person;
    TextView unit;
    TextView addr;
    TextView time;
    TextView end_time;
    TextView create_time;
    TextView tv_bg;
    Button btn;
    LinearLayout title_layout;
    ImageView img;
    ObservableScrollView scrollView;
    /**
     * Null when the map has no "way" entry. A value of 2 makes the button prompt for an invitation
     * code.
     */
    Integer way;
    /**
     * Sent as the "match" value in the invitation code check.
     */
    Integer matchId;
    /**
     * Holds the entered code between the POST and its reply, which forwards it to EnrollInfo in
     * case 5.
     */
    String code;
    /**
     * Fixed to "match" in initControl; used in the form-exists query and passed to EnrollInfo.
     */
    String type;
    Map<String , Object> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_game_info);
        // Must run before initControl, which passes handler to upLoadGet.
        setHandler();
        reflaceView();
        initControl();
    }

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        info = (TextView) findViewById(R.id.info);
        game_name = (TextView) findViewById(R.id.game_name);
        person = (TextView) findViewById(R.id.person);
        unit = (TextView) findViewById(R.id.unit);
        addr = (TextView) findViewById(R.id.addr);
        time = (TextView) findViewById(R.id.time);
        end_time = (TextView) findViewById(R.id.end_time);
        create_time = (TextView) findViewById(R.id.create_time);
        tv_bg = (TextView) findViewById(R.id.tv_bg);
        back = (LinearLayout) findViewById(R.id.back);
        title_layout = (LinearLayout) findViewById(R.id.title_layout);
        btn = (Button) findViewById(R.id.btn);
        img = (ImageView) findViewById(R.id.img);
        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
    }

    @Override
    public void initControl() {
        type = "match";
        Config.setFoot(getWindow(), 0, getResources());
        title.setText(getResources().getString(R.string.game_info));
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);
        btn.setOnClickListener(this);
        scrollView.setScrollViewListener(this);
        map = (Map<String, Object>) getIntent().getSerializableExtra("map");
        // A missing key (toString on null) or a non-numeric value throws and skips every later
        // line in this block. That leaves later fields as laid out, and way or matchId unset.
        try {
        person.setText(map.get("type").toString());
        // String concatenation turns a missing "name" into the text "null" rather than throwing;
        // the four tabs indent the first line.
        game_name.setText("\t\t\t\t" + map.get("name"));
        unit.setText(String.format(getResources().getString(R.string.unit_tv), map.get("host_org")));
        addr.setText(String.format(getResources().getString(R.string.addr_tv), map.get("region")));
        time.setText(String.format(getResources().getString(R.string.time_tv), map.get("duration")));
        end_time.setText(String.format(getResources().getString(R.string.end_time_tv), map.get("enroll_end")));

            create_time.setText(String.format(getResources().getString(R.string.create_time_tv), Config.getStrTime2(map.get("create_time").toString())));
        if (map.get("way")!=null){
            way = Integer.valueOf(Config.doubleTrans2(Double.valueOf(map.get("way").toString())));
        }
        matchId = Integer.valueOf(Config.doubleTrans2(Double.valueOf(map.get("id").toString())));
        info.setText(map.get("desc").toString());
            ImageUtils.disImageLoad(this , map.get("poster").toString() ,img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This call is outside the try, so "id" must be present and numeric here or the exception
        // escapes. The format fills the id, then type, into the ENROLL_ISSET pattern, and the
        // reply comes back as message 4.
        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.ENROLL_ISSET, Config.doubleTrans2(Double.valueOf(map.get("id").toString()))
                , type), "", handler, 4, false);

    }

    public void setHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 4:
                        try {

                            Gson gson = new Gson();
                            // Gson parses JSON numbers into a Map as Double, so a flag of 1
                            // arrives as 1.0. The value is read through Double.valueOf and
                            // doubleTrans2 before being compared with "1".
                            Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
                            // This is the only place the enroll button and tv_bg are made visible.
                            if (map.containsKey("enroll_form_exists")) {
                                if (Config.doubleTrans2(Double.valueOf(map.get("enroll_form_exists").toString())).equals("1")) {
                                    btn.setVisibility(View.VISIBLE);
                                    tv_bg.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        try {

                            Gson gson = new Gson();
                            // Named mp so that map below still refers to the field, whose "id" is
                            // forwarded to EnrollInfo.
                            Map<String, Object> mp = gson.fromJson((String) msg.obj, Map.class);
                            if (mp.containsKey("result")) {
                                // Only a "success" result opens EnrollInfo, which here also
                                // receives the verified code.
                                if (mp.get("result").equals("success")) {

                                    Intent intent = new Intent(GameInfo.this, EnrollInfo.class);
                                    intent.putExtra("name", game_name.getText());
                                    intent.putExtra("type", type);
                                    intent.putExtra("code", code);
                                    intent.putExtra("id", Config.doubleTrans2(Double.valueOf(map.get("id").toString())));
                                    startActivity(intent);


                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The progress is closed through AppManager whether parsing succeeded or
                        // failed.
                        AppManager.getInstances().closeProgress();
                        break;
                    // A "code" of 1 shows "invitation code does not exist" and 2 shows "invitation
                    // code has already been used"; any other code shows nothing.
                    case 400:
                        try {
                            Gson gson = new Gson();
                            Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("code")) {
                                if ("1".equals(Config.doubleTrans2(Double.valueOf(map.get("code").toString())))) {
                                    Toast.makeText(GameInfo.this, "邀请码不存在", Toast.LENGTH_SHORT).show();
                                } else if ("2".equals(Config.doubleTrans2(Double.valueOf(map.get("code").toString())))) {
                                    Toast.makeText(GameInfo.this, "邀请码已经被使用", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AppManager.getInstances().closeProgress();
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn:
                // If way is null or not 2, the click falls through to open EnrollInfo directly.
                // The break inside the way == 2 branch shows the dialog instead.
                if (way != null) {
                    if (way == 2) {
                        AlertDialog alertDialog = new AlertDialog(this).builder();
                        final EditText ed = alertDialog.setEdMsg();
                        alertDialog
                                .setTitle("请输入您的邀请码")
                                .setMsg("邀请码通过电话、qq、微信等方式由报名者直接联系篮协负责人获得")
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The blank check strips only spaces, but the stored and
                                        // sent code keeps them. The code is quoted with Gson so
                                        // quotes get escaped: for example, ab"c becomes "ab\"c" in
                                        // the body, and the reply arrives as message 5.
                                        if (!(ed.getText().toString().replace(" ", "").equals(""))) {
                                            code = ed.getText().toString();
                                            upLoadPost(AppConstants.SERVER_URL + AppConstants.CODE_VERIFY,
                                                    " {\"match\":" + matchId + ",\"code\":" + new Gson().toJson(ed.getText().toString()) + "}",
                                                    handler, 5, true);

                                        } else {
                                            Toast.makeText(GameInfo.this, "邀请码不能是空哦", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).setNegativeButton("取消",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                        break;
                    }
                }
                Intent intent = new Intent(this, EnrollInfo.class);
                intent.putExtra("name", game_name.getText());
                intent.putExtra("type", type);
                // Unlike the path through case 5, this direct path passes no "code" extra.
                intent.putExtra("id", Config.doubleTrans2(Double.valueOf(map.get("id").toString())));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                                int oldx, int oldy) {
        if (y > 60) {
            title_layout.setBackgroundColor(getResources().getColor(
                    R.color.app_color));
        } else {
            title_layout.setBackgroundResource(R.mipmap.game_list_bg);
        }
    }
}

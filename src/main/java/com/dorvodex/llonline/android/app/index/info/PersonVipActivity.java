/*
 * Shows a personal membership screen with two entries that each open MemberAuthentication, as type
 * "1" or "2" together with the user's current application status. When a token exists, account
 * info is fetched at start and again when a started screen returns result code 1. That info is
 * kept in items and also sets the global userId. Tapping an entry without a token, or a 401 reply,
 * sends the user to LoginActivity instead.
 */
package com.dorvodex.llonline.android.app.index.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.function.MemberAuthentication;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;

import java.util.Map;

// 个人会员 编辑/ 申请详情
public class PersonVipActivity extends BaseActivity implements View.OnClickListener {
    TextView title;
    LinearLayout back;
    RelativeLayout ly1, ly2;
    /**
     * The "info" object from the account reply. It stays null until the first successful load, and
     * the click handlers then fall back to status "0".
     */
    Map items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_person);
        setHandler();
        reflaceView();
        initControl();
    }

    public void setHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 4: //个人信息
                        try {
                            Gson gson = new Gson();
                            // Gson reads JSON numbers into this Map as Double, which is why id and
                            // status go through Double.valueOf and then Config.doubleTrans2.
                            Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("info")) {
                                items = (Map) map.get("info");
                                Map mp = (Map) map.get("info");
                                if (mp.containsKey("id")) {
                                    // Sets the shared user id that the rest of the app reads from
                                    // AppManager.
                                    AppManager.getInstances().userId = Config.doubleTrans2(Double.valueOf(mp.get("id").toString()));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 400:
                        try {
                            Gson gson = new Gson();
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("message")) {
                                Toast.makeText(PersonVipActivity.this, map.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 401:
                        // The token is cleared before opening login, so later clicks also take the
                        // not-logged-in path until a new login.
                        AppManager.getInstances().token = null;
                        Intent intent = new Intent(PersonVipActivity.this, LoginActivity.class);
                        intent.putExtra("result", "yes");
                        startActivityForResult(intent, 1);
                        break;
                    case 500:
                        AppManager.getInstances().closeProgress();
                        break;
                }
            }
        };
    }

    @Override
    public void initControl() {
        title.setText(getResources().getString(R.string.header_tv7));
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);
        ly1.setOnClickListener(this);
        ly2.setOnClickListener(this);

        // Without a token the info request is skipped, items stays null, and both entries will
        // open login.
        if (AppManager.getInstances().token != null) {
            upLoadGet(AppConstants.SERVER_URL + AppConstants.ACCOUNT_INFO, "", handler, 4, true);
        }
    }

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        back = (LinearLayout) findViewById(R.id.back);
        ly1 = (RelativeLayout) findViewById(R.id.ly1);
        ly2 = (RelativeLayout) findViewById(R.id.ly2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.ly1:
                if (AppManager.getInstances().token != null) {
                    Intent intent1 = new Intent(this, MemberAuthentication.class);
                    intent1.putExtra("type", "1");
                    // Status comes from info.adv_account.status. When any level is missing or
                    // null, "0" is sent.
                    if (items != null && items.containsKey("adv_account") && items.get("adv_account") != null) {
                        Map m = (Map) items.get("adv_account");
                        if (m.containsKey("status") && m.get("status") != null) {
                            intent1.putExtra("status", Config.doubleTrans2(Double.valueOf(m.get("status").toString())));
                        } else {
                            intent1.putExtra("status", "0");
                        }
                    } else {
                        intent1.putExtra("status", "0");
                    }
                    intent1.putExtra("result", "yes");
                    startActivityForResult(intent1, 1);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("result", "yes");
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.ly2:
                if (AppManager.getInstances().token != null) {
                    Intent intent2 = new Intent(this, MemberAuthentication.class);
                    intent2.putExtra("type", "2");
                    if (items != null && items.containsKey("adv_account") && items.get("adv_account") != null) {
                        Map m = (Map) items.get("adv_account");
                        if (m.containsKey("status") && m.get("status") != null) {
                            intent2.putExtra("status", Config.doubleTrans2(Double.valueOf(m.get("status").toString())));
                        } else {
                            intent2.putExtra("status", "0");
                        }
                    } else {
                        intent2.putExtra("status", "0");
                    }

                    intent2.putExtra("result", "yes");
                    startActivityForResult(intent2, 1);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("result", "yes");
                    startActivityForResult(intent, 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode, since every screen here is started with request
        // code 1.
        switch (resultCode) {
            case 1:
                // Reloads account info so items and the status passed on the next click reflect
                // any change made on the returned screen.
                upLoadGet(AppConstants.SERVER_URL + AppConstants.ACCOUNT_INFO, "", handler, 4, true);
                break;
            case 500:
                Toast.makeText(this, "您还未登录，请登录", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}

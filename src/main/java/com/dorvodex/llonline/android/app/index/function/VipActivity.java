/*
 * Shows the membership screen: four rows open registration, unit membership, organization, or a
 * referee/coach certification picker, and the back row closes the screen. When a token is present,
 * the account info is requested on start and again whenever a started screen returns result 1. The
 * handler's case 4 stores the response's info map in items and copies its id into AppManager. The
 * certification picker reads adv_account.status from items to tell MemberAuthentication the
 * current state, so it only sees server data once that response has been parsed.
 */
package com.dorvodex.llonline.android.app.index.function;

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
import com.dorvodex.llonline.android.app.index.info.OrganizationActivity;
import com.dorvodex.llonline.android.app.index.info.UnitVipActivity;
import com.dorvodex.llonline.android.app.login.RegActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.widget.ios_dialog.ActionSheetDialog;

import java.util.Map;

public class VipActivity extends BaseActivity implements View.OnClickListener {
    TextView title;
    LinearLayout back;
    RelativeLayout ly0,ly1,ly2,ly3;
    /**
     * The latest info map from the account response; it stays null until a case 4 message is
     * parsed, and until then the picker sends status "0".
     */
    Map items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        // The handler is created first because initControl passes it to upLoadGet.
        setHandler();
        reflaceView();
        initControl();
    }

    @Override
    public void initControl() {
        title.setText(getResources().getString(R.string.header_tv7));
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);
        ly0.setOnClickListener(this);
        ly1.setOnClickListener(this);
        ly2.setOnClickListener(this);
        ly3.setOnClickListener(this);
        // Without a token no request is made, so items stays null and both certification entries
        // send status "0".
        if (AppManager.getInstances().token != null) {
            upLoadGet(AppConstants.SERVER_URL + AppConstants.ACCOUNT_INFO, "", handler, 4, true);
        }
    }

    public void setHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Besides the tag 4 given to upLoadGet, codes 400, 401 and 500 are handled; any
                // other code is ignored.
                switch (msg.what) {
                    case 4:
                        try {
                            Gson gson = new Gson();
                            // Gson turns an untyped JSON object into a Map whose numbers are
                            // Double, so id arrives as, for example, 12.0 and goes through
                            // toString and Double.valueOf before Config.doubleTrans2 produces the
                            // userId value.
                            Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("info")) {
                                // items and mp are the same map; if info is present but null,
                                // items becomes null, the next line throws, and the catch swallows
                                // it.
                                items = (Map) map.get("info");
                                Map mp = (Map)map.get("info");
                                if (mp.containsKey("id")){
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
                            // Only a message field is shown, as a toast; a body that is not JSON
                            // is printed and otherwise ignored.
                            if (map.containsKey("message")) {
                                Toast.makeText(VipActivity.this, map.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 401:
                        // Dropping the token makes the certification row show the not-logged-in
                        // toast until a token is set again.
                        AppManager.getInstances().token = null;
                        break;
                    case 500:
                        // Code 500 only closes the progress display through AppManager; nothing
                        // else is shown.
                        AppManager.getInstances().closeProgress();
                        break;
                }
            }
        };
    }

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        back = (LinearLayout) findViewById(R.id.back);
        ly0 = (RelativeLayout) findViewById(R.id.ly0);
        ly1 = (RelativeLayout) findViewById(R.id.ly1);
        ly2 = (RelativeLayout) findViewById(R.id.ly2);
        ly3 = (RelativeLayout) findViewById(R.id.ly3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ly1:
                Intent intent=new Intent(this,UnitVipActivity.class);
                startActivity(intent);
                break;
            case R.id.ly3:
                Intent intent2=new Intent(this,OrganizationActivity.class);
                startActivity(intent2);
                break;
            case R.id.ly0:
                Intent intent1=new Intent(this,RegActivity.class);
                startActivity(intent1);
                break;
            case R.id.ly2:
                // Certification needs a login. Both sheet entries build the same
                // MemberAuthentication intent and differ only in type: "1" for referee and "2" for
                // coach.
                if (AppManager.getInstances().token != null){
                    new ActionSheetDialog(VipActivity.this)
                            .builder()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addSheetItem("裁判员认证", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    Intent inten = new Intent(VipActivity.this, MemberAuthentication.class);
                                    inten.putExtra("type","1");
                                    // status comes from items.adv_account.status when both levels
                                    // exist and are non-null; every other case, including items
                                    // not yet loaded, sends "0".
                                    if (items!=null&&items.containsKey("adv_account")&&items.get("adv_account")!=null){
                                        Map m=(Map)items.get("adv_account");
                                        if (m.containsKey("status")&&m.get("status")!=null){
                                            inten.putExtra("status", Config.doubleTrans2(Double.valueOf(m.get("status").toString())));
                                        }else {
                                            inten.putExtra("status", "0");
                                        }
                                    }else {
                                        inten.putExtra("status", "0");
                                    }
                                    inten.putExtra("result","yes");
                                    // Request code 1 is never checked on return; onActivityResult
                                    // switches on the result code alone.
                                    startActivityForResult(inten, 1);
                                }
                            })
                            .addSheetItem("教练员认证", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    Intent inten = new Intent(VipActivity.this, MemberAuthentication.class);
                                    inten.putExtra("type","2");
                                    if (items!=null&&items.containsKey("adv_account")&&items.get("adv_account")!=null){
                                        Map m=(Map)items.get("adv_account");
                                        if (m.containsKey("status")&&m.get("status")!=null){
                                            inten.putExtra("status", Config.doubleTrans2(Double.valueOf(m.get("status").toString())));
                                        }else {
                                            inten.putExtra("status", "0");
                                        }
                                    }else {
                                        inten.putExtra("status", "0");
                                    }
                                    inten.putExtra("result","yes");
                                    startActivityForResult(inten, 1);
                                }
                            })
                            .show();
                }else {
                    Toast.makeText(this,"您还未登录", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1 reloads the account info so items picks up any new certification status; result
        // 500 shows a not-logged-in toast and closes this screen as well. Other codes are ignored.
        switch (resultCode){
            case 1:
                upLoadGet(AppConstants.SERVER_URL+AppConstants.ACCOUNT_INFO,"",handler,4,true);
                break;
            case 500:
                Toast.makeText(this,"您还未登录，请登录", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }
}

/*
 * Signs a user in by phone number, with either a password or an SMS code, and switches between two
 * input panels for the two modes. Taps build JSON bodies and post them through upLoadPost. Every
 * reply comes back to one handler keyed by msg.what, and the same handler also receives the SMS
 * thread's countdown ticks. A watcher on the phone field enables the SMS button only for a valid
 * 11-character number. On success the token is kept in AppManager and in UserTokenDao under key 1,
 * and then the screen either returns a result code to its caller or opens IndexActivity.
 */
package com.dorvodex.llonline.android.app.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.IndexActivity;
import com.dorvodex.llonline.android.app.index.function.VipActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.db.UserToken;
import com.dorvodex.llonline.android.db.UserTokenDao;
import com.dorvodex.llonline.android.service.SMSThread;

import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    LinearLayout back, btn_pa, btn_sms, password_layout, sms_layout;
    TextView title,get_sms , tv_pa, tv_sms,login_reg;
    Button btn_login;
    EditText ed_phone, ed_sms, ed_password;
    /**
     * smsThread is non-null only while a countdown runs; handler case 2 sets it back to null so
     * that a later tap can start a new one.
     */
    boolean flag ; SMSThread smsThread;
    UserTokenDao userTokenDao;
    UserToken userToken;
    /**
     * type becomes "found" only when the "result" extra equals "found", which turns a successful
     * login into result code 2 rather than 1.
     */
    String type ;
    /**
     * isRet is true whenever the launching intent carries a "result" extra. It means a caller is
     * waiting for a result code, so this screen does not open IndexActivity itself.
     */
    boolean isRet ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The views must be bound before initControl, because initControl dereferences them and
        // installs the handler that their clicks rely on.
        reflaceView();
        initControl();
    }

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        tv_pa = (TextView) findViewById(R.id.tv_pa);
        tv_sms = (TextView) findViewById(R.id.tv_sms);
        login_reg = (TextView) findViewById(R.id.login_reg);
        get_sms = (TextView) findViewById(R.id.get_sms);
        btn_pa = (LinearLayout) findViewById(R.id.btn_pa);
        btn_sms = (LinearLayout) findViewById(R.id.btn_sms);
        password_layout = (LinearLayout) findViewById(R.id.password_layout);
        sms_layout = (LinearLayout) findViewById(R.id.sms_layout);
        back = (LinearLayout) findViewById(R.id.back);
        btn_login = (Button) findViewById(R.id.btn_login);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_sms = (EditText) findViewById(R.id.ed_sms);
        ed_password = (EditText) findViewById(R.id.ed_password);
        userTokenDao = AppManager.getInstances().getDaoSession().getUserTokenDao();
    }

    @Override 
    public void initControl() {
        title.setText(getResources().getString(R.string.login_btn));
        title.setTextColor(getResources().getColor(R.color.white));
        type = "";
        if(getIntent().hasExtra("result")){
            isRet = true;
        }else{
            isRet = false;
        }
        // Example: the extra "found" sets isRet true and type "found", so a success returns code
        // 2. The extra "yes" sets isRet true with type "", so a success returns code 1. With no
        // extra, isRet stays false.
        if(getIntent().hasExtra("result") &&getIntent().getStringExtra("result").equals("found")){
            type = "found";
        }
        // The back arrow is hidden, so this screen is left through onKeyDown or a successful
        // login.
        back.setVisibility(View.GONE);
        btn_pa.setOnClickListener(this);
        btn_sms.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        login_reg.setOnClickListener(this);
        get_sms.setOnClickListener(this);
        ed_phone.addTextChangedListener(this);
        // The SMS button starts disabled and grey; onTextChanged enables it once the phone field
        // holds a valid number.
        get_sms.setClickable(false);
        get_sms.setTextColor(Color.GRAY);

        // msg.what: 1/2 SMS countdown, 3 login reply, 4 SMS send reply, 400/500 errors
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // This string is built for every message but only case 1 shows it; for example, an
                // obj of 30 is displayed as "30s".
                String time = msg.obj + "s";
                switch (msg.what) {
                    case 1:
                        get_sms.setText(time);
                        break;
                    case 2:
                        get_sms.setText(getResources().getString(R.string.login_sms));
                        get_sms.setClickable(true);
                        get_sms.setTextColor(getResources().getColor(R.color.app_color));
                        smsThread = null;
                        break;
                    case 3:
                        Gson gson = new Gson();
                        // Gson parses into a raw Map with loosely typed values, so the token and
                        // result are read through toString and equals.
                        Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
                        if(map.containsKey("token")) {
                            AppManager.getInstances().token = map.get("token").toString();
                            // The token table is kept at one row with key 1. The row is inserted
                            // when the table is empty and overwritten by update otherwise, so each
                            // login replaces the earlier token.
                            List<UserToken> users = userTokenDao.loadAll();
                            if(users.size() ==0){
                                UserToken mUser = new UserToken(1L, map.get("token").toString());
                                userTokenDao.insert(mUser);
                            }else{
                                UserToken mUser = new UserToken(1L, map.get("token").toString());
                                userTokenDao.update(mUser);
                            }
                        }
                        // The token is stored before this check and regardless of its outcome;
                        // only a "success" result leads on to navigation.
                        if(map.containsKey("result") && map.get("result").equals("success") ) {
                            // When launched for a result, the screen sets the code and finishes.
                            // Otherwise it starts IndexActivity and stays beneath it in the back
                            // stack.
                            if(isRet){
                                if(type.equals("found")){
                                    setResult(2);
                                }else{
                                    setResult(1);
                                }
                                finish();
                            }else{
                                Intent intent = new Intent(LoginActivity.this, IndexActivity.class);
                                startActivity(intent);
                            }
                        }
                        // The progress dialog is closed on every login reply, whether it succeeded
                        // or not.
                        AppManager.getInstances().closeProgress();
                        break;
                    case 4:
                        // The SMS send reply is only logged, since the countdown already started
                        // when the button was tapped.
                        Log.v("this", (String) msg.obj);

                        AppManager.getInstances().closeProgress();
                        break;
                    case 400:
                        try {
                            Gson gson1 = new Gson();
                            Map<String, Object> map1 = gson1.fromJson((String) msg.obj, Map.class);
                            if(map1.containsKey("message")) {
                                Toast.makeText(LoginActivity.this, map1.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 500:
                        try {
                            Gson gson2 = new Gson();
                            Map<String, Object> map2 = gson2.fromJson((String) msg.obj, Map.class);
                            if(map2.containsKey("message")) {
                                Toast.makeText(LoginActivity.this, map2.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The 500 case shows the server message like 400, but it also closes the
                        // progress dialog.
                        AppManager.getInstances().closeProgress();
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_pa:
                // Selecting the password tab highlights it, shows the password panel and hides the
                // SMS panel. Which panel is visible later decides the login endpoint.
                btn_pa.setBackgroundResource(R.drawable.login_tip_left);
                btn_sms.setBackgroundResource(0);
                password_layout.setVisibility(View.VISIBLE);
                sms_layout.setVisibility(View.GONE);
                tv_pa.setTextColor(getResources().getColor(R.color.white));
                tv_sms.setTextColor(getResources().getColor(R.color.app_color));
                break;
            case R.id.btn_sms:
                btn_sms.setBackgroundResource(R.drawable.login_tip_right);
                btn_pa.setBackgroundResource(0);
                sms_layout.setVisibility(View.VISIBLE);
                password_layout.setVisibility(View.GONE);
                tv_sms.setTextColor(getResources().getColor(R.color.white));
                tv_pa.setTextColor(getResources().getColor(R.color.app_color));
                break;
            case R.id.get_sms:
                // smsThread is cleared when its countdown ends, so a later tap starts another one.
                if (smsThread == null) {
                    smsThread = new SMSThread(handler);
                    smsThread.start();
                    get_sms.setClickable(false);
                    get_sms.setTextColor(Color.GRAY);
                }
                // The send request is posted on each tap; only the thread start above is guarded.
                JsonObject smsBody = new JsonObject();
                smsBody.addProperty("phone", ed_phone.getText().toString());
                upLoadPost(AppConstants.SERVER_URL + AppConstants.SMS_SEND, smsBody.toString(), handler, 4,false);
                // The progress dialog opened here is closed by reply case 4 or 500.
                AppManager.getInstances().openProgress(this, "");
                break;
            case R.id.btn_login:
                JsonObject loginBody = new JsonObject();
                // The phone number goes in as "username" for both modes. If the password panel is
                // visible, the body goes to LOGIN with "password"; otherwise it goes to LOGIN_SMS
                // with "code". Both replies arrive as msg.what 3.
                loginBody.addProperty("username", ed_phone.getText().toString());
                if(password_layout.getVisibility() == View.VISIBLE) {
                    loginBody.addProperty("password", ed_password.getText().toString());
                    upLoadPost(AppConstants.SERVER_URL + AppConstants.LOGIN, loginBody.toString(), handler, 3, false);
                }else{
                    loginBody.addProperty("code", ed_sms.getText().toString());
                    upLoadPost(AppConstants.SERVER_URL + AppConstants.LOGIN_SMS, loginBody.toString(), handler, 3,false);
                }
                AppManager.getInstances().openProgress(this, "");
                break;
            case R.id.login_reg:
                Intent intent = new Intent(this, VipActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // The back key always finishes the screen. Result 500 is set only when a caller is
            // waiting, which lets it tell a cancel apart from the success codes 1 and 2.
            if(isRet){
                setResult(500);
            }
            finish();
        }
        // This returns false for every key without calling super, so no key is reported as handled
        // here.
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only exactly 11 characters are validated. For example, 10 digits disable the button, the
        // 11th digit triggers isMobileNO, and a 12th disables it again. An invalid 11-character
        // entry only shows a toast and leaves the button as it was.
        if(s.length() == 11){
            if(Config.isMobileNO(s.toString())) {
                get_sms.setClickable(true);
                get_sms.setTextColor(getResources().getColor(R.color.app_color));
            }else{
                Toast.makeText(LoginActivity.this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
            }
        }else{
            get_sms.setClickable(false);
            get_sms.setTextColor(Color.GRAY);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}

/*
 * Registers an account from a phone number, an SMS code and a password. As on the login screen, a
 * watcher enables the SMS button only for a valid 11-character number. A tap on it starts a
 * countdown thread and posts an SMS request, and all replies and countdown ticks arrive at one
 * handler keyed by msg.what. The SMS send reply uses code 3 and the registration reply code 4,
 * which is the reverse of LoginActivity's numbering. A registration reply that carries a token
 * opens IndexActivity.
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
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.service.SMSThread;

import java.util.Map;

public class RegActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    LinearLayout back;
    TextView title,get_sms ;
    Button btn_login;
    EditText ed_phone, ed_sms, ed_password;
    /**
     * smsThread is non-null only during a countdown; handler case 2 resets it so that the next tap
     * can start another.
     */
    boolean flag ; SMSThread smsThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        reflaceView();
        initControl();
    }

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        get_sms = (TextView) findViewById(R.id.get_sms);
        back = (LinearLayout) findViewById(R.id.back);
        btn_login = (Button) findViewById(R.id.btn_login);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_sms = (EditText) findViewById(R.id.ed_sms);
        ed_password = (EditText) findViewById(R.id.ed_password);
    }

    @Override
    public void initControl() {
        title.setText(getResources().getString(R.string.reg_title));
        // The layout's login button is reused as the register button and relabelled with the
        // registration title.
        btn_login.setText(getResources().getString(R.string.reg_title));
        title.setTextColor(getResources().getColor(R.color.white));
        btn_login.setOnClickListener(this);
        get_sms.setOnClickListener(this);
        back.setOnClickListener(this);
        ed_phone.addTextChangedListener(this);
        get_sms.setClickable(false);
        // The SMS button stays disabled and grey until onTextChanged sees a valid number.
        get_sms.setTextColor(Color.GRAY);

        // msg.what: 1/2 SMS countdown, 3 SMS send reply, 4 register reply, 400/500 errors
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // This string is built for every message but only case 1 shows it; for example, an
                // obj of 45 is displayed as "45s".
                String time = msg.obj + "s";
                switch (msg.what) {
                    case 1:
                        get_sms.setText(time);
                        break;
                    case 2:
                        // When the countdown ends, the label is restored, the button is re-enabled
                        // and coloured, and the thread reference is dropped.
                        get_sms.setText(getResources().getString(R.string.login_sms));
                        get_sms.setClickable(true);
                        get_sms.setTextColor(getResources().getColor(R.color.app_color));
                        smsThread = null;
                        break;
                    case 3:
                        Gson gson1 = new Gson();
                        Map<String, Object> map1 = gson1.fromJson((String) msg.obj, Map.class);
                        // For the SMS send reply, the only visible effect is closing the progress
                        // dialog.
                        AppManager.getInstances().closeProgress();
                        break;
                    case 4:
                        Gson gson = new Gson();
                        Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
                        // Registration counts as successful when the reply carries a token;
                        // "result" is not checked. The token is held only in AppManager and is not
                        // written to UserTokenDao as LoginActivity does. This screen stays in the
                        // back stack under IndexActivity.
                        if(map.containsKey("token")) {
                            AppManager.getInstances().token = map.get("token").toString();
                            Intent intent = new Intent(RegActivity.this, IndexActivity.class);
                            startActivity(intent);
                        }
                        AppManager.getInstances().closeProgress();
                        Log.v("this", (String) msg.obj);
                        break;
                    case 5:
                        Gson gson2= new Gson();
                        Map<String, Object> map2 = gson2.fromJson((String) msg.obj, Map.class);
                        // A message with code 5 opens IndexActivity only when its result equals
                        // "success".
                        if(map2.containsKey("result") && map2.get("result").equals("success") ) {
                            Intent intent1 = new Intent(RegActivity.this, IndexActivity.class);
                            startActivity(intent1);
                        }
                        Log.v("this", (String) msg.obj);
                        break;
                    case 400:
                        try {
                            Gson gson3 = new Gson();
                            Map<String, Object> map3 = gson3.fromJson((String) msg.obj, Map.class);
                            if(map3.containsKey("message")) {
                                Toast.makeText(RegActivity.this, map3.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 500:
                        try {
                            Gson gson5 = new Gson();
                            Map<String, Object> map5 = gson5.fromJson((String) msg.obj, Map.class);
                            if(map5.containsKey("message")) {
                                Toast.makeText(RegActivity.this, map5.get("message").toString(), Toast.LENGTH_SHORT).show();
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
            case R.id.back:
                // The back arrow finishes the screen without setting a result.
                finish();
                break;
            case R.id.get_sms:
                // A tap starts the countdown thread unless one is running; smsThread is cleared
                // when its countdown ends.
                if (smsThread == null) {
                    smsThread = new SMSThread(handler);
                    smsThread.start();
                    get_sms.setClickable(false);
                    get_sms.setTextColor(Color.GRAY);
                }
                // The send request is posted on each tap; only the thread start above is guarded.
                JsonObject smsBody = new JsonObject();
                smsBody.addProperty("phone", ed_phone.getText().toString());
                upLoadPost(AppConstants.SERVER_URL + AppConstants.SMS_SEND, smsBody.toString(), handler, 3,false);
                AppManager.getInstances().openProgress(this, "");
                break;
            case R.id.btn_login:
                JsonObject regBody = new JsonObject();
                // Unlike login, the phone number is sent as "phone". The code and password are
                // sent as typed, with no local check, and the reply arrives as msg.what 4.
                regBody.addProperty("phone", ed_phone.getText().toString());
                regBody.addProperty("code", ed_sms.getText().toString());
                regBody.addProperty("password", ed_password.getText().toString());
                upLoadPost(AppConstants.SERVER_URL + AppConstants.REGISTER, regBody.toString(), handler, 4,false);
                AppManager.getInstances().openProgress(this, "");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The rule is the same as on the login screen: only exactly 11 characters reach
        // isMobileNO. For example, 11 valid digits enable the button and a 12th digit disables it,
        // while an invalid 11-character entry only shows a toast.
        if(s.length() == 11){
            if(Config.isMobileNO(s.toString())) {
                get_sms.setClickable(true);
                get_sms.setTextColor(getResources().getColor(R.color.app_color));
            }else{
                Toast.makeText(RegActivity.this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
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

/*
 * Changes the signed-in user's password. The new value is posted as "new_password" with reply code
 * 4, and a "success" result shows a toast and closes the screen. A 401 reply clears the token held
 * in AppManager and opens LoginActivity for a result, passing a "result" extra so that a
 * successful login there returns code 1 instead of opening IndexActivity. Leaving by the back
 * arrow or the back key sets result code 1.
 */
package com.dorvodex.llonline.android.app.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dorvodex.llonline.android.base.BaseActivity;

import java.util.Map;

public class PasswordActivity extends BaseActivity implements View.OnClickListener{

    TextView title;
    LinearLayout back;
    EditText password;
    Button btn_passwrod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        // The handler is created before the views are bound, so it already exists when the first
        // click posts a request.
        setHandler();
        reflaceView();
        initControl();
    }

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        back = (LinearLayout) findViewById(R.id.back);
        btn_passwrod = (Button) findViewById(R.id.btn_passwrod);
        password = (EditText) findViewById(R.id.password);
    }

    public void setHandler(){
        // msg.what: 4 password change reply, 400/500 errors, 401 not logged in
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 4:
                        try{
                            Gson gson = new Gson();
                            Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
                            // The screen stays open for any result other than "success". The
                            // progress dialog below is closed whether parsing succeeds or throws.
                            if(map.containsKey("result") && map.get("result").equals("success")) {
                                Toast.makeText(PasswordActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        AppManager.getInstances().closeProgress();
                        break;
                    case 400 :
                        try{
                            Gson gson = new Gson();
                            Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
                            if(map.containsKey("message")) {
                                Toast.makeText(PasswordActivity.this, map.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 401 :
                        // The token held in AppManager is cleared, and then LoginActivity is
                        // opened with the extra "yes". LoginActivity treats this as a request for
                        // a result with type "", so a successful login sets code 1 and finishes;
                        // the request code is 1.
                        AppManager.getInstances().token = null;
                        Intent intent = new Intent(PasswordActivity.this,LoginActivity.class);
                        intent.putExtra("result","yes");
                        startActivityForResult(intent,1);
                        break ;
                    case 500 :
                        // A 500 reply only closes the progress dialog; no message is shown.
                        AppManager.getInstances().closeProgress();
                        break;
                }
            }
        };
    }

    @Override
    public void initControl() {
        title.setText(getResources().getString(R.string.password_title));
        title.setTextColor(getResources().getColor(R.color.white));
        btn_passwrod.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                setResult(1);
                finish();
                break;
            case R.id.btn_passwrod:
                JsonObject body = new JsonObject();
                body.addProperty("new_password", password.getText().toString());
                // The reply arrives as msg.what 4, and the progress dialog opened next is closed
                // by case 4 or case 500.
                upLoadPost(AppConstants.SERVER_URL + AppConstants.PASSWORD, body.toString(), handler,4,true);
                AppManager.getInstances().openProgress(this,"");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            setResult(1);
            finish();
        }
        return false;
    }
}

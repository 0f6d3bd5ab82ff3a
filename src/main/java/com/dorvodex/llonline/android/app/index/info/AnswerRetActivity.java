/*
 * Shows the user's online test result: the number of questions, the correct answers and the score,
 * read from the account info. On start it requests the account info when a token exists; otherwise
 * it opens the login screen and makes the request after that screen returns result 1 or 10. A 401
 * response clears the token and opens login in the same way. The retake button opens OnlineTest,
 * and both the on-screen back row and the back key either jump to IndexActivity or finish,
 * reporting result 1 or 500 to the caller when isRet is set.
 */
package com.dorvodex.llonline.android.app.index.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.IndexActivity;
import com.dorvodex.llonline.android.app.index.function.OnlineTest;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;

import java.util.Map;

public class AnswerRetActivity extends BaseActivity implements View.OnClickListener {
    TextView title,all,score,score_all;
    LinearLayout back,inset_ly;
    Button btn;
    /**
     * Set from the starting intent; when true, leaving the screen sets a result for the caller.
     */
    boolean isRet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_ret);
        reflaceView();
        // setHandler must come before initControl, which passes handler to upLoadGet.
        setHandler();
        initControl();
    }

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        all = (TextView) findViewById(R.id.all);
        score = (TextView) findViewById(R.id.score);
        score_all = (TextView) findViewById(R.id.score_all);
        back = (LinearLayout) findViewById(R.id.back);
        inset_ly = (LinearLayout) findViewById(R.id.inset_ly);
        btn = (Button) findViewById(R.id.btn);
    }

    public void setHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Map map, mRet;
                Map mp;
                // Tag 3 matches the requests made in initControl and onActivityResult; codes not
                // listed here are ignored.
                switch (msg.what) {
                    case 3:
                        try {
                            Gson gson = new Gson();
                            map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("info")) {
                                mp=(Map) map.get("info");
                                // An adv_account's exam_result takes precedence, so it is shown
                                // even when info also has a top-level exam_result. Without one the
                                // top-level exam_result is shown.
                                if (mp.containsKey("adv_account")&&mp.get("adv_account")!=null&&((Map)mp.get("adv_account")).get("exam_result")!=null){
                                    // inset_ly is hidden only when a result exists; with no
                                    // exam_result anywhere it keeps its layout visibility and the
                                    // three fields keep their texts.
                                    inset_ly.setVisibility(View.GONE);
                                    mRet = (Map)((Map)mp.get("adv_account")).get("exam_result");
                                    // Numbers come back from Gson as Double. For a missing key,
                                    // String.valueOf gives "null" and Double.valueOf then throws;
                                    // the catch swallows it, and fields already set keep their new
                                    // text.
                                    all.setText(Config.doubleTrans2(Double.valueOf(String.valueOf(mRet.get("exam_question_num")))));
                                    score.setText(Config.doubleTrans2(Double.valueOf(String.valueOf(mRet.get("correct_num")))));
                                    score_all.setText(Config.doubleTrans2(Double.valueOf(String.valueOf(mRet.get("score")))));
                                }else if (mp.containsKey("exam_result")&&mp.get("exam_result")!=null){
                                    inset_ly.setVisibility(View.GONE);
                                    mRet= (Map)mp.get("exam_result");
                                    all.setText(Config.doubleTrans2(Double.valueOf(String.valueOf(mRet.get("exam_question_num")))));
                                    score.setText(Config.doubleTrans2(Double.valueOf(String.valueOf(mRet.get("correct_num")))));
                                    score_all.setText(Config.doubleTrans2(Double.valueOf(String.valueOf(mRet.get("score")))));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 400:
                        try {
                            Gson gson = new Gson();
                            map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("message")) {
                                Toast.makeText(AnswerRetActivity.this, map.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 401:
                        AppManager.getInstances().token = null;
                        // After the token is cleared, the login screen is started with request 1,
                        // and its result goes through onActivityResult.
                        Intent intent = new Intent(AnswerRetActivity.this, LoginActivity.class);
                        intent.putExtra("result", "yes");
                        startActivityForResult(intent, 1);
                        break;
                }
            }
        };
    }

    @Override
    public void initControl() {
        // isRet is true whenever the intent has a result extra at all, whatever its value, since
        // hasExtra alone satisfies the condition.
        if (getIntent().hasExtra("result")||"yes".equals(getIntent().getStringExtra("result"))){
            isRet=true;
        }else {
            isRet=false;
        }
        Config.setFoot(getWindow(), 1, getResources());
        title.setText(getResources().getString(R.string.online_test_ret));
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);
        btn.setOnClickListener(this);
        if (AppManager.getInstances().token != null) {
            upLoadGet(AppConstants.SERVER_URL + AppConstants.ACCOUNT_INFO, "", handler, 3, true);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("result","yes");
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code only: 1 and 10 both reload the account info, 500 shows a
        // not-logged-in toast and closes the screen, and anything else leaves the screen as it is.
        switch (resultCode){
            case 1:
                upLoadGet(AppConstants.SERVER_URL+AppConstants.ACCOUNT_INFO,"",handler,3,true);
                break;
            case 10:
                upLoadGet(AppConstants.SERVER_URL+AppConstants.ACCOUNT_INFO,"",handler,3,true);
                break;
            case 500:
                Toast.makeText(this,"您还未登录，请登录", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn:
                Intent intent = new Intent(this, OnlineTest.class);
                intent.putExtra("result", "answerRet");
                // OnlineTest's result comes back through onActivityResult, so result 1 or 10
                // refreshes the shown score.
                startActivityForResult(intent, 1);
                break;
            case R.id.back:
                // With go set to "my", the screen starts IndexActivity with from "my" and stays
                // open underneath it; no result is set on this path.
                if (getIntent().hasExtra("go") && "my".equals(getIntent().getStringExtra("go"))) {
                    Intent i = new Intent(AnswerRetActivity.this, IndexActivity.class);
                    i.putExtra("from", "my");
                    startActivity(i);
                } else {
                    if (isRet) {
                        // The on-screen back row reports 1, while the back key reports 500.
                        setResult(1);
                    }
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getIntent().hasExtra("go") && "my".equals(getIntent().getStringExtra("go"))) {
                Intent i = new Intent(AnswerRetActivity.this, IndexActivity.class);
                i.putExtra("from", "my");
                startActivity(i);
            } else {
                if (isRet){
                    setResult(500);
                }
                finish();
            }
        }
        // Every key, back included, returns false, and super.onKeyDown is never called.
        return false;
    }
}

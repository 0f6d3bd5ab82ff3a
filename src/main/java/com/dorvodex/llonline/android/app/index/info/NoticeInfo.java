/*
 * Shows one notice item whose id comes from the launching intent. initControl requests it with
 * message code 4, and the handler fills the title and body from the returned JSON. On code 400 it
 * shows the server's message as a short toast.
 */
package com.dorvodex.llonline.android.app.index.info;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;

import java.util.Map;

public class NoticeInfo extends BaseActivity implements View.OnClickListener {
    /*
     * 资讯详情
     * */
    TextView title;

    /**
     * The body goes through the same setTextNotNull call as the title, with no Html.fromHtml step.
     */
    TextView body;

    LinearLayout back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_info);
        reflaceView();
        // setHandler must run before initControl, which passes handler to the notice request.
        setHandler();
        initControl();
    }

    @Override
    public void initControl() {
        Config.setFoot(getWindow(), 1, getResources());
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);

        upLoadGet(String.format(AppConstants.SERVER_URL + AppConstants.NOTICE_INFO, getIntent().getStringExtra("id")), "", handler, 4, false);
    }

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        body = (TextView) findViewById(R.id.body);
        back = (LinearLayout) findViewById(R.id.back);
    }


    /**
     * Last parsed notice JSON; it is set only by case 4.
     */
    Map items;

    public void setHandler() {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 400:
                        try {
                            Gson gson = new Gson();
                            Map<String, Object> map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("message")) {
                                Toast.makeText(NoticeInfo.this, map.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 4:
                        try {
                            Gson gson = new Gson();
                            // A parse failure is printed and leaves both views unchanged; missing
                            // name or body keys are handled by setTextNotNull.
                            items = gson.fromJson((String) msg.obj, Map.class);
                            Config.setTextNotNull(title, items, "name");
                            Config.setTextNotNull(body, items, "body");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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

        }
    }
}

/*
 * Lists training agencies fetched from the server and opens a tapped one in TrainingAgencyInfo,
 * with a login step when no token is held. onCreate sets the layout, finds views and creates the
 * handler, then runs initControl. initControl either requests page 1 with code 3 or starts
 * LoginActivity with request code 1, and a login result handled in onActivityResult repeats the
 * request. The handler turns the JSON array of agency maps into display rows in listX, keeping the
 * raw maps in items index for index for onItemClick. A 401 code clears the token and starts login
 * again.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.AppManager;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.TrainingAAdapter;
import com.dorvodex.llonline.android.app.index.info.TrainingAgencyInfo;
import com.dorvodex.llonline.android.app.login.LoginActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.TrainingAEnjoy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrainingAgency extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    LinearLayout back, next;
    TextView title;
    ListView listView;
    /**
     * Display rows shared with trainingAAdapter; rebuilt in place on each reply.
     */
    List<TrainingAEnjoy> listX;
    TrainingAAdapter trainingAAdapter;
    LinearLayout inset_ly;
    /**
     * Raw agency maps from the last reply, aligned with listX; onItemClick passes one whole map
     * on.
     */
    List<Map> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_agency);
        reflaceView();
        // setHandler runs before initControl because initControl may start a request that reports
        // to handler.
        setHandler();
        initControl();
    }

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        next = (LinearLayout) findViewById(R.id.next);
        back = (LinearLayout) findViewById(R.id.back);
        inset_ly = (LinearLayout) findViewById(R.id.inset_ly);
        listView = (ListView) findViewById(R.id.listView);
    }

    public void setHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        try {
                            Gson gson = new Gson();
                            TrainingAEnjoy trainingAEnjoy;
                            // Rows are cleared before parsing, so each reply replaces the whole
                            // list rather than adding to it.
                            listX.clear();
                            // The reply must be a JSON array; Gson gives each element as a map
                            // with numbers as Doubles, and any other shape throws and is only
                            // logged.
                            items = gson.fromJson((String) msg.obj, List.class);

                            for (int i = 0; i < items.size(); i++) {
                                // Only the first image is used; a missing or empty list gives an
                                // empty image string, and a missing name, contact, phone or address
                                // an empty text.
                                List<String> images = (List<String>) items.get(i).get("images");
                                if (images != null && !images.isEmpty()) {
                                    trainingAEnjoy = new TrainingAEnjoy(images.get(0), Config.notNull(items.get(i), "name"),
                                            Config.notNull(items.get(i), "contact"),
                                            Config.notNull(items.get(i), "phone"), Config.notNull(items.get(i), "address"));
                                } else {
                                    trainingAEnjoy = new TrainingAEnjoy("", Config.notNull(items.get(i), "name"),
                                            Config.notNull(items.get(i), "contact"),
                                            Config.notNull(items.get(i), "phone"), Config.notNull(items.get(i), "address"));
                                }
                                listX.add(trainingAEnjoy);

                            }
                            // The placeholder shows only when the reply held no agencies.
                            if (listX.size() > 0) {
                                inset_ly.setVisibility(View.GONE);
                            } else {
                                inset_ly.setVisibility(View.VISIBLE);
                            }
                            trainingAAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 400:
                        try {
                            Gson gson = new Gson();
                            Map map = gson.fromJson((String) msg.obj, Map.class);
                            if (map.containsKey("message")) {

                                Toast.makeText(TrainingAgency.this, map.get("message").toString(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 401:
                        // A 401 code drops the stored token and reopens login; its result comes
                        // back to onActivityResult just like the first login.
                        AppManager.getInstances().token = null;
                        Intent intent = new Intent(TrainingAgency.this, LoginActivity.class);
                        intent.putExtra("result", "yes");
                        startActivityForResult(intent, 1);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void initControl() {
        Config.setFoot(getWindow(), 1,getResources());
        title.setText(getResources().getString(R.string.header_tv2));
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);

        listX = new ArrayList<>();
        trainingAAdapter = new TrainingAAdapter(this, listX);
        listView.setAdapter(trainingAAdapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        // Without a token no request is made, and the list stays empty until onActivityResult
        // reports a login.
        if (AppManager.getInstances().token != null) {
            // The page parameter is appended as literal text to INDEX_TRAINING, with code 3, the
            // only code that fills the list.
            upLoadGet(AppConstants.SERVER_URL + AppConstants.INDEX_TRAINING + "pape=1", "", handler, 3, true);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("result", "yes");
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode, not requestCode: 1 reloads the list, 500 shows a not-logged-in
        // toast and closes this screen, and any other result leaves the screen as it is.
        switch (resultCode) {
            case 1:
                upLoadGet(AppConstants.SERVER_URL + AppConstants.INDEX_TRAINING + "pape=1", "", handler, 3, true);
                break;
            case 500:
                Toast.makeText(this, "您还未登录，请登录", Toast.LENGTH_SHORT).show();
                TrainingAgency.this.finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, TrainingAgencyInfo.class);
        // position indexes items directly here, so row 0 opens items[0]; the raw map is cast to
        // Serializable to travel in the intent.
        intent.putExtra("map", (Serializable) items.get(position));
        startActivity(intent);
    }


}

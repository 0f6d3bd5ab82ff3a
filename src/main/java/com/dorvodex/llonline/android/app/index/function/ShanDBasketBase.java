/*
 * Presents a menu screen of a back button and thirteen tappable rows, each row opening another
 * screen. onCreate inflates the layout. reflaceView then binds every view to a field, and
 * initControl sets the header and registers this activity as the single click listener for all of
 * them. onClick routes by view id: five rows open the in-app web activity with a page address and
 * a title string resource as extras, eight start native activities directly, and back closes the
 * screen.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.basket.FamousPersonActivity;
import com.dorvodex.llonline.android.app.index.basket.Found;
import com.dorvodex.llonline.android.app.web.X5WebActivity;
import com.dorvodex.llonline.android.base.BaseActivity;

public class ShanDBasketBase extends BaseActivity implements View.OnClickListener {

    /**
     * These fields stay null until reflaceView runs, and initControl dereferences every one of
     * them.
     */
    TextView title;
    LinearLayout back,
            ly1,
            ly2,
            ly3,
            ly4,
            ly5,
            ly6,
            ly7,
            ly8,
            ly9,
            ly10,
            ly11,
            ly12,
            ly13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shandb_base);
        // reflaceView must come before initControl, because initControl calls methods on the bound
        // fields and would throw a NullPointerException on any still null.
        reflaceView();
        initControl();
    }


    @Override
    public void initControl() {
        // The header text comes from the same string resource the list-style screen uses, and its
        // colour is forced to white.
        title.setText(getResources().getString(R.string.header_tv1));
        title.setTextColor(getResources().getColor(R.color.white));
        // One listener object serves the back button and all thirteen rows, so adding a row means
        // binding it in reflaceView, registering it here and adding its id to the switch in
        // onClick.
        back.setOnClickListener(this);
        ly1.setOnClickListener(this);
        ly2.setOnClickListener(this);
        ly3.setOnClickListener(this);
        ly4.setOnClickListener(this);
        ly5.setOnClickListener(this);
        ly6.setOnClickListener(this);
        ly7.setOnClickListener(this);
        ly8.setOnClickListener(this);
        ly9.setOnClickListener(this);
        ly10.setOnClickListener(this);
        ly11.setOnClickListener(this);
        ly12.setOnClickListener(this);
        ly13.setOnClickListener(this);

    }

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        back = (LinearLayout) findViewById(R.id.back);
        ly1 = (LinearLayout) findViewById(R.id.ly1);
        ly2 = (LinearLayout) findViewById(R.id.ly2);
        ly3 = (LinearLayout) findViewById(R.id.ly3);
        ly4 = (LinearLayout) findViewById(R.id.ly4);
        ly5 = (LinearLayout) findViewById(R.id.ly5);
        ly6 = (LinearLayout) findViewById(R.id.ly6);
        ly7 = (LinearLayout) findViewById(R.id.ly7);
        ly8 = (LinearLayout) findViewById(R.id.ly8);
        ly9 = (LinearLayout) findViewById(R.id.ly9);
        ly10 = (LinearLayout) findViewById(R.id.ly10);
        ly11 = (LinearLayout) findViewById(R.id.ly11);
        ly12 = (LinearLayout) findViewById(R.id.ly12);
        ly13 = (LinearLayout) findViewById(R.id.ly13);


    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Dispatch is by view id; an id with no matching case falls through the switch and nothing
        // happens.
        switch (v.getId()) {
            case R.id.back:
                // Back only finishes this activity and starts nothing.
                finish();
                break;
            case R.id.ly1:
                // Web rows build the address as WEB_URL plus a static-page query whose name
                // parameter selects the page, and send it together with a title under the extra
                // keys "url" and "title".
                intent = new Intent(this, X5WebActivity.class);
                intent.putExtra("url", AppConstants.WEB_URL + "static?name=篮协简介");
                intent.putExtra("title", getResources().getString(R.string.basketball_introduction_title));
                startActivity(intent);
                break;
            case R.id.ly2:
                intent = new Intent(this, X5WebActivity.class);
                intent.putExtra("url", AppConstants.WEB_URL + "static?name=机构设置");
                intent.putExtra("title", getResources().getString(R.string.basket_tv3));
                startActivity(intent);
                break;
            case R.id.ly3:
                // Native screens are started with no extras from here.
                intent = new Intent(this, Trends.class);
                startActivity(intent);
                break;
            case R.id.ly4:
                intent = new Intent(this, X5WebActivity.class);
                intent.putExtra("url", AppConstants.WEB_URL + "static?name=联系我们");
                intent.putExtra("title", getResources().getString(R.string.basket_tv5));
                startActivity(intent);
                break;
            case R.id.ly5:
                intent = new Intent(this, X5WebActivity.class);
                intent.putExtra("url", AppConstants.WEB_URL + "static?name=篮球历史");
                intent.putExtra("title", getResources().getString(R.string.basketball_history_title));
                startActivity(intent);
                break;
            case R.id.ly6:
                intent = new Intent(this, FamousPersonActivity.class);
                startActivity(intent);
                break;
            case R.id.ly7:
                intent = new Intent(this, X5WebActivity.class);
                intent.putExtra("url", AppConstants.WEB_URL + "static?name=历史战绩");
                intent.putExtra("title", getResources().getString(R.string.basket_tv9));
                startActivity(intent);
                break;
            case R.id.ly8:
                intent = new Intent(this, Achievement.class);
                startActivity(intent);
                break;
            case R.id.ly9:
                intent = new Intent(this, Found.class);
                startActivity(intent);
                break;
            case R.id.ly10:
                intent = new Intent(this, CoachList.class);
                startActivity(intent);
                break;
            case R.id.ly11:
                intent = new Intent(this, RefereeList.class);
                startActivity(intent);
                break;
            case R.id.ly12:
                intent = new Intent(this, UnitList.class);
                startActivity(intent);
                break;
            case R.id.ly13:
                intent = new Intent(this, MechanismList.class);
                startActivity(intent);
                break;

        }
    }
}

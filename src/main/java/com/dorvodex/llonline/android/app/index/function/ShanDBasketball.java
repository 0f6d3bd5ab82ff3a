/*
 * Shows a four-entry topic list and opens the chosen topic. initControl builds the entries from
 * two parallel arrays of labels and icons, hands them to ShanDBAdapter, and registers this
 * activity for item clicks. onItemClick then maps the tapped position back to a destination, so
 * the array order and the switch cases must stay in step.
 */
package com.dorvodex.llonline.android.app.index.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvodex.llonline.android.AppConstants;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.ShanDBAdapter;
import com.dorvodex.llonline.android.app.index.basket.FamousPersonActivity;
import com.dorvodex.llonline.android.app.index.basket.Found;
import com.dorvodex.llonline.android.app.web.X5WebActivity;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.enjoy.ShanDBEnjoy;

import java.util.ArrayList;
import java.util.List;

public class ShanDBasketball extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    TextView title;
    ListView listView;
    LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shandb);
        // Views must be bound before initControl uses them, or the first setText call would throw.
        reflaceView();
        initControl();
    }


    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.listView);
        back = (LinearLayout) findViewById(R.id.back);
    }

    @Override
    public void initControl() {
        title.setText(getResources().getString(R.string.header_tv1));
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);
        List<ShanDBEnjoy> listX = new ArrayList();
        // strings and icons are read by the same index, so both arrays need equal length: a
        // shorter icons array throws ArrayIndexOutOfBoundsException in the loop, and a shorter
        // strings array silently drops the extra icons.
        String[] strings = {
                "「山东篮球简介」",
                "「山东篮球历史」",
                "「山东篮球名人」",
                "「视频教程」"
        };
        int[] icons = {
                R.mipmap.introduce_bg,
                R.mipmap.history_bg,
                R.mipmap.famous_person_bg,
                R.mipmap.video_bg
        };
        // Index i pairs one label with one icon; for example, i = 2 gives an entry with the third
        // label and famous_person_bg.
        for (int i = 0; i < strings.length; i++) {
            ShanDBEnjoy shand = new ShanDBEnjoy(strings[i], icons[i]);
            listX.add(shand);
        }
        ShanDBAdapter shanDBAdapter = new ShanDBAdapter(this, listX);
        listView.setAdapter(shanDBAdapter);
        // A null divider draws no separator lines between rows.
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back is the only view registered with this click listener.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // position equals the array index used when building the list. Positions 0 and 1 open
        // static web pages with the same addresses as rows ly1 and ly5 of ShanDBasketBase, 2 and 3
        // start native screens, and any other position does nothing.
        switch (position) {
            case 0:
                intent = new Intent(this, X5WebActivity.class);
                intent.putExtra("url", AppConstants.WEB_URL + "static?name=篮协简介");
                intent.putExtra("title", getResources().getString(R.string.basketball_introduction_title));
                startActivity(intent);
                break;
            case 1:
                intent = new Intent(this, X5WebActivity.class);
                intent.putExtra("url", AppConstants.WEB_URL + "static?name=篮球历史");
                intent.putExtra("title", getResources().getString(R.string.basketball_history_title));
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(this, FamousPersonActivity.class);
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(this, Found.class);
                startActivity(intent);
                break;
        }
    }
}

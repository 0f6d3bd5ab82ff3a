/*
 * Displays one person record passed as a serializable map. After reflaceView binds the views,
 * initControl reads the map and fills each text through Config helpers keyed by field name, then
 * loads the photo last. The back bar only finishes the activity.
 */
package com.dorvodex.llonline.android.app.index.info;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.util.ImageUtils;

import java.util.Map;

/**
 * One famous person's profile from the "map" extra (a record of FAMOUS): photo, name and
 * introduction; origin, birth date and position rows are hidden when the record lacks them.
 */
public class FamousPersonInfo extends BaseActivity implements View.OnClickListener {
    Map<String, Object> map;
    TextView title, name, desc, addr, bri, weizhi;
    LinearLayout back, addr_layout, bri_layout, weizhi_layout;
    ImageView img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_famous_person_info);
        reflaceView();
        initControl();
    }

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        name = (TextView) findViewById(R.id.name);
        desc = (TextView) findViewById(R.id.desc);
        addr = (TextView) findViewById(R.id.addr);
        bri = (TextView) findViewById(R.id.bri);
        weizhi = (TextView) findViewById(R.id.weizhi);
        back = (LinearLayout) findViewById(R.id.back);
        addr_layout = (LinearLayout) findViewById(R.id.addr_layout);
        bri_layout = (LinearLayout) findViewById(R.id.bri_layout);
        weizhi_layout = (LinearLayout) findViewById(R.id.weizhi_layout);
        img = (ImageView) findViewById(R.id.img);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void initControl() {
        // This is an unchecked cast: the extra must be a Map with String keys. A missing extra
        // yields null.
        map = (Map<String, Object>) getIntent().getSerializableExtra("map");
        back.setOnClickListener(this);
        title.setTextColor(getResources().getColor(R.color.white));
        // The same name field fills both the title bar and the name text.
        Config.setTextNotNull(title, map, "name");
        Config.setTextNotNull(name, map, "name");
        Config.setTextNotNullNbsp(desc, map, "desc");
        // Each of these three calls passes its enclosing row layout, so the whole row can be
        // hidden, not only the text.
        Config.setTextNotNull(addr, map, "origin", addr_layout);
        Config.setTextNotNull(bri, map, "dob", bri_layout);
        Config.setTextNotNull(weizhi, map, "position", weizhi_layout);
        // A missing photo makes toString throw; the image is then left empty.
        try {
            ImageUtils.disImageLoad(this, map.get("photo").toString(), img);
        } catch (Exception e) {
            e.printStackTrace();
        }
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

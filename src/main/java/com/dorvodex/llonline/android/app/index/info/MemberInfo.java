/*
 * Shows one member's profile from the map passed in the "map" extra. onCreate binds the views,
 * then initControl fills each text view from a map key through Config helpers, loads the photo and
 * registers the activity as the scroll listener. Scrolling then switches the header between the
 * game_list_bg image and an app_color bar that shows the name as title.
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
import com.dorvodex.llonline.android.inter.ScrollViewListener;
import com.dorvodex.llonline.android.util.ImageUtils;
import com.dorvodex.llonline.android.widget.ObservableScrollView;

import java.util.Map;

public class MemberInfo extends BaseActivity implements View.OnClickListener,ScrollViewListener {
    Map<String,Object> map;
    TextView title,name,desc,sex,addr,bri,ist,weizhi;
    LinearLayout back,title_layout;
    ImageView img;
    ObservableScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_info);
        reflaceView();
        initControl();
    }

    @Override
    public void reflaceView() {
        title = (TextView)findViewById(R.id.title);
        name = (TextView)findViewById(R.id.name);
        desc = (TextView)findViewById(R.id.desc);
        sex = (TextView)findViewById(R.id.sex);
        addr = (TextView)findViewById(R.id.addr);
        bri = (TextView)findViewById(R.id.bri);
        ist = (TextView)findViewById(R.id.ist);
        weizhi = (TextView)findViewById(R.id.weizhi);
        back = (LinearLayout)findViewById(R.id.back);
        title_layout = (LinearLayout)findViewById(R.id.title_layout);
        img = (ImageView)findViewById(R.id.img);
        scrollView = (ObservableScrollView)findViewById(R.id.scrollView);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // A scroll offset above 60, such as 61, shows the title over an app_color bar. At 60 or
        // less the title hides and the image background returns.
        if(y>60){
            title.setVisibility(View.VISIBLE);
            title_layout.setBackgroundColor(getResources().getColor(R.color.app_color));
        }else{
            title.setVisibility(View.GONE);
            title_layout.setBackgroundResource(R.mipmap.game_list_bg);
        }
    }

    @Override
    public void initControl() {
        map = (Map<String, Object>) getIntent().getSerializableExtra("map");
        Config.setFoot(getWindow(), 0, getResources());
        // The title starts hidden to match a scroll offset of 0, since no scroll event has arrived
        // yet.
        title.setVisibility(View.GONE);
        scrollView.setScrollViewListener(this);
        back.setOnClickListener(this);
        Config.setTextNotNull(name,map,"name");
        // The title also shows the name, which becomes visible only once the header turns solid.
        Config.setTextNotNull(title,map,"name");
        Config.setTextNotNullNbsp(desc,map,"desc");
        Config.setTextNotNull(addr,map,"origin");
        Config.setTextNotNull(bri,map,"dob");
        Config.setTextNotNull(weizhi,map,"position");
        Config.setTextNotNullFlag(ist,map,"editing");
        Config.setTextNotNullSex(sex, map, "gender");
        // A missing photo key makes toString throw, and the catch leaves img as the layout set it.
        try{
            ImageUtils.disImageLoad(this, map.get("photo").toString(), img);
        }catch(Exception e){
            e.printStackTrace();
        }
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }
}

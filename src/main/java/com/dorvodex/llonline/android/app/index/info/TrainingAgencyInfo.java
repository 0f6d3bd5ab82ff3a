/*
 * Shows the details of one training organization, passed in through the launching intent as a
 * serializable map. onCreate binds the views, then initControl reads the map, fills each text
 * field from a fixed key, and builds an auto-playing, looping image banner when an image URL list
 * is present. Scrolling the page switches the title bar between an image background and a solid
 * color. Tapping the phone row places a call to the map's phone number. reflaceView must run
 * before initControl, because initControl uses the views it binds.
 */
package com.dorvodex.llonline.android.app.index.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.inter.ScrollViewListener;
import com.dorvodex.llonline.android.widget.ObservableScrollView;
import com.dorvodex.llonline.android.widget.banner.CircleFlowIndicator;
import com.dorvodex.llonline.android.widget.banner.ImagePagerAdapter;
import com.dorvodex.llonline.android.widget.banner.ViewFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 培训机构详情
 */
public class TrainingAgencyInfo extends BaseActivity implements View.OnClickListener, ScrollViewListener {

    TextView title, describe, site_facility,
            web, qq, wx, fax, email, organizations, organizations_create,
            addr, low_name, person_name, folk_name;
    CircleFlowIndicator mFlowIndicator;
    ViewFlow mViewFlow;
    List<View> mImageList = new ArrayList<>();
    ObservableScrollView scrollView;
    LinearLayout title_layout, back, phone;
    /**
     * Intent payload read in initControl; onClick reads its phone value later, so it must be set
     * before any tap is handled.
     */
    Map<String, Object> map;
    /**
     * Handed to the banner adapter as an empty list; initControl creates it just before calling
     * initBanner, so the adapter does not receive null on that path.
     */
    List<Map<String, Object>> mapinfo;
    ViewPager viewpager;
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_agency_info);
        // Order matters: initControl dereferences the views looked up here, so swapping these two
        // calls would throw a NullPointerException.
        reflaceView();
        initControl();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        describe = (TextView) findViewById(R.id.describe);
        site_facility = (TextView) findViewById(R.id.site_facility);
        web = (TextView) findViewById(R.id.web);
        qq = (TextView) findViewById(R.id.qq);
        wx = (TextView) findViewById(R.id.wx);
        fax = (TextView) findViewById(R.id.fax);
        email = (TextView) findViewById(R.id.email);
        organizations = (TextView) findViewById(R.id.organizations);
        organizations_create = (TextView) findViewById(R.id.organizations_create);
        addr = (TextView) findViewById(R.id.addr);
        low_name = (TextView) findViewById(R.id.low_name);
        person_name = (TextView) findViewById(R.id.person_name);
        folk_name = (TextView) findViewById(R.id.folk_name);
        back = (LinearLayout) findViewById(R.id.back);
        phone = (LinearLayout) findViewById(R.id.phone);
        title_layout = (LinearLayout) findViewById(R.id.title_layout);
        mViewFlow = (ViewFlow) findViewById(R.id.mViewFlow);
        mFlowIndicator = (CircleFlowIndicator) findViewById(R.id.mFlowIndicator);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The threshold is 60 pixels of vertical scroll: at y = 61 the bar turns the solid app
        // color, and scrolling back to 60 or less restores the image background. Each scroll event
        // sets one of the two, so the bar follows the scroll in both directions.
        if (y > 60) {
            title_layout.setBackgroundColor(getResources().getColor(R.color.app_color));
        } else {
            title_layout.setBackgroundResource(R.mipmap.game_list_bg);
        }
    }

    private void initBanner(List<String> imageUrlList) {
        // The infinite loop lets the flow run past the last image back to the first.
        mViewFlow.setAdapter(new ImagePagerAdapter(this, imageUrlList, mapinfo, null).setInfiniteLoop(true));
        mViewFlow.setmSideBuffer(imageUrlList.size()); // 实际图片张数
        mViewFlow.setFlowIndicator(mFlowIndicator);
        // The banner advances every 4500 ms once the timer is started below.
        mViewFlow.setTimeSpan(4500);
        // The start position is the image count times 1000. For example, 4 images start at 4000, a
        // multiple of the count far from position zero, which leaves room to move backwards.
        mViewFlow.setSelection(imageUrlList.size() * 1000); // 设置初始位置
        mViewFlow.startAutoFlowTimer(); // 启动自动播放

        //指示器 的宽度
        FrameLayout.LayoutParams framely;
        // The indicator width covers the gaps between dots plus 24 pixels, with 5 more on screens
        // at least 1080 pixels wide. For example, a separation of 20 with 4 images gives 20*3+24 =
        // 84, or 89 on a wide screen; with a single image the gap term is zero.
        if (metrics.widthPixels >= 1080) {
            framely = new FrameLayout.LayoutParams(((int) mFlowIndicator.getCircleSeparation()) * (imageUrlList.size() - 1) + 12 * 2 + 5, FrameLayout.LayoutParams.WRAP_CONTENT);

        } else {
            framely = new FrameLayout.LayoutParams(((int) mFlowIndicator.getCircleSeparation()) * (imageUrlList.size() - 1) + 12 * 2, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        framely.gravity = Gravity.BOTTOM | Gravity.CENTER;
        mFlowIndicator.setLayoutParams(framely);

    }

    @Override
    public void initControl() {
        Config.setFoot(getWindow(), 0, getResources());
        title.setText(getResources().getString(R.string.stadium_info));
        title.setTextColor(getResources().getColor(R.color.white));
        scrollView.setScrollViewListener(this);
        back.setOnClickListener(this);
        phone.setOnClickListener(this);

        // The launching intent must carry a serializable "map" extra. Its "images" value, if any,
        // must be a list of URL strings; without it the banner is not set up.
        map = (Map<String, Object>) this.getIntent().getSerializableExtra("map");
        List<String> images = (List<String>) map.get("images");
        mapinfo = new ArrayList<>();
        if (images != null) {
            initBanner(images);
        }

        // Each line fills one view from one map key, so these keys must match the ones the sender
        // put into the map.
        Config.setTextNotNull(describe, map, "desc");
        Config.setTextNotNull(site_facility, map, "court");
        Config.setTextNotNull(web, map, "site_url");
        Config.setTextNotNull(qq, map, "qq");
        Config.setTextNotNull(wx, map, "wechat");
        Config.setTextNotNull(fax, map, "fax");

        Config.setTextNotNull(email, map, "email");
        Config.setTextNotNull(organizations, map, "org_name");
        Config.setTextNotNull(organizations_create, map, "build_time");
        Config.setTextNotNull(addr, map, "address");
        Config.setTextNotNull(low_name, map, "legal_rep");
        Config.setTextNotNull(person_name, map, "contact");
        Config.setTextNotNull(folk_name, map, "name");


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone:
                // ACTION_CALL dials at once rather than opening the dialer, so the app needs call
                // permission. Without a "phone" value the tap does nothing.
                if (map.get("phone") == null)
                    break;
                // The stored value is turned into text and placed after the tel: scheme, so a
                // value of 12345 dials tel:12345.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + map.get("phone").toString()));
                startActivity(intent);
                break;
            case R.id.back:
                finish();
                break;
        }
    }


}

/*
 * Shows one basketball venue passed in as the serializable "map" extra: an auto-playing image
 * banner, the venue's text fields, a Baidu map centred on its coordinate with a marker, and a call
 * button. initControl reads the extra once into the map field, which onClick later reuses for the
 * phone number. The title bar switches from a background image to a solid colour once the scroll
 * view passes 60 px. Touches on the map stop the scroll view from taking the gesture. The MapView
 * is driven through onResume, onPause and onDestroy.
 */
package com.dorvodex.llonline.android.app.index.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.enjoy.MapEnjoy;
import com.dorvodex.llonline.android.inter.ScrollViewListener;
import com.dorvodex.llonline.android.widget.ObservableScrollView;
import com.dorvodex.llonline.android.widget.banner.CircleFlowIndicator;
import com.dorvodex.llonline.android.widget.banner.ImagePagerAdapter;
import com.dorvodex.llonline.android.widget.banner.ViewFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BasketballStadiumInfo extends BaseActivity implements View.OnClickListener,ScrollViewListener {
    TextView title,stadium_name,name,addr,fax,price,opening_hours;
    LinearLayout back,map_layout;
    Map<String,Object> map;
    LinearLayout phone,title_layout;
    ObservableScrollView scrollView;
    ViewFlow mViewFlow;
    /**
     * Passed empty to the banner adapter; nothing in this class adds to it.
     */
    List<Map<String,Object>> mapinfo;
    CircleFlowIndicator mFlowIndicator;
    MapView bmapView;
    private BaiduMap mBaiduMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basketball_stadium_info);
        reflaceView();
        initControl();
    }

    @Override
    public void reflaceView() {
        title = (TextView) findViewById(R.id.title);
        stadium_name = (TextView) findViewById(R.id.stadium_name);
        name = (TextView) findViewById(R.id.name);
        addr = (TextView) findViewById(R.id.addr);
        fax = (TextView) findViewById(R.id.fax);
        price = (TextView) findViewById(R.id.price);
        opening_hours = (TextView) findViewById(R.id.opening_hours);
        back = (LinearLayout) findViewById(R.id.back);
        phone=(LinearLayout)findViewById(R.id.phone);
        title_layout = (LinearLayout) findViewById(R.id.title_layout);
        map_layout = (LinearLayout) findViewById(R.id.map_layout);
        mViewFlow = (ViewFlow) findViewById(R.id.mViewFlow);
        mFlowIndicator = (CircleFlowIndicator)findViewById(R.id.mFlowIndicator);
        scrollView = (ObservableScrollView)findViewById(R.id.scrollView);
        bmapView = (MapView)findViewById(R.id.bmapView);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // For example, y 61 gives the app_color bar, while y 60 or less restores game_list_bg.
        if (y>60){
            title_layout.setBackgroundColor(getResources().getColor(R.color.app_color));
        }else {
            title_layout.setBackgroundResource(R.mipmap.game_list_bg);
        }
    }

    @Override
    public void initControl() {
        Config.setFoot(getWindow(), 0, getResources());
        title.setText(getResources().getString(R.string.basket_info));
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);
        phone.setOnClickListener(this);
        scrollView.setScrollViewListener(this);
        // The "map" extra must exist. Without images the banner is not set up, and a missing name,
        // contact, address, fax, price or opening_hours shows as empty. phone is read only when the
        // call button is tapped.
        map = (Map<String,Object>)getIntent().getSerializableExtra("map");
        List<String> images=(List<String>)map.get("images");
        mapinfo=new ArrayList<Map<String,Object>>();
        if (images != null) {
            initBanner(images);
        }
        stadium_name.setText(Config.notNull(map, "name"));
        name.setText(Config.notNull(map, "contact"));
        addr.setText(Config.notNull(map, "address"));
        fax.setText(Config.notNull(map, "fax"));
        price.setText(Config.notNull(map, "price"));
        opening_hours.setText(Config.notNull(map, "opening_hours"));
        mBaiduMap = bmapView.getMap();
        // The listener goes on the MapView's first child. While a finger is down on it the scroll
        // view is told not to intercept, so dragging pans the map, and ACTION_UP hands scrolling
        // back. Returning false leaves the event to the map.
        View v=bmapView.getChildAt(0);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        // map_layout is made visible before parsing, so a coordinate without numeric lat and lng
        // leaves it visible with no centre or marker; the exception is only printed.
        if (map.containsKey("coordinate")&&map.get("coordinate") != null){
            try {
                map_layout.setVisibility(View.VISIBLE);
                Map coordinateMap = (Map) map.get("coordinate");
                MapEnjoy mapEnjoy = new MapEnjoy(Double.valueOf(coordinateMap
                        .get("lat").toString()), Double.valueOf(coordinateMap
                        .get("lng").toString()));
                Log.v("thss", mapEnjoy.getLat() + "   " + mapEnjoy.getLng());
                // The same lat and lng serve as the camera target at zoom 18 and as the marker
                // position.
                LatLng cenpt = new LatLng(mapEnjoy.getLat(),
                        mapEnjoy.getLng());
                //定义地图状态
                MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18)
                        .build();
                //定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                //改变地图状态
                mBaiduMap.setMapStatus(mMapStatusUpdate);
                //构建Marker图标
                LatLng point = new LatLng(mapEnjoy.getLat(), mapEnjoy.getLng());
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.mipmap.icon_marka);
                //构建MarkerOption，用于在地图上添加Marker
                OverlayOptions option = new MarkerOptions()
                        .position(point)
                        .icon(bitmap);
                //在地图上添加Marker，并显示
                mBaiduMap.addOverlay(option);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void initBanner(List<String> imageUrlList) {
        // The banner loops with a side buffer equal to the image count. The start selection is
        // that count times 1000, so 3 images start at 3000.
        mViewFlow.setAdapter(new ImagePagerAdapter(this, imageUrlList, mapinfo,null).setInfiniteLoop(true));
        mViewFlow.setmSideBuffer(imageUrlList.size()); // 实际图片张数，
        mViewFlow.setFlowIndicator(mFlowIndicator);
        mViewFlow.setTimeSpan(4500);
        mViewFlow.setSelection(imageUrlList.size() * 1000); // 设置初始位置
        mViewFlow.startAutoFlowTimer(); // 启动自动播放
        FrameLayout.LayoutParams framely = null;
        // The indicator width is the dot separation, cut to an int, times the gaps between dots,
        // plus 24, plus 5 more on screens 1080 px wide or wider. With a separation of 20 and 3
        // images that is 20*2+24 = 64, or 69.
        if (metrics.widthPixels >= 1080) {
            framely = new FrameLayout.LayoutParams(
                    (int) mFlowIndicator.getCircleSeparation()
                            * (imageUrlList.size() - 1) + 24 + 5,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        } else {
            framely = new FrameLayout.LayoutParams(
                    (int) mFlowIndicator.getCircleSeparation()
                            * (imageUrlList.size() - 1) + 24,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        // The indicator is anchored at the bottom centre of its frame.
        framely.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        mFlowIndicator.setLayoutParams(framely);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.phone:
                // ACTION_CALL places the call directly rather than opening the dialer, so the app
                // needs the CALL_PHONE permission. Without a phone the tap does nothing.
                if (map.get("phone") == null)
                    break;
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + map.get("phone").toString()));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Baidu's MapView must receive the activity's resume, pause and destroy calls; each is
        // forwarded after the matching super call.
        bmapView.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        bmapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bmapView.onPause();
    }
}

/*
 * Shows the details of one club, received as a serializable map under the "map" extra, in three
 * parts: an auto-advancing image banner, a horizontal pager of member cards, and text fields
 * filled from the map's keys. onCreate binds every view in reflaceView before initControl reads
 * the map, so that order must stay. initControl builds the member card views once into mImageList,
 * and the anonymous PagerAdapter serves those same instances; tapping a card opens MemberInfo with
 * that member's map. Scrolling past 60 pixels turns the title bar from an image background into a
 * solid color, and the phone row starts a call.
 */
package com.dorvodex.llonline.android.app.index.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.base.BaseActivity;
import com.dorvodex.llonline.android.configure.Config;
import com.dorvodex.llonline.android.inter.ScrollViewListener;
import com.dorvodex.llonline.android.widget.ObservableScrollView;
import com.dorvodex.llonline.android.widget.banner.CircleFlowIndicator;
import com.dorvodex.llonline.android.widget.banner.ImagePagerAdapter;
import com.dorvodex.llonline.android.widget.banner.ViewFlow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FolkClubInfo extends BaseActivity implements View.OnClickListener, ScrollViewListener {

    LinearLayout back;
    LinearLayout container;
    TextView title;
    TextView describe;
    TextView site_facility;
    TextView qq;
    TextView wx;
    TextView web;
    TextView organizations;
    TextView organizations_create;
    TextView addr;
    TextView low_name;
    TextView fax;
    TextView email;
    TextView person_name;
    TextView folk_name;
    LinearLayout phone;
    ObservableScrollView scrollView;
    LinearLayout title_layout;
    LinearLayout low_layout;
    LinearLayout organizations_create_layout;
    LinearLayout organizations_layout;
    ViewPager viewpager;
    /**
     * Member card views built once in initControl. The adapter hands out these same instances, and
     * because getCount equals this list's size, position % size in the adapter always equals
     * position.
     */
    List<View> mImageList = new ArrayList<>();
    Map<String, Object> map;
    ViewFlow mViewFlow;
    CircleFlowIndicator mFlowIndicator;
    /**
     * Handed to the banner adapter, so it must be assigned before initBanner runs; initControl
     * sets it to an empty list just before calling initBanner.
     */
    List<Map<String, Object>> mapinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folk_club_info);
        reflaceView();
        initControl();
    }

    @Override
    public void reflaceView() {
        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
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
        container = (LinearLayout) findViewById(R.id.container);
        phone = (LinearLayout) findViewById(R.id.phone);
        title_layout = (LinearLayout) findViewById(R.id.title_layout);
        low_layout = (LinearLayout) findViewById(R.id.low_layout);
        organizations_create_layout = (LinearLayout) findViewById(R.id.organizations_create_layout);
        organizations_layout = (LinearLayout) findViewById(R.id.organizations_layout);
        mViewFlow = (ViewFlow) findViewById(R.id.mViewFlow);
        mFlowIndicator = (CircleFlowIndicator) findViewById(R.id.mFlowIndicator);
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                                int oldx, int oldy) {
        // y is the current vertical scroll offset. At y = 61 the bar turns solid app_color, and at
        // y = 60 or less it goes back to the image, so it flips back on the way up as well.
        if (y > 60) {
            title_layout.setBackgroundColor(getResources().getColor(
                    R.color.app_color));
        } else {
            title_layout.setBackgroundResource(R.mipmap.game_list_bg);
        }
    }

    /**
     * Sets up an infinitely looping banner that advances every 4500 ms. It starts at index size *
     * 1000; with 3 images that is 3000, which leaves a long run of positions for scrolling
     * backwards before index 0.
     */
    private void initBanner(List<String> imageUrlList) {

        mViewFlow.setAdapter(new ImagePagerAdapter(this, imageUrlList,mapinfo,null).setInfiniteLoop(true));
        mViewFlow.setmSideBuffer(imageUrlList.size());
        mViewFlow.setFlowIndicator(mFlowIndicator);
        mViewFlow.setTimeSpan(4500);
        mViewFlow.setSelection(imageUrlList.size() * 1000);
        mViewFlow.startAutoFlowTimer();
        FrameLayout.LayoutParams framely;
        // The indicator width is circle separation * (count - 1) + 24 px, plus 5 px on screens at
        // least 1080 px wide. For example, a separation of 20 with 3 images gives 20 * 2 + 24 =
        // 64, or 69 on a wide screen; a single image gives just 24 or 29.
        if (metrics.widthPixels >= 1080){
            framely = new FrameLayout.LayoutParams((int) mFlowIndicator
                    .getCircleSeparation() * (imageUrlList.size() - 1) + 24+5,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }else {
            framely = new FrameLayout.LayoutParams((int) mFlowIndicator
                    .getCircleSeparation() * (imageUrlList.size() - 1) + 24,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        framely.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        mFlowIndicator.setLayoutParams(framely);
    }

    /**
     * The "map" extra is required. If it is absent, map is null and the first map.get below throws
     * a NullPointerException.
     */
    @Override
    public void initControl() {
        Config.setFoot(getWindow(), 0, getResources());
        title.setText(getResources().getString(R.string.stadium_info));
        title.setTextColor(getResources().getColor(R.color.white));
        back.setOnClickListener(this);
        phone.setOnClickListener(this);
        scrollView.setScrollViewListener(this);
        map = (Map<String, Object>) getIntent().getSerializableExtra("map");

        final List<Map<String,Object>> members;
        List<String> images = (List<String>) map.get("images");
        mapinfo = new ArrayList<Map<String, Object>>();
        // The banner is set up only when the map has an "images" list; otherwise mViewFlow gets no
        // adapter.
        if (images!=null){
            initBanner(images);

        }
        viewpager.setPageMargin(10);
        // Integer division happens before multiplication. On a 1080 px wide screen the pager is
        // 1080 / 3 = 360 px wide and 1080 / 5 * 2 = 216 * 2 = 432 px tall.
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(metrics.widthPixels / 3, metrics.widthPixels / 5 * 2);
        viewpager.setLayoutParams(para);
        viewpager.setAdapter(adapter);
        // Keeps up to 5 pages on each side of the current one attached, so neighbouring member
        // cards are not destroyed while paging.
        viewpager.setOffscreenPageLimit(5);
        viewpager.setOnPageChangeListener(changeListener);

        // Touches on the surrounding container drive the pager
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the pager's result means the container consumes the touch only when
                // the pager does.
                return viewpager.dispatchTouchEvent(event);
            }
        });
        members = (List<Map<String , Object>>) map.get("member");
        if (members != null){
            for (int i = 0;i<members.size();i ++){

                final View view = LayoutInflater.from(this).inflate(R.layout.adapter_folk_club , null);
                TextView name = (TextView) view.findViewById(R.id.name);
                // Each member map needs a "name" entry; a missing one makes toString throw a
                // NullPointerException here.
                name.setText(members.get(i).get("name").toString());

                // The loop variable changes on each pass and cannot be captured by the anonymous
                // listener, so a final copy of it is taken.
                final int finalI = i;
                view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(FolkClubInfo.this, MemberInfo.class);
                                                intent.putExtra("map", (Serializable) members.get(finalI));
                                                startActivity(intent);
                                            }
                                        }
                );
                mImageList.add(view);
            }
            // The adapter was attached before any cards were added, so it must be told to re-read
            // getCount now that the list is filled.
            adapter.notifyDataSetChanged();
        }
        Config.setTextNotNull(describe,map,"desc");
        Config.setTextNotNull(site_facility,map,"court");
        Config.setTextNotNull(web,map,"site_url");
        Config.setTextNotNull(qq,map,"qq");
        Config.setTextNotNull(wx,map,"wechat");
        Config.setTextNotNull(fax,map,"fax");
        Config.setTextNotNull(email,map,"email");
        Config.setTextNotNull(organizations,map,"org_name",organizations_layout);
        Config.setTextNotNull(organizations_create,map,"build_time",organizations_create_layout);
        Config.setTextNotNull(addr,map,"address");
        Config.setTextNotNull(low_name,map,"legal_rep",low_layout);
        Config.setTextNotNull(person_name,map,"contact");
        Config.setTextNotNull(folk_name,map,"name");


    }

    /**
     * Invalidates the container on every scroll step so it is redrawn while pages move; the other
     * two callbacks do nothing.
     */
    ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (container != null){
                container.invalidate();
            }
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Serves the prebuilt card views. instantiateItem adds the view at child index 0 and returns
     * the view itself as the page key, isViewFromObject matches keys by identity, and destroyItem
     * removes that same view.
     */
    PagerAdapter adapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.v("thss","Object   " + String.valueOf(mImageList.get(position % mImageList.size())));
            container.addView(mImageList.get(position % mImageList.size()),0);
            return mImageList.get(position % mImageList.size());
        }



        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.phone:
                // Without a "phone" entry the tap does nothing. ACTION_CALL also needs the CALL_PHONE
                // permission.
                if (map.get("phone") == null)
                    break;
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + map.get("phone").toString()));
                startActivity(intent);
                break;

        }
    }

}

package com.dorvodex.llonline.android.app.index.function;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.adapter.FragmentAdapter;
import com.dorvodex.llonline.android.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Sports screen (home grid cell 2): tabs for the tab08 article category and the online test entry.
 */
public class SportsBase extends BaseActivity implements View.OnClickListener {
    LinearLayout back;
    TextView title;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_base);
        reflaceView();
        initControl();
    }

    @Override
    public void reflaceView() {
        back = (LinearLayout) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    public void initControl() {
        back.setOnClickListener(this);
        title.setText("体育运动");
        title.setTextColor(getResources().getColor(R.color.white));
        List<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.tab08_tv));
        titles.add(getResources().getString(R.string.online_test));
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new SportsFragment());
        fragments.add(new SportsTest());
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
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

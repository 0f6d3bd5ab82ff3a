/*
 * Shows a swipeable series of coloured text pages. When the go button is pressed, it stores false
 * under isFirstIn in the first_pref preferences, opens IndexActivity and finishes. onCreate
 * inflates the layout and calls reflaceView to look up the pager and button before initControl
 * wires them. That order matters, because initControl would dereference null views otherwise. The
 * pages and colors arrays are indexed by the same position, so they must keep equal lengths.
 */
package com.dorvodex.llonline.android.guide;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorvodex.llonline.android.R;
import com.dorvodex.llonline.android.app.index.IndexActivity;
import com.dorvodex.llonline.android.base.BaseActivity;

/**
 * The first-run guide: a few pages, then the main screen. It records that the guide has been seen.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
    ViewPager viewPager;
    Button go;
    /**
     * getCount returns the length of this array, so a new page here needs a matching entry in
     * colors or instantiateItem throws.
     */
    String[] pages = new String[]{"篮球资讯，一手掌握", "赛事报名，随时随地", "场馆培训，就在身边"};
    int[] colors = new int[]{Color.rgb(232, 84, 30), Color.rgb(30, 120, 200), Color.rgb(40, 150, 80)};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        reflaceView();
        initControl();
    }

    @Override
    public void reflaceView() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        go = (Button) findViewById(R.id.go);
    }

    @Override
    public void initControl() {
        go.setOnClickListener(this);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the TextView itself, because instantiateItem returns
                // the view it added.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setText(pages[position]);
                page.setTextSize(24);
                page.setTextColor(Color.WHITE);
                page.setGravity(Gravity.CENTER);
                page.setBackgroundColor(colors[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go:
                // commit writes the preference synchronously before the next screen starts; this
                // class never reads the flag back.
                getSharedPreferences("first_pref", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
                startActivity(new Intent(GuideActivity.this, IndexActivity.class));
                // finish removes the guide from the back stack, so Back from the main screen does
                // not return here.
                finish();
                break;
        }
    }
}

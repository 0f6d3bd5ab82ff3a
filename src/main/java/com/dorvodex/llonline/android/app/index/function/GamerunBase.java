/*
 * Builds a title bar and a ViewPager of tab fragments linked to a TabLayout. initControl creates
 * empty title and fragment lists, lets addTabs fill them, then hands both to a FragmentAdapter and
 * attaches the tabs to the pager. A subclass changes the screen only by overriding addTabs, and
 * reflaceView must already have found title before addTabs sets it.
 */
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
 * Matches screen (home grid cell 1): tabs for the match list, bid notices and notice history.
 */
public class GamerunBase extends BaseActivity implements View.OnClickListener {
    LinearLayout back;
    TextView title;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamerun_base);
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

    /** Sets the screen's title and adds its tabs; SportsBase sets its own. */
    void addTabs(List<String> titles, List<Fragment> fragments) {
        title.setText(getResources().getString(R.string.grid_games));
        // Titles and fragments are added in matching order, so title i labels fragment i; the two
        // lists must stay the same length.
        titles.add(getResources().getString(R.string.gamerun_tab1));
        titles.add(getResources().getString(R.string.gamerun_tab2));
        titles.add(getResources().getString(R.string.gamerun_tab3));
        fragments.add(new GameRun());
        fragments.add(new BidList());
        fragments.add(new NoticeHistory());
    }

    @Override
    public void initControl() {
        back.setOnClickListener(this);
        // The title color is set here, before addTabs, so it applies whichever subclass supplies
        // the text.
        title.setTextColor(getResources().getColor(R.color.white));
        List<String> titles = new ArrayList<>();
        List<Fragment> fragments = new ArrayList<>();
        // Both lists are filled before the adapter is built from them.
        addTabs(titles, fragments);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(adapter);
        // The TabLayout builds its tabs from the pager's adapter, so the adapter must be set
        // first.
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

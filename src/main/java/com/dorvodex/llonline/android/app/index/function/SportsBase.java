package com.dorvodex.llonline.android.app.index.function;

import android.support.v4.app.Fragment;

import com.dorvodex.llonline.android.R;

import java.util.List;

/**
 * Sports screen (home grid cell 2): tabs for the tab08 article category and the online test entry.
 */
public class SportsBase extends GamerunBase {

    @Override
    void addTabs(List<String> titles, List<Fragment> fragments) {
        title.setText("体育运动");
        titles.add(getResources().getString(R.string.tab08_tv));
        titles.add(getResources().getString(R.string.online_test));
        fragments.add(new SportsFragment());
        fragments.add(new SportsTest());
    }
}

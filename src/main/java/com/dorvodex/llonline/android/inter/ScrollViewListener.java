/*
 * Callback that an ObservableScrollView invokes with its new and previous scroll offsets.
 */
package com.dorvodex.llonline.android.inter;

import com.dorvodex.llonline.android.widget.ObservableScrollView;

/**
 * ScrollView的滚动接口
 */
public interface ScrollViewListener {

    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);

}

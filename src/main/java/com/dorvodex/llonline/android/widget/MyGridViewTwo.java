/*
 * Measures the grid against an AT_MOST height of Integer.MAX_VALUE >> 2, so it lays out every row
 * instead of scrolling. The shift keeps the size clear of the two high bits that MeasureSpec uses
 * for the mode.
 */
package com.dorvodex.llonline.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures all its rows, for use inside a ScrollView.
 */
public class MyGridViewTwo extends GridView {

    public MyGridViewTwo(Context context) {
        super(context);
    }

    public MyGridViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridViewTwo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

/*
 * Builds one TextView row per item inside a vertical LinearLayout, with OFFSET blank rows at each
 * end. It fixes its own height to five rows, so scroll offset index*itemHeight puts that item in
 * the middle row. Scrolling recolours the row nearest the centre. When a touch ends, a polling
 * task waits for the scroll position to stop changing, and then settle snaps to a whole row and
 * reports a changed selection. setItems fills the wheel and resets the selection to the first
 * item.
 */
package com.dorvodex.llonline.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker of strings showing five rows; the middle row is the selection. The first item
 * is selected at the start, and onSelected is called only when the selection changes.
 */
public class WheelView extends ScrollView {

    /**
     * A class with an empty method rather than an interface, so a caller overrides only
     * onSelected.
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    /** Blank rows above the first and below the last item. */
    private static final int OFFSET = 2;

    private LinearLayout views;
    /**
     * The wheel's own list; setItems clears and refills it from the caller's list.
     */
    private final List<String> items = new ArrayList<String>();
    /**
     * 40dp in pixels; the row height, the fixed view height and the snap step all derive from it.
     */
    private int itemHeight;
    private int selectedIndex = 0;
    /**
     * Scroll Y seen at the last poll; scrollerTask compares against it to detect that a fling has
     * ended.
     */
    private int lastScrollY;
    private OnWheelViewListener onWheelViewListener;

    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            // Still moving, so poll again in 50 ms; for example, reads of 300 then 340 reschedule,
            // and two equal reads call settle.
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, 50);
            } else {
                settle();
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        // All rows, including the blank padding rows, live in this single child of the ScrollView.
        addView(views);
        final Paint paint = new Paint();
        paint.setColor(0xFF83CDE6);
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        setBackgroundDrawable(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                int w = getBounds().width();
                // The lines sit at itemHeight*2 and itemHeight*3, the top and bottom of the middle
                // row (240 and 360 px at density 3). The background stays in place while the
                // content scrolls.
                canvas.drawLine(w / 6f, itemHeight * OFFSET, w * 5 / 6f, itemHeight * OFFSET, paint);
                canvas.drawLine(w / 6f, itemHeight * (OFFSET + 1), w * 5 / 6f, itemHeight * (OFFSET + 1), paint);
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        views.removeAllViews();
        for (int i = 0; i < OFFSET; i++) {
            views.addView(createView(""));
        }
        for (String item : items) {
            views.addView(createView(item));
        }
        for (int i = 0; i < OFFSET; i++) {
            views.addView(createView(""));
        }
        selectedIndex = 0;
        // Offset 0 puts the first item in the middle row, because two blank rows sit above it.
        scrollTo(0, 0);
        refreshItemView(0);
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setSingleLine(true);
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);
        tv.setText(item);
        return tv;
    }

    /** Colours the row at index (0-based in items) as selected and the others grey. */
    private void refreshItemView(int index) {
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            // Child i holds item i - OFFSET, so item index maps to child index + OFFSET; an index
            // past the end colours no row.
            tv.setTextColor(i == index + OFFSET ? 0xFF0288CE : 0xFFBBBBBB);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed to OFFSET*2+1 = 5 rows, whatever spec the parent passes.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Rounding picks the nearest row: with itemHeight 120, scroll 170 gives 1.42, which is
        // item 1, and 190 gives item 2.
        refreshItemView(Math.round((float) t / itemHeight));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Polling starts only when the finger lifts; the fling that follows is tracked by
        // scrollerTask.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            lastScrollY = getScrollY();
            // Removing the pending task first keeps a single poller running across quick repeated
            // touches.
            removeCallbacks(scrollerTask);
            postDelayed(scrollerTask, 50);
        }
        return super.onTouchEvent(ev);
    }

    /** Snaps to the nearest row once scrolling has stopped and reports a new selection. */
    private void settle() {
        // With no items there is nothing to snap to, and items.get would throw.
        if (items.isEmpty()) {
            return;
        }
        int y = getScrollY();
        int index = Math.round((float) y / itemHeight);
        // Clamped into 0..items.size()-1, so three items give the range 0..2.
        index = Math.max(0, Math.min(index, items.size() - 1));
        // Scrolls only when not already aligned; the scroll it starts recolours rows through
        // onScrollChanged.
        if (index * itemHeight != y) {
            smoothScrollTo(0, index * itemHeight);
        }
        refreshItemView(index);
        // The listener fires only on a change, so settling on the same row again reports nothing.
        if (index != selectedIndex) {
            selectedIndex = index;
            if (onWheelViewListener != null) {
                onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    }
}

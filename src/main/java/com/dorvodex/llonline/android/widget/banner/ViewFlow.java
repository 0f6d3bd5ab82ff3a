/*
 * Holds at most one child, the adapter page at mCurrent, and replaces it wholesale in show()
 * whenever the position changes. Changes come from a self-rescheduling Handler message while auto
 * flow is on, and from a horizontal swipe decided across onInterceptTouchEvent and onTouchEvent.
 * The adapter's data-set observer also rebuilds the page when the data changes. A touch-down
 * cancels the pending timer message and release or cancel queues it again, so no automatic switch
 * happens under a finger. The FlowIndicator is told of every shown position and reads mSideBuffer
 * to size itself.
 */
package com.dorvodex.llonline.android.widget.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Banner showing one page of an Adapter at a time. It moves to the next page every timeSpan ms
 * once startAutoFlowTimer is called, and to the next or previous page on a horizontal swipe.
 * Each switch is reported to the FlowIndicator.
 */
public class ViewFlow extends FrameLayout {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private static final int WHAT_FLOW = 1;

    private Adapter mAdapter;
    private int mCurrent = -1;
    private View mCurrentView;
    /**
     * Dot count for the indicator, kept apart from the adapter count, which is Integer.MAX_VALUE
     * in loop mode; it stays 1 until set.
     */
    private int mSideBuffer = 1;
    private FlowIndicator mIndicator;
    private long timeSpan = 3000;
    private boolean autoFlow;
    private float downX;
    private float downY;
    private boolean dragging;
    private int touchSlop;

    /**
     * While autoFlow is true, each WHAT_FLOW message advances one page and queues the next one
     * timeSpan later, which keeps the auto-flow loop going.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_FLOW && autoFlow) {
                showNext();
                sendEmptyMessageDelayed(WHAT_FLOW, timeSpan);
            }
        }
    };

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Rebuilds the shown page from the new adapter data only if the old position still
            // exists; otherwise the old view stays.
            if (mAdapter != null && mCurrent >= 0 && mCurrent < mAdapter.getCount()) {
                show(mCurrent);
            }
        }
    };

    public ViewFlow(Context context) {
        super(context);
        init(context);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            // Detaches from the old adapter so its changes no longer redraw this view.
            mAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        mAdapter = adapter;
        // Reset to -1 so that, for an empty adapter, a later showNext starts at position 0.
        mCurrent = -1;
        removeAllViews();
        mCurrentView = null;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(dataSetObserver);
            if (mAdapter.getCount() > 0) {
                show(0);
            }
        }
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    /** The number of real images, used by the indicator. */
    public void setmSideBuffer(int sideBuffer) {
        this.mSideBuffer = sideBuffer;
    }

    public int getmSideBuffer() {
        return mSideBuffer;
    }

    public void setFlowIndicator(FlowIndicator flowIndicator) {
        mIndicator = flowIndicator;
        // The indicator gets this view first so it can read mSideBuffer, then the current page if
        // one is shown; flowIndicator must not be null.
        mIndicator.setViewFlow(this);
        if (mCurrentView != null) {
            mIndicator.onSwitched(mCurrentView, mCurrent);
        }
    }

    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void setSelection(int position) {
        if (mAdapter != null && position >= 0 && position < mAdapter.getCount()) {
            show(position);
        }
    }

    public void startAutoFlowTimer() {
        autoFlow = true;
        // Removing first keeps repeated calls from stacking several timers, which would switch
        // pages faster than timeSpan.
        handler.removeMessages(WHAT_FLOW);
        handler.sendEmptyMessageDelayed(WHAT_FLOW, timeSpan);
    }

    private void showNext() {
        // Stops at the last page, so with a plain adapter auto flow halts there; in loop mode the
        // count is Integer.MAX_VALUE and it keeps going.
        if (mAdapter != null && mCurrent + 1 < mAdapter.getCount()) {
            show(mCurrent + 1);
        }
    }

    private void showPrevious() {
        if (mAdapter != null && mCurrent > 0) {
            show(mCurrent - 1);
        }
    }

    /** Shows the page at position in place of the one shown. */
    private void show(int position) {
        removeAllViews();
        // convertView is null, so the adapter builds a fresh view for each switch.
        View view = mAdapter.getView(position, null, this);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCurrent = position;
        mCurrentView = view;
        if (mIndicator != null) {
            mIndicator.onSwitched(view, position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                handler.removeMessages(WHAT_FLOW);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Claims the gesture only when horizontal travel passes the touch slop and
                // outweighs vertical travel, leaving vertical scrolls to the parent; returning
                // true sends the rest of the gesture to onTouchEvent.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    // Keeps an enclosing scrolling parent from taking the gesture mid-swipe.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                restartTimer();
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                handler.removeMessages(WHAT_FLOW);
                break;
            case MotionEvent.ACTION_MOVE:
                float adx = Math.abs(ev.getX() - downX);
                if (!dragging && adx > touchSlop && adx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A finger moving left gives a negative dx and the next page: down at 300 and up
                // at 200 gives -100, past a slop of 16.
                float dx = ev.getX() - downX;
                if (dragging && dx < -touchSlop) {
                    showNext();
                } else if (dragging && dx > touchSlop) {
                    showPrevious();
                }
                dragging = false;
                restartTimer();
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                restartTimer();
                break;
        }
        // Always true, so the whole gesture, starting with ACTION_DOWN, reaches this view even
        // when the page does not consume it.
        return true;
    }

    private void restartTimer() {
        // Only reschedules after startAutoFlowTimer has been called.
        if (autoFlow) {
            handler.removeMessages(WHAT_FLOW);
            handler.sendEmptyMessageDelayed(WHAT_FLOW, timeSpan);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending message so the timer does not run while detached; autoFlow stays set,
        // so onAttachedToWindow resumes it.
        handler.removeMessages(WHAT_FLOW);
    }
}

// Stand-in for AndroidSwipeLayout's SwipeLayout (com.daimajia.swipe:library), which Maven Central does
// not serve. A small working replacement with the members EnrollInfoAdapter uses: the first child is
// the bottom (actions) view, laid at the right edge; the second, the surface, is dragged left to
// reveal it.
package com.daimajia.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user drag the second child horizontally with a ViewDragHelper, between the padding edge
 * and that edge minus the first child's measured width. On release, a fling faster than the
 * minimum velocity chooses open or closed. Otherwise the surface opens only when dragged past half
 * that width, and the settle runnable drives the animation. dispatchSwipeEvent turns each position
 * into CLOSE, MIDDLE or OPEN and fires the matching listener calls. Unlike the library, which also
 * offers other drag edges and show modes, only this right-side layout exists here.
 */
public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private static final int CLOSE = 0, MIDDLE = 1, OPEN = 2;

    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private final ViewDragHelper dragHelper;
    /** Surface offset from its closed position: 0 closed, -bottom width open. */
    private int offset;
    private int status = CLOSE;

    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(false)) {
                ViewCompat.postOnAnimation(SwipeLayout.this, this);
            }
        }
    };

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getSurfaceView() && getDragDistance() > 0;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return getDragDistance();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(getPaddingLeft() - getDragDistance(), Math.min(left, getPaddingLeft()));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return getPaddingTop();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                if (dx != 0 && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                offset = left - getPaddingLeft();
                dispatchSwipeEvent();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onHandRelease(SwipeLayout.this, xvel, yvel);
                }
                boolean open;
                if (xvel < -dragHelper.getMinVelocity()) {
                    open = true;
                } else if (xvel > dragHelper.getMinVelocity()) {
                    open = false;
                } else {
                    open = -offset > getDragDistance() / 2;
                }
                int left = getPaddingLeft() - (open ? getDragDistance() : 0);
                if (dragHelper.settleCapturedViewAt(left, getPaddingTop())) {
                    ViewCompat.postOnAnimation(SwipeLayout.this, settle);
                }
            }
        });
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /** Slides the surface back over the bottom view. */
    public void close() {
        View surface = getSurfaceView();
        if (surface != null && dragHelper.smoothSlideViewTo(surface, getPaddingLeft(), getPaddingTop())) {
            ViewCompat.postOnAnimation(this, settle);
        }
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getSurfaceView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getDragDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    private void dispatchSwipeEvent() {
        int newStatus = offset == 0 ? CLOSE : (offset == -getDragDistance() ? OPEN : MIDDLE);
        if (newStatus == status) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onUpdate(this, offset, 0);
            }
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            SwipeListener l = listeners.get(i);
            if (status == CLOSE) {
                l.onStartOpen(this);
            } else if (status == OPEN) {
                l.onStartClose(this);
            }
            l.onUpdate(this, offset, 0);
            if (newStatus == OPEN) {
                l.onOpen(this);
            } else if (newStatus == CLOSE) {
                l.onClose(this);
            }
        }
        status = newStatus;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View bottom = getBottomView();
        View surface = getSurfaceView();
        if (bottom == null || surface == null) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        int right = r - l - getPaddingRight();
        int top = getPaddingTop();
        bottom.layout(right - bottom.getMeasuredWidth(), top, right, top + bottom.getMeasuredHeight());
        if (offset < -getDragDistance()) {
            offset = -getDragDistance();
        }
        int left = getPaddingLeft() + offset;
        surface.layout(left, top, left + surface.getMeasuredWidth(), top + surface.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }
}

/*
 * Extends ListView with a header row whose height follows the finger during a downward drag from
 * the top, and a footer whose text shows the loading state. The owner sets listeners, reports each
 * page's size through setResultSize, and must call onRefreshComplete and onLoadComplete when its
 * work ends, because refresh and load stay locked until then. Touch events move the header through
 * NONE, PULL, RELEASE and REFRESHING. Scroll callbacks start a load once the last row is visible.
 */
package com.dorvodex.llonline.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh (one header row, so data rows start at position 1) and a
 * load-more footer. A page with resultSize < pageSize is the last one.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    private static final int NONE = 0;
    private static final int PULL = 1;
    private static final int RELEASE = 2;
    private static final int REFRESHING = 3;

    private TextView header;
    private TextView footer;
    private int headerHeight;
    private int state = NONE;
    /**
     * True once startY holds the Y of a drag that began or arrived while the first position was
     * visible.
     */
    private boolean isRecorded;
    private int startY;
    private int scrollState = SCROLL_STATE_IDLE;

    private int pageSize = 10;
    private boolean isLoading;
    /**
     * Starts true, so no load happens until setResultSize reports a full page.
     */
    private boolean isLoadFull = true;
    private boolean loadEnable = true;
    /**
     * Tracks whether the footer is attached, so setLoadEnable neither adds it twice nor removes it
     * when it is absent.
     */
    private boolean footerAdded;

    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;

    public AutoListView(Context context) {
        super(context);
        initView(context);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AutoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // 50dp in pixels. It is the refreshing header height, the release threshold and the footer
        // height, and three times it caps the drag height.
        headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);

        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(0xFF888888);
        header.setText("下拉刷新");
        // The header starts at zero height, so it is invisible until dragged.
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // The header is added as not selectable and takes adapter position 0.
        addHeaderView(header, null, false);
        setHeaderDividersEnabled(false);

        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(0xFF888888);
        footer.setText("");
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        addFooterView(footer, null, false);
        setFooterDividersEnabled(false);
        footerAdded = true;

        // The view listens to its own scrolling, which drives ifNeedLoad.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /** Size of the page just received; below pageSize means there is no next page. */
    public void setResultSize(int resultSize) {
        // With pageSize 10, a result of 10 leaves isLoadFull false and allows another load, while
        // a result of 7 marks the last page.
        isLoadFull = resultSize < pageSize;
        updateFooter();
    }

    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
        if (!loadEnable && footerAdded) {
            removeFooterView(footer);
            footerAdded = false;
        } else if (loadEnable && !footerAdded) {
            addFooterView(footer, null, false);
            footerAdded = true;
        }
    }

    public void onRefreshComplete() {
        // Only a refreshing header is reset; at any other time the call leaves a drag in progress
        // alone.
        if (state == REFRESHING) {
            resetHeader();
        }
    }

    public void onLoadComplete() {
        // A call with no load in flight changes nothing.
        if (isLoading) {
            isLoading = false;
            updateFooter();
        }
    }

    private void updateFooter() {
        // Loading takes priority over the full state in the footer text.
        if (isLoading) {
            footer.setText("正在加载...");
        } else if (isLoadFull) {
            footer.setText("已全部加载");
        } else {
            footer.setText("加载更多");
        }
    }

    private void setHeaderHeight(int height) {
        // The existing AbsListView.LayoutParams are reused, and setting them again requests a new
        // layout.
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }

    private void resetHeader() {
        state = NONE;
        setHeaderHeight(0);
        header.setText("下拉刷新");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start is recorded only when the header position is the first one visible, so
                // a drag that begins mid-list does not pull the header.
                if (getFirstVisiblePosition() == 0) {
                    isRecorded = true;
                    startY = (int) ev.getY();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                whenMove(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Passing the threshold starts a refresh only when a refresh listener is set;
                // without one, RELEASE falls through to a reset.
                if (state == RELEASE && onRefreshListener != null) {
                    state = REFRESHING;
                    setHeaderHeight(headerHeight);
                    header.setText("正在刷新...");
                    onRefreshListener.onRefresh();
                } else if (state == PULL || state == RELEASE) {
                    resetHeader();
                }
                isRecorded = false;
                break;
        }
        // The event is always passed on, so the list still scrolls normally.
        return super.onTouchEvent(ev);
    }

    private void whenMove(MotionEvent ev) {
        if (state == REFRESHING) {
            return;
        }
        int y = (int) ev.getY();
        // For a drag that started below the top, tracking begins once the list reaches the first
        // position, and this move only records the start.
        if (!isRecorded) {
            if (getFirstVisiblePosition() == 0) {
                isRecorded = true;
                startY = y;
            }
            return;
        }
        // Half the finger travel is used, so the header grows at half speed: a 120 px drag gives
        // space 60.
        int space = (y - startY) / 2;
        if (getFirstVisiblePosition() != 0 || space <= 0) {
            if (state != NONE) {
                resetHeader();
            }
            return;
        }
        // At density 2, headerHeight is 100 px, so the header stops growing at 300 px and RELEASE
        // begins at space 100, which is a 200 px drag.
        setHeaderHeight(Math.min(space, headerHeight * 3));
        if (space >= headerHeight) {
            state = RELEASE;
            header.setText("松开刷新");
        } else {
            state = PULL;
            header.setText("下拉刷新");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            ifNeedLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // While the list scrolls, every scroll frame checks for a load; when it stops,
        // onScrollStateChanged checks once more.
        if (scrollState != SCROLL_STATE_IDLE) {
            ifNeedLoad();
        }
    }

    /** Calls onLoad once when the last row shows and another page exists. */
    private void ifNeedLoad() {
        // This also keeps refresh and load apart, so no load starts while a refresh is running.
        if (!loadEnable || isLoading || isLoadFull || onLoadListener == null || state == REFRESHING) {
            return;
        }
        // With only the header and footer rows there is no data, so no load starts.
        if (getCount() <= getHeaderViewsCount() + getFooterViewsCount()) {
            return;
        }
        // When the footer is attached, the last position is the footer, so this fires as the
        // footer comes into view.
        if (getLastVisiblePosition() == getCount() - 1) {
            isLoading = true;
            updateFooter();
            onLoadListener.onLoad();
        }
    }
}

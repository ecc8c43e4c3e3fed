package com.elberex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with pull-down refresh and load-more at the bottom. The header and footer are the
 * ListStatusView rows of CustomListView. Load-more starts when a scroll reaches the last row or
 * when the footer is tapped; the owner ends each with stopRefresh or stopLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private ListStatusView header;
    private ListStatusView footer;
    private IXListViewListener listener;
    private boolean pullRefresh = true;
    private boolean pullLoad = false;
    private boolean refreshing;
    private boolean loading;
    private float lastY = -1;
    private int scrollState = SCROLL_STATE_IDLE;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        header = new ListStatusView(context);
        header.setStatusStrings("下拉刷新", "松开刷新数据", "正在刷新...");
        footer = new ListStatusView(context);
        footer.setStatusStrings("查看更多", "查看更多", "正在加载...");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);
        header.setPadding(0, -header.height, 0, 0);
        footer.setPadding(0, 0, 0, -footer.height);
        setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
        if (!enable)
            removeHeaderView(header);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        if (!loading)
            footer.setPadding(0, 0, 0, enable ? 0 : -footer.height);
    }

    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            header.setRefreshStatus(ListStatusView.RefreshStatus.normal);
            header.setPadding(0, -header.height, 0, 0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footer.setRefreshStatus(ListStatusView.RefreshStatus.normal);
            footer.setPadding(0, 0, 0, pullLoad ? 0 : -footer.height);
        }
    }

    private void startLoadMore() {
        if (pullLoad && !loading && listener != null) {
            loading = true;
            footer.setRefreshStatus(ListStatusView.RefreshStatus.refreshing);
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1)
            lastY = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int top = header.getPaddingTop();
                // The header follows half the finger's travel and arms once fully shown.
                if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (dy > 0 || top > -header.height)) {
                    top = Math.max(-header.height, top + (int) (dy / 2));
                    header.setPadding(0, top, 0, 0);
                    header.setRefreshStatus(top >= 0 ? ListStatusView.RefreshStatus.willrefresh
                            : ListStatusView.RefreshStatus.normal);
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (header.getRefreshStatus() == ListStatusView.RefreshStatus.willrefresh) {
                    refreshing = true;
                    header.setRefreshStatus(ListStatusView.RefreshStatus.refreshing);
                    header.setPadding(0, 0, 0, 0);
                    if (listener != null)
                        listener.onRefresh();
                } else if (!refreshing) {
                    header.setPadding(0, -header.height, 0, 0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        scrollState = state;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount)
            startLoadMore();
    }
}

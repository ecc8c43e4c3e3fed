/*
 * ListView with a pull-down header and a pull-up footer, both ListStatusView, hidden by negative
 * padding equal to their height. A drag at the first or last item shifts that padding to reveal
 * them. Pulling past 1.5 times the height marks willrefresh, and releasing then calls doRefresh or
 * doMore, which pass the work to CustomListViewListener.onRefreshOrMore. A true result hides the
 * view at once; false hides it after one second through the Handler. onScroll tracks whether the
 * list is at its top or bottom, may start loading more on its own, and forwards every scroll.
 * Drags reveal nothing while no listener is set.
 */
package com.elberex.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 支持下拉刷新和上拉获取更多数据的ListView
 */

public class CustomListView extends ListView implements AbsListView.OnScrollListener{

    private static final int ITEM_FLAG_FIRST = 1;
    private static final int ITEM_FLAG_LAST = -1;
    private static final int ITEM_FLAG_NONE = 0;
    /**
     * Starts at -1, which equals ITEM_FLAG_LAST, until the first onScroll sets it.
     */
    private int itemFlag = -1;
    /**
     * isRecorded and downY hold the start of the current drag; the start is recorded once per
     * gesture, and isRecorded is cleared on up or cancel.
     */
    private boolean isRecorded = false;
    private int downY  = -1;
    /**
     * Threshold as a multiple of the header or footer height: with a height of 60 px, the drag
     * must reach 90 px to mark willrefresh.
     */
    private final float minTimesToRefresh = 1.5f;
    private ListStatusView refreshView;
    private ListStatusView moreView;
    private CustomListViewListener listener;
    /**
     * Posts the delayed hide runnables on the thread that built the view.
     */
    Handler handler = new Handler();

    public CustomListView(Context context) {
        super(context);
        initThis(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThis(context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initThis(context);
    }

    private void initThis(Context context) {
        refreshView = new ListStatusView(context);
        moreView = new ListStatusView(context);
        refreshView.setStatusStrings("继续下拉刷新数据...","松开之后刷新数据...","正在刷新数据...");
        moreView.setStatusStrings("继续上拉加载数据...","松开之后加载数据...","正在加载数据...");
        // Header and footer are added as non-selectable, and doneRefresh and doneMore then hide
        // them behind negative padding.
        addHeaderView(refreshView,null,false);
        addFooterView(moreView, null, false);
        setOnScrollListener(this);
        doneRefresh();
        doneMore();
    }

    public CustomListViewListener getListener() {
        return listener;
    }

    public void setListener(CustomListViewListener listener) {
        this.listener = listener;
    }

    private boolean doMoreWhenBottom = false;
    public boolean isDoMoreWhenBottom() {
        return doMoreWhenBottom;
    }

    public void setDoMoreWhenBottom(boolean doMoreWhenBottom) {
        this.doMoreWhenBottom = doMoreWhenBottom;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The top check wins, so when every row fits on screen the flag stays FIRST and the bottom
        // branch, with its automatic load, is skipped. totalItemCount includes header and footer:
        // 20 rows make 22, so a first visible item of 15 plus 7 visible reaches the bottom.
        if (firstVisibleItem == 0)
            itemFlag = ITEM_FLAG_FIRST;
        else if (firstVisibleItem + visibleItemCount == totalItemCount) {
            itemFlag = ITEM_FLAG_LAST;
            if (doMoreWhenBottom && listener != null && listener.canLoadMore(this)) {
                // Skips while the footer is already refreshing, because onScroll keeps firing at
                // the bottom and would otherwise start a load on each call.
                if (moreView.getRefreshStatus() == ListStatusView.RefreshStatus.refreshing)
                { // 已经在刷新了...
                } else {
                    doMore();
                }
            }
        }
        else
            itemFlag = ITEM_FLAG_NONE;
        if (listener != null)
            listener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                if (!isRecorded && listener != null) {
                    // The start point is taken only at an edge while the header is idle;
                    // ACTION_MOVE can also take it, but checks the footer state instead.
                    if (refreshView.getRefreshStatus() == ListStatusView.RefreshStatus.normal
                            && (itemFlag == ITEM_FLAG_FIRST || itemFlag == ITEM_FLAG_LAST) ) {
                        downY = (int)ev.getY(0);
                        isRecorded = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The listener checks matter because doRefresh and doMore call it unconditionally.
                // A drag released short of the threshold just hides the view again.
                isRecorded = false;
                if (listener != null
                        && refreshView.getRefreshStatus() == ListStatusView.RefreshStatus.willrefresh) {
                    doRefresh();
                }
                else if (refreshView.getRefreshStatus() == ListStatusView.RefreshStatus.normal) {
                    refreshView.setPadding(0,refreshView.height*-1,0,0);
                }
                if (listener != null
                        && moreView.getRefreshStatus() == ListStatusView.RefreshStatus.willrefresh) {
                    doMore();
                }
                else if (moreView.getRefreshStatus() == ListStatusView.RefreshStatus.normal) {
                    moreView.setPadding(0,0,0,moreView.height*-1);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture resets both views unless a load is running, so an
                // interrupted pull does not leave a half-shown header.
                isRecorded = false;
                if (refreshView.getRefreshStatus() != ListStatusView.RefreshStatus.refreshing)
                    doneRefresh();
                if (moreView.getRefreshStatus() != ListStatusView.RefreshStatus.refreshing)
                    doneMore();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isRecorded && listener != null) { //没有记录Y轴且listener不空,item在第一或最后时记录起点
                    if (moreView.getRefreshStatus() == ListStatusView.RefreshStatus.normal
                            && (itemFlag == ITEM_FLAG_FIRST || itemFlag == ITEM_FLAG_LAST)) {
                        downY = (int) ev.getY(0);
                        isRecorded = true;
                    }
                } else if (isRecorded) {//已经记录了Y轴
                    int nowY = (int) ev.getY(0);
                    int offset = nowY - downY;
                    // Pulling down at the top sets the top padding to offset minus height. With a
                    // height of 60, an offset of 30 gives -30 and a half-shown header; 90 gives 30
                    // and, since 90 >= 1.5 * 60, willrefresh.
                    if (offset > 0 && itemFlag == ITEM_FLAG_FIRST) {// 下拉
                        setSelection(0);
                        if (offset >= minTimesToRefresh * refreshView.height)
                            refreshView.setRefreshStatus(ListStatusView.RefreshStatus.willrefresh);// 下拉到某个位置,显示能够刷新
                        else
                            refreshView.setRefreshStatus(ListStatusView.RefreshStatus.normal);
                        refreshView.setPadding(0, (refreshView.height - offset) * -1, 0, 0);
                    }// 下拉完毕.
                    else if (itemFlag == ITEM_FLAG_LAST && listener != null && listener.canLoadMore(this)) // 看listener是否允许上拉加载
                    {
                        // Pulling up gives a negative offset, and the bottom padding is -(height +
                        // offset); with a height of 60, an offset of -90 gives 30 and willrefresh.
                        setSelection(getCount());
                        if (offset <= -1f * (moreView.height * minTimesToRefresh))// 上拉到需要有效区域
                            moreView.setRefreshStatus(ListStatusView.RefreshStatus.willrefresh);
                        else
                            moreView.setRefreshStatus(ListStatusView.RefreshStatus.normal);
                        moreView.setPadding(0, 0, 0, (moreView.height + offset) * -1);// 设置上拉padding
                    }
                }
                break;
        }
        // Always passed on, so the list still scrolls normally during a pull.
        return super.onTouchEvent(ev);
    }

    private void doRefresh(){
        // The header is shown in full before the listener runs, so the refreshing state stays
        // visible while onRefreshOrMore works; this needs a non-null listener.
        refreshView.setRefreshStatus(ListStatusView.RefreshStatus.refreshing);
        refreshView.setPadding(0, 0, 0, 0);
        if (listener.onRefreshOrMore(this, true)){
            doneRefresh();
        } else {
            doneRefreshAuto();
        }
    }

    private void doMore(){
        moreView.setRefreshStatus(ListStatusView.RefreshStatus.refreshing);
        moreView.setPadding(0, 0, 0, 0);
        if (listener.onRefreshOrMore(this, false)){
            doneMore();
        } else {
            doneMoreAuto();
        }
    }

    /***
     * 定时关闭刷新状态
     */
    Runnable doneRefreshRun = new Runnable() {
        @Override
        public void run() {
            doneRefresh();
        }
    };
    /**
     * Each call posts its own run after 1000 ms.
     */
    public void doneRefreshAuto(){
        handler.postDelayed(doneRefreshRun, 1000);
    }
    /**
     * Public so that a caller which returned false from onRefreshOrMore can hide the header as
     * soon as its data arrives.
     */
    public void doneRefresh() {
        refreshView.setRefreshStatus(ListStatusView.RefreshStatus.normal);
        refreshView.setPadding(0, refreshView.height*-1, 0, 0);
    }

    Runnable doneMoreRun = new Runnable() {
        @Override
        public void run() {
            doneMore();
        }
    };
    public void doneMoreAuto(){
        handler.postDelayed(doneMoreRun, 1000);
    }
    public void doneMore() {
        moreView.setRefreshStatus(ListStatusView.RefreshStatus.normal);
        moreView.setPadding(0, 0, 0, moreView.height*-1);
    }

    public ListStatusView.RefreshStatus getRefreshStatus() {
        return refreshView.getRefreshStatus();
    }
    public ListStatusView.RefreshStatus getMoreStatus() {
        return moreView.getRefreshStatus();
    }

}

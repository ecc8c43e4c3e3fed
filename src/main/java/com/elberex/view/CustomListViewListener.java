package com.elberex.view;

import android.widget.AbsListView;

/**
 * Callbacks from CustomListView. canLoadMore runs on every bottom scroll and every move at the
 * bottom, so it should stay cheap.
 */
public interface CustomListViewListener {

    /***
     * 可以根据itemlist或者时间约束,决定是否可以加载更多
     * @param customListView
     * @return 是否可以加载更多
     */
    boolean canLoadMore(AbsListView customListView);

    /***
     *刷新或更多的请求定义处
     * @param view
     * @param isRefresh 刷新还是更多
     * @return true时立即结束刷新状态;false时1秒后自动结束,也可手动调用doneRefresh或doneMore
     */
    boolean onRefreshOrMore(AbsListView view, boolean isRefresh);


    /***
     * 回调，和onscroll一样
     * @param view
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

}

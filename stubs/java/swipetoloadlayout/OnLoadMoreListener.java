// Stands in for SwipeToLoadLayout's OnLoadMoreListener (Aspsine's library, kept by the app in the bare package).
package swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}

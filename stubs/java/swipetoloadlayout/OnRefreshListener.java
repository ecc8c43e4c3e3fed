// Stands in for SwipeToLoadLayout's OnRefreshListener (Aspsine's library, kept by the app in the bare package).
package swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}

// Stands in for SwipeMenuListView's SwipeMenuCreator (baoyz's library, kept by the app in com.swipemenulistview).
package com.swipemenulistview;

public interface SwipeMenuCreator {
    /** Fills the menu of one row. */
    void create(SwipeMenu menu);
}

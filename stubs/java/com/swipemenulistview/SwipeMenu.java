// Stands in for SwipeMenuListView's SwipeMenu (baoyz's library, kept by the app in com.swipemenulistview):
// the items of one row's menu.
package com.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}

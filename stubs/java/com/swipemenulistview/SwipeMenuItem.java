// Stands in for SwipeMenuListView's SwipeMenuItem (baoyz's library, kept by the app in com.swipemenulistview):
// one button of a row's menu.
package com.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    Drawable background;
    int width;
    int icon;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** Width in pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int resId) {
        icon = resId;
    }
}

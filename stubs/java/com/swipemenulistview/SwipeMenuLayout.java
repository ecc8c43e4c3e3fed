// Part of the stand-in for baoyz's SwipeMenuListView (kept by the app in com.swipemenulistview): one row, the
// adapter's view laid over the row's menu and slid aside to show it.
package com.swipemenulistview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

class SwipeMenuLayout extends FrameLayout {
    final SwipeMenu menu;
    final int direction;
    View content;
    int position;
    private final LinearLayout menuView;
    private int menuWidth;

    SwipeMenuLayout(final SwipeMenuListView list, SwipeMenu menu, int direction, View content) {
        super(list.getContext());
        this.menu = menu;
        this.direction = direction;
        menuView = new LinearLayout(getContext());
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            ImageView button = new ImageView(getContext());
            button.setBackground(item.background);
            if (item.icon != 0) {
                button.setImageResource(item.icon);
            }
            button.setScaleType(ImageView.ScaleType.CENTER);
            final int index = i;
            button.setOnClickListener(v -> list.menuItemClicked(this, index));
            menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
            menuWidth += item.width;
        }
        addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                direction == SwipeMenuListView.DIRECTION_LEFT ? Gravity.END : Gravity.START));
        setContent(content);
    }

    void setContent(View view) {
        if (content != null) {
            removeView(content);
        }
        content = view;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, lp != null ? lp.height : LayoutParams.WRAP_CONTENT));
    }

    /** Slides the content to x, kept between closed and fully open on the menu's side. */
    void slide(float x) {
        x = direction == SwipeMenuListView.DIRECTION_LEFT ? Math.max(-menuWidth, Math.min(0, x)) : Math.min(menuWidth, Math.max(0, x));
        content.setTranslationX(x);
        menuView.setVisibility(x != 0 ? VISIBLE : INVISIBLE);
    }

    /** Opens fully when slid past half the menu, otherwise closes. */
    void settle() {
        slide(Math.abs(content.getTranslationX()) * 2 > menuWidth ? direction * -menuWidth : 0);
    }

    boolean isOpen() {
        return content.getTranslationX() != 0;
    }

    /** Whether x (in the row) falls on the shown menu. */
    boolean onMenu(float x) {
        return direction == SwipeMenuListView.DIRECTION_LEFT ? x >= getWidth() - menuWidth : x <= menuWidth;
    }
}

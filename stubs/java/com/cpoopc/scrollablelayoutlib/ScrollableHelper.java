// Stands in for cpoopc's ScrollableLayout library (ScrollableHelper): knows the inner scrolling view that
// ScrollableLayout hands the scroll to once its header is gone.
package com.cpoopc.scrollablelayoutlib;

import android.view.View;

public class ScrollableHelper {

    public interface ScrollableContainer {
        /** The view inside that scrolls (a list), or null. */
        View getScrollableView();
    }

    private ScrollableContainer container;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    /** Whether the current inner view shows its top (true when there is none). */
    boolean isTop() {
        View view = container != null ? container.getScrollableView() : null;
        return view == null || !view.canScrollVertically(-1);
    }
}

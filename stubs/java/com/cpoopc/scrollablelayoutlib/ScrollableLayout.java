// Stands in for cpoopc's ScrollableLayout (the app's modified copy, with ScrollableListener.onscrollTo): a vertical
// layout whose children above the last one form a header. Scrolling up first scrolls the header away, then the
// current inner list scrolls; scrolling down brings the header back once that list is at its top.
package com.cpoopc.scrollablelayoutlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class ScrollableLayout extends LinearLayout {

    public interface ScrollableListener {
        /** Called with the new scroll offset of the header (0 = fully shown). */
        void onscrollTo(int y);
    }

    private final ScrollableHelper helper = new ScrollableHelper();
    private final int touchSlop;
    private ScrollableListener listener;
    /** Height of the header: the farthest the layout scrolls. */
    private int maxY;
    private float downX;
    private float downY;
    private float lastY;
    private boolean vertical;
    private boolean horizontal;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ScrollableHelper getHelper() {
        return helper;
    }

    public void setScrollableListener(ScrollableListener listener) {
        this.listener = listener;
    }

    /** Pull-to-refresh may start only when the header is fully shown and the inner list is at its top. */
    public boolean canPtr() {
        return getScrollY() == 0 && helper.isTop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        maxY = 0;
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                maxY += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }
        // the last child gets the whole height, so it fills the layout once the header is scrolled away
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) + maxY, MeasureSpec.EXACTLY));
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, Math.max(0, Math.min(maxY, y)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onscrollTo(t);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                vertical = horizontal = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!vertical && !horizontal) {
                    if (Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(y - downY)) {
                        horizontal = true;
                    } else if (Math.abs(y - downY) > touchSlop) {
                        vertical = true;
                    }
                }
                if (vertical) {
                    // Scrolling before the children get the event moves them with the finger, so the
                    // inner list only sees the part of the move the header did not take.
                    int delta = (int) (lastY - y);
                    if (delta > 0 || helper.isTop()) {
                        scrollBy(0, delta);
                    }
                }
                break;
        }
        lastY = y;
        return super.dispatchTouchEvent(ev);
    }
}

package com.elberex.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: shows the items of a WheelAdapter in a vertical column, the selected one in the
 * middle between two lines. Dragging and flinging turn it; it always stops on an item.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;
    private WheelAdapter adapter;
    private String label;
    private int current;
    /** Pixels the items are drawn below their resting place while turning. */
    private int offset;
    private int itemHeight;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint linePaint = new Paint();
    private GestureDetector gestureDetector;
    private Scroller scroller;
    private int lastScrollY;
    private boolean scrolling;
    private boolean touching;
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(18 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFD0D0D0);
        itemHeight = (int) (40 * density);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                moveBy((int) -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollY = 0;
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                invalidate();
                return true;
            }
        });
        gestureDetector.setIsLongpressEnabled(false);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        offset = 0;
        if (current >= adapter.getItemsCount())
            setCurrentItem(adapter.getItemsCount() - 1);
        requestLayout();
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0)
            return;
        index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
        if (index != current) {
            int old = current;
            current = index;
            for (OnWheelChangedListener l : changingListeners)
                l.onChanged(this, old, current);
            invalidate();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : scrollingListeners)
                l.onScrollingStarted(this);
        }
    }

    /** Moves the items down by dy pixels, changing the current item each half item passed. */
    private void moveBy(int dy) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        offset += dy;
        while (offset > itemHeight / 2 && current > 0) {
            offset -= itemHeight;
            setCurrentItem(current - 1);
        }
        while (offset < -itemHeight / 2 && current < count - 1) {
            offset += itemHeight;
            setCurrentItem(current + 1);
        }
        if ((current == 0 && offset > 0) || (current >= count - 1 && offset < 0)) {
            offset = 0;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null)
            return false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            invalidate();
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            moveBy(y - lastScrollY);
            lastScrollY = y;
        } else if (scrolling && !touching) {
            if (offset != 0) {
                // Settle on the nearest item.
                lastScrollY = 0;
                scroller.startScroll(0, 0, 0, -offset, 200);
                invalidate();
            } else {
                scrolling = false;
                for (OnWheelScrollListener l : scrollingListeners)
                    l.onScrollingFinished(this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int chars = adapter == null ? 2 : adapter.getMaximumLength();
        int width = (int) (textPaint.measureText("0") * (chars + 3)) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null)
            return;
        int centerY = getHeight() / 2;
        int centerX = getWidth() / 2;
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
        int count = adapter.getItemsCount();
        for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
            int index = current + i;
            if (index < 0 || index >= count)
                continue;
            float y = centerY + i * itemHeight + offset;
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2 + 1f)));
            textPaint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
            textPaint.setAlpha((int) (255 * (1 - distance * 0.7f)));
            canvas.drawText(adapter.getItem(index), centerX, y + baseline, textPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (label != null) {
            textPaint.setColor(0xFF333333);
            float itemWidth = textPaint.measureText(adapter.getItem(current));
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, centerX + itemWidth / 2 + 4, centerY + baseline, textPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }
}

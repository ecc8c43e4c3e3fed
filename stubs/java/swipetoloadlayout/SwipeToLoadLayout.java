// Stands in for Aspsine's SwipeToLoadLayout (kept by the app in the bare package): a layout around the view with
// id swipe_target that refreshes when pulled down at its top and loads more when pulled up at its end.
package swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeToLoadLayout extends FrameLayout {
    private static final int IDLE = 0, PULL_REFRESH = 1, REFRESHING = 2, PULL_LOAD = -1, LOADING_MORE = -2;

    private final int touchSlop;
    /** Height of the spinner shown above or below the content, also the pull needed to start. */
    private final int indicatorHeight;
    private ProgressBar header;
    private ProgressBar footer;
    private View target;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private int status = IDLE;
    private float downY;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorHeight = (int) (48 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        target = findViewById(getResources().getIdentifier("swipe_target", "id", getContext().getPackageName()));
        if (target == null) {
            target = getChildAt(0);
        }
        header = indicator(Gravity.TOP);
        footer = indicator(Gravity.BOTTOM);
        setOffset(0);
    }

    private ProgressBar indicator(int gravity) {
        ProgressBar bar = new ProgressBar(getContext());
        bar.setIndeterminate(true);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, indicatorHeight, gravity | Gravity.CENTER_HORIZONTAL));
        return bar;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    /** true shows the header spinner and calls the refresh listener; false puts the content back. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            status = REFRESHING;
            setOffset(indicatorHeight);
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else if (status == REFRESHING) {
            status = IDLE;
            setOffset(0);
        }
    }

    /** true shows the footer spinner and calls the load-more listener; false puts the content back. */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            status = LOADING_MORE;
            setOffset(-indicatorHeight);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        } else if (status == LOADING_MORE) {
            status = IDLE;
            setOffset(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (status == IDLE && target != null) {
                    float dy = ev.getY() - downY;
                    if (dy > touchSlop && refreshEnabled && refreshListener != null && !target.canScrollVertically(-1)) {
                        status = PULL_REFRESH;
                    } else if (dy < -touchSlop && loadMoreEnabled && loadMoreListener != null && !target.canScrollVertically(1)) {
                        status = PULL_LOAD;
                    }
                }
                return status == PULL_REFRESH || status == PULL_LOAD;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // also starts a pull when no child took the touch
                onInterceptTouchEvent(ev);
                int offset = (int) ((ev.getY() - downY) / 2);
                if (status == PULL_REFRESH) {
                    setOffset(Math.max(0, offset));
                } else if (status == PULL_LOAD) {
                    setOffset(Math.min(0, offset));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float pulled = Math.abs(ev.getY() - downY) / 2;
                if (status == PULL_REFRESH || status == PULL_LOAD) {
                    boolean refresh = status == PULL_REFRESH;
                    status = IDLE;
                    setOffset(0);
                    if (pulled >= indicatorHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        if (refresh) {
                            setRefreshing(true);
                        } else {
                            setLoadingMore(true);
                        }
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Moves the content down (positive) or up (negative), the header or footer following its edge. */
    private void setOffset(int offset) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationY(child == header ? offset - indicatorHeight : child == footer ? offset + indicatorHeight : offset);
        }
        header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        footer.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
    }
}

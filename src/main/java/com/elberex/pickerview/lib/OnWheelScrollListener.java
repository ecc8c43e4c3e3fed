package com.elberex.pickerview.lib;

/**
 *
 * 用来监听滚轮选择器的滑动
 */
public interface OnWheelScrollListener {

    /**
     * Called when the wheel starts moving; onScrollingFinished follows when it stops.
     */
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}

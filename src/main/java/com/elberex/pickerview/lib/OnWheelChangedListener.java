package com.elberex.pickerview.lib;

/**
 * 滚轮选择器的点击滑动监听
 */
public interface OnWheelChangedListener {

    /**
     *
     * @param wheel 滚轮选择器
     * @param oldValue 前一个值
     * @param newValue 当前值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

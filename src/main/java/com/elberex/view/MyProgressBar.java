package com.elberex.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Horizontal bar of a vote result that grows from 0 to its percentage.
 */
public class MyProgressBar extends CustomProgressBar {

    public MyProgressBar(Context context) {
        super(context);
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimProgress(int percent) {
        setMax(100);
        ObjectAnimator.ofInt(this, "progress", 0, percent).setDuration(600).start();
    }
}

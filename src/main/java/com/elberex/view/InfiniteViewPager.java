package com.elberex.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.elberex.adapter.InfinitePagerAdapter;

/**
 * ViewPager for an InfinitePagerAdapter. Page numbers given to setCurrentItem count from the
 * first real page, which sits getOffsetAmount() pages in, so the user can swipe both ways.
 */
public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        setCurrentItem(0, false);
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(getOffsetAmount() + item, smoothScroll);
    }

    public int getOffsetAmount() {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof InfinitePagerAdapter)
            return ((InfinitePagerAdapter) adapter).getRealCount() * 100;
        return 0;
    }
}

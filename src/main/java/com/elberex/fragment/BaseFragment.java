package com.elberex.fragment;

import android.support.v4.app.Fragment;

import com.cpoopc.scrollablelayoutlib.ScrollableHelper;

/**
 * fragment的基类，让fragment实现ScrollableContainer接口，提供fragment内可滑动的view
 */
public abstract  class BaseFragment extends Fragment implements ScrollableHelper.ScrollableContainer {
}

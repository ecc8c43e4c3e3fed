/*
 * Abstract base fragment that hands network and cache requests to a TaskManager built around the
 * listener passed to setAsyncListener. Until that method is called, every get and update method
 * does nothing, and onDestroy releases the manager only if one exists.
 */
package com.elberex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elberex.utility.TaskListener;
import com.elberex.utility.TaskManager;

public abstract class PersonFrament extends Fragment {
    private TaskManager _taskManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Defers to the Fragment default, so subclasses supply their own view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * 为网络异步获取对应的监听器
     * @param taskListener  待操作的监听器
     */
    public void setAsyncListener(TaskListener taskListener) {
        // Each call builds a new manager and replaces the reference to the previous one.
        _taskManager = new TaskManager(taskListener);
    }

    public void getContent(String... params) {
        if(_taskManager != null) {
            _taskManager.getContent(params);
        }
    }

    public void getCache(String... params) {
        if(_taskManager != null) {
            _taskManager.getCache(params);
        }
    }

    public void getCacheRefresh(String... params) {
        if(_taskManager != null) {
            _taskManager.getCacheRefresh(params);
        }
    }

    public void updateCache(String... params) {
        if(_taskManager != null) {
            _taskManager.updateCache(params);
        }
    }

    public void updateCacheRefresh(String... params) {
        if(_taskManager != null) {
            _taskManager.updateCacheRefresh(params);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards fragments whose setAsyncListener was never called.
        if(_taskManager != null) {
            _taskManager.release();
        }
    }
}

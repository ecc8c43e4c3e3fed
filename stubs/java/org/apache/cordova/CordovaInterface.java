// Stands in for Apache Cordova's CordovaInterface (the framework on Central forces AndroidX, which clashes with
// support 28): the activity that hosts the plugins, and the pool that runs their background work.
package org.apache.cordova;

import android.app.Activity;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {
    Activity getActivity();

    ExecutorService getThreadPool();
}

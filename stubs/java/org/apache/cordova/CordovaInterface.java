// Stands in for Apache Cordova's CordovaInterface (the framework on Central forces AndroidX, which clashes with
// support 28): the activity that hosts the plugins.
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {
    Activity getActivity();
}

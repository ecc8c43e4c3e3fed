// Stands in for Apache Cordova's CordovaPlugin (the framework on Central forces AndroidX, which clashes with
// support 28): a plugin gets its host and web view in initialize, then the page's calls through execute.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    public CordovaWebView webView;
    public CordovaInterface cordova;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /** Returns whether the action was handled. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}

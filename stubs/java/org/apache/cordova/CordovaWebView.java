// Stands in for Apache Cordova's CordovaWebView (the framework on Central forces AndroidX, which clashes with
// support 28): the web view whose page calls the plugins.
package org.apache.cordova;

public interface CordovaWebView {
}

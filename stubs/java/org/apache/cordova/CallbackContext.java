// Stands in for Apache Cordova's CallbackContext (the framework on Central forces AndroidX, which clashes with
// support 28): the page's callback handed to CordovaPlugin.execute. The app's plugin does not answer through it.
package org.apache.cordova;

public class CallbackContext {
}

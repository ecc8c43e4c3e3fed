// Stands in for the JMessage SDK's Message; the built classes only log it.
package cn.jpush.im.android.api.model;

public class Message {
}

// Stands in for the JMessage SDK's BasicCallback: status 0 is success.
package cn.jpush.im.api;

public abstract class BasicCallback {

	public abstract void gotResult(int status, String desc);
}

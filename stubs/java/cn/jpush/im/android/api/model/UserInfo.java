// Stands in for the JMessage SDK's UserInfo: the logged-in account.
package cn.jpush.im.android.api.model;

public class UserInfo {

	private final long userID;

	public UserInfo(long userID) {
		this.userID = userID;
	}

	public long getUserID() {
		return userID;
	}
}

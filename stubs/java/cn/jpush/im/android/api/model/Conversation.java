// Stands in for the JMessage SDK's Conversation; only its unread count is read.
package cn.jpush.im.android.api.model;

public class Conversation {

	private int unReadMsgCnt;

	public int getUnReadMsgCnt() {
		return unReadMsgCnt;
	}
}

// Stands in for the OpenIM SDK's IYWContact: a chat user.
package com.alibaba.mobileim.contact;

public interface IYWContact {

	String getUserId();

	String getShowName();

	String getAvatarPath();
}

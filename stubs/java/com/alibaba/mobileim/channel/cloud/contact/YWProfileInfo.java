// Stands in for the OpenIM SDK's YWProfileInfo: a user's profile as the IM cloud keeps it.
package com.alibaba.mobileim.channel.cloud.contact;

public class YWProfileInfo {

	public String userId;
	public String nick;
	public String icon;
}

// Stands in for the OpenIM SDK's connection listener (code -3 on disconnect: logged in elsewhere).
package com.alibaba.mobileim.login;

public interface IYWConnectionListener {

	void onDisconnect(int code, String info);

	void onReConnecting();

	void onReConnected();
}

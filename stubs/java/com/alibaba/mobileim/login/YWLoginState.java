// Stands in for the OpenIM SDK's YWLoginState.
package com.alibaba.mobileim.login;

public enum YWLoginState {
	idle
}

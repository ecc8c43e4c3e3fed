// Stands in for the OpenIM SDK's YWTribeType.
package com.alibaba.mobileim.gingko.model.tribe;

public enum YWTribeType {
	CHATTING_GROUP
}

// Stands in for the OpenIM SDK's black-list listener; the app only declares a field of this type.
package com.alibaba.mobileim.conversation;

public interface IYWSendMessageToContactInBlackListListener {
}

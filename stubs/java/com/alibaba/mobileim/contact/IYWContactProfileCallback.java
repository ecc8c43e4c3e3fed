// Stands in for the OpenIM SDK's profile callback: the app supplies the profiles it knows (null for the others).
package com.alibaba.mobileim.contact;

public interface IYWContactProfileCallback {

	IYWContact onFetchContactInfo(String userId);
}

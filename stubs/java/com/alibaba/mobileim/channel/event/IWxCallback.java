// Stands in for the OpenIM SDK's IWxCallback: the result callback of the kit's calls.
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {

	void onSuccess(Object... result);

	void onError(int code, String info);

	void onProgress(int progress);
}

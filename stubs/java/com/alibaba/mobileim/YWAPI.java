// Stands in for the Alibaba OpenIM SDK's entry point (com.alibaba.mobileim.YWAPI). The IM cloud can't be had, so the
// stand-in keeps every account, conversation and message in memory in the app's process.
package com.alibaba.mobileim;

import java.util.HashMap;
import java.util.Map;

public class YWAPI {

	private static final Map<String, YWIMCore> cores = new HashMap<String, YWIMCore>();

	/** The core of an account; every caller asking for the same user gets the same core. */
	public static synchronized YWIMCore createIMCore(String userId, String appKey) {
		YWIMCore core = cores.get(userId);
		if (core == null) {
			core = new YWIMCore(userId, appKey);
			cores.put(userId, core);
		}
		return core;
	}

	public static YWIMKit getIMKitInstance(String userId, String appKey) {
		return new YWIMKit(createIMCore(userId, appKey));
	}
}

package com.elberex.utility;

import com.squareup.otto.Bus;

/**
 * The app-wide otto bus. Register, unregister and post on the main thread.
 */
public class AppBus extends Bus {
	private static final AppBus instance = new AppBus();

	public static AppBus getInstance() {
		return instance;
	}
}

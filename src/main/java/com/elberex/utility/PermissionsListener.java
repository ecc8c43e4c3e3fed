package com.elberex.utility;

import java.util.List;

/**
 * Answer to BaseActivity.requestPermissions. isNeverAsk is true when the system will not ask again
 * for one of the denied permissions.
 */
public interface PermissionsListener {
	void onGranted();

	void onDenied(List<String> deniedPermissions, boolean isNeverAsk);
}

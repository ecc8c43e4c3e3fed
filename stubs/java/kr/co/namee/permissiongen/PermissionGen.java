// Stands in for PermissionGen (kr.co.namee.permissiongen): asks the activity for permissions and calls its
// @PermissionSuccess or @PermissionFail method for the request code; the activity's onRequestPermissionsResult
// forwards the answer to onRequestPermissionsResult here.
package kr.co.namee.permissiongen;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PermissionGen {
    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Below Android 6 or with everything granted the success method runs at once. */
    public void request() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            invoke(activity, requestCode, true);
            return;
        }
        List<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            invoke(activity, requestCode, true);
        } else {
            activity.requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        invoke(activity, requestCode, granted);
    }

    private static void invoke(Activity activity, int requestCode, boolean success) {
        for (Method m : activity.getClass().getMethods()) {
            PermissionSuccess s = m.getAnnotation(PermissionSuccess.class);
            PermissionFail f = m.getAnnotation(PermissionFail.class);
            if ((success && s != null && s.requestCode() == requestCode)
                    || (!success && f != null && f.requestCode() == requestCode)) {
                try {
                    m.invoke(activity);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}

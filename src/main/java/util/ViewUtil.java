/*
 * Holds a shared text zoom percentage, starting at 100, and colours an activity's status bar after
 * setting the system-bar background flag.
 */
package util;

import android.app.Activity;
import android.view.WindowManager;

public final class ViewUtil {
    public static int textZoom = 100;

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}

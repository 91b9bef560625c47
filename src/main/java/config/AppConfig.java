package config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import compat.SystemCompat;

// The app's settings, as plain defaults.
public final class AppConfig {
    public static SharedPreferences preferences;

    // Start and window
    public static boolean landingPageEnabled = true;
    public static boolean showCountdown = true;
    public static boolean homePageEnabled = false;
    public static boolean fullscreen = false;
    public static String statusBarColor = "";
    public static String orientation = "";
    public static boolean screenshotsAllowed = true;
    public static boolean showTopBar = true;
    public static boolean showBottomBar = true;
    public static boolean confirmExit = true;
    public static boolean backKeyNavigates = true;

    // Browsing
    public static String homeUrls = "http://localhost:8080/";
    public static boolean useX5WebView = false;
    public static String userAgent = "";
    public static boolean cacheEnabled = true;
    public static String inAppUrls = "";
    public static String injectedScript = "";
    public static boolean skipDefaultScript = false;
    public static boolean appendExtraScript = false;
    public static boolean redirectEnabled = true;
    public static boolean menuEnabled = true;
    public static boolean customViewDisabled = false;
    public static boolean showPopupOnFullscreen = true;

    // Start-time modules
    public static boolean noticeEnabled = false;
    public static String noticeMessage = "";
    public static String noticeUrl = "";
    public static boolean noticeClosable = true;
    public static boolean updateEnabled = false;
    public static String updateUrl = "http://localhost:8080/update.apk";
    public static boolean updateForced = false;
    public static boolean activationEnabled = true;
    public static String activationUrl = "http://localhost:8090/activate";
    public static String activationKey = "";
    public static String umengKey = "";
    public static boolean requestPermissionsOnStart = false;
    public static String requestedPermissions = "false,false,false,false";

    public static void refresh(Context context) {
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (SystemCompat.checkContextPermission(context, permission) != 0) {
                return false;
            }
        }
        return true;
    }
}

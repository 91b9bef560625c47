/*
 * Holds the app's settings as mutable static fields read across the app. It adds helpers to open
 * the shared preferences once, derive a device code, run the activation dialog against a server,
 * write a Base64 data URI to a file and check permissions. Settings are not loaded from the
 * preferences here; refresh only opens the store.
 */
package config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import compat.SystemCompat;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.EditText;

import app.R;
import app.ui.ToastUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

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
    /**
     * Kept as text: four comma-separated flags.
     */
    public static String requestedPermissions = "false,false,false,false";

    public static void refresh(Context context) {
        if (preferences == null) {
            // The application context keeps the store independent of the calling activity; the
            // first call creates it and later calls reuse it.
            preferences = context.getApplicationContext().getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
    }

    // The device's code: a UUID made from the Android id and the package name.
    public static String deviceCode(Context context) {
        // The Android id and the package name are joined, so one device yields different codes in
        // different apps. nameUUIDFromBytes gives an MD5-based UUID, and getBytes uses the
        // platform default charset.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + context.getPackageName();
        return UUID.nameUUIDFromBytes(id.getBytes()).toString();
    }

    // Asks for an activation code and sends it with the key and the device code to the activation address;
    // the dialog stays up until the server accepts the code, and a refusal is shown.
    public static void showActivationDialog(Activity activity, String url, String key) {
        EditText input = new EditText(activity);
        // The positive button gets a null listener here and its own click listener below, so a
        // click does not close the dialog. With setCancelable(false), only an accepted code
        // dismisses it.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.b6))
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.ak), null)
                .show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String code = input.getText().toString();
            // Each click starts a new thread, so repeated clicks send repeated requests; all UI
            // work returns through runOnUiThread.
            new Thread(() -> {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setDoOutput(true);
                    // Form-encoded body with key, code and device, each URL-encoded as UTF-8;
                    // setDoOutput makes the request a POST.
                    conn.getOutputStream().write(("key=" + URLEncoder.encode(key, "UTF-8")
                            + "&code=" + URLEncoder.encode(code, "UTF-8")
                            + "&device=" + URLEncoder.encode(deviceCode(activity), "UTF-8")).getBytes("UTF-8"));
                    // Only status 200 counts as accepted; any other status reads the error stream
                    // instead. For example, the first line of a 403 reply is shown as a toast.
                    boolean accepted = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
                    // Only the first line of the reply is kept; on success it is stored as the
                    // expiry value.
                    String reply = new BufferedReader(new InputStreamReader(
                            accepted ? conn.getInputStream() : conn.getErrorStream())).readLine();
                    activity.runOnUiThread(() -> {
                        if (accepted) {
                            // Saved in the activity's own preferences rather than the shared store
                            // above, together with the device code.
                            activity.getPreferences(Context.MODE_PRIVATE).edit()
                                    .putString("device", deviceCode(activity)).putString("expires", reply).apply();
                            dialog.dismiss();
                        } else {
                            ToastUtil.show(activity, reply);
                        }
                    });
                } catch (IOException e) {
                    // A network failure shows the exception text and leaves the dialog open.
                    activity.runOnUiThread(() -> ToastUtil.show(activity, e.toString()));
                }
            }).start();
        });
    }

    // Writes the Base64 payload of a data: URI (the part after the comma, or all of it) into the file at path.
    public static void saveBase64ToFile(String dataUri, String path) throws java.io.IOException {
        // indexOf returns -1 when there is no comma, so substring(0) keeps the whole string. For
        // example, "data:image/png;base64,AAAA" decodes only "AAAA". Malformed Base64 makes decode
        // throw IllegalArgumentException.
        byte[] data = android.util.Base64.decode(dataUri.substring(dataUri.indexOf(',') + 1), android.util.Base64.DEFAULT);
        // An existing file is overwritten, and try-with-resources closes the stream even when
        // write fails.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            out.write(data);
        }
    }

    // Before the image menu shows: the settings are loaded.
    public static void prepareMenu(Activity activity) {
        refresh(activity);
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        // Every permission must be granted: the first missing one returns false, and an empty
        // array returns true.
        for (String permission : permissions) {
            if (SystemCompat.checkContextPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

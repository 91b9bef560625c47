/*
 * Exposes methods to page JavaScript through @JavascriptInterface for a WebViewSetup host, which
 * registers an instance in its own constructor. Scripts call getSource to set or clear the global
 * BrowserApp.videoFullscreen flag, and call down to pass data and a name to a UiRunnable run on
 * the UI thread.
 */
package app.webview;

import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.browser.main.BrowserApp;
import app.browser3.MainActivity;

public final class JsBridge {
    public final WebViewSetup host;

    public JsBridge(WebViewSetup host) {
        this.host = host;
        checkpoint();
    }

    public static String checkpoint() {
        return "i22g658uo1eijs6p1bav9l7qj58zj";
    }

    /**
     * Base64-decodes input, splits it on a fixed separator and keeps element 1. It then turns \'
     * into ', turns \n into a newline and removes \r. Any failure, including a missing second
     * part, returns input unchanged.
     */
    public static String decodeText(String input) {
        try {
            byte[] decoded = Base64.decode(input, Base64.DEFAULT);
            Collections.emptySet();
            String decodedString = new String(decoded);
            checkpoint();

            SystemClock.uptimeMillis();
            String[] parts = decodedString.split("\u00f9d\u0111");
            SystemClock.uptimeMillis();
            String payload = parts[1];

            System.currentTimeMillis();
            checkpoint();
            Parcel.obtain();

            checkpoint();
            String result = payload.replace("\\'", "'");

            Collections.emptySet();
            checkpoint();
            debugLog("\\n", "\\n");
            checkpoint();
            Executors.defaultThreadFactory();
            result = result.replace("\\n", "\n");

            SystemClock.uptimeMillis();
            checkpoint();
            debugLog("\\r", "\\r");
            checkpoint();
            ViewConfiguration.getLongPressTimeout();
            result = result.replace("\\r", "");

            Locale.getDefault();
            checkpoint();

            return result;
        } catch (Exception ignore) {
            checkpoint();
        }

        return input;
    }

    @JavascriptInterface
    public void getSource(String source) {
        checkpoint();

        String targetPackage = "Y8O8xJPDuWTEkXRydWXDuWTEkceUY8ST";
        debugLog(targetPackage, targetPackage);
        targetPackage = decodeText("Y8O8xJPDuWTEkXRydWXDuWTEkceUY8ST");

        // Outcomes by source: the first decoded value sets videoFullscreen to true. The second
        // decoded value sets it to false, because targetPackage.equals(source) is already known to
        // be false in that branch. Any other value leaves the flag unchanged.
        if (targetPackage.equals(source)) {
            BrowserApp.videoFullscreen = targetPackage.equals(source);
        } else {
            checkpoint();
            debugLog("w7lmxJXDuWTEkWZhbHNlw7lkxJFjxavEgQ==", "w7lmxJXDuWTEkWZhbHNlw7lkxJFjxavEgQ==");

            if (decodeText("w7lmxJXDuWTEkWZhbHNlw7lkxJFjxavEgQ==").equals(source))
                BrowserApp.videoFullscreen = targetPackage.equals(source);
        }

        checkpoint();
    }

    @JavascriptInterface
    public void down(String data, String name) {
        ((MainActivity) this.host.context).runOnUiThread(new UiRunnable(this.host.context, name, data, 0));
        checkpoint();
    }

    @JavascriptInterface
    public void openImage(String str) {
        // Has no effect except that getClass throws NullPointerException when host is null.
        this.host.getClass();
        checkpoint();
    }

    public static void debugLog(String i, String i2) {

    }
}

/*
 * Works like JsBridge but is bound to a WebViewSetup2 host, uses its own separator and encoded
 * constants, and passes mode 1 to UiRunnable. Page JavaScript sets or clears
 * BrowserApp.videoFullscreen through getSource and starts UI work through down.
 */
package app.webview;

import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import app.browser.main.BrowserApp;
import app.browser3.MainActivity;

public final class ScriptBridge {

    public static String checkpoint() {
        return "w5cy1dt29dhki0dnyvxxm4c4cxp0dwqbpc8dsbjarc3pj";
    }

    /**
     * Base64-decodes input, splits it on this class's separator and keeps element 1. It then
     * unescapes \' and \n and removes \r. Any exception returns input unchanged.
     */
    public static String decodeText(String input) {
        try {
            byte[] decoded = Base64.decode(input, Base64.DEFAULT);
            Thread.yield();
            String decodedString = new String(decoded);

            checkpoint();
            debugLog("\ue7c8f\u010f", "\ue7c8f\u010f");
            String[] parts = decodedString.split("\ue7c8f\u010f");
            String payload = parts[1];
            checkpoint();
            ViewConfiguration.getPressedStateDuration();
            checkpoint();

            Resources.getSystem();
            payload = payload.replace("\\'", "'");
            checkpoint();
            VelocityTracker.obtain();

            checkpoint();
            debugLog("\n", "\n");
            payload = payload.replace("\\n", "\n");

            checkpoint();
            debugLog("\\r", "\\r");
            checkpoint();
            SystemClock.elapsedRealtime();
            payload = payload.replace("\\r", "");

            SystemClock.uptimeMillis();
            checkpoint();

            return payload;
        } catch (Exception ignore) {
            checkpoint();
        }

        return input;
    }

    public static void debugLog(String i, String i2) {

    }

    public final WebViewSetup2 host;

    public ScriptBridge(WebViewSetup2 host) {
        this.host = host;
        checkpoint();
    }

    @JavascriptInterface
    public void getSource(String source) {
        checkpoint();

        String targetPackage = "x5ZixI/un4hmxI90cnVl7p+IZsSPx5run4jEkQ==";
        debugLog(targetPackage, targetPackage);
        targetPackage = decodeText("x5ZixI/un4hmxI90cnVl7p+IZsSPx5run4jEkQ==");

        // The first decoded value sets videoFullscreen to true. The second sets it to false,
        // because the equals test in that branch is already known to fail. Any other source leaves
        // the flag as it was.
        if (targetPackage.equals(source)) {
            BrowserApp.videoFullscreen = targetPackage.equals(source);
        } else {
            checkpoint();
            debugLog("xavDucSR7p+IZsSPZmFsc2Xun4hmxI/HlsecxJM=", "xavDucSR7p+IZsSPZmFsc2Xun4hmxI/HlsecxJM=");

            if (decodeText("xavDucSR7p+IZsSPZmFsc2Xun4hmxI/HlsecxJM=").equals(source))
                BrowserApp.videoFullscreen = targetPackage.equals(source);
        }

        checkpoint();
    }

    @JavascriptInterface
    public void down(String data, String name) {
        ((MainActivity) this.host.context).runOnUiThread(new UiRunnable(this.host.context, name, data, 1));
        checkpoint();
    }

    @JavascriptInterface
    public void openImage(String str) {
        // Apart from getClass, which throws NullPointerException when host is null, the call has
        // no effect.
        this.host.getClass();
        checkpoint();
    }
}

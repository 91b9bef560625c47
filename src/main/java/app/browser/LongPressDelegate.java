/*
 * Handles long presses on a platform WebView. After the storage permission check it reads the
 * hit-test result, and on images or linked images it opens a four-item single-choice dialog when
 * AppConfig.menuEnabled is set. WebMenuChoiceListener receives this delegate and the hit result to
 * act on the choice. decodeString splits decoded Base64 on its own marker and unescapes the text
 * that follows it.
 */
package app.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebView;

import java.util.Collections;
import java.util.Locale;

import app.browser3.MainActivity;
import app.webview.touch.SwipeWebView;

import com.webbrowser.app.R;
import config.AppConfig;

public final class LongPressDelegate implements View.OnLongClickListener {
    public final Activity activity;
    public final WebView webView;

    /**
     * The activity is stored as a plain Activity and cast back to MainActivity in onLongClick.
     */
    public LongPressDelegate(MainActivity activity, SwipeWebView webView) {
        this.activity = activity;
        this.webView = webView;
        key();
    }

    /**
     * Base64-decodes the input, splits on the marker and keeps the second segment; then \' becomes
     * ', \n becomes a newline and \r is dropped. Decoded "A<marker>B\\nC" gives "B", a newline,
     * then "C". Any failure returns the input.
     */
    public static String decodeString(String base64String) {
        String n;
        try {
            VelocityTracker.obtain();
            byte[] data = android.util.Base64.decode(base64String, android.util.Base64.DEFAULT);
            Runtime.getRuntime();
            String decoded = new String(data);
            key();
            trace("fúć", "fúć");
            String[] nn = decoded.split("fúć");
            Runtime.getRuntime();
            // Only the second segment is used; later segments are ignored, and a missing one
            // throws into the catch.
            n = nn[1];
        } catch (Exception e) {
            key();
            return base64String;
        }
        SystemClock.uptimeMillis();
        key();
        trace("\\\'", "\\\'");
        key();
        Thread.yield();
        n = n.replace("\\\'", "\'");
        Locale.getDefault();
        key();
        trace("\\n", "\\n");
        key();
        trace("\n", "\n");
        n = n.replace("\\n", "\n");
        Collections.emptyList();
        key();
        trace("\\r", "\\r");
        key();
        trace("", "");
        // Escaped carriage returns are removed, not turned into real ones.
        n = n.replace("\\r", "");
        VelocityTracker.obtain();
        key();
        return n;
    }

    public static String key() { return "ujs3th1zj6r2vi"; }
    public static void trace(String l, String r) {}


    @Override
    public boolean onLongClick(View v) {
        // Without permission the press is not consumed, so default long-press handling still runs.
        if (!((MainActivity) activity).requestStoragePermission()) {
            return false;
        }

        WebView.HitTestResult result = webView.getHitTestResult();
        int type = result.getType();

        // Covers plain images and images inside links; every other hit type returns false.
        if (type == WebView.HitTestResult.IMAGE_TYPE ||
                type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // With the menu disabled the press is still consumed (true) but no dialog appears.
            if (AppConfig.menuEnabled) {
                AppConfig.prepareMenu(activity);
                String[] menuItems = {
                        activity.getString(R.string.b4),
                        activity.getString(R.string.b8),
                        activity.getString(R.string.b7),
                        activity.getString(R.string.ai),
                };
                // Item 0 starts checked; the listener handles the tap and gets the hit result
                // captured at press time.
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setSingleChoiceItems(menuItems, 0, new WebMenuChoiceListener(this, result))
                        .create();
                dialog.setCancelable(true);
                dialog.setTitle(activity.getString(R.string.b6));
                dialog.show();
            }
            return true;
        }

        return false;
    }
}

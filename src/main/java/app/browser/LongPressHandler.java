/*
 * Handles long presses on the com.tencent.smtt.sdk WebView behind TouchWebView, with the same flow
 * as LongPressDelegate. After the storage permission check, image hits open a four-item
 * single-choice dialog when AppConfig.menuEnabled is set, and WebMenuChoiceListener handles the
 * choice using the hit result. decodeString uses its own split marker and the same unescape steps.
 */
package app.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import java.util.Collections;

import app.browser3.MainActivity;
import app.webview.touch.TouchWebView;

import com.webbrowser.app.R;
import config.AppConfig;

public final class LongPressHandler implements View.OnLongClickListener {

    public final Activity activity;
    public final WebView webView;

    /**
     * Takes a TouchWebView but stores it as the SDK WebView, whose HitTestResult type constants
     * are used below.
     */
    public LongPressHandler(MainActivity activity, TouchWebView webView) {
        this.activity = activity;
        this.webView = webView;
        key();
    }

    public static String key() {
        return "ykihzspdg6hhpdsbyybc59444uav0cyev7xn0q";
    }

    public static void trace(String l, String r) {}

    /**
     * Same contract as the other decoders: second marker-separated segment of the Base64 text,
     * with \' to ', \n to newline and \r removed; any exception returns the input unchanged.
     */
    public static String decodeString(String base64String) {
        String n;
        try {
            byte[] data = android.util.Base64.decode(base64String, android.util.Base64.DEFAULT);
            Thread.yield();
            String decoded = new String(data);
            key();
            trace("ǔǜą", "ǔǜą");
            String[] nn = decoded.split("ǔǜą");
            Resources.getSystem();
            // Fewer than two segments throws here and is caught, returning the original string.
            n = nn[1];
        } catch (Exception e) {
            key();
            return base64String;
        }
        key();
        trace("\\'", "\\'");
        key();
        n = n.replace("\\\'", "\'");
        Looper.getMainLooper();
        key();
        trace("\\n", "\\n");
        key();
        ViewConfiguration.getPressedStateDuration();
        n = n.replace("\\n", "\n");
        Collections.emptyList();
        key();
        trace("\\r", "\\r");
        key();
        trace("", "");
        // Escaped carriage returns are dropped entirely.
        n = n.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        key();
        return n;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false on denied permission leaves the long press unconsumed.
        if (!((MainActivity) activity).requestStoragePermission()) {
            return false;
        }

        WebView.HitTestResult result = webView.getHitTestResult();
        int type = result.getType();

        // Only image and linked-image hits are consumed; other hit types return false.
        if (type == WebView.HitTestResult.IMAGE_TYPE ||
                type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // When the menu is disabled, image presses are still consumed without showing
            // anything.
            if (AppConfig.menuEnabled) {
                AppConfig.prepareMenu(activity);
                String[] menuItems = {
                        activity.getString(R.string.b4),
                        activity.getString(R.string.b8),
                        activity.getString(R.string.b7),
                        activity.getString(R.string.ai),
                };
                // Item 0 starts checked; the listener receives this handler and the press-time hit
                // result.
                AlertDialog dialog = new AlertDialog.Builder(activity).setSingleChoiceItems(menuItems, 0, new WebMenuChoiceListener(this, result)).create();
                dialog.setCancelable(true);
                dialog.setTitle(activity.getString(R.string.b6));
                dialog.show();
            }
            return true;
        }
        return false;
    }
}

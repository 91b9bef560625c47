/*
 * Handles clicks for the browser's toolbar, footer and dialogs, with one listener per button and
 * the action code chosen at construction picking the branch in onClick. Branches toggle
 * containers, clear the shared Registry, fix the screen orientation, or navigate, reload or go
 * home in whichever web view is current. Others open the torch screen after a camera check, or
 * store a chosen value in the shared CacheMap and in preferences before continuing startup. Every
 * branch acts through the MainActivity passed in, so its views and web views must exist before a
 * click arrives.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import app.webview.base.BaseWebView;
import app.browser.CacheMap;
import app.browser.Helpers;
import app.browser3.StringDecoder;
import app.browser.core.scan.activity.TorchActivity;
import app.browser3.MainActivity;
import state.Registry;
import config.AppConfig;

import app.resources.R;

public final class NavigationClickListener implements View.OnClickListener {

    public final MainActivity activity;
    /**
     * Fixed per instance: 0 to 13 have their own branches, and any other value falls to the
     * default, which does the same as 13.
     */
    public final int action;

    public NavigationClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // hide the secondary container
                activity.secondaryContainer.setVisibility(View.GONE);
                break;
            case 1:
                // Enables A and disables B before clearing Registry, which leaves the footer
                // buttons in their starting state; case 2 does the same but keeps the footer
                // visible.
                activity.footerButtonA.setEnabled(true);
                activity.footerButtonB.setEnabled(false);

                Registry.reset();
                activity.footerLayout.setVisibility(View.GONE);
                break;
            case 2:
                activity.footerButtonA.setEnabled(true);
                activity.footerButtonB.setEnabled(false);

                Registry.reset();
                break;
            case 3:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 4:
                // navigate back in whichever web view is shown
                if (activity.currentView instanceof BaseWebView) {
                    if (activity.currentView != null && activity.x5WebView.canGoBack()) {
                        activity.x5WebView.goBack();
                    }
                } else {
                    if (activity.currentView != null && activity.systemWebView.canGoBack()) {
                        activity.systemWebView.goBack();
                    }
                }
                break;
            case 5:
                // navigate forward in whichever web view is shown
                if (activity.currentView instanceof BaseWebView) {
                    if (activity.currentView != null && activity.x5WebView.canGoForward()) {
                        activity.x5WebView.goForward();
                    }
                } else {
                    if (activity.currentView != null && activity.systemWebView.canGoForward()) {
                        activity.systemWebView.goForward();
                    }
                }
                break;
            case 6:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 7:
                // Reload has no null check, unlike back, forward and home, so the chosen web view
                // must already exist.
                if (activity.currentView instanceof BaseWebView) {
                    activity.x5WebView.reload();
                } else {
                    activity.systemWebView.reload();
                }
                break;
            case 8:
                // Going home needs a current view; with none, the click does nothing.
                if (activity.currentView != null) {
                    activity.loadUrl(activity.homeUrl);
                }
                break;
            case 9:
                activity.exitOnBackPress();
                break;
            case 10:
                // open the torch screen if the camera can be opened
                String[] permissions = {StringDecoder.decode(decodeText(""))};

                // The permission request runs only on API 23 and later and returns at once. The
                // camera probe below runs either way and does not wait for the user's answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AppConfig.hasPermissions(activity, permissions)) {
                    if (activity != null && !AppConfig.hasPermissions(activity, permissions)) {
                        compat.SystemCompat.requestActivityPermissions(activity, permissions);
                    }
                }

                boolean cameraAvailable = true;
                Camera camera = null;
                // Opening the camera tests whether it can be taken. Any exception from Camera.open
                // marks it unavailable, and a toast is shown instead of starting TorchActivity.
                try {
                    camera = Camera.open();
                } catch (Exception e) {
                    cameraAvailable = false;
                }
                // The probe releases the camera right away so that TorchActivity can open it
                // itself; a held camera would make that open fail.
                if (cameraAvailable && camera != null) {
                    camera.release();
                }
                if (cameraAvailable) {
                    Intent intent = new Intent(activity, TorchActivity.class);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.ah), Toast.LENGTH_SHORT).show();
                }
                break;
            case 11:
                Helpers.showMessage(activity, activity.getString(R.string.ad));
                break;
            case 12:
                // store the chosen value in the cache and in preferences, then continue startup
                activity.contentContainer.setVisibility(View.GONE);

                String key = StringDecoder.decode(decodeText(""));
                String value = decodeText("");
                CacheMap.entries.put(key, value);

                SharedPreferences.Editor editor = activity.getSharedPreferences(StringDecoder.decode(decodeText("")), Context.MODE_PRIVATE).edit();
                editor.putString(key, value);
                editor.commit();

                activity.loadDeviceUrl();
                activity.requestStartupPermissions();
                break;
            case 13:
                activity.secondaryContainer.setVisibility(View.VISIBLE);
                activity.webView.loadUrl(StringDecoder.decode(decodeText("")));
                break;
            default:
                // Any unmapped action shows the secondary container and loads a URL into its web
                // view, like case 13.
                activity.secondaryContainer.setVisibility(View.VISIBLE);
                activity.webView.loadUrl(StringDecoder.decode(decodeText("")));
        }
    }

    public static String getBlankText() {
        return "";
    }

    // Decodes Base64 text, keeps the part after the separator and unescapes it;
    // returns the input unchanged if it cannot be decoded.
    public static String decodeText(String text) {
        String prefix = "", postfix = "", decoded;
        try {
            // A decode failure, or a result with no second element after splitting, throws, and
            // the catch returns the input unchanged.
            decoded = new String(Base64.decode(text, Base64.DEFAULT)).split(prefix + "" + postfix)[1];
        } catch (Exception e) {
            return text;
        }
        return decoded.replace("\\'", "'").replace("", "\n").replace("", "");
    }

    public static void recordPair(String x, String y) {
        return;
    }

}

/*
 * Which constructor was used decides the click: the geolocation one leaves activity null, the
 * activation one leaves client null, and onClick tests client alone. The button pressed is
 * ignored.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import app.browser3.MainActivity;
import config.AppConfig;

// Reopens the activation dialog (activity, url, key), or allows a page's geolocation (client, callback, origin).
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String url;
    public final String key;
    public final CustomChromeClient client;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public DialogButtonListener(MainActivity activity, String url, String key) {
        this.activity = activity;
        this.url = url;
        this.key = key;
        this.client = null;
        this.callback = null;
        this.origin = null;
    }

    public DialogButtonListener(CustomChromeClient client, GeolocationPermissionsCallback callback, String origin) {
        this.activity = null;
        this.url = null;
        this.key = null;
        this.client = client;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (client != null) {
            // The first true grants the origin, and the second asks the web view to remember the
            // grant.
            callback.invoke(origin, true, true);
        } else {
            // Shows the activation dialog again with the same address and key.
            AppConfig.showActivationDialog(activity, url, key);
        }
    }
}

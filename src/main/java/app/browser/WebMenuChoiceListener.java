/*
 * Both constructors keep only the owner's activity and the hit result's extra, the long-pressed
 * image's address, so both web views share one onClick.
 */
package app.browser;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import app.browser3.MainActivity;
import app.webview.DownloadTask;

// The long-pressed image's menu, for both web views: 0 save, 1 open, 2 copy the address, 3 cancel.
public final class WebMenuChoiceListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String url;

    public WebMenuChoiceListener(LongPressDelegate owner, android.webkit.WebView.HitTestResult result) {
        this.activity = owner.activity;
        this.url = result.getExtra();
    }

    public WebMenuChoiceListener(LongPressHandler owner, com.tencent.smtt.sdk.WebView.HitTestResult result) {
        this.activity = owner.activity;
        this.url = result.getExtra();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // A data: address holds the image bytes themselves, so it is written out directly;
                // any other address goes to Helpers.showPanel, the same call UrlOpenTask makes.
                if (url.startsWith("data:")) {
                    // an inline image is saved the way the page's down() saves data
                    new DownloadTask(activity, "", url, 0).run();
                } else {
                    Helpers.showPanel(activity, url);
                }
                break;
            // Opening casts the activity to MainActivity, so this choice needs the owner's
            // activity to be one.
            case 1:
                ((MainActivity) activity).loadUrl(url);
                break;
            case 2:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The address serves as both the clip's label and its text.
                clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
                break;
            default:
                break;
        }
        // Every choice, cancel and unknown indexes included, closes the menu.
        dialog.dismiss();
    }
}

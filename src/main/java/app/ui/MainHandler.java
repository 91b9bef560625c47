/*
 * Bound to the main looper whatever thread creates it, so its messages run on the thread that may
 * touch views. Message 1 picks the TBS or the system web view by AppConfig.useX5WebView, wires its
 * setup, long-press and download listeners, records it as currentView and puts it first in the web
 * container. Unless the landing page is enabled, it then loads the device address at once; message
 * 0 hides the loading layout.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import app.R;
import app.browser.Helpers;
import app.browser.LongPressDelegate;
import app.browser.LongPressHandler;
import app.browser3.MainActivity;
import app.dialog.X5DownloadListener;
import app.dialog.WebClient;
import app.webview.WebViewSetup;
import app.webview.WebViewSetup2;
import app.webview.touch.SwipeWebView;
import app.webview.touch.TouchWebView;
import config.AppConfig;

// MainActivity's start code: 1 creates the web view and joins every part to it, 0 hides the loading layout.
public final class MainHandler extends Handler {
    public final MainActivity activity;

    public MainHandler(MainActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        MainActivity activity = this.activity;
        switch (msg.what) {
            case 0:
                activity.loadingLayout.setVisibility(View.GONE);
                break;
            case 1:
                // The progress bar is made first because both setup constructors are handed
                // activity.progressBar.
                activity.initProgressBar();
                if (AppConfig.useX5WebView) {
                    TouchWebView view = new TouchWebView(activity, null);
                    activity.x5WebView = view;
                    activity.currentView = view;
                    new WebViewSetup2(activity, view, activity.progressBar, activity);
                    view.setOnLongClickListener(new LongPressHandler(activity, view));
                    view.setDownloadListener(new X5DownloadListener(activity));
                    activity.configureX5();
                } else {
                    SwipeWebView view = new SwipeWebView(activity, null);
                    activity.systemWebView = view;
                    activity.currentView = view;
                    new WebViewSetup(activity, view, activity.progressBar, activity);
                    view.setOnLongClickListener(new LongPressDelegate(activity, view));
                    // Only the system view gets a WebClient here, with mode 0; the TBS branch sets
                    // none.
                    view.setWebViewClient(new WebClient(0, activity));
                    view.setDownloadListener(new app.alert.SystemDownloadListener(activity));
                }
                // The screen width in pixels is stored in a static on Helpers once a web view
                // exists.
                Helpers.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                ViewGroup container = activity.findViewById(R.id.web_container);
                // Index 0 puts the web view behind any children the container already holds.
                container.addView(activity.currentView, 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // With the landing page on, loading waits, for example for a tap on the countdown
                // text (ClickListenerWithFlag kind 1).
                if (!AppConfig.landingPageEnabled) {
                    activity.loadDeviceUrl();
                }
                break;
            default:
                break;
        }
    }
}

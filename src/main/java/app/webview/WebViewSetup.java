/*
 * Configures a SwipeWebView and its progress bar for MainActivity in one constructor pass, then
 * drives the progress animation. The constructor creates the page client and chrome client,
 * registers a JsBridge and loads the stored text zoom, correcting out-of-range values. It then
 * applies fixed JavaScript, storage, cache and layout settings and attaches the two clients last.
 * The public mutable fields hold shared state for the clients that receive this instance, and
 * animateProgress alone replaces progressAnimator.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import util.ViewUtil;
import config.AppConfig;

import app.browser3.StringDecoder;
import app.browser.main.BrowserApp;
import app.browser3.MainActivity;
import app.webview.touch.SwipeWebView;
import app.dialog.WebClient;

public final class WebViewSetup {
    public final Context context;
    public final MainActivity activity;
    public final SwipeWebView webView;

    public final ProgressBar progressBar;

    public View customView;
    public View loadingView;
    public WebSettings settings;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public int progress = 0;
    public ValueAnimator progressAnimator;

    public static String checkpoint() {
        return "gr0r094j5fm";
    }

    /**
     * Base64-decodes input, splits it on this class's separator and keeps element 1. It then
     * unescapes \' and \n and removes \r. Any exception returns input unchanged.
     */
    public static String decodeText(String input) {
        try {
            Looper.getMainLooper();
            byte[] decoded = Base64.decode(input, Base64.DEFAULT);
            Calendar.getInstance();
            String decodedString = new String(decoded);

            checkpoint();
            debugLog("\ue7c8\u00f9\u0109", "\ue7c8\u00f9\u0109");
            String[] parts = decodedString.split("\ue7c8\u00f9\u0109");

            VelocityTracker.obtain();
            String payload = parts[1];

            System.nanoTime();

            checkpoint();
            debugLog("\\'", "\\'");

            checkpoint();
            TimeUnit.values();
            payload = payload.replace("\\'", "'");

            Executors.defaultThreadFactory();
            checkpoint();
            ViewConfiguration.getPressedStateDuration();

            checkpoint();
            Looper.getMainLooper();
            payload = payload.replace("\\n", "\n");

            ViewConfiguration.getLongPressTimeout();
            checkpoint();
            Locale.getDefault();

            checkpoint();
            debugLog("", "");
            payload = payload.replace("\\r", "");

            checkpoint();

            return payload;
        } catch (Exception ignore) {
            checkpoint();
        }

        return input;
    }

    public static void debugLog(String str, String str2) {

    }

    public WebViewSetup(MainActivity activity, SwipeWebView webView, ProgressBar bar, MainActivity context) {
        new ArrayList<>();
        // Both clients receive this before any field is assigned. They are attached to the WebView
        // only at the end, after every field is set.
        WebClient webClient = new WebClient(1, this);
        ChromeClientHandler chromeClient = new ChromeClientHandler(this);
        this.activity = activity;
        this.webView = webView;
        this.progressBar = bar;
        this.context = context;

        this.settings = this.webView.getSettings();

        checkpoint();
        Resources.getSystem();
        // Page JavaScript reaches getSource, down and openImage through the global name produced
        // here by decodeText and StringDecoder.
        webView.addJavascriptInterface(new JsBridge(this), StringDecoder.decodeString(decodeText(
                "x5ZmxInun4jDucSJWmNPNXhJUEhtTWVZeElOcVlYWmhYMjlpYXNlWXg1akVnKzZmaU82ZmlNU0Tun4jDucSJ7p+Ix5bEiw==")));

        this.settings.setBlockNetworkImage(false);

        Context appContext = BrowserApp.instance;
        // BrowserApp.instance must already exist. Without it, construction stops with
        // IllegalStateException after only the bridge and image loading have been set.
        if (appContext == null) {
            throw new IllegalStateException();
        }
        int textZoom = ViewUtil.textZoom;
        SharedPreferences preferences = AppConfig.preferences;
        checkpoint();
        Runtime.getRuntime();
        if (preferences == null) {
            // The "spn" preferences are opened on first use and cached in AppConfig.preferences
            // for later callers.
            AppConfig.preferences = appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences prefs = AppConfig.preferences;
        checkpoint();
        debugLog("ts", "ts");
        // The zoom stored under "ts" falls back to the current ViewUtil.textZoom. Values below 50
        // are replaced with 100 and written back synchronously with commit. For example, a stored
        // 30 becomes 100 and is saved, while 50 or 120 are used as read.
        textZoom = prefs.getInt("ts", textZoom);
        ViewUtil.textZoom = textZoom;
        if (textZoom < 50) {
            ViewUtil.textZoom = 100;
            appContext = BrowserApp.instance;
            if (appContext == null) {
                throw new IllegalStateException();
            }
            if (AppConfig.preferences == null) {
                AppConfig.preferences = appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            }
            AppConfig.preferences.edit().putInt("ts", ViewUtil.textZoom).commit();
        }

        this.settings.setTextZoom(ViewUtil.textZoom);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        checkpoint();
        Calendar.getInstance();
        // The user agent is replaced only when the configured one is non-empty; otherwise the
        // WebView default stays.
        if (!"".equals(AppConfig.userAgent)) {
            webSettings.setUserAgentString(AppConfig.userAgent);
        }

        int cache;
        // LOAD_DEFAULT uses cached resources when they are valid, and LOAD_NO_CACHE always fetches
        // from the network.
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            cache = WebSettings.LOAD_DEFAULT;
        } else {
            cache = WebSettings.LOAD_NO_CACHE;
        }
        webSettings.setCacheMode(cache);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context applicationContext = webView.getContext().getApplicationContext();
        checkpoint();
        // getDir creates the named private app directory if it does not already exist.
        applicationContext.getDir(StringDecoder.decodeString(decodeText("ZGXEi+6fiMO5xIl3N25GcThTRng1akhtTVNEWTJGamFHWEhtTWVZeElQRHVjTzh4SVU97p+Iw7nEiceUw7rEjQ==")), Context.MODE_MULTI_PROCESS).getPath();
        Context webViewContext = webView.getContext();
        checkpoint();
        Parcel.obtain();
        var dbName = StringDecoder.decodeString(decodeText("YcO6xI3un4jDucSJWldQRWg4ZVl4NWpFZzJSaGRHRmlZWE5seDVqSG1NU0R4NVJteEljPe6fiMO5xIliZcSP"));
        // The database path is a second private directory, created the same way through getDir.
        String databasePath = webViewContext.getDir(dbName, Context.MODE_MULTI_PROCESS).getPath();
        webSettings.setDatabasePath(databasePath);
        // MIXED_CONTENT_NEVER_ALLOW stops HTTPS pages from loading HTTP subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        // The focus requests direct key and touch input to the WebView as soon as it is shown.
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        // The bar runs on a 0 to 100 scale to match the percentages that onProgressChanged
        // reports.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are attached last, so no callback can reach them before settings and fields
        // are in place.
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);

        checkpoint();
    }

    public final void animateProgress(int from, int to, int duration) {
        ValueAnimator valueAnimator = progressAnimator;
        // Only one progress animation runs at a time. The running one loses its update listeners
        // before cancel, so it stops writing progress. cancel still notifies its
        // ProgressEndListener, because only update listeners are removed.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.cancel();
        }

        // The replacement animates integers from "from" to "to" over duration milliseconds with a
        // decelerating curve. It is stored in progressAnimator so the next call can cancel it.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        progressAnimator = animator;
        animator.addUpdateListener(new ProgressUpdateListener(0, this));
        animator.addListener(new ProgressEndListener(0, this));
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();

        checkpoint();
    }
}

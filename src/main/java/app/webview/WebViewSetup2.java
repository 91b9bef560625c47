/*
 * Sets up a TouchWebView and its ProgressBar when the object is built. It registers a script
 * bridge, loads the text zoom from shared preferences, and applies JavaScript, storage, cache,
 * user agent and rendering options. It passes flags to the X5 extension when one exists, then
 * attaches the page and chrome clients that were given this instance. The fields customView,
 * customViewCallback and loadingView are public and never set here, so the objects that receive
 * this instance can hold shared view state in them. animateProgress moves the bar between two
 * values, and decodeText turns Base64 text into the names used by several settings calls.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.browser.main.BrowserApp;
import app.browser3.MainActivity;
import app.browser3.StringDecoder;
import app.webview.touch.TouchWebView;
import config.AppConfig;
import util.ViewUtil;

public final class WebViewSetup2 {
    public final MainActivity owner;
    public final Context context;
    public WebSettings webSettings;
    public final TouchWebView webView;
    public final ProgressBar progressBar;
    /**
     * Keeps the current animation so that a later animateProgress call can stop it before it
     * starts a new one.
     */
    public ValueAnimator progressAnimator;
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View loadingView;
    /**
     * Starts at 0, which matches the bar's initial progress set in the constructor.
     */
    public int progress = 0;

    /**
     * Both clients are created first but attached only at the very end, after every setting below
     * has been applied.
     */
    public WebViewSetup2(MainActivity activity, TouchWebView webView, ProgressBar progressBar, MainActivity contextActivity) {
        new ArrayList();
        WebClient webClient = new WebClient(1, this);
        CustomChromeClient chromeClient2 = new CustomChromeClient(this);
        this.owner = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = contextActivity;
        this.webSettings = webView.getSettings();
        Thread.currentThread();
        // Exposes ScriptBridge to page JavaScript under a name from decodeText and StringDecoder.
        // Pages can reach it because JavaScript is enabled further down.
        webView.addJavascriptInterface(new ScriptBridge(this), StringDecoder.decodeString(decodeText("")));
        this.webSettings.setBlockNetworkImage(false);
        Context ctx = BrowserApp.instance;
        // BrowserApp.instance must already be set before construction, or the constructor throws
        // IllegalStateException before it changes any settings.
        if (ctx == null) {
            throw new IllegalStateException();
        }
        // Whatever ViewUtil.textZoom holds now becomes the fallback when no zoom value is stored.
        int defaultZoom = ViewUtil.textZoom;
        SharedPreferences sharedPrefs = AppConfig.preferences;
        String prefsKey = emptyString();
        Collections.emptyList();
        // AppConfig.preferences is created lazily in multi-process mode the first time it is
        // needed, and later reads reuse the same object.
        if (sharedPrefs == null) {
            AppConfig.preferences = ctx.getSharedPreferences(prefsKey, Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences prefs2 = AppConfig.preferences;
        String zoomKey = emptyString();
        Parcel.obtain();
        ViewUtil.textZoom = prefs2.getInt(zoomKey, defaultZoom);
        // A stored zoom below 50 counts as invalid. For example, a stored 30 becomes 100 and is
        // written back with commit, which saves synchronously, so later reads also see 100. Values
        // of 50 or more pass through unchanged.
        if (ViewUtil.textZoom < 50) {
            ViewUtil.textZoom = 100;
            Context ctx2 = BrowserApp.instance;
            if (ctx2 == null) {
                throw new IllegalStateException();
            }
            int zoomVal = ViewUtil.textZoom;
            SharedPreferences sharedPrefs2 = AppConfig.preferences;
            String prefsKey2 = emptyString();
            if (sharedPrefs2 == null) {
                AppConfig.preferences = ctx2.getSharedPreferences(prefsKey2, Context.MODE_MULTI_PROCESS);
            }
            SharedPreferences prefs3 = AppConfig.preferences;
            String zoomKey2 = emptyString();
            prefs3.edit().putInt(zoomKey2, zoomVal).commit();
        }
        // Applied after the check, so the view never receives a zoom below 50.
        this.webSettings.setTextZoom(ViewUtil.textZoom);
        WebSettings settings2 = webView.getSettings();
        settings2.setJavaScriptEnabled(true);
        settings2.setJavaScriptCanOpenWindowsAutomatically(true);
        settings2.setAllowFileAccess(true);
        // Zoom gestures and controls are turned off, while the wide viewport and overview mode
        // make the page fit the screen width.
        settings2.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings2.setSupportZoom(false);
        settings2.setBuiltInZoomControls(false);
        settings2.setDisplayZoomControls(false);
        settings2.setUseWideViewPort(true);
        settings2.setSupportMultipleWindows(false);
        settings2.setLoadWithOverviewMode(true);
        String uaKey = AppConfig.userAgent;
        String uaKey2 = emptyString();
        ignore(uaKey2, "");
        String uaKey3 = emptyString();
        // The default agent is replaced only when AppConfig.userAgent differs from the value
        // returned by emptyString.
        if (!uaKey3.equals(uaKey)) {
            settings2.setUserAgentString(AppConfig.userAgent);
        }
        int cacheMode;
        // The same cacheEnabled flag chooses between normal HTTP caching and no cache, and it also
        // switches the app cache on or off a few lines below.
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            cacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }
        settings2.setCacheMode(cacheMode);
        settings2.setDatabaseEnabled(true);
        settings2.setDomStorageEnabled(true);
        settings2.setGeolocationEnabled(true);
        settings2.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings2.setAppCacheEnabled(AppConfig.cacheEnabled);
        // Long.MAX_VALUE puts no app-side limit on the app cache size.
        settings2.setAppCacheMaxSize(Long.MAX_VALUE);
        Context appCtx = webView.getContext().getApplicationContext();
        String appCacheKey = emptyString();
        ignore(appCacheKey, "");
        String appCacheKey2 = emptyString();
        String appCacheKey3 = StringDecoder.decodeString(decodeText(appCacheKey2));
        // getDir creates the directory if it is missing, and its path becomes the app cache
        // location. The database path below is obtained the same way.
        File appCacheDir = appCtx.getDir(appCacheKey3, Context.MODE_MULTI_PROCESS);
        String appCachePath = appCacheDir.getPath();
        settings2.setAppCachePath(appCachePath);
        Context dbCtx = webView.getContext();
        String dbKey = emptyString();
        ignore(dbKey, "");
        String dbKey2 = emptyString();
        String dbKey3 = StringDecoder.decodeString(decodeText(dbKey2));
        File dbDir = dbCtx.getDir(dbKey3, Context.MODE_MULTI_PROCESS);
        String dbPath = dbDir.getPath();
        settings2.setDatabasePath(dbPath);
        // Uses the platform constant to block insecure subresources on secure pages.
        settings2.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings2.setLoadsImagesAutomatically(true);
        settings2.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The extension exists only when the X5 core is active, and the bundle of two booleans and
        // one int is sent only in that case. Otherwise the misc method call is skipped.
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            String dataKey = emptyString();
            ignore(dataKey, "");
            String dataKey2 = emptyString();
            String dataKey3 = StringDecoder.decodeString(decodeText(dataKey2));
            data.putBoolean(dataKey3, true);
            String dataKey4 = emptyString();
            ViewConfiguration.getLongPressTimeout();
            String dataKey5 = StringDecoder.decodeString(decodeText(dataKey4));
            data.putBoolean(dataKey5, false);
            String dataKey6 = emptyString();
            Executors.defaultThreadFactory();
            String dataKey7 = StringDecoder.decodeString(decodeText(dataKey6));
            data.putInt(dataKey7, 1);
            IX5WebViewExtension extension = webView.getX5WebViewExtension();
            String dataKey8 = emptyString();
            ignore(dataKey8, "");
            String dataKey9 = emptyString();
            String miscMethod = StringDecoder.decodeString(decodeText(dataKey9));
            extension.invokeMiscMethod(miscMethod, data);
        }
        IX5WebViewExtension extension2 = webView.getX5WebViewExtension();
        // Fetched again and null-checked on its own, because this step does not depend on the
        // block above.
        if (extension2 != null) {
            extension2.setScrollBarFadingEnabled(false);
        }
        // The focus requests let the view take keyboard and touch input as soon as it is shown.
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        progressBar.setProgress(0);
        // A range of 0 to 100 matches the progress values the animator steps through. The negative
        // side padding widens the drawn bar slightly past its bounds.
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient2);
    }

    /**
     * Does nothing and returns immediately, whatever arguments it receives.
     */
    public static void ignore(String first, String second) {
    }

    public static String emptyString() {
        return "";
    }

    // Base64-decodes the input and takes its second segment; returns the input unchanged on failure.
    public static String decodeText(String encoded) {
        // Invalid Base64 (IllegalArgumentException) or a split that yields fewer than two parts
        // (ArrayIndexOutOfBoundsException) are both caught, and the original input is returned
        // unchanged.
        String decodedText;
        try {
            Resources system = Resources.getSystem();
            byte[] raw = Base64.decode(encoded, Base64.DEFAULT);
            Locale defaultLocale = Locale.getDefault();
            String decodedString = new String(raw);
            String empty = emptyString();
            ignore(empty, "");
            String[] parts = decodedString.split("");
            Calendar calendarInstance = Calendar.getInstance();
            decodedText = parts[1];
        } catch (Exception ex) {
            String empty = emptyString();
            return encoded;
        }
        String empty = emptyString();
        Executors.defaultThreadFactory();
        String empty2 = emptyString();
        // First turns escaped single quotes into plain ones. The two replace calls that follow
        // take their targets from emptyString values.
        String afterQuoteFix = decodedText.replace("\\'", "'");
        Runtime runtime = Runtime.getRuntime();
        String empty3 = emptyString();
        String empty4 = emptyString();
        SystemClock.uptimeMillis();
        String withNewlines = afterQuoteFix.replace(empty3, "\n");
        Parcel tempParcel = Parcel.obtain();
        String checkpointA = emptyString();
        Resources system2 = Resources.getSystem();
        String checkpointB = emptyString();
        Thread.yield();
        String result = withNewlines.replace(checkpointA, checkpointB);
        long now = System.currentTimeMillis();
        String finalLogKey = emptyString();
        return result;
    }

    /**
     * Only an animation that is still running gets cancelled, and a finished one is simply
     * replaced. Its update listeners are removed first so that it stops writing values while the
     * new one takes over.
     */
    public final void animateProgress(int start, int end, int duration) {
        if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }
        // For example, animateProgress(10, 90, 300) counts from 10 to 90 over 300 ms. The
        // DecelerateInterpolator makes most of that change happen early, and the values reach the
        // listener created next.
        this.progressAnimator = ValueAnimator.ofInt(start, end);
        this.progressAnimator.addUpdateListener(
            new ProgressUpdateListener(1, this));
        this.progressAnimator.addListener(
            new ProgressEndListener(1, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
    }
}

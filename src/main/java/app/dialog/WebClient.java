/*
 * Handles WebView callbacks for two kinds of owner, chosen by mode: mode 0 pairs with a
 * MainActivity target and mode 1 with a WebViewSetup target, and the unchecked casts throw if they
 * do not match. For the main activity, a finished page schedules a delayed message, refreshes the
 * navigation buttons and runs configured scripts. Its link clicks are checked against an
 * allow-list and a list of in-app URL fragments, then loaded in the view, sent to an external
 * browser or opened as an intent. For the setup pane, page starts and finishes report the URL or
 * title to its activity, and SSL errors cancel the load. Links with recognised prefixes go to an
 * activity through an intent, and other links load in place behind an animated progress bar.
 */
package app.dialog;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser3.MainActivity;
import app.browser3.StringDecoder;
import config.AppConfig;
import app.webview.WebViewSetup;

public final class WebClient extends WebViewClient {
    /**
     * Owner whose class depends on mode; every callback casts it without checking.
     */
    public final Object target;
    /**
     * 1 selects WebViewSetup behaviour in the callbacks that test for it. In onPageFinished and
     * the string overload of shouldOverrideUrlLoading, any value other than 0 takes the
     * WebViewSetup path.
     */
    public final int mode;

    public WebClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void noOp(String first, String second) {
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        int mode = this.mode;
        Object target = this.target;
        String extraScript;
        switch (mode) {
            case 0:
                super.onPageFinished(webView, url);
                MainActivity mainActivity = (MainActivity) target;
                // Posts message 0 to the activity's delayHandler 5000 ms after each finished page.
                mainActivity.delayHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK is the API level as a string, so it is parsed here, and the
                // navigation buttons refresh only on API 16 or later.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    mainActivity.updateNavButtons();
                }
                emptyString();
                ViewConfiguration.getPressedStateDuration();
                // The configured script runs only when that setting is not empty; no result
                // callback is passed, so its return value is discarded.
                if (!"".equals(AppConfig.injectedScript)) {
                    mainActivity.systemWebView.evaluateJavascript(AppConfig.injectedScript, null);
                }
                // The default script runs unless the configuration switches it off.
                if (!AppConfig.skipDefaultScript) {
                    emptyString();
                    System.currentTimeMillis();
                    mainActivity.systemWebView.evaluateJavascript(StringDecoder.decodeString(decode("")), null);
                }
                WebView webView2 = mainActivity.systemWebView;
                emptyString();
                noOp("", "");
                // The last script joins three decoded pieces, a prefix, an optional middle part
                // and a suffix, and evaluates them as one string.
                StringBuilder sb = new StringBuilder(StringDecoder.decodeString(decode("")));
                if (AppConfig.appendExtraScript) {
                    emptyString();
                    Collections.emptyList();
                    extraScript = StringDecoder.decodeString(decode(""));
                } else {
                    // Without appendExtraScript the middle part is empty, so prefix and suffix
                    // join directly.
                    extraScript = "";
                }
                emptyString();
                noOp("", "");
                webView2.evaluateJavascript(sb.append(extraScript).append(StringDecoder.decodeString(decode(""))).toString(), null);
                emptyString();
                return;
            default:
                // Any mode other than 0 lands here. The loading bar hides, the view shows, and the
                // page title goes to the pane's activity.
                WebViewSetup webViewSetup = (WebViewSetup) target;
                webViewSetup.progressBar.setVisibility(View.GONE);
                webViewSetup.webView.setVisibility(View.VISIBLE);
                MainActivity mainActivity2 = webViewSetup.activity;
                // With no activity attached, the title is simply not reported.
                if (mainActivity2 != null) {
                    mainActivity2.onSearch(webView.getTitle());
                }
                // The superclass runs after the pane is updated here, whereas mode 0 calls it
                // first.
                super.onPageFinished(webView, url);
                emptyString();
                return;
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // Mode 1 reports the starting URL to the activity instead of calling the superclass; other
        // modes keep the default behaviour.
        switch (this.mode) {
            case 1:
                MainActivity activity = ((WebViewSetup) this.target).activity;
                if (activity != null) {
                    activity.onSearch(url);
                }
                emptyString();
                return;
            default:
                super.onPageStarted(webView, url, favicon);
                emptyString();
                return;
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Every mode keeps the default error handling.
        switch (this.mode) {
            default:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                emptyString();
                return;
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (this.mode) {
            case 1:
                // Mode 1 cancels on any SSL error, so pages with certificate problems do not load
                // in the pane.
                sslErrorHandler.cancel();
                emptyString();
                return;
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                emptyString();
                return;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.mode) {
            case 1:
                // Mode 1 forwards the request's URL to the string overload, so both WebView entry
                // points share one routing decision.
                return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        switch (this.mode) {
            case 1:
                emptyString();
                // Returning null lets WebView fetch the resource normally; no response is
                // substituted in mode 1.
                return null;
            default:
                WebResourceResponse shouldInterceptRequest = super.shouldInterceptRequest(webView, url);
                emptyString();
                return shouldInterceptRequest;
        }
    }

    @Override
    public final void onLoadResource(WebView webView, String url) {
        switch (this.mode) {
            default:
                super.onLoadResource(webView, url);
                emptyString();
                return;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Object target = this.target;
        int mode = this.mode;
        switch (mode) {
            case 0:
                // The URL is lowercased for the allow check. Disallowed URLs go to openIntentUrl,
                // and returning true stops the view from loading them.
                if (MainActivity.isAllowedUrl((MainActivity) target, url.toLowerCase())) {
                    String inAppUrls = AppConfig.inAppUrls;
                    emptyString();
                    noOp("", "");
                    // With no in-app list, every allowed URL stays in the view.
                    if (!inAppUrls.equals("")) {
                        emptyString();
                        Executors.defaultThreadFactory();
                        for (String fragment : inAppUrls.split(",")) {
                            if (url.toLowerCase().contains(fragment.toLowerCase())) {
                                return false;
                            }
                        }
                        // No listed fragment matches: the link leaves the app
                        MainActivity.openInBrowserApp(((MainActivity) target).activityRef, url);
                        return true;
                    }
                    return false;
                }
                MainActivity.openIntentUrl((MainActivity) target, url);
                return true;
            default:
                loading:
                {
                    Uri parse;
                    boolean startsWith;
                    try {
                        emptyString();
                        noOp("", "");
                        // URLs with these prefixes, ftp URLs, URLs without a scheme and any
                        // exception all leave the labelled block and load in the pane through the
                        // code after it.
                        if (url.startsWith(StringDecoder.decodeString(decode("")))) {
                            break loading;
                        }
                        emptyString();
                        noOp("", "");
                        if (url.startsWith(StringDecoder.decodeString(decode("")))) {
                            break loading;
                        }
                        emptyString();
                        noOp("ftp", "ftp");
                        if (url.startsWith("ftp")) {
                            break loading;
                        }
                        parse = Uri.parse(url);
                        // A scheme-less string such as a bare path has an empty scheme, so it is
                        // loaded in place rather than dispatched.
                        if (TextUtils.isEmpty(parse.getScheme())) {
                            break loading;
                        }
                        emptyString();
                        // A match on this prefix skips the chain of tests below and goes straight
                        // to launching the intent.
                        startsWith = url.startsWith(StringDecoder.decodeString(decode("")));
                    } catch (Exception e) {
                        break loading;
                    }
                    emptyString();
                    noOp("", "");
                    String string = StringDecoder.decodeString(decode(""));
                    try {
                        // A URL that reaches the innermost test and matches none of the prefixes
                        // returns true, so nothing is loaded or launched. Otherwise control falls
                        // through to the intent launch.
                        if (!startsWith) {
                            emptyString();
                            TimeUnit.values();
                            if (!url.startsWith(StringDecoder.decodeString(decode("")))) {
                                emptyString();
                                Parcel.obtain();
                                if (!url.startsWith("")) {
                                    emptyString();
                                    noOp("", "");
                                    if (!url.startsWith(StringDecoder.decodeString(decode("")))) {
                                        emptyString();
                                        ViewConfiguration.getLongPressTimeout();
                                        if (!url.startsWith(StringDecoder.decodeString(decode("")))) {
                                            emptyString();
                                            noOp("", "");
                                            if (!url.startsWith(StringDecoder.decodeString(decode("")))) {
                                                emptyString();
                                                noOp("", "");
                                                if (!url.startsWith(StringDecoder.decodeString(decode("")))) {
                                                    emptyString();
                                                    VelocityTracker.obtain();
                                                    if (!url.startsWith(StringDecoder.decodeString(decode("")))
                                                            && !url.startsWith(string)) {
                                                        emptyString();
                                                        System.currentTimeMillis();
                                                        if (!url.startsWith(StringDecoder.decodeString(decode("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(string);
                        emptyString();
                        noOp("", "");
                        // The intent carries the parsed Uri with an action taken from a decoded
                        // constant, and it starts through the pane's context. Returning true keeps
                        // the view from also loading the URL; a launch failure instead falls back
                        // to loading in place.
                        Intent intent2 = new Intent(StringDecoder.decodeString(decode("")), parse);
                        ((WebViewSetup) target).context.startActivity(intent2);
                        return true;
                    } catch (Exception e) {
                        // Fall back to loading the page in the view
                    }
                }
                // Here the view loads the URL itself. Progress resets to 0, the bar shows and
                // animateProgress moves it from 0 toward 95, and returning false lets WebView
                // proceed.
                WebViewSetup webViewSetup = (WebViewSetup) target;
                webViewSetup.progress = 0;
                webViewSetup.progressBar.setProgress(0);
                webViewSetup.progressBar.setVisibility(View.VISIBLE);
                webViewSetup.animateProgress(0, 95, 400);
                return false;
        }
    }

    // Base64-decodes the input, keeps the second part after splitting and unescapes it;
    // returns the input unchanged when it cannot be decoded.
    public static String decode(String input) {
        String str3;
        try {
            VelocityTracker.obtain();
            byte[] data = Base64.decode(input, Base64.DEFAULT);
            VelocityTracker.obtain();
            String str = new String(data);
            emptyString();
            Resources.getSystem();
            // If the split yields no second element, indexing throws and the catch returns the
            // input as given.
            String[] split = str.split("");
            ViewConfiguration.getLongPressTimeout();
            str3 = split[1];
        } catch (Exception ignored) {
            emptyString();
            return input;
        }

        Collections.emptyList();
        emptyString();
        Locale.getDefault();
        emptyString();
        noOp("'", "'");
        // Escaped single quotes become plain quotes before the other replacements.
        str3 = str3.replace("\\'", "'");

        Looper.getMainLooper();
        emptyString();
        TimeUnit.values();
        emptyString();
        Executors.defaultThreadFactory();
        str3 = str3.replace("", "\n");

        emptyString();
        noOp("", "");
        emptyString();
        Calendar.getInstance();
        str3 = str3.replace("", "");
        emptyString();
        return str3;
    }
}

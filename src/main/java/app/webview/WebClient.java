/*
 * Ties TBS page events to the browser activity. A page start reports its URL and a finish reports
 * its title through onSearch. A finish also hides the progress bar, shows the view and runs the
 * page scripts. Link clicks are judged by the system view's client, and the progress animation
 * restarts only for links the TBS view keeps.
 */
package app.webview;

import android.graphics.Bitmap;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.browser3.MainActivity;
import app.browser3.StringDecoder;
import config.AppConfig;

// The TBS view's client: does for the TBS view what app.dialog.WebClient's modes 0 and 1 do for the system view.
public final class WebClient extends WebViewClient {
    public final int mode;
    public final WebViewSetup2 setup;

    public WebClient(int mode, WebViewSetup2 setup) {
        this.mode = mode;
        this.setup = setup;
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        setup.owner.onSearch(url);
        super.onPageStarted(webView, url, favicon);
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        MainActivity activity = setup.owner;
        // The bar is hidden outright here, so the animation started for a link never has to reach
        // 100.
        setup.progressBar.setVisibility(View.GONE);
        setup.webView.setVisibility(View.VISIBLE);
        activity.onSearch(webView.getTitle());
        activity.delayHandler.sendEmptyMessageDelayed(0, 5000L);
        activity.updateNavButtons();
        // The configured script runs only when one is set; with the default empty string nothing
        // is injected.
        if (!"".equals(AppConfig.injectedScript)) {
            webView.evaluateJavascript(AppConfig.injectedScript, null);
        }
        if (!AppConfig.skipDefaultScript) {
            webView.evaluateJavascript(StringDecoder.decodeString(app.dialog.WebClient.decode("")), null);
        }
        // extra stays empty unless appendExtraScript is set; the evaluate call below runs either
        // way.
        String extra = AppConfig.appendExtraScript ? StringDecoder.decodeString(app.dialog.WebClient.decode("")) : "";
        webView.evaluateJavascript(StringDecoder.decodeString(app.dialog.WebClient.decode("")) + extra
                + StringDecoder.decodeString(app.dialog.WebClient.decode("")), null);
        super.onPageFinished(webView, url);
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // Every certificate error cancels the load, so such a page is never shown.
        handler.cancel();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        // The request form hands off to the string form so both paths share one policy.
        return shouldOverrideUrlLoading(webView, request.getUrl().toString());
    }

    // The system view's link policy (app.dialog.WebClient mode 0) decides; a link kept in the view restarts the progress bar.
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // The system client gets a null view, so only the URL reaches it. A true result means that
        // client took the link, and the TBS view does not load it.
        if (new app.dialog.WebClient(0, setup.owner).shouldOverrideUrlLoading((android.webkit.WebView) null, url)) {
            return true;
        }
        // Starts from 0 and animates to 95 over 400 ms; onPageFinished hides the bar when the page
        // is done.
        setup.progressBar.setProgress(0);
        setup.progressBar.setVisibility(View.VISIBLE);
        setup.animateProgress(0, 95, 400);
        return false;
    }
}

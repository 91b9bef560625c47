/*
 * Handles browser-chrome callbacks from the SDK WebView for a WebViewSetup2 host, whose fields
 * hold the shared state: the cached loading view, the full-screen custom view and its callback,
 * the progress bar and the page WebView. Alerts, confirms and geolocation prompts are shown
 * through AlertDialogBuilder and answered by listener objects that hold the pending result or
 * callback. Full-screen video works in two steps. onShowCustomView hides the WebView and attaches
 * the video view to the window's decor view, and onHideCustomView undoes both using the view and
 * callback stored between the calls. File-chooser callbacks are handed to MainActivity, which
 * completes them later.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.dialog.AlertDialogBuilder;
import app.browser2.DispatchTask;
import app.browser3.StringDecoder;
import app.browser.main.BrowserApp;
import app.browser3.MainActivity;
import app.browser.MessageEvent;
import config.AppConfig;
import org.greenrobot.eventbus.EventBus;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Executors;

import com.browser.app.R;

public final class CustomChromeClient extends WebChromeClient {
    public final WebViewSetup2 host;

    public static void debugLog(String first, String second) {
    }

    /**
     * Base64-decodes input, splits the text, keeps the element at index 1 and applies a fixed
     * series of replacements to it. Any exception is swallowed and input is returned unchanged,
     * for example malformed Base64 or a split that yields fewer than two parts.
     */
    public static String decodeText(String input) {
        try {
            Parcel.obtain();
            byte[] decoded = Base64.decode(input, Base64.DEFAULT);
            String decodedString = new String(decoded);
            checkpoint();
            System.currentTimeMillis();
            String[] parts = decodedString.split("");
            Collections.emptyList();
            String payload = parts[1];
            ViewConfiguration.getPressedStateDuration();
            checkpoint();
            debugLog("\\'", "\\'");
            checkpoint();
            Executors.defaultThreadFactory();
            payload = payload.replace("\\'", "'");
            SystemClock.elapsedRealtime();
            checkpoint();
            debugLog("", "");
            checkpoint();
            Resources.getSystem();
            payload = payload.replace("", "\n");
            ViewConfiguration.getPressedStateDuration();
            checkpoint();
            checkpoint();
            debugLog("", "");
            payload = payload.replace("", "");
            SystemClock.uptimeMillis();
            checkpoint();

            return payload;
        } catch (Exception ignore) {
            checkpoint();
        }

        return input;
    }

    @Override
    public final View getVideoLoadingProgressView() {
        WebViewSetup2 setup = this.host;
        // The loading view is inflated once and cached on the host, so later calls return the same
        // View instance instead of inflating again.
        if (setup.loadingView == null) {
            setup.loadingView = LayoutInflater.from(setup.context).inflate(R.layout.video_loading_progress, null);
        }

        View view = setup.loadingView;
        checkpoint();
        return view;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
        return super.onCreateWindow(view, dialog, userGesture, resultMsg);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        WebViewSetup2 setup = this.host;
        checkpoint();
        debugLog("", "");
        String messagePrefix = StringDecoder.decodeString(decodeText(""));

        try {
            AlertDialogBuilder dialog = new AlertDialogBuilder(setup.context);
            dialog.title = setup.context.getString(R.string.dialog_title);
            // The message is built as prefix, then the host name of the page loaded in the
            // WebView, then a suffix. The host comes from webView.getUrl(), not from the origin
            // argument.
            StringBuilder message = new StringBuilder(messagePrefix).append((new URL(setup.webView.getUrl())).getHost());
            checkpoint();
            Collections.emptyList();
            dialog.message = message.append(StringDecoder.decodeString(decodeText(""))).toString();
            checkpoint();
            ViewConfiguration.getPressedStateDuration();
            dialog.positiveText = StringDecoder.decodeString(decodeText(""));
            // The positive listener gets both the callback and the origin so it can answer the
            // request.
            dialog.positiveListener = new DialogButtonListener(this, callback, origin);
            checkpoint();
            System.currentTimeMillis();
            dialog.negativeText = StringDecoder.decodeString(decodeText(""));
            dialog.negativeListener = new DialogCancelListener(0, this);
            dialog.show();
        } catch (Exception ignored) {
            // If building or showing the dialog throws, the request is denied at once with
            // allow=false and retain=false so the page does not wait for an answer. For example,
            // new URL fails when getUrl() returns null or an unparsable URL.
            callback.invoke(origin, false, false);
        }

        checkpoint();
    }

    @Override
    public final void onHideCustomView() {
        // When custom views are disabled, onShowCustomView never stores one, so there is nothing
        // to undo here.
        if (!AppConfig.customViewDisabled) {
            WebViewSetup2 setup = this.host;
            // Returning early when no custom view is active makes a repeated hide call harmless.
            if (setup.customView == null) {
                checkpoint();
                return;
            }
            Context context = setup.context;
            Activity activity = (Activity) context;
            String orientation = AppConfig.orientation;
            checkpoint();
            Thread.currentThread();
            // Orientation is set to landscape only when AppConfig.orientation equals the string
            // decodeText returns here, and to portrait in every other case.
            activity.setRequestedOrientation(!orientation.equals(decodeText("")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setup.customView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(setup.customView);
            // Clearing the field matters: onShowCustomView refuses a new video while customView is
            // non-null.
            setup.customView = null;
            // Uses the callback stored by onShowCustomView, so customViewCallback must be set
            // whenever customView is.
            setup.customViewCallback.onCustomViewHidden();
            setup.webView.setVisibility(View.VISIBLE);
            // onShowCustomView forced full screen, and this call re-applies the configured
            // AppConfig.fullscreen value.
            if (context instanceof MainActivity) {
                ((MainActivity) context).applyFullscreen(AppConfig.fullscreen);
            }
        }

        checkpoint();
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        WebViewSetup2 setup = this.host;
        Context context = setup.context;

        try {
            // Each button gets a JsResultListener that holds the result and its own code: 1 for
            // OK, 0 for Cancel. Returning true tells the WebView the client handles the alert, so
            // the WebView shows no dialog of its own.
            AlertDialogBuilder dialog = new AlertDialogBuilder(context);
            dialog.title = context.getString(R.string.dialog_title);
            dialog.message = message;
            dialog.positiveText = context.getString(R.string.ok);
            dialog.positiveListener = new JsResultListener(result, 1);
            dialog.negativeText = context.getString(R.string.cancel);
            dialog.negativeListener = new JsResultListener(result, 0);
            dialog.show();
        } catch (Exception e) {
            // If the dialog cannot be shown, the result is cancelled so the page's JavaScript is
            // not left blocked on the alert.
            result.cancel();
            return true;
        }

        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        WebViewSetup2 setup = this.host;
        // Same dialog as onJsAlert but with codes 3 for OK and 2 for Cancel. There is no try/catch
        // here, so an exception while building the dialog propagates to the caller.
        AlertDialogBuilder dialog = new AlertDialogBuilder(setup.context);
        Context context = setup.context;
        dialog.title = context.getString(R.string.confirm_title);
        dialog.message = message;
        dialog.positiveText = context.getString(R.string.ok);
        dialog.positiveListener = new JsResultListener(result, 3);
        dialog.negativeText = context.getString(R.string.cancel);
        dialog.negativeListener = new JsResultListener(result, 2);
        dialog.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        ((Activity) this.host.context).runOnUiThread(new DispatchTask(this, 11, request));
        checkpoint();
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        WebViewSetup2 setup = this.host;
        int current = setup.progress;
        // The finishing animation depends on the host's stored progress, not on newProgress. With
        // host.progress 96 and newProgress 50, it animates from 96 to 100 over 100 ms. With
        // host.progress 80, nothing animates here.
        if (current >= 95 && newProgress >= 40) {
            setup.animateProgress(current, 100, 100);
        }

        // The bar is hidden from 40 percent and the WebView is shown from 60 percent. Both checks
        // compare visibility first, so repeated callbacks do not reset views that are already in
        // that state.
        if (newProgress >= 40 && setup.progressBar.getVisibility() == View.VISIBLE) {
            setup.progressBar.setVisibility(View.GONE);
        }

        if (newProgress >= 60 && setup.webView.getVisibility() != View.VISIBLE) {
            setup.webView.setVisibility(View.VISIBLE);
        }

        super.onProgressChanged(view, newProgress);
        checkpoint();
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        checkpoint();
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        WebViewSetup2 setup = this.host;
        setup.getClass();
        MainActivity owner = setup.owner;
        // The page title goes to the owning MainActivity's onSearch. With no owner, the title is
        // dropped.
        if (owner != null)
            owner.onSearch(title);

        checkpoint();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        checkpoint();
    }

    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // The EventBus event with code 332341 and the two BrowserApp flags are set before any
        // branch. They change even when custom views are disabled or a second video is refused.
        MessageEvent event = new MessageEvent(332341);
        EventBus.getDefault().post(event);
        BrowserApp.videoFullscreen = true;
        BrowserApp.attached = true;
        WebViewSetup2 setup = this.host;
        Context context = setup.context;
        if (context instanceof MainActivity) {
            ((MainActivity) context).applyFullscreen(true);
        }

        if (AppConfig.customViewDisabled) {
            // With custom views disabled, the video is dismissed immediately through its callback.
            callback.onCustomViewHidden();
        } else {
            setup.webView.setVisibility(View.GONE);
            // Only one custom view may be active. A second request is refused through its own
            // callback, and the early return skips the popup step, although the WebView has
            // already been hidden above.
            if (setup.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                checkpoint();
                return;
            }

            // A View can have only one parent, and addView throws IllegalStateException if the
            // video view is still attached elsewhere.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            setup.customView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(setup.customView, params);
            // Stored so onHideCustomView can tell the WebView that the full-screen session has
            // ended.
            setup.customViewCallback = callback;
        }

        // This also runs on the disabled path. context is cast to MainActivity without a check, so
        // any other context throws ClassCastException. The popup is anchored below the view with
        // id dm and then handed to a started PopupDismissTask.
        if (AppConfig.showPopupOnFullscreen) {
            MainActivity activity = (MainActivity) context;
            PopupWindow popup = activity.popupMenu;
            popup.showAsDropDown(activity.findViewById(R.id.dm));
            (new PopupDismissTask(popup)).start();
        }

        super.onShowCustomView(view, callback);
        checkpoint();
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback callback, WebChromeClient.FileChooserParams params) {
        // Storing the callback in MainActivity and returning true means the activity now owns it
        // and must invoke it once the user chooses. This override stores it in
        // uploadCallbackLegacy, while openFileChooser stores it in uploadCallback.
        Context ctx = this.host.context;
        ((MainActivity) ctx).uploadCallbackLegacy = callback;
        ((MainActivity) ctx).showOptionsDialog();
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback callback, String acceptType, String capture) {
        Context ctx = this.host.context;
        ((MainActivity) ctx).uploadCallback = callback;
        ((MainActivity) ctx).showOptionsDialog();
        checkpoint();
    }

    public CustomChromeClient(WebViewSetup2 host) {
        super();
        // Every callback dereferences host, so it must be non-null.
        this.host = host;
        new ArrayList<>();
        checkpoint();
    }

    /**
     * Returns a constant and has no side effects; every call site discards the result.
     */
    public static String checkpoint() {
        return "";
    }
}

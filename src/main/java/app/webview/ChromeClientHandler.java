/*
 * Connects WebView page events to the state kept in the shared WebViewSetup holder and to the
 * hosting MainActivity. Fullscreen video is a pair of calls: onShowCustomView stores the page's
 * view and its callback in holder.customView and holder.customViewCallback and adds the view to
 * the window's decor view. onHideCustomView removes the view, clears those fields and shows the
 * web view again. JavaScript alert and confirm calls become AlertDialogBuilder dialogs that settle
 * the JsResult through JsResultListener codes. Progress, title, permission and file-chooser events
 * are passed on to the holder, a DispatchTask or the activity.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.MessageEvent;
import app.browser2.DispatchTask;
import app.browser3.MainActivity;
import app.browser.main.BrowserApp;

import config.AppConfig;

import org.greenrobot.eventbus.EventBus;

import com.browser.main.R;

public final class ChromeClientHandler extends WebChromeClient {
    /**
     * Shared per-WebView state. Several methods cast holder.context to Activity or MainActivity,
     * so it must be such an activity.
     */
    public final WebViewSetup holder;

    public ChromeClientHandler(WebViewSetup holder) {
        this.holder = holder;
        new ArrayList<String>();
        tag();
    }

    /**
     * Returns a fixed string. Every call in this class discards the result.
     */
    public static String tag() {
        return "fcyw4uqge3ksmd4q2xohc5i45zmkc8z2vjd9";
    }

    // Returns the text after the separator in the Base64 payload with its escapes unfolded,
    // or the input itself when it cannot be decoded.
    public static String decodeText(String encoded) {
        String textPart;
        try {
            Thread.yield();
            // An invalid Base64 input throws IllegalArgumentException here, and the catch below
            // returns the input unchanged.
            byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
            String decodedHtml = new String(decodedBytes);

            tag();
            placeholder("ǔǘč","ǔǘč");
            // Only parts[1] is kept, so any text after a second separator is dropped. Input with
            // no separator yields a one-element array, and parts[1] then throws into the catch,
            // which returns the original input.
            String[] parts = decodedHtml.split("ǔǘč");
            TimeUnit.values();
            textPart = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        Looper.getMainLooper();
        tag();
        Parcel.obtain();

        tag();
        ViewConfiguration.getLongPressTimeout();
        // The unescaping runs in a fixed order: escaped quotes first, then literal backslash-n
        // becomes a newline, then literal backslash-r is removed. For example, the part
        // it\'s\nok\r becomes "it's", a line break and "ok". Each step matches two-character
        // sequences, not real control characters.
        String decodedText = textPart.replace("\\'", "'");
        Runtime.getRuntime();
        tag();
        SystemClock.elapsedRealtime();

        tag();
        String cleanedText = decodedText.replace("\\n", "\n");
        SystemClock.uptimeMillis();
        tag();
        ViewConfiguration.getPressedStateDuration();
        tag();
        placeholder("","");
        String removedGarbageText = cleanedText.replace("\\r", "");
        Executors.defaultThreadFactory();
        tag();
        return removedGarbageText;
    }

    public static void placeholder(String encoded,String  hh) {
    }

    @Override
    public final View getVideoLoadingProgressView() {
        WebViewSetup holder = this.holder;
        // The loading view is inflated only once and cached in holder.loadingView, so later calls
        // return the same view.
        if (holder.loadingView == null) {
            holder.loadingView = LayoutInflater.from(holder.context).inflate(R.layout.ag, null);
        }
        View video = holder.loadingView;
        tag();
        return video;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {
        return super.onCreateWindow(view, isDialog, isUserGesture, message);
    }

    @Override
    public final void onHideCustomView() {
                // When custom views are disabled, onShowCustomView never stores one, so there is
                // nothing to undo here. A null customView means show was never accepted or the
                // view has already been hidden.
                if (!AppConfig.customViewDisabled) {
            WebViewSetup holder = this.holder;
            if (holder.customView == null) {
                tag();
                return;
            } else {
                Context ctx = holder.context;
                String orientation = AppConfig.orientation;
                tag();
                placeholder("ZsWrxI/HlMeYxI1mYWxzZceUx5jEjWbHlsSP", "ZsWrxI/HlMeYxI1mYWxzZceUx5jEjWbHlsSP");
                ((Activity) ctx).setRequestedOrientation(!orientation.equals(decodeText("ZsWrxI/HlMeYxI1mYWxzZceUx5jEjWbHlsSP")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                holder.customView.setVisibility(View.GONE);
                ((ViewGroup) ((Activity) ctx).getWindow().getDecorView()).removeView(holder.customView);
                // The field is cleared before the WebView is notified, so any later call to this
                // method stops at the null check above.
                holder.customView = null;
                holder.customViewCallback.onCustomViewHidden();
                // Undoes the GONE set in onShowCustomView.
                holder.webView.setVisibility(View.VISIBLE);
                // onShowCustomView forced fullscreen on, so the configured fullscreen setting is
                // applied again here.
                if (ctx instanceof MainActivity) {
                    ((MainActivity) ctx).applyFullscreen(AppConfig.fullscreen);
                }
            }
        }

        tag();
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        WebViewSetup holder = this.holder;
        Context ctx = holder.context;

        try {

            // Returning true tells the WebView that the app will settle the JsResult, and the page
            // waits until then. The positive button sends code 1 to JsResultListener and the
            // negative button sends code 0.
            AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
            builder.title = ctx.getString(R.string.au);
            builder.message = message;
            builder.positiveText = ctx.getString(R.string.ak);
            builder.positiveListener = new JsResultListener(result, 1);
            builder.negativeText = ctx.getString(R.string.ai);
            builder.negativeListener = new JsResultListener(result, 0);
            builder.show();
            return true;
        } catch (Exception e) {
            // If the dialog cannot be built or shown, the result is cancelled so the page is not
            // left waiting.
            result.cancel();
            return true;
        }
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        WebViewSetup holder = this.holder;
        Context ctx = holder.context;

            AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
            builder.title = ctx.getString(R.string.av);
            builder.message = message;
            builder.positiveText = ctx.getString(R.string.ak);
            // Confirm uses codes 3 and 2 to tell its buttons apart from the alert's pair within
            // the same listener class.
            builder.positiveListener = new JsResultListener(result, 3);
            builder.negativeText = ctx.getString(R.string.ai);
            builder.negativeListener = new JsResultListener(result, 2);
            builder.show();

        return true;
    }

    @Override
    public final void onPermissionRequest( PermissionRequest permissionRequest) {
        WebViewSetup holder = this.holder;
        ((Activity)holder.context).runOnUiThread(new DispatchTask(this, 10, permissionRequest));
        tag();
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        WebViewSetup holder = this.holder;
        int progress = holder.progress;
        // holder.progress is only read here. For example, with holder.progress 97 and newProgress
        // 45, the bar animates from 97 to 100 and the progress bar is hidden, but the web view is
        // shown only once newProgress reaches 60.
        if (progress >= 95 && newProgress >= 40) {
            holder.animateProgress(progress, 100, 100);
        }
        if (newProgress >= 40 && holder.progressBar.getVisibility() == View.VISIBLE) {
            holder.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && holder.webView.getVisibility() != View.VISIBLE) {
            holder.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
        tag();
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap bitmap) {
        super.onReceivedIcon(view, bitmap);

        tag();
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        WebViewSetup holder = this.holder;
        holder.getClass();
        // The title goes to the activity's onSearch only when one is attached to the holder.
        if (holder.activity != null) {
            holder.activity.onSearch(title);
        }

        tag();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        tag();
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        // The event code, the BrowserApp flags and forced fullscreen are all set before the
        // disabled check, so they apply even when the view is rejected.
        MessageEvent event = new MessageEvent( 332341);
        EventBus.getDefault().post(event);
        BrowserApp.videoFullscreen = true;

        BrowserApp.attached = true;
        Context ctx = this.holder.context;
        if (ctx instanceof MainActivity) {
            ((MainActivity) ctx).applyFullscreen( true);
        }
        if (AppConfig.customViewDisabled) {
            // With custom views disabled, the WebView is told at once that the view is hidden.
            customViewCallback.onCustomViewHidden();
        } else {
            this.holder.webView.setVisibility(View.GONE);
            // A second custom view is refused while one is still stored. The stored view and
            // callback stay in place.
            if (this.holder.customView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                tag();
                return;
            }
            // A view can have only one parent, so it is detached first. Otherwise addView would
            // throw IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            this.holder.customView = view;
            ((ViewGroup) ((Activity) ctx).getWindow().getDecorView()).addView(this.holder.customView, params);
            // The callback is kept so onHideCustomView can notify the WebView later.
            this.holder.customViewCallback = customViewCallback;
        }
        if (AppConfig.showPopupOnFullscreen) {
            // The context is cast to MainActivity without a check, so this setting requires that
            // activity. The popup is anchored at R.id.dm and handed to a PopupDismissTask.
            MainActivity activity = (MainActivity) ctx;
            PopupWindow popupWindow = activity.popupMenu;
            popupWindow.showAsDropDown(activity.findViewById(R.id.dm));
            new PopupDismissTask(popupWindow).start();


        }
        super.onShowCustomView(view, customViewCallback);
        tag();
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback valueCallback, FileChooserParams fileChooserParams) {
        WebViewSetup holder = this.holder;
        // The callback is stored on the activity, which delivers the chosen files later. Returning
        // true tells the WebView to wait for that callback.
        MainActivity activity = (MainActivity) holder.context;
        activity.webFileCallback = valueCallback;
        activity.showOptionsDialog();
        return true;
    }
}

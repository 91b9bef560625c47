/*
 * MainActivity drives a browser shell that holds two kinds of web view. Whenever currentView is a
 * BaseWebView the code uses x5WebView (X5 SDK), otherwise systemWebView, and every navigation,
 * history and file-upload method checks this the same way. onCreate reads AppConfig to set up
 * window flags, orientation, toolbar listeners, notice, update and activation dialogs, and an
 * optional landing screen with a countdown. loadDeviceUrl builds the start address with a hashed
 * device tag and loads it. File-chooser callbacks are stored in fields, handed one result in
 * onActivityResult, handleFileChooserResult or cancelFileChooser, and set to null after that so
 * none is answered twice. The static helpers send links to other apps through intents.
 */
package app.browser3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.R;

import app.dialog.CountdownTimerHelper;
import app.dialog.FileActionListener;
import app.dialog.SearchKeyListener;
import app.dialog.ClickListenerWithFlag;
import app.dialog.AlertDialogBuilder;
import app.dialog.NavigationClickListener;
import app.dialog.CancelListener;

import app.webview.DialogButtonListener;

import app.browser.MessageEvent;
import app.browser.CacheMap;
import app.browser.DownloadTask;
import app.browser.DialogPositiveListener;
import app.browser.DialogNegativeListener;
import app.browser.Helpers;
import app.browser.main.BrowserApp;

import app.browser2.TextWatcherAdapter;
import app.browser2.UrlFocusListener;
import app.browser2.DispatchTask;
import app.browser2.TouchListener;

import app.webview.base.BaseWebView;
import app.webview.touch.TouchWebView;
import app.webview.touch.SwipeWebView;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.ValueCallback;
import com.umeng.commonsdk.UMConfigure;

import app.ui.AlertParams;
import app.ui.MainHandler;
import app.ui.DialogBuilder;
import app.ui.DialogHolder;

import compat.SystemCompat;

import app.values.ConfigValues;


import util.ViewUtil;

import app.task.UrlOpenTask;

import config.AppConfig;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Most fields are public so the listener and task classes built with this activity
 * (NavigationClickListener, FileActionListener, CountdownTimerHelper and others) can read and
 * change the activity's views and state directly.
 */
public class MainActivity extends Activity {

    /**
     * Request code for the page file chooser. onActivityResult sends results with this code to
     * handleFileChooserResult, and request code 11 is handled separately as a camera capture that
     * returns cameraUri.
     */
    public static final int FILECHOOSER_RESULTCODE = 10000;
    /**
     * Filled exactly once by the static initializer below with two decoded strings.
     */
    public static final String[] DECODED_VALUES;
    /**
     * Set in onCreate only when the launch intent's data parses as a java.net.URL. loadDeviceUrl
     * loads it in place of homeUrl when it is not null.
     */
    public URL pageUrl;
    /**
     * Static and first set when the class loads. exitOnBackPress resets it whenever it shows its
     * "press again" toast, so it holds the time of the last such toast and not of the launch.
     */
    public static long launchTime = System.currentTimeMillis();
    public ViewGroup splashLayout;

    public PopupWindow popupMenu;

    /**
     * Application-wide handler. resolveRedirect uses it to move UrlOpenTask onto the main thread
     * when it is called from another thread.
     */
    public final Handler mainHandler = BrowserApp.mainHandler;
    /**
     * Replaced in loadDeviceUrl by one entry from AppConfig.homeUrls with the device tag appended.
     */
    public String homeUrl = ("");
    /**
     * URI of a camera capture. onActivityResult delivers it to whichever upload callback is
     * pending when request code 11 returns RESULT_OK.
     */
    public Uri cameraUri = null;
    /**
     * Set to this at the start of onCreate. exitOnBackPress and applyFullscreen call through it,
     * so they must not run before onCreate.
     */
    public MainActivity activityRef;
    public Button footerButtonA, footerButtonB, footerButtonC;
    public View footerLayout;
    public ProgressBar progressBar = null;
    public TextView titleText;
    public WebView webView;
    public FrameLayout contentContainer;

    /**
     * The storage-permission dialog currently shown, if any. requestStoragePermission closes an
     * old one before it builds a new one, so at most one is open at a time.
     */
    public DialogHolder permissionDialog;
    /**
     * Written by requestStoragePermission and by onRequestPermissionsResult for request code 1. It
     * stays false while a permission dialog waits for the user.
     */
    public boolean permissionGranted = false;
    /**
     * Bound to this activity. onCreate posts message 1 after 10 ms, and onDestroy drops all
     * pending messages so none reaches a destroyed activity.
     */
    public final MainHandler delayHandler = new MainHandler(this);

    static {
        // Runs once when the class loads and stores its two decoded strings in DECODED_VALUES
        // before any instance exists.
        emptyString();
        Calendar.getInstance();
        String[] values = new String[2];
        values[0] = StringDecoder.decode(decodeText(""));
        emptyString();
        logHex("", "");
        values[1] = StringDecoder.decode(decodeText(""));
        DECODED_VALUES = values;
        emptyString();
    }

    /**
     * The double negation reduces by De Morgan's law to: true when url starts with any one of the
     * four decoded prefixes, false when it starts with none. A null url throws
     * NullPointerException.
     */
    public static boolean isAllowedUrl(MainActivity activity, String url) {
        emptyString();
        logHex("", "");
        return !(!url.startsWith(StringDecoder.decode(decodeText("")))
                && !url.startsWith(StringDecoder.decode(decodeText("")))
                && !url.startsWith(StringDecoder.decode(decodeText("")))
                && !url.startsWith(StringDecoder.decode(decodeText(""))));
    }

    // Decodes Base64 text, takes its second segment and unescapes it; returns the input if decoding fails.
    public static String decodeText(String s) {
        String p;
        try {
            System.currentTimeMillis();
            // Any failure here, such as text that is not valid Base64 or a decoded string with too
            // few parts for parts[1], goes to the catch, and the input comes back unchanged.
            byte[] data = Base64.decode(s, Base64.DEFAULT);
            Resources.getSystem();
            String r = new String(data);
            emptyString();
            ViewConfiguration.getPressedStateDuration();
            String[] parts = r.split("");
            Executors.defaultThreadFactory();
            p = parts[1];
        } catch (Exception e) {
            emptyString();
            return s;
        }
        emptyString();
        Parcel.obtain();
        emptyString();
        logHex("'", "'");
        // Turns escaped single quotes back into plain quotes. The two replace calls after it go
        // through the same result in turn, so their order decides the output.
        p = p.replace("\\'", "'");
        Resources.getSystem();
        emptyString();
        Thread.yield();
        emptyString();
        Looper.getMainLooper();
        p = p.replace("", "\n");
        Runtime.getRuntime();
        emptyString();
        ViewConfiguration.getLongPressTimeout();
        emptyString();
        Calendar.getInstance();
        p = p.replace("", "");
        Executors.defaultThreadFactory();
        emptyString();
        return p;
    }

    public static String emptyString() {
        return "";
    }

    public static void logHex(String label, String hex) {

    }

    /**
     * Opens an intent: style link from page content. Any parse failure or start failure is logged
     * and swallowed, so a bad link does nothing and does not crash.
     */
    public static void openIntentUrl(MainActivity ctx, String url) {
        try {
            // URI_INTENT_SCHEME parses the full intent: syntax, so action, extras and flags come
            // from the link itself.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector and forcing CATEGORY_BROWSABLE means the link
            // cannot name a target activity. Only activities that accept browsable intents can
            // receive it.
            intent.setComponent(null);
            intent.setSelector(null);
            // Removes every URI permission grant flag the link may carry, so starting it cannot
            // hand read or write access to this app's content URIs to another app.
            intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            // When no activity resolves the parsed intent, it is replaced by a plain intent
            // carrying the raw link as data. The action used depends on whether the link contains
            // a decoded marker.
            if (ctx.getPackageManager().resolveActivity(intent, 0) == null) {
                emptyString();
                ViewConfiguration.getPressedStateDuration();
                if (url.contains(StringDecoder.decode(decodeText("")))) {
                    emptyString();
                    intent = new Intent(StringDecoder.decode(decodeText("")));
                    intent.setData(Uri.parse(url));
                } else {
                    emptyString();
                    logHex("", "");
                    String action = StringDecoder.decode(decodeText(""));
                    intent = new Intent(action, Uri.parse(url));
                }
            }
            // Starts the parsed intent, or its replacement when nothing resolved. If the
            // replacement resolves nothing either, startActivity throws and the catch below logs
            // the message.
            ctx.startActivity(intent);
        } catch (Exception e) {
            emptyString();
            logHex("==", "==");
            Log.e("==", e.getMessage());
        }
        emptyString();
    }

    /**
     * Opens url in a preferred installed app. It takes the first activity, in the package
     * manager's order, whose label matches, and falls back to the system chooser.
     */
    public static void openInBrowserApp(MainActivity ctx, String url) {
        PackageManager packageManager = ctx.getPackageManager();
        emptyString();
        logHex("", "");
        String queryAction = StringDecoder.decode(decodeText(""));
        Intent queryIntent = new Intent(queryAction, null);
        emptyString();
        Collections.emptySet();
        queryIntent.addCategory(StringDecoder.decode(decodeText("")));
        // MATCH_DEFAULT_ONLY keeps only activities that also declare the default category, the
        // ones startActivity could reach with an implicit intent.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(queryIntent, PackageManager.MATCH_DEFAULT_ONLY);
        emptyString();
        SystemClock.elapsedRealtime();
        String action = StringDecoder.decode(decodeText(""));

        if (activities != null && activities.size() > 0) {
            for (ResolveInfo info : activities) {
                String appLabel = packageManager.getApplicationLabel(info.activityInfo.applicationInfo).toString();
                // Locale.ROOT makes the lowercase label the same on every device locale, so a
                // match does not change under, for example, Turkish dotted and dotless i rules.
                String appLabelLower = appLabel.toLowerCase(Locale.ROOT);
                emptyString();
                Thread.currentThread();
                // A label matches when it contains any of the three decoded substrings.
                boolean labelMatches = appLabelLower.contains(StringDecoder.decode(decodeText("")))
                        || appLabelLower.contains(StringDecoder.decode(decodeText("")))
                        || appLabelLower.contains(StringDecoder.decode(decodeText("")));

                // The first matching activity is started explicitly by package and class name, and
                // the method returns at once, so later matches are never tried.
                if (labelMatches) {
                    Intent openUrlIntent = new Intent();
                    openUrlIntent.setAction(action);
                    openUrlIntent.setData(Uri.parse(url));
                    openUrlIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    ctx.startActivity(openUrlIntent);
                    emptyString();
                    return;
                }
            }
        }

        // Reached when no label matched or the query found nothing. If nothing can handle the link
        // either, the method ends silently without starting anything.
        Intent fallbackIntent = new Intent();
        fallbackIntent.setAction(action);
        fallbackIntent.setData(Uri.parse(url));
        if (fallbackIntent.resolveActivity(ctx.getPackageManager()) != null) {
            fallbackIntent.resolveActivity(ctx.getPackageManager());
            // The chooser, titled with R.string.aj, lets the user pick an app even when a default
            // handler exists.
            Intent chooser = Intent.createChooser(fallbackIntent, ctx.getString(R.string.aj));
            ctx.startActivity(chooser);
        }
        emptyString();
    }

    public SwipeWebView systemWebView;
    public TouchWebView x5WebView;
    public ViewGroup currentView;

    /**
     * Shows whether the active web view can move back or forward: alpha 255 when it can and 120
     * (dimmed) when it cannot. It reads only the web view that matches currentView's type.
     */
    public final void updateNavButtons() {
        if (currentView instanceof BaseWebView) {
            if (x5WebView.canGoBack()) {
                backButton.setAlpha(255);
            } else {
                backButton.setAlpha(120);
            }

            if (!x5WebView.canGoForward()) {
                forwardButton.setAlpha(120);
            } else {
                forwardButton.setAlpha(255);
            }
        } else {
            if (systemWebView.canGoBack()) {
                backButton.setAlpha(255);
            } else {
                backButton.setAlpha(120);
            }

            if (!systemWebView.canGoForward()) {
                forwardButton.setAlpha(120);
            } else {
                forwardButton.setAlpha(255);
            }
        }

        emptyString();
    }

    /**
     * Pending X5 upload callback that takes a single Uri. onActivityResult gives it cameraUri or
     * the chooser intent's data.
     */
    public ValueCallback uploadCallback;
    /**
     * Pending X5 upload callback that takes a Uri array. When it is set it is used before
     * uploadCallback.
     */
    public ValueCallback uploadCallbackLegacy;
    /**
     * Pending upload callback of the system web view, which takes a Uri array.
     */
    public android.webkit.ValueCallback webFileCallback;

    public EditText urlInput;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public ImageButton refreshButton;
    public ImageButton homeButton;
    public ImageButton searchButton;

    public LinearLayout loadingLayout;
    public TextView titleView;
    /**
     * Landing-screen countdown of 3000 ms ticking every 1000 ms, created and started at the end of
     * onCreate.
     */
    public CountdownTimerHelper landingCountdown;
    public FrameLayout secondaryContainer;
    public ImageView logoView;

    /**
     * Returns true only when storage access is already held. When a dialog has to be shown it
     * returns false, and its listeners handle the user's choice later.
     */
    public final boolean requestStoragePermission() {
        permissionGranted = false;
        // From Android R (API 30) onward broad file access is the all-files-access special state,
        // which isExternalStorageManager reports, not a runtime permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                permissionGranted = true;
            } else {
                // 权限弹窗
                if (this.permissionDialog != null) {
                    // Closes the old dialog before building a new one, so repeated calls never
                    // stack dialogs.
                    this.permissionDialog.close();
                    this.permissionDialog = null;
                }
                // Dialog with positive action FileActionListener mode 0 and neutral action mode 1,
                // titled R.string.b6 with message R.string.as.
                DialogBuilder builder = new DialogBuilder(this);
                AlertParams params = builder.params;
                params.title = params.context.getText(R.string.b6);
                params.message = params.context.getText(R.string.as);
                params.neutralText = params.context.getText(R.string.ai);
                params.neutralListener = new FileActionListener(this, 1);
                builder.setPositiveListener(new FileActionListener(this, 0));
                permissionDialog = builder.create();
                permissionDialog.show();
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // API 23 (M) and below count as granted here with no check.
            permissionGranted = true;
        } else {
            emptyString();
            Thread.yield();
            // APIs 24 to 29: checks one decoded runtime permission and, if it is missing, shows a
            // dialog whose only action is FileActionListener mode 2.
            String permission = StringDecoder.decode(decodeText(""));
            int rc = SystemCompat.checkContextPermission(MainActivity.this, permission);
            if (rc == PackageManager.PERMISSION_GRANTED) {
                permissionGranted = true;
            } else {
                // 权限弹窗
                if (this.permissionDialog != null) {
                    this.permissionDialog.close();
                    this.permissionDialog = null;
                }
                DialogBuilder builder = new DialogBuilder(this);
                AlertParams params = builder.params;
                params.title = params.context.getText(R.string.b6);
                params.message = params.context.getText(R.string.as);
                builder.setPositiveListener(new FileActionListener(this, 2));
                permissionDialog = builder.create();
                permissionDialog.show();
            }
        }
        // Holds the value reached above: true only when a branch confirmed access, false whenever
        // a dialog was shown.
        return permissionGranted;
    }

    /**
     * Does nothing unless x5WebView exists and the X5 extension is available (not null). Otherwise
     * it passes a bundle of two flags and the integer 2 to invokeMiscMethod under a decoded method
     * name.
     */
    public final void configureX5() {
        if (x5WebView != null) {
            if (x5WebView.getX5WebViewExtension() != null) {
                Bundle data = new Bundle();
                emptyString();
                logHex("", "");
                data.putBoolean(StringDecoder.decode(decodeText("")), true);
                emptyString();
                VelocityTracker.obtain();
                data.putBoolean(StringDecoder.decode(decodeText("")), false);
                emptyString();
                logHex("", "");
                data.putInt(StringDecoder.decode(decodeText("")), 2);
                IX5WebViewExtension extension = x5WebView.getX5WebViewExtension();
                emptyString();
                ViewConfiguration.getPressedStateDuration();
                extension.invokeMiscMethod(StringDecoder.decode(decodeText("")), data);
            }
        }
        emptyString();
    }

    /**
     * Exit path for a back press that has no history left: either a confirm dialog or a double
     * press within two seconds.
     */
    public final void exitOnBackPress() {
        // Confirm mode: negative button R.string.ak goes to FileActionListener mode 5 and positive
        // button R.string.az to mode 4. The dialog does not finish the activity by itself.
        if (AppConfig.confirmExit) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.title = MainActivity.this.activityRef.getString(R.string.b6);
            builder.message = MainActivity.this.getString(R.string.an);
            builder.negativeText = MainActivity.this.activityRef.getString(R.string.ak);
            builder.negativeListener = new FileActionListener(this, 5);
            builder.positiveText = MainActivity.this.getString(R.string.az);
            builder.positiveListener = new FileActionListener(this, 4);
            builder.show();
            emptyString();
        } else {
            // Example: the toast shows and launchTime is reset. A second press 1500 ms later
            // finishes and exits, while a press 2500 ms later shows the toast again. Right after
            // class load, launchTime is still the load time, so a press within two seconds exits
            // at once.
            if (System.currentTimeMillis() - MainActivity.launchTime > 2000) {
                Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(R.string.b3), Toast.LENGTH_SHORT).show();
                MainActivity.launchTime = System.currentTimeMillis();
            } else {
                // System.exit(0) ends the whole process right after finish(), so onDestroy and any
                // pending work may not run.
                MainActivity.this.finish();
                System.exit(0);
            }
            emptyString();
        }
    }

    /**
     * Starts Umeng analytics when a key is configured, then asks at startup for the permission
     * groups turned on in AppConfig.requestedPermissions.
     */
    public final void requestStartupPermissions() {
        String umengKey = AppConfig.umengKey;
        emptyString();
        logHex("", "");
        // An empty umengKey skips the UMConfigure.init call entirely.
        if (!(umengKey.equals(""))) {
            UMConfigure.init(
                    this,
                    1,
                    null);
        }

        // Only for APIs above LOLLIPOP (21), where permissions can be asked for at runtime.
        if (AppConfig.requestPermissionsOnStart) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                boolean needRequest = false;
                List<String> permissions = new ArrayList<String>();
                emptyString();
                System.currentTimeMillis();
                // Expects exactly four comma-separated flags, for example "true,false,false,true",
                // which adds groups a and d (two permissions each). Any other count adds nothing
                // and no request is made.
                String[] flags = AppConfig.requestedPermissions.split(",");
                // Boolean.parseBoolean treats only "true", in any letter case, as true, so text
                // like "1" or "yes" turns a group off.
                if (flags.length == 4) {
                    boolean a = Boolean.parseBoolean(flags[0]);
                    boolean b = Boolean.parseBoolean(flags[1]);
                    boolean c = Boolean.parseBoolean(flags[2]);
                    boolean d = Boolean.parseBoolean(flags[3]);
                    if (a) {
                        String perm = StringDecoder.decode(decodeText(""));
                        int hasPermission = SystemCompat.checkContextPermission(this, perm);
                        // Once needRequest is true, the short-circuit skips the remaining
                        // permission checks, but every permission of an enabled group is still
                        // added to the list.
                        needRequest = needRequest || hasPermission != PackageManager.PERMISSION_GRANTED;
                        String perm2 = StringDecoder.decode(decodeText(""));
                        needRequest = needRequest || SystemCompat.checkContextPermission(this, perm2) != PackageManager.PERMISSION_GRANTED;
                        permissions.add(perm);
                        permissions.add(perm2);
                    }
                    if (b) {
                        emptyString();
                        ViewConfiguration.getLongPressTimeout();
                        String perm = StringDecoder.decode(decodeText(""));
                        int hasPermission = SystemCompat.checkContextPermission(this, perm);
                        needRequest = needRequest || hasPermission != PackageManager.PERMISSION_GRANTED;
                        permissions.add(perm);
                    }
                    if (c) {
                        emptyString();
                        logHex("", "");
                        String perm = StringDecoder.decode(decodeText(""));
                        int hasPermission = SystemCompat.checkContextPermission(this, perm);
                        needRequest = needRequest || hasPermission != PackageManager.PERMISSION_GRANTED;
                        permissions.add(perm);
                    }

                    if (d) {
                        emptyString();
                        logHex("", "");
                        String perm = StringDecoder.decode(decodeText(""));
                        emptyString();
                        Locale.getDefault();
                        String perm2 = StringDecoder.decode(decodeText(""));
                        needRequest = needRequest
                                || SystemCompat.checkContextPermission(this, perm2) != PackageManager.PERMISSION_GRANTED
                                || SystemCompat.checkContextPermission(this, perm) != PackageManager.PERMISSION_GRANTED;
                        permissions.add(perm2);
                        permissions.add(perm);
                    }

                }

                // Requests the whole list, including permissions already granted, whenever at
                // least one of them is missing.
                if (needRequest) {
                    SystemCompat.requestActivityPermissions(this, permissions.toArray(new String[0]));
                }
            }
        }
        emptyString();
    }

    /**
     * The progress scale is 0 to 100. If the custom drawable R.drawable.cm fails to load, the bar
     * keeps its default look.
     */
    public final void initProgressBar() {
        progressBar = findViewById(R.id.dn);
        progressBar.setMax(100);
        try {
            // Resources.getDrawable(int) is deprecated but still works on current APIs.
            Drawable d = getResources().getDrawable(R.drawable.cm);
            progressBar.setProgressDrawable(d);
        } catch (Exception e) {
        }
        emptyString();
    }

    /**
     * Returns false when redirects are turned off, when a required response header is missing or
     * fails its check, or on any network or parse error. It returns true when the link was handed
     * on. The ending checks the thread, so it may be called from a worker thread.
     */
    public final boolean resolveRedirect(Activity context, String url) {
        // When turned off, the user sees R.string.ax and nothing is loaded.
        if (!AppConfig.redirectEnabled) {
            Helpers.showMessage(context, context.getString(R.string.ax));
            return false;
        }

        emptyString();
        SystemClock.uptimeMillis();

        // Links with this decoded prefix never reach the network. The method returns true even
        // when the inner prefix check fails and nothing is dispatched.
        if (url.startsWith(StringDecoder.decode(decodeText("")))) {
            Helpers.showMessage(this, context.getString(R.string.bb));

            emptyString();
            TimeUnit.values();
            // Builds the new address from decoded pieces with url inserted twice, adds one more
            // decoded prefix in front, and posts DispatchTask mode 7 on currentView so it runs on
            // the UI thread.
            if (url.startsWith(StringDecoder.decode(decodeText("")))) {
                String subData = StringDecoder.decode(decodeText(""));
                subData = subData + url;
                subData = subData + StringDecoder.decode(decodeText(""));
                subData = subData + url;
                subData = subData + StringDecoder.decode(decodeText(""));
                url = subData;
                emptyString();
                TimeUnit.values();
                subData = StringDecoder.decode(decodeText(""));
                url = subData + url;
                currentView.post(new DispatchTask(MainActivity.this, 7, url));
            }
            return true;
        }

        // conn is declared outside the try so the finally block can disconnect it on every exit
        // path, including the early returns.
        HttpURLConnection conn = null;
        try {
            // openConnection only creates the connection. The request itself is sent when
            // getHeaderFields reads the response.
            conn = (HttpURLConnection) new URL(url).openConnection();
            emptyString();
            Calendar.getInstance();
            conn.setRequestMethod("GET");
            // Header names map to lists of values. toString below turns a list into text like
            // "[v1, v2]".
            Map<String, List<String>> map = conn.getHeaderFields();
            emptyString();
            List<String> headerValues = map.get(StringDecoder.decode(decodeText("")));

            // No first header means the response cannot be checked, so the method returns false.
            if (headerValues != null) {
                String headerText = headerValues.toString();
                emptyString();
                logHex("", "");
                // If the header text contains the decoded marker, the link is rejected with false.
                // Otherwise the value of a second header, if present, is stored under url through
                // Helpers.putSetting.
                if (!headerText.contains(StringDecoder.decode(decodeText("")))) {
                    emptyString();
                    logHex("", "");
                    String headerName = StringDecoder.decode(decodeText(""));
                    headerValues = map.get(headerName);
                    if (headerValues != null) {
                        Helpers.putSetting(url, headerValues.toString());
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Compares the thread id of the first thread recorded by BrowserApp with the current one.
        // UrlOpenTask mode 3 runs directly on that thread and is posted to mainHandler from any
        // other, so it always runs on the main thread.
        boolean isMainThread = BrowserApp.mainThreadId == android.os.Process.myTid();
        if (isMainThread) {
            new UrlOpenTask(MainActivity.this, context, url, 3).run();
        } else {
            mainHandler.post(new UrlOpenTask(MainActivity.this, context, url, 3));
        }
        return true;
    }

    /**
     * Picks the start address, appends a hashed device tag, shows the loading layout and loads
     * either pageUrl or that address, then hides the splash.
     */
    public final void loadDeviceUrl() {
        homeUrl = AppConfig.homeUrls;
        emptyString();
        logHex(",", ",");
        // Example: "a,b,c" gives three entries and nextInt(3) picks one of them at random. A value
        // with no comma is used as it is.
        if (homeUrl.contains(",")) {
            final String[] urlsArray = homeUrl.split(",");
            homeUrl = urlsArray[new Random().nextInt(urlsArray.length)];
        }
        emptyString();
        Parcel.obtain();

        // The tag source joins a secure-settings value, the package name and Build.SERIAL. On
        // newer APIs Build.SERIAL usually reads as "unknown", so the other two parts carry most of
        // the difference between devices.
        String deviceId = Settings.Secure.getString(this.getContentResolver(), StringDecoder.decode(decodeText(""))) + this.getPackageName() + Build.SERIAL;

        // Falls back to the raw id when hashing is unavailable.
        String deviceHash = deviceId;
        try {
            emptyString();
            logHex("", "");
            Collections.emptyList();

            MessageDigest digest = MessageDigest.getInstance("");
            Thread.yield();
            byte[] byteData = digest.digest(deviceId.getBytes());

            StringBuilder sb = new StringBuilder();
            // Writes each digest byte as two lowercase hex digits. 0xff & byte turns a negative
            // byte into 0 to 255, and single digits get a leading zero, so 0x0a becomes "0a".
            for (int i = 0; i < byteData.length; i++) {
                String hex = Integer.toHexString(0xff & byteData[i]);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            // Keeps the first 10 hex characters, which are the first 5 digest bytes.
            deviceHash = sb.toString().substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Uses "&" when the address already has a query, so "h/p?x=1" becomes "h/p?x=1&" plus the
        // parameter name and tag, and "h/p" becomes "h/p?" plus the same.
        homeUrl = (homeUrl + (homeUrl.contains("?") ? "&" : "?") + StringDecoder.decode(decodeText("")) + deviceHash);
        loadingLayout.setVisibility(View.VISIBLE);
        // A link from the launch intent wins over the configured start address, but the tag is
        // then appended only to homeUrl and not to that link.
        loadUrl(pageUrl == null ? homeUrl : pageUrl.toString());
        splashLayout.setVisibility(View.GONE);
        emptyString();
    }

    /**
     * Does nothing until currentView is set. Every failure inside is swallowed, so a bad address
     * gives no error.
     */
    public final void loadUrl(String url) {
        try {
            if (this.currentView == null) {
                emptyString();
                return;
            }
            if (currentView instanceof BaseWebView) {
                x5WebView.loadUrl(url);
            } else {
                systemWebView.loadUrl(url);
            }
            // Gives focus to the web view so key events such as back go to the page and not to the
            // address field.
            this.currentView.requestFocus();
        } catch (Exception e) {
        }
        emptyString();
    }

    /**
     * Sends the picked files to the pending multi-file callback. It leaves at once unless the
     * request code is FILECHOOSER_RESULTCODE and that callback is not null.
     */
    public final void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (currentView instanceof BaseWebView) {
            // The X5 branch serves only uploadCallbackLegacy. onActivityResult handles
            // uploadCallback itself.
            if (requestCode != FILECHOOSER_RESULTCODE || uploadCallbackLegacy == null) {
                emptyString();
                return;
            }

            Uri[] results = null;
            // Results stay null when the user cancelled or no intent came back. null is still
            // delivered, which ends the page's pending chooser request.
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData cd = intent.getClipData();
                    // Example: three files picked through ClipData and no data string give a
                    // three-element array.
                    if (cd != null) {
                        results = new Uri[cd.getItemCount()];
                        for (int i = 0; i < cd.getItemCount(); i++) {
                            ClipData.Item item = cd.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // When the intent also has a single data URI, that one element replaces the
                    // ClipData list, so a multi-pick with data set delivers only the data URI.
                    if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
                }
            }
            // Clearing the callback after delivery makes sure the web view gets exactly one answer
            // for this request.
            uploadCallbackLegacy.onReceiveValue(results);
            uploadCallbackLegacy = null;
        } else {
            if (requestCode != FILECHOOSER_RESULTCODE || webFileCallback == null) {
                emptyString();
                return;
            }

            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData cd = intent.getClipData();
                    if (cd != null) {
                        results = new Uri[cd.getItemCount()];
                        for (int i = 0; i < cd.getItemCount(); i++) {
                            ClipData.Item item = cd.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
                }
            }
            webFileCallback.onReceiveValue(results);
            webFileCallback = null;
        }

        emptyString();
    }

    /**
     * Puts the query in the address field, then loads a fixed decoded address for the first
     * decoded keyword found in the query. The query text itself is never loaded, and a query
     * matching no keyword loads nothing.
     */
    public final void onSearch(String query) {
        urlInput.setText(query);

        emptyString();
        ViewConfiguration.getLongPressTimeout();
        String decodedUrl;

        // The checks run in order and stop at the first match, so a query containing several
        // keywords loads the address of the earliest one.
        if (query.contains(StringDecoder.decode(decodeText("")))) {
            emptyString();
            logHex("", "");
            decodedUrl = StringDecoder.decode(decodeText(""));
            loadUrl(decodedUrl);
        } else if (query.contains(StringDecoder.decode(decodeText("")))) {
            emptyString();
            logHex("", "");
            decodedUrl = StringDecoder.decode(decodeText(""));
            loadUrl(decodedUrl);
        } else if (query.contains(StringDecoder.decode(decodeText("")))) {
            emptyString();
            logHex("", "");
            decodedUrl = StringDecoder.decode(decodeText(""));
            loadUrl(decodedUrl);
        } else {
            emptyString();
            System.nanoTime();
            if (query.contains(StringDecoder.decode(decodeText("")))) {
                emptyString();
                logHex("", "");
                decodedUrl = StringDecoder.decode(decodeText(""));
                loadUrl(decodedUrl);
            }
        }

        emptyString();
    }

    /**
     * EventBus delivers events on the main thread. Message 33221 loads event.obj, which must be a
     * String or the cast throws, and message 332341 starts a 1500 ms countdown ticking every 500
     * ms in mode 1. The two checks are independent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void message(MessageEvent event) {
        if (event.what == 33221) {
            loadUrl((String) event.obj);
        }
        if (event.what == 332341) {
            new CountdownTimerHelper(this, 1500, 500, 1).start();
        }
        emptyString();

    }

    /**
     * Refreshes AppConfig before showing three options (R.string.ag, at, ae), so the listener,
     * FileActionListener mode 3, acts on current settings. Dismissing the list goes to
     * CancelListener.
     */
    public final void showOptionsDialog() {
        AppConfig.refresh(this);
        String[] options = {getString(R.string.ag), getString(R.string.at), getString(R.string.ae)};

        DialogBuilder builder = new DialogBuilder(this);
        FileActionListener listener = new FileActionListener(this, 3);
        AlertParams params = builder.params;
        params.items = options;
        params.itemsListener = listener;
        params.cancelListener = new CancelListener(this);
        builder.create().show();
        emptyString();
    }

    /**
     * Logs the request code, result code and intent, then handles results in two passes: camera
     * captures and cancellations first, then the file chooser code.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        emptyString();
        logHex("", "");
        emptyString();
        SystemClock.uptimeMillis();
        Log.e("==", StringDecoder.decode(decodeText("")) + requestCode + StringDecoder.decode(decodeText(""))
                + resultCode + StringDecoder.decode(decodeText("")) + intent);

        // With RESULT_OK and request code 11 (camera), cameraUri goes to the first pending
        // callback. For X5 the legacy array form is tried before the single-Uri form.
        if (resultCode == Activity.RESULT_OK) {
            if (this.currentView instanceof BaseWebView) {
                if (requestCode != 0) {
                    if (requestCode == 11) {
                        if (uploadCallbackLegacy != null) {
                            uploadCallbackLegacy.onReceiveValue(new Uri[]{this.cameraUri});
                            uploadCallbackLegacy = null;
                        } else if (uploadCallback != null) {
                            uploadCallback.onReceiveValue(this.cameraUri);
                            uploadCallback = null;
                        }
                    }
                }
            } else {
                if (requestCode != 0) {
                    if (requestCode == 11) {
                        if (webFileCallback != null) {
                            webFileCallback.onReceiveValue(new Uri[]{this.cameraUri});
                            webFileCallback = null;
                        }
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Any cancelled result, whatever its request code, answers all pending callbacks with
            // null and clears them, so the chooser pass below then finds nothing to do and
            // returns.
            cancelFileChooser();
        }

        // The X5 single-Uri callback gets the intent's data only on RESULT_OK. Array callbacks go
        // through handleFileChooserResult, which also reads ClipData.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (currentView instanceof BaseWebView) {
                if (null == uploadCallback && null == uploadCallbackLegacy) {
                    emptyString();
                    return;
                }
                // Here only uploadCallback can be waiting: either it gets the data URI or null.
                Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
                if (uploadCallbackLegacy == null) {
                    if (uploadCallback != null) {
                        uploadCallback.onReceiveValue(result);
                        uploadCallback = null;
                    }
                } else {
                    handleFileChooserResult(requestCode, resultCode, intent);
                }
            } else {
                if (webFileCallback == null) {
                    emptyString();
                    return;
                }
                if (webFileCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, intent);
                }
            }
        }
        emptyString();
    }

    /**
     * Moves back in the active web view's history and starts the exit flow only when no history is
     * left.
     */
    @Override
    public final void onBackPressed() {
        if (currentView instanceof BaseWebView) {
            // A null currentView fails the instanceof test, so it lands in the else branch. There
            // currentView == null sends it to the exit flow without touching systemWebView.
            if (currentView == null || !x5WebView.canGoBack()) {
                exitOnBackPress();
            } else {
                x5WebView.goBack();
            }
        } else {
            if (currentView == null || !systemWebView.canGoBack()) {
                exitOnBackPress();
            } else {
                systemWebView.goBack();
            }
        }
        emptyString();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        emptyString();
    }

    /**
     * The order matters: window flags and orientation are set before setContentView, the
     * duplicate-launch check runs before any setup, and the landing-page views are wired only
     * after all the shared toolbar setup.
     */
    @SuppressWarnings("deprecation")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = this;
        // FLAG_LAYOUT_NO_LIMITS lets content draw under the system bars. On API 28 (P) and later
        // SystemCompat also sets the display-cutout mode on the window attributes before they are
        // written back.
        if (AppConfig.fullscreen) {
            int currentApiVersion = Build.VERSION.SDK_INT;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            if (currentApiVersion >= Build.VERSION_CODES.P) {
                SystemCompat.setCutoutMode(attrs);
            }
            getWindow().setAttributes(attrs);
        }
        emptyString();
        logHex("", "");
        // Color.parseColor takes forms like "#RRGGBB" or "#AARRGGBB". An empty setting leaves the
        // status bar alone.
        if (!"".equals(AppConfig.statusBarColor)) {
            ViewUtil.setStatusBarColor(this, Color.parseColor(AppConfig.statusBarColor));
        }
        emptyString();
        System.currentTimeMillis();
        // A value equal to the decoded marker locks portrait. Any other non-empty value locks
        // landscape.
        if (!"".equals(AppConfig.orientation)) {
            emptyString();
            Calendar.getInstance();
            setRequestedOrientation(decodeText("").equals(AppConfig.orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was brought to the front, so this
        // new instance finishes at once and the running one stays.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            emptyString();
            return;
        }
        // run is true when the cached value for the decoded key equals the decoded marker, or
        // whenever the landing page is turned off. It decides whether startup permissions are
        // asked for now, which home view shows and whether the countdown starts.
        Hashtable<String, String> hargs = CacheMap.entries;
        emptyString();
        logHex("", "");
        String hargs_key = StringDecoder.decode(decodeText(""));
        String hargs_value;
        if (hargs.containsKey(hargs_key)) {
            hargs_value = hargs.get(hargs_key);
        } else {
            emptyString();
            hargs_value = decodeText("");
        }
        emptyString();
        logHex("", "");
        boolean run = hargs_value.equals(decodeText(""));
        if (!AppConfig.landingPageEnabled) {
            run = true;
        }
        if (run) {
            requestStartupPermissions();
        }
        // The main layout must be set before any findViewById below, or the lookups return null.
        setContentView(R.layout.aa);
        View inflate = getLayoutInflater().inflate(R.layout.ae, null);
        // The popup menu is built once from R.layout.ae with two entries, NavigationClickListener
        // modes 3 and 6. setOutsideTouchable lets a touch outside it dismiss it.
        popupMenu = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupMenu.setOutsideTouchable(true);
        inflate.findViewById(R.id.e5).setOnClickListener(new NavigationClickListener(this, 3));
        inflate.findViewById(R.id.e6).setOnClickListener(new NavigationClickListener(this, 6));

        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        // onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A launch without data makes getData() null. The NullPointerException is caught by the
        // generic catch and pageUrl stays null.
        if (getIntent() != null) {
            try {
                String url = getIntent().getData().toString();
                pageUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception ex) {
            }
        }
        try {
            // Build.VERSION.SDK is the deprecated string form of the API level. Hardware
            // acceleration is turned on from HONEYCOMB (API 11) onward.
            int currentapiVersion = Integer.parseInt(Build.VERSION.SDK);
            if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
        this.splashLayout = findViewById(R.id.d9);
        loadingLayout = findViewById(R.id.d8);
        // FLAG_SECURE keeps the window out of screenshots, screen recordings and the recent-apps
        // preview.
        if (!AppConfig.screenshotsAllowed) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        backButton = findViewById(R.id.cv);
        forwardButton = findViewById(R.id.cy);
        refreshButton = findViewById(R.id.cx);
        homeButton = findViewById(R.id.cz);
        urlInput = findViewById(R.id.dy);
        searchButton = findViewById(R.id.d0);
        logoView = findViewById(R.id.cs);
        // Top and bottom bars follow config. applyFullscreen later hides and shows them only when
        // their config flag is on.
        findViewById(R.id.e2).setVisibility(AppConfig.showTopBar ? View.VISIBLE : View.GONE);
        findViewById(R.id.cu).setVisibility(AppConfig.showBottomBar ? View.VISIBLE : View.GONE);

        backButton.setOnClickListener(new NavigationClickListener(this, 4));
        forwardButton.setOnClickListener(new NavigationClickListener(this, 5));
        urlInput.setOnKeyListener(new SearchKeyListener(this));
        searchButton.setOnClickListener(new NavigationClickListener(this, 7));
        urlInput.setOnFocusChangeListener(new UrlFocusListener(this, 1));

        urlInput.addTextChangedListener(new TextWatcherAdapter(this, 1));
        homeButton.setOnClickListener(new NavigationClickListener(this, 8));
        refreshButton.setOnClickListener(new NavigationClickListener(this, 9));
        logoView.setOnClickListener(new NavigationClickListener(this, 10));
        // The first delayed message goes out 10 ms after the views are bound.
        delayHandler.sendEmptyMessageDelayed(1, 10);


        // The notice dialog cannot be cancelled by back or an outside touch. Its negative button
        // gets the closable flag and its positive button the notice URL.
        if (AppConfig.noticeEnabled) {
            String message = AppConfig.noticeMessage;
            String noticeUrl = AppConfig.noticeUrl;
            boolean closable = AppConfig.noticeClosable;
            AlertDialog notice = new AlertDialog.Builder(MainActivity.this)
                    .setTitle(getString(R.string.b6))
                    .setMessage(message).setCancelable(false)
                    .setNegativeButton(getString(R.string.ai), new DialogNegativeListener(closable))
                    .setPositiveButton(getString(R.string.ak), new DialogPositiveListener(MainActivity.this, noticeUrl)).create();
            if (!closable) {
                notice.setCancelable(false);
            }
            notice.show();
        }

        if (AppConfig.updateEnabled) {
            String updateUrl = AppConfig.updateUrl;
            boolean forced = AppConfig.updateForced;
            // On APIs above 21 a decoded permission is checked, and two permissions are requested
            // if it is missing. The download thread below starts right away without waiting for
            // the user's answer.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {// 版本大于5.0才需要申请权限
                emptyString();
                Parcel.obtain();
                if (SystemCompat.checkContextPermission(this, StringDecoder.decode(decodeText(""))) != PackageManager.PERMISSION_GRANTED) {
                    emptyString();
                    logHex("", "");
                    SystemCompat.requestActivityPermissions(
                            this,
                            new String[]{StringDecoder.decode(decodeText("")), StringDecoder.decode(decodeText(""))}
                    );
                }
            }


            // DownloadTask runs on its own thread, so the network work stays off the main thread.
            // forced is passed through to it.
            new Thread(new DownloadTask(MainActivity.this, updateUrl, forced)).start(); // 此方法开启一个线程下载
        }

        // Activation check: a stored expiry date in the activity's private preferences decides
        // between a blocking expired dialog and a toast that shows the expiry.
        if (AppConfig.activationEnabled) {
            boolean requestCrd = true;
            String url = AppConfig.activationUrl;
            String p = AppConfig.activationKey;
            int uniqueId = (ConfigValues.uniqueId);
            emptyString();
            String dateKey = StringDecoder.decode(decodeText(""));
            emptyString();
            Collections.emptyList();
            // An empty stored date skips the expiry branch and goes straight to the
            // activation-state check with requestCrd still true.
            String datetime = getPreferences(MODE_PRIVATE).getString(dateKey, "");
            if (!datetime.equals("")) {

                String timestamp = getPreferences(MODE_PRIVATE).getString(dateKey, "");
                // new Date(String) is the deprecated lenient date parser. A date at or before now
                // counts as expired and shows a dialog that cannot be cancelled, with a single
                // button that carries url and key.
                if (new Date(timestamp).compareTo(new Date()) <= 0) {
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    emptyString();
                    Locale.getDefault();
                    dialog.setMessage(StringDecoder.decode(decodeText("")));
                    emptyString();
                    logHex("", "");
                    dialog.setTitle(StringDecoder.decode(decodeText("")));
                    dialog.setCancelable(false);
                    emptyString();
                    logHex("", "");
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, StringDecoder.decode(decodeText("")), new DialogButtonListener(this, url, p));
                    dialog.show();
                    // After an expired dialog, the activation-state check below is skipped.
                    requestCrd = false;
                } else {
                    emptyString();
                    Collections.emptySet();
                    // Not expired: a long toast shows the stored date formatted with a decoded
                    // pattern between two decoded text pieces.
                    String msg = StringDecoder.decode(decodeText(""))
                            + new SimpleDateFormat(StringDecoder.decode(decodeText("")))
                            .format(new Date(
                                    getPreferences(MODE_PRIVATE).getString(dateKey, "")
                            ))
                            + StringDecoder.decode(decodeText(""));
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                }
            }

            if (requestCrd) {
                String state = getPreferences(MODE_PRIVATE).getString(StringDecoder.decode(decodeText("")), "");
                emptyString();
                logHex("", "");
                // State equal to the decoded marker means the app was activated before, and the
                // dialog reappears only if the stored device code differs from
                // AppConfig.deviceCode. Any other state, including empty, always shows the
                // activation dialog.
                if (state.equals(decodeText(""))) {
                    if (!getPreferences(MODE_PRIVATE).getString(StringDecoder.decode(decodeText("")), "").equals(AppConfig.deviceCode(this))) {
                        AppConfig.showActivationDialog(this, url, p);
                    }
                } else {
                    AppConfig.showActivationDialog(this, url, p);
                }
            }
        }

        // The splash layout shows only when the landing page is on. loadDeviceUrl hides it again
        // later.
        splashLayout.setVisibility(AppConfig.landingPageEnabled ? View.VISIBLE : View.GONE);

        final EditText searchBox = new EditText(this);
        searchBox.setOnTouchListener(new TouchListener(1, this));

        // Initialize footer UI elements
        titleText = findViewById(R.id.dj);
        footerButtonA = findViewById(R.id.dh);
        footerButtonB = findViewById(R.id.dk);
        footerButtonC = findViewById(R.id.di);
        footerLayout = findViewById(R.id.d7);

        if (!AppConfig.screenshotsAllowed) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        // With no landing page, setup ends here and none of the landing views below are looked up
        // or given listeners.
        if (!AppConfig.landingPageEnabled) {
            emptyString();
            return;
        }
        final ImageView ivwebback = findViewById(R.id.dd);
        webView = findViewById(R.id.eb);
        contentContainer = findViewById(R.id.dc);
        TextView tvwebnavigationleft = findViewById(R.id.e4);
        TextView tvwebnavigations = findViewById(R.id.e3);
        secondaryContainer = findViewById(R.id.db);

        titleView = findViewById(R.id.d3);
        // A cached value that is not run, with the home page on, shows the content container and
        // hides the title. Otherwise the container is hidden.
        if (!run && AppConfig.homePageEnabled) {
            if (titleView != null) {
                titleView.setVisibility(View.GONE);
            }
            if (contentContainer != null) {
                contentContainer.setVisibility(View.VISIBLE);
            }
        } else {
            if (contentContainer != null) {
                contentContainer.setVisibility(View.GONE);
            }
            if (AppConfig.homePageEnabled) {
                boolean toHome = false;
                Hashtable<String, String> hashtable = CacheMap.entries;
                emptyString();
                String out_key = StringDecoder.decode(decodeText(""));
                String out_value;
                if (hashtable.containsKey(out_key)) {
                    out_value = hashtable.get(out_key);
                } else {
                    emptyString();
                    Collections.emptySet();
                    out_value = decodeText("");
                }
                emptyString();
                logHex("", "");
                // A cached value that differs from the decoded marker restarts MainActivity and
                // finishes this one. finish() does not return, so the listener setup below still
                // runs on the instance being closed.
                if (!out_value.equals(decodeText(""))) {
                    toHome = true;
                }

                if (toHome) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
            }
        }

        tvwebnavigationleft.setOnClickListener(new NavigationClickListener(this, 11));

        tvwebnavigations.setOnClickListener(new NavigationClickListener(this, 12));

        // Both listeners get the run flag, so their behaviour follows the same choice made at
        // startup.
        ivwebback.setOnClickListener(new ClickListenerWithFlag(this, run, 0));

        titleView.setOnClickListener(new ClickListenerWithFlag(this, run, 1));

        // Set up footer event listeners
        findViewById(R.id.df).setOnClickListener(new NavigationClickListener(this, 13));

        findViewById(R.id.dg).setOnClickListener(new NavigationClickListener(this, 14));

        findViewById(R.id.cw).setOnClickListener(new NavigationClickListener(this, 0));

        titleView.setVisibility(View.GONE);
        // The countdown (3000 ms, ticking every 1000 ms, mode 0) starts when the home page is off
        // or run is true. The title view shows it only when showCountdown is set.
        if (!AppConfig.homePageEnabled || run) {
            titleView.setVisibility(AppConfig.showCountdown ? View.VISIBLE : View.GONE);
            landingCountdown = new CountdownTimerHelper(MainActivity.this, 3000, 1000, 0);
            landingCountdown.start();
        }

        emptyString();
    }

    /**
     * Clears pending messages first so none reaches a destroyed activity, then destroys the active
     * web view and unregisters from EventBus before the superclass call.
     */
    @Override
    public final void onDestroy() {
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        // Only the web view that matches currentView is destroyed.
        if (currentView != null) {
            if (currentView instanceof BaseWebView) {
                x5WebView.destroy();
            } else {
                systemWebView.destroy();
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        emptyString();
    }

    /**
     * Handles back only while a video is fullscreen. Every other key, and back at any other time,
     * gets the default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaving video fullscreen clears the flag, restores the configured orientation with the
        // same marker rule as onCreate, and reapplies the configured fullscreen state.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && BrowserApp.videoFullscreen) {
            BrowserApp.videoFullscreen = false;
            String orientation = AppConfig.orientation;
            emptyString();
            logHex("", "");
            if (!"".equals(orientation)) {
                emptyString();
                logHex("", "");
                setRequestedOrientation(decodeText("").equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            applyFullscreen(AppConfig.fullscreen);
            // With backKeyNavigates set, the same press also goes back one page and refreshes the
            // button alphas. With no history left, the default handling takes the press.
            if (AppConfig.backKeyNavigates) {
                if (currentView instanceof BaseWebView) {
                    if (currentView == null || !x5WebView.canGoBack()) {
                        return super.onKeyDown(keyCode, event);
                    } else {
                        x5WebView.goBack();
                        // updateNavButtons runs only from JELLY_BEAN (API 16) onward.
                        if (Integer.parseInt(Build.VERSION.SDK)
                                >= Build.VERSION_CODES.JELLY_BEAN) {
                            updateNavButtons();
                        }
                        return true;
                    }
                } else {
                    if (currentView == null || !systemWebView.canGoBack()) {
                        return super.onKeyDown(keyCode, event);
                    } else {
                        systemWebView.goBack();
                        if (Integer.parseInt(Build.VERSION.SDK)
                                >= Build.VERSION_CODES.JELLY_BEAN) {
                            updateNavButtons();
                        }
                        return true;
                    }
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the new intent's data address in the running web view. It does nothing while
     * currentView is null, so a link that arrives before the view exists is dropped.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        if (intent == null) {
            emptyString();
            return;
        }
        if (currentView != null) {
            if (intent.getData() != null) {
                loadUrl(intent.getData().toString());
            }
        }
        emptyString();
    }

    @Override
    public final void onPause() {
        super.onPause();
        emptyString();
    }

    /**
     * Only request code 1 updates permissionGranted, and it looks only at the first result. An
     * empty result array, as with an interrupted request, gives false.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            permissionGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
        emptyString();
    }

    @Override
    public final void onResume() {
        super.onResume();
        emptyString();
    }

    /**
     * Answers every pending callback of the active web view type with null and clears it, so the
     * page's chooser request ends and no stale callback is left behind.
     */
    public final void cancelFileChooser() {
        if (currentView instanceof BaseWebView) {
            if (uploadCallbackLegacy != null) {
                uploadCallbackLegacy.onReceiveValue(null);
                uploadCallbackLegacy = null;
            }
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            }
        } else {
            if (webFileCallback != null) {
                webFileCallback.onReceiveValue(null);
                webFileCallback = null;
            }
        }
        emptyString();
    }

    /**
     * Hides the bars, but only those the config shows, and the progress bar dn when state is true,
     * and shows them again when it is false. It goes through activityRef, so onCreate must have
     * run.
     */
    public final void applyFullscreen(boolean state) {
        if (AppConfig.showTopBar) {
            findViewById(R.id.e2).setVisibility(state ? View.GONE : View.VISIBLE);
        }
        if (AppConfig.showBottomBar) {
            findViewById(R.id.cu).setVisibility(state ? View.GONE : View.VISIBLE);
        }
        findViewById(R.id.dn).setVisibility(state ? View.GONE : View.VISIBLE);
        // setFlags with mask FLAG_FULLSCREEN changes only that bit: passing 0 clears it and
        // passing the flag sets it, leaving the other window flags as they are.
        int value = state ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0;
        activityRef.getWindow().setFlags(value, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        emptyString();
    }
}

/*
 * Starts MainActivity under Robolectric on either the system WebView path or the X5 path
 * (AppConfig.useX5WebView), takes the WebChromeClient recorded on the resulting WebView, and calls
 * its callbacks as a page would: JS alert and confirm, camera and geolocation permission requests,
 * the file chooser, fullscreen video and progress. Whatever these callbacks hand back to the page
 * is gathered in answers, so each test checks both the order and the values. Other tests call
 * MainActivity directly, for the storage-permission dialog and the expired licence. reset writes
 * back the static flags and SDK_INT and unregisters the activity from EventBus after each test,
 * because tests change them.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.R;
import app.browser.main.BrowserApp;
import app.browser3.MainActivity;
import config.AppConfig;

// The page's dialogs and callbacks, through the chrome clients of the started app.
@RunWith(RobolectricTestRunner.class)
public class PageDialogsTest {
    /**
     * Activity of the current test, set by start; reset unregisters it from the default EventBus.
     */
    private MainActivity activity;
    /**
     * Collects, in call order, what the callbacks return to the page: confirmed JsResult values,
     * file-chooser Uri arrays or null, granted resources, and geolocation origin joined with the
     * allow flag.
     */
    private final List<Object> answers = new ArrayList<>();

    /**
     * The flag is set before the activity is built so that setup sees it; idling 100 ms runs the
     * work posted during start, and the client returned is the one Robolectric recorded on the
     * WebView.
     */
    private WebChromeClient start(boolean tbs) {
        AppConfig.useX5WebView = tbs;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        return shadowOf(view()).getWebChromeClient();
    }

    /**
     * When systemWebView is null, the WebView is taken from x5WebView's view, so the same tests
     * reach a WebView on either path.
     */
    private WebView view() {
        return activity.systemWebView != null ? activity.systemWebView : (WebView) activity.x5WebView.getView();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(10);
    }

    /**
     * Confirmed results reach answers through the receiver; the tests expect cancellations to add
     * nothing there and check them through the shadow's wasCancelled instead.
     */
    private JsResult jsResult() {
        return new JsResult(r -> answers.add(r.getResult()));
    }

    /**
     * Depth-first search of a view tree for the first ListView, or null when there is none; used
     * to reach the rows of the chooser dialog.
     */
    private static ListView items(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView list = items(((ViewGroup) v).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * Opens the chooser with answers::add as the page callback and no params, clicks row item
     * (position and id both item), and returns the activity started for result, or null if the row
     * started none.
     */
    private ShadowActivity.IntentForResult chooseFile(WebChromeClient client, int item) {
        client.onShowFileChooser(view(), answers::add, null);
        items(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, item, item);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * SDK_INT goes back to 35 because the storage test lowers it to 29; clearing useX5WebView and
     * the BrowserApp flags makes the next test start on the system path.
     */
    @After
    public void reset() {
        AppConfig.useX5WebView = false;
        BrowserApp.videoFullscreen = false;
        BrowserApp.attached = false;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        EventBus.getDefault().unregister(activity);
    }

    /**
     * The alert returns true and shows its message, and its positive button confirms it (one
     * true); the confirm's negative button cancels it, as does pressing back on the second alert,
     * so answers ends with a single entry.
     */
    @Test
    public void alertAndConfirmAnswerThePage() {
        WebChromeClient client = start(false);
        JsResult confirm = jsResult();
        assertTrue(client.onJsAlert(view(), "http://localhost/", "hello", jsResult()));
        assertEquals("hello", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        client.onJsConfirm(view(), "http://localhost/", "sure?", confirm);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of(true), answers);
        assertTrue(shadowOf(confirm).wasCancelled());
        JsResult backed = jsResult();
        client.onJsAlert(view(), "http://localhost/", "back", backed);
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        idle(10);
        assertTrue(shadowOf(backed).wasCancelled());
    }

    /**
     * The same answers on the X5 path in the other order: the confirm is accepted with its
     * positive button and the alert is cancelled with its negative button.
     */
    @Test
    public void tbsConfirmAnswersThePage() {
        WebChromeClient client = start(true);
        JsResult alert = jsResult();
        client.onJsConfirm(view(), "http://localhost/", "sure?", jsResult());
        click(AlertDialog.BUTTON_POSITIVE);
        client.onJsAlert(view(), "http://localhost/", "hello", alert);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of(true), answers);
        assertTrue(shadowOf(alert).wasCancelled());
    }

    /**
     * A request for video capture alone is granted once the main looper runs, with no click at
     * all, and grant receives that resource.
     */
    @Test
    public void cameraRequestIsGranted() {
        WebChromeClient client = start(false);
        client.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("http://localhost/"); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answers.add(resources[0]); }
            public void deny() { answers.add("denied"); }
        });
        idle(10);
        assertEquals(List.of(PermissionRequest.RESOURCE_VIDEO_CAPTURE), answers);
    }

    /**
     * On the X5 path, after loading a localhost page, a prompt for localhost allowed through the
     * positive button reports the origin with true; a prompt for another origin refused through
     * the negative button is closed and adds nothing to answers.
     */
    @Test
    public void tbsGeolocationPromptAllowsOrDenies() {
        WebChromeClient client = start(true);
        activity.loadUrl("http://localhost/map");
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + allow);
        client.onGeolocationPermissionsShowPrompt("http://localhost", callback);
        click(AlertDialog.BUTTON_POSITIVE);
        client.onGeolocationPermissionsShowPrompt("http://other.test", callback);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());
        assertEquals(List.of("http://localhosttrue"), answers);
    }

    /**
     * Row 1 starts ACTION_GET_CONTENT, and RESULT_OK with data gives the page that Uri; row 0
     * starts a camera intent with request code 11 that writes to activity.cameraUri, and RESULT_OK
     * without data gives that Uri.
     */
    @Test
    public void fileChooserItemsAnswerThePageThroughActivityResult() {
        WebChromeClient client = start(false);
        ShadowActivity.IntentForResult pick = chooseFile(client, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri file = Uri.parse("content://localhost/file.txt");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, (Uri[]) answers.remove(0));

        ShadowActivity.IntentForResult camera = chooseFile(client, 0);
        assertEquals(11, camera.requestCode);
        assertEquals(activity.cameraUri, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{activity.cameraUri}, (Uri[]) answers.remove(0));

        // Row 2 starts no activity for result and answers null, and cancelling a further chooser
        // answers null too, which gives the two null entries checked below.
        assertNull(chooseFile(client, 2));
        client.onShowFileChooser(view(), answers::add, null);
        ShadowDialog.getLatestDialog().cancel();
        idle(10);
        assertEquals(2, answers.size());
        assertNull(answers.get(0));
        assertNull(answers.get(1));
    }

    /**
     * Showing a custom view attaches it to the window's decor view, hides e2 and the web view, and
     * shows popupMenu; the orientation turns landscape within 100 ms and the popup hides within 3
     * s more. Hiding it calls the callback, detaches the view and shows both again; back while
     * fullscreen clears BrowserApp.videoFullscreen and leaves cu visible.
     */
    @Test
    public void fullscreenVideoCoversTheWindowUntilHiddenOrBack() {
        WebChromeClient client = start(false);
        View video = new View(activity);
        client.onShowCustomView(video, () -> answers.add("hidden"));
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertEquals(View.GONE, activity.findViewById(R.id.e2).getVisibility());
        assertEquals(View.GONE, view().getVisibility());
        assertTrue(activity.popupMenu.isShowing());
        idle(100);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        idle(3000);
        assertFalse(activity.popupMenu.isShowing());

        client.onHideCustomView();
        assertEquals(List.of("hidden"), answers);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.e2).getVisibility());
        assertEquals(View.VISIBLE, view().getVisibility());

        client.onShowCustomView(new View(activity), () -> { });
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(BrowserApp.videoFullscreen);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cu).getVisibility());
    }

    /**
     * With all-files access denied through AppOpsManager, requestStoragePermission returns false
     * and shows permissionDialog; a second call closes the first dialog, and the positive button
     * opens the all-files access settings. On SDK 29 a new dialog leads to a runtime request
     * instead, and a result of 0 (PERMISSION_GRANTED) sets permissionGranted.
     */
    @Test
    public void storagePermissionDialogOpensSettingsOrAsks() {
        start(false);
        ShadowEnvironment.addExternalDir("sdcard");
        activity.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(activity.requestStoragePermission());
        AlertDialog first = activity.permissionDialog;
        assertFalse(activity.requestStoragePermission());
        assertFalse(first.isShowing());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        assertFalse(activity.requestStoragePermission());
        assertNotSame(first, activity.permissionDialog);
        click(AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        assertTrue(activity.permissionGranted);
    }

    /**
     * Saves a past date in the activity's preferences before start, so the first dialog is the
     * expired one; its negative button must bring up a different activation dialog that is
     * showing.
     */
    @Test
    public void expiredLicenceButtonReopensTheActivationDialog() {
        RuntimeEnvironment.getApplication().getSharedPreferences("app.browser3.MainActivity", 0).edit()
                .putString("", "Jan 1, 2000").commit();
        start(false);
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertNotSame(expired, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * A second animateProgress call 200 ms into a 400 ms run starts again and still ends at 95
     * with the bar visible; onProgressChanged with 100 then fills the bar and hides it within 200
     * ms.
     */
    @Test
    public void progressBarFollowsThePage() {
        WebChromeClient client = start(false);
        WebViewSetup setup = ((ChromeClientHandler) client).holder;
        setup.progressBar.setVisibility(View.VISIBLE);
        setup.animateProgress(0, 95, 400);
        idle(200);
        setup.animateProgress(0, 95, 400);
        idle(500);
        assertEquals(95, activity.progressBar.getProgress());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        client.onProgressChanged(view(), 100);
        idle(200);
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    /**
     * On the X5 path the setup is the host of the CustomChromeClient held in the client's field a;
     * animating from 95 to 100 over 100 ms sets progress to 100 and hides the bar.
     */
    @Test
    public void tbsProgressBarFollowsThePage() {
        WebViewSetup2 setup = ((CustomChromeClient) ReflectionHelpers.getField(start(true), "a")).host;
        setup.progressBar.setVisibility(View.VISIBLE);
        setup.animateProgress(95, 100, 100);
        idle(200);
        assertEquals(100, setup.progress);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }
}

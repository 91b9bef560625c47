/*
 * Runs each browsing test twice, once on the system web view and once on the TBS view, by setting
 * AppConfig before the main screen is built. Helpers start the screen, advance simulated
 * main-looper time, and fake a finished page by pushing history and calling the view's own client.
 * A shadow records every script passed to evaluateJavascript. AppConfig fields are static, so each
 * test's changes are undone after it.
 */
package app.browser3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.R;
import config.AppConfig;

// The start and browsing jobs, on the system view and on the TBS view.
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = BrowsingTest.ScriptLog.class)
public class BrowsingTest {

    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * Static, so the test can read what the shadow saw; it is cleared after each test.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Each script is recorded before the call is passed on, so the default shadow
            // behaviour stays in place.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @Parameters(name = "tbs={0}")
    public static List<Object[]> views() {
        // Each row becomes one constructor argument: tbs false first, then true.
        return Arrays.asList(new Object[][]{{false}, {true}});
    }

    private final boolean tbs;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    public BrowsingTest(boolean tbs) {
        this.tbs = tbs;
    }

    private MainActivity start(boolean landing, Intent intent) {
        // Both flags are set before setup(), so the activity sees them while it is being built.
        AppConfig.useX5WebView = tbs;
        AppConfig.landingPageEnabled = landing;
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle(100);
        return activity;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private WebView web() {
        // The TBS view's getView() is cast to the platform WebView, so the same shadow calls work
        // for both kinds of view.
        return tbs ? (WebView) activity.x5WebView.getView() : activity.systemWebView;
    }

    private String loaded() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    private void finishPage() {
        // Calls onPageFinished on the view's own client with the last loaded address, standing in
        // for the end of a real load.
        shadowOf(web()).getWebViewClient().onPageFinished(web(), loaded());
    }

    private void page(String url) {
        activity.loadUrl(url);
        // The entry is pushed by hand, so the shadow's history holds this page when back and
        // forward are checked.
        shadowOf(web()).pushEntryToHistory(url);
        finishPage();
    }

    @After
    public void reset() {
        // Restores the values the other tests start from; ScriptLog's list is static as well and
        // is emptied.
        AppConfig.useX5WebView = false;
        AppConfig.landingPageEnabled = true;
        AppConfig.confirmExit = true;
        AppConfig.inAppUrls = "";
        AppConfig.injectedScript = "";
        ScriptLog.scripts.clear();
    }

    @Test
    public void startCountsDownThenLoadsHomeAndHidesLoading() {
        // With the landing page on, the splash shows and nothing has loaded yet.
        start(true, null);
        assertTrue(tbs ? activity.currentView == activity.x5WebView : activity.currentView == activity.systemWebView);
        assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
        assertEquals(null, loaded());
        idle(1000);
        // After one second the title shows 1 or 2, which allows for where the countdown tick
        // falls.
        assertTrue(activity.titleView.getText().toString().matches("[12]"));
        idle(2500);
        assertEquals(View.GONE, activity.splashLayout.getVisibility());
        // By 3.5 s the splash is gone, and the home address, which carries a query after homeUrls,
        // has loaded.
        assertTrue(loaded().startsWith(AppConfig.homeUrls + "?"));
        assertEquals(activity.homeUrl, loaded());
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        finishPage();
        // The loading cover outlasts the finished page: it is still visible 4.9 s after the page
        // finishes and gone by 5.1 s.
        idle(4900);
        assertEquals(View.VISIBLE, activity.loadingLayout.getVisibility());
        idle(200);
        assertEquals(View.GONE, activity.loadingLayout.getVisibility());
        // a secure page loads no plain-HTTP script or frame into the view that has the bridges
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web().getSettings().getMixedContentMode());
        // Tearing the screen down must unregister the activity from EventBus.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));
    }

    @Test
    public void enterInTheAddressBarLoadsTheTypedAddress() {
        start(false, null);
        activity.urlInput.setText("http://localhost/typed");
        // Only a key-down Enter is dispatched, and that alone must load the typed address.
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://localhost/typed", loaded());
    }

    @Test
    public void toolbarGoesBackForwardReloadsAndHome() {
        start(false, null);
        String home = activity.homeUrl;
        assertEquals(home, loaded());
        page(home);
        page("http://localhost/second");
        // With two history entries, back is drawn at full alpha 255 and forward is dimmed to 120.
        assertEquals(255, activity.backButton.getImageAlpha());
        assertEquals(120, activity.forwardButton.getImageAlpha());
        activity.backButton.performClick();
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
        // The buttons are refreshed explicitly before forward is expected at 255.
        activity.updateNavButtons();
        assertEquals(255, activity.forwardButton.getImageAlpha());
        activity.forwardButton.performClick();
        assertEquals(1, shadowOf(web()).getGoForwardInvocations());
        // The button named searchButton must reload the current page.
        activity.searchButton.performClick();
        assertEquals(1, shadowOf(web()).getReloadInvocations());
        activity.loadUrl("http://localhost/third");
        // Home returns to the start address even after another page has loaded.
        activity.homeButton.performClick();
        assertEquals(home, loaded());
    }

    @Test
    public void backKeyGoesBackOrAsksToExit() {
        start(false, null);
        // With confirmExit on and no history, back must show an alert whose message is string an.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.an), shadowOf(dialog).getMessage().toString());

        AppConfig.confirmExit = false;
        // With confirmExit off and launchTime reset to 0, back must show toast b3 and not finish.
        MainActivity.launchTime = 0;
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.b3), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        page("http://localhost/first");
        page("http://localhost/second");
        // Once there is history, back must navigate instead of asking.
        activity.onBackPressed();
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
    }

    @Test
    public void linksFollowTheInAppListAndPagesGetTheInjectedScript() {
        start(false, null);
        WebViewClient client = shadowOf(web()).getWebViewClient();
        // With an empty in-app list, every link stays in the view, and the client returns false.
        assertFalse(client.shouldOverrideUrlLoading(web(), "http://localhost/anything"));
        AppConfig.inAppUrls = "localhost,example.org";
        // Host matching ignores case; a host outside the list returns true, so the link is taken
        // out of the view.
        assertFalse(client.shouldOverrideUrlLoading(web(), "http://LOCALHOST/listed"));
        assertTrue(client.shouldOverrideUrlLoading(web(), "http://other.test/outside"));

        AppConfig.injectedScript = "document.body.dataset.injected = 1";
        // A finished page must run AppConfig.injectedScript through evaluateJavascript.
        page("http://localhost/listed");
        assertTrue(ScriptLog.scripts.contains(AppConfig.injectedScript));
    }

    @Test
    public void viewIntentAddressOpensInTheView() {
        start(false, new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/shared")));
        assertEquals("http://localhost/shared", loaded());
        // newIntent delivers a second VIEW intent to the running screen, which must load that
        // address too.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/again")));
        assertEquals("http://localhost/again", loaded());
    }
}

/*
 * Runs MainActivity's start under Robolectric with different static AppConfig switches and checks
 * what the start does: the notice dialog, the update download and install prompt, the activation
 * and expired-licence dialogs, the startup permission request and analytics log, the splash
 * countdown and the secondary container. Each test writes AppConfig fields first and then calls
 * start(), which builds the activity and runs the main looper for 100 ms. saveSettings and
 * restoreSettings record and write back the static public AppConfig fields around each test, so
 * one test's switches do not reach the next. Tests that need a network answer start a local
 * HttpServer kept in server, and restoreSettings stops it.
 */
package app.browser3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import app.R;
import config.AppConfig;
import licence.LicenceServer;

// The start-time modules (notice, update, licence, permissions and analytics, landing screen).
@RunWith(RobolectricTestRunner.class)
public class StartModulesTest {
    /**
     * Values of AppConfig's static public fields from before the test, keyed by Field; filled in
     * saveSettings and written back in restoreSettings.
     */
    private final Map<Field, Object> settings = new HashMap<>();
    /**
     * HTTP server of the current test, if any; set by serveUpdate or by the activation test, and
     * stopped after the test.
     */
    private HttpServer server;

    @Before
    public void saveSettings() throws Exception {
        // getFields lists only public fields, inherited ones included; instance fields are skipped
        // because get(null) needs a static field.
        for (Field f : AppConfig.class.getFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                settings.put(f, f.get(null));
            }
        }
    }

    @After
    public void restoreSettings() throws Exception {
        for (Map.Entry<Field, Object> e : settings.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
        // Null when the test served nothing; stop(0) closes the server at once without waiting for
        // open exchanges.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Runs the main-looper tasks that fall due within the first 100 ms, so dialogs posted during
     * creation are shown before the test looks at them.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * Polls for up to about 5 seconds (250 rounds of a 20 ms sleep) for work done on other
     * threads, idling the main looper each round so callbacks posted back to it can run; fails
     * with an assertion if the condition is still false after that.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Idling after the click runs whatever the button handler posted to the main looper, so the
     * next assertion sees its effect.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds a shown AlertDialog by its exact message; String.valueOf turns a null message into the
     * text null, so a dialog without a message matches only that literal. Throws AssertionError
     * when nothing matches.
     */
    private static AlertDialog notice(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("no notice");
    }

    /**
     * With a closable notice, the positive button starts an ACTION_VIEW intent for noticeUrl, and
     * the negative button only dismisses the dialog and leaves the process alive.
     */
    @Test
    public void noticeShowsMessageOpensAddressAndCloses() {
        AppConfig.noticeEnabled = true;
        AppConfig.noticeMessage = "Read me";
        AppConfig.noticeUrl = "http://localhost:8080/notice";
        MainActivity activity = start();
        AlertDialog dialog = notice("Read me");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://localhost:8080/notice"), opened.getData());

        // The same dialog is shown again so that the negative button is clicked on a visible
        // dialog, whatever the positive click did to it.
        dialog.show();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * With noticeClosable false, the negative button ends the process; ShadowProcess records the
     * kill of this pid.
     */
    @Test
    public void noticeThatMayNotBeClosedEndsTheApp() {
        AppConfig.noticeEnabled = true;
        AppConfig.noticeMessage = "Must read";
        AppConfig.noticeClosable = false;
        start();
        click(notice("Must read"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Port 0 lets the system pick a free port, which is read back from getAddress; every request
     * to /update.apk gets status 200 and the given bytes, and the returned URL ends in update.apk,
     * which updateDialog matches on.
     */
    private String serveUpdate(byte[] apk) throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/update.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + "/update.apk";
    }

    /**
     * Polls with waitFor until the latest AlertDialog's message ends in update.apk, the last part
     * of the URL that serveUpdate returns, then hands that dialog back.
     */
    private static AlertDialog updateDialog() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).endsWith("update.apk"));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void updateIsDownloadedAndInstallIsAsked() throws Exception {
        byte[] apk = "update file".getBytes();
        AppConfig.updateEnabled = true;
        AppConfig.updateUrl = serveUpdate(apk);
        MainActivity activity = start();
        AlertDialog dialog = updateDialog();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The install intent must point at a local file holding exactly the served bytes, which
        // shows that the download was written to disk whole.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("update file", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        // An update that is not forced leaves its dialog cancelable.
        assertTrue(shadowOf(dialog).isCancelable());
    }

    /**
     * updateForced makes the dialog non-cancelable with its negative button hidden, and the dialog
     * stays showing after the positive click.
     */
    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        AppConfig.updateEnabled = true;
        AppConfig.updateForced = true;
        AppConfig.updateUrl = serveUpdate(new byte[]{1});
        start();
        AlertDialog dialog = updateDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog.isShowing());
    }

    /**
     * LicenceServer answers every request with 403 and the REFUSAL text; the test types a code
     * into the dialog's EditText, submits it and expects the activation dialog to stay open.
     */
    @Test
    public void activationCodeIsRefusedAndDialogStays() throws Exception {
        server = LicenceServer.start(0);
        AppConfig.activationUrl = "http://localhost:" + server.getAddress().getPort() + "/activate";
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("1234");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Waiting for the server's text to appear as a toast ties the check to the actual reply,
        // not to a fixed delay.
        waitFor(() -> LicenceServer.REFUSAL.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
    }

    /**
     * Writes a past date, under the key computed from MainActivity.decodeText and StringDecoder,
     * into the preferences file named after MainActivity before start; the first dialog must then
     * hold no EditText, and its negative button must open a new dialog that does.
     */
    @Test
    public void expiredDateShowsExpiredDialogThatReopensActivation() {
        String dateKey = StringDecoder.decode(MainActivity.decodeText(""));
        ((Context) org.robolectric.RuntimeEnvironment.getApplication())
                .getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE)
                .edit().putString(dateKey, "1/1/2000").commit();
        start();
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        // The expired dialog is told apart from the activation dialog by its view: only the
        // activation dialog holds an EditText.
        assertFalse(shadowOf(expired).getView() instanceof EditText);
        click(expired, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog activation = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(expired, activation);
        assertTrue(activation.isShowing());
        assertTrue(shadowOf(activation).getView() instanceof EditText);
    }

    /**
     * For these four flags the permission request must hold three permissions, and a non-empty
     * umengKey must leave at least one entry under the log tag UMConfigure, which UMConfigure.init
     * writes.
     */
    @Test
    public void startupPermissionsAsListedAndAnalyticsStarted() {
        AppConfig.requestPermissionsOnStart = true;
        AppConfig.requestedPermissions = "true,false,true,false";
        AppConfig.umengKey = "key";
        MainActivity activity = start();
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertFalse(ShadowLog.getLogsForTag("UMConfigure").isEmpty());
    }

    /**
     * After 900 ms of the splash, clicking titleView hides it and loads a URL starting with
     * homeUrls; a URL loaded by hand afterwards must still be the last one loaded 3 s later, so
     * nothing left over from the countdown replaces it.
     */
    @Test
    public void countdownTextSkipsToHomePage() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        activity.titleView.performClick();
        assertEquals(View.GONE, activity.splashLayout.getVisibility());
        assertTrue(shadowOf(activity.systemWebView).getLastLoadedUrl().startsWith(AppConfig.homeUrls));
        activity.loadUrl("http://localhost:8080/typed");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("http://localhost:8080/typed", shadowOf(activity.systemWebView).getLastLoadedUrl());
    }

    /**
     * After clicks on df and then dg the container is visible; dd calls goBack once while the web
     * view can go back and hides the container when it cannot; reopening with df and clicking cw
     * hides it too.
     */
    @Test
    public void secondaryPageOpensGoesBackAndCloses() {
        MainActivity activity = start();
        activity.findViewById(R.id.df).performClick();
        activity.findViewById(R.id.dg).performClick();
        assertEquals(View.VISIBLE, activity.secondaryContainer.getVisibility());
        shadowOf(activity.webView).setCanGoBack(true);
        activity.findViewById(R.id.dd).performClick();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        shadowOf(activity.webView).setCanGoBack(false);
        activity.findViewById(R.id.dd).performClick();
        assertEquals(View.GONE, activity.secondaryContainer.getVisibility());
        activity.findViewById(R.id.df).performClick();
        activity.findViewById(R.id.cw).performClick();
        assertEquals(View.GONE, activity.secondaryContainer.getVisibility());
    }
}

/*
 * Covers saving files from the system web view: a data address handed to the page bridge's down(),
 * the long-press image menu, and a server download shown in the footer with its cancel and close
 * buttons. Before each test a local HTTP server starts on a free port and serves a named
 * attachment slowly, in chunks. Storage is provided with all-files access granted. The test thread
 * polls the main looper while download threads run, and it reads the saved path back out of the
 * toast or the footer title.
 */
package app.browser3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import app.R;
import app.task.UrlOpenTask;
import app.webview.JsBridge;
import download.AppHolder;
import download.ProgressInfo;

// The page's down(), the image menu and the footer's download, on the system view.
@RunWith(RobolectricTestRunner.class)
public class FilesAndDownloadsTest {
    /**
     * Bytes sent as base64 inside a data address; the saved file must match them byte for byte.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13};
    /**
     * The server body is CHUNKS blocks of 1024 bytes, 8192 bytes in all, and every finished
     * download must have that length.
     */
    private static final int CHUNKS = 8;

    private HttpServer server;
    private String base;
    private MainActivity activity;
    private File saved;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The header names the file report.txt, and a download must use that name even when
            // the address ends in image.png.
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.txt\"");
            exchange.sendResponseHeaders(200, CHUNKS * 1024L);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < CHUNKS; i++) {
                    out.write(new byte[1024]);
                    out.flush();
                    // Eight pauses of 150 ms stretch each download over at least 1.2 s. That is
                    // long enough for the footer to show a speed and for a cancel to arrive
                    // mid-transfer.
                    Thread.sleep(150);
                }
            } catch (Exception e) {
                // the app hung up (cancel)
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        // storage: a volume, and all-files access granted
        ShadowEnvironment.addExternalDir("sd");
        Application app = RuntimeEnvironment.getApplication();
        // Grants MANAGE_EXTERNAL_STORAGE to the app's uid, so the app can write to the external
        // dir added above.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
    }

    @After
    public void stop() {
        // stop(0) closes the server at once, with no grace period for exchanges still in progress.
        server.stop(0);
        if (saved != null) {
            saved.delete();
            // Deleting the folder only succeeds once it is empty, so the file is removed first.
            if (saved.getParentFile() != null) {
                saved.getParentFile().delete(); // the download folder
            }
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 200 rounds of 25 ms, about five seconds, idling the main looper each round so
        // results posted by download threads get handled.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private String title() {
        // The footer title shows the progress and, once the download is done, the saved path.
        return activity.titleText.getText().toString();
    }

    @Test
    public void pageDownSavesTheFileToastsAndOffersToOpenIt() throws Exception {
        WebView web = activity.systemWebView;
        // The bridge is read from the shadow's private javascriptInterfaces map; the first value
        // is taken and cast, so it must be the JsBridge.
        Map<?, ?> bridges = ReflectionHelpers.getField(shadowOf(web), "javascriptInterfaces");
        JsBridge bridge = (JsBridge) bridges.values().iterator().next();
        // The given name picture.bin is not kept: the test expects a .png name, which matches the
        // type the data address declares.
        bridge.down("data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP), "picture.bin");

        // Formatting string ar with an empty argument gives the text before the path, so the rest
        // of the toast is the saved file's path.
        String prefix = activity.getString(R.string.ar, "");
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast.startsWith(prefix));
        saved = new File(toast.substring(prefix.length()));
        assertTrue(saved.getName().endsWith(".png"));
        assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));

        // A short idle lets the dialog offering to open the file appear.
        idle(10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.file_dialog_message, saved), shadowOf(dialog).getMessage().toString());
        // Earlier starts are cleared, so the next started activity is the one launched by the
        // positive button.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The VIEW intent must point at the saved file, and the dialog must be closed.
        assertEquals(saved.getAbsolutePath(), open.getData().getPath());
        assertFalse(dialog.isShowing());

        int toasts = ShadowToast.shownToastCount();
        // Two malformed inputs, a base64 body that is too short and a name with no extension, must
        // each show exactly one toast that is not the saved message.
        bridge.down("data:image/png;base64,A", "broken.png");
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith(prefix));
        bridge.down("data:image/png;base64,AAAA", "no-extension");
        assertFalse(ShadowToast.getTextOfLatestToast().startsWith(prefix));
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }

    private AlertDialog longPressImage(String url) {
        // The fake hit test reports an image at url, so the long-click listener must build the
        // image menu and return true.
        shadowOf(activity.systemWebView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
        assertTrue(shadowOf(activity.systemWebView).getOnLongClickListener().onLongClick(activity.systemWebView));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.b6), shadowOf(menu).getTitle().toString());
        return menu;
    }

    @Test
    public void imageMenuCopiesOpensAndSaves() throws Exception {
        String image = base + "/image.png";
        // Item 2 must copy the image address to the clipboard.
        shadowOf(longPressImage(image)).clickOnItem(2);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(image, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AlertDialog menu = longPressImage(image);
        // Item 1 must close the menu and load the image address in the view.
        shadowOf(menu).clickOnItem(1);
        assertFalse(menu.isShowing());
        assertEquals(image, shadowOf(activity.systemWebView).getLastLoadedUrl());

        // Item 0 saves through the footer download, so the file comes from the test server: named
        // report.txt by the header and 8192 bytes long.
        shadowOf(longPressImage(image)).clickOnItem(0);
        assertEquals(View.VISIBLE, activity.footerLayout.getVisibility());
        waitFor(() -> title().startsWith(activity.getString(R.string.ar, "")));
        saved = new File(title().substring(activity.getString(R.string.ar, "").length()));
        assertEquals("report.txt", saved.getName());
        assertEquals(CHUNKS * 1024L, saved.length());
    }

    @Test
    public void downloadLinkReachesTheRedirectStepAndTheFooterDownloadsCancelsAndCloses() throws Exception {
        // A download link started from the page must end in toast bb.
        shadowOf(activity.systemWebView).getDownloadListener().onDownloadStart(base + "/report", "", "", "", 0);
        waitFor(() -> activity.getString(R.string.bb).equals(ShadowToast.getTextOfLatestToast()));

        // The task runs directly on the test thread against the server address.
        new UrlOpenTask(activity, activity, base + "/report", 3).run();
        assertEquals(View.VISIBLE, activity.footerLayout.getVisibility());
        // While downloading, A is disabled and B enabled; the title must show a speed ending in
        // KB/s before the saved path appears.
        assertFalse(activity.footerButtonA.isEnabled());
        assertTrue(activity.footerButtonB.isEnabled());
        waitFor(() -> title().endsWith("KB/s"));
        waitFor(() -> title().startsWith(activity.getString(R.string.ar, "")));
        saved = new File(title().substring(activity.getString(R.string.ar, "").length()));
        assertEquals(CHUNKS * 1024L, saved.length());
        // Once the download finishes, the buttons swap: A is enabled and B disabled.
        assertTrue(activity.footerButtonA.isEnabled());
        assertFalse(activity.footerButtonB.isEnabled());

        activity.footerButtonA.performClick();
        // A starts the same download again; its entry in AppHolder.instance.running is kept so the
        // cancel can be checked.
        ProgressInfo running = AppHolder.instance.running.get(0);
        // B cancels: the entry must be marked canceled, the running list must be empty, A must be
        // enabled again, and the saved file must be removed shortly after.
        activity.footerButtonB.performClick();
        assertTrue(running.canceled);
        assertTrue(AppHolder.instance.running.isEmpty());
        assertTrue(activity.footerButtonA.isEnabled());
        waitFor(() -> !saved.exists());

        activity.footerButtonC.performClick();
        // Button C must hide the footer.
        assertEquals(View.GONE, activity.footerLayout.getVisibility());
    }
}

/*
 * Boots one screen of the app under Robolectric, chosen by the screen system property, lets the
 * main looper run, then reports what it shows. It prints the visible view tree, the last address
 * loaded into the main screen's web view and any dialog on show. It also draws the whole window
 * into a bitmap and saves it as a picture under target. Native graphics mode makes that bitmap
 * hold real pixels.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;


import app.browser.core.scan.activity.TorchActivity;
import app.browser3.MainActivity;

// Starts the app in its host, Robolectric: `mvn -q test -Dtest=StartApp [-Dscreen=scanner]`. Prints what shows and
// writes target/<screen>.png. Not part of the test suite (surefire excludes it unless asked for by name).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Any value other than scanner, a mistyped one included, opens the main screen, and the
        // picture is named after that value.
        String screen = System.getProperty("screen", "main");
        Activity activity;
        if (screen.equals("scanner")) {
            // The scanner asks for the audio service under a hidden (here empty) name: the host device serves it there.
            Application app = RuntimeEnvironment.getApplication();
            ShadowContextImpl context = Shadow.extract(app.getBaseContext());
            context.setSystemService("", app.getSystemService(Context.AUDIO_SERVICE));
            // setup() runs create, start, resume and visible in one call.
            activity = Robolectric.buildActivity(TorchActivity.class).setup().get();
        } else {
            // The main screen starts with the same MAIN and LAUNCHER intent that a home-screen tap
            // sends.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        }
        // Four seconds of simulated main-looper time let delayed start-up work, such as a
        // countdown, run before anything is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        print(root, "");
        if (activity instanceof MainActivity) {
            MainActivity main = (MainActivity) activity;
            // The system web view is used if the screen built one, else the TBS view's underlying
            // view; with neither, the address prints as null.
            android.webkit.WebView web = main.systemWebView != null ? main.systemWebView
                    : main.x5WebView != null ? (android.webkit.WebView) main.x5WebView.getView() : null;
            System.out.println("web view address: " + (web == null ? null : shadowOf(web).getLastLoadedUrl()));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + (dialog instanceof AlertDialog
                    ? " / " + shadowOf((AlertDialog) dialog).getMessage() : ""));
        }
        // Width and height are kept at 1 or more because Bitmap.createBitmap rejects zero sizes,
        // which a window that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = "target/" + screen + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window picture: " + file);
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view with no id prints no #name; any other view shows the resource entry name of its
        // id.
        String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        // Each level of children is indented two more spaces; a WebView is printed, but its child
        // views are not listed.
        if (view instanceof ViewGroup && !(view instanceof android.webkit.WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}

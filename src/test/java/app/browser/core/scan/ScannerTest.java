/*
 * Drives the scanner end to end under Robolectric: the launch button on the main screen, the torch
 * toggle, decoding of camera preview frames and of a picked image, and the teardown on pause.
 * Helpers start the main screen and the scanner, fire the preview surface callbacks by hand, and
 * poll the main looper while the background decode thread works. Results are checked where they
 * land: the scanner finishing and the main screen's system web view loading the decoded text.
 * CameraManager keeps its instance in a static field, so every test clears it afterwards.
 */
package app.browser.core.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import app.browser.core.scan.activity.TorchActivity;
import app.browser3.MainActivity;
import camera.CameraManager;
import capture.DecodeThread;

import com.mobile.scanner.R;

// The scanner jobs: opening it from the logo, the torch, decoding camera frames and a picked image, pausing.
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * The text put into every test code; a decoded frame or image must end up as the web view's
     * last loaded address, equal to this text.
     */
    static final String TEXT = "http://localhost/scanned";

    /**
     * A shadow that makes Camera.open throw, so the launcher test can follow the path taken when
     * no camera opens.
     */
    @Implements(Camera.class)
    public static class NoCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("no camera");
        }
    }

    // The media store's answer to TorchActivity's path query: the picked image's file.
    public static class Media extends ContentProvider {
        /**
         * Static, so the test can set it before Robolectric creates the provider.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query, whatever its uri or selection, with one row holding path;
         * MatrixCursor.addRow needs one value per column, so the query must ask for exactly one
         * column.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private MainActivity main;
    private ActivityController<TorchActivity> controller;
    private TorchActivity scanner;

    private MainActivity startMain() {
        // The 100 ms idle that follows lets work posted during start-up run.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    // Opens the scanner and lets the system create its preview surface. The audio service name in onResume is a
    // hidden string, "" in this build; the device serves the audio service under it.
    private TorchActivity startScanner() {
        // Only create() runs at first, so the system service can be registered before onResume
        // reads it.
        controller = Robolectric.buildActivity(TorchActivity.class).create();
        scanner = controller.get();
        ShadowContextImpl context = Shadow.extract(scanner.getBaseContext());
        context.setSystemService("", scanner.getSystemService(Context.AUDIO_SERVICE));
        controller.start().postCreate(null).resume().visible();
        SurfaceView surface = scanner.findViewById(R.id.surface_view);
        // surfaceCreated is sent to every callback on the fake holder, standing in for the
        // platform's surface; the preview-frame test then expects the camera to be previewing.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return scanner;
    }

    // Runs the main looper until the decode thread's answer has arrived.
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 500 rounds of 10 ms, about five seconds of real time. Each round idles the
        // main looper, so messages posted from the decode thread get handled. The final assert
        // fails the test on time-out.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean scannerStarted() {
        // Drains the started intents until one targets TorchActivity, so an earlier unrelated
        // start cannot hide it; an empty queue means the scanner never started.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (new ComponentName(main, TorchActivity.class).equals(next.getComponent())) {
                return true;
            }
        }
        return false;
    }

    private static BitMatrix qr() throws Exception {
        // Encodes TEXT into a 300 by 300 matrix, which both decode tests paint pixel for pixel.
        return new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, 300, 300);
    }

    @After
    public void stop() {
        // Only a scanner that still has its capture handler is paused, which ends its decode
        // thread; the pausing test has already paused it and left the handler null.
        if (scanner != null && scanner.captureHandler != null) {
            controller.pause();
        }
        // Clearing this static field makes the next test build a fresh manager.
        CameraManager.instance = null;
    }

    @Test
    public void logoOpensTheScannerWhenTheCameraOpens() {
        // Clicking the view with id cs must start the scanner when the shadow camera opens.
        startMain().findViewById(R.id.cs).performClick();
        assertTrue(scannerStarted());
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void logoToastsWhenTheCameraDoesNotOpen() {
        startMain().findViewById(R.id.cs).performClick();
        assertFalse(scannerStarted());
        // The scanner must not start, and the latest toast must show string ah instead.
        assertEquals(main.getString(R.string.ah), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void torchButtonSwitchesFlashModeAndDrawable() {
        startScanner();
        // The first click turns the torch on: the flag is set, the flash mode is anything but off,
        // and the background is flash_on. The second click sets off and flash_off again.
        scanner.torchLayout.performClick();
        assertTrue(scanner.torchOn);
        assertNotEquals("off", CameraManager.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on, shadowOf(scanner.torchLayout.getBackground()).getCreatedFromResId());
        scanner.torchLayout.performClick();
        assertEquals("off", CameraManager.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.flash_off, shadowOf(scanner.torchLayout.getBackground()).getCreatedFromResId());
    }

    @Test
    public void previewFrameWithQrIsDecodedAndLoadedOtherwiseNextFrameIsAsked() throws Exception {
        // The main screen must exist first, so that it can receive the decoded text and load it.
        startMain();
        startScanner();
        ShadowCamera camera = shadowOf(CameraManager.camera);
        assertTrue(camera.isPreviewing());
        // a blank frame: no code, the capture handler asks the camera for the next frame
        camera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // The handler must be cleared right after the frame is delivered; the await then waits
        // until the capture handler sets one again, which is its request for the next frame.
        assertNull(CameraManager.instance.frameCallback.handler);
        await(() -> CameraManager.instance.frameCallback.handler != null);
        assertFalse(scanner.isFinishing());
        // a frame whose luminance plane holds the code
        BitMatrix code = qr();
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The 300-pixel code is centred: (640 - 300) / 2 = 170 and (480 - 300) / 2 = 90,
                // so pixel (170, 90) maps to module (0, 0). Dark modules get luminance 0, all
                // other pixels 255, and the chroma bytes stay 0.
                boolean dark = x >= 170 && x < 470 && y >= 90 && y < 390 && code.get(x - 170, y - 90);
                frame[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        }
        camera.invokePreviewCallback(frame);
        // Finishing the scanner shows that the text was decoded and handed on; the main screen's
        // web view must then have loaded it.
        await(scanner::isFinishing);
        assertEquals(TEXT, shadowOf(main.systemWebView).getLastLoadedUrl());
    }

    /**
     * Native graphics mode gives Bitmap real pixels, so the image painted and compressed here can
     * be decoded.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedImageShowsProgressThenItsCodeIsLoaded() throws Exception {
        BitMatrix code = qr();
        Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setPixel(x, y, code.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File file = File.createTempFile("code", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Media is registered under the media store authority and returns this file's path for the
        // picked document.
        Media.path = file.getPath();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        startMain();
        startScanner().optionLayout.performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        // The scanner must resolve this document uri to the path that Media returns; selectedPath
        // is checked against it below.
        Uri picked = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:7");
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(file.getPath(), scanner.selectedPath);
        // The progress dialog must be up as soon as the result arrives, while decoding runs on a
        // background task.
        assertTrue(scanner.progressDialog.isShowing());
        await(scanner::isFinishing);
        assertFalse(scanner.progressDialog.isShowing());
        assertEquals(TEXT, shadowOf(main.systemWebView).getLastLoadedUrl());
    }

    @Test
    public void pickedImageWithoutCodeClosesProgressAndStays() throws Exception {
        startScanner();
        // onActivityResult is called directly with a uri that no provider serves, so there is
        // nothing to decode; the dialog must still close, and the scanner must stay open.
        scanner.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://none/1")));
        assertTrue(scanner.progressDialog.isShowing());
        await(() -> !scanner.progressDialog.isShowing());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void pausingStopsPreviewEndsDecodeThreadAndReleasesCamera() {
        startScanner();
        ShadowCamera camera = shadowOf(CameraManager.camera);
        // The capture handler's decode thread must be running before the pause.
        DecodeThread worker = scanner.captureHandler.worker;
        assertTrue(worker.isAlive());
        // Pausing must stop the preview, end the decode thread, release the camera, and null both
        // the static camera and the capture handler.
        controller.pause();
        assertFalse(camera.isPreviewing());
        assertFalse(CameraManager.instance.previewing);
        assertFalse(worker.isAlive());
        assertTrue(camera.isReleased());
        assertNull(CameraManager.camera);
        assertNull(scanner.captureHandler);
    }
}

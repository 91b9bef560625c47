/*
 * Keeps one shared Camera in a static field. openCamera opens it if needed and binds it to the
 * surface, and startPreview starts it once. The two request methods each register a callback that
 * forwards a single result to a handler. Those requests do nothing unless the camera is open and
 * previewing, so openCamera and startPreview must come first.
 */
package camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

// The scanner's camera: opens it on the preview surface, runs the preview and hands out single frames and focus events.
public final class CameraManager {
    public static Camera camera;
    public static CameraManager instance;
    public final Context context;
    public final boolean oneShotPreview;
    public final FrameCallback frameCallback;
    public final FocusCallback focusCallback;
    public boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
        // Above CUPCAKE the one-shot callback is used; otherwise a repeating callback is set, and
        // FrameCallback clears it after one frame.
        oneShotPreview = Build.VERSION.SDK_INT > Build.VERSION_CODES.CUPCAKE;
        frameCallback = new FrameCallback(this);
        focusCallback = new FocusCallback();
    }

    public final void openCamera(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                // Camera.open returns null when there is no back-facing camera, and that case is
                // reported as an IOException.
                throw new IOException();
            }
        }
        camera.setPreviewDisplay(holder);
    }

    public final void startPreview() {
        // previewing stops a second startPreview from restarting the camera.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public final void requestPreviewFrame(Handler handler, int messageId) {
        if (camera != null && previewing) {
            frameCallback.handler = handler;
            frameCallback.messageId = messageId;
            if (oneShotPreview) {
                camera.setOneShotPreviewCallback(frameCallback);
            } else {
                camera.setPreviewCallback(frameCallback);
            }
        }
    }

    public final void requestAutoFocus(Handler handler, int messageId) {
        if (camera != null && previewing) {
            focusCallback.handler = handler;
            focusCallback.messageId = messageId;
            camera.autoFocus(focusCallback);
        }
    }
}
